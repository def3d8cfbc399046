/* Stand-in for Google Mobile Ads (not served here): every load answers "no fill"; nothing is shown. */
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
