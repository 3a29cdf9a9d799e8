/* Replacement for the unserved com.downloader (PRDownloader) OnPauseListener, written from the app's callers. */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
