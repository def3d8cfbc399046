/*
 * Checks the content provider that WhatsApp queries for sticker packs. Once the Firebase "Data"
 * value points at the server, the provider lists the server's four packs across both categories.
 * It returns each pack's metadata columns and sticker file names, and gives MIME types for
 * single-pack rows and asset files. It also streams a downloaded sticker file byte for byte.
 */
package com.solterex.stickerly.stickermaker

import android.database.Cursor
import android.net.Uri
import com.google.firebase.database.FirebaseDatabase
import com.solterex.stickerly.stickermaker.activity.SplashActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stickerserver.StickerServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StoreProviderTest {
    private val base = "content://com.solterex.stickerly.stickermaker.stickercontentprovider/"

    /**
     * Reads one column from each remaining row, stopping when moveToNext returns false. The cursor
     * is left past its last row.
     */
    private fun column(cursor: Cursor, index: Int) = generateSequence { if (cursor.moveToNext()) cursor.getString(index) else null }.toList()

    @Test
    fun answersWhatsAppForTheServersPacksOnceDataIsSet() {
        val server = startServer()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        SplashActivity.serverurl = server.url()
        FirebaseDatabase.getInstance().getReference("Data").setValue(server.url() + StickerServer.PACKS)
        // The provider fills in the background after "Data" is set. Any error thrown by a query
        // made too early counts as not ready yet. Ready means four rows, the packs of both
        // categories together.
        waitFor("both categories' packs") { runCatching { resolver.query(Uri.parse(base + "metadata"), null, null, null, null)!!.count == 4 }.getOrDefault(false) }
        // The value written under "Data" is what SplashActivity.baseurl holds afterwards.
        assertEquals(server.url() + StickerServer.PACKS, SplashActivity.baseurl)

        val all = resolver.query(Uri.parse(base + "metadata"), null, null, null, null)!!
        assertEquals(listOf("hearts", "kisses", "laughs", "roses"), column(all, 0).sorted())
        val laughs = resolver.query(Uri.parse(base + "metadata/laughs"), null, null, null, null)!!
        laughs.moveToFirst()
        // Columns 0 to 4 of a pack row, in order.
        assertEquals(listOf("laughs", "Big Laughs", "Sticker Studio", "tray.png", "1"), (0..4).map { laughs.getString(it) })
        val stickers = resolver.query(Uri.parse(base + "stickers/roses"), null, null, null, null)!!
        // Sticker file names come back in sticker order.
        assertEquals((1..5).map { "sticker_$it.webp" }, column(stickers, 0))
        assertEquals("vnd.android.cursor.item/vnd.com.solterex.stickerly.stickermaker.stickercontentprovider.metadata", resolver.getType(Uri.parse(base + "metadata/roses")))
        // An unknown pack id gives an empty cursor rather than an exception; compare the unknown
        // path below, which throws.
        assertEquals(0, resolver.query(Uri.parse(base + "metadata/unknown"), null, null, null, null)!!.count)
        // The files are asked for by the names that the cursors report.
        assertEquals("image/webp", resolver.getType(Uri.parse(base + "stickers_asset/roses/sticker_2.webp")))
        assertEquals("image/png", resolver.getType(Uri.parse(base + "stickers_asset/roses/tray.png")))

        // Reads from the stub server's data directory, relative to the working directory. The copy
        // is placed in the external files directory under the pack id, which is where the provider
        // reads stickers from.
        val served = File("stubs/stickerserver/data/cute/roses/sticker_2.webp")
        val downloaded = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "roses/sticker_2.webp")
        downloaded.parentFile!!.mkdirs()
        served.copyTo(downloaded)
        val bytes = resolver.openInputStream(Uri.parse(base + "stickers_asset/roses/sticker_2.webp"))!!.use { it.readBytes() }
        assertArrayEquals(served.readBytes(), bytes)

        // A path that matches none of the provider's patterns throws IllegalArgumentException,
        // with the full URI in the message.
        val unknown = assertThrows(IllegalArgumentException::class.java) { resolver.query(Uri.parse(base + "unknown"), null, null, null, null) }
        assertEquals("Unknown URI: ${base}unknown", unknown.message)
        server.stop()
    }
}
