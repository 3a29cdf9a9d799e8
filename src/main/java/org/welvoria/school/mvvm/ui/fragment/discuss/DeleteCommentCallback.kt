/*
 * Turns a swipe on a discussion row into a delete request. onSwiped finds the comment in the
 * adapter's differ list and shows a confirmation dialog only for the user's own comments; the
 * dialog's positive action runs the view model's delete calls. The row is redrawn whether or not a
 * dialog appears, and the drawing and animation overrides limit how the swiped row moves.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R
import org.welvoria.school.controller.extention.displayWidth
import org.welvoria.school.controller.extention.showMessage

class DeleteCommentCallback(
    private val fragment: DiscussFragment,
    dragDirs: Int,
    swipeDirs: Int
) :
    ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
    /**
     * Returning false means a drag never reorders rows.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder,
        direction: Int
    ) {
        // The adapter position indexes the differ's current list, so the row must still be bound
        // when the swipe completes.
        val pos = viewHolder.adapterPosition
        val commentItem = fragment.adapter.differ.currentList[pos]
        if (commentItem.own == true) {
            showMessage(
                fragment.requireContext(),
                null,
                "آیا از حذف مطمئن هستید؟", fragment.getString(R.string.ok), fragment.getString(R.string.diconfirm),
                {
                    // On confirm, the comment is removed locally before its id goes to both invoke
                    // calls, and the row is refreshed between those two calls.
                    fragment.discussViewModel.run {
                        deleteComment(commentItem)
                        deleteMessageInvoke(commentItem.id)
                        fragment.adapter.notifyItemChanged(viewHolder.adapterPosition)
                        requestDeleteMessageInvoke(commentItem.id)
                    }
                }, null
            )
        }
        // This runs for every swipe, before any dialog answer, so the row is redrawn in place
        // instead of staying swiped away.
        fragment.adapter.notifyItemChanged(viewHolder.adapterPosition)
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
        // only draw a leftward swipe, up to half the display width
        if (-dX > 0 && -dX < displayWidth / 2.0) {
            // On a 1080 px wide display, a dX of -300 is drawn and a dX of -600 is not; frames
            // that skip super leave the row's offset unchanged.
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

    override fun getAnimationDuration(
        recyclerView: RecyclerView,
        animationType: Int,
        animateDx: Float,
        animateDy: Float
    ): Long {
        // Every animation type is timed as a swipe cancel, whatever animationType was requested.
        return super.getAnimationDuration(
            recyclerView,
            ItemTouchHelper.ANIMATION_TYPE_SWIPE_CANCEL,
            animateDx,
            animateDy
        )

    }


}
