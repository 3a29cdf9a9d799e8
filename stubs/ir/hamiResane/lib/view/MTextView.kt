// Replacement for the unserved ir.hamiResane.lib.view.MTextView, written from the app's callers.
package ir.hamiResane.lib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
