// Replacement for the unserved ir.hamiResane.lib.Core.ScalableVideoView, written from the app's callers.
package ir.hamiResane.lib.Core

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** A VideoView that, in FULL_SCREEN mode, fills its whole frame. */
class ScalableVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs) {

    enum class DisplayMode { ORIGINAL, FULL_SCREEN }

    private var mode = DisplayMode.ORIGINAL

    fun setDisplayMode(mode: DisplayMode) {
        this.mode = mode
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (mode == DisplayMode.FULL_SCREEN) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
