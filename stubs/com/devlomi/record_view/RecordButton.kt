// Replacement for the unserved com.devlomi.record_view RecordButton, written from the app's callers.
package com.devlomi.record_view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageButton

/**
 * While [isListenForRecord], holding the button records (its RecordView reports start, and on
 * release finish, or cancel when the touch is cancelled); otherwise a tap goes to the record click
 * listener.
 */
class RecordButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {

    var isListenForRecord = true
    private var recordView: RecordView? = null

    fun setRecordView(view: RecordView) {
        recordView = view
    }

    fun setOnRecordClickListener(listener: OnRecordClickListener) {
        setOnClickListener { listener.onClick(it) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val view = recordView
        if (!isListenForRecord || view == null) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.start(view.now())
            MotionEvent.ACTION_UP -> view.finish(view.now(), false)
            MotionEvent.ACTION_CANCEL -> view.finish(view.now(), true)
        }
        return true
    }
}
