/*
 * Feeds a RecyclerView of sticker packs in which null entries become inline banner ads and each
 * JSON entry becomes a row with title, publisher, sticker count and a five-column preview grid.
 * Tapping a row opens StickerPackListActivity with the pack JSON as a string extra. The add button
 * does one of two things. If the pack path is not yet in the app's external files directory, it
 * downloads the pack archive through AndroidNetworking and hands it to Unzip. If the path exists,
 * it asks WhatsApp to enable the pack directly. Download_Dialog is shown by downloadpack, updated
 * by the progress listener, and stays open through extraction until an error or Unzip's
 * onPostExecute dismisses it.
 */
package com.solterex.stickerly.stickermaker.adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.activity.SplashActivity
import com.solterex.stickerly.stickermaker.activity.StickerPackListActivity
import com.solterex.stickerly.stickermaker.helper.All_Ads
import com.solterex.stickerly.stickermaker.helper.CoroutinesAsyncTask
import com.solterex.stickerly.stickermaker.helper.Download_Dialog
import com.bumptech.glide.Glide

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import org.json.JSONObject

/**
 * Adapter positions map one-to-one onto stickerlist, so putting a null at an index places a banner
 * row there.
 */
class StickerList_Adapter(
    var context: Activity,
    var stickerlist: ArrayList<JSONObject?>,
) : RecyclerView.Adapter<StickerList_Adapter.ViewHolder>() {


    /**
     * Created once with the adapter and reused for every pack download started from its rows.
     */
    var download_dialog: Download_Dialog = Download_Dialog(context);

    override fun onCreateViewHolder(
        viewgroup: ViewGroup,
        viewtype: Int
    ): ViewHolder {
        // View type 1 comes from getItemViewType for null entries and gets the banner layout; any
        // other value gets the pack row layout.
        var view = if (viewtype == 1) {
            LayoutInflater.from(context).inflate(R.layout.item_banner, viewgroup, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_stickerlist, viewgroup, false)
        }
        // ViewHolder looks up the ids of both layouts whatever the view type, so each holder
        // should only use the fields belonging to its own layout.
        return ViewHolder(view, viewtype)
    }

    override fun onBindViewHolder(
        viewholder: ViewHolder,
        position: Int
    ) {
        if (viewholder.itemViewType == 1) {
            // Banner rows never read stickerlist; the FrameLayout is handed to All_Ads on every
            // bind, including rebinds after scrolling.
            All_Ads.inline_adaptive_banner(context, viewholder.fl_banner)
        } else {
            // Non-banner positions are non-null by getItemViewType's rule, so the !! holds as long
            // as the list is not changed between the two calls.
            val jsonObject = stickerlist.get(position)!!
            viewholder.tv_publisher.text = jsonObject.getString("publisher")
            viewholder.tv_stickersize.text =
                (Formatter.formatShortFileSize(context,
                    jsonObject.getJSONArray("stickers").length().toLong()))
            viewholder.tv_pack_title.text = jsonObject.getString("name")
            viewholder.tv_sticker_count.text =
                "${jsonObject.getJSONArray("stickers").length()} Stickers"

            Glide.with(context)
                .load(R.drawable.sticker_anim)
                .into(viewholder.iv_stickers_anim)

            // Kotlin's toBoolean is true only for the text "true" in any letter case, so any other
            // value hides the animated badge; a missing key throws JSONException, as do the other
            // getString calls here.
            if (jsonObject.getString("is_animated").toBoolean()) {
                viewholder.iv_stickers_anim.visibility = View.VISIBLE
            } else {
                viewholder.iv_stickers_anim.visibility = View.GONE
            }

            // A new Mainsticker_Adapter and a five-column GridLayoutManager are built on every
            // bind, replacing those of the recycled row.
            val mainsticker_adapter = Mainsticker_Adapter(context, jsonObject)
            viewholder.rv_main_sticker.layoutManager = GridLayoutManager(context, 5)
            viewholder.rv_main_sticker.adapter = mainsticker_adapter


            // Listeners are set again on every bind, so each one captures the jsonObject of the
            // position currently shown.
            viewholder.container.setOnClickListener {
                val intent = Intent(context, StickerPackListActivity::class.java)
                intent.putExtra("stickerdata", jsonObject.toString())
                context.startActivity(intent)

            }

            viewholder.ll_add.setOnClickListener {
                // The check is on the path named after the identifier, not on the identifier.zip
                // file that downloadpack saves, so the archive alone does not count as the pack
                // being present.
                val filepath = context.getExternalFilesDir(null)!!.path + "/" + jsonObject.getString("identifier")
                val isfileexists = File(filepath).exists()

                if (!isfileexists) {
                    // Example: with identifier "cats", the archive is fetched from
                    // SplashActivity.baseurl + "cats" and saved as cats.zip in the external files
                    // directory.
                    val sticker_link =
                        SplashActivity.baseurl + jsonObject.getString("identifier")
                    val dirpath = context.getExternalFilesDir(null)!!.path
                    val filename = jsonObject.getString("identifier")
                    downloadpack(sticker_link, dirpath, filename, jsonObject)
                } else {
                    // The pack is already on disk, so WhatsApp's ENABLE_STICKER_PACK action gets
                    // the pack id, name and this app's content provider authority.
                    val intent = Intent()
                    intent.action =
                        "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
                    intent.putExtra(
                        "sticker_pack_id",
                        jsonObject.getString("identifier")
                    )
                    intent.putExtra("sticker_pack_name", jsonObject.getString("name"))
                    intent.putExtra(
                        "sticker_pack_authority",
                        "com.solterex.stickerly.stickermaker.stickercontentprovider"
                    )
                    try {
                        // Request code 200 lets the hosting Activity tell this result apart in
                        // onActivityResult; if no app handles the action, the exception is logged
                        // and a toast is shown.
                        context.startActivityForResult(intent, 200)
                    } catch (e: ActivityNotFoundException) {
                        Log.e("adderror", e.message.toString())
                        Toast.makeText(context, "error", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return stickerlist.size
    }

    // Null entries in the list are banner ad slots.
    override fun getItemViewType(position: Int): Int {
        return if (stickerlist.get(position) == null) 1 else 0
    }

    class ViewHolder(view: View, viewtype: Int) : RecyclerView.ViewHolder(view) {
        var container = view.findViewById<LinearLayout>(R.id.sticker_store_row_container)
        var iv_stickers_anim = view.findViewById<ImageView>(R.id.iv_stickers_anim)
        var tv_pack_title = view.findViewById<TextView>(R.id.tv_pack_title)
        var tv_publisher = view.findViewById<TextView>(R.id.tv_publisher)
        var tv_stickersize = view.findViewById<TextView>(R.id.tv_stickersize)
        var tv_sticker_count = view.findViewById<TextView>(R.id.tv_sticker_count)
        var ll_add = view.findViewById<LinearLayout>(R.id.ll_add)
        var rv_main_sticker = view.findViewById<RecyclerView>(R.id.rv_main_sticker)
        var fl_banner = view.findViewById<FrameLayout>(R.id.fl_banner)
    }

    /**
     * Saves the archive as fileName.zip inside dirpath and, on success, passes its full path to
     * Unzip; the dialog is deliberately left open for the extraction step.
     */
    fun downloadpack(
        url: String,
        dirpath: String,
        fileName: String,
        mainstickermodel: JSONObject
    ) {
        download_dialog.show()
        AndroidNetworking.download(url, dirpath, "$fileName.zip")
            .setTag("downloadTest")
            .setPriority(Priority.MEDIUM)
            .build()
            .setDownloadProgressListener(object : DownloadProgressListener {
                override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                    // Total size may be unknown (-1) or below 100 bytes
                    if (totalBytes / 100 > 0) {
                        // Example: totalBytes 5000 gives a step of 50, so 2500 bytes downloaded
                        // sets the progress to 50.
                        download_dialog.setprogress(bytesDownloaded / (totalBytes / 100))
                    }
                }
            })
            .startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    Unzip(context,download_dialog,mainstickermodel).execute("$dirpath/$fileName.zip")
                }

                override fun onError(anError: ANError) {
                    download_dialog.dismiss()
                    Toast.makeText(context, "error", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Extracts the downloaded archive into the external files directory. Afterwards it asks
     * WhatsApp to enable the pack described by mainstickermodel.
     */
    class Unzip(
        var context: Context,
        var progressDialog: Download_Dialog,
        var mainstickermodel: JSONObject
        ) : CoroutinesAsyncTask<String?, Int?, String?>() {

        // Rejects zip entries that would resolve outside the destination directory.
        @Throws(IOException::class)
        fun newFile(destinationDir: File, zipEntry: ZipEntry): File {
            val destFile = File(destinationDir, zipEntry.name)
            val destDirPath = destinationDir.canonicalPath
            val destFilePath = destFile.canonicalPath
            // Canonical paths resolve ".." segments first, and the appended separator keeps a
            // sibling such as "files2" from passing as inside "files".
            if (!destFilePath.startsWith(destDirPath + File.separator)) {
                throw IOException("Entry is outside of the target dir: " + zipEntry.name)
            }
            return destFile
        }

        override fun doInBackground(vararg params: String?): String? {
            val filepath: String = params[0]!!

            val zipFile = File(filepath)
            // The archive's compressed size in bytes, used only as the denominator of the
            // progress.
            val length: Int = zipFile.length().toString().toInt()
            var read = 0
            val buffer = ByteArray(1024)
            // Progress starts 50 bytes ahead: with a 1000-byte archive, after 450 bytes read, the
            // progress is 100*500/1000 = 50. Bytes counted are uncompressed, so the progress can pass 100.
            var total: Long = 50
            val fis: InputStream = FileInputStream(zipFile)
            val zis: ZipInputStream = ZipInputStream(fis)
            var ze: ZipEntry? = zis.nextEntry
            while (ze != null) {
                // Every entry is placed under the external files directory itself, so the
                // archive's own entry paths decide where the pack's files end up.
                val newFile: File = newFile(File(context.getExternalFilesDir(null)!!.path), ze)

                if (!ze.isDirectory) {
                    // Parent directories are created here because an archive may list a file
                    // without first listing its directory entry.
                    val parent = newFile.parentFile
                    if (!parent.isDirectory && !parent.mkdirs()) {
                        throw IOException("Failed to create directory $parent")
                    }
                    val fos = FileOutputStream(newFile)
                    // read returns -1 at the end of the current entry, ending this loop; nextEntry
                    // then moves on to the following entry.
                    while (zis.read(buffer).also { read = it } > 0) {
                        total += read
                        // Progress is published once per buffer of up to 1024 bytes.
                        publishProgress((100 * total / length).toInt())
                        fos.write(buffer, 0, read)
                    }
                    fos.close()
                } else {
                    if (!newFile.isDirectory && !newFile.mkdirs()) {
                        throw IOException("Failed to create directory $newFile")
                    }
                }
                ze = zis.nextEntry
            }
            zis.closeEntry()
            zis.close()
            // The result is always null and onPostExecute does not use it.
            return null
        }

        /**
         * Closes the dialog, then asks WhatsApp to enable the pack with no request code, so no
         * result comes back. After that it shows the interstitial stored on SplashActivity if one
         * is loaded.
         */
        override fun onPostExecute(result: String?) {
            progressDialog.dismiss()
            val intent = Intent()
            intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
            intent.putExtra("sticker_pack_id", mainstickermodel.getString("identifier"))
            intent.putExtra("sticker_pack_name", mainstickermodel.getString("name"))
            intent.putExtra(
                "sticker_pack_authority",
                "com.solterex.stickerly.stickermaker.stickercontentprovider")
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "error", Toast.LENGTH_LONG).show()
            }

            if (SplashActivity.mInterstitialAd != null) {
                // The cast holds for this adapter's downloads, which pass the adapter's Activity;
                // any other Context would throw ClassCastException.
                SplashActivity.mInterstitialAd!!.show(context as Activity)
            }
            super.onPostExecute(result)
        }
    }
}
