/*
 * Displays images named by strings that Glide loads into each row, and hands the tapped image's
 * string back through Imageclick. The adapter keeps no selection state, and the item count equals
 * the list size.
 */
package com.solterex.stickerly.stickermaker.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.solterex.stickerly.stickermaker.R
import com.bumptech.glide.Glide

class Gallery_Adapter(
        var context: Activity,
        var imageliist: ArrayList<String>,
        var imageclick: Imageclick
) : RecyclerView.Adapter<Gallery_Adapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var setimage = view.findViewById<ImageView>(R.id.iv_back_set)
    }
    interface Imageclick{
        /**
         * Receives the same string the row's image was loaded from.
         */
        fun onclick(previewuri: String)
    }

    override fun onCreateViewHolder(viewgroup: ViewGroup, viewtype: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.gallery_image_list,viewgroup,false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {
        Glide.with(context).load(imageliist.get(position)).into(viewholder.setimage)
        // The listener captures the position at bind time, so the string it reports is the one
        // this row was bound with.
        viewholder.setimage.setOnClickListener {
            imageclick.onclick(imageliist.get(position))
        }
    }

    override fun getItemCount(): Int {
        return imageliist.size
    }
}
