/*
 * Shows the comments of one tile, using the tile id and mode stored in the fragment arguments.
 * onCreateView builds commentViewModel, and onViewCreated then wires the list and attaches
 * observers, so that order is required. A remote fetch through getComments reaches the comments
 * observer, which stores every returned comment locally. The local LiveData from
 * getCurrentComments then feeds the adapter's differ, and the list scrolls to the end. Sending
 * goes to the server or, in exFile mode, through addExFileComment. A successful send clears the
 * input and fetches again, so new comments arrive along that same local path.
 */
package org.welvoria.school.mvvm.ui.fragment.comment

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import ir.hamiResane.lib.view.MEditText

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.hideKeyboard
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.data.models.local.commnet.Comments
import org.welvoria.school.mvvm.data.repository.comment.CommentRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import org.greenrobot.eventbus.EventBus

class CommentFragment : BaseFragment() {

    lateinit var commentViewModel: CommentViewModel


    /**
     * The adapter is created with the fragment, but its click lambdas call
     * requireActivity/requireView. They therefore work only while the view exists. A tap on the
     * item layout hides the keyboard using the parent layout's window token.
     */
    private val adapter: CommentAdapter = CommentAdapter(onLayourCLick = {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<RelativeLayout>(R.id.cl_comment_parent_layout).windowToken, 0)

    }, onProfileImageClicke = {
        onProfileImageClicke(it)
    })


    /**
     * Opens a title-less dialog showing the tapped avatar drawable in a zoomable PhotoView. A
     * touch outside the dialog closes it.
     */
    private fun onProfileImageClicke(image: Drawable) {
        val imagePreview = Dialog(requireContext(), R.style.MyDialogStyle)
        imagePreview.requestWindowFeature(Window.FEATURE_NO_TITLE)
        imagePreview.setCanceledOnTouchOutside(true)
        imagePreview.setContentView(R.layout.image_preview)
        imagePreview.findViewById<PhotoView>(R.id.iv_preview_image).setImageDrawable(image)
        imagePreview.show()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached before any observer submits a list, so the first emission
        // already has somewhere to render.
        requireView().findViewById<RecyclerView>(R.id.rc_comment_list)?.apply {
            adapter = this@CommentFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        // The local-list observer is registered before the first remote fetch at the end of this
        // method. Comments stored by that fetch are therefore shown.
        loadComments()
        // Every send result hides the loading view. Only Success clears the input and re-fetches,
        // and the new comment then comes back through the comments observer and the local store.
        commentViewModel.sendComments.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<View>(R.id.pv_loading_comment).visibility = View.GONE
            when (it) {
                is Resource.Success -> {
                    requireView().findViewById<MEditText>(R.id.et_comment_type).text?.clear()
                    commentViewModel.getComments(tileId, isExFile = exFileMode)
                }

                is Resource.Error -> {
                    when (it.errorType) {
                        ErrorType.SERVER_ERROR -> {
                        }
                        ErrorType.NETWORK_ERROR -> {
                        }
                        else -> {
                        }
                    }

                }
                else -> {
                }
            }
        })

        commentViewModel.comments.observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Success -> {
                    // Each fetched comment is stamped with tileId, the same key passed to
                    // getCurrentComments, before it is stored locally. The refresh spinner and
                    // loading view are cleared only when data and its comments list are non-null.
                    it.data?.comments?.apply {
                        for (comment in this) {
                            comment.commentId = tileId
                            commentViewModel.addCommentLocally(comment)
                        }

                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_comment).isRefreshing = false
                        requireView().findViewById<View>(R.id.pv_loading_comment).visibility = View.GONE

                    }
                }
                is Resource.Error -> {
                    when (it.errorType) {
                        ErrorType.SERVER_ERROR -> {
                            // Server and network errors both hide the loading animation and stop
                            // the pull-to-refresh spinner.
                            requireView().findViewById<View>(R.id.pv_loading_comment).hideLoading(requireView().findViewById(R.id.anim_loading))
                            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_comment).isRefreshing = false
                        }
                        ErrorType.NETWORK_ERROR -> {
                            requireView().findViewById<View>(R.id.pv_loading_comment).hideLoading(requireView().findViewById(R.id.anim_loading))
                            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_comment).isRefreshing = false
                        }
                        else -> {
                        }
                    }

                }
                is Resource.Loading -> {
                    // Loading shows the loading view together with its anim_loading animation.
                    requireView().findViewById<View>(R.id.pv_loading_comment).showLoading(requireView().findViewById(R.id.anim_loading))
                }
                else -> {
                }
            }
        })

        // The initial fetch is issued only after both observers are attached. It uses the same
        // tile and mode as the refresh and send paths.
        commentViewModel.getComments(tileId, isExFile = exFileMode)


        requireView().findViewById<FloatingActionButton>(R.id.btn_send_comment).setOnClickListener {
            sendComment()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_comment).setColorSchemeResources(R.color.colorAccent)

        // Pull-to-refresh repeats the fetch for the same tile and mode. The spinner is cleared by
        // the comments observer.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_comment).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_comment).isRefreshing = true
            commentViewModel.getComments(tileId, isExFile = exFileMode)
        }
    }


    private fun loadComments() {
        // Each emission replaces the whole list through the adapter's differ. It then refreshes
        // and scrolls to the last position, for example position 4 for 5 comments. A null emission
        // leaves the list as it is.
        commentViewModel.getCurrentComments(tileId).observe(viewLifecycleOwner, {

            requireView().findViewById<RecyclerView>(R.id.rc_comment_list)?.apply {
                // A new LinearLayoutManager is set on every emission, replacing the one set in
                // onViewCreated.
                layoutManager = LinearLayoutManager(requireContext())
            }

            it?.let {
                adapter.differ.submitList(it)
                adapter.notifyItemChanged(adapter.differ.currentList.size - 1)
                requireView().findViewById<RecyclerView>(R.id.rc_comment_list)
                    .scrollToPosition(adapter.differ.currentList.size - 1)
            }
        })
    }

    /** Each CommentFragment's own tile and mode, kept in its arguments (so also after recreation). */
    private val exFileMode: Boolean get() = arguments?.getBoolean("exFile") ?: false
    private val tileId: String get() = arguments?.getString("tileId") ?: ""

    companion object {

        /**
         * The "tileId" and "exFile" keys written here must match the ones the exFileMode and
         * tileId getters read back.
         */
        fun newInstance(tileId: String, exFile: Boolean = false) =
            CommentFragment().apply {
                arguments = Bundle().apply {
                    putString("tileId", tileId)
                    putBoolean("exFile", exFile)
                }
            }
    }


    /**
     * This must run before onViewCreated, which uses commentViewModel. MApp.getDatabase() must not
     * return null, or the !! throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val commentRepository = CommentRepository(MApp.getDatabase()!!)
        val viewModelProviderFactory = BaseViewModelFactory(MApp.applicationContext() as Application, commentRepository)
        commentViewModel = viewModelProviderFactory.create(CommentViewModel::class.java)
        return inflater.inflate(R.layout.frg_comment, container, false)
    }


    //send comment
    private fun sendComment() {

        // An empty input sends nothing. The !! throws if the field's text is null.
        if (requireView().findViewById<MEditText>(R.id.et_comment_type).text!!.isEmpty()) {
            return
        }

        MApp.applicationContext().hideKeyboard(requireView().findViewById(R.id.et_comment_type))
        // In normal mode the text goes to sendComments(text, tileId), and its result reaches the
        // sendComments observer. In exFile mode the text goes to addExFileComment(tileId, text)
        // instead, with the arguments in the opposite order.
        if (!exFileMode) {
            GlobalScope.launch(Dispatchers.Main) {
            }
            commentViewModel.sendComments(requireView().findViewById<MEditText>(R.id.et_comment_type).text.toString(), tileId)
        } else {
            commentViewModel.addExFileComment(tileId, requireView().findViewById<MEditText>(R.id.et_comment_type).text.toString())
        }
    }

    override fun onStart() {
        super.onStart()
        // While the fragment is started, a PushEvent asks for the soft-input mode "adjust
        // nothing". onStop posts "adjust pan" to switch back.
        EventBus.getDefault().post(PushEvent("SET_SOFT_INPUT_ADJUST_NOTHING"))
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().post(PushEvent("SET_SOFT_INPUT_ADJUST_PAN"))
    }

    private val mHandler: Handler = Handler()
    /**
     * Builds a comment for this tile marked as the user's own, with content and date taken from
     * the current time. It stores the comment only locally through addCommentLocally, which makes
     * it appear through the local-list observer.
     */
    private val messageRunnable: Runnable = Runnable {
        val comment = Comments()
        comment.userAuthor = "30"
        comment.commentId = tileId
        comment.content = "salam ${Date().toLocaleString()}"
        comment.isMyMessage = true
        comment.parentId = "1000-1"
        comment.date = Date().toLocaleString()
        commentViewModel.addCommentLocally(comment)
    }
}
