/*
 * Shows every sticker of a list as a Fresco SimpleDraweeView, with each image loaded from a local
 * file. Rows have no click handling, and the item count equals the list size.
 */
package com.solterex.stickerly.stickermaker.adapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.model.Sticker
import com.facebook.drawee.view.SimpleDraweeView

import java.io.File

class Creationlist_Adapter(
        var context: Activity,
        var sticker: List<Sticker>
) : RecyclerView.Adapter<Creationlist_Adapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val sd_stickers_image = view.findViewById<SimpleDraweeView>(R.id.sd_stickers_image)
    }

    override fun onCreateViewHolder(viewgroup: ViewGroup, viewtype: Int): Creationlist_Adapter.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_stickers, viewgroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewholder: Creationlist_Adapter.ViewHolder, position: Int) {
        // imageFileName is used as a filesystem path and wrapped into a file URI that Fresco can
        // load.
        viewholder.sd_stickers_image.setImageURI(Uri.fromFile(File(sticker[position].imageFileName)))
    }

    override fun getItemCount(): Int {
        return sticker.size
    }

}
