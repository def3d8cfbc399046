/*
 * Shows the sticker maker's preview bitmap in a photo editor where the user can lay emoji,
 * stickers and coloured text over it, then saves the result as a sticker. onCreate builds one
 * PhotoEditor over the view and wires the emoji sheet, sticker sheet and text dialog so each pick
 * is added to that editor. The save button flattens the editor into a bitmap and hands it to
 * SaveImage, which writes it in the background and then, on the main thread, compresses it, asks
 * for a pack, updates the sticker JSON and replaces the creation list's adapter. The screen reads
 * and resets static bitmaps on StickermakerActivity, so those must be set before it starts.
 */
package com.solterex.stickerly.stickermaker.activity

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.adapter.Mycreation_ListAdapter
import com.solterex.stickerly.stickermaker.fragment.EmojiBSFragment
import com.solterex.stickerly.stickermaker.fragment.Mycreation_Fragment
import com.solterex.stickerly.stickermaker.fragment.StickerBSFragment
import com.solterex.stickerly.stickermaker.fragment.TextEditorDialogFragment
import com.solterex.stickerly.stickermaker.helper.All_Ads
import com.solterex.stickerly.stickermaker.helper.CoroutinesAsyncTask
import com.solterex.stickerly.stickermaker.helper.ImageClass
import com.solterex.stickerly.stickermaker.helper.KotlinJavaDelegation
import com.solterex.stickerly.stickermaker.helper.StickerJSON
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ja.burhanrashid52.photoeditor.OnSaveBitmap
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.TextStyleBuilder

import java.io.File

class StickereditActivity : AppCompatActivity() {

/**
 * Both sheets are kept as fields so the listeners attached in onCreate stay on the same instances
 * that showBottomSheetDialogFragment later displays.
 */
val emojiBSFragment:EmojiBSFragment = EmojiBSFragment()
    val stickerBSFragment:StickerBSFragment = StickerBSFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticekredit)

        // The editor's base image comes from the static preview bitmap rather than from the
        // intent.
        findViewById<PhotoEditorView>(R.id.photoEditorView).source.setImageBitmap(StickermakerActivity.previewbitmap)

        val fl_banner: FrameLayout = findViewById(R.id.fl_edit_banner)
        All_Ads.anchored_adaptive_banner(this, fl_banner)
