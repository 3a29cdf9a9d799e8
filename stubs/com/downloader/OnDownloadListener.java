/* Replacement for the unserved com.downloader (PRDownloader) OnDownloadListener, written from the app's callers. */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
