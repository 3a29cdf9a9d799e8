/*
 * Supplies rows for the wallet history list from an AsyncListDiffer. The differ compares each
 * newly submitted list with the previous one off the main thread and notifies this adapter of the
 * changes. Callers submit lists through the public differ field, and the item count always follows
 * differ.currentList.
 */
package org.welvoria.school.mvvm.ui.fragment.wallet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.wallet.WalletHistory

class WalletHistoryAdapter : RecyclerView.Adapter<WalletHistoryAdapter.ViewHolder>() {

    /**
     * Both checks use ==, so an entry that is not equal to its old version is treated as a removal
     * plus an insertion, not an in-place change.
     */
    private val differCallBack = object : DiffUtil.ItemCallback<WalletHistory>() {
        override fun areItemsTheSame(oldItem: WalletHistory, newItem: WalletHistory): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: WalletHistory, newItem: WalletHistory): Boolean {
            return oldItem == newItem
        }
    }
    /**
     * Passing this adapter lets the differ dispatch item-level change notifications to it after
     * each diff.
     */
    val differ = AsyncListDiffer(this, differCallBack)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {}

    /**
     * With attachToRoot false the RecyclerView adds the row itself, while parent still supplies
     * the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_wallet_history, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }

    /**
     * The differ's current list is empty until a list is submitted, so the count starts at zero.
     */
    override fun getItemCount(): Int {
        return differ.currentList.size
    }
}
