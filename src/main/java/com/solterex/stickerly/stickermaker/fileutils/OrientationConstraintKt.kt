@file:JvmName("OrientationConstraintKt")

package com.solterex.stickerly.stickermaker.fileutils

import id.zelory.compressor.constraint.Compression

/**
 *
 * Compression Extension used to normalize image orientation
 */
fun Compression.normalizeOrientation() {
    // Registers the rotation check, so files tagged 90, 180 or 270 degrees are rewritten.
    constraint(OrientationConstraint())
}
