/* Replacement for the unserved com.downloader (PRDownloader) OnStartOrResumeListener, written from the app's callers. */
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
