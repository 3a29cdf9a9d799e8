package org.welvoria.school.mvvm.ui.fragment.discuss

import android.view.View
import android.widget.ImageView
import com.downloader.Error
import com.downloader.OnDownloadListener
import org.welvoria.school.R

/** When the file is downloaded, the row swaps its download button for the show button. */
class DownloadResultListener(private val view: View) : OnDownloadListener {
    override fun onDownloadComplete() {
        view.findViewById<ImageView>(R.id.iv_file_download)?.visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_file_show)?.visibility = View.VISIBLE
    }

    override fun onError(error: Error?) {
    }
}
