/*
 * Lets the user trace a freehand outline over an image and cuts that shape out of a bitmap. Each
 * touch is stored twice: in view coordinates in drawPoints, which onDraw strokes, and scaled to
 * bitmap coordinates in cutPoints, which also widen a bounding box. When the finger lifts,
 * processedBitmap fills the traced shape as a mask, keeps only the bitmap pixels under it, crops
 * to the box and passes the result to the Manualbitmap listener. setBitmap must be called before
 * the first touch.
 */
package com.solterex.stickerly.stickermaker.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

class TrimView : AppCompatImageView, View.OnTouchListener {

    val TAG = this.javaClass.simpleName
    var bitmapMain: Bitmap? = null
    /**
     * Bounding box of the traced points in bitmap coordinates; upY is the top edge and downY the
     * bottom, each clamped to the bitmap.
     */
    private var leftX = 0
    private var rightX = 0
    private var upY = 0
    private var downY = 0
    /**
     * Set on every touch and cleared by processedBitmap, which returns null while it is false.
     */
    var isTrimmed = false
    lateinit var manualbitmap: Manualbitmap
    private var paint: Paint
    lateinit var mContext: Context

    constructor(c: Context) : super(c) {
        mContext = c
        isFocusable = true
        isFocusableInTouchMode = true
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.pathEffect = DashPathEffect(floatArrayOf(10f, 20f), 0f)
        paint.strokeWidth = 10f
        paint.color = Color.WHITE
        setOnTouchListener(this)
        drawPoints = ArrayList()
        cutPoints = ArrayList()
    }


    /**
     * Same setup as the one-argument constructor except for the dash effect, so strokes here are
     * solid.
     */
    constructor(context: Context,  attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        isFocusable = true
        isFocusableInTouchMode = true
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 10f
        paint.color = Color.WHITE
        setOnTouchListener(this)
        drawPoints = ArrayList()
        cutPoints = ArrayList()
    }

    fun setBitmap(bit: Bitmap?, manualbitmap: Manualbitmap) {
        bitmapMain = bit
        this.manualbitmap = manualbitmap
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var point: Point?
        var next: Point
        val path = Path()
        var start = true
        // Steps two points at a time: the first point starts the path, each later point is a curve
        // control with the following point as its end, and a final unpaired point gets a straight
        // line. Five points give moveTo p0, quadTo p2→p3, lineTo p4.
        var i = 0
        while (i < drawPoints.size) {
            point = drawPoints[i]
            if (start) {
                start = false
                path.moveTo(point.x.toFloat(), point.y.toFloat())
            } else if (i < drawPoints.size - 1) {
                next = drawPoints[i + 1]
                path.quadTo(
                    point.x.toFloat(),
                    point.y.toFloat(),
                    next.x.toFloat(),
                    next.y.toFloat()
                )
            } else {
                path.lineTo(point.x.toFloat(), point.y.toFloat())
            }
            i += 2
        }
        canvas.drawPath(path, paint)
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        setTrimCheck(true)

        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_OUTSIDE || event.action == MotionEvent.ACTION_CANCEL) {
            // Ending the gesture builds the cut-out immediately; the lift position itself is not
            // recorded.
            manualbitmap.addOnSuccessListener(processedBitmap)
            return true
        }

        // Map view coordinates onto bitmap coordinates
        val touchX = event.x.toInt()
        val touchY = event.y.toInt()
        // Scales by bitmap size over view size with integer division: a 1000-wide bitmap in a
        // 500-wide view maps touchX 120 to x 240.
        val x: Int = bitmapMain!!.width * touchX / width
        val y: Int = bitmapMain!!.height * touchY / height
        // Only a stroke on a cleared view starts the box; a later stroke widens it, as the mask
        // takes every point.
        if (event.action == MotionEvent.ACTION_DOWN && cutPoints.isEmpty()) {
            leftX = x
            rightX = x
            downY = y
            upY = y
        }

