/*
 * Binds a grid of sticker images from a JSONArray, one cell per element, loading each element's
 * image_file string as a URI through a Fresco controller.
 */
package com.solterex.stickerly.stickermaker.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solterex.stickerly.stickermaker.R
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

import org.json.JSONArray

class Stickers_Adapter(
    var context: Activity,
    var sticker: JSONArray,
) : RecyclerView.Adapter<Stickers_Adapter.ViewHolder>() {

    override fun onCreateViewHolder(
        viewgroup: ViewGroup,
        viewtype: Int
    ): ViewHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.item_stickers, viewgroup, false)
        return ViewHolder(view)
    }

    /**
     * A fresh controller is built on every bind, replacing the recycled view's previous one;
     * auto-play starts animated images as soon as they load, while static images simply display.
     */
    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {

        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(sticker.getJSONObject(position).getString("image_file"))
            .setAutoPlayAnimations(true)
            .build()
        viewholder.sd_stickers_image.setController(controller)
    }

    override fun getItemCount(): Int {
        // The item count follows the array's current length, so appending to the same JSONArray
        // needs a notify call to show up.
        return sticker.length()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sd_stickers_image = view.findViewById<SimpleDraweeView>(R.id.sd_stickers_image)
    }

}
