/*
 * Shows the receipt's products and the pay button. The ViewModel is built over a
 * ReceiptCartRepository. The adapter reads the products field, and the receiptCartList observer
 * replaces that field and refreshes the adapter, so rows always come from the latest list
 * delivered.
 */
package org.welvoria.school.mvvm.ui.fragment.shop.receipt

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.databinding.FragmentReceiptCartBinding
import org.welvoria.school.databinding.RowReceiptCartListBinding
import org.welvoria.school.mvvm.data.models.local.shop.Product
import org.welvoria.school.mvvm.data.repository.shop.ReceiptCartRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.shop.bindingRows

/** The receipt: the products of the invoice and the pay button that goes to the bank portal. */
class ReceiptCartFragment : BaseFragment() {

    private lateinit var mBinding: FragmentReceiptCartBinding
    private lateinit var viewModel: ReceiptCartViewModel
    /**
     * Empty until the first observed list arrives, so the list starts with no rows.
     */
    private var products: List<Product> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = BaseViewModelFactory(MApp.applicationContext() as Application, ReceiptCartRepository())
            .create(ReceiptCartViewModel::class.java)
        mBinding = FragmentReceiptCartBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lambdas read products when called, not when built, so reassigning the field in the
        // observer is enough for new rows.
        val adapter = bindingRows(RowReceiptCartListBinding::inflate, { products.size }) {
            product = products[it]
            executePendingBindings()
        }
        mBinding.rcReceiptCart.layoutManager = LinearLayoutManager(requireContext())
        mBinding.receiptCartAdapter = adapter
        mBinding.executePendingBindings()
        // Bound to the view's lifecycle, so updates stop when the view is destroyed and resume
        // with the next view.
        viewModel.receiptCartList.observe(viewLifecycleOwner) {
            products = it
            adapter.notifyDataSetChanged()
        }
        mBinding.btnPayReceipt.setOnClickListener { viewModel.paymentPageRedirect("") }
    }
}
