// Stand-in for PRDownloader (not served by any registry here): entry point for HTTP(S) file downloads.
package com.downloader;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PRDownloader {

    static final Set<DownloadRequest> RUNNING = ConcurrentHashMap.newKeySet();

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    /** Stops every running download; none of them reports progress, completion or error after this. */
    public static void cancelAll() {
        for (DownloadRequest request : RUNNING) {
            request.cancel();
        }
    }
}
