/* Stand-in for the code that the Kotlin Android Extensions plugin generated for activity_main (the plugin
 * no longer runs): each view property looks its R.id up on the activity. */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.views.SwipeDisabledViewPager

val Activity.vp_main: SwipeDisabledViewPager get() = findViewById(R.id.vp_main)
val Activity.fl_all_stickers: FrameLayout get() = findViewById(R.id.fl_all_stickers)
val Activity.fl_create_sticker: FrameLayout get() = findViewById(R.id.fl_create_sticker)
val Activity.fl_my_sticekrs: FrameLayout get() = findViewById(R.id.fl_my_sticekrs)
val Activity.iv_all_stickers: ImageView get() = findViewById(R.id.iv_all_stickers)
val Activity.iv_create_sticker: ImageView get() = findViewById(R.id.iv_create_sticker)
val Activity.iv_my_sticekrs: ImageView get() = findViewById(R.id.iv_my_sticekrs)
val Activity.iv_setting: ImageView get() = findViewById(R.id.iv_setting)
