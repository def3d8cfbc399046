package com.solterex.stickerly.stickermaker.helper

import android.content.Context
import android.graphics.Bitmap
import com.solterex.stickerly.stickermaker.fileutils.normalizeOrientation
import com.solterex.stickerly.stickermaker.fileutils.scaleTo
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.destination
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.size
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

/**
 * Files of the user's own stickers. They live in the app's files dir, not in a cache, because the
 * JSON names them and the own-pack provider serves them.
 */
object ImageClass {

    private fun stickerDir(context: Context) = File(context.filesDir, "stickers").apply { mkdirs() }

    fun getImageFileForSticker(context: Context): File =
        File.createTempFile("sticker_", ".png", stickerDir(context))

    // PNG keeps the transparency of the cut-out.
    fun saveBitmapToFileForSticker(bitmap: Bitmap, file: File) {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    // WhatsApp's sticker rules: 512×512 WebP of at most 100 KB.
    fun compressImageForSticker(context: Context, file: File, onDone: (Exception?, File) -> Unit) {
        compress(context, file, File(stickerDir(context), file.nameWithoutExtension + ".webp"), onDone) {
            scaleTo(512f, 512f, 100)
            normalizeOrientation()
            format(Bitmap.CompressFormat.WEBP)
            size(100 * 1024L)
        }
    }

    // WhatsApp's tray icon rules: 96×96 PNG of at most 50 KB, in a file of its own.
    fun compressImageForIcon(context: Context, file: File, onDone: (Exception?, File) -> Unit) {
        compress(context, file, File(stickerDir(context), "tray_" + file.nameWithoutExtension + ".png"), onDone) {
            scaleTo(96f, 96f, 50)
            format(Bitmap.CompressFormat.PNG)
            size(50 * 1024L)
        }
    }

    fun getCustomStickerJsonFile(context: Context) = File(context.filesDir, "custom_sticker_packs.json")

    // Compressor works on a copy of the file; the result is answered on the main thread.
    private fun compress(
        context: Context,
        file: File,
        target: File,
        onDone: (Exception?, File) -> Unit,
        rules: Compression.() -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                onDone(null, Compressor.compress(context, file) { rules(); destination(target) })
            } catch (e: Exception) {
                onDone(e, file)
            }
        }
    }
}
