/*
 * RecyclerView whose top fading edge strength is always 0, so any fading edge enabled for it shows
 * only at the bottom.
 */
package com.solterex.stickerly.stickermaker.views

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class BottomFadingRecyclerView : RecyclerView {
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle)

    /**
     * A strength of 0 draws no fade at the top regardless of scroll position.
     */
    override fun getTopFadingEdgeStrength(): Float {
        return 0.0f
    }
}
