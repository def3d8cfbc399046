/* Stand-in for the code that the Kotlin Android Extensions plugin generated for activity_sticekrmaker (the
 * plugin no longer runs): each view property looks its R.id up on the activity. */
package kotlinx.android.synthetic.main.activity_sticekrmaker

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.views.TrimView

/**
 * Each access calls findViewById again, whereas the Kotlin Android Extensions plugin's generated
 * code caches found views per activity.
 */
val Activity.iv_preview: ImageView get() = findViewById(R.id.iv_preview)
val Activity.trim_view: TrimView get() = findViewById(R.id.trim_view)
val Activity.rl_menualcut: RelativeLayout get() = findViewById(R.id.rl_menualcut)
val Activity.rl_autocut: RelativeLayout get() = findViewById(R.id.rl_autocut)
val Activity.rl_shapecut: RelativeLayout get() = findViewById(R.id.rl_shapecut)
val Activity.rl_squarecut: RelativeLayout get() = findViewById(R.id.rl_squarecut)
val Activity.iv_menual_cut: ImageView get() = findViewById(R.id.iv_menual_cut)
val Activity.iv_auto_cut: ImageView get() = findViewById(R.id.iv_auto_cut)
val Activity.iv_shape_cut: ImageView get() = findViewById(R.id.iv_shape_cut)
val Activity.iv_square_cut: ImageView get() = findViewById(R.id.iv_square_cut)
val Activity.view_menual_cut: View get() = findViewById(R.id.view_menual_cut)
val Activity.view_auto_cut: View get() = findViewById(R.id.view_auto_cut)
val Activity.view_shape_cut: View get() = findViewById(R.id.view_shape_cut)
val Activity.view_square_cut: View get() = findViewById(R.id.view_square_cut)
val Activity.tv_next: TextView get() = findViewById(R.id.tv_next)
val Activity.iv_maker_back: ImageView get() = findViewById(R.id.iv_maker_back)
