package com.solterex.stickerly.stickermaker.model

/**
 * A sticker file and its length in bytes.
 */
class Sticker(var imageFileName: String, var size: Long)
