/* Replacement for the unserved com.downloader (PRDownloader) OnProgressListener, written from the app's callers. */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
