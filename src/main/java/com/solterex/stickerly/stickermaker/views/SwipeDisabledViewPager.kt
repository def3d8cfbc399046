/*
 * ViewPager that ignores touch input: it never intercepts events from its children and never
 * consumes its own, so swiping does not change the page.
 */
package com.solterex.stickerly.stickermaker.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class SwipeDisabledViewPager : ViewPager {
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    /**
     * Returning false leaves every touch to the child views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Do not use touch events.
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Do not use touch events.
        return false
    }
}
