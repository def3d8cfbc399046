package com.solterex.stickerly.stickermaker.fileutils

import android.graphics.BitmapFactory
import id.zelory.compressor.compressFormat
import id.zelory.compressor.constraint.Constraint
import id.zelory.compressor.loadBitmap
import id.zelory.compressor.overWrite
import java.io.File

/**
 * Letterboxes the image onto a transparent canvas of exactly the required size.
 */
class ScaleToConstraint(private val requiredWidth : Float, private val requiredHeight : Float,private val requiredFileSize : Int) : Constraint{
    override fun isSatisfied(imageFile: File): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, options)

        // Only an exact pixel match passes; a fractional required size never equals an integer
        // dimension, so such files are always rescaled.
        return (options.outWidth.toFloat() == requiredWidth && options.outHeight.toFloat() == requiredHeight)
    }

    override fun satisfy(imageFile: File): File {
        return overWrite(imageFile,
            scaleTo(
                loadBitmap(imageFile),
                requiredWidth,
                requiredHeight,
                requiredFileSize,
                imageFile.compressFormat()))

    }
}
