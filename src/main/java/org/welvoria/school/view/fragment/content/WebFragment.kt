package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.google.gson.JsonParser
import ir.hamiResane.lib.AppSchema
import org.welvoria.school.controller.extention.checkImgUrl
import org.welvoria.school.model.TileAdapterModel

/** The tile and an optional extra, as the content fragments read them. */
fun <F : Fragment> F.withTile(item: TileAdapterModel, contents: String? = null): F {
    arguments = Bundle().apply {
        putSerializable("tileData", item)
        putString("contents", contents)
    }
    return this
}

val Fragment.tile: TileAdapterModel
    get() = requireArguments().getSerializable("tileData") as TileAdapterModel

/** A file the tile names (a name, a URL or a JSON array of file data) as a download address. */
fun tileFileUrl(data: String): String {
    val name = if (data.trim().startsWith("["))
        JsonParser.parseString(data).asJsonArray[0].asJsonObject.let { if (it.has("url")) it["url"] else it["fileName"] }.asString
    else data
    return checkImgUrl(name)
}

/** The tile's web page (eventData is its address) in a WebView; back steps through its history. */
open class WebFragment : Fragment() {
    companion object {
        fun newInstance(item: TileAdapterModel) = WebFragment().withTile(item)
    }

    open fun address(): String = tile.eventData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) = request.grant(request.resources)
        }
        AppSchema.getInstance().contentWebView = webView
        load(webView)
        return webView
    }

    open fun load(webView: WebView) = webView.loadUrl(address())

    override fun onDestroyView() {
        AppSchema.getInstance().contentWebView = null
        super.onDestroyView()
    }
}
