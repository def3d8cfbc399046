/*
 * Hosts a three-page pager (sticker list, gallery picker, saved creations) switched by a bottom
 * tab bar. In onCreate it shows any interstitial that SplashActivity left loaded, builds the exit
 * bottom sheet, starts loading a native ad into that sheet and asks for storage read permission.
 * When permission is granted, it lists device images from MediaStore into the recycler view held
 * statically by Gallery_Fragment. Tapping an image opens StickermakerActivity through
 * galleryresultLauncher, and a successful result jumps to the creations page. Back presses never
 * finish directly: they open either the rate dialog or the exit sheet, and only their exit buttons
 * close the app.
 */
package com.solterex.stickerly.stickermaker.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.adapter.Gallery_Adapter
import com.solterex.stickerly.stickermaker.fragment.Gallery_Fragment
import com.solterex.stickerly.stickermaker.fragment.Mycreation_Fragment
import com.solterex.stickerly.stickermaker.fragment.Sticekrlist_Fragment
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_main.*
import java.util.ArrayList
import java.util.Locale
import java.util.Random

class MainActivity : AppCompatActivity(), Gallery_Adapter.Imageclick {

    /**
     * Built once in onCreate with the exit layout and its native ad, then reused by
     * showbottomDialog on every back press; reading it before onCreate throws.
     */
    lateinit var bdialog: BottomSheetDialog


    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires. Index 2 is Mycreation_Fragment, per the order in
     * setupViewPager.
     */
    var galleryresultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            vp_main.currentItem = 2
            if (SplashActivity.mInterstitialAd != null) {
                SplashActivity.mInterstitialAd!!.show(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The interstitial lives in a static field on SplashActivity; it is shown only if one is
        // already loaded.
        if (SplashActivity.mInterstitialAd != null) {
            SplashActivity.mInterstitialAd!!.show(this)
        }
        bdialog = BottomSheetDialog(this)
        bdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bdialog.setContentView(R.layout.exit_dia)
        // The exit layout must contain fl_exit_native, or the !! throws here.
        val flnativehome: FrameLayout = bdialog.findViewById(R.id.fl_exit_native)!!

        // The ad loads while the sheet is still hidden, so it can already be filled when the user
        // first presses back.
        ADMOB_Native(this, flnativehome)

        // Request code 0 matches the only branch in onRequestPermissionsResult; the gallery is
        // filled only from that callback, not here.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            0
        )
        // The adapter must be set before the tab clicks below change currentItem; pages are
        // indexed 0, 1, 2.
        setupViewPager(vp_main)
        fl_all_stickers.setOnClickListener { vp_main.currentItem = 0 }
        fl_create_sticker.setOnClickListener { vp_main.currentItem = 1 }
        fl_my_sticekrs.setOnClickListener { vp_main.currentItem = 2 }
        iv_setting.setOnClickListener { startActivity(Intent(this,SettingActivity::class.java)) }
        vp_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Exactly one of the three tab icons shows its selected drawable; the else branch uses
            // the same icons as page 0.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        iv_all_stickers.setImageResource(R.drawable.ic_all_stickers_selected)
                        iv_create_sticker.setImageResource(R.drawable.ic_create_sticker_unselected)
                        iv_my_sticekrs.setImageResource(R.drawable.ic_my_stickers_unselected)
                    }
                    1 -> {
                        iv_all_stickers.setImageResource(R.drawable.ic_all_stickers_unselected)
                        iv_create_sticker.setImageResource(R.drawable.ic_create_sticker_selected)
                        iv_my_sticekrs.setImageResource(R.drawable.ic_my_stickers_unselected)
                    }
                    2 -> {
                        iv_all_stickers.setImageResource(R.drawable.ic_all_stickers_unselected)
                        iv_create_sticker.setImageResource(R.drawable.ic_create_sticker_unselected)
                        iv_my_sticekrs.setImageResource(R.drawable.ic_my_stickers_selected)
                    }
                    else -> {
                        iv_all_stickers.setImageResource(R.drawable.ic_all_stickers_selected)
                        iv_create_sticker.setImageResource(R.drawable.ic_create_sticker_unselected)
                        iv_my_sticekrs.setImageResource(R.drawable.ic_my_stickers_unselected)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

    }

