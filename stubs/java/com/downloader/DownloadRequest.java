// Stand-in for PRDownloader (not served by any registry here): one download, run on its own thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Writes into a temporary file in dirPath and renames it to fileName when complete, so the target
 * file exists only after a full download. Callbacks run on the main thread.
 */
public class DownloadRequest {

    public static class Builder {
        private final String url, dirPath, fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    private final String url, dirPath, fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener startListener;
    private OnCancelListener cancelListener;
    private OnProgressListener progressListener;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    /** Downloads are never paused here, so this listener is not called. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void start(final OnDownloadListener listener) {
        PRDownloader.RUNNING.add(this);
        // Each request runs on a new thread of its own in this stub, whereas PRDownloader hands
        // requests to its own executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }, "PRDownloader").start();
    }

    void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        if (cancelListener != null) {
            mainHandler.post(cancelListener::onCancel);
        }
    }

    private void download(final OnDownloadListener listener) {
        if (startListener != null) {
            post(startListener::onStartOrResume);
        }
        File part = null;
        try {
            new File(dirPath).mkdirs();
            part = File.createTempFile(fileName, ".part", new File(dirPath));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            long lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Reported once per whole percent, and only when the size is known.
                    if (progressListener != null && total > 0 && done * 100 / total != lastPercent) {
                        lastPercent = done * 100 / total;
                        final Progress progress = new Progress(done, total);
                        post(() -> progressListener.onProgress(progress));
                    }
                }
            }
            if (cancelled) {
                return;
            }
            if (!part.renameTo(new File(dirPath, fileName))) {
                throw new IOException("cannot rename " + part);
            }
            post(listener::onDownloadComplete);
        } catch (IOException e) {
            Log.w("PRDownloader", "download failed: " + url, e);
            // The Error passed here is always empty; PRDownloader's Error tells whether a server
            // or a connection fault caused the failure.
            post(() -> listener.onError(new Error()));
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
            if (part != null) {
                part.delete();
            }
            PRDownloader.RUNNING.remove(this);
        }
    }

    private void post(final Runnable callback) {
        mainHandler.post(() -> {
            if (!cancelled) {
                callback.run();
            }
        });
    }
}
