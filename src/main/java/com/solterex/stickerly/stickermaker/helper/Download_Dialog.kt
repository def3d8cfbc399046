/*
 * Inflates download_dialog once at construction and ignores back and outside taps; setprogress
 * writes one value to bar and label, so 45 shows 45 on the bar and 45%.
 */
package com.solterex.stickerly.stickermaker.helper

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.solterex.stickerly.stickermaker.R

/**
 * Shows a pack download's progress as a bar and its percent.
 */
class Download_Dialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.download_dialog)
        setCancelable(false)
    }

    fun setprogress(percent: Long) {
        findViewById<ProgressBar>(R.id.pb_download).progress = percent.toInt()
        findViewById<TextView>(R.id.tv_download_percent).text = "$percent%"
    }
}
