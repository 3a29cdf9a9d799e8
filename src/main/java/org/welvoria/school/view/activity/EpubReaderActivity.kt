/*
 * Turns an EPUB file into a list of chapter files and pages through them. unpack extracts the
 * archive into the cache, reads the package path from container.xml, maps the manifest's item ids
 * to hrefs, and orders the files by the spine's itemrefs. show loads one chapter into the WebView
 * and updates index, which the two buttons move by one.
 */
package org.welvoria.school.view.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import ir.hamiResane.lib.AppSchema
import java.io.File
import java.util.zip.ZipFile

/**
 * Reads the downloaded EPUB named by AppSchema.epubFile: unpacks it, follows container.xml to the
 * package file, and shows the spine's chapters one at a time in a WebView.
 */
class EpubReaderActivity : AppCompatActivity() {
    /**
     * Chapter files in spine order; empty until onCreate has unpacked the book.
     */
    private var chapters: List<File> = emptyList()
    private var index = 0
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        val buttons = LinearLayout(this)
        // Stepping past either end is ignored by show, so the buttons need no bounds check.
        buttons.addView(Button(this).apply { text = "<"; setOnClickListener { show(index - 1) } })
        buttons.addView(Button(this).apply { text = ">"; setOnClickListener { show(index + 1) } })
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(buttons)
            addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        // Unpacking runs on the main thread before the first chapter is shown.
        chapters = unpack(File(AppSchema.getInstance().epubFile))
        show(0)
    }

    private fun unpack(epub: File): List<File> {
        // Each book unpacks into a cache folder named after the file without its extension;
        // unpacking the same book again overwrites its files.
        val dir = File(cacheDir, "epub/" + epub.nameWithoutExtension)
        ZipFile(epub).use { zip ->
            zip.entries().asSequence().filter { !it.isDirectory }.forEach { entry ->
                val out = File(dir, entry.name)
                // Creates the entry's folders, since the archive may list no separate directory
                // entries.
                out.parentFile!!.mkdirs()
                zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
            }
        }
        // Takes the first full-path in container.xml, which is relative to the unpacked root, such
        // as OEBPS/content.opf. If no full-path is found, the !! throws.
        val opfPath = Regex("full-path=\"([^\"]+)\"").find(File(dir, "META-INF/container.xml").readText())!!.groupValues[1]
        val opf = File(dir, opfPath)
        val text = opf.readText()
        // Every manifest item must have both an id and an href, or the !! throws.
        val hrefs = Regex("<item\\s[^>]*>").findAll(text).associate { m ->
            Regex("id=\"([^\"]+)\"").find(m.value)!!.groupValues[1] to Regex("href=\"([^\"]+)\"").find(m.value)!!.groupValues[1]
        }
        // Idrefs with no manifest item are dropped. Hrefs resolve against the package file's
        // folder, so ch1.xhtml next to OEBPS/content.opf becomes OEBPS/ch1.xhtml in the unpacked
        // folder.
        return Regex("<itemref\\s[^>]*idref=\"([^\"]+)\"").findAll(text).mapNotNull { hrefs[it.groupValues[1]] }
            .map { File(opf.parentFile, it) }.toList()
    }

    private fun show(i: Int) {
        // An index outside the chapters is ignored, so pressing "<" at chapter 0 asks for -1 and
        // nothing changes.
        if (i !in chapters.indices) return
        index = i
        webView.loadUrl("file://" + chapters[i].path)
    }
}
