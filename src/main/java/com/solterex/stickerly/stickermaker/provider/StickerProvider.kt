/*
 * Serves sticker pack metadata, sticker lists and sticker image files to other apps through a
 * read-only content provider whose data comes from a remote server. On creation it listens to a
 * Firebase database value, stores it, and calls getcat, which fetches a category list and then one
 * pack response per category through getstickers. Each pack response is appended to the shared
 * companion list and registers routes in the shared UriMatcher. query and getType dispatch on the
 * matcher codes and build MatrixCursors from that JSON, while openAssetFile maps image routes to
 * files under the app's external files directory. Until the first pack response has arrived, no
 * route is registered, so every URI is unmatched.
 */
package com.solterex.stickerly.stickermaker.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.solterex.stickerly.stickermaker.activity.SplashActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.io.File
import java.io.FileNotFoundException

import org.json.JSONObject

/**
 * All state lives in the companion object, so every instance and every caller shares one list and
 * one matcher; nothing is persisted, and the contents exist only once this process's network
 * replies have been received.
 */
class StickerProvider : ContentProvider() {


    /**
     * Requests serverurl + "/cat" at low priority and, on success, starts one getstickers request
     * per entry of the "category" array, using each entry's "name"; the replies are asynchronous,
     * so the order of packs in the list need not follow category order.
     */
    fun getcat() {
        AndroidNetworking.get(SplashActivity.serverurl + "/cat")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // The reply must contain a "category" array; otherwise org.json throws
                    // JSONException inside this callback, and the list is neither cleared nor
                    // refilled.
                    val catcount = response.getJSONArray("category").length()
                    // Each fetch starts the pack list afresh, so a repeated fetch lists no pack twice.
                    stickerPackList.clear()

                    // With zero categories the list stays empty after the clear, and no route gets
                    // registered.
                    if (catcount > 0) {
                        for (i in 0 until catcount) {
                            getstickers(response.getJSONArray("category").getJSONObject(i).getString("name"))
                        }

                    }

                }

