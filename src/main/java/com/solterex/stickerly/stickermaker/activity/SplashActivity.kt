/*
 * Shows the splash layout, waits 3000 ms, then fetches the category list from serverurl plus
 * "/cat" into the shared catlist. Whether that request succeeds or fails, it then loads an
 * interstitial ad. The first load result, loaded or failed, starts MainActivity and finishes the
 * splash, and firstads ensures this happens only once. The companion object holds the category
 * list and the current ad, so both outlive this activity. After a shown ad is dismissed, a fresh
 * one is loaded into mInterstitialAd.
 */
package com.solterex.stickerly.stickermaker.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.solterex.stickerly.stickermaker.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.ArrayList

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    var ads: Int = 0
    /**
     * Stays true until the first ad load callback fires, so later reloads started from
     * LoadInterstitial do not open MainActivity again.
     */
    var firstads = true
    companion object {
        /**
         * Null when no ad is ready: it is cleared when a load fails and as soon as an ad is shown,
         * and set again on each successful load.
         */
        var mInterstitialAd: InterstitialAd? = null
        /**
         * Cleared at the start of each fetch, so it holds only the categories from the latest
         * response.
         */
        var catlist=ArrayList<Catmodel>()
        var baseurl = ""
        // The sticker server that serves the categories and their packs.
        var serverurl = "http://203.0.113.10:3006"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The Handler binds to the looper of the current thread, which is the main thread in
        // onCreate, and runs the category fetch after 3000 ms.
        Handler().postDelayed({

            getcat()
        }, 3000)

    }

    /**
     * One category: its name and image strings, copied unchanged from the "name" and "image" keys
     * of each array element.
     */
    class Catmodel(var catname: String, var catimage: String)

    fun getcat() {

        catlist.clear()
        AndroidNetworking.get(serverurl + "/cat")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // Expects a "category" array whose elements each carry string fields name and
                    // image. For example, two elements give len 2, so the loop runs for i = 0 and
                    // i = 1 and adds two Catmodel entries. The len > 0 check keeps the do-while
                    // from reading index 0 of an empty array.
                    val len = response.getJSONArray("category").length()
                    if (len > 0) {
                        var i = 0
                        do {
                            catlist.add(
                                Catmodel(
                                    response.getJSONArray("category")
                                        .getJSONObject(i)
                                        .getString("name"),
                                    response.getJSONArray("category")
                                        .getJSONObject(i)
                                        .getString("image")
                                )
                            )
                            i++
                        } while (i < len)
                    }

                    // The screen moves on only from the ad load callbacks, so the ad must be
                    // loaded here on success as well as on error.
                    LoadInterstitial(this@SplashActivity)

                }

                // Without the categories the app still opens, for the gallery and the user's own
                // packs.
                override fun onError(anError: ANError) {
                    LoadInterstitial(this@SplashActivity)
                }
            })


    }

    fun LoadInterstitial(context: Context) {
        val adRequest = AdRequest.Builder().build()
        // The ad unit id is read from the interstitial_id string resource.
        InterstitialAd.load(context,
            getString(R.string.interstitial_id),
            adRequest,
            object : InterstitialAdLoadCallback() {
                // A failed first load still opens MainActivity, leaving mInterstitialAd null.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                    if(firstads)
                    {
                        firstads=false
                        val intent = Intent(this@SplashActivity, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    if(firstads)
                    {
                        firstads=false
                        val intent = Intent(this@SplashActivity, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    // This callback is attached to every ad that loads, so dismissing an ad starts
                    // the next load with the same context and keeps one ad in preparation.
                    mInterstitialAd?.fullScreenContentCallback = object :
                        FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            LoadInterstitial(context)
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError?) {

                        }

                        override fun onAdShowedFullScreenContent() {
                            // Clearing the reference as the ad appears means the same ad object is
                            // never handed out twice; its replacement is loaded only after
                            // dismissal.
                            mInterstitialAd = null
                        }
                    }
                }
            })
    }





}
