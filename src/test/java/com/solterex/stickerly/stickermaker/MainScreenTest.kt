/*
 * Checks the main screen's navigation. The three bottom tabs move the ViewPager to pages 0, 1 and
 * 2, and each tab icon shows its selected or unselected drawable to match the current page. The
 * settings button starts SettingActivity. The back button shows either the exit sheet or the rate
 * dialog, and both lead to the activity finishing. Each test builds MainActivity through startMain
 * with a server started for that test instance.
 */
package com.solterex.stickerly.stickermaker

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.solterex.stickerly.stickermaker.activity.MainActivity
import com.solterex.stickerly.stickermaker.activity.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val server = startServer()

    @After
    fun stopServer() = server.stop()

    /**
     * Returns, in tab order (all, create, mine), the resource id that each icon's current drawable
     * was created from, as Robolectric's drawable shadow records it.
     */
    private fun icons(main: MainActivity) = listOf(R.id.iv_all_stickers, R.id.iv_create_sticker, R.id.iv_my_sticekrs)
        .map { shadowOf(main.findViewById<ImageView>(it).drawable).createdFromResId }

    @Test
    fun tabsTurnThePagerAndTheIconsFollowThePage() {
        val main = startMain(server)
        val pager = main.findViewById<ViewPager>(R.id.vp_main)
        main.findViewById<View>(R.id.fl_create_sticker).performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(R.drawable.ic_all_stickers_unselected, R.drawable.ic_create_sticker_selected, R.drawable.ic_my_stickers_unselected), icons(main))
        main.findViewById<View>(R.id.fl_my_sticekrs).performClick()
        assertEquals(2, pager.currentItem)
        main.findViewById<View>(R.id.fl_all_stickers).performClick()
        assertEquals(0, pager.currentItem)
        assertEquals(listOf(R.drawable.ic_all_stickers_selected, R.drawable.ic_create_sticker_unselected, R.drawable.ic_my_stickers_unselected), icons(main))
        main.findViewById<View>(R.id.iv_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun iconsFollowAPageTurnedFromCode() {
        val main = startMain(server)
        // The page is changed without any tab click, so the icons must follow the pager itself.
        main.findViewById<ViewPager>(R.id.vp_main).currentItem = 2
        assertEquals(listOf(R.drawable.ic_all_stickers_unselected, R.drawable.ic_create_sticker_unselected, R.drawable.ic_my_stickers_selected), icons(main))
    }

    /** Presses back until it shows the kind of dialog asked for: the rate dialog comes about one time in eight. */
    private fun backUntil(main: MainActivity, rate: Boolean): Dialog {
        // Bounds the search so that a missing dialog fails the test with the AssertionError below
        // instead of looping forever.
        repeat(400) {
            main.onBackPressed()
            // Idling the main looper lets any posted show() run before the latest dialog is
            // inspected.
            shadowOf(main.mainLooper).idle()
            val shown = ShadowDialog.getLatestDialog()
            // A dialog counts as the rate dialog when it contains tv_rate_us. Checking isShowing
            // skips a dialog left over from an earlier press that was already dismissed.
            if (shown.isShowing && (shown.findViewById<View>(R.id.tv_rate_us) != null) == rate) return shown
            // Dismissing the wrong kind means the next back press starts with no dialog on screen.
            shown.dismiss()
        }
        throw AssertionError("no ${if (rate) "rate dialog" else "exit sheet"}")
    }

    @Test
    fun backShowsTheExitSheetOrTheRateDialogAndEitherLeaves() {
        val main = startMain(server)
        val sheet = backUntil(main, rate = false)
        // The exit sheet is the activity's bdialog field itself, not a new dialog each time.
        assertEquals(main.bdialog, sheet)
        // The native ad slot stays empty in this environment.
        assertEquals(0, sheet.findViewById<FrameLayout>(R.id.fl_exit_native).childCount)
        sheet.findViewById<View>(R.id.cv_tap_exit).performClick()
        assertTrue(main.isFinishing)

        // A fresh activity is needed because the first one is already finishing.
        val other = startMain(server)
        val rate = backUntil(other, rate = true)
        rate.findViewById<View>(R.id.tv_rate_us).performClick()
        val store = shadowOf(other).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The rate button opens a view intent to the Play Store page of this app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=com.solterex.stickerly.stickermaker", store.dataString)
        rate.findViewById<View>(R.id.tv_exit).performClick()
        assertTrue(other.isFinishing)
    }
}
