/*
 * Shows, in the inherited WebView, the HTML stored in Room for the tile whose server id is passed
 * in.
 */
package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.extention.getTileById

/** The HTML text of the tile with this server id (its eventData), from Room. */
class HtmlFragment : WebFragment() {
    companion object {
        fun newInstance(serverId: String) = HtmlFragment().apply { arguments = Bundle().apply { putString("serverId", serverId) } }
    }

    override fun load(webView: WebView) {
        GlobalScope.launch(Dispatchers.Main) {
            // The id is parsed with toInt, so non-numeric text throws here.
            val tile = withContext(Dispatchers.IO) { getTileById(requireArguments().getString("serverId")!!.toInt()) }
            // A missing tile shows an empty page. The null base URL means relative links have no
            // base.
            webView.loadDataWithBaseURL(null, tile?.eventData ?: "", "text/html", "utf-8", null)
        }
    }
}