                // A failed category request is dropped without logging, and the list keeps its
                // previous contents.
                override fun onError(anError: ANError) {

                }
            })

    }

    /**
     * Requests serverurl + "/cat/" + catname, inserting the name into the path unencoded; each
     * reply is expected to hold a "sticker_packs" array whose items carry identifier, name,
     * publisher, tray_image_file, is_animated and a "stickers" array of objects with "image_file".
     */
    fun getstickers(catname: String) {
        AndroidNetworking.get(SplashActivity.serverurl + "/cat/" + catname)
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // Responses are appended; getcat clears the list before each fetch.
                    stickerPackList.add(response)
                    // Uses the provider's own context; if it were null, the !! would throw
                    // NullPointerException inside the callback.
                    val context = this@StickerProvider.context!!
                    val packageName = context.getPackageName()
                    val authority =
                        "com.solterex.stickerly.stickermaker.stickercontentprovider"
                    // check throws IllegalStateException if the authority does not begin with the
                    // app's package name; by then the reply is already in the list, but none of
                    // its routes are added.
                    check(authority.startsWith(packageName)) { "your authority (" + authority + ") for the content provider should start with your package name: " + packageName }
                    //the call to get the metadata for the sticker packs.
                    MATCHER.addURI(
                        authority,
                        METADATA,
                        METADATA_CODE
                    )

                    //the call to get the metadata for single sticker pack. * represent the identifier
                    MATCHER.addURI(
                        authority,
                        "$METADATA/*",
                        METADATA_CODE_FOR_SINGLE_PACK
                    )

                    //gets the list of stickers for a sticker pack, * respresent the identifier.
                    MATCHER.addURI(
                        authority,
                        "$STICKERS/*",
                        STICKERS_CODE
                    )
                    // Every stored reply is walked, not only the new one, so the routes of earlier
                    // replies are added again after each later reply.
                    if (stickerPackList.size > 0) {
                        for (i in 0 until stickerPackList.size) {
                            val packcount =
                                stickerPackList.get(i).getJSONArray("sticker_packs").length()
                            if (packcount > 0) {
                                for (j in 0 until packcount) {
                                    // Tray routes end in the tray_image_file text after the
                                    // last '/', the name the metadata cursor reports and
                                    // getImageAsset compares.
                                    MATCHER.addURI(
                                        authority,
                                        "$STICKERS_ASSET/" + stickerPackList.get(i)
                                            .getJSONArray("sticker_packs").getJSONObject(j)
                                            .getString("identifier") + "/" + stickerPackList.get(
                                            i
                                        ).getJSONArray("sticker_packs").getJSONObject(j)
                                            .getString("tray_image_file").substringAfterLast('/'),
                                        STICKER_PACK_TRAY_ICON_CODE
                                    )
                                    // Each sticker gets its own exact route, so only file names
                                    // listed in the JSON can match; for an image_file of
                                    // "packs/7/a.webp" the route is
                                    // stickers_asset/<identifier>/a.webp.
                                    val stickercount =
                                        stickerPackList.get(i).getJSONArray("sticker_packs")
                                            .getJSONObject(j).getJSONArray("stickers").length()
                                    if (stickercount > 0) {
                                        // Sticker routes end in the sticker's file name, as the
                                        // stickers cursor reports it.
                                        for (k in 0 until stickercount) {
                                            MATCHER.addURI(
                                                authority,
                                                "$STICKERS_ASSET/" + stickerPackList.get(
                                                    i
                                                ).getJSONArray("sticker_packs").getJSONObject(j)
                                                    .getString("identifier") + "/" + stickerPackList.get(i)
                                                    .getJSONArray("sticker_packs").getJSONObject(j)
                                                    .getJSONArray("stickers").getJSONObject(k)
                                                    .getString("image_file").substringAfterLast('/'),
                                                STICKERS_ASSET_CODE
                                            )

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Logs the failure message; the list and the matcher stay as they were.
                override fun onError(anError: ANError) {
                    Log.e("error", "" + anError.message)
                }
            })

    }

    /**
     * Registers a persistent listener on the "Data" node: each change stores the value in
     * SplashActivity.baseurl and runs getcat, which clears the list and fetches everything again.
     */
    override fun onCreate(): Boolean {
        FirebaseDatabase.getInstance().getReference("Data")
            .addValueEventListener(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // getValue returns null when the node is absent, and the !! then throws; a
                    // value that cannot be read as a String makes Firebase throw instead.
                    SplashActivity.baseurl = snapshot.getValue(String::class.java)!!
                    getcat()
                }

            })

        // Returns at once, before any data has arrived, so the first queries may find no
        // registered route.
        return true
    }

    /**
     * Only the matcher code decides the result; projection, selection, selectionArgs and sortOrder
     * are ignored, and each cursor has fixed columns.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = when (MATCHER.match(uri)) {
        METADATA_CODE -> getPackForAllStickerPacks(uri)
        METADATA_CODE_FOR_SINGLE_PACK -> getCursorForSingleStickerPack(uri)
        STICKERS_CODE -> getStickersForAStickerPack(uri)
        else -> throw IllegalArgumentException("Unknown URI: $uri")
    }

    /**
     * mode is ignored: files are always opened read-only. Registered asset routes go straight to
     * getImageAsset. Any other URI needs at least two path segments (fewer throws
     * IndexOutOfBoundsException) and, if the file exists on disk, still passes through
     * getImageAsset, which then requires three segments and a pack entry that lists that
     * identifier and file name.
     */
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        val matchCode = MATCHER.match(uri)
        try {
            if (matchCode == STICKERS_ASSET_CODE || matchCode == STICKER_PACK_TRAY_ICON_CODE) {
                return getImageAsset(uri)
            } else {
                val pathSegments = uri.pathSegments
                val fileName = pathSegments[pathSegments.size - 1]
                val identifier = pathSegments[pathSegments.size - 2]
                val context = context!!
                val file: File = context.getExternalFilesDir(null)!!
                val filePath =
                    file.absolutePath + File.separator + identifier + File.separator + fileName
                val stickerFile = File(filePath)
                if (stickerFile.exists()) {
                    return getImageAsset(uri)
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The MIME type depends only on the route code: sticker routes report image/webp and tray
     * routes image/png, whatever the real file holds.
     */
    override fun getType(uri: Uri): String? = when (MATCHER.match(uri)) {
        METADATA_CODE -> "vnd.android.cursor.dir/vnd.com.solterex.stickerly.stickermaker.stickercontentprovider." + METADATA
        METADATA_CODE_FOR_SINGLE_PACK -> "vnd.android.cursor.item/vnd.com.solterex.stickerly.stickermaker.stickercontentprovider." + METADATA
        STICKERS_CODE -> "vnd.android.cursor.dir/vnd.com.solterex.stickerly.stickermaker.stickercontentprovider." + STICKERS
        STICKERS_ASSET_CODE -> "image/webp"
        STICKER_PACK_TRAY_ICON_CODE -> "image/png"
        else -> throw IllegalArgumentException("Unknown URI: $uri")
    }

    /**
     * Every write operation throws UnsupportedOperationException, so only the fetched JSON changes
     * what the provider serves.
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

    /**
     * @param uri : uri of the request for all sticker packs.
     */
    private fun getPackForAllStickerPacks(uri: Uri): Cursor {
        // Passes the whole shared list, so the cursor holds one row per pack across all stored
        // replies.
        return getStickerPackInfo(uri, stickerPackList)
    }

    /**
     * @param uri: passed the identifier of the stickerpack for which the metadata is requested.
     */
    private fun getCursorForSingleStickerPack(uri: Uri): Cursor {
        // Searches the replies in list order and returns the first pack whose identifier equals
        // the last path segment, so a later pack with the same identifier is never reported here.
        val identifier = uri.getLastPathSegment()
        if (stickerPackList.size > 0) {
            for (i in 0 until stickerPackList.size) {
                val packcount = stickerPackList.get(i).getJSONArray("sticker_packs").length()
                if (packcount > 0) {
                    for (j in 0 until packcount) {
                        if (identifier == stickerPackList.get(i).getJSONArray("sticker_packs")
                                .getJSONObject(j).getString("identifier")
                        ) {
                            return getSingleStickerPackInfo(
                                uri,
                                stickerPackList.get(i).getJSONArray("sticker_packs")
                                    .getJSONObject(j)
                            )
                        }
                    }
                }
            }
        }
        // No stored pack has this identifier: an empty cursor.
        return getStickerPackInfo(uri, arrayListOf())
    }

    /**
     * The parameter shadows the companion list, which lets getCursorForSingleStickerPack pass an
     * empty list and get a cursor with columns but no rows.
     */
    private fun getStickerPackInfo(
        uri: Uri,
        stickerPackList: ArrayList<JSONObject>
    ): Cursor {
        val cursor = MatrixCursor(
            arrayOf(
                STICKER_PACK_IDENTIFIER_IN_QUERY,
                STICKER_PACK_NAME_IN_QUERY,
                STICKER_PACK_PUBLISHER_IN_QUERY,
                STICKER_PACK_ICON_IN_QUERY,
                ANIMATED_STICKER_PACK
            )
        )

        if (stickerPackList.size > 0) {
            for (i in 0 until stickerPackList.size) {
                val packcount = stickerPackList.get(i).getJSONArray("sticker_packs").length()
                if (packcount > 0) {
                    for (j in 0 until packcount) {
                        val builder = cursor.newRow()
                        builder.add(
                            stickerPackList.get(i).getJSONArray("sticker_packs").getJSONObject(j)
                                .getString("identifier")
                        )
                        builder.add(
                            stickerPackList.get(i).getJSONArray("sticker_packs").getJSONObject(j)
                                .getString("name")
                        )
                        builder.add(
                            stickerPackList.get(i).getJSONArray("sticker_packs").getJSONObject(j)
                                .getString("publisher")
                        )
                        // The icon column keeps only the text after the last '/':
                        // "packs/7/tray.png" gives "tray.png", and a name with no '/' gives
                        // lastIndexOf -1, so substring(0) keeps the whole string.
                        builder.add(
                            stickerPackList.get(i).getJSONArray("sticker_packs").getJSONObject(j)
                                .getString("tray_image_file")
                                .substring(
                                    stickerPackList.get(i).getJSONArray("sticker_packs")
                                        .getJSONObject(j).getString("tray_image_file")
                                        .lastIndexOf('/') + 1
                                )
                        )
                        // org.json's getString also converts a JSON boolean to text, and toBoolean
                        // is true only for "true" in any letter case, so any other value, such as
                        // "1", yields 0.
                        builder.add(
                            if (stickerPackList.get(i).getJSONArray("sticker_packs")
                                    .getJSONObject(j)
                                    .getString("is_animated").toBoolean()
                            ) 1 else 0
                        )
                    }
                }
            }
        }
        // Ties the cursor to the request uri so that observers of that uri can be notified of
        // changes.
        cursor.setNotificationUri(context!!.getContentResolver(), uri)
        return cursor
    }

    /**
     * Builds a one-row cursor with the same columns and derivations as getStickerPackInfo, for a
     * pack already found by identifier.
     */
    private fun getSingleStickerPackInfo(
        uri: Uri,
        stickerPack: JSONObject
    ): Cursor {
        val cursor = MatrixCursor(
            arrayOf(
                STICKER_PACK_IDENTIFIER_IN_QUERY,
                STICKER_PACK_NAME_IN_QUERY,
                STICKER_PACK_PUBLISHER_IN_QUERY,
                STICKER_PACK_ICON_IN_QUERY,
                ANIMATED_STICKER_PACK
            )
        )
        val builder = cursor.newRow()
        builder.add(
            stickerPack.getString("identifier")
        )
        builder.add(
            stickerPack.getString("name")
        )
        builder.add(
            stickerPack.getString("publisher")
        )
        builder.add(
            stickerPack.getString("tray_image_file")
                .substring(stickerPack.getString("tray_image_file").lastIndexOf('/') + 1)
        )
        builder.add(
            if (stickerPack.getString("is_animated").toBoolean()
            ) 1 else 0
        )

        cursor.setNotificationUri(context!!.getContentResolver(), uri)
        return cursor
    }

    /**
     * Lists sticker file names for every pack whose identifier matches, and does not stop at the
     * first match, so packs sharing an identifier add up their stickers; an unknown identifier
     * gives an empty cursor.
     */
    private fun getStickersForAStickerPack(uri: Uri): Cursor {
        val identifier = uri.lastPathSegment
        val cursor = MatrixCursor(
            arrayOf(
                STICKER_FILE_NAME_IN_QUERY,
                STICKER_FILE_EMOJI_IN_QUERY
            )
        )
        if (stickerPackList.size > 0) {
            for (i in 0 until stickerPackList.size) {
                val packcount = stickerPackList.get(i).getJSONArray("sticker_packs").length()
                if (packcount > 0) {
                    for (j in 0 until packcount) {
                        if (identifier == stickerPackList.get(i).getJSONArray("sticker_packs")
                                .getJSONObject(j).getString("identifier")
                        ) {
                            val stickercount =
                                stickerPackList.get(i).getJSONArray("sticker_packs")
                                    .getJSONObject(j).getJSONArray("stickers").length()
                            if (stickercount > 0) {
                                for (k in 0 until stickercount) {
                                    val fileName =
                                        stickerPackList.get(i).getJSONArray("sticker_packs")
                                            .getJSONObject(j).getJSONArray("stickers")
                                            .getJSONObject(k).getString("image_file")
                                            .substring(
                                                stickerPackList.get(i).getJSONArray("sticker_packs")
                                                    .getJSONObject(j).getJSONArray("stickers")
                                                    .getJSONObject(k).getString("image_file")
                                                    .lastIndexOf('/') + 1
                                            )
                                    // The emoji column is always the empty string, since the
                                    // JSON's emoji data is not read.
                                    cursor.addRow(
                                        arrayOf(
                                            fileName, ""
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        cursor.setNotificationUri(context!!.getContentResolver(), uri)
        return cursor
    }

    @Throws(IllegalArgumentException::class, FileNotFoundException::class)
    private fun getImageAsset(uri: Uri): AssetFileDescriptor? {
        val am = context!!.assets
        val pathSegments = uri.pathSegments
        if (pathSegments.size != 3) {
            throw IllegalArgumentException("path segments should be 3, uri is: $uri")
        }
        val fileName = pathSegments[pathSegments.size - 1]
        val identifier = pathSegments[pathSegments.size - 2]
        if (TextUtils.isEmpty(identifier)) {
            throw IllegalArgumentException("identifier is empty, uri: $uri")
        }
        if (TextUtils.isEmpty(fileName)) {
            throw IllegalArgumentException("file name is empty, uri: $uri")
        }
        if (stickerPackList.size > 0) {
            for (i in 0 until stickerPackList.size) {
                val packcount = stickerPackList.get(i).getJSONArray("sticker_packs").length()
                if (packcount > 0) {
                    for (j in 0 until packcount) {
                        if (identifier == stickerPackList.get(i).getJSONArray("sticker_packs")
                                .getJSONObject(j).getString("identifier")
                        ) {
                            val trayFileName = stickerPackList.get(i).getJSONArray("sticker_packs")
                                .getJSONObject(j)
                                .getString("tray_image_file")
                                .substring(
                                    stickerPackList.get(i).getJSONArray("sticker_packs")
                                        .getJSONObject(j).getString("tray_image_file")
                                        .lastIndexOf('/') + 1
                                )
                            // The tray name is compared first, then each sticker name; both
                            // branches open the same path, so these checks only confirm that the
                            // pack lists the name.
                            if (fileName == trayFileName) {
                                val file = context!!.getExternalFilesDir(null)!!
                                val filePath =
                                    file.absolutePath + File.separator + identifier + File.separator + fileName
                                return fetchFile(uri, am, filePath, identifier)
                            }


                            val stickercount =
                                stickerPackList.get(i).getJSONArray("sticker_packs")
                                    .getJSONObject(j)
                                    .getJSONArray("stickers").length()
                            if (stickercount > 0) {
                                for (k in 0 until stickercount) {


                                    val stickerFileName =
                                        stickerPackList.get(i).getJSONArray("sticker_packs")
                                            .getJSONObject(j)
                                            .getJSONArray("stickers")
                                            .getJSONObject(k).getString("image_file")
                                            .substring(
                                                stickerPackList.get(i).getJSONArray("sticker_packs")
                                                    .getJSONObject(j)
                                                    .getJSONArray("stickers")
                                                    .getJSONObject(k).getString("image_file")
                                                    .lastIndexOf('/') + 1
                                            )
                                    if (fileName == stickerFileName) {
                                        val file = context!!.getExternalFilesDir(null)!!
                                        val filePath =
                                            file.absolutePath + File.separator + identifier + File.separator + fileName
                                        return fetchFile(uri, am, filePath, identifier)
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    // Opens the sticker file stored in the app's external files directory.
    @Throws(FileNotFoundException::class)
    private fun fetchFile(uri: Uri, am: AssetManager, filePath: String, identifier: String): AssetFileDescriptor? {
        // Logs every opened path at error level under the "sticekrdata" tag.
        Log.e("sticekrdata", "" + filePath)

        val file = File(filePath)
        // With an unknown length the descriptor covers the whole file from offset 0. open throws
        // FileNotFoundException if the file is absent.
        return AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH)
    }

    /**
     * Process-wide state: the fetch callbacks write it, and query, getType and openAssetFile read
     * it.
     */
    companion object {
        /**
         * This is the path for all Medata request
         */
        val METADATA = "metadata"

        /**
         * Holds one JSONObject per getstickers reply, not one per pack; each entry holds a
         * "sticker_packs" array, so every lookup loops over replies, then packs, then stickers.
         */
        var stickerPackList: java.util.ArrayList<JSONObject> = arrayListOf()

        /**
         * Starts with no routes and NO_MATCH (-1) for the root; routes are added only by
         * getstickers, so match returns -1 until the first pack reply has been handled.
         */
        val MATCHER = UriMatcher(UriMatcher.NO_MATCH)
        /**
         * The five route codes are distinct, and query, getType and openAssetFile choose what to
         * do by these values alone.
         */
        const val METADATA_CODE = 1
        const val METADATA_CODE_FOR_SINGLE_PACK = 2

        const val STICKERS = "stickers"
        const val STICKERS_CODE = 3

        /**
         * Path prefix of every image route; codes 4 and 5 tell a sticker image from a tray icon
         * under the same prefix.
         */
        const val STICKERS_ASSET = "stickers_asset"
        const val STICKERS_ASSET_CODE = 4
        const val STICKER_PACK_TRAY_ICON_CODE = 5


        /**
         * Column names shared by the all-packs and single-pack cursors, in the order the rows are
         * filled.
         */
        const val STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier"
        const val STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name"
        const val STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher"
        const val STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon"
        const val ANIMATED_STICKER_PACK = "animated_sticker_pack"

        /**
         * Columns of the sticker-list cursor: file name first, then emoji.
         */
        const val STICKER_FILE_NAME_IN_QUERY = "sticker_file_name"
        const val STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji"
    }
}
