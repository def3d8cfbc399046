/*
 * Walks through every row of the settings screen: the version text, the banner ad, the update
 * dialog (its update button and close button), the policy and rate rows, the share chooser and the
 * back arrow. The started lambda takes the next started intent from the activity's queue, so each
 * call sees only the intent from the click just before it.
 */
package com.solterex.stickerly.stickermaker

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.solterex.stickerly.stickermaker.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun settingsRowsOpenWhatTheyName() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val started = { shadowOf(settings).nextStartedActivity }
        // The version row must show this exact text.
        assertEquals("Version 1.0", settings.findViewById<TextView>(R.id.tv_version).text)
        // The banner container must hold an AdView as its first child once the activity is set up.
        assertTrue(settings.findViewById<FrameLayout>(R.id.fl_setting_banner).getChildAt(0) is AdView)

        settings.findViewById<View>(R.id.ll_info).performClick()
        val update = ShadowDialog.getLatestDialog()
        // The update button opens WhatsApp's store page and closes the dialog in the same tap.
        update.findViewById<View>(R.id.btnRowUpdateWhatsApp).performClick()
        assertEquals("market://details?id=com.whatsapp", started().dataString)
        assertFalse(update.isShowing)
        // A second tap on the info row must show a dialog again after the first was dismissed.
        settings.findViewById<View>(R.id.ll_info).performClick()
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again.isShowing)
        again.findViewById<View>(R.id.ivRowClose).performClick()
        assertFalse(again.isShowing)

        settings.findViewById<View>(R.id.ll_policy).performClick()
        // The policy and rate rows each start a view intent whose data string is checked exactly.
        assertEquals("http://www.privacypolicycenter.com/view.php?v=YOUR_POLICY_ID&n=Sticker-Maker", started().dataString)
        settings.findViewById<View>(R.id.ll_rate_app).performClick()
        assertEquals("http://play.google.com/store/apps/details?id=com.solterex.stickerly.stickermaker", started().dataString)
        settings.findViewById<View>(R.id.ll_share_app).performClick()
        // The share row wraps its send intent in a chooser; the inner intent is read from
        // EXTRA_INTENT.
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertEquals("Sticker Maker", share.getStringExtra(Intent.EXTRA_SUBJECT))
        // The back arrow finishes the activity.
        settings.findViewById<View>(R.id.iv_settting_back).performClick()
        assertTrue(settings.isFinishing)
    }
}
