package com.solterex.stickerly.stickermaker.fileutils

import android.graphics.BitmapFactory
import id.zelory.compressor.constraint.Constraint
import id.zelory.compressor.loadBitmap
import id.zelory.compressor.overWrite
import java.io.File

class ScaleDownConstraint(private val maxWidth : Float, private val maxHeight : Float) : Constraint{
    override fun isSatisfied(imageFile: File): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, options)

        // Passes when either side fits, matching scaleDown's larger ratio: 4000x300 against
        // 512x512 passes because the height fits.
        return (options.outWidth <= maxWidth || options.outHeight <= maxHeight)
    }

    override fun satisfy(imageFile: File): File {
        return overWrite(imageFile,scaleDown(loadBitmap(imageFile),maxWidth,maxHeight))

    }
}
