/* Stand-in for Google Mobile Ads (not served here): every load answers "no fill"; nothing is shown. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Posts the stand-in's only answer to a load, "no fill", on the main thread. */
    public static void postNoFill(NoFill callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.")));
    }

    public interface NoFill {
        void onAdFailedToLoad(LoadAdError error);
    }
}
