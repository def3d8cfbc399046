/*
 * Drives the sticker maker screen. A generated photo is handed to it through MainActivity's
 * gallery callback. Each cut mode (manual lasso, auto segmentation, plain next, square crop) must
 * put its result into StickermakerActivity.previewbitmap and start the editor. The shape mode only
 * changes its selection markers. The tests also check that the editor's OK result finishes the
 * maker, and that MainActivity answers the maker's result by switching to page 2. The last test
 * checks that two lasso strokes widen the cut to cover both.
 */
package com.solterex.stickerly.stickermaker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.solterex.stickerly.stickermaker.activity.StickereditActivity
import com.solterex.stickerly.stickermaker.activity.StickermakerActivity
import com.solterex.stickerly.stickermaker.views.TrimView
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** A 1600×1200 photo: white, with a red block from (600, 400) to (1000, 800). */
fun photo(): File {
    // ARGB_8888 keeps an alpha channel, so later checks can tell cut-away pixels (alpha 0) from
    // kept ones.
    val bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).apply { drawColor(Color.WHITE); drawRect(600f, 400f, 1000f, 800f, Paint().apply { color = Color.RED }) }
    // The PNG is written into the app's files directory, and its path is what the gallery callback
    // receives, as a tapped gallery image would be.
    return File(RuntimeEnvironment.getApplication().filesDir, "photo.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}

/** The maker as the gallery (page 1) starts it, from MainActivity's tap on the photo. */
fun startMaker(main: Activity): StickermakerActivity {
    // The pager is put on page 1, the create page, before the callback, as it would be after a
    // real tap in the gallery.
    main.findViewById<ViewPager>(R.id.vp_main).currentItem = 1
    (main as com.solterex.stickerly.stickermaker.activity.MainActivity).onclick(photo().path)
    // The maker is built from the very intent MainActivity started, so its extras match a real
    // launch.
    return Robolectric.buildActivity(StickermakerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
}

/** The editor the maker opened, if it opened one. */
fun openedEditor(maker: Activity): Intent? = shadowOf(maker).nextStartedActivity?.takeIf { it.component?.className == StickereditActivity::class.java.name }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MakerTest {
    private val server = startServer()

    @After
    fun stopServer() = server.stop()

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // Down time and event time are the same, with meta state 0. TrimView only sees the action
        // and coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
    }

    @Test
    fun manualCutOpensTheEditorWithTheLassoedRegionAndItsResultEndsTheMaker() {
        val main = startMain(server)
        val maker = startMaker(main)
        // Before any cut, the preview shows the same pixels as mainbitmap.
        assertTrue(StickermakerActivity.mainbitmap.sameAs((maker.findViewById<ImageView>(R.id.iv_preview).drawable as android.graphics.drawable.BitmapDrawable).bitmap))
        maker.findViewById<View>(R.id.rl_menualcut).performClick()
        val trim = maker.findViewById<TrimView>(R.id.trim_view)
        assertEquals(View.VISIBLE, trim.visibility)
        // 400×300 is a quarter of 1600×1200 on each side, so every view pixel maps to 4 photo
        // pixels.
        trim.layout(0, 0, 400, 300)
        // A triangle over the red block, in view pixels: the photo is four times as large.
        touch(trim, MotionEvent.ACTION_DOWN, 150f, 100f)
        touch(trim, MotionEvent.ACTION_MOVE, 250f, 100f)
        touch(trim, MotionEvent.ACTION_MOVE, 150f, 200f)
        // The lifted stroke ends the lasso; the maker then starts the editor.
        touch(trim, MotionEvent.ACTION_UP, 150f, 200f)
        val editor = openedEditor(maker)!!
        val cut = StickermakerActivity.previewbitmap
        // The view triangle (150,100), (250,100), (150,200) maps to (600,400), (1000,400),
        // (600,800). Its bounding box is 400×400, the red block exactly.
        assertEquals(400 to 400, cut.width to cut.height)
        // (40,40) lies near the triangle's right-angle corner, so it stays red. (360,360) is past
        // the hypotenuse (360+360 > 400), so it is transparent.
        assertEquals(Color.RED, cut.getPixel(40, 40))
        assertEquals(0, Color.alpha(cut.getPixel(360, 360)))

        // An OK result from the editor must make the maker finish with RESULT_OK.
        shadowOf(maker).receiveResult(editor, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(maker).resultCode)
        assertTrue(maker.isFinishing)
        // MainActivity answers the maker's OK result by moving the pager to page 2, the user's own
        // stickers.
        shadowOf(main).receiveResult(maker.intent, Activity.RESULT_OK, null)
        assertEquals(2, main.findViewById<ViewPager>(R.id.vp_main).currentItem)
    }

    @Test
    fun autoShapeSquareAndNextEachGiveTheEditorTheirImage() {
        val maker = startMaker(startMain(server))
        maker.findViewById<View>(R.id.tv_next).performClick()
        openedEditor(maker)!!
        // Next passes the photo on unchanged: the preview has the same pixels as the main bitmap.
        assertTrue(StickermakerActivity.previewbitmap.sameAs(StickermakerActivity.mainbitmap))

        maker.findViewById<View>(R.id.rl_autocut).performClick()
        // Segmentation runs asynchronously. The wait ends once previewbitmap is a different object
        // (!==) from mainbitmap, not merely one with different pixels.
        waitFor("the segmentation") { StickermakerActivity.previewbitmap !== StickermakerActivity.mainbitmap }
        openedEditor(maker)!!
        val foreground = StickermakerActivity.previewbitmap
        assertEquals(0, Color.alpha(foreground.getPixel(10, 10)))
        // (10,10) is white background and must be cut away. (800,600), the photo's centre, lies
        // inside the red block and must survive.
        assertEquals(Color.RED, foreground.getPixel(800, 600))

        maker.findViewById<View>(R.id.rl_shapecut).performClick()
        // The shape mode starts no activity; it only changes its selection marker and icon.
        assertNull(shadowOf(maker).peekNextStartedActivity())
        val markers = listOf(R.id.view_menual_cut, R.id.view_auto_cut, R.id.view_shape_cut, R.id.view_square_cut).map { maker.findViewById<View>(it).visibility }
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE), markers)
        assertEquals(R.drawable.ic_shape_crop_selected, shadowOf(maker.findViewById<ImageView>(R.id.iv_shape_cut).drawable).createdFromResId)

        maker.findViewById<View>(R.id.rl_squarecut).performClick()
        // The square mode starts uCrop for a result under UCrop.REQUEST_CROP.
        val crop = shadowOf(maker).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        // The cropper really runs under Robolectric, and its result code and intent are fed back
        // to the maker as its onActivityResult.
        shadowOf(maker).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        openedEditor(maker)!!
        val square = StickermakerActivity.previewbitmap
        // The square comes back 1024 wide and high. Its left edge, (5,512), falls on white
        // background, and its centre, (512,512), falls on the red block.
        assertEquals(1024 to 1024, square.width to square.height)
        assertEquals(Color.WHITE, square.getPixel(5, 512))
        assertEquals(Color.RED, square.getPixel(512, 512))
    }

    @Test
    fun aSecondStrokeBeforeAClearWidensTheCutToBothStrokes() {
        // TrimView is used on its own, with no activity. The callback keeps the last bitmap the
        // view delivers.
        val trim = TrimView(RuntimeEnvironment.getApplication())
        var cut: Bitmap? = null
        trim.setBitmap(BitmapFactory.decodeFile(photo().path), object : TrimView.Manualbitmap {
            override fun addOnSuccessListener(finalbitmap: Bitmap?) { cut = finalbitmap }
        })
        trim.layout(0, 0, 400, 300)
        // Two triangles with 50-pixel legs, at (150,100) and (300,200), and no clear between them.
        // Together they span x 150–350 and y 100–250 in view pixels, 200×150.
        for ((x, y) in listOf(150f to 100f, 300f to 200f)) {
            touch(trim, MotionEvent.ACTION_DOWN, x, y)
            touch(trim, MotionEvent.ACTION_MOVE, x + 50f, y)
            touch(trim, MotionEvent.ACTION_MOVE, x, y + 50f)
            touch(trim, MotionEvent.ACTION_UP, x, y + 50f)
        }
        // 200×150 view pixels times 4 gives 800×600 photo pixels, so the cut covers both strokes
        // and not just the last one.
        assertEquals(800 to 600, cut!!.width to cut!!.height)
    }
}
