/*
 * Shows category rows, each with a Glide-loaded image and a name, and highlights one row at a
 * time. The selected index is kept in pos. It starts at 0, so the first row shows as selected
 * before any click. A click updates pos and reports the category name through Catclick. The next
 * bind then repaints every row's background from pos.
 */
package com.solterex.stickerly.stickermaker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.activity.SplashActivity
import com.bumptech.glide.Glide

class Cat_Adapter(
        var context: Context,
        var catlist: ArrayList<SplashActivity.Catmodel>,
        var catclick: Catclick
) : RecyclerView.Adapter<Cat_Adapter.ViewHolder>() {
    /**
     * Index of the highlighted row, compared with the bound position in onBindViewHolder.
     */
    var pos = 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_catname = view.findViewById<TextView>(R.id.tv_catname)
        var ll_cat_main = view.findViewById<LinearLayout>(R.id.ll_cat_main)
        var iv_cat = view.findViewById<ImageView>(R.id.iv_cat)

    }

    /**
     * Receives only the clicked category's name, not its index.
     */
    interface Catclick{
        fun onclick(catname: String)
    }

    override fun onCreateViewHolder(viewgroup: ViewGroup, viewtype: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_cat,viewgroup,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {
        Glide.with(context).load(catlist[position].catimage).into(viewholder.iv_cat)
        viewholder.tv_catname.text = catlist[position].catname

        // A click marks this row, reports its name, then rebinds every row so the old highlight is
        // cleared.
        viewholder.ll_cat_main.setOnClickListener {
           pos = position
            catclick.onclick(catlist.get(position).catname)
            notifyDataSetChanged()
        }
        // Both branches set a background because recycled holders keep the drawable of the row
        // they last showed. For example, with pos 2, row 2 gets cat_back_selected and rows 0, 1
        // and 3 get cat_back.
        if (pos == position){
            viewholder.ll_cat_main.background = null
            viewholder.ll_cat_main.background = context.resources.getDrawable(R.drawable.cat_back_selected)
        }else{
            viewholder.ll_cat_main.background = null
            viewholder.ll_cat_main.background = context.resources.getDrawable(R.drawable.cat_back)

        }
    }

    override fun getItemCount(): Int {
        return catlist.size
    }
}
