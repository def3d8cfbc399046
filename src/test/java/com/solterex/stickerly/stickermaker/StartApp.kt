/*
 * Runs the app's start sequence as one JUnit test. The order matters: the server URL and the
 * Firebase "Data" value must be in place before SplashActivity is built, because the splash screen
 * reads them on its way to MainActivity. Main-looper time is advanced past the splash delay, and
 * the intent the splash started is used to build MainActivity. The test then waits for the pack
 * list, lays the window out at a fixed size and renders it twice. Nothing is asserted; each wait
 * fails only by its own timeout.
 */
package com.solterex.stickerly.stickermaker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.solterex.stickerly.stickermaker.activity.MainActivity
import com.solterex.stickerly.stickermaker.activity.SplashActivity
import com.solterex.stickerly.stickermaker.adapter.StickerList_Adapter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stickerserver.StickerServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start (README): the sticker server stand-in on 127.0.0.1, the app pointed at it, SplashActivity
 * launched and followed into MainActivity; prints the main screen and draws it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = startServer()
        SplashActivity.serverurl = server.url()
        // The packs URL is written under "Data". StoreProviderTest shows this value ends up in
        // SplashActivity.baseurl.
        FirebaseDatabase.getInstance().getReference("Data").setValue(server.url() + StickerServer.PACKS)
        createProviders()
        println("Sticker server stand-in at ${server.url()}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the main looper's clock by 3 s so the splash screen's delayed start of
        // MainActivity can run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // peek leaves the intent queued, so the next line can take it with nextStartedActivity.
        waitFor("MainActivity") { shadowOf(splash).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val packs = main.findViewById<RecyclerView>(R.id.rv_sticker_list)
        // Ready means the list has been made visible and at least one row has been laid out.
        waitFor("the packs") { packs.visibility == View.VISIBLE && packs.childCount > 0 }
        val screen = main.window.decorView
        // The decor view is measured and laid out at exactly the bitmap's size, 1080×1920, so the
        // drawing fills the image.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, 1080, 1920)
        // Twenty rounds of 100 ms of real sleep and a main-looper idle give background loads about
        // two seconds to post their results.
        repeat(20) { Thread.sleep(100); shadowOf(main.mainLooper).idle() }
        println("Categories: " + SplashActivity.catlist.joinToString { it.catname })
        for (pack in (packs.adapter as StickerList_Adapter).stickerlist) {
            // A null entry in stickerlist is a banner slot, not a pack, so it prints as [banner]
            // instead of reading its fields.
            println(if (pack == null) "  [banner]" else "  ${pack.getString("name")} by ${pack.getString("publisher")}, ${pack.getJSONArray("stickers").length()} stickers")
        }
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        // Fresco's images fade in from their first draw: draw, let the fade run out, draw again.
        screen.draw(Canvas(bitmap))
        shadowOf(main.mainLooper).idleFor(1, TimeUnit.SECONDS)
        screen.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen drawn to target/main-screen.png")
        server.stop()
    }
}
