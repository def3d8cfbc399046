/*
 * Robolectric tests over packs written by StickerJSON.getUpdatedJSONWith: one drives the
 * my-creations list, the three-sticker rule for adding and a pack's own page; the other queries
 * the own-pack provider through the content resolver. Each test gets its own server from
 * startServer and stops it when done.
 */
package com.solterex.stickerly.stickermaker

import android.net.Uri
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.solterex.stickerly.stickermaker.activity.CreationPackListActivity
import com.solterex.stickerly.stickermaker.helper.StickerJSON
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CreationsTest {
    private val server = startServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopServer() = server.stop()

    /** Packs saved as the editor saves them: "Pair" of 2 stickers, "Trio" of 3, "Six" of 6; sticker n is n kB. */
    private fun savePacks(): List<File> {
        // Sticker n is n*1000 bytes of value n, so files differ in size and content; Trio's files
        // 3 to 5 total 12000 bytes.
        val files = (1..11).map { n -> File(app.filesDir, "sticker_$n.webp").apply { writeBytes(ByteArray(n * 1000) { n.toByte() }) } }
        val tray = File(app.filesDir, "tray_1.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        for ((i, file) in files.withIndex()) {
            // Index i is the file number minus 1: files 1-2 go to Pair, 3-5 to Trio, 6-11 to Six,
            // all sharing one tray.
            val name = if (i < 2) "Pair" else if (i < 5) "Trio" else "Six"
            StickerJSON.getUpdatedJSONWith(app, tray.path, file.path, name, "Cubes")
        }
        return files
    }

    private fun rows(list: RecyclerView): List<View> {
        // Measuring and laying out at a fixed 1080×3000 makes the list bind its rows, so
        // getChildAt can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun myCreationsListsThePacksAndAddsOnlyThoseOfThreeStickersOrMore() {
        savePacks()
        val main = startMain(server)
        main.findViewById<ViewPager>(R.id.vp_main).currentItem = 2
        val (pair, trio, six) = rows(main.findViewById(R.id.creation_list))
        val text = { row: View, id: Int -> row.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("Pair", "Trio", "Six"), listOf(pair, trio, six).map { text(it, R.id.tv_pack_title) })
        assertEquals("Cubes", text(trio, R.id.tv_publisher))
        assertEquals("3 Stickers", text(trio, R.id.tv_sticker_count))
        // 12000 is Trio's 3000+4000+5000 bytes, in the short size format the row is expected to
        // use.
        assertEquals(Formatter.formatShortFileSize(main, 12000), text(trio, R.id.tv_stickersize))
        // Six has 6 stickers, but its row previews only 5.
        assertEquals(listOf(2, 3, 5), listOf(pair, trio, six).map { it.findViewById<RecyclerView>(R.id.rv_main_sticker).adapter!!.itemCount })

        pair.findViewById<View>(R.id.ll_add).performClick()
        // Pair's 2 stickers are under the minimum of 3, so adding it only shows this toast.
        assertEquals("Please create 3 stickers", ShadowToast.getTextOfLatestToast())
        trio.findViewById<View>(R.id.ll_add).performClick()
        val sent = shadowOf(main).nextStartedActivity
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", sent.action)
        // Ids follow save order, Pair 1, Trio 2, Six 3, so Trio is 2.
        assertEquals("2", sent.getStringExtra("sticker_pack_id"))
        assertEquals("Trio", sent.getStringExtra("sticker_pack_name"))
        assertEquals("com.solterex.stickerly.stickermaker.stickerlocalcontentprovider", sent.getStringExtra("sticker_pack_authority"))

        six.performClick()
        val open = shadowOf(main).nextStartedActivity
        // The row tap only records the started intent; the page is built from it here and reads
        // its pack from the static field the tap set.
        val page = Robolectric.buildActivity(CreationPackListActivity::class.java, open).setup().get()
        assertEquals("Six", page.findViewById<TextView>(R.id.tv_creation_title).text)
        assertEquals(6, page.findViewById<RecyclerView>(R.id.rv_creation_list).adapter!!.itemCount)
    }

    @Test
    fun ownPackProviderAnswersWhatsAppForTheSavedPacks() {
        val files = savePacks()
        val resolver = app.contentResolver
        val base = "content://com.solterex.stickerly.stickermaker.stickerlocalcontentprovider/"
        val query = { path: String -> resolver.query(Uri.parse(base + path), null, null, null, null)!! }
        // Reads the given column from every row until the cursor ends: 1 is the name and 3 the
        // tray file in metadata rows, 0 the file name in sticker rows.
        val column = { path: String, index: Int -> query(path).let { c -> generateSequence { if (c.moveToNext()) c.getString(index) else null }.toList() } }
        assertEquals(listOf("Pair", "Trio", "Six"), column("metadata", 1))
        assertEquals(listOf("Trio"), column("metadata/2", 1))
        assertEquals(listOf("tray_1.png"), column("metadata/2", 3))
        assertEquals(listOf("sticker_3.webp", "sticker_4.webp", "sticker_5.webp"), column("stickers/2", 0))
        val read = { path: String -> resolver.openInputStream(Uri.parse(base + path))!!.use { it.readBytes() } }
        // files[3] is sticker_4.webp, served by matching its name among pack 2's files.
        assertArrayEquals(files[3].readBytes(), read("stickers_asset/2/sticker_4.webp"))
        assertArrayEquals(byteArrayOf(1, 2, 3), read("stickers_asset/2/tray_1.png"))
        assertEquals("image/png", resolver.getType(Uri.parse(base + "stickers_asset/2/tray_1.png")))
        // unknown matches no URI pattern, so query throws.
        assertThrows(IllegalArgumentException::class.java) { query("unknown") }
    }
}
