// Replacement for the unserved ir.hamiResane.lib.view.LikeView.LikeView, written from the app's callers.
package ir.hamiResane.lib.view.LikeView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A like toggle showing a heart and the like count; a tap likes or un-likes and tells the listener. */
class LikeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun interface OnLikeListeners {
        /** [isCancel] is true when the tap took the like back. */
        fun like(isCancel: Boolean)
    }

    private var hasLike = false
    private var count = 0
    private var listener: OnLikeListeners? = null

    init {
        setOnClickListener {
            hasLike = !hasLike
            count += if (hasLike) 1 else -1
            show()
            listener?.like(!hasLike)
        }
        show()
    }

    fun setHasLike(liked: Boolean) {
        hasLike = liked
        show()
    }

    fun setLikeCount(likes: Int) {
        count = likes
        show()
    }

    fun setOnLikeListeners(listener: OnLikeListeners) {
        this.listener = listener
    }

    private fun show() {
        text = (if (hasLike) "\u2665 " else "\u2661 ") + count
    }
}
