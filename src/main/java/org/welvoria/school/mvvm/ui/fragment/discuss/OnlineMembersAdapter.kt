/*
 * Shows a list of online members in a RecyclerView, one row each with an avatar loaded from the
 * member's picture and the member's last name. The list lives in an AsyncListDiffer. Owners pass
 * new lists to differ.submitList, which compares them with the current list off the main thread
 * and then tells this adapter which rows changed. Binding and the item count both read
 * differ.currentList, so the rows match the last list the differ applied.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_view_online_members.view.*
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers

class OnlineMembersAdapter : RecyclerView.Adapter<OnlineMembersAdapter.OnlineMembersViewHolder>() {
    inner class OnlineMembersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Both checks use plain equality, so an item counts as the same only when it is wholly equal.
     * A member whose fields changed is handled as one removal plus one insertion, not as an
     * in-place update.
     */
    private val differCallBack = object : DiffUtil.ItemCallback<OnlineMembers>() {
        override fun areItemsTheSame(oldItem: OnlineMembers, newItem: OnlineMembers): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: OnlineMembers, newItem: OnlineMembers): Boolean {
            return oldItem == newItem
        }
    }
    /**
     * Public so owners can submit lists; the differ sends change notifications to this adapter
     * itself.
     */
    val differ = AsyncListDiffer(this, differCallBack)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineMembersViewHolder {
        return OnlineMembersViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_online_members, parent, false))
    }

    override fun onBindViewHolder(holder: OnlineMembersViewHolder, position: Int) {
        with(holder.itemView) {
            // The position indexes into currentList, the same list whose size getItemCount
            // reports.
            differ.currentList[position].let { member ->
                // Falls back to the filled avatar circle when the picture cannot be loaded
                imv_message_avatar.loadImage(MApp.applicationContext(), member.pic, null, onLoadFailed = {
                    imv_message_avatar.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_avatar_circle_filled)
                })
                // Only the last name is shown in the row.
                tv_online_member_name.text = member.lastName
            }
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

}
