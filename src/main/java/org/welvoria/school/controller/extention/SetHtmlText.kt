package org.welvoria.school.controller.extention

import android.widget.TextView
import androidx.core.text.HtmlCompat

/** Shows [html] as styled text. */
fun TextView.setHtmlText(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
