/*
 * Adds an orientation step to the Compressor library's constraint chain. isSatisfied reads the
 * file's EXIF orientation tag and fails only for the 90, 180 and 270 degree rotation values, and
 * satisfy rewrites the file from its decoded bitmap through overWrite.
 */
package com.solterex.stickerly.stickermaker.fileutils

import android.media.ExifInterface
import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.Constraint
import id.zelory.compressor.loadBitmap
import id.zelory.compressor.overWrite
import java.io.File

class OrientationConstraint :Constraint{

    override fun isSatisfied(imageFile: File): Boolean {
        val orientation = ExifInterface(imageFile.absolutePath)
            .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)

        // A missing tag reads as ORIENTATION_NORMAL, so untagged files pass, and mirrored or
        // transposed values also pass.
        return (orientation != ExifInterface.ORIENTATION_ROTATE_180)
                && (orientation != ExifInterface.ORIENTATION_ROTATE_90)
                && (orientation != ExifInterface.ORIENTATION_ROTATE_270)
    }

    override fun satisfy(imageFile: File): File {
        return overWrite(imageFile,loadBitmap(imageFile))

    }
}

/**
 *
 * Compression Extension used to normalize image orientation
 */
fun Compression.normalizeOrientation() {
    constraint(OrientationConstraint())
}
