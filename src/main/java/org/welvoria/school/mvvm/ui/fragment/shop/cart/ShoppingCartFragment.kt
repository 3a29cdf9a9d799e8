/*
 * Shows the cart for the type held in productType. Every change runs on the main dispatcher
 * through change, which calls a suspend repository action, reloads the whole list for the type,
 * and refreshes the adapter. The list lives in products, which the adapter reads by index. The
 * invoice button asks the repository for invoice details and shows the answer in a toast.
 */
package org.welvoria.school.mvvm.ui.fragment.shop.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.databinding.FragmentShoppingCartBinding
import org.welvoria.school.databinding.RowShoppingListBinding
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.mvvm.data.models.db.shop.ShopDatabase
import org.welvoria.school.mvvm.data.models.local.shop.Product
import org.welvoria.school.mvvm.data.repository.shop.ShoppingCartRepository
import org.welvoria.school.mvvm.ui.fragment.shop.bindingRows

/** The cart: the stored products of one type with their counts, and the invoice request. */
class ShoppingCartFragment : BaseFragment() {

    private lateinit var mBinding: FragmentShoppingCartBinding
    private lateinit var repository: ShoppingCartRepository
    /**
     * Replaced as a whole after each change; the adapter takes its count and rows from this list.
     */
    private var products: List<Product> = emptyList()

    /**
     * Built when the fragment is constructed; the row lambdas use repository only on click, after
     * onCreateView has set it.
     */
    private val adapter = bindingRows(RowShoppingListBinding::inflate, { products.size }) {
        val product = products[it]
        this.product = product
        executePendingBindings()
        // Each button runs its repository call and then reloads, so the row shows the stored count
        // rather than a count changed in memory.
        btnProductPlus.setOnClickListener { change { repository.increaseProductCount(product) } }
        btnProductMinus.setOnClickListener { change { repository.decreaseProductCount(product) } }
        btnProductDelete.setOnClickListener { change { repository.deleteFromShoppingList(product) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Opened in onCreateView, so the lateinit repository is set before onViewCreated's first
        // change.
        repository = ShoppingCartRepository(ShopDatabase.getInstance(MApp.applicationContext()))
        mBinding = FragmentShoppingCartBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.rcShoppingList.layoutManager = LinearLayoutManager(requireContext())
        mBinding.shoppingAdapter = adapter
        mBinding.executePendingBindings()
        mBinding.btnCreateInvoice.setOnClickListener {
            GlobalScope.launch(Dispatchers.Main) {
                val response = repository.getInvoiceDetails(productType, false)
                val body = response.body()
                // Shows the server's msg when there is a body, otherwise the HTTP status text.
                Toast.makeText(requireContext(), body?.msg ?: response.message(), Toast.LENGTH_SHORT).show()
            }
        }
        // An empty action only loads the list, filling the cart when it first appears.
        change { }
    }

    /**
     * The order matters: the action must finish before the reload, or the list would miss its
     * change. All three steps run on Main, so products and the adapter are touched only on that
     * thread.
     */
    private fun change(action: suspend () -> Unit): Job = GlobalScope.launch(Dispatchers.Main) {
        action()
        products = repository.getShoppingList(productType)
        adapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Lives in the companion object, so every ShoppingCartFragment shares one product type,
         * and the latest newInstance call sets it for all of them.
         */
        var productType: String = ""

        /** The cart of one product type; the profile and settings the caller passes are not used. */
        fun newInstance(type: String, profile: Profile, settings: Settings) = ShoppingCartFragment().apply {
            productType = type
        }
    }
}
