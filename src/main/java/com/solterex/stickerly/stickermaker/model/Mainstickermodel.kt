/*
 * Plain mutable holder for one sticker pack's identifier, name, publisher, tray image, sticker
 * list and animated flag.
 */
package com.solterex.stickerly.stickermaker.model

class Mainstickermodel(var identifier: String,var name:String,var publisher:String,var tray_image_file:String,var stickers: ArrayList<String>, var is_animated:Boolean){

}
