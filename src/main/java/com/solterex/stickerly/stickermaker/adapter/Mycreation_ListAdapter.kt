/*
 * Lists the user's own sticker packs, showing each pack's publisher, name, sticker count and total
 * size, with a nested five-column grid of its stickers built by Creationsticker_Adapter. Tapping a
 * row stores the chosen pack in the companion field stickerpack_model and then starts
 * CreationPackListActivity. That intent carries no extras, so the pack travels only through the
 * shared field. The add button sends the com.whatsapp ENABLE_STICKER_PACK action for the pack, but
 * only when the pack holds at least three stickers.
 */
package com.solterex.stickerly.stickermaker.adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.activity.CreationPackListActivity
import com.solterex.stickerly.stickermaker.model.StickerPack

class Mycreation_ListAdapter(
    var context: Activity,
    var stickerlist: List<StickerPack>
) : RecyclerView.Adapter<Mycreation_ListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(
        viewgroup: ViewGroup,
        viewtype: Int
    ): ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_stickerlist, viewgroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        viewholder: ViewHolder,
        position: Int
    ) {
        val stickr_model = stickerlist[position]
        viewholder.tv_publisher.text = stickr_model.publisher
        // Adds up the byte sizes of all stickers; an empty pack gives 0. For example, stickers of
        // 20000, 30000 and 50000 bytes give 100000, which formatShortFileSize shows in short form,
        // roughly 100 kB.
        var size: Long = 0
        for (mystiker in stickr_model.stickers) {
            size = size + mystiker.size
        }
        viewholder.tv_stickersize.text = Formatter.formatShortFileSize(context, size)
        viewholder.tv_pack_title.text = stickr_model.name
        viewholder.tv_sticker_count.text = stickr_model.stickers.size.toString() + " Stickers"
        // A new inner adapter and GridLayoutManager are made on every bind, so a recycled row
        // always shows the stickers of the pack now at this position.
        val adapter = Creationsticker_Adapter(context, stickr_model)
        viewholder.rv_main_sticker.layoutManager = GridLayoutManager(context, 5)
        viewholder.rv_main_sticker.adapter = adapter
        viewholder.container.setOnClickListener {
            // The click reads stickerlist at the position captured during the bind. The field must
            // be set before startActivity, because the intent itself carries nothing about the
            // pack.
            stickerpack_model = stickerlist[position]
            val intent = Intent(context, CreationPackListActivity::class.java)
            context.startActivity(intent)
        }
        viewholder.ll_add.setOnClickListener {
            // Three is the minimum count checked here. With two stickers the user only sees a
            // toast and no intent is sent.
            if (stickr_model.stickers.size >= 3) {
                val intent =
                    Intent()
                intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
                // The pack is identified by its identifier and name, together with the authority
                // string naming this app's local sticker content provider.
                intent.putExtra("sticker_pack_id", stickr_model.identifier)
                intent.putExtra("sticker_pack_name", stickr_model.name)
                intent.putExtra(
                    "sticker_pack_authority",
                    "com.solterex.stickerly.stickermaker.stickerlocalcontentprovider"
                )
                try {
                    // The request code 200 marks this request in the activity's result callback.
                    // If no installed app handles the action, ActivityNotFoundException is caught
                    // and a generic error toast is shown.
                    context.startActivityForResult(intent, 200)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, "error", Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(context, "Please create 3 stickers", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun getItemCount(): Int {
        return stickerlist.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var container: LinearLayout
        var tv_pack_title: TextView
        var tv_publisher: TextView
        var tv_stickersize: TextView
        var tv_sticker_count: TextView
        var ll_add: LinearLayout
        var rv_main_sticker: RecyclerView

        init {
            container = view.findViewById(R.id.sticker_store_row_container)
            tv_pack_title = view.findViewById(R.id.tv_pack_title)
            tv_publisher = view.findViewById(R.id.tv_publisher)
            tv_stickersize = view.findViewById(R.id.tv_stickersize)
            tv_sticker_count = view.findViewById(R.id.tv_sticker_count)
            ll_add = view.findViewById(R.id.ll_add)
            rv_main_sticker = view.findViewById(R.id.rv_main_sticker)
        }
    }

    companion object {
        /**
         * Shared across the whole process and null until a row is first clicked; each click
         * replaces it with the tapped pack.
         */
        var stickerpack_model: StickerPack? = null
    }
}
