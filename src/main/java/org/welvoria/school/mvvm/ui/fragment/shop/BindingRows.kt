package org.welvoria.school.mvvm.ui.fragment.shop

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/** A list of data-bound rows: [inflate] makes a row's binding, kept as its view's tag, and [bind] fills it for a position. */
fun <B : ViewDataBinding> bindingRows(inflate: (LayoutInflater, ViewGroup, Boolean) -> B, count: () -> Int, bind: B.(Int) -> Unit) =
    object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = inflate(LayoutInflater.from(parent.context), parent, false)
            return object : RecyclerView.ViewHolder(row.root) {}.also { it.itemView.tag = row }
        }

        override fun getItemCount() = count()

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder.itemView.tag as B).bind(position)
    }
