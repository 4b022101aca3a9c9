// Stand-in for PRDownloader (not served by any registry here): download callback, run on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();
    void onError(Error error);
}
