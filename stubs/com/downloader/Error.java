/* Replacement for the unserved com.downloader (PRDownloader) Error, written from the app's callers. */
package com.downloader;

/** Why a download failed: the server's answer or a connection fault. */
public class Error {
    public final boolean isServerError;
    public final boolean isConnectionError;
    public final String message;

    public Error(boolean isServerError, boolean isConnectionError, String message) {
        this.isServerError = isServerError;
        this.isConnectionError = isConnectionError;
        this.message = message;
    }
}
