/*
 * Limits image size for the Compressor library. isSatisfied reads only the stored dimensions, and
 * satisfy decodes the file, shrinks it with scaleDown and writes the result back over the same
 * file.
 */
package com.solterex.stickerly.stickermaker.fileutils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.Constraint
import id.zelory.compressor.loadBitmap
import id.zelory.compressor.overWrite
import java.io.File

class ScaleDownConstraint(private val maxWidth : Float, private val maxHeight : Float) : Constraint{
    override fun isSatisfied(imageFile: File): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, options)

        // Passes when either side is within its limit, so only a file that exceeds both limits is
        // rescaled.
        return (options.outWidth <= maxWidth || options.outHeight <= maxHeight)
    }

    override fun satisfy(imageFile: File): File {
        return overWrite(imageFile,scaleDown(loadBitmap(imageFile),maxWidth,maxHeight))

    }
}

fun scaleDown(bitmap: Bitmap, maxWidth: Float, maxHeight: Float): Bitmap {
    // The larger of the two factors fits only the tighter side: 2000x1000 against 512x512 gives
    // max(0.256, 0.512) = 0.512, so the result is 1024x512.
    var ratio = Math.max(maxWidth / bitmap.width, maxHeight / bitmap.height)

    // A factor of 1 or more means no shrinking is needed, so the same bitmap comes back unchanged.
    if (ratio >= 1) {
        return bitmap
    }

    println("ScaleDownConstraint width :  " +bitmap.width + ", height : " +bitmap.height)



    val width = Math.round(ratio * bitmap.width)
    val height = Math.round(ratio * bitmap.height)
    val newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
    try
    {
        // createScaledBitmap can return the source itself, so recycling is skipped in that case to
        // keep the returned bitmap usable.
        if (newBitmap !=  bitmap && !bitmap.isRecycled)
        {
            bitmap.recycle()
        }

    }
    catch (e : Exception)
    {

    }

    return newBitmap
}

/**
 *
 * Compression Extension used to scale down the file
 */
fun Compression.scaleDownConstraint(maxWidth : Int, maxHeight : Int) {
    constraint(ScaleDownConstraint(maxWidth.toFloat(), maxHeight.toFloat()))
}
