/* Stand-in for Google Mobile Ads (not served here): every load answers "no fill"; nothing is shown. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
