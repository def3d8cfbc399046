/*
 * Shows a preview strip of stickers from one pack held as JSON, loading each image_file URI
 * through a Fresco controller with animation autoplay on. Tapping any preview opens
 * StickerPackListActivity with the whole pack serialized as a string extra, so the next screen
 * receives every sticker rather than only the one that was tapped.
 */
package com.solterex.stickerly.stickermaker.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.activity.StickerPackListActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import org.json.JSONObject

class Mainsticker_Adapter(
    var context: Activity,
    var stickermodel: JSONObject
) : RecyclerView.Adapter<Mainsticker_Adapter.ViewHolder>() {
    override fun onCreateViewHolder(
        viewgroup: ViewGroup,
        viewtype: Int
    ): ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_mainlist_image, viewgroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        viewholder: ViewHolder,
        position: Int
    ) {
        // The position indexes the pack's stickers array directly, and getItemCount keeps
        // positions below five, so index 4 is the highest one read; a missing stickers or
        // image_file key makes getJSONArray or getString throw JSONException.
        val controller =
            Fresco.newDraweeControllerBuilder()
                .setUri(
                    stickermodel
                        .getJSONArray("stickers")
                        .getJSONObject(position)
                        .getString("image_file")
                )
                .setAutoPlayAnimations(true)
                .build()
        viewholder.sticker.controller = controller
        viewholder.sticker.setOnClickListener {
            val intent = Intent(context, StickerPackListActivity::class.java)
            // Every cell sends the same payload under the key stickerdata, whichever sticker was
            // tapped.
            intent.putExtra("stickerdata", stickermodel.toString())
            context.startActivity(intent)
        }
    }

    /**
     * The preview shows at most five stickers, fewer when the pack holds fewer.
     */
    override fun getItemCount(): Int {
        return minOf(5, stickermodel.getJSONArray("stickers").length())
    }

    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * Set once in init from the inflated item layout, so it is filled before onBindViewHolder
         * can use it.
         */
        var sticker: SimpleDraweeView

        init {
            sticker = view.findViewById(R.id.sd_stickers_main)
        }
    }
}
