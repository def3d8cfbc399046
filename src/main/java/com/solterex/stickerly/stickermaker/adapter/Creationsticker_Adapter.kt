/*
 * Previews up to five stickers of one pack, loading each from a local file into a
 * SimpleDraweeView. Tapping any preview stores the pack in
 * Mycreation_ListAdapter.stickerpack_model and opens CreationPackListActivity. The intent carries
 * no extras, so the pack reaches that screen only through the shared field.
 */
package com.solterex.stickerly.stickermaker.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.activity.CreationPackListActivity
import com.solterex.stickerly.stickermaker.model.StickerPack
import com.facebook.drawee.view.SimpleDraweeView

import java.io.File

/**
 * stickermodel is nullable but is dereferenced with !! in both bind and count, so it must be
 * non-null before the list is laid out.
 */
class Creationsticker_Adapter(
        var context: Activity,
        var stickermodel: StickerPack?
) : RecyclerView.Adapter<Creationsticker_Adapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var sticker = view.findViewById<SimpleDraweeView>(R.id.sd_stickers_main)
    }

    override fun onCreateViewHolder(viewgroup: ViewGroup, viewtype: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_mainlist_image,viewgroup,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {
               viewholder.sticker.setImageURI(Uri.fromFile(File(stickermodel!!.stickers[position].imageFileName)))
               viewholder.sticker.setOnClickListener {
            // The field has to be assigned before startActivity so the opened screen finds this
            // pack.
            Mycreation_ListAdapter.stickerpack_model = stickermodel
            val intent: Intent = Intent(context, CreationPackListActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Shows at most five stickers of the pack
    override fun getItemCount(): Int {
        // For example, a pack of 3 stickers gives 3 items and a pack of 8 gives 5, so positions
        // stay within the first five stickers.
        return if (stickermodel!!.stickers.size <=5){
            stickermodel!!.stickers.size
        }else{
            5
        }

    }
}
