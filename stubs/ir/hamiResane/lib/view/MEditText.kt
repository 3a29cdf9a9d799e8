// Replacement for the unserved ir.hamiResane.lib.view.MEditText, written from the app's callers.
package ir.hamiResane.lib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class MEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
