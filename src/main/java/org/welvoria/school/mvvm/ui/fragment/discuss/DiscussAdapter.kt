/*
 * Shows a discussion thread as a RecyclerView list. Each comment gets one of eleven row layouts,
 * chosen by whether it is the user's own, someone else's, or a system message (own is null), and
 * by its comment type. Binding then fills whatever views that layout happens to contain, so most
 * lookups accept a missing view. Rows live in an AsyncListDiffer: callers submit lists through
 * differ, and count, type and binding all read differ.currentList. User actions are passed to the
 * constructor callbacks. Sent media is addressed by eventData.localPath and received media by
 * eventData.serverFileName.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.graphics.drawable.Drawable
import android.os.Environment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView

import ir.hamiResane.lib.view.CircleImageView

import java.io.File

import org.welvoria.school.R
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.loadImagePb
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments

/**
 * The callbacks onTouch, onVoiceMessageClicked and onFileDownload must be supplied; the rest
 * default to lambdas that do nothing, so a screen can leave those actions unhandled.
 */
class DiscussAdapter(
    val onTouch: () -> Unit,
    val onImageMessageClicked: (Drawable) -> Unit = {},
    val onProfileImageClicked: (Drawable) -> Unit = {},
    val onVoiceMessageClicked: (String, String, View) -> Unit,
    val onVideoPlayClicked: (String) -> Unit={},
    val onFileShowClicked: (DiscussComments) -> Unit={},
    val onFileDownload: (DiscussComments,View) -> Unit,
    val onReplyClicked: (Int) -> Unit={}
) :
    RecyclerView.Adapter<DiscussAdapter.ViewHolder>() {

    // Holds no view references, so every bind looks its views up again with findViewById.
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Lets the differ compute the smallest set of row changes when a new list is submitted.
    private val differCallBack = object : DiffUtil.ItemCallback<DiscussComments>() {

        /**
         * When both rows carry a non-empty serverFileName, that name is the row's identity.
         * Otherwise full equality decides, so any changed field in such a row is seen as a removal
         * plus an insertion.
         */
        override fun areItemsTheSame(oldItem: DiscussComments, newItem: DiscussComments): Boolean {
            return if ((oldItem.eventData.serverFileName != "") && (newItem.eventData.serverFileName != "")) oldItem.eventData.serverFileName == newItem.eventData.serverFileName
            else
                oldItem == newItem
        }

        // The whole row, so a file row delivered under its server id (its pending bar then hidden) is rebound.
        override fun areContentsTheSame(oldItem: DiscussComments, newItem: DiscussComments): Boolean {
            return oldItem == newItem
        }

    }
    // submitList on this differ diffs in the background and then dispatches the row updates to
    // this adapter; currentList is the only data source the adapter reads.
    val differ = AsyncListDiffer(this, differCallBack)


    // View types: -1 system message, 0..4 received (text, image, voice, file, video), 10..14 sent (same order)
    override fun getItemViewType(position: Int): Int {
        // The view type is derived only from own and commentType.
        val item = differ.currentList[position]

        var itemViewType = -1

        // For own comments an unknown type falls back to 0, the received text layout. For example,
        // own=true with VIDEO gives 14.
        if (item.own == true)
            itemViewType = when (item.commentType) {
                CommentType.TEXT.value
                ->
                    10
                CommentType.PHOTO.value
                ->
                    11
                CommentType.AUDIO.value
                ->
                    12
                CommentType.FILE.value
                ->
                    13
                CommentType.VIDEO.value
                ->
                    14
                else -> 0
            }

        else if (item.own == false)
            // For received comments TEXT has no branch of its own and lands on 0 via else. For
            // example, own=false with AUDIO gives 2, the received voice layout.
            itemViewType = when (item.commentType) {
                CommentType.PHOTO.value
                ->
                    1
                CommentType.AUDIO.value
                ->
                    2
                CommentType.FILE.value
                ->
                    3
                CommentType.VIDEO.value
                ->
                    4
                else -> 0
            }



        // A null own never enters either branch, so it keeps -1, the system-message row.
        return itemViewType
    }




    // Maps each view type from getItemViewType to its layout; inflating with attachToRoot false
    // leaves attaching to the RecyclerView.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View? = null
        view = when (viewType) {
            -1 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_system_message,
                    parent,
                    false
                )
            }
            0 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_recive,
                    parent,
                    false
                )
            }
            10 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_send,
                    parent,
                    false
                )
            }
            11 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_send_image_view,
                    parent,
                    false
                )
            }
            1 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_receive_image_view,
                    parent,
                    false
                )
            }
            12 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_send_voice_message,
                    parent,
                    false
                )
            }
            2 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_recieve_voice_message,
                    parent,
                    false
                )
            }
            4 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_receive_video,
                    parent,
                    false
                )
            }
            14 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_send_video_view,
                    parent,
                    false
                )
            }
            3 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_recieve_file_view,
                    parent,
                    false
                )
            }
            13 -> {
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_comment_send_file_view,
                    parent,
                    false
                )
            }
            else -> null

        }
        // Every value getItemViewType can return has a branch above, so this throw is reached only
        // for some other viewType.
        if (view == null)
            throw NullPointerException()

        return ViewHolder(view)
    }


    // Listeners are set again on every bind, so each closure captures the model now shown in this
    // possibly recycled row.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = holder.itemView
        val model = differ.currentList[position]

        // Only layouts with an avatar have this id. loadImage also gets a trailing lambda that
        // sets the filled avatar circle as the background.
        if (item.findViewById<CircleImageView>(R.id.imv_message_avatar) != null){
            item.findViewById<CircleImageView>(R.id.imv_message_avatar).loadImage(
                holder.itemView.context ,
                model.pic,
                null
            ){

                item.findViewById<CircleImageView>(R.id.imv_message_avatar).background =  ContextCompat.getDrawable(holder.itemView.context , R.drawable.ic_avatar_circle_filled)
            }
        }

        // Only the system-message layout is expected here, and the lookup has no null check, so
        // that layout must contain tv_system_message_txt.
        if (model.own == null) {
            item.findViewById<TextView>(R.id.tv_system_message_txt).text = model.comment
        }

        // A negative id marks a comment still being sent: a spinner replaces the time. When the
        // row comes back with a real id, full-row equality in the differ rebinds it and the time
        // returns.
        if (model.id < 0) {
            item.findViewById<ProgressBar>(R.id.pb_pending_send)?.visibility= View.VISIBLE
            item.findViewById<TextView>(R.id.text_message_time)?.visibility= View.GONE
        } else {
            item.findViewById<ProgressBar>(R.id.pb_pending_send)?.visibility = View.GONE
            item.findViewById<TextView>(R.id.text_message_time)?.visibility= View.VISIBLE
        }


        // Non-text rows, such as files, show the server file name as their body.
        if (model.commentType == CommentType.TEXT.value)
            item.findViewById<TextView>(R.id.text_message_body)?.text=   model.comment
        else
            item.findViewById<TextView>(R.id.text_message_body)?.text=   model.eventData.serverFileName

        item.findViewById<TextView>(R.id.text_message_time)?.text= model.date
        item.findViewById<TextView>(R.id.tv_user_name)?.text=  model.name

        // Hands the avatar's currently loaded drawable to the callback.
        item.findViewById<CircleImageView>(R.id.imv_message_avatar)?.setOnClickListener{
            onProfileImageClicked.let {
                onProfileImageClicked(
                    item.findViewById<CircleImageView>(R.id.imv_message_avatar)?.drawable
                        ?: throw NullPointerException())
            }
        }


        // Sent images are loaded by Glide from the local path; received ones are loaded through
        // loadImagePb by file name.
        if (item.findViewById<PhotoView>(R.id.iv_image_message) != null){
            if (model.own == true) {


                Environment.getExternalStoragePublicDirectory(
                    model.eventData.localPath
                )
                Glide.with(holder.itemView.context).load(model.eventData.localPath).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(item.findViewById<PhotoView>(R.id.iv_image_message))
            }
            else if (model.own == false) {
                val fileName : String
                // A received image with no server file name falls back to the comment text as the
                // name to load.
                fileName = if (model.eventData.serverFileName == "") model.comment else   model.eventData.serverFileName

                item.findViewById<PhotoView>(R.id.iv_image_message).loadImagePb(
                   holder.itemView.context  ,
                    fileName,
                    null,
                    true)

            }
        }
        // Taps are ignored until a drawable has been loaded into the view.
        item.findViewById<PhotoView>(R.id.iv_image_message)?.setOnClickListener{

            if (item.findViewById<PhotoView>(R.id.iv_image_message).drawable == null) return@setOnClickListener else
            onImageMessageClicked.let {
                onImageMessageClicked(
                    item.findViewById<PhotoView>(R.id.iv_image_message).drawable
                         )
            }
        }

        // Swaps play for pause before calling back. It passes the local path for own messages and
        // the full server URL for received ones, plus the row view so the caller can reset the
        // buttons later.
        item.findViewById<ImageButton>(R.id.btn_voice_play)?.setOnClickListener{

            if (model.own==true){
                item.findViewById<ImageButton>(R.id.btn_voice_pause)?.visibility = View.VISIBLE
                item.findViewById<ImageButton>(R.id.btn_voice_play)?.visibility=View.GONE

                onVoiceMessageClicked?.let {
                    onVoiceMessageClicked(
                        model.eventData.localPath,"play",item
                  )
                }
            }
            else if (model.own==false){
                item.findViewById<ImageButton>(R.id.btn_voice_pause)?.visibility = View.VISIBLE
                item.findViewById<ImageButton>(R.id.btn_voice_play)?.visibility=View.GONE
                onVoiceMessageClicked.let {
                    onVoiceMessageClicked(
                        getFullUrl(model.eventData.serverFileName),"play",item
                     )
                }
            }

        }

        // Mirror of the play handler: it restores the play button and sends "pause" with the same
        // source.
        item.findViewById<ImageButton>(R.id.btn_voice_pause)?.setOnClickListener{

            if (model.own==true){

                item.findViewById<ImageButton>(R.id.btn_voice_pause)?.visibility = View.GONE
                item.findViewById<ImageButton>(R.id.btn_voice_play)?.visibility=View.VISIBLE

                onVoiceMessageClicked.let {
                    onVoiceMessageClicked(
                        model.eventData.localPath,"pause",item
                    )
                }
            }
            else if (model.own==false){

                item.findViewById<ImageButton>(R.id.btn_voice_pause)?.visibility = View.GONE
                item.findViewById<ImageButton>(R.id.btn_voice_play)?.visibility=View.VISIBLE
                onVoiceMessageClicked.let {
                    onVoiceMessageClicked(
                        getFullUrl(model.eventData.serverFileName),"pause",item
                    )
                }
            }

        }

        // Own videos play from the local path; received videos play from the full server URL.
        item.findViewById<ImageButton>(R.id.iv_play_video)?.setOnClickListener{

            if (model.own==true){
                onVideoPlayClicked.let {
                    onVideoPlayClicked(
                        model.eventData.localPath
                    )
                }
            }
            else if (model.own==false){
                onVideoPlayClicked.let {
                    onVideoPlayClicked(
                        getFullUrl(model.eventData.serverFileName)
                    )
                }
            }

        }

        //////////////////////////////////////File Hide Show Download
        if (model.own == false && model.commentType == CommentType.FILE.value){

        // A received file counts as downloaded when a file of the same name exists in the public
        // Downloads directory. For example, serverFileName a.pdf checks Downloads/a.pdf, and the
        // show button replaces the download button.
        val path =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path + File.separator + model.eventData.serverFileName
            val file = File(path)

            if (file.exists()){
                item.findViewById<ImageButton>(R.id.iv_file_download)?.visibility = View.GONE
                item.findViewById<ImageButton>(R.id.iv_file_show)?.visibility = View.VISIBLE
            }
            else{
                item.findViewById<ImageButton>(R.id.iv_file_download)?.visibility = View.VISIBLE
                item.findViewById<ImageButton>(R.id.iv_file_show)?.visibility = View.GONE
            }
        }

        ///////////////////////////////file Download
        item.findViewById<ImageButton>(R.id.iv_file_download)?.setOnClickListener {

            // Passes the row view along with the model so the caller can update this row while
            // downloading.
            onFileDownload(
                    model,item
                )

            }

        ///////////////////////////////file show
        item.findViewById<ImageButton>(R.id.iv_file_show)?.setOnClickListener {
            // Handing over the whole comment lets the caller locate the file itself.
            onFileShowClicked(
               model
            )
        }

        /////onReplyClicked///////////////////
        item.findViewById<TextView>(R.id.text_recive_message_reply)?.setOnClickListener {

            // Passes the id of the replied-to comment so the caller can act on the original
            // message.
            onReplyClicked(
                model.reply!!.id
            )
        }

        // A null reply counts as id 0. The reply box is shown only for a positive id with
        // non-empty text; for example, id 7 with empty text hides it.
        if ((model.reply?.id ?: 0) > 0){
           if (model.reply!!.txt != "") {
               isShow(true, item.findViewById<LinearLayout>(R.id.ll_recive_message_reply))

               item.findViewById<TextView>(R.id.text_recive_message_reply).text =  model.reply!!.txt
           }else{
               if (item.findViewById<LinearLayout>(R.id.ll_recive_message_reply) != null){
                   isShow(false, item.findViewById<LinearLayout>(R.id.ll_recive_message_reply))
               }
                 }
        }
        else
            item.findViewById<LinearLayout>(R.id.ll_recive_message_reply)?.visibility = View.GONE



        // Returning true consumes each touch that reaches the row itself. onTouch runs for every
        // such event, moves included.
        holder.itemView.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                onTouch.let {
                    onTouch()
                }
                return true
            }
        })

     }

    // Counts the rows in the list the differ currently holds.
    override fun getItemCount(): Int {
        return differ.currentList.size
    }
}
