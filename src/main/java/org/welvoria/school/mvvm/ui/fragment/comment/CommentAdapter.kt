/*
 * Shows a tile's Comments rows through data binding. The list lives in differ, an AsyncListDiffer:
 * callers submit new lists to it, it diffs them off the main thread, and getItemCount and binding
 * read its currentList. Each bind sets the row's comment, flushes the binding, runs
 * CommentAdapterOnBindLambda, and then attaches the click listeners.
 */
package org.welvoria.school.mvvm.ui.fragment.comment

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.databinding.ItemCommentBinding
import org.welvoria.school.mvvm.data.models.local.commnet.Comments

/**
 * The comment rows: a tap on a row calls onLayourCLick, a tap on the avatar hands its picture to
 * onProfileImageClicke.
 */
class CommentAdapter(
    private val onLayourCLick: () -> Unit,
    private val onProfileImageClicke: (Drawable) -> Unit
) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemCommentBinding) : RecyclerView.ViewHolder(binding.root)

    val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<Comments>() {
        /**
         * The same id means the same row, so an edited comment updates in place instead of being
         * removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: Comments, newItem: Comments) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Comments, newItem: Comments) = oldItem == newItem
    })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = differ.currentList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.comment = differ.currentList[position]
        // This pushes the comment into the views now, before CommentAdapterOnBindLambda runs,
        // rather than on the next frame.
        holder.binding.executePendingBindings()
        CommentAdapterOnBindLambda(holder.itemView, this, position, holder).invoke()
        holder.itemView.setOnClickListener { onLayourCLick() }
        holder.binding.imvMessageAvatar.setOnClickListener {
            // When the avatar has no picture yet (a null drawable), the tap does nothing.
            holder.binding.imvMessageAvatar.drawable?.let(onProfileImageClicke)
        }
    }
}
