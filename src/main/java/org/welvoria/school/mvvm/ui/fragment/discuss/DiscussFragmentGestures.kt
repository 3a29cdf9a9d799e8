/*
 * Gesture listeners for the discussion's image and gallery previews, each closing the dialog it
 * was given. Both classes act the same way, since the gallery class only reuses the preview
 * behaviour.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.app.Dialog
import android.view.GestureDetector
import android.view.MotionEvent

/** A tap or a fling closes the image preview dialog. */
open class DiscussFragmentImagePreviewGesture(private val dialog: Dialog) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Returning true here claims the gesture; if it returned false, the detector would drop the
     * rest and never report the tap or the fling.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        dialog.cancel()
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        dialog.cancel()
        return true
    }
}

/**
 * Behaves exactly like the preview gesture, with the gallery's dialog passed in.
 */
class DiscussFragmentGalleryGesture(dialog: Dialog) : DiscussFragmentImagePreviewGesture(dialog)
