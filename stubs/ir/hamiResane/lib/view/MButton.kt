// Replacement for the unserved ir.hamiResane.lib.view.MButton, written from the app's callers.
package ir.hamiResane.lib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class MButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)