// This single editor is captured by every listener below, so emoji, stickers, text and the final
// save all act on the same layered view; pinch scaling is enabled for text.
val mPhotoEditor = PhotoEditor.Builder(this, findViewById<PhotoEditorView>(R.id.photoEditorView))
           .setPinchTextScalable(true)
           .build()

        findViewById<RelativeLayout>(R.id.rl_set_emoji).setOnClickListener{
                showBottomSheetDialogFragment(emojiBSFragment)

        }

        findViewById<ImageView>(R.id.iv_create_back).setOnClickListener{
            onBackPressed()
        }
        findViewById<RelativeLayout>(R.id.rl_set_sticker).setOnClickListener{
            showBottomSheetDialogFragment(stickerBSFragment)
        }

        findViewById<RelativeLayout>(R.id.rl_set_text).setOnClickListener{
            TextEditorDialogFragment.show(this).setOnTextEditorListener(object : TextEditorDialogFragment.TextEditor{
                override fun onDone(inputText: String?, colorCode: Int) {

                        // Only the chosen colour is set on the style; everything else keeps the
                        // builder's defaults.
                        val textStyleBuilder = TextStyleBuilder()
                        textStyleBuilder.withTextColor(colorCode)
                        mPhotoEditor.addText(inputText!!, textStyleBuilder)

                }
            })

        }
        emojiBSFragment.setEmojiListener(object :EmojiBSFragment.EmojiListener{
            override fun onEmojiClick(emojiUnicode: String?) {
                mPhotoEditor.addEmoji(emojiUnicode!!)
            }
        })
        stickerBSFragment.setStickerListener(object :StickerBSFragment.StickerListener{
            override fun onStickerClick(bitmap: Bitmap?) {
                mPhotoEditor.addImage(bitmap!!)
            }
        })
        // The editor merges its layers into one bitmap, and the file work then moves into
        // SaveImage instead of running in this callback.
        findViewById<TextView>(R.id.tv_save).setOnClickListener{
            mPhotoEditor.saveAsBitmap(object : OnSaveBitmap {
                override fun onBitmapReady(bitmap: Bitmap) {
                SaveImage(this@StickereditActivity,bitmap).execute()

                }

            })
        }
    }

    override fun onBackPressed() {
        // Leaving resets the preview to mainbitmap, so overlays added here are not carried back
        // into StickermakerActivity's preview.
        StickermakerActivity.previewbitmap=StickermakerActivity.mainbitmap
        super.onBackPressed()
    }
    /**
     * Returns without showing when the fragment is null or already added, so repeated taps do not
     * open the same sheet twice.
     */
    private fun showBottomSheetDialogFragment(fragment: BottomSheetDialogFragment?) {
        if (fragment == null || fragment.isAdded) {
            return
        }
        fragment.show(supportFragmentManager, fragment.tag)
    }
    /**
     * Writes the edited bitmap to a file off the main thread, then compresses it, asks for the
     * pack and records the sticker in the JSON.
     */
    class SaveImage(
        var stickereditActivity: StickereditActivity,
        var bitmap: Bitmap
    ) : CoroutinesAsyncTask<String, Int, String>() {
        /**
         * Set in doInBackground and read in onPostExecute, so it relies on the background step
         * having run first.
         */
        lateinit var file1: File

        /**
         * The params are ignored and null is returned; the result only marks that the write
         * finished.
         */
        override fun doInBackground(vararg params: String?): String? {
            val file: File = ImageClass.getImageFileForSticker(stickereditActivity)
            ImageClass.saveBitmapToFileForSticker(bitmap, file)
file1=file
            return null
        }


        override fun onPostExecute(result: String?) {
                // If the file was not written, nothing further happens and no message is shown.
                if (file1.exists()){

                    // A null error means compression succeeded and resultFile is the compressed
                    // sticker used for the rest of the chain.
                    ImageClass.compressImageForSticker(stickereditActivity,file1) { error, resultFile ->
                            if (error== null){
                                KotlinJavaDelegation.showSelectionDialog(stickereditActivity) { packName, isNewStickerPack ->

                                    // A new pack gets its own compressed tray icon; otherwise the sticker file is passed as the icon
                                    if (isNewStickerPack) {
                                        ImageClass.compressImageForIcon(stickereditActivity, File(resultFile.absolutePath)) { iconError, iconFile ->

                                            if (iconError == null) {
                                                // The JSON update returns a file that feeds a new
                                                // adapter, which replaces the one on the static
                                                // creation list so it shows the new sticker.
                                                val file = StickerJSON.getUpdatedJSONWith(stickereditActivity,iconFile.absolutePath,resultFile.absolutePath,packName,"Cubes")
                                                val cubeListAdapter = Mycreation_ListAdapter(stickereditActivity, file)
                                                Mycreation_Fragment.creation_list.adapter = cubeListAdapter
                                            } else {
                                                Toast.makeText(stickereditActivity,"Please check image",Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    }else{
                                        // For an existing pack the same compressed sticker path is
                                        // passed in both path positions.
                                        val file = StickerJSON.getUpdatedJSONWith(stickereditActivity,resultFile.absolutePath,resultFile.absolutePath,packName,"Cubes")
                                        val cubeListAdapter = Mycreation_ListAdapter(stickereditActivity, file)
                                        Mycreation_Fragment.creation_list.adapter = cubeListAdapter
                                    }
                                    // The screen closes once the user closes the dialog.
                                    KotlinJavaDelegation.showDialog(stickereditActivity,"Success!","Sticker created successfully","OK")
                                        .onDismiss { stickereditActivity.finish() }

                                    // The OK result is set as soon as a pack is chosen, while
                                    // finishing waits for the success dialog to be dismissed.
                                    stickereditActivity.setResult(Activity.RESULT_OK)
                                }
                            }else{

                                Toast.makeText(stickereditActivity,"Please check image",Toast.LENGTH_SHORT).show()
                            }
                    }

                }
            super.onPostExecute(result)

        }
    }
}
