/*
 * Shows a tile's PDF as a vertical stack of page images. The file is downloaded once into the
 * cache, named by the tile's server id. It is then rendered page by page into bitmaps on IO, and
 * those are added to the scroll view on the main thread.
 */
package org.welvoria.school.view.fragment.content

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.model.TileAdapterModel
import java.io.File
import java.net.URL

/** Downloads the tile's PDF (eventData) and shows its pages, drawn by PdfRenderer. */
class PdfRenderFragment : Fragment() {
    companion object {
        fun newInstance(item: TileAdapterModel, contents: String?) = PdfRenderFragment().withTile(item, contents)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pages = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // One cache file per server id, so a later open of the same tile reuses it without
        // downloading.
        val file = File(requireContext().cacheDir, "tile_${tile.serverId}.pdf")
        val url = tileFileUrl(tile.eventData)
        GlobalScope.launch(Dispatchers.Main) {
            val bitmaps = withContext(Dispatchers.IO) {
                try {
                    // The download happens only when no file exists yet.
                    if (!file.isFile) URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { pdf ->
                        (0 until pdf.pageCount).map { i ->
                            pdf.openPage(i).use { page ->
                                Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888).also {
                                    // Pages render onto a transparent bitmap, so the white fill
                                    // gives the page its paper background.
                                    it.eraseColor(Color.WHITE)
                                    page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // On any error the file is removed, so a partial download is not reused next
                    // time and the next open downloads again.
                    file.delete()
                    // With no bitmaps, the scroll view stays blank.
                    emptyList()
                }
            }
            // Each page becomes an ImageView. adjustViewBounds keeps the page's aspect ratio at
            // the view's width.
            bitmaps.forEach { pages.addView(ImageView(pages.context).apply { adjustViewBounds = true; setImageBitmap(it) }) }
        }
        return ScrollView(requireContext()).apply { addView(pages) }
    }
}
