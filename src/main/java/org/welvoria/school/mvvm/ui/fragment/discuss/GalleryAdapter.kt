/*
 * Backs the attach sheet's gallery grid. AsyncListDiffer holds the list, and rows bind from its
 * current list. A single selected path drives the check mark on each row, and every tap reports
 * the new selection through onSelect.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import org.welvoria.school.R
import java.io.File

/**
 * The gallery grid of the attach sheet: a tap selects one picture or video (or drops the
 * selection), a long tap previews it.
 */
class GalleryAdapter(
    private val onImage: (Drawable) -> Unit,
    private val onSend: (List<GalleryPics>) -> Unit,
    private val onSelect: (Boolean, String) -> Unit
) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Items count as the same when their paths match; contents use data class equality, which for
     * GalleryPics also compares only the path.
     */
    val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<GalleryPics>() {
        override fun areItemsTheSame(oldItem: GalleryPics, newItem: GalleryPics) = oldItem.path == newItem.path
        override fun areContentsTheSame(oldItem: GalleryPics, newItem: GalleryPics) = oldItem == newItem
    })

    /**
     * At most one path is selected at a time; null means nothing is selected.
     */
    private var selected: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_discuss_gallery, parent, false))

    override fun getItemCount() = differ.currentList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = differ.currentList[position]
        val image = holder.itemView.findViewById<ImageView>(R.id.iv_gallery_pic)
        Glide.with(holder.itemView.context).load(File(item.path)).into(image)
        holder.itemView.findViewById<View>(R.id.iv_gallery_selected).visibility =
            if (item.path == selected) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // Tapping the selected row clears the selection; tapping any other row moves it. With
            // "a" selected, a tap on "a" sends (false, "a") and a tap on "b" sends (true, "b").
            selected = if (item.path == selected) null else item.path
            onSelect(selected != null, item.path)
            // Every row is rebound so the row that lost the selection also hides its check mark.
            notifyDataSetChanged()
        }
        holder.itemView.setOnLongClickListener {
            // Nothing is previewed until Glide has put a drawable into the view.
            image.drawable?.let(onImage)
            true
        }
    }
}
