/* Small replacement for Fast Android Networking (not served here): real HTTP with HttpURLConnection off the
 * main thread, every callback on the main looper. */
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
