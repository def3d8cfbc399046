/*
 * Lists color swatches in a RecyclerView and reports the tapped color to one optional listener.
 * Colors come from the caller or, through the one-argument constructor, from getDefaultColors,
 * which resolves twelve color resources against the context. On bind, each swatch view gets its
 * color as a solid background. Clicks are wired once per holder at creation and look up the color
 * by the holder's current adapter position. Until setOnColorPickerClickListener is called, taps do
 * nothing.
 */
package com.solterex.stickerly.stickermaker.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.solterex.stickerly.stickermaker.R

class ColorPickerAdapter(
    private var context: Context,
    private val colorPickerColors: List<Int>
) : RecyclerView.Adapter<ColorPickerAdapter.ViewHolder>() {
    /**
     * Created once from the context and reused for every onCreateViewHolder call.
     */
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var onColorPickerClickListener: OnColorPickerClickListener? = null
    /**
     * Builds the adapter with the twelve-color default palette, in the order getDefaultColors adds
     * them.
     */
    constructor(context: Context) : this(context, getDefaultColors(context)) {
        this.context = context
        inflater = LayoutInflater.from(context)
    }

    interface OnColorPickerClickListener {
        fun onColorPickerClickListener(colorCode: Int)
    }

    /**
     * Inner so the click handler can reach the adapter's listener and color list.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var colorPickerView: View = itemView.findViewById(R.id.color_picker_view)

        init {
            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, so the reported color matches the
                // item the holder shows at that moment. The ?. makes taps do nothing while no
                // listener is set.
                onColorPickerClickListener?.onColorPickerClickListener(colorPickerColors[adapterPosition])
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.color_picker_item_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list holds ARGB ints, so the value is used directly as the fill color.
        holder.colorPickerView.setBackgroundColor(colorPickerColors[position])
    }

    override fun getItemCount(): Int {
        return colorPickerColors.size
    }

    /**
     * Stacks a white 5x5 oval, padded by 10 on each side, under a 20x20 oval filled with
     * colorCode. LayerDrawable draws its layers in array order, so the white stroke is drawn first
     * and ends up below the color.
     */
    private fun buildColorPickerView(v: View, colorCode: Int) {
        v.visibility = View.VISIBLE
        val shapeDrawable = ShapeDrawable(OvalShape())
        shapeDrawable.intrinsicHeight = 20
        shapeDrawable.intrinsicWidth = 20
        shapeDrawable.bounds = Rect(0, 0, 20, 20)
        shapeDrawable.paint.color = colorCode

        // Initialize a shape drawable to show border around color drawable
        val stroke = ShapeDrawable(OvalShape())
        stroke.intrinsicHeight = 5
        stroke.intrinsicWidth = 5
        stroke.bounds = Rect(0, 0, 5, 5)
        stroke.paint.color = Color.WHITE
        stroke.setPadding(10, 10, 10, 10)

        // Create a layer drawable array to stroke drawable & color drawable
        val drawables = arrayOf<Drawable>(stroke, shapeDrawable)

        // Initialize a layer drawable object
        val layerDrawable = LayerDrawable(drawables)
        // Set the layer drawable as the view background
        v.setBackgroundDrawable(layerDrawable)
    }

    /**
     * Replaces any earlier listener; passing null stops click reporting.
     */
    fun setOnColorPickerClickListener(onColorPickerClickListener: OnColorPickerClickListener?) {
        this.onColorPickerClickListener = onColorPickerClickListener
    }
    companion object {
        /**
         * The order of the add calls is the order of the swatches. context must be non-null,
         * because the !! on the first lookup throws otherwise and the later calls rely on that
         * non-null result.
         */
        fun getDefaultColors(context: Context?): List<Int> {
            val colorPickerColors = ArrayList<Int>()
            colorPickerColors.add(ContextCompat.getColor(context!!, R.color.blue_color_picker))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.brown_color_picker))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.green_color_picker))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.orange_color_picker))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.red_color_picker))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.black))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.red_orange_color_picker))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.sky_blue_color_picker))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.violet_color_picker))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.white))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.yellow_color_picker))
            colorPickerColors.add(ContextCompat.getColor(context, R.color.yellow_green_color_picker))
            return colorPickerColors
        }
    }

}
