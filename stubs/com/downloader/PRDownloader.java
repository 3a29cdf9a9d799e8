/*
 * Replacement for the unserved com.downloader PRDownloader, written from the app's callers: downloads
 * a URL into a file with OkHttp on a worker thread, reporting to the listeners on the main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class PRDownloader {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Set<DownloadRequest> running = ConcurrentHashMap.newKeySet();

    private PRDownloader() {
    }

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(new DownloadRequest(url, new File(dirPath, fileName)));
    }

    /** Stops every running download and deletes what it had written. */
    public static void cancelAll() {
        for (DownloadRequest request : running) request.cancel();
    }

    public static class Builder {
        private final DownloadRequest request;

        Builder(DownloadRequest request) {
            this.request = request;
        }

        public DownloadRequest build() {
            return request;
        }
    }

    public static class DownloadRequest {
        private final String url;
        private final File file;
        private OnStartOrResumeListener onStart;
        private OnCancelListener onCancel;
        private OnProgressListener onProgress;
        private volatile boolean cancelled;
        private volatile Call call;

        DownloadRequest(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            onStart = listener;
            return this;
        }

        /** Kept for the callers; downloads here are never paused. */
        public DownloadRequest setOnPauseListener(OnPauseListener listener) {
            // The listener is dropped, unlike in PRDownloader, where a download can be paused by
            // its id and then reports to this listener.
            return this;
        }

        public DownloadRequest setOnCancelListener(OnCancelListener listener) {
            onCancel = listener;
            return this;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            onProgress = listener;
            return this;
        }

        /** Starts the download and returns its id. */
        public int start(OnDownloadListener listener) {
            running.add(this);
            if (onStart != null) main.post(onStart::onStartOrResume);
            new Thread(() -> run(listener)).start();
            // The id is drawn from a counter and nothing here can look a download up by it, unlike
            // PRDownloader, whose id addresses the download in its pause, resume, cancel and
            // status calls.
            return ids.incrementAndGet();
        }

        void cancel() {
            cancelled = true;
            Call c = call;
            if (c != null) c.cancel();
        }

        private void run(OnDownloadListener listener) {
            Error error = null;
            try {
                call = client.newCall(new Request.Builder().url(url).build());
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        error = new Error(true, false, "HTTP " + response.code());
                    } else {
                        File dir = file.getParentFile();
                        if (dir != null) dir.mkdirs();
                        long total = response.body().contentLength();
                        long done = 0;
                        long reported = 0;
                        byte[] buffer = new byte[64 * 1024];
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                            for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                                done += n;
                                long time = System.currentTimeMillis();
                                if (onProgress != null && (time - reported >= 100 || done == total)) {
                                    reported = time;
                                    Progress progress = new Progress(done, total);
                                    main.post(() -> onProgress.onProgress(progress));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (!cancelled) error = new Error(false, true, e.getMessage());
            }
            running.remove(this);
            Error result = error;
            if (cancelled) {
                file.delete();
                if (onCancel != null) main.post(onCancel::onCancel);
            } else if (result != null) {
                file.delete();
                main.post(() -> listener.onError(result));
            } else {
                main.post(listener::onDownloadComplete);
            }
        }
    }
}
