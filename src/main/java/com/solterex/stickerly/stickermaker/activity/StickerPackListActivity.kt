/*
 * Shows one sticker pack described by a JSON string passed in the launching intent, and lets the
 * user add it to WhatsApp. The add button first checks the app's external files directory for the
 * pack; if it is missing, downloadpack fetches a zip while a progress dialog runs, and Unzip then
 * extracts it on a background task. Once extraction ends, or right away if the pack is already
 * there, an ENABLE_STICKER_PACK intent names the pack and this app's content provider authority.
 * The activity, the dialog and the pack JSON are handed to Unzip, which dismisses the dialog and
 * fires the intent.
 */
package com.solterex.stickerly.stickermaker.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.adapter.Stickers_Adapter
import com.solterex.stickerly.stickermaker.helper.All_Ads
import com.solterex.stickerly.stickermaker.helper.CoroutinesAsyncTask
import com.solterex.stickerly.stickermaker.helper.Download_Dialog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import org.json.JSONObject

class StickerPackListActivity : AppCompatActivity() {
    /**
     * Parsed pack JSON; the code reads its "name", "publisher", "identifier" and "stickers" keys.
     */
    lateinit var sticekrpackmodel: JSONObject
    lateinit var layoutManager: GridLayoutManager
    lateinit var download_dialog: Download_Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sticker_pack_list_activity)
        // Shows the interstitial on roughly one in five openings
        if (Random().nextInt(5) == 2) if (SplashActivity.mInterstitialAd != null) {
            SplashActivity.mInterstitialAd!!.show(this@StickerPackListActivity)
        }
        val fl_banner = findViewById<FrameLayout>(R.id.fl_pack_banner)
        All_Ads.anchored_adaptive_banner(this@StickerPackListActivity, fl_banner)
        download_dialog = Download_Dialog(this@StickerPackListActivity)
        // The "stickerdata" extra must be present and hold a JSON object, or onCreate throws here.
        sticekrpackmodel = JSONObject(intent.getStringExtra("stickerdata")!!)
        findViewById<TextView>(R.id.tv_title).text = sticekrpackmodel.getString("name")
        findViewById<TextView>(R.id.tv_pack_publisher).text = sticekrpackmodel.getString("publisher")
        findViewById<TextView>(R.id.tv_count).text =
            sticekrpackmodel.getJSONArray("stickers").length().toString() + " Stickers"
        findViewById<TextView>(R.id.tv_sticker_size).text = Formatter.formatShortFileSize(
            this@StickerPackListActivity,
            sticekrpackmodel.getJSONArray("stickers").length().toLong()
        )
        // Three-column grid; the adapter gets the raw "stickers" array as is.
        layoutManager = GridLayoutManager(this@StickerPackListActivity, 3)
        findViewById<RecyclerView>(R.id.rv_stickerpack_list).layoutManager = layoutManager
        val stickers_adapter =
            Stickers_Adapter(this@StickerPackListActivity, sticekrpackmodel.getJSONArray("stickers"))
        findViewById<RecyclerView>(R.id.rv_stickerpack_list).adapter = stickers_adapter
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.ll_add_wp).setOnClickListener {
            // The pack counts as present when a path named by its identifier exists in the
            // external files dir. The download saves identifier.zip beside that path, so the
            // archive must create it when extracted, or each tap downloads again.
            if (!File(getExternalFilesDir(null)!!.path + "/" + sticekrpackmodel.getString("identifier")).exists()) {
                val url = SplashActivity.baseurl + sticekrpackmodel.getString("identifier")
                downloadpack(
                    url,
                    getExternalFilesDir(null)!!.path,
                    sticekrpackmodel.getString("identifier"),
                    sticekrpackmodel
                )
            } else {
                val intent = Intent()
                // WhatsApp reads the pack through the content provider named by the authority
                // extra, so the id sent must match an identifier that provider can serve.
                intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
                intent.putExtra("sticker_pack_id", sticekrpackmodel.getString("identifier"))
                intent.putExtra("sticker_pack_name", sticekrpackmodel.getString("name"))
                intent.putExtra("sticker_pack_authority", "com.solterex.stickerly.stickermaker.stickercontentprovider")
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this@StickerPackListActivity, "error", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Shows the dialog, then downloads url to dirpath/fileName.zip. On success it starts Unzip on
     * that same path; on failure it dismisses the dialog and shows a toast.
     */
    fun downloadpack(
        url: String,
        dirpath: String,
        fileName: String,
        mainstickermodel: JSONObject
    ) {
        download_dialog.show()
        // The saved file name is rebuilt as "$dirpath/$fileName.zip" in onDownloadComplete, so
        // both must stay the same.
        AndroidNetworking.download(url, dirpath, "$fileName.zip")
            .setTag("downloadTest")
            .setPriority(Priority.MEDIUM)
            .build()
            .setDownloadProgressListener(object : DownloadProgressListener {
                override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                    // Total size may be unknown (-1) or below 100 bytes
                    if (totalBytes / 100 > 0) {
                        // Percent comes from whole-percent chunks: with totalBytes 5000 each
                        // percent is 50 bytes, so 2500 bytes downloaded gives 50.
                        download_dialog.setprogress(bytesDownloaded / (totalBytes / 100))
                    }
                }
            })
            .startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    Unzip(
                        this@StickerPackListActivity,
                        download_dialog,
                        mainstickermodel
                    ).execute("$dirpath/$fileName.zip")
                }

                override fun onError(anError: ANError) {
                    download_dialog.dismiss()
                    Toast.makeText(this@StickerPackListActivity, "error", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Extracts a downloaded zip into the context's external files dir, then opens WhatsApp's
     * enable dialog for mainstickermodel. The context must be an Activity, since onPostExecute
     * casts it to one to show the ad.
     */
    class Unzip(
        var context: Context,
        var progressDialog: Download_Dialog,
        var mainstickermodel: JSONObject
    ) :
        CoroutinesAsyncTask<String, Int, String>() {
        // Rejects entries that would resolve outside the destination directory
        @Throws(IOException::class)
        fun newFile(destinationDir: File, zipEntry: ZipEntry): File {
            val destFile = File(destinationDir, zipEntry.name)
            val destDirPath = destinationDir.canonicalPath
            val destFilePath = destFile.canonicalPath
            // The separator is added so a sibling such as "files2" does not pass as inside
            // "files"; an entry "../a" under "/x/files" resolves to "/x/a" and throws.
            if (!destFilePath.startsWith(destDirPath + File.separator)) {
                throw IOException("Entry is outside of the target dir: " + zipEntry.name)
            }
            return destFile
        }

        /**
         * params[0] is the zip path. Every entry is written under the external files dir, not
         * beside the zip, and the method returns null.
         */
        override fun doInBackground(vararg params: String?): String? {
            var total = 50L
            val file = File(params[0]!!)
            val size = Integer.parseInt(file.length().toString())
            val buffer = ByteArray(1024)
            val zis = ZipInputStream(FileInputStream(file))
            var zipEntry: ZipEntry? = zis.nextEntry
            while (zipEntry != null) {
                // Each entry is checked by newFile before anything is created or written.
                val newFile = newFile(File(context.getExternalFilesDir(null)!!.path), zipEntry)
                if (zipEntry.isDirectory) {
                    if (!newFile.isDirectory && !newFile.mkdirs()) {
                        throw IOException("Failed to create directory $newFile")
                    }
                } else {
                    val parent = newFile.parentFile
                    // Parent folders are made for files whose directory entries come later or are
                    // absent in the archive.
                    if (!parent.isDirectory && !parent.mkdirs()) {
                        throw IOException("Failed to create directory $parent")
                    }
                    val fos = FileOutputStream(newFile)
                    var len: Int
                    while (zis.read(buffer).also { len = it } > 0) {
                        total += len
                        // Progress is the uncompressed bytes written, plus the starting 50, set
                        // against the archive's compressed length on disk.
                        publishProgress((100 * total / size).toInt())

                        fos.write(buffer, 0, len)
                    }
                    fos.close()
                }
                zipEntry = zis.nextEntry
            }
            zis.closeEntry()
            zis.close()
            return null
        }

        /**
         * Runs after extraction: it closes the dialog before leaving for WhatsApp, then shows the
         * shared interstitial if one is loaded.
         */
        override fun onPostExecute(result: String?) {
            progressDialog.dismiss()
            val intent = Intent()
            intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
            intent.putExtra("sticker_pack_id", mainstickermodel.getString("identifier"))
            intent.putExtra("sticker_pack_name", mainstickermodel.getString("name"))
            intent.putExtra("sticker_pack_authority", "com.solterex.stickerly.stickermaker.stickercontentprovider")
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "error", Toast.LENGTH_LONG).show()
            }
            if (SplashActivity.mInterstitialAd != null) {
                // The cast holds because Unzip is built with the activity itself in
                // onDownloadComplete.
                SplashActivity.mInterstitialAd!!.show(context as Activity)
            }

            super.onPostExecute(result)
        }
    }
}
