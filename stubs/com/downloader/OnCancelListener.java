/* Replacement for the unserved com.downloader (PRDownloader) OnCancelListener, written from the app's callers. */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
