package org.welvoria.school.controller.utils.swipelistener

/** Told which way a swipe on the watched view went. */
interface OnSwipeListenerInf {
    fun onSwipeRight()
    fun onSwipeLeft()
    fun onSwipeUp()
    fun onSwipeDown()
}
