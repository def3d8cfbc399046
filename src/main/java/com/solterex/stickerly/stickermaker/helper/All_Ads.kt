/*
 * The two public methods differ only in the adaptive size they request for the current
 * orientation. banner then builds a new AdView with the banner_id unit, swaps it in for anything
 * the frame held and starts loading.
 */
package com.solterex.stickerly.stickermaker.helper

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.solterex.stickerly.stickermaker.R

/**
 * Puts an adaptive banner, as wide as the screen, into a frame and loads it.
 */
object All_Ads {
    fun anchored_adaptive_banner(context: Context, frame: FrameLayout) {
        banner(context, frame, AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp(context)))
    }

    fun inline_adaptive_banner(context: Context, frame: FrameLayout) {
        banner(context, frame, AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, widthDp(context)))
    }

    private fun widthDp(context: Context): Int {
        val metrics = context.resources.displayMetrics
        // Pixels over density, truncated: 1080 px at density 2.75 gives 392.7, so 392 dp.
        return (metrics.widthPixels / metrics.density).toInt()
    }

    private fun banner(context: Context, frame: FrameLayout, size: AdSize) {
        val adView = AdView(context)
        adView.setAdUnitId(context.getString(R.string.banner_id))
        adView.setAdSize(size)
        // Clearing first keeps repeated calls from stacking banners in the frame.
        frame.removeAllViews()
        frame.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
