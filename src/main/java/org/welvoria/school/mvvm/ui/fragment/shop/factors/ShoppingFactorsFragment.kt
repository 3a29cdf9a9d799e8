/*
 * Lists the stored invoices through bindingRows. The ViewModel is built from a
 * ShoppingFactorsRepository over ShopDatabase. The list is taken from the ViewModel once when the
 * view is created, and each row binds one factor from it.
 */
package org.welvoria.school.mvvm.ui.fragment.shop.factors

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.databinding.FrgFactorsListBinding
import org.welvoria.school.databinding.RowFactorListBinding
import org.welvoria.school.mvvm.data.models.db.shop.ShopDatabase
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.shop.bindingRows

/** The list of invoices (factors) with their number, price and paid state. */
class ShoppingFactorsFragment : BaseFragment() {

    private lateinit var mBinding: FrgFactorsListBinding
    private lateinit var viewModel: ShoppingFactorsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val repository = ShoppingFactorsRepository(ShopDatabase.getInstance(MApp.applicationContext()))
        // Calling create directly builds a new ViewModel on each onCreateView, with no
        // ViewModelProvider keeping it between views.
        viewModel = BaseViewModelFactory(MApp.applicationContext() as Application, repository)
            .create(ShoppingFactorsViewModel::class.java)
        mBinding = FrgFactorsListBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once; the adapter's count and rows come from this value, so a later change to
        // allFactors is not shown until the view is made again.
        val factors = viewModel.allFactors
        mBinding.rcFactorsList.layoutManager = LinearLayoutManager(requireContext())
        mBinding.factorsAdapter = bindingRows(RowFactorListBinding::inflate, { factors.size }) {
            factor = factors[it]
            executePendingBindings()
        }
        // Binds now so the adapter is on the RecyclerView before the first layout pass.
        mBinding.executePendingBindings()
    }
}
