/* Replacement for the unserved com.downloader (PRDownloader) Progress, written from the app's callers. */
package com.downloader;

/** Bytes written so far, and the file's length (-1 when the server does not tell it). */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
