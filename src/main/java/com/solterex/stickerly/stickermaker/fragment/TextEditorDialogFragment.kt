/*
 * Inflates add_text_dialog and keeps the chosen colour in a local that the picker callback writes
 * and the done handler reads. The companion's show creates and shows the fragment and returns it,
 * so the caller sets the listener afterwards; this works because the listener is read only on the
 * done tap. The listener lives in a plain field, so it is gone if the system recreates the dialog.
 */
package com.solterex.stickerly.stickermaker.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.adapter.ColorPickerAdapter

/**
 * Asks for a text and its colour; "Done" hands both to the listener.
 */
class TextEditorDialogFragment : DialogFragment() {
    private var textEditor: TextEditor? = null

    interface TextEditor {
        fun onDone(inputText: String?, colorCode: Int)
    }

    fun setOnTextEditorListener(textEditor: TextEditor) {
        this.textEditor = textEditor
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.add_text_dialog, container, false)
        val input = view.findViewById<EditText>(R.id.add_text_edit_text)
        // Stays black until a colour is picked; each pick overwrites it and recolours the input,
        // so onDone gets the last pick.
        var colorCode = ContextCompat.getColor(requireContext(), R.color.black)
        input.setTextColor(colorCode)
        val colors = ColorPickerAdapter(requireContext())
        colors.setOnColorPickerClickListener(object : ColorPickerAdapter.OnColorPickerClickListener {
            override fun onColorPickerClickListener(colorCode1: Int) {
                colorCode = colorCode1
                input.setTextColor(colorCode1)
            }
        })
        val colorList = view.findViewById<RecyclerView>(R.id.add_text_color_picker_recycler_view)
        colorList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        colorList.adapter = colors
        view.findViewById<TextView>(R.id.add_text_done_tv).setOnClickListener {
            dismiss()
            // Text and colour are read after dismiss is called; the captured input view still
            // holds the text at that point.
            textEditor?.onDone(input.text.toString(), colorCode)
        }
        return view
    }

    companion object {
        private const val TAG = "TextEditorDialogFragment"

        fun show(appCompatActivity: AppCompatActivity): TextEditorDialogFragment {
            val fragment = TextEditorDialogFragment()
            fragment.show(appCompatActivity.supportFragmentManager, TAG)
            return fragment
        }
    }
}
