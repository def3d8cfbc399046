/*
 * Builds the settings screen: a back arrow, an anchored adaptive banner from All_Ads, the app
 * version read from the package manager, and four rows that each hand off to another app through
 * an implicit intent. The info row opens a dialog built in showWhatsAppUpdateDialog, which stores
 * it in the updateWhatsAppDialog field so the close and update listeners can dismiss that same
 * instance. Those listeners read the field only when clicked, which is after the dialog has been
 * created and assigned.
 */
package com.solterex.stickerly.stickermaker.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.helper.All_Ads

class SettingActivity: AppCompatActivity() {
    /**
     * Holds the most recently built update dialog; as a lateinit property, reading it before
     * showWhatsAppUpdateDialog has run throws UninitializedPropertyAccessException.
     */
    lateinit var updateWhatsAppDialog: AlertDialog
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        var ivback = findViewById<ImageView>(R.id.iv_settting_back)
        ivback.setOnClickListener {
            onBackPressed()
        }

        All_Ads.anchored_adaptive_banner(
            this,
            findViewById<FrameLayout>(R.id.fl_setting_banner)
        )

        // versionName comes from this app's own package; flag 0 asks for no extra package info. A
        // null versionName would be shown as "Version null" by the string template below.
        val version = packageManager.getPackageInfo(packageName, 0).versionName

        findViewById<TextView>(R.id.tv_version).text = "Version $version"

        findViewById<LinearLayout>(R.id.ll_info).setOnClickListener {
            showWhatsAppUpdateDialog()
        }

        findViewById<LinearLayout>(R.id.ll_policy).setOnClickListener {
            val urls = "http://www.privacypolicycenter.com/view.php?v=YOUR_POLICY_ID&n=Sticker-Maker"
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urls))
            startActivity(browserIntent)
        }

        findViewById<LinearLayout>(R.id.ll_rate_app).setOnClickListener {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
                startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                startActivity(intent)
            }
        }
        findViewById<LinearLayout>(R.id.ll_share_app).setOnClickListener {
            try {
                val i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                i.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                var sAux = "Hey check out my app at: https://play.google.com/store/apps/details?id=$packageName"
                sAux = sAux.trimIndent()
                i.putExtra(Intent.EXTRA_TEXT, sAux)
                // The chooser lets the user pick the target app; any exception is only printed, so
                // a failed share leaves the screen unchanged.
                startActivity(Intent.createChooser(i, "Share Using"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Inflates row_update_whatsapp_dialog with no parent, wires its close icon and update button,
     * then builds a cancelable AlertDialog around the view. Each call creates a new dialog and
     * overwrites updateWhatsAppDialog, so the listeners always act on the newest one.
     */
    private fun showWhatsAppUpdateDialog() {
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.row_update_whatsapp_dialog, null)

        val btnUpdate = dialogView.findViewById<Button>(R.id.btnRowUpdateWhatsApp)
        val ivRowClose = dialogView.findViewById<ImageView>(R.id.ivRowClose)

        ivRowClose.setOnClickListener {
            if (updateWhatsAppDialog.isShowing) {
                updateWhatsAppDialog.dismiss()
            }
        }

        btnUpdate.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")))
            } catch (exception: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")
                    )
                )
            }
            if (updateWhatsAppDialog.isShowing) {
                updateWhatsAppDialog.dismiss()
            }
        }

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(true)

        updateWhatsAppDialog = dialogBuilder.create()
        // The fade style is set before show so the opening animation already uses it.
        updateWhatsAppDialog.window!!.attributes.windowAnimations = R.style.FadIn_FadOutAnimation

        if (!updateWhatsAppDialog.isShowing) {
            updateWhatsAppDialog.show()
        }

    }
}
