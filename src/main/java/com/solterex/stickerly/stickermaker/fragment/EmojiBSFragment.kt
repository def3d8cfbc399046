/*
 * Builds the sheet's content in code: a six-column GridLayout with one large TextView per entry of
 * photo_editor_emoji, each with its own click handler. With no listener set, a tap only closes the
 * sheet.
 */
package com.solterex.stickerly.stickermaker.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solterex.stickerly.stickermaker.R

/**
 * A sheet of emoji; a tap hands the emoji to the listener and closes the sheet.
 */
class EmojiBSFragment : BottomSheetDialogFragment() {
    private var emojiListener: EmojiListener? = null

    interface EmojiListener {
        fun onEmojiClick(emojiUnicode: String?)
    }

    fun setEmojiListener(emojiListener: EmojiListener?) {
        this.emojiListener = emojiListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grid = GridLayout(requireContext())
        grid.columnCount = 6
        for (emoji in resources.getStringArray(R.array.photo_editor_emoji)) {
            val item = TextView(requireContext())
            item.text = emoji
            item.textSize = 32f
            item.setPadding(16, 16, 16, 16)
            // The lambda captures this item's string, so no position lookup is needed; the
            // listener is read at tap time, so it may be set after the view is made.
            item.setOnClickListener {
                emojiListener?.onEmojiClick(emoji)
                dismiss()
            }
            grid.addView(item)
        }
        return grid
    }
}
