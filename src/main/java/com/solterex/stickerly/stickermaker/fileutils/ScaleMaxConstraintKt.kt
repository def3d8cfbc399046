@file:JvmName("ScaleMaxConstraintKt")

package com.solterex.stickerly.stickermaker.fileutils

import android.graphics.Bitmap
import id.zelory.compressor.constraint.Compression

fun scaleDown(bitmap: Bitmap, maxWidth: Float, maxHeight: Float): Bitmap {
    // The larger ratio wins, so shrinking happens only when both sides exceed the bounds:
    // 1024x2048 into 512x512 gives 0.5, producing 512x1024.
    var ratio = Math.max(maxWidth / bitmap.width, maxHeight / bitmap.height)

    if (ratio >= 1) {
        return bitmap
    }

    println("ScaleDownConstraint width :  " +bitmap.width + ", height : " +bitmap.height)



    val width = Math.round(ratio * bitmap.width)
    val height = Math.round(ratio * bitmap.height)
    val newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
    try
    {
        // createScaledBitmap can return the source itself, which must not be recycled.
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
