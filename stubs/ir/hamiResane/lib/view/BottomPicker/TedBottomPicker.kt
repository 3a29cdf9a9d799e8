// Replacement for the unserved ir.hamiResane.lib.view.BottomPicker.TedBottomPicker, written from the app's callers.
package ir.hamiResane.lib.view.BottomPicker

import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

/**
 * A bottom sheet of the phone's images (or videos) from MediaStore; a tap hands the file's Uri to
 * the listener. The camera tile is not offered (the camera is a plain stand-in here).
 */
class TedBottomPicker : BottomSheetDialogFragment() {

    fun interface OnImageSelectedListener {
        fun onImageSelected(uri: Uri)
    }

    private var listener: OnImageSelectedListener? = null
    private var peekHeight = 0
    private var video = false

    fun show(manager: FragmentManager?) = show(manager!!, "TedBottomPicker")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        (dialog as? BottomSheetDialog)?.behavior?.peekHeight = peekHeight
        val collection = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val files = mutableListOf<Uri>()
        requireContext().contentResolver.query(collection, arrayOf(MediaStore.MediaColumns.DATA), null, null,
            MediaStore.MediaColumns.DATE_ADDED + " DESC")?.use { while (it.moveToNext()) files += Uri.fromFile(File(it.getString(0))) }
        return RecyclerView(requireContext()).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = files.size
                override fun onCreateViewHolder(parent: ViewGroup, type: Int) = object : RecyclerView.ViewHolder(
                    ImageView(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(parent.width / 3, parent.width / 3)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    Glide.with(holder.itemView).load(files[position]).into(holder.itemView as ImageView)
                    holder.itemView.setOnClickListener {
                        listener?.onImageSelected(files[position])
                        dismiss()
                    }
                }
            }
        }
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: android.content.Context) {
        private val picker = TedBottomPicker()

        fun setOnImageSelectedListener(listener: OnImageSelectedListener) = apply { picker.listener = listener }
        fun setPeekHeight(height: Int) = apply { picker.peekHeight = height }
        /** Kept for the callers: the sheet marks no earlier choice. */
        fun setSelectedUri(@Suppress("UNUSED_PARAMETER") uri: Uri?) = this
        fun showCameraTile(@Suppress("UNUSED_PARAMETER") show: Boolean) = this
        fun showVideoMedia() = apply { picker.video = true }
        fun create() = picker
    }
}
