/* Stand-in for Google Mobile Ads (not served here): every load answers "no fill"; nothing is shown. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
