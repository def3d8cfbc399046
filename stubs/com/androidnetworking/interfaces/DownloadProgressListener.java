/* Small replacement for Fast Android Networking (not served here): real HTTP with HttpURLConnection off the
 * main thread, every callback on the main looper. */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
