/*
 * Reads the whole stream as text, walks the sticker_packs array into StickerPacks and each pack's
 * stickers array into Stickers, and takes each sticker's size from the file system while parsing.
 * use closes the reader, and with it the stream, once reading ends.
 */
package com.solterex.stickerly.stickermaker.helper

import com.solterex.stickerly.stickermaker.model.Sticker
import com.solterex.stickerly.stickermaker.model.StickerPack
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Reads the JSON that StickerJSON writes into sticker packs. Malformed input throws IOException.
 */
object ContentFileParser {
    @Throws(IOException::class)
    fun parseStickerPacks(contentsInputStream: InputStream): List<StickerPack> {
        val text = contentsInputStream.bufferedReader().use { it.readText() }
        try {
            val packs = JSONObject(text).getJSONArray("sticker_packs")
            return (0 until packs.length()).map { i ->
                val pack = packs.getJSONObject(i)
                val stickers = pack.getJSONArray("stickers")
                StickerPack(
                    pack.getString("identifier"),
                    pack.getString("name"),
                    pack.getString("publisher"),
                    pack.getString("tray_image_file"),
                    (0 until stickers.length()).map { j ->
                        val path = stickers.getJSONObject(j).getString("image_file")
                        // File.length returns 0 for a path with no file, so a missing image gives
                        // size 0 rather than an error.
                        Sticker(path, File(path).length())
                    }
                )
            }
        } catch (e: JSONException) {
            throw IOException("Malformed sticker packs JSON", e)
        }
    }
}
