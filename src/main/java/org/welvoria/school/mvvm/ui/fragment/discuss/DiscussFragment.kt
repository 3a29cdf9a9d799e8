/*
 * Runs the chat screen of one forum: it lists the forum's messages, sends text, files, camera
 * photos and voice recordings, and handles swipe-to-reply and swipe-to-delete. Messages shown in
 * the list come from local storage through view-model LiveData, so both sending and receiving
 * mostly write to local storage and let the observers refresh the adapter. Text goes straight to
 * local storage and then to the hub through sendMassage, or to a configured endpoint through
 * sendCommentDynamic when apiAddress is set. Attachments are uploaded first, and the upload
 * observer turns each success into a message whose type comes from fileTypeState. Hub traffic
 * reaches the screen as EventBus GenericEvents between onStart and onStop, and newInstance must
 * fill the companion state before the view is created, because onViewCreated reads data.eventData.
 */
@file:Suppress("DEPRECATION_ERROR") // the okhttp 3 call forms MediaType.parse and RequestBody.create, on okhttp 4

package org.welvoria.school.mvvm.ui.fragment.discuss

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.devlomi.record_view.OnRecordListener
import com.devlomi.record_view.RecordButton
import com.devlomi.record_view.RecordView
import com.downloader.PRDownloader
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import com.nbsp.materialfilepicker.MaterialFilePicker

import ir.hamiResane.lib.Core.DownTimer
import ir.hamiResane.lib.Core.FileUtils.Voice
import ir.hamiResane.lib.view.Permission.MPermission
import ir.hamiResane.lib.view.Permission.PermissionCallback
import ir.hamiResane.lib.view.Permission.PermissionItem

import java.io.File
import java.io.IOException
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.displayWidth
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.showPermissionMessage
import org.welvoria.school.model.Profile
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers
import org.welvoria.school.mvvm.data.models.local.discusscomment.ReplyComments
import org.welvoria.school.mvvm.data.models.local.discusscomment.SystemMessage
import org.welvoria.school.mvvm.data.models.remote.response.discusscomment.DiscussCommentResponse
import org.welvoria.school.mvvm.data.repository.discuss.DiscussRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.v2.utils.hide
import org.welvoria.school.v2.utils.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment for one forum's discussion. It takes its forum from companion state rather than from
 * its arguments, and it overrides customOnBackPress so that Back first closes the attachment
 * sheet.
 */
