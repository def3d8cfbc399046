/*
 * Builds the sheet's content in code: a three-column GridLayout holding the heart, star and sun
 * drawables as padded ImageViews. A tap passes a bitmap of that drawable to the listener, if one
 * is set, and then dismisses the sheet.
 */
package com.solterex.stickerly.stickermaker.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solterex.stickerly.stickermaker.R

/**
 * A sheet of sticker images; a tap hands the image's bitmap to the listener and closes the sheet.
 */
class StickerBSFragment : BottomSheetDialogFragment() {
    private var stickerListener: StickerListener? = null

    interface StickerListener {
        fun onStickerClick(bitmap: Bitmap?)
    }

    fun setStickerListener(stickerListener: StickerListener?) {
        this.stickerListener = stickerListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grid = GridLayout(requireContext())
        grid.columnCount = 3
        for (sticker in intArrayOf(R.drawable.sticker_heart, R.drawable.sticker_star, R.drawable.sticker_sun)) {
            val item = ImageView(requireContext())
            item.setImageResource(sticker)
            item.setPadding(24, 24, 24, 24)
            item.setOnClickListener {
                // Every tap decodes a new bitmap from the captured resource id rather than sharing
                // the ImageView's, so each listener call gets its own bitmap.
                stickerListener?.onStickerClick(BitmapFactory.decodeResource(resources, sticker))
                dismiss()
            }
            grid.addView(item)
        }
        return grid
    }
}
