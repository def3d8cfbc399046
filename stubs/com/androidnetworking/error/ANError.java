/* Small replacement for Fast Android Networking (not served here): real HTTP with HttpURLConnection off the
 * main thread, every callback on the main looper. */
package com.androidnetworking.error;

public class ANError extends Exception {
    /** The HTTP status, or 0 when no answer came. */
    private final int errorCode;

    public ANError(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