class DiscussFragment : BaseFragment(),
    BaseFragment.CommonFunctions {


    /**
     * State shared by every DiscussFragment instance. Each newInstance call overwrites it, so the
     * forum, endpoint and query of the most recently created fragment apply to any instance still
     * alive.
     */
    companion object {
        /**
         * Resets to 0 when a count event reports zero and in onDestroyView. sendCommentDynamic
         * sends it as the message id part.
         */
        var lastItemId = 0
        /**
         * Its eventData string serves as the forum id throughout. onViewCreated parses it with
         * toInt, so it must hold a number.
         */
        var data: TileAdapterModel = TileAdapterModel()
        /**
         * A non-empty value makes onSendClick post through sendCommentDynamic instead of the hub.
         */
        var apiAddress: String = ""
        var queryString: String = ""
        var jsonData: JsonObject? = null
        /**
         * Cancelled in onPause and in onDestroyView.
         */
        var downTimer = DownTimer()

        /**
         * Leaves the argument bundle empty. All configuration goes into the companion fields.
         */
        fun newInstance(instance: TileAdapterModel, jsonContent: String? = null): DiscussFragment {
            val args = Bundle()
            val fragment = DiscussFragment()
            data = instance
            // An empty or null jsonContent leaves jsonData null, and apiAddress and queryString
            // empty, so no earlier forum's endpoint is kept (they live in the companion).
            jsonData= if (jsonContent.isNullOrEmpty())
                null
            else
                Gson().fromJson(jsonContent, JsonObject::class.java)
            if (jsonData!=null){
                // Gson's toString on a string element returns JSON text with its quotes, for
                // example "\"path/send\"". The quotes are stripped from apiAddress further down.
                apiAddress = if (jsonData!!.has("api")) jsonData!!["api"].toString() else ""
                // queryString keeps its JSON quotes and is passed through createTemplateApi before
                // it is stored.
                queryString = if (jsonData!!.has("queryParams")) jsonData!!["queryParams"].toString() else ""
                queryString = createTemplateApi(queryString, 0, "")
            } else {
                apiAddress = ""
                queryString = ""
            }

            // Removes every double quote, including any inside the value, not only the enclosing
            // pair.
            apiAddress = apiAddress.replace("\"","")
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Created with the fragment. Its callbacks call requireActivity and requireView only when they
     * run, so they depend on a live view and not on construction order. In order, they hide the
     * keyboard, preview a message image, preview a profile image, play or pause a voice, play a
     * video, open a file, download a file, and scroll to a replied message.
     */
    val adapter = DiscussAdapter(
        {
            // The first callback hides the soft keyboard, using the parent coordinator layout's
            // window token.
            val imm: InputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().findViewById<CoordinatorLayout>(R.id.cl_discuss_parent_layout).windowToken, 0)
        }, { image ->
            imageMessagePreview(image)
        },{image -> profileImagePreview(image)},{filePath, action, view ->
            if (view != voiceView) {
                voiceView?.findViewById<SeekBar>(R.id.audio_seek_bar)?.progress = 0
                voiceView?.findViewById<ImageButton>(R.id.btn_voice_play)?.visibility =
                    View.VISIBLE
                voiceView?.findViewById<ImageButton>(R.id.btn_voice_pause)?.visibility =
                    View.GONE
                stopMusicPlayer()
                voiceView = view
            }
            when (action) {
                "play" -> {
                    // With no player, initMusicPlayer prepares the file asynchronously and starts
                    // it. With a player, which after the switch above can only belong to this row,
                    // it resumes from the paused position.
                    if (mediaPlayer == null) {
                        initMusicPlayer(filePath)
                        view.findViewById<ImageButton>(R.id.btn_voice_play).visibility = View.GONE
                        view.findViewById<ImageButton>(R.id.btn_voice_pause).visibility =
                            View.VISIBLE
                    } else {
                        mediaPlayer?.start()
                        view.findViewById<ImageButton>(R.id.btn_voice_play).visibility = View.GONE
                        view.findViewById<ImageButton>(R.id.btn_voice_pause).visibility =
                            View.VISIBLE
                    }
                }
                "pause" -> {
                    if (action == "pause") {
                        mediaPlayer?.pause()
                        view.findViewById<ImageButton>(R.id.btn_voice_play).visibility =
                            View.VISIBLE
                        view.findViewById<ImageButton>(R.id.btn_voice_pause).visibility =
                            View.GONE
                    }
                }
            }
        },{videoPath -> videoPlay(videoPath)},{comment -> fileShow(comment)},{comment,view -> downloadFile(comment,view)},
        {repliedMsgId -> scrollToRepliedMessage(repliedMsgId)}
    )

    /**
     * Searches the adapter's current list for the replied message's id. If that message is not in
     * the list, index is -1 and nothing scrolls.
     */
    private fun scrollToRepliedMessage(repliedMsgId: Int){
        val commentList = adapter.differ.currentList
        val index = commentList.indexOfFirst { it.id == repliedMsgId }
        if (index!= -1) {
            requireView().findViewById<RecyclerView>(R.id.rc_discuss_list)
                ?.smoothScrollToPosition(index)
        }
    }

    /**
     * Gallery callbacks, in order: preview a tapped image, send a selected list, and toggle one
     * picture's selection.
     */
    var galleryAdapter =
        GalleryAdapter(
            { image ->
                onGalleryImageClicked(image) },
            {
                    list ->
                sendSelectedList(list)
            },
            { isSelected, path: String ->
                if (isSelected){
                    selectedFile = File(path)
                    requireView().findViewById<LinearLayout>(R.id.ll_attach_types).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_gallery_selected_pics)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_selected_pics_name).text =
                            selectedFile?.name

                } else{
                    requireView().findViewById<LinearLayout>(R.id.ll_gallery_selected_pics)
                        ?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_attach_types).visibility =
                        View.VISIBLE
                    selectedFile = null
                }
            }
        )

    /**
     * The attachment waiting for the send button. It is set by gallery selection, the file picker,
     * the camera or a finished voice recording. It is cleared by Back, by the sheet collapsing, or
     * by the sheet sliding to offset 0.
     */
    private var selectedFile: File? = null

    /** The file being uploaded: collapsing the sheet clears selectedFile before the upload answers. */
    private var uploadingFile: File? = null

    lateinit var discussViewModel: DiscussViewModel

    lateinit var bottomSheet: BottomSheetBehavior<View>

    /**
     * The row view of the voice message tied to mediaPlayer. mRunnable and stopMusicPlayer update
     * its seek bar and buttons.
     */
    var voiceView: View? = null

    /**
     * Null when no voice is loaded. stopMusicPlayer releases it and sets it back to null.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Set to true after the user sends a message or receives a delivery acknowledgement. Incoming
     * hub events set it to false, or to true only when the user is at the last item.
     */
    var shouldGoToEnd: Boolean = false

    /**
     * Last visible list position, refreshed on every scroll. It stays -1 until the first scroll
     * callback.
     */
    var rcPosition: Int = -1

    /**
     * Set by a right swipe and cleared by the close button and by the send and upload observers.
     * When set, it is copied into the next outgoing message as its reply.
     */
    var commentToReply: ReplyComments? = null

    var takenPhotoFile: File? = null

    /**
     * newMessageComming compares it with rcPosition to decide whether to show the new-message
     * banner.
     */
    var lastItemPosition: Int = 0

    /**
     * Grows by one for each single incoming message and is replaced by the batch size when a
     * non-empty array arrives.
     */
    var newMessagesCount: Int = 0

    /**
     * Returns true when Back was consumed. This happens when the sheet was not collapsed: it is
     * collapsed and the pending selection is dropped. Otherwise it returns false so the caller
     * handles Back.
     */
    override fun customOnBackPress(): Boolean {
        return if (bottomSheet.state != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            requireView().findViewById<LinearLayout>(R.id.ll_gallery_selected_pics)?.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_attach_types).visibility =
                View.VISIBLE
            selectedFile = null
            true
        } else false
    }

    /**
     * Request codes that onActivityResult uses to tell the file picker from the camera.
     */
    private val PICK_FILES = 2000
    private val CAPTURE_IMAGE = 3000
    /**
     * Selects the message type when an upload succeeds: 1 video, 2 document, 3 voice, and any
     * other value, including the initial -1 and 0, image.
     */
    private var fileTypeState = -1

    /**
     * Only RESULT_OK is handled. A cancelled picker or camera leaves the previous selection and
     * fileTypeState as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_FILES) {
                // The picker returns its path in the "result_file_path" extra. A missing extra
                // leaves filePath null, and the non-null assertion throws.
                val filePath = data?.getStringExtra("result_file_path")
                selectedFile = File(filePath!!)
                requireView().findViewById<LinearLayout>(R.id.ll_attach_types).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_gallery_selected_pics)
                    ?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_selected_pics_name).text =
                    selectedFile?.name
                fileTypeState = 2
            } else if (requestCode == CAPTURE_IMAGE) {
                // Copies the captured photo into the media store with an empty title and
                // description, so it also shows in the device gallery.
                MediaStore.Images.Media.insertImage(
                    requireActivity().contentResolver,
                    takenPhotoFile?.absolutePath,
                    "",
                    ""
                )
                // Points the selection at the temporary file created when the camera was launched.
                // fileTypeState 0 makes a successful upload an image message.
                selectedFile = File(takenPhotoFile?.path)
                fileTypeState = 0
                requireView().findViewById<LinearLayout>(R.id.ll_attach_types).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_gallery_selected_pics)
                    ?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_selected_pics_name).text =
                    selectedFile?.name
            }
        }
    }

    /**
     * Builds the view model by calling the factory's create directly instead of going through a
     * ViewModelProvider. MApp.getDatabase must return a database, or the non-null assertion
     * throws.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val db = MApp.getDatabase()
        val repository = DiscussRepository(db!!)
        val viewModelFactory = BaseViewModelFactory(
            app = MApp.applicationContext() as Application,
            repository = repository
        )
        discussViewModel = viewModelFactory.create(DiscussViewModel::class.java)

        return inflater.inflate(R.layout.frg_discuss, container, false)
    }



    /**
     * Repeats the onDestroyView cleanup: unsynced local comments and this forum's online-member
     * rows are deleted.
     */
    override fun onDestroy() {
        discussViewModel.deleteNotSyncedComments()
        discussViewModel.deleteAllOnlineMembers(data.eventData)
        super.onDestroy()
    }


    /**
     * Asks the host through a PushEvent to stop resizing for the keyboard, then registers for hub
     * events. Because getNewMessage is sticky, registering at once delivers the latest
     * GenericEvent that was posted sticky.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().post(PushEvent("SET_SOFT_INPUT_ADJUST_NOTHING"))
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        downTimer.cancel()
    }

    /**
     * Unregisters before restoring the pan keyboard mode, so no hub event reaches the fragment
     * while it is stopped.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().post(PushEvent("SET_SOFT_INPUT_ADJUST_PAN"))
        super.onStop()
    }

    /**
     * Clears the forum's unsynced comments and online members, resets lastItemId for the next
     * forum, and stops the timer.
     */
    override fun onDestroyView() {
        discussViewModel.deleteNotSyncedComments()
        discussViewModel.deleteAllOnlineMembers(data.eventData)
        lastItemId = 0
        downTimer.cancel()
        // The voice player and its seek-bar updates end with the view.
        stopMusicPlayer()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enables vector drawables from resources for the whole process, not only for this
        // fragment.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Wires every view on each view creation. bottomSheet is lateinit and is assigned here, so
     * customOnBackPress and the click handlers must not run before this.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scrolls to the last message. For an empty list, itemCount - 1 is -1 and the guard skips
        // the scroll.
        requireView().findViewById<ImageView>(R.id.iv_arrow_go_down)
            ?.setOnClickListener {
                val rcList = requireView().findViewById<RecyclerView>(R.id.rc_discuss_list)
                (rcList.adapter as DiscussAdapter).itemCount.minus(1).apply {
                    if (this >= 0) {
                        rcList.smoothScrollToPosition(this)
                    }
                }
            }

        // Every scroll recomputes rcPosition and the visibility of the new-message banner.
        requireView().findViewById<RecyclerView>(R.id.rc_discuss_list)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                newMessageComming()
            }
        })

        bottomSheet = BottomSheetBehavior.from(
            requireView().findViewById<View>(R.id.attach_bottom_sheet)
        )

        // The recycler is set up before loadForums so the adapter is attached when the comments
        // observer first submits. The forum count request runs last, after its observer is
        // registered.
        discussViewModel.getProfileInfo()
        // Recorder used by the record listener. LastMedia gives the path of the most recent
        // recording, which the listener deletes or uploads.
        val voice = Voice()
        // Parses the forum id with toInt, which throws NumberFormatException for a non-numeric
        // eventData.
        discussViewModel.discussSetPosition(data.eventData.toInt())
        setUpRecycler()
        loadForums()
        observeCount()
        observeTheOnlineMembers()
        observeTheSendMessage()
        observeTheForumsMessages()
        uploadFileResponseObserve()
        discussViewModel.getForumsCount()

        requireView().findViewById<ImageView>(R.id.btn_send_attach)?.setOnClickListener {
            val file = selectedFile
            if (file != null) {
                uploadingFile = file
                // Two parts are sent: the local path as plain text, and the file body under the
                // form field "file" with a URL-encoded name. For example, "my pic.jpg" becomes
                // "my+pic.jpg".
                val filePart = RequestBody.create(MediaType.parse("text/plain"), file.path)
                val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                // The answer arrives through getUploadFile. uploadFileResponseObserve then builds
                // the message from the current fileTypeState.
                discussViewModel.uploadFle(
                    filePart,
                    MultipartBody.Part.createFormData(
                        "file",
                        URLEncoder.encode(file.name, "utf-8"),
                        fileBody
                    )
                )
                bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                requireView().findViewById<LinearLayout>(R.id.ll_gallery_selected_pics)
                    ?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_attach_types).visibility =
                    View.VISIBLE
            }
        }

        // Image attachments: sets type 0, shows only the image label, loads the images into the
        // gallery view model and opens the sheet.
        requireView().findViewById<ImageView>(R.id.im_attach_type_image).setOnClickListener {
            fileTypeState = 0
            requireView().findViewById<TextView>(R.id.tv_attach_type_file).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_attach_type_video).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_attach_type_image).visibility =
                View.VISIBLE
            hideBottomSheet()
            discussViewModel.getImagesFiles()
            setUpBottomSheet()
        }

        // Video attachments: the same flow with type 1 and the video list.
        requireView().findViewById<ImageView>(R.id.im_attach_type_video).setOnClickListener {
            fileTypeState = 1
            requireView().findViewById<TextView>(R.id.tv_attach_type_video).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_attach_type_file).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_attach_type_image).visibility =
                View.GONE
            hideBottomSheet()
            discussViewModel.getVideoFiles()
            setUpBottomSheet()
        }

        requireView().findViewById<ImageView>(R.id.iv_attach_camera).setOnClickListener {
            fileTypeState = 0
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            try {
                takenPhotoFile = File.createTempFile("photo", ".jpg", dcimDir)
                val photoUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                    requireContext(),
                    "ir.apan.Besharat.provider",
                    takenPhotoFile!!
                ) else Uri.fromFile(takenPhotoFile)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(intent, CAPTURE_IMAGE)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

            // Links the button to its record view. Recording listens only if RECORD_AUDIO is
            // already granted. Otherwise a tap runs checkMicPermission, which turns listening on
            // after storage access is granted.
            requireView().findViewById<RecordButton>(R.id.btn_voice_message)
                .setRecordView(requireView().findViewById(R.id.view_record))
            requireView().findViewById<RecordButton>(R.id.btn_voice_message).isListenForRecord =
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            requireView().findViewById<RecordButton>(R.id.btn_voice_message)
                .setOnRecordClickListener {
                    checkMicPermission()
                }



        requireView().findViewById<ImageButton>(R.id.btn_send_comment).setOnClickListener {
            onSendClick()
        }

        // Asks for storage and camera permission before opening the attachment sheet with the
        // image list.
        requireView().findViewById<ImageButton>(R.id.btn_attach_comment).setOnClickListener {
            checkPermission()
        }

        // Opens the file picker with request code PICK_FILES. fileTypeState becomes 2 only when
        // the picker returns a file in onActivityResult.
        requireView().findViewById<ImageView>(R.id.iv_attach_type_file).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_attach_type_video).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_attach_type_image).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_attach_type_file).visibility =
                View.VISIBLE
            MaterialFilePicker()
                .withSupportFragment(this)
                .withCloseMenu(true)
                .withHiddenFiles(false)
                .withFilterDirectories(true)
                .withTitle("فایل را انتخاب کنید ")
                .withRequestCode(PICK_FILES)
                .start()
        }

        // Tapping the page background closes a half or fully expanded sheet.
        requireView().findViewById<CoordinatorLayout>(R.id.cl_discuss_parent_layout)
            .setOnClickListener {
                if (bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED ||
                    bottomSheet.state == BottomSheetBehavior.STATE_HALF_EXPANDED
                ) {
                    bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

        // Cancels the pending reply: the next message goes out without a reply reference.
        requireView().findViewById<ImageButton>(R.id.iv_close_reply).setOnClickListener {
            commentToReply = null
            requireView().findViewById<LinearLayout>(R.id.ll_reply_discuss).visibility =
                View.GONE
        }

        // Hides the input buttons while recording. A cancelled recording, or one shorter than a
        // second, is stopped and its file deleted. A finished recording is uploaded at once.
        requireView().findViewById<RecordView>(R.id.view_record).setOnRecordListener(object :
            OnRecordListener {
            override fun onStart() {
                val lytButtons = requireView().findViewById<View>(R.id.lytButtons)
                lytButtons.hide()
                voice.startRecording()
            }

            override fun onCancel() {
                voice.stopRecording()
                val lytButtons = requireView().findViewById<View>(R.id.lytButtons)
                lytButtons.show()
                File(voice.LastMedia()).delete()
            }

            // Sets type 3 before uploading so the upload observer builds a voice message. Unlike
            // the attach button, the form field name is the file's own name and the name is not
            // URL-encoded.
            override fun onFinish(recordTime: Long) {
                voice.stopRecording()
                val lytButtons =
                    requireView().findViewById<View>(R.id.lytButtons)
                lytButtons.show()
                fileTypeState = 3
                val file = File(voice.LastMedia())
                selectedFile = file
                uploadingFile = file
                val filePart = RequestBody.create(MediaType.parse("text/plain"), file.path)
                val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                discussViewModel.uploadFle(
                    filePart,
                    MultipartBody.Part.createFormData(
                        file.name,
                        file.name,
                        fileBody
                    )
                )
            }

            override fun onLessThanSecond() {
                voice.stopRecording()
                val lytButtons =
                    requireView().findViewById<View>(R.id.lytButtons)
                lytButtons.show()
                File(voice.LastMedia()).delete()
            }
        })

        // Empty input shows the attach and voice buttons and hides send. Any text shows send
        // alone. The send button is therefore reachable only when there is text.
        requireView().findViewById<EditText>(R.id.et_comment_type)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s == null || s.isEmpty()) {
                        requireView().findViewById<ImageButton>(R.id.btn_send_comment)
                            .visibility = View.GONE
                        requireView().findViewById<ImageButton>(R.id.btn_attach_comment).visibility =
                            View.VISIBLE
                        requireView().findViewById<RecordButton>(R.id.btn_voice_message)
                            .visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageButton>(R.id.btn_send_comment)
                            .visibility = View.VISIBLE
                        requireView().findViewById<ImageButton>(R.id.btn_attach_comment).visibility =
                            View.GONE
                        requireView().findViewById<RecordButton>(R.id.btn_voice_message)
                            .visibility = View.GONE
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }


            })

        // Tapping the shade collapses the sheet and brings back the normal input bar in place of
        // the attachment chooser.
        requireView().findViewById<View>(R.id.view_back_shadow_bottom_sheet)?.setOnClickListener {
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            requireView().findViewById<LinearLayout>(R.id.ll_choose_attach_type).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.cv_type).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view_back_shadow_bottom_sheet).visibility = View.GONE
        }

        // Opens the online members dialog, passing the forum id as the "forumId" string argument.
        requireView().findViewById<LinearLayout>(R.id.ll_online_members).setOnClickListener {
            val dialogFragment = OnlineMembersDialog()
            val bundle = Bundle()
            bundle.putString("forumId", data.eventData)
            dialogFragment.arguments = bundle
            dialogFragment.show(childFragmentManager, "onlineMembersDialog")
        }

        // Both helpers attach an ItemTouchHelper to the same list, with reply taking right swipes
        // and delete taking left swipes.
        onReply()
        onDelete()
    }

    /**
     * Shows the gallery in a three-column grid. swapAdapter with true drops recycled views from
     * the previous adapter. The gallery LiveData feeds the adapter, and the sheet opens half
     * expanded behind a visible shade.
     */
    private fun setUpBottomSheet(){
        requireView().findViewById<View>(R.id.attach_bottom_sheet)
            .findViewById<RecyclerView>(R.id.rc_gallery).apply {
                swapAdapter(galleryAdapter, true)
                layoutManager = GridLayoutManager(requireContext(), 3)
            }

        discussViewModel.getGalleryMedia().observe(viewLifecycleOwner, {
            galleryAdapter.differ.submitList(it)
        })

        requireView().findViewById<View>(R.id.view_back_shadow_bottom_sheet).visibility =
            View.VISIBLE
        bottomSheet.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        bottomSheet.isFitToContents = true
        bottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.d("SlideState",slideOffset.toString())
                // Slide offset 0 is reached when the sheet slides down to its collapsed height.
                // The input bar returns and the selection is dropped.
                if (slideOffset == 0.0F) {
                    requireView().findViewById<LinearLayout>(R.id.cv_type).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_choose_attach_type).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.view_back_shadow_bottom_sheet).visibility =
                        View.GONE
                    selectedFile = null
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Reaching the collapsed state also hides the selected-file row and drops
                // selectedFile. This is why uploads work from the uploadingFile copy.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    requireView().findViewById<LinearLayout>(R.id.ll_gallery_selected_pics)
                        ?.visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_attach_types).visibility =
                        View.VISIBLE
                    selectedFile = null
                }
            }
        })
    }

    private fun hideBottomSheet(){
    }

    /**
     * stackFromEnd lays items out from the bottom, so a short conversation sits against the input
     * bar as in a chat.
     */
    private fun setUpRecycler() {
        requireView().findViewById<RecyclerView>(R.id.rc_discuss_list)?.apply {
            adapter = this@DiscussFragment.adapter
            val mLayoutManager = LinearLayoutManager(requireContext())
            mLayoutManager.stackFromEnd = true
            mLayoutManager.isSmoothScrollbarEnabled = true
            mLayoutManager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
            this.layoutManager = mLayoutManager
        }
    }

    /**
     * Removes this forum's local system comments and clears the input before observing the stored
     * comments with LoadForumsObserver.
     */
    private fun loadForums() {
        discussViewModel.deleteSystemCommentLocally(data.eventData)
        requireView().findViewById<EditText>(R.id.et_comment_type).text?.clear()
        discussViewModel.getCurrentComments(data.eventData).observe(viewLifecycleOwner, LoadForumsObserver(this))
    }

    /**
     * Reacts only to "discussGetCount" events. The count is parsed from dataModel's text, so
     * non-numeric data throws. A zero count resets lastItemId before ObserveCountObserver receives
     * it.
     */
    private fun observeCount() {
        discussViewModel.getCount().observe(viewLifecycleOwner, {
            if (it.event == "discussGetCount") {
                if (it.dataModel.toString().toInt() == 0) {
                    lastItemId = 0
                }
                ObserveCountObserver(this).onChanged(it.dataModel.toString().toInt())
            }
        })
    }

    /** Stores the uploaded file's message as pending and sends it over the hub, as sendComment does. */
    private fun sendAttachment(message: DiscussComments) {
        discussViewModel.localUpsertComment(message)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                discussViewModel.sendMassage(message, data.eventData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Loading shows the sending bar and Error only hides it, so a failed upload leaves no message.
     * Success hides the bar and, when data is present, stores and sends the attachment message.
     */
    private fun uploadFileResponseObserve(){
        discussViewModel.getUploadFile().observe(viewLifecycleOwner, {
            it?.let { response ->
                when (response) {
                    is Resource.Loading -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_sending_discuss).visibility =
                            View.VISIBLE
                        commentToReply = null
                    }
                    is Resource.Success -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_sending_discuss).visibility =
                            View.GONE
                        if (response.data!=null){
                            // Picks the type from fileTypeState. For example, after the file
                            // picker (2) a DOCUMENT message is built, and after the camera (0) an
                            // IMAGE message. The name comes from uploadingFile and the server name
                            // from the upload's fileId.
                            if (fileTypeState == 1){
                                val message = DiscussComments()
                                message.commentType = CommentType.VIDEO.value
                                message.fileName = uploadingFile?.name
                                message.serverFileName = response.data.fileId
                                message.comment = ""
                                message.own = true
                                if (commentToReply != null) {
                                    message.reply = (commentToReply)
                                }
                                message.commentId = data.eventData
                                sendAttachment(message)

                            } else if (fileTypeState == 2){
                                val message = DiscussComments()
                                message.commentType = CommentType.DOCUMENT.value
                                message.fileName = uploadingFile?.name
                                message.serverFileName = response.data.fileId
                                message.comment = ""
                                message.own = true
                                if (commentToReply != null) {
                                    message.reply = (commentToReply)
                                }
                                message.commentId = data.eventData
                                sendAttachment(message)

                            } else if (fileTypeState == 3){
                                val message = DiscussComments()
                                message.commentType = CommentType.VOICE.value
                                message.fileName = uploadingFile?.name
                                message.serverFileName = response.data.fileId
                                message.comment = ""
                                message.own = true
                                if (commentToReply != null) {
                                    message.reply = (commentToReply)
                                }
                                message.commentId = data.eventData
                                sendAttachment(message)

                            } else {
                                val message = DiscussComments()
                                message.commentType = CommentType.IMAGE.value
                                message.fileName = uploadingFile?.name
                                message.serverFileName = response.data.fileId
                                message.comment = ""
                                message.own = true
                                if (commentToReply != null) {
                                    message.reply = (commentToReply)
                                }
                                message.commentId = data.eventData
                                sendAttachment(message)
                            }
                        }
                        // Runs after any success, even when data is null. The reply reference and
                        // the reply bar are cleared.
                        commentToReply = null
                        requireView().findViewById<LinearLayout>(R.id.ll_reply_discuss).visibility =
                            View.GONE
                    }
                    is Resource.Error -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_sending_discuss).visibility =
                            View.GONE
                    }
                }
            }

        })
    }

    /**
     * Tags every fetched comment with this forum's id before storing it, so the forum's local
     * query includes it. Online members are then requested. Loading and Error are ignored.
     */
    private fun observeTheForumsMessages() {
        discussViewModel.getForums().observe(viewLifecycleOwner, {
            it.let { response ->
                when (response) {
                    is Resource.Loading -> {
                    }
                    is Resource.Success -> {
                        response.data?.comments?.forEach { forum ->
                            forum.commentId = data.eventData
                        }
                        response.data?.comments?.let { discussViewModel.addCommentsLocally(it) }
                        discussViewModel.getOnlineMembersInvoke(data.eventData)
                    }
                    is Resource.Error -> {
                    }
                }
            }

        })
    }

    /**
     * Handles the answer to sendCommentDynamic. On success it stores a TEXT message with the
     * echoed param_1 text, or empty text if null, and does not send it over the hub.
     */
    private fun observeTheSendMessage() {
        discussViewModel.getSendComments().observe(viewLifecycleOwner, {
            it?.let { response ->
                when (response) {
                    is Resource.Loading -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_sending_discuss).visibility =
                            View.VISIBLE
                        commentToReply = null
                    }
                    is Resource.Success -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_sending_discuss).visibility =
                            View.GONE
                        if (response.data!=null){
                            val message = DiscussComments()
                            message.commentType = CommentType.TEXT.value
                            message.fileName = ""
                            message.comment =
                                response.data.param_1 ?: ""
                            message.own = true
                            if (commentToReply != null) {
                                message.reply = (commentToReply)
                            }
                            message.commentId = data.eventData
                            discussViewModel.localUpsertComment(message)
                        }
                        commentToReply = null
                        requireView().findViewById<LinearLayout>(R.id.ll_reply_discuss).visibility =
                            View.GONE
                    }
                    is Resource.Error -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_sending_discuss).visibility =
                            View.GONE
                    }
                }
            }
        })
    }
    /**
     * Shows how many members are stored for this forum, followed by a fixed label.
     */
    private fun observeTheOnlineMembers(){
        discussViewModel.getOnlineMembers(data.eventData).observe(viewLifecycleOwner,{
            requireView().findViewById<TextView>(R.id.tv_online_members_count).text = it.size.toString() + " کاربر بر خط"
        })
    }
    private fun onDelete(){
        // DeleteCommentCallback is attached for left swipes only. Right swipes are taken by
        // onReply.
        ItemTouchHelper(DeleteCommentCallback(this, 0, ItemTouchHelper.LEFT)).attachToRecyclerView(
            requireView().findViewById(R.id.rc_discuss_list))
    }

    /**
     * Shows the banner when the last visible item is above lastItemPosition. For example, with
     * lastItemPosition 20, a last visible position of 15 shows it and 20 hides it. The list's
     * layout manager must be a LinearLayoutManager, or the cast throws.
     */
    private fun newMessageComming(){
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.rc_discuss_list)?.layoutManager
        rcPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        Log.d("rcPosition",rcPosition.toString())
        if(rcPosition < lastItemPosition){
            requireView().findViewById<LinearLayout>(R.id.ll_new_message).visibility = View.VISIBLE
        } else{
            requireView().findViewById<LinearLayout>(R.id.ll_new_message).visibility = View.GONE
        }
    }

    /**
     * Right swipe starts a reply. Returning false from onMove disables drag reordering. Every
     * animation uses the swipe-success duration.
     */
    private fun onReply() {
        ItemTouchHelper(object :
            ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            override fun getAnimationDuration(
                recyclerView: RecyclerView,
                animationType: Int,
                animateDx: Float,
                animateDy: Float
            ): Long {
                return super.getAnimationDuration(
                    recyclerView,
                    ItemTouchHelper.ANIMATION_TYPE_SWIPE_SUCCESS,
                    animateDx,
                    animateDy
                )
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // only draw the swipe up to half of the screen width
                if (dX > 0) {
                    if (dX < displayWidth.toDouble() / 2.0) {
                        super.onChildDraw(
                            c,
                            recyclerView,
                            viewHolder,
                            dX,
                            dY,
                            actionState,
                            isCurrentlyActive
                        )
                    }
                }
            }

            // Builds the reply from the swiped row's id and text and shows it in the reply bar.
            // notifyItemChanged rebinds the row so it returns to place instead of staying swiped
            // out. The keyboard is then forced open.
            override fun onSwiped(viewHolder : RecyclerView.ViewHolder, direction : Int) {
                val imm : InputMethodManager =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                requireView().findViewById<LinearLayout>(R.id.ll_reply_discuss).visibility = View.VISIBLE
                val comment = adapter.differ.currentList[viewHolder.absoluteAdapterPosition]
                requireView().findViewById<TextView>(R.id.tv_reply_discuss)?.text = comment.comment
                val reply = ReplyComments()
                reply.id = comment.id
                reply.txt = comment.comment
                commentToReply = reply
                requireView().findViewById<LinearLayout>(R.id.cv_type).requestFocus()
                adapter.notifyItemChanged(viewHolder.adapterPosition)
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }).attachToRecyclerView(requireView().findViewById(R.id.rc_discuss_list))
    }

    /**
     * Full-screen, cancelable preview of a message image. Every touch on the photo goes to the
     * gesture detector, and the touch listener reports each one as consumed.
     */
    private fun imageMessagePreview(image: Drawable){
        val imageDialog = Dialog(requireContext(), R.style.MyImageDialogStyle)
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        imageDialog.setCancelable(true)
        imageDialog.setContentView(R.layout.discuss_image_message_preview)
        imageDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageDialog.show()
        val preview = imageDialog.findViewById<PhotoView>(R.id.iv_preview_image_message)
        preview.setImageDrawable(image)

        preview.setOnClickListener {
            imageDialog.cancel()
        }

        val detector = GestureDetector(MApp.applicationContext(), DiscussFragmentImagePreviewGesture (imageDialog))

        preview?.setOnTouchListener { view, event ->
            detector.onTouchEvent(event)
            true}
    }

    /**
     * Profile picture preview that closes when the user touches outside it.
     */
    private fun profileImagePreview(image:Drawable){
        val imageDialog = Dialog(requireContext(), R.style.MyDialogStyle)
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        imageDialog.setCanceledOnTouchOutside(true)
        imageDialog.setContentView(R.layout.image_preview)
        imageDialog.findViewById<PhotoView>(R.id.iv_preview_image).setImageDrawable(image)
        imageDialog.show()
    }

    /**
     * A configured endpoint from newInstance takes priority over the hub.
     */
    private fun onSendClick(){
        if (apiAddress.isNotEmpty())
            sendCommentDynamic()
        else
            sendComment()
    }

    /**
     * Does nothing for empty input. The message is stored locally first so it appears at once,
     * then sent over the hub on the main dispatcher. The send sound plays only if sendMassage
     * returns without throwing. Exceptions are printed, not shown.
     */
    private fun sendComment(repeatCount: Int = 0) {
        if (requireView().findViewById<EditText>(R.id.et_comment_type).text.isNullOrEmpty()) return
        var profile = Profile()
        discussViewModel.getProfile().observe(
            viewLifecycleOwner,{
                profile = it
            }
        )
        requireView().findViewById<LinearLayout>(R.id.ll_reply_discuss).visibility = View.GONE
        val message = DiscussComments()
        message.commentType = CommentType.TEXT.value
        message.comment = (requireView().findViewById<EditText>(R.id.et_comment_type).text.toString())
        message.own = true
        message.pic = (profile.pic!!)
        if(commentToReply!=null) {
            message.reply = (commentToReply)
        }
        message.commentId = data.eventData
        discussViewModel.localUpsertComment( message)
        shouldGoToEnd = true
        GlobalScope.launch(Dispatchers.Main) {
            try {
                discussViewModel.sendMassage(message, data.eventData)
                MediaPlayer.create(requireContext(), R.raw.msg_send).start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
    /**
     * Sends five plain-text parts: the typed text, the forum id, lastItemId, messageType (which
     * nothing here changes from 0) and queryString. The result comes back through getSendComments
     * and observeTheSendMessage.
     */
    private fun sendCommentDynamic(repeatCount: Int = 0) {
        if (requireView().findViewById<EditText>(R.id.et_comment_type).text.isNullOrEmpty()) return

        val commentPart = RequestBody.create(MediaType.parse("text/plain"), requireView().findViewById<EditText>(R.id.et_comment_type).text.toString())
        val commentIdPart = RequestBody.create(MediaType.parse("text/plain"), data.eventData)
        val messageIdPart = RequestBody.create(MediaType.parse("text/plain"), lastItemId.toString())
        val messageTypePart = RequestBody.create(MediaType.parse("text/plain"), messageType.toString())
        val apiAddPart = RequestBody.create(MediaType.parse("text/Plain"), queryString)

        discussViewModel.sendCommentsDynamically(apiAddress,commentPart,commentIdPart,messageIdPart,messageTypePart,apiAddPart)
    }

    /**
     * Runs on the main thread. Because it is sticky, it also receives the last GenericEvent posted
     * sticky before registration. It dispatches on the event's message name.
     */
    @SuppressLint("CheckResult")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getNewMessage(genericEvent: GenericEvent) {
        when (genericEvent.message) {
            "discussGetMessage" -> {
                // Delivery acknowledgement: param_1 is the local id, result is the server id and
                // param_2 is the date. A missing value fails the non-null assertions and
                // non-numeric ids throw in toInt.
                val sendResponse: DiscussCommentResponse = genericEvent.dataModel as DiscussCommentResponse
                val localId = sendResponse.param_1?.toInt()
                val serverId = sendResponse.result?.toInt()
                val msgDate = sendResponse.param_2

                Log.e("localId",localId.toString())
                try {
                    MediaPlayer.create(requireContext(), R.raw.msg_send).start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                commentToReply = null
                shouldGoToEnd = true
                discussViewModel.deliveryLocalComment(serverId!!,localId!!,msgDate!!)
            }
            "discussNewMessage" -> {
                // A single message from someone else. The list follows it only when the user is at
                // the last item. For example, with lastItemPosition 10, rcPosition 10 gives true,
                // while 7 or the initial -1 gives false.
                newMessagesCount++
                val comment: DiscussComments = genericEvent.dataModel as DiscussComments
                comment.commentId = (data.eventData)
                comment.own = false
                shouldGoToEnd = !(lastItemPosition != rcPosition || rcPosition == -1)
                discussViewModel.addCommentLocally(comment)
                try {
                    MediaPlayer.create(requireContext(), R.raw.msg_recieve).start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "discussNewMessageArray" -> {
                // A batch from others never auto-scrolls. newMessagesCount is replaced by the
                // batch size, and the sound plays even when the batch is empty.
                shouldGoToEnd = false
                val dataArray: ArrayList<DiscussComments> = genericEvent.dataModel as ArrayList<DiscussComments>

                for (item in dataArray){
                    item.commentId = (data.eventData)
                    item.own = false
                }
                if (dataArray.size > 0) {
                    shouldGoToEnd = false
                    discussViewModel.addCommentsLocally(dataArray)
                    newMessagesCount = dataArray.size
                }
                try {
                    MediaPlayer.create(requireContext(), R.raw.msg_send).start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "getCurrentOnlineMembers" -> {
                // Replaces nothing itself. It hands the full member list to the view model
                // together with the forum id.
                val dataArray: ArrayList<OnlineMembers> = genericEvent.dataModel as ArrayList<OnlineMembers>

                discussViewModel.addOnlineMembers(dataArray,data.eventData)
            }
            "memberEnterForum" -> {
                val onlineMember: OnlineMembers = genericEvent.dataModel as OnlineMembers
                discussViewModel.addOnlineMember(onlineMember)
            }
            "memberLeftForum" -> {
                // A departing member is removed by connection id within this forum.
                val onlineMember: OnlineMembers = genericEvent.dataModel as OnlineMembers
                discussViewModel.deleteOnlineMemberByConnection(data.eventData,onlineMember.connectionId)
            }

            "systemMessage" ->{
                // Stored as a SYSTEM message with empty picture and file name. loadForums deletes
                // this forum's system comments before the next load.
                shouldGoToEnd = false
                val event : SystemMessage = genericEvent.dataModel as SystemMessage

                val message = DiscussComments()
                GlobalScope.launch(Dispatchers.Main) {
                    message.commentType = (CommentType.SYSTEM.value)
                    message.fileName = ("")
                    message.comment =(event.body)
                    message.own = (false)
                    message.pic = ("")
                    message.commentId = (data.eventData)
                    discussViewModel.localUpsertComment( message)
                }

            }

            "reconnectDiscussSignal"->{
                // After a reconnect, walks the list from the newest item back and collects items
                // with isSent 0 until it reaches an own message with a nonzero isSent. For
                // example, newest-first D (own, 0), C (other, 0), B (own, 0), A (own, sent)
                // collects D, C and B. Only last(), the oldest of them, B, is sent again.
                val listToNotSending: ArrayList<DiscussComments> = ArrayList()
                var counter = 0

                GlobalScope.launch(Dispatchers.Main) {
                    // collect the trailing messages that were not delivered yet
                    for (item in adapter.differ.currentList.asReversed()) {
                        counter++
                        if (item.own == true && item.isSent != 0) {
                            break
                        }
                        if (item.isSent == 0) {
                            listToNotSending.add(item)
                        }
                    }

                    if (listToNotSending.size > 0) {
                        try {
                            discussViewModel.sendMassage(listToNotSending.last(), data.eventData)
                        } catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }
            "DeleteMsgForum" -> {
                // Removes the deleted message from local storage, and the comments observer
                // updates the list.
                val messageId = genericEvent.dataModel as Int
                discussViewModel.deleteCommentById(data.eventData,messageId)
            }
        }
    }

    /**
     * Requests storage and camera through the permission dialog. When its onFinish runs, the image
     * label and chooser show, type 0 is set and the image gallery sheet opens.
     */
    private fun checkPermission() {

        val list = ArrayList<PermissionItem>()
        list.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.select_file_msg),
                R.drawable.permission_ic_storage
            )
        )

        list.add(
            PermissionItem(
                Manifest.permission.CAMERA,
                getString(R.string.camera_permission_title),
                R.drawable.permission_ic_camera
            )
        )

        MPermission.create(requireActivity())
            .title(getString(R.string.login_permission_title))
            .permissions(list)
            .msg(getString(R.string.permission_msg))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                override fun onFinish() {
                    requireView().findViewById<TextView>(R.id.tv_attach_type_file).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tv_attach_type_video).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tv_attach_type_image).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.cv_type).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_choose_attach_type).visibility =
                        View.VISIBLE
                    fileTypeState = 0
                    discussViewModel.getImagesFiles()
                    setUpBottomSheet()
                }

                override fun onDeny(permission: String, position: Int) {
                }

                override fun onGuarantee(permission: String, position: Int) {
                }
            })
    }

    /**
     * Requests RECORD_AUDIO through the permission dialog, and its onFinish continues with the
     * storage check.
     */
    private fun checkMicPermission(){
        val list = ArrayList<PermissionItem>()
        list.add(
            PermissionItem(
                Manifest.permission.RECORD_AUDIO,
                getString(R.string.msg_record_voice_permission),
                R.drawable.recv_ic_mic
            )
        )
        MPermission.create(context)
            .title(getString(R.string.title_record_voice))
            .permissions(list)
            .msg(getString(R.string.msg_record_voice))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                override fun onFinish() {
                    checkStorageForMic()
                }

                override fun onDeny(permission: String, position: Int) {

                }

                override fun onGuarantee(permission: String, position: Int) {

                }
            })
    }

    /**
     * Recording listening is turned on only when storage access is granted. A denial shows the
     * configured dialog. A rationale request simply continues the request.
     */
    fun checkStorageForMic() {

        val storagePermissionDialog =
            DialogOnDeniedPermissionListener.Builder
                .withContext(context)
                .withTitle(getString(R.string.title_external_storage))
                .withMessage(getString(R.string.select_file_permission_msg))
                .withButtonText(getString(R.string.yes))
                .withIcon(R.drawable.permission_ic_storage)
                .build()

        val multiplePermissionsListener =
            CompositePermissionListener(
                storagePermissionDialog, object : PermissionListener {

                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        requireView().findViewById<RecordButton>(R.id.btn_voice_message)
                            .isListenForRecord = true
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {

                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest?,
                        token: PermissionToken?
                    ) {
                        token!!.continuePermissionRequest()
                    }
                }
            )

        // Without storage access, an explanation is shown first and its button starts the request.
        // With access already granted, the request runs directly and reports granted.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showPermissionMessage(requireContext(),
                getString(R.string.title_external_storage),
                getString(R.string.select_file_permission_msg),
                getString(R.string.select_file_msg),
                R.drawable.permission_ic_storage,
                getString(R.string.allow_permission),
                {
                    Dexter.withContext(context)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(multiplePermissionsListener).check()
                }
            )
        } else {
            Dexter
                .withContext(context)
                .withPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(
                    multiplePermissionsListener
                ).check()
        }
    }

    /**
     * Sent as the message type part of sendCommentDynamic.
     */
    private var messageType = 0

    /**
     * Prepares asynchronously so a remote path does not block the main thread. When it is ready,
     * the current voice row switches to the pause button, playback starts and the seek-bar loop
     * begins.
     */
    private fun initMusicPlayer(url:String) {
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setDataSource(url)
        mediaPlayer!!.prepareAsync()
        mediaPlayer!!.setOnPreparedListener { mp ->
            voiceView?.findViewById<ImageButton>(R.id.btn_voice_play)?.visibility = View.GONE
            voiceView?.findViewById<ImageButton>(R.id.btn_voice_pause)?.visibility =
                View.VISIBLE
            mp.start()
            mRunnable.run()
        }

    }

    private fun play(){
        mediaPlayer?.start()
    }

    private fun pause(){
        mediaPlayer?.pause()
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. mRunnable is posted here.
     */
    private val mHandler = Handler()

    // keeps the seek bar of the playing voice message in step with the player
    private val mRunnable = object : Runnable {
        // Polls every 100 ms. For example, a 30000 ms voice moves the seek bar toward 30000. A
        // paused player is not playing but is short of the end, so polling continues. When
        // playback has stopped at or past the duration, the player is released.
        override fun run() {
            val player = mediaPlayer ?: return
            voiceView?.findViewById<SeekBar>(R.id.audio_seek_bar)?.apply {
                max = player.duration
                progress = player.currentPosition
            }
            if (!player.isPlaying && player.currentPosition >= player.duration) {
                stopMusicPlayer()
            } else {
                mHandler.postDelayed(this, 100)
            }
        }
    }

    /**
     * Can be called when nothing is loaded. It resets and releases the player, cancels pending
     * seek-bar updates and returns the current voice row to its play state.
     */
    fun stopMusicPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        mHandler.removeCallbacks(mRunnable)
        voiceView?.findViewById<SeekBar>(R.id.audio_seek_bar)?.progress = 0

        mediaPlayer?.seekTo(0)
        mediaPlayer?.stop()
        voiceView?.findViewById<ImageButton>(R.id.btn_voice_pause)?.visibility = View.GONE
        voiceView?.findViewById<ImageButton>(R.id.btn_voice_play)?.visibility =
            View.VISIBLE
    }

    /**
     * Opens the downloaded copy from the public Downloads folder with a chooser. A missing name,
     * or one resolving outside that folder, returns without doing anything. From API 24 onward,
     * the file is shared through FileProvider with read permission.
     */
    private fun fileShow(comment : DiscussComments){
        val intent = Intent(Intent.ACTION_VIEW)
        val downloadFolder =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = fileInFolder(downloadFolder, comment.eventData.serverFileName) ?: return
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
            requireContext(),
            "ir.apan.Besharat.provider",
            file
        ) else Uri.fromFile(file)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data =  uri
        startActivity(Intent.createChooser(intent, ""))
    }

    /**
     * Downloads the server file into public Downloads under the same name. The download only
     * starts when fileInFolder accepts the name, and the result goes to DownloadResultListener for
     * the tapped row.
     */
    private fun downloadFile(comment: DiscussComments,view : View){

        val fetchUrl = getFullUrl(comment.eventData.serverFileName)

        val downloadFolder =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
        fileInFolder(File(downloadFolder), comment.eventData.serverFileName) ?: return
        PRDownloader.download(fetchUrl, downloadFolder, comment.eventData.serverFileName)
            .build()
            .setOnStartOrResumeListener {
            }
            .setOnPauseListener {
            }
            .setOnCancelListener {
            }
            .setOnProgressListener {
            }
            .start(DownloadResultListener(view))
    }
    /**
     * Accepts a name only if its canonical path stays inside the folder. For example, "a.pdf" in
     * /sdcard/Download gives /sdcard/Download/a.pdf, while "../a.pdf" becomes /sdcard/a.pdf and is
     * refused. The trailing separator keeps a sibling such as /sdcard/Download2 from matching.
     */
    private fun fileInFolder(folder: File, name: String?): File? {
        if (name.isNullOrEmpty()) return null
        val target = File(folder, name)
        val base = folder.canonicalPath + File.separator
        return if (target.canonicalPath.startsWith(base)) target else null
    }

    /**
     * Stores each selected picture as a local TEXT message whose text is the picture's path.
     * Nothing is uploaded or sent over the hub here, and an empty list stores nothing.
     */
    private fun sendSelectedList(selectedList: List<GalleryPics>){
        if (selectedList.isNotEmpty()) {
            for (pic in selectedList) {
                val message = DiscussComments()
                message.commentType = (CommentType.TEXT.value)
                message.comment = (pic.path)
                message.own = (true)
                message.commentId = (data.eventData)
                discussViewModel.localUpsertComment(message)
            }
        }
    }
    /**
     * Same full-screen preview as imageMessagePreview, but for gallery images and with the gallery
     * gesture handler.
     */
    private fun onGalleryImageClicked(image: Drawable){
        val imageDialog = Dialog(requireContext(), R.style.MyImageDialogStyle)
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        imageDialog.setCancelable(true)
        imageDialog.setContentView(R.layout.discuss_image_message_preview)
        imageDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageDialog.show()
        val preview = imageDialog.findViewById<PhotoView>(R.id.iv_preview_image_message)
        preview.setImageDrawable(image)
        val detector = GestureDetector(MApp.applicationContext(), DiscussFragmentGalleryGesture(imageDialog))
        preview?.setOnTouchListener { view, event ->
            detector.onTouchEvent(event)
            true}
    }
    /**
     * Plays a video by posting a "PLAY_BEFORE_VIDEO" LoadAppEvent. Its payload is the Gson JSON of
     * a TileAdapterModel whose beforeVideo holds the path.
     */
    private fun videoPlay(filePath: String){
        val tmpData = TileAdapterModel()
        tmpData.beforeVideo = filePath
        val mJsonData = Gson().toJson(tmpData)
        EventBus.getDefault().post(LoadAppEvent("PLAY_BEFORE_VIDEO",mJsonData))
    }

}
