/* Small replacement for Fast Android Networking (not served here): real HTTP with HttpURLConnection off the
 * main thread, every callback on the main looper. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
