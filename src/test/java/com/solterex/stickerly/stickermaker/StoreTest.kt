/*
 * Covers the sticker store from launch to WhatsApp. The splash screen opens MainActivity with the
 * server's categories, and the category list and pack rows fill from the server. A row opens the
 * pack page. The add buttons download and unzip a pack, then send WhatsApp's enable-pack intent.
 * Further tests cover a missing WhatsApp, no server at all, a download sent without a length,
 * failed downloads, zip entries that escape the pack folder, and a server that stops mid-use.
 * @Before points SplashActivity.serverurl at the server of that test instance.
 */
package com.solterex.stickerly.stickermaker

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solterex.stickerly.stickermaker.activity.MainActivity
import com.solterex.stickerly.stickermaker.activity.SplashActivity
import com.solterex.stickerly.stickermaker.activity.StickerPackListActivity
import com.solterex.stickerly.stickermaker.adapter.StickerList_Adapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.json.JSONArray
import org.json.JSONObject
import stickerserver.StickerServer
import com.solterex.stickerly.stickermaker.helper.Download_Dialog
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.zip.ZipEntry
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val server = startServer()

    @Before
    fun pointAtServer() {
        SplashActivity.serverurl = server.url()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Only the rows the RecyclerView has attached so far, not every item in its adapter.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Returns null when the row has no view with that id.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)?.text?.toString()

    /** SplashActivity launched and its 3 s passed: the screen that it opens. */
    private fun splashOpens(): Intent {
        // The splash screen is built fresh each call and reads serverurl set in @Before, or no
        // server when the test has stopped it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        var next: Intent? = null
        // nextStartedActivity consumes the intent, so it is kept in next the moment it appears.
        waitFor("MainActivity") { next = shadowOf(splash).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun startOpensTheStoreWithTheServersCategoriesAndPacks() {
        val next = splashOpens()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("cute", "funny"), SplashActivity.catlist.map { it.catname })

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val packs = main.findViewById<RecyclerView>(R.id.rv_sticker_list)
        waitFor("the first category's packs") { packs.visibility == View.VISIBLE && packs.childCount > 0 }
        val titles = (packs.adapter as StickerList_Adapter).stickerlist.map { it?.getString("name") }
        // The null at index 2 is a banner slot placed between the packs, so three packs fill four
        // entries.
        assertEquals(listOf("Red Hearts", "Sweet Kisses", null, "Pink Roses"), titles)
        val hearts = rows(packs)[0]
        assertEquals("Solterex", text(hearts, R.id.tv_publisher))
        assertEquals("5 Stickers", text(hearts, R.id.tv_sticker_count))
        assertEquals(5, hearts.findViewById<RecyclerView>(R.id.rv_main_sticker).adapter!!.itemCount)
        // Each row's inner list shows as many sticker previews as its count asserts here: 5 for
        // the first row, 3 for the second.
        assertEquals(3, rows(packs)[1].findViewById<RecyclerView>(R.id.rv_main_sticker).adapter!!.itemCount)

        val categories = main.findViewById<RecyclerView>(R.id.rv_catlist)
        // Tapping the second category replaces the list. The wait ends only when the first row's
        // title has changed.
        rows(categories)[1].performClick()
        waitFor("the funny packs") { packs.visibility == View.VISIBLE && text(rows(packs)[0], R.id.tv_pack_title) == "Big Laughs" }
        // The funny category's first pack shows the animated marker.
        assertEquals(View.VISIBLE, rows(packs)[0].findViewById<View>(R.id.iv_stickers_anim).visibility)

        rows(packs)[0].performClick()
        val open = shadowOf(main).nextStartedActivity
        // The pack page is built from the intent the row tap started, so it shows the same pack's
        // title, publisher and count.
        val page = Robolectric.buildActivity(StickerPackListActivity::class.java, open).setup().get()
        assertEquals("Big Laughs", page.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("Sticker Studio", page.findViewById<TextView>(R.id.tv_pack_publisher).text)
        assertEquals("5 Stickers", page.findViewById<TextView>(R.id.tv_count).text)
        assertEquals(5, page.findViewById<RecyclerView>(R.id.rv_stickerpack_list).adapter!!.itemCount)
    }

    @Test
    fun addDownloadsAndUnzipsThePackThenSendsItToWhatsApp() {
        val main = startMain(server)
        val packs = main.findViewById<RecyclerView>(R.id.rv_sticker_list)
        waitFor("the packs") { packs.childCount > 0 }
        val folder = File(main.getExternalFilesDir(null), "hearts")
        // Removing the folder forces the add button through the download.
        folder.deleteRecursively()
        rows(packs)[0].findViewById<View>(R.id.ll_add).performClick()
        // The dialog belongs to the adapter and is shared by every row.
        val dialog = (packs.adapter as StickerList_Adapter).download_dialog
        assertTrue(dialog.isShowing)
        var sent: Intent? = null
        // The download and unzip run in the background, so the test polls until the enable intent
        // appears.
        waitFor("the enable intent") { sent = shadowOf(main).nextStartedActivity; sent != null }
        assertFalse(dialog.isShowing)
        // The progress bar ends at 100, so the download reported its full length.
        assertEquals(100, dialog.findViewById<ProgressBar>(R.id.pb_download).progress)
        // The folder holds the zip's five stickers and the tray icon.
        assertEquals(listOf("sticker_1.webp", "sticker_2.webp", "sticker_3.webp", "sticker_4.webp", "sticker_5.webp", "tray.png"), folder.list()!!.sorted())
        assertEnable(sent!!, "hearts", "Red Hearts")

        // With the folder now on disk, a second tap sends the enable intent with no wait needed.
        rows(packs)[0].findViewById<View>(R.id.ll_add).performClick()
        assertEnable(shadowOf(main).nextStartedActivity, "hearts", "Red Hearts")

        rows(packs)[0].performClick()
        val page = Robolectric.buildActivity(StickerPackListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        page.findViewById<View>(R.id.ll_add_wp).performClick()
        assertEnable(shadowOf(page).nextStartedActivity, "hearts", "Red Hearts")
    }

    /**
     * WhatsApp's enable-pack intent names the pack by id and name, and names this app's sticker
     * provider authority so WhatsApp knows where to query.
     */
    private fun assertEnable(intent: Intent, id: String, name: String) {
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.action)
        assertEquals(id, intent.getStringExtra("sticker_pack_id"))
        assertEquals(name, intent.getStringExtra("sticker_pack_name"))
        assertEquals("com.solterex.stickerly.stickermaker.stickercontentprovider", intent.getStringExtra("sticker_pack_authority"))
    }

    @Test
    fun packPageDownloadsAPackNotOnDiskAndToastsWhenWhatsAppIsMissing() {
        // No splash screen runs here, so the download base URL is set by hand. The pack JSON is
        // passed straight in the "stickerdata" extra.
        SplashActivity.baseurl = server.url() + StickerServer.PACKS
        val pack = JSONObject().put("identifier", "roses").put("name", "Pink Roses").put("publisher", "Solterex")
            .put("stickers", JSONArray().put(JSONObject().put("image_file", server.url() + "/img/cute/roses/sticker_1.webp")))
        val page = Robolectric.buildActivity(StickerPackListActivity::class.java,
            Intent().putExtra("stickerdata", pack.toString())).setup().get()
        File(page.getExternalFilesDir(null), "roses").deleteRecursively()
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no activity resolves. Sending the enable intent therefore fails, and the page shows its
        // "error" toast.
        shadowOf(page.application).checkActivities(true)
        page.findViewById<View>(R.id.ll_add_wp).performClick()
        waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == "error" }
        // The whole zip was unpacked before the failure: sticker_5 exists even though the JSON
        // lists only sticker_1.
        assertTrue(File(page.getExternalFilesDir(null), "roses/sticker_5.webp").exists())
    }

    @Test
    fun aStartWithoutTheServerStillOpensTheMainScreen() {
        // With the server stopped, the splash screen still moves on to MainActivity, and the
        // category list is empty.
        server.stop()
        val main = Robolectric.buildActivity(MainActivity::class.java, splashOpens()).setup().get()
        assertEquals(0, main.findViewById<RecyclerView>(R.id.rv_catlist).adapter!!.itemCount)
    }

    @Test
    fun aDownloadWithoutALengthAddsThePackAndAFailedOneClosesItsDialog() {
        val main = startMain(server)
        val packs = main.findViewById<RecyclerView>(R.id.rv_sticker_list)
        waitFor("the packs") { packs.childCount > 0 }
        val dialog = (packs.adapter as StickerList_Adapter).download_dialog
        // A server that sends the pack's zip with no length: the progress total is -1.
        val zip = URL(server.url() + StickerServer.PACKS + "kisses").readBytes()
        val unsized = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        unsized.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write(zip) } }
        unsized.start()
        // Port 0 lets the system pick a free port. The "/" context answers every path, so the pack
        // name appended to baseurl does not matter.
        SplashActivity.baseurl = "http://127.0.0.1:${unsized.address.port}/"
        File(main.getExternalFilesDir(null), "kisses").deleteRecursively()
        rows(packs)[1].findViewById<View>(R.id.ll_add).performClick()
        var sent: Intent? = null
        waitFor("the enable intent") { sent = shadowOf(main).nextStartedActivity; sent != null }
        unsized.stop(0)
        assertEnable(sent!!, "kisses", "Sweet Kisses")
        // Even without a total, the pack is added and the shared dialog is closed.
        assertFalse(dialog.isShowing)

        // Under this path the server has no pack, so the download fails. Deleting the folder makes
        // sure a download is attempted at all.
        SplashActivity.baseurl = server.url() + "/missing/"
        File(main.getExternalFilesDir(null), "hearts").deleteRecursively()
        rows(packs)[0].findViewById<View>(R.id.ll_add).performClick()
        // Toast counts add up across the test: one after the row's failure, two after the page's.
        waitFor("the row's error toast") { ShadowToast.shownToastCount() == 1 }
        assertFalse(dialog.isShowing)
        rows(packs)[0].performClick()
        val page = Robolectric.buildActivity(StickerPackListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        page.findViewById<View>(R.id.ll_add_wp).performClick()
        // The pack page has a dialog of its own. It shows during the attempt and closes after the
        // failure, like the row's.
        assertTrue(page.download_dialog.isShowing)
        waitFor("the page's error toast") { ShadowToast.shownToastCount() == 2 }
        assertFalse(page.download_dialog.isShowing)
    }

    @Test
    fun zipEntriesOutsideThePackFolderAreRefused() {
        // Nothing is written: newFile only resolves an entry against this folder.
        val dir = File("target/unzip-check")
        val pack = JSONObject()
        val context = RuntimeEnvironment.getApplication()
        // "../evil.webp" resolves outside the folder. "../unzip-check2/x" resolves to a sibling
        // whose path begins with the same characters as the folder's, so a plain string-prefix
        // comparison would accept it.
        val entries = listOf("../evil.webp", "../unzip-check2/x")
        for (entry in entries) {
            // Both Unzip classes must refuse each entry with an IOException.
            assertThrows(IOException::class.java) { StickerPackListActivity.Unzip(context, Download_Dialog(context), pack).newFile(dir, ZipEntry(entry)) }
            assertThrows(IOException::class.java) { StickerList_Adapter.Unzip(context, Download_Dialog(context), pack).newFile(dir, ZipEntry(entry)) }
        }
        // An entry inside the folder resolves to the same canonical path as the plain child file.
        assertEquals(File(dir, "hearts/tray.png").canonicalPath, StickerList_Adapter.Unzip(context, Download_Dialog(context), pack).newFile(dir, ZipEntry("hearts/tray.png"))!!.canonicalPath)
    }

    @Test
    fun aServerErrorLeavesTheListHiddenBehindItsProgressBar() {
        val main = startMain(server)
        val packs = main.findViewById<RecyclerView>(R.id.rv_sticker_list)
        // The list must first be visible from a good load, so the hidden state asserted below
        // comes from the failed reload.
        waitFor("the packs") { packs.visibility == View.VISIBLE }
        server.stop()
        rows(main.findViewById(R.id.rv_catlist))[0].performClick()
        // Half a second of real time lets the failed request complete and post its result before
        // the main looper is idled.
        Thread.sleep(500)
        shadowOf(main.mainLooper).idle()
        // After the failure the list stays hidden and the progress bar keeps showing.
        assertEquals(View.GONE, packs.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.progress).visibility)
    }
}