        val drawPoint = Point()
        val cutPoint = Point()
        drawPoint.x = touchX
        drawPoint.y = touchY
        cutPoint.x = x
        cutPoint.y = y
        // Widen the box to include the point, clamping to the bitmap; x = -5 sets leftX to 0.
        if (x < leftX) {
            leftX = if (x < 0) 0 else x
        }
        if (x > rightX) {
            rightX = if (x > bitmapMain!!.width) bitmapMain!!.width else x
        }
        if (y > downY) {
            downY = if (y > bitmapMain!!.height) bitmapMain!!.height else y
        }
        if (y < upY) {
            upY = if (y < 0) 0 else y
        }
        drawPoints.add(drawPoint)
        cutPoints.add(cutPoint)
        invalidate()
        return true
    }

    fun clear() {
        leftX = 0
        rightX = 0
        upY = 0
        downY = 0
        isTrimmed = false
        drawPoints = ArrayList()
        cutPoints = ArrayList()
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        invalidate()
    }

    fun setTrimCheck(bool: Boolean) {
        isTrimmed = bool
    }

    /**
     * Copies a rectangle starting at (start_x, start_y) into a new bitmap; a negative start
     * becomes 0 and a size larger than the source shrinks to the source size. When both starts are
     * negative the source itself is returned.
     */
    @Throws(Exception::class)
    fun extractBitmap(source: Bitmap, start_x: Int, start_y: Int, out_width: Int, out_height: Int): Bitmap {
        if (start_x >= 0 || start_y >= 0) {
            var new_x = if (start_x >= 0) start_x else 0
            var new_y = if (start_y >= 0) start_y else 0

            var true_width =
                if (out_width <= source.width) out_width else source.width
            var true_heigth =
                if (out_height <= source.height) out_height else source.height

            val retbitmap = Bitmap.createBitmap(true_width, true_heigth, Bitmap.Config.ARGB_8888)
            val pixels = IntArray(true_width * true_heigth)
            source.getPixels(
                pixels,
                0,
                true_width,
                new_x,
                new_y,
                true_width,
                true_heigth
            )
            retbitmap.setPixels(pixels, 0, true_width, 0, 0, true_width, true_heigth)

            return retbitmap
        }
        return source
    }

    val processedBitmap: Bitmap?
        get() {
            var result: Bitmap? = null
            if (isTrimmed) {
                setTrimCheck(false)
                // Box size in bitmap pixels: leftX 100 and rightX 400 give a width of 300.
                val newWidth = rightX - leftX
                val newHeight = downY - upY
                result = Bitmap.createBitmap(
                    bitmapMain!!.width,
                    bitmapMain!!.height,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(result)
                val paint = Paint()
                canvas.drawBitmap(bitmapMain!!, 0f, 0f, paint)
                // DST_IN keeps the drawn bitmap only where the mask is opaque, so everything
                // outside the traced shape becomes transparent.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                canvas.drawBitmap(markedRegion, 0f, 0f, paint)
                try {
                    // If cropping throws, for example on a zero-wide box from a single tap, the
                    // exception is printed and the uncropped masked bitmap is returned.
                    result = extractBitmap(result!!, leftX, upY, newWidth, newHeight)
                    return result
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return result
        }

    /**
     * Fills the closed traced shape with the default opaque fill paint on a transparent bitmap the
     * size of the source; needs at least one cut point.
     */
    val markedRegion: Bitmap
        get() {
            val result = Bitmap.createBitmap(
                bitmapMain!!.width,
                bitmapMain!!.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(result)
            val paint = Paint()
            paint.isAntiAlias = true
            val path = Path()

            path.moveTo(cutPoints[0].x.toFloat(), cutPoints[0].y.toFloat())

            // Joins each neighbouring pair with a quadratic segment whose control point is the
            // first of the pair, then curves back to the start. Three points give quadTo p0→p1,
            // quadTo p1→p2, quadTo p2→p0.
            var iq = 0
            if (cutPoints.size - 1 > 0) {
                do {
                    val j = iq + 1
                    path.quadTo(
                        cutPoints[iq].x.toFloat(),
                        cutPoints[iq].y.toFloat(),
                        cutPoints[j].x.toFloat(),
                        cutPoints[j].y.toFloat()
                    )
                    iq = j
                } while (j < cutPoints.size - 1)
            }
            path.quadTo(
                cutPoints[cutPoints.size - 1].x.toFloat(),
                cutPoints[cutPoints.size - 1].y.toFloat(),
                cutPoints[0].x.toFloat(),
                cutPoints[0].y.toFloat()
            )
            canvas.drawPath(path, paint)
            return result
        }

    /**
     * Receives the cut-out when a gesture ends; it is null if no trace was pending.
     */
    interface Manualbitmap {
        fun addOnSuccessListener(finalbitmap: Bitmap?)
    }

    /**
     * The point lists live on the companion, so every TrimView instance shares them; each
     * constructor and clear() replaces both.
     */
    companion object {
        lateinit var cutPoints: MutableList<Point>
        lateinit var drawPoints:MutableList<Point>

    }
}
