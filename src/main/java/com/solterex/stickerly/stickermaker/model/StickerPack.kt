package com.solterex.stickerly.stickermaker.model

/**
 * One of the user's own packs; trayImageFile and each sticker's imageFileName are file paths.
 */
class StickerPack(
    var identifier: String,
    var name: String,
    var publisher: String,
    var trayImageFile: String,
    var stickers: List<Sticker>
)
