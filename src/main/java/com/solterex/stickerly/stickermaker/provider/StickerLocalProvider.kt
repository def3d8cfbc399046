/*
 * Matches four URI shapes under its own authority: all packs, one pack by identifier, one pack's
 * stickers, and one file of a pack. Every query and file open reads the packs again through
 * StickerJSON.getUpdatedJSON, and a lookup by identifier takes the first match. Rows give file
 * names rather than paths, and openAssetFile turns a name back into a file by searching that
 * pack's tray and sticker paths. Inserts, updates and deletes throw.
 */
package com.solterex.stickerly.stickermaker.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.solterex.stickerly.stickermaker.helper.StickerJSON
import com.solterex.stickerly.stickermaker.model.StickerPack
import com.solterex.stickerly.stickermaker.provider.StickerProvider.Companion.METADATA
import com.solterex.stickerly.stickermaker.provider.StickerProvider.Companion.METADATA_CODE
import com.solterex.stickerly.stickermaker.provider.StickerProvider.Companion.METADATA_CODE_FOR_SINGLE_PACK
import com.solterex.stickerly.stickermaker.provider.StickerProvider.Companion.STICKERS
import com.solterex.stickerly.stickermaker.provider.StickerProvider.Companion.STICKERS_ASSET
import com.solterex.stickerly.stickermaker.provider.StickerProvider.Companion.STICKERS_ASSET_CODE
import com.solterex.stickerly.stickermaker.provider.StickerProvider.Companion.STICKERS_CODE
import java.io.File
import java.io.FileNotFoundException

/**
 * Answers WhatsApp for the user's own packs, as StickerJSON reads them, with StickerProvider's
 * URIs, columns and codes.
 */
class StickerLocalProvider : ContentProvider() {
    /**
     * The matcher and getType both build on this string, so URIs under any other authority match
     * nothing.
     */
    private val authority = "com.solterex.stickerly.stickermaker.stickerlocalcontentprovider"
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(authority, METADATA, METADATA_CODE)
        // The * matches a single segment, the pack identifier, as in metadata/2.
        addURI(authority, "$METADATA/*", METADATA_CODE_FOR_SINGLE_PACK)
        addURI(authority, "$STICKERS/*", STICKERS_CODE)
        addURI(authority, "$STICKERS_ASSET/*/*", STICKERS_ASSET_CODE)
    }

    /**
     * Nothing to set up, since every call reads the packs anew.
     */
    override fun onCreate() = true

    private fun packs() = StickerJSON.getUpdatedJSON(context!!)

    private fun pack(identifier: String?) = packs().firstOrNull { it.identifier == identifier }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor = when (matcher.match(uri)) {
        METADATA_CODE -> packCursor(uri, packs())
        // listOfNotNull makes an unknown identifier an empty cursor rather than an error.
        METADATA_CODE_FOR_SINGLE_PACK -> packCursor(uri, listOfNotNull(pack(uri.lastPathSegment)))
        STICKERS_CODE -> {
            val cursor = MatrixCursor(arrayOf(StickerProvider.STICKER_FILE_NAME_IN_QUERY, StickerProvider.STICKER_FILE_EMOJI_IN_QUERY))
            // Each row holds only the file's name and an empty emoji column; an unknown pack gives
            // the columns and no rows.
            pack(uri.lastPathSegment)?.stickers?.forEach { cursor.addRow(arrayOf(File(it.imageFileName).name, "")) }
            cursor.setNotificationUri(context!!.contentResolver, uri)
            cursor
        }
        else -> throw IllegalArgumentException("Unknown URI: $uri")
    }

    private fun packCursor(uri: Uri, packs: List<StickerPack>): Cursor {
        val cursor = MatrixCursor(
            arrayOf(
                StickerProvider.STICKER_PACK_IDENTIFIER_IN_QUERY,
                StickerProvider.STICKER_PACK_NAME_IN_QUERY,
                StickerProvider.STICKER_PACK_PUBLISHER_IN_QUERY,
                StickerProvider.STICKER_PACK_ICON_IN_QUERY,
                StickerProvider.ANIMATED_STICKER_PACK
            )
        )
        for (pack in packs) {
            // The icon column gets only the tray's file name, which comes back as the last segment
            // of an asset URI; the last column is 0 for every pack.
            cursor.addRow(arrayOf(pack.identifier, pack.name, pack.publisher, File(pack.trayImageFile).name, 0))
        }
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun getType(uri: Uri): String = when (matcher.match(uri)) {
        METADATA_CODE -> "vnd.android.cursor.dir/vnd.$authority.$METADATA"
        METADATA_CODE_FOR_SINGLE_PACK -> "vnd.android.cursor.item/vnd.$authority.$METADATA"
        STICKERS_CODE -> "vnd.android.cursor.dir/vnd.$authority.$STICKERS"
        // The tray icon is the pack's PNG; stickers are WebP.
        STICKERS_ASSET_CODE -> if (uri.lastPathSegment!!.endsWith(".png")) "image/png" else "image/webp"
        else -> throw IllegalArgumentException("Unknown URI: $uri")
    }

    // Opens the tray or sticker file of the pack whose file name the URI ends with.
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
        // Only asset URIs open files; metadata and sticker-list URIs throw here.
        if (matcher.match(uri) != STICKERS_ASSET_CODE) throw IllegalArgumentException("Unknown URI: $uri")
        // Segment 0 is the asset prefix, so segment 1 is the identifier:
        // stickers_asset/2/sticker_4.webp gives pack 2.
        val pack = pack(uri.pathSegments[1]) ?: throw FileNotFoundException("No pack for $uri")
        // The tray is searched first, so a sticker with the tray's file name is never served;
        // sticker_4.webp in pack 2 matches its second sticker.
        val file = (listOf(pack.trayImageFile) + pack.stickers.map { it.imageFileName })
            .map { File(it) }.firstOrNull { it.name == uri.lastPathSegment }
            ?: throw FileNotFoundException("No file for $uri")
        // Opened read-only whatever mode was asked, from offset 0 with unknown length, so the
        // reader reads to the end of the file.
        return AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH)
    }

    /**
     * This and the next two write methods always throw UnsupportedOperationException.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not supported")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Not supported")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not supported")
    }
}
