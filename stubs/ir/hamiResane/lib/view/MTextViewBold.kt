// Replacement for the unserved ir.hamiResane.lib.view.MTextViewBold, written from the app's callers.
package ir.hamiResane.lib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Bold text. */
class MTextViewBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        setTypeface(typeface, android.graphics.Typeface.BOLD)
    }
}
