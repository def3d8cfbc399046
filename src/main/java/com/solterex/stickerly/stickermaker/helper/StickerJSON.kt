/*
 * Builds, stores and reads back the sticker-pack JSON document kept in the file that
 * ImageClass.getCustomStickerJsonFile returns. The builders nest one level each: document, then
 * pack list, then pack, then sticker list, then sticker. Unused string fields are filled with
 * empty strings. getUpdatedJSONWith either writes a new document holding one pack, or reads the
 * existing text, merges the new sticker with addStickerInObject and overwrites the file. It then
 * parses the file into StickerPack models through getCustomStickerFile. getUpdatedJSON only reads.
 * Both methods create the file if it is missing, and they treat a zero-length file as holding no
 * packs.
 */
package com.solterex.stickerly.stickermaker.helper

import android.content.Context
import android.util.Log

import com.solterex.stickerly.stickermaker.model.StickerPack

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

import org.json.JSONArray
import org.json.JSONObject

class StickerJSON {
    companion object {

        @JvmStatic
        fun getEmptyEmojiArray(): JSONArray {
            // Each sticker gets an emojis array with one empty-string entry, so the array is never
            // empty.
            return JSONArray().put("")
        }

        @JvmStatic
        fun getEmptyStickerList(): JSONObject {
            val emptyStickersList = JSONArray()
            val initialStickerPacks = JSONObject()
            initialStickerPacks.put("android_play_store_link", "")
            initialStickerPacks.put("ios_app_store_link", "")
            initialStickerPacks.put("sticker_packs", emptyStickersList)
            return initialStickerPacks
        }

        @JvmStatic
        fun getInitialJSONWith(trayIcon: String, filePath: String, name: String = "My Sticker Pack", publisher: String = "Jhon Doe"): JSONObject {
            val initialStickerPack = getEmptyStickerList()
            val stickerList = initialStickerPack.getJSONArray("sticker_packs")
            // The pack list is always empty at this point, so the first pack gets the identifier 0
            // + 1 = 1.
            stickerList.put(getStickerPackFor(trayIcon, filePath, name, publisher, stickerList.length() + 1))
            return initialStickerPack
        }

        @JvmStatic
        fun getStickerPackFor(trayIcon: String, filePath: String, name: String = "My Sticker Pack", publisher: String = "Jhon Doe", identifier: Int): JSONObject {
            val stickerPack = JSONObject()
            // The identifier is stored as a string, not as a number.
            stickerPack.put("identifier", identifier.toString())
            stickerPack.put("name", name)
            stickerPack.put("publisher", publisher)
            stickerPack.put("tray_image_file", trayIcon)
            stickerPack.put("publisher_website", "")
            stickerPack.put("privacy_policy_website", "")
            stickerPack.put("license_agreement_website", "")
            stickerPack.put("stickers", getStickersListFor(filePath))
            return stickerPack;
        }

        @JvmStatic
        fun getStickersListFor(filePath: String): JSONArray {
            val stickersList = JSONArray()

            stickersList.put(getStickerObject(filePath))

            return stickersList
        }

        @JvmStatic
        fun getStickerObject(filePath: String): JSONObject {
            val sticker = JSONObject()
            sticker.put("image_file", filePath)
            sticker.put("emojis", getEmptyEmojiArray())
            return sticker
        }

        @JvmStatic
        fun getUpdatedJSONWith(context: Context, trayIcon: String, stickerFilePath: String, name: String, publisher: String): List<StickerPack> {
            val customJsonFile = ImageClass.getCustomStickerJsonFile(context);
            if(!customJsonFile.exists()) {
                // Once the file has been created, the length check below can treat a missing file
                // and an empty file the same way.
                customJsonFile.createNewFile()
            }
            if(customJsonFile.length() == 0L) {

                val initialPack: JSONObject = getInitialJSONWith(trayIcon, stickerFilePath, name, publisher)

                try {
                    // FileOutputStream opened without append truncates the file, so the whole
                    // document is replaced.
                    val fOut = FileOutputStream(customJsonFile)
                    val oWriter = OutputStreamWriter(fOut)
                    oWriter.append(initialPack.toString())
                    // Closing the writer flushes its buffered characters into fOut.
                    oWriter.close()
                    fOut.flush()
                    fOut.close()
                } catch (e: IOException) {
                    // A failed write is only logged, and the method still returns whatever
                    // getCustomStickerFile reads back from the file.
                    Log.e("Exception", "File write failed: $e")
                }
                return getCustomStickerFile(customJsonFile);
            } else {

                val customJsonFileContents = getStringFromFile(customJsonFile)

                // The JSONObject constructor throws JSONException if the file text is not a valid
                // JSON object, and nothing in this method catches it.
                val json = JSONObject(customJsonFileContents)

                val updatedValue = addStickerInObject(json, name, trayIcon, stickerFilePath, publisher)

                try {
                    val fOut = FileOutputStream(customJsonFile)
                    val oWriter = OutputStreamWriter(fOut)
                    oWriter.append(updatedValue.toString())
                    oWriter.close()
                    fOut.flush()
                    fOut.close()
                } catch (e: IOException) {
                    Log.e("Exception", "File write failed: $e")
                }
                return getCustomStickerFile(customJsonFile);
            }
        }

        @JvmStatic
        fun getUpdatedJSON(context: Context): List<StickerPack> {
            val customJsonFile = ImageClass.getCustomStickerJsonFile(context);
            if(!customJsonFile.exists()) {
                customJsonFile.createNewFile()
            }
            if(customJsonFile.length() == 0L) {
                // An empty file yields an empty list.
                return mutableListOf();
            } else {
                return getCustomStickerFile(customJsonFile);
            }

        }

        // Adds the sticker to the pack with the same name, or appends a new pack if none matches
        private fun addStickerInObject(
            json: JSONObject,
            stickerPackName: String, trayFilePath: String, stickerFilePath: String, publisher: String): JSONObject {

            var isFound = false
            // optJSONArray returns null when the key is missing or is not an array; the empty
            // array used in that case is stored back into the document below.
            var stickerPacks = json.optJSONArray("sticker_packs")

            if (stickerPacks == null) {
                stickerPacks = JSONArray()
            }

            for ((index, item) in (0 until stickerPacks.length()).withIndex()) {
                val stickerPack = stickerPacks.getJSONObject(item)
                // The name must match exactly, including case, and the break means only the first
                // matching pack gets the sticker.
                if (stickerPack.getString("name") == stickerPackName) {
                    val stickers = stickerPack.getJSONArray("stickers")
                    stickers.put(getStickerObject(stickerFilePath))

                    isFound = true
                    break
                } else {
                    stickerPacks.put(index, stickerPack)
                }
            }


            if (!isFound) {
                // For example, with two existing packs the new pack gets the identifier "3".
                stickerPacks.put(getStickerPackFor(trayFilePath, stickerFilePath, stickerPackName, publisher, stickerPacks.length()+1))
            }

            json.put("sticker_packs", stickerPacks)

            // Serialising and parsing again returns a separate copy of the merged document.
            return JSONObject(json.toString())
        }


        @Throws(IOException::class)
        private fun getStringFromFile(fl: File): String {
            val fin = FileInputStream(fl)
            val ret = convertStreamToString(fin)
            //Make sure you close all streams.
            fin.close()
            return ret
        }

        @Throws(IOException::class)
        private fun convertStreamToString(`is`: InputStream): String {
            val reader = BufferedReader(InputStreamReader(`is`))
            val sb = StringBuilder()
            var line: String? = null
            // The lambda assigns the result of readLine to line and returns it, so the loop ends
            // when readLine returns null at the end of the stream.
            while ({ line = reader.readLine(); line }() != null) {
                // A newline is appended after every line, so the result ends with "\n" even when
                // the file does not.
                sb.append(line).append("\n")
            }
            reader.close()
            return sb.toString()
        }

        /**
         * IOException and IllegalStateException give an empty list, and any other exception is
         * passed on to the caller.
         */
        fun getCustomStickerFile(customStickerFile: File): List<StickerPack> {
            return try {
                ContentFileParser.parseStickerPacks(FileInputStream(customStickerFile))
            } catch (e: IOException) {
                e.printStackTrace()
                mutableListOf<StickerPack>()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                mutableListOf<StickerPack>()
            }
        }
    }
}
