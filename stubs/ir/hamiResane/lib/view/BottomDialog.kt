// Replacement for the unserved ir.hamiResane.lib.view.BottomDialog, written from the app's callers.
package ir.hamiResane.lib.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** A dialog at the bottom of the screen: a text, a custom view and a negative and a positive button. */
class BottomDialog private constructor(private val dialog: Dialog) {

    fun interface ButtonCallback {
        fun onClick(dialog: BottomDialog)
    }

    fun dismiss() = dialog.dismiss()

    class Builder(private val context: Context) {
        private var content: String? = null
        private var custom: View? = null
        private var positive: String? = null
        private var negative: String? = null
        private var positiveColor: Int? = null
        private var negativeColor: Int? = null
        private var autoDismiss = true
        private var cancelable = true
        private var onPositive: ButtonCallback? = null
        private var onNegative: ButtonCallback? = null

        fun setContent(text: String) = apply { content = text }
        fun setContent_2(text: String) = setContent(text)
        fun setCustomView(view: View) = apply { custom = view }
        fun setCustomView_2(view: View) = setCustomView(view)
        fun setPositiveText(text: String) = apply { positive = text }
        fun setNegativeText(text: String) = apply { negative = text }
        fun setPositiveTextColor(color: Int) = apply { positiveColor = color }
        fun setNegativeTextColor(color: Int) = apply { negativeColor = color }
        /** Whether a button press closes the dialog before its callback runs. */
        fun autoDismiss(dismiss: Boolean) = apply { autoDismiss = dismiss }
        fun setCancelable(cancel: Boolean) = apply { cancelable = cancel }
        fun setCancelable_2(cancel: Boolean) = setCancelable(cancel)
        fun onPositive(callback: ButtonCallback) = apply { onPositive = callback }
        fun onNegative(callback: ButtonCallback) = apply { onNegative = callback }

        fun show(): BottomDialog {
            val dialog = Dialog(context)
            val result = BottomDialog(dialog)
            val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            content?.let { root.addView(TextView(context).apply { text = it; setPadding(32, 32, 32, 16) }) }
            custom?.let { (it.parent as? ViewGroup)?.removeView(it); root.addView(it) }
            val buttons = LinearLayout(context).apply { gravity = Gravity.END }
            fun button(text: String?, color: Int?, callback: ButtonCallback?) = text?.let {
                buttons.addView(Button(context).apply {
                    this.text = it
                    color?.let { c -> setTextColor(c) }
                    setOnClickListener {
                        if (autoDismiss) dialog.dismiss()
                        callback?.onClick(result)
                    }
                })
            }
            button(negative, negativeColor, onNegative)
            button(positive, positiveColor, onPositive)
            root.addView(buttons)
            dialog.setContentView(root)
            dialog.setCancelable(cancelable)
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.show()
            return result
        }
    }
}
