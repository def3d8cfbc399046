/*
 * Fits an image into an exact canvas size for the Compressor library. isSatisfied compares the
 * stored bounds with the required size exactly. satisfy decodes the file, and scaleTo finds the
 * largest size with the same aspect ratio that fits the canvas, centres it on a new transparent
 * ARGB_8888 bitmap of the required size, and the result is written back over the file.
 */
package com.solterex.stickerly.stickermaker.fileutils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import id.zelory.compressor.compressFormat
import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.Constraint
import id.zelory.compressor.loadBitmap
import id.zelory.compressor.overWrite
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

class ScaleToConstraint(private val requiredWidth : Float, private val requiredHeight : Float,private val requiredFileSize : Int) : Constraint{
    override fun isSatisfied(imageFile: File): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, options)

        return (options.outWidth.toFloat() == requiredWidth && options.outHeight.toFloat() == requiredHeight)
    }

    override fun satisfy(imageFile: File): File {
        // The bitmap is decoded fresh, and the format is taken from the file with compressFormat()
        // before both are passed to scaleTo.
        return overWrite(imageFile,
            scaleTo(
                loadBitmap(imageFile),
                requiredWidth,
                requiredHeight,
                requiredFileSize,
                imageFile.compressFormat()))

    }
}

private fun compressImage(image: Bitmap, requiredFileSize: Int, compressFormat: Bitmap.CompressFormat): Bitmap {
    val os = ByteArrayOutputStream()
    image.compress(compressFormat, 100, os)
    var compressQuality = 95 // quality decreasing by 5 every loop.
    while (os.toByteArray().size / 1024 > requiredFileSize) {
        os.reset()
        image.compress(compressFormat, compressQuality, os)
        compressQuality -= 5
    }

    val bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(os.toByteArray()), null, null)
    return bitmap!!

}

fun scaleTo(originalBitmap: Bitmap, width: Float, height: Float, requiredFileSize: Int, compressFormat: Bitmap.CompressFormat): Bitmap {
    // Comparing the source's width-to-height ratio with the target's decides which side fills the
    // canvas: a 200x100 source in 512x512 has ratio 2 >= 1, so it becomes 512x256.
    val ratio = originalBitmap.width.toFloat() / originalBitmap.height
    val newWidth : Float
    val newHeight : Float

    if (ratio>=width/height){
        newWidth = width
        newHeight = width / ratio
    } else {
        newWidth = height * ratio
        newHeight = height
    }


    // The leftover space is split evenly: for 512x256 in 512x512, outX is 0 and outY is (512 -
    // 256) / 2 = 128.
    val outX = if(newWidth < width) (width.toInt() - newWidth.toInt()) / 2 else 0
    val outY = if(newHeight < height) (height.toInt() - newHeight.toInt()) / 2 else 0
    // Rect takes left, top, right and bottom, so the next two lines replace the constructor's
    // right and bottom with offset plus size, giving 0,128,512,384 in the example.
    val destination = Rect(outX, outY, newWidth.toInt(), newHeight.toInt())

    destination.bottom = outY + newHeight.toInt()
    destination.right = outX + newWidth.toInt()

    val outbmp: Bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(outbmp)

    // Clearing with PorterDuff.Mode.CLEAR and marking both bitmaps as having alpha keeps the
    // letterbox area transparent instead of filled.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    outbmp.setHasAlpha(true)
    originalBitmap.setHasAlpha(true)
    canvas.drawBitmap(originalBitmap, null, destination, null)


    return outbmp
}

/**
 *
 * Compression Extension used to scale the file
 */
fun Compression.scaleTo(width: Float, height: Float, requiredFileSize: Int,) {
    constraint(ScaleToConstraint(width, height, requiredFileSize))
}
