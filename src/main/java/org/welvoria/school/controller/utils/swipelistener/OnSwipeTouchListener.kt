/*
 * Turns touches on a view into swipe callbacks: the constructor installs itself as the view's
 * touch listener and feeds every event to a GestureDetector, whose flings each pick one of four
 * directions.
 */
package org.welvoria.school.controller.utils.swipelistener

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Watches [view] for flings and tells [listener] their direction; taps still reach the view's own
 * click listener.
 */
class OnSwipeTouchListener(context: Context, view: View, private val listener: OnSwipeListenerInf) : View.OnTouchListener {
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the gesture's later events coming here; returning false
        // would mean no fling or tap is ever seen.
        override fun onDown(e: MotionEvent) = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null) return false
            val dx = e2.x - e1.x
            val dy = e2.y - e1.y
            when {
                // Horizontal wins only when strictly larger. With dx 150 and dy -40 it is a right
                // swipe; with dx = dy = 150 it falls to the vertical branch and is a down swipe.
                abs(dx) > abs(dy) && abs(dx) > SWIPE_DISTANCE -> if (dx > 0) listener.onSwipeRight() else listener.onSwipeLeft()
                abs(dy) > SWIPE_DISTANCE -> if (dy > 0) listener.onSwipeDown() else listener.onSwipeUp()
                else -> return false
            }
            return true
        }

        // Because the touch is consumed here, the view's own click handling never sees it, so a
        // tap is replayed as a click.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            view.performClick()
            return true
        }
    })

    init {
        view.setOnTouchListener(this)
    }

    override fun onTouch(v: View, event: MotionEvent) = detector.onTouchEvent(event)

    private companion object {
        const val SWIPE_DISTANCE = 100
    }
}
