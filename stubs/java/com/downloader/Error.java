// Stand-in for PRDownloader (not served by any registry here): the failure handed to OnDownloadListener.onError.
package com.downloader;

public class Error {

    Error() {
    }
}
