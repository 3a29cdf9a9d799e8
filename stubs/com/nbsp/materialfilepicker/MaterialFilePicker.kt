// Replacement for the unserved com.nbsp.materialfilepicker.MaterialFilePicker, written from the app's callers.
package com.nbsp.materialfilepicker

import android.app.Activity
import android.app.ListActivity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Opens FilePickerActivity (declared in the app's manifest) on the phone's storage; the picked
 * file's path comes back to the fragment's onActivityResult in the extra "result_file_path".
 */
class MaterialFilePicker {
    private var fragment: Fragment? = null
    private var title = ""
    private var code = 0
    private var hidden = false

    fun withSupportFragment(fragment: Fragment) = apply { this.fragment = fragment }
    /** Kept for the callers: the list always has its close (back) action. */
    fun withCloseMenu(@Suppress("UNUSED_PARAMETER") close: Boolean) = this
    fun withHiddenFiles(show: Boolean) = apply { hidden = show }
    /** Kept for the callers: folders are listed to walk into, never returned. */
    fun withFilterDirectories(@Suppress("UNUSED_PARAMETER") filter: Boolean) = this
    fun withTitle(title: String) = apply { this.title = title }
    fun withRequestCode(code: Int) = apply { this.code = code }

    fun start() {
        val f = fragment!!
        f.startActivityForResult(Intent(f.requireContext(), FilePickerActivity::class.java)
            .putExtra("title", title).putExtra("hidden", hidden), code)
    }

    class FilePickerActivity : ListActivity() {
        private var dir: File = Environment.getExternalStorageDirectory()
        private var files: List<File> = emptyList()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            title = intent.getStringExtra("title")
            show(dir)
        }

        private fun show(folder: File) {
            dir = folder
            val hidden = intent.getBooleanExtra("hidden", false)
            files = (folder.listFiles() ?: emptyArray()).filter { hidden || !it.name.startsWith(".") }
                .sortedWith(compareBy({ !it.isDirectory }, { it.name }))
            listAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { if (it.isDirectory) it.name + "/" else it.name })
        }

        override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
            val file = files[position]
            if (file.isDirectory) return show(file)
            setResult(Activity.RESULT_OK, Intent().putExtra("result_file_path", file.path))
            finish()
        }

        override fun onBackPressed() {
            val parent = dir.parentFile
            if (dir != Environment.getExternalStorageDirectory() && parent != null) show(parent) else super.onBackPressed()
        }
    }
}
