/*
 * Turns a chosen image into a cut-out and passes it to the sticker editor. onCreate decodes the
 * image path from the intent into previewbitmap and mainbitmap, and the bottom bar routes every
 * tap through setbottom. setbottom highlights one tab and starts its cut: trimming in TrimView,
 * segmentation with the HMS ML kit, or a square crop with uCrop. Each finished cut stores its
 * bitmap in previewbitmap and calls setbottom("null"), which resets the bar, shows mainbitmap
 * again and launches StickereditActivity. If the editor returns RESULT_OK, this activity returns
 * RESULT_OK to its own caller and finishes.
 */
package com.solterex.stickerly.stickermaker.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.views.TrimView
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.activity_sticekrmaker.*
import java.io.File
import java.io.IOException

class StickermakerActivity : AppCompatActivity(),TrimView.Manualbitmap {
    /**
     * File path from the launching intent, used both to decode the preview and as the uCrop
     * source.
     */
    var previewuri: String = ""
    /**
     * Registered while the activity is constructed, before it starts. Only an OK result is passed
     * back and closes this screen; any other result leaves it open.
     */
    var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticekrmaker)
        // The "!!" makes a launch without the "previewuri" extra throw here.
        previewuri = intent.getStringExtra("previewuri")!!
        previewbitmap = BitmapFactory.decodeFile(previewuri)
        // mainbitmap keeps the uncut image, because cuts replace only previewbitmap. That lets
        // setbottom("null") show the original while the cut result stays in previewbitmap.
        mainbitmap=previewbitmap
        iv_preview.setImageBitmap(previewbitmap)

        rl_menualcut.setOnClickListener {
            setbottom("menual_cut")
        }
        rl_autocut.setOnClickListener {
            setbottom("auto_cut")
        }
        rl_shapecut.setOnClickListener {
            setbottom("shape_cut")
        }
        rl_squarecut.setOnClickListener {
            setbottom("square_cut")
        }
        tv_next.setOnClickListener {
            setbottom("next")
        }
        iv_maker_back.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Each call first resets all four tabs and hides their indicators, so at most one tab ends up
     * selected. "next", "null" and any unknown string leave none selected.
     */
    fun setbottom(click: String) {
        iv_menual_cut.setImageResource(R.drawable.ic_manual_crop_unselected)
        iv_auto_cut.setImageResource(R.drawable.ic_autocut_unselected)
        iv_shape_cut.setImageResource(R.drawable.ic_shape_crop_unselected)
        iv_square_cut.setImageResource(R.drawable.ic_square_crop_unselected)
        view_menual_cut.visibility = View.GONE
        view_auto_cut.visibility = View.GONE
        view_shape_cut.visibility = View.GONE
        view_square_cut.visibility = View.GONE

        when (click) {
            "menual_cut" -> {
                view_menual_cut.visibility = View.VISIBLE
                iv_menual_cut.setImageResource(R.drawable.ic_manual_crop_selected)
                trim_view.visibility=View.VISIBLE
                // This activity is passed as the Manualbitmap listener, so the trimmed bitmap
                // comes back through addOnSuccessListener.
                trim_view.setBitmap(previewbitmap,this)
                trim_view.setImageBitmap(previewbitmap)
                iv_preview.visibility= View.GONE

            }
            "auto_cut" -> {
                view_auto_cut.visibility = View.VISIBLE
                iv_auto_cut.setImageResource(R.drawable.ic_autocut_selected)
                Autocut()
            }
            "shape_cut" -> {
                view_shape_cut.visibility = View.VISIBLE
                iv_shape_cut.setImageResource(R.drawable.ic_shape_crop_selected)
            }
            "square_cut" -> {
                view_square_cut.visibility = View.VISIBLE
                iv_square_cut.setImageResource(R.drawable.ic_square_crop_selected)
                // uCrop writes the 1:1 result, capped at 1024x1024, to this cache path and reports
                // back through onActivityResult with UCrop.REQUEST_CROP.
                val file = File(cacheDir.toString()+"/square_cropped/")
                UCrop.of(Uri.fromFile(File(previewuri)), Uri.fromFile(file))
                    .withAspectRatio(1f, 1f).withMaxResultSize(1024, 1024)
                    .start(this@StickermakerActivity)
            }
            "next" -> {
                // Opens the editor without a cut, so previewbitmap keeps whatever it last held.
                val intent = Intent(this@StickermakerActivity, StickereditActivity::class.java)
                resultLauncher.launch(intent)
            }
            // A cut has finished: reset the selection, show the original image and open the editor
            "null" -> {
                iv_menual_cut.setImageResource(R.drawable.ic_manual_crop_unselected)
                iv_auto_cut.setImageResource(R.drawable.ic_autocut_unselected)
                iv_shape_cut.setImageResource(R.drawable.ic_shape_crop_unselected)
                iv_square_cut.setImageResource(R.drawable.ic_square_crop_unselected)
                view_menual_cut.visibility = View.GONE
                view_auto_cut.visibility = View.GONE
                view_shape_cut.visibility = View.GONE
                view_square_cut.visibility = View.GONE
                trim_view.visibility=View.GONE
                iv_preview.visibility= View.VISIBLE
                iv_preview.setImageBitmap(mainbitmap)
                val intent = Intent(this@StickermakerActivity, StickereditActivity::class.java)
                resultLauncher.launch(intent)


            }
        }
    }
    /**
     * Segments the current previewbitmap with the settings shown. On success the foreground bitmap
     * replaces previewbitmap and the editor opens. On failure a short toast appears and
     * previewbitmap is unchanged.
     */
    fun Autocut() {
        val setting: MLImageSegmentationSetting =
            MLImageSegmentationSetting.Factory().setExact(false).setAnalyzerType(0).setScene(0).create()
        val analyzer: MLImageSegmentationAnalyzer =
            MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting)
        val frame = MLFrame.fromBitmap(previewbitmap)

        analyzer.asyncAnalyseFrame(frame).addOnSuccessListener {
            try {
                // The analyzer is built for this one frame and is stopped once it answers.
                analyzer.stop()
                iv_preview.setImageBitmap(null)
                // Throws if the analyzer returned no foreground.
                previewbitmap=it.foreground!!

                setbottom("null")
            } catch (e: IOException) {

            }
        }.addOnFailureListener {
            try { analyzer.stop() } catch (e: IOException) { }
            Toast.makeText(applicationContext, "Fail", Toast.LENGTH_SHORT).show()
        }

    }

    companion object{
        /**
         * Both live in the companion object, so they outlive any one activity instance. Reading
         * them before onCreate assigns them throws UninitializedPropertyAccessException.
         */
        lateinit var previewbitmap: Bitmap
        lateinit var mainbitmap: Bitmap
    }

    /**
     * TrimView callback: stores the trimmed bitmap, clears the trim view, then takes the shared
     * "null" path that reopens the editor.
     */
    override fun addOnSuccessListener(bitmap: Bitmap?) {
        previewbitmap=bitmap!!
        trim_view.clear()
        setbottom("null")
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only uCrop results are handled here. The output file is decoded into previewbitmap
        // before setbottom("null") opens the editor. The error branch checks resultCode alone, not
        // the request code.
        if (resultCode == RESULT_OK && requestCode==UCrop.REQUEST_CROP) {

            val uri = UCrop.getOutput(data!!)
            val path = uri!!.path
            var sourceFile = File(path)
            previewbitmap=BitmapFactory.decodeFile(sourceFile.absolutePath)
            setbottom("null")
        }else if(resultCode==UCrop.RESULT_ERROR){
            val cropError = UCrop.getError(data!!)
            cropError!!.printStackTrace()
        }
    }
}
