// Replacement for the unserved com.werb.library MoreViewHolder, written from the app's callers.
package com.werb.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.werb.library.action.MoreClickListener
import kotlinx.android.extensions.LayoutContainer

/** A row holder; its type argument names the data class the adapter hands to [bindData]. */
abstract class MoreViewHolder<T>(open override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    internal var clickListener: MoreClickListener? = null

    abstract fun bindData(data: T, payloads: List<Any>)

    /** Hands clicks and long clicks on [view] to the row's MoreClickListener, with the row's position. */
    fun addOnClickListener(view: View) {
        view.setOnClickListener { clickListener?.onItemClick(it, adapterPosition) }
        view.setOnLongClickListener { clickListener?.onItemLongClick(it, adapterPosition) ?: false }
    }
}