    /**
     * The order of addFragment calls fixes the page indices used by the tab listeners and by
     * galleryresultLauncher.
     */
    private fun setupViewPager(viewpager: ViewPager?) {
        val manager = supportFragmentManager
        val adapter = ViewPagerAdapter(manager)
        adapter.addFragment(Sticekrlist_Fragment())
        adapter.addFragment(Gallery_Fragment())
        adapter.addFragment(Mycreation_Fragment())
        viewpager!!.adapter = adapter
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            0 -> {
                // Only the first grant result is checked, since a single permission is requested.
                // The listing runs only while Gallery_Fragment.ll_permission is non-null.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && Gallery_Fragment.ll_permission != null
                ) {
                    Gallery_Fragment.ll_permission.visibility = View.GONE
                    getAllShownImagesPath(this)
                }
            }
        }
    }

    /**
     * Queries external images newest first by DATE_TAKEN and collects the DATA column of each row
     * as a file path string. It then installs a three-column grid adapter that reports taps back
     * to this activity's onclick.
     */
    private fun getAllShownImagesPath(activity: Activity) {
        var listofAllImages = ArrayList<String>()
        var uri: Uri
        var cursor: Cursor
        var column_index_data: Int


        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        var projection = arrayOf<String>(MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        var sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC"
        // A null cursor from the resolver throws a NullPointerException here.
        cursor = activity.contentResolver.query(uri, projection, null, null, sortOrder)!!
        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
        while (cursor.moveToNext()) {
            listofAllImages.add(cursor.getString(column_index_data))
        }
        cursor.close()

        var madapter = Gallery_Adapter(activity, listofAllImages, this)
        Gallery_Fragment.rv_image_list.layoutManager = GridLayoutManager(activity, 3)
        Gallery_Fragment.rv_image_list.adapter = madapter
    }

    /**
     * The tapped path travels as the "previewuri" extra. Launching through the registered launcher
     * lets the editor's RESULT_OK switch the pager.
     */
    override fun onclick(previewuri: String) {
        var intent = Intent(this, StickermakerActivity::class.java)
        intent.putExtra("previewuri", previewuri)
        galleryresultLauncher.launch(intent)

    }

    /**
     * super is not called, so back never closes the activity itself. nextInt(8) returns 0 to 7, so
     * the rate dialog appears with a one-in-eight chance and the exit sheet otherwise.
     */
    override fun onBackPressed() {
        var random = Random()
        if (random.nextInt(8) == 4) {
            showRateUsDialog()
        } else {
            showbottomDialog()

        }
    }

    /**
     * The dialog width is 80% of the visible window frame, e.g. a frame 1080 px wide gives (1080 *
     * 0.80).toInt() = 864 px, with height wrapping content.
     */
    private fun showRateUsDialog() {
        val rectangle = Rect()
        window.decorView.getWindowVisibleDisplayFrame(rectangle)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.rate_dia)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            (rectangle.width() * 0.80).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.show()
        val gifImageView = dialog.findViewById<ImageView>(R.id.iv_rate_gif)
        // Glide decodes the drawable resource, so an animated image plays in the ImageView.
        Glide.with(this).load(R.drawable.rate_gif).into(gifImageView)
        val tvexit = dialog.findViewById<TextView>(R.id.tv_exit)
        val tvrateus = dialog.findViewById<TextView>(R.id.tv_rate_us)

        // Opens the app's store listing with ACTION_VIEW; the dialog stays open behind it.
        tvrateus.setOnClickListener {
            val goToMarket = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.solterex.stickerly.stickermaker")
            )
            startActivity(goToMarket)
        }
        tvexit.setOnClickListener {
            dialog.dismiss()
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity, which ends the app from the user's view.
            finishAffinity()
        }
    }

    private fun showbottomDialog() {

        // Cancelable so back or an outside touch only hides the sheet; it can be shown again
        // later.
        bdialog.setCancelable(true)
        bdialog.setCanceledOnTouchOutside(true)
        bdialog.show()
        // The listener is set again on each show, replacing the previous one rather than adding a
        // second.
        val cvExit: CardView = bdialog.findViewById(R.id.cv_tap_exit)!!
        cvExit.setOnClickListener() {
            finishAffinity()
        }


    }

    /**
     * Builds an AdLoader for the ad unit id in the native_id string resource. Each loaded ad is
     * inflated into native_ads_exit, filled by populateAppInstallAdView and swapped into
     * frameLayout. The failure callback is empty, so on failure the frame keeps whatever it
     * already held. Video assets start unmuted.
     */
    fun ADMOB_Native(context: Context, frameLayout: FrameLayout) {



        val builder = AdLoader.Builder(context, context.getString(R.string.native_id))

        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        builder.forNativeAd { nativeAd ->
            val adView = inflater.inflate(R.layout.native_ads_exit, null) as NativeAdView
            // An exception while filling fields leaves the partly filled view out.
            try {
                populateAppInstallAdView(nativeAd, adView)
            } catch (ex: Exception) {
                return@forNativeAd
            }
            // Clearing first keeps a later load from stacking a second ad view in the frame.
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        }
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {}
        }).withNativeAdOptions(
            NativeAdOptions.Builder().setVideoOptions(
                VideoOptions.Builder()
                    .setStartMuted(false)
                    .build()
            )
                .build()
        ).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Registers each asset view with the NativeAdView so the SDK can attribute clicks, then fills
     * them. Headline, call to action and icon are set unconditionally, so a missing icon throws
     * and ADMOB_Native drops the view. setNativeAd comes last, after every asset view has been
     * registered.
     */
    @Throws(Exception::class)
    fun populateAppInstallAdView(nativeAppInstallAd: NativeAd, adView: NativeAdView) {
        // The video callback only forwards onVideoEnd to super and changes no behaviour.
        val vc: VideoController = nativeAppInstallAd.mediaContent.videoController
        vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                super.onVideoEnd()
            }
        }
        adView.headlineView = adView.findViewById(R.id.appinstall_headline)
        adView.bodyView = adView.findViewById(R.id.tv_body)
        adView.callToActionView = adView.findViewById(R.id.appinstall_call_to_action)
        adView.iconView = adView.findViewById(R.id.appinstall_app_icon)
        adView.priceView = adView.findViewById(R.id.appinstall_price)
        adView.starRatingView = adView.findViewById(R.id.llRate)
        adView.storeView = adView.findViewById(R.id.appinstall_store)

        (adView.headlineView as TextView).text = nativeAppInstallAd.headline
        (adView.callToActionView as Button).text = nativeAppInstallAd.callToAction
        (adView.iconView as ImageView).setImageDrawable(nativeAppInstallAd.icon.drawable)
        adView.mediaView = adView.findViewById(R.id.appinstall_media)
        // Missing price, store and rating use INVISIBLE, which keeps their layout space; a missing
        // body uses GONE, which collapses it.
        if (nativeAppInstallAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAppInstallAd.price
        }
        if (nativeAppInstallAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAppInstallAd.store
        }
        if (nativeAppInstallAd.body == null) {
            adView.bodyView.visibility = View.GONE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAppInstallAd.body
        }
        // The rating is formatted with two decimals under Locale.ENGLISH so the separator is a
        // point, e.g. 4.5 becomes "4.50". The text goes into appinstall_rating inside the llRate
        // container, and visibility toggles on the container.
        if (nativeAppInstallAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.findViewById<View>(R.id.appinstall_rating) as TextView).text =
                String.format(Locale.ENGLISH, "%.2f", nativeAppInstallAd.starRating.toFloat())
            adView.starRatingView.visibility = View.VISIBLE
        }
        adView.setNativeAd(nativeAppInstallAd)
    }
    /**
     * Holds the fragment instances in insertion order; getItem returns the stored instance for a
     * position, and an index beyond the list throws.
     */
    class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        var fragmentList = ArrayList<Fragment>()
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        fun addFragment(fragment: Fragment) {
            fragmentList.add(fragment)
        }

    }}
