/*
 * Builds Material Dialogs for Java callers: a plain message dialog, and a flow for choosing the
 * sticker pack to add to. showSelectionDialog reads the stored packs through
 * StickerJSON.getUpdatedJSON and lists their names with one extra custom-name entry at the end.
 * Choosing a listed pack calls onSelect with false. Choosing the extra entry, or having no stored
 * packs at all, leads to showInputDialog, which passes the typed name to onSelect with true.
 */
package com.solterex.stickerly.stickermaker.helper

import android.content.Context

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems

import java.util.ArrayList

class KotlinJavaDelegation {

    companion object {
        /**
         * JvmStatic lets Java code call KotlinJavaDelegation.showDialog directly, without going
         * through Companion.
         */
        @JvmStatic
        fun showDialog(context: Context, title: String, message: String, buttonText: String): MaterialDialog {
            val mMaterialDialog = MaterialDialog(context)
                .title(text = title)
                .message(text = message)
                .positiveButton(text = buttonText)

            // The dialog is shown before it is returned, so the caller gets a live dialog that it
            // can dismiss or change further.
            mMaterialDialog.show()
            return mMaterialDialog
        }


        @JvmStatic
        fun showSelectionDialog(context: Context, onSelect: (stickerPackName: String, isNewStickerPack: Boolean) -> Unit) {
            val listStickerPack = StickerJSON.getUpdatedJSON(context)
            val strArray = ArrayList<String>()
            listStickerPack.forEach { item ->
                strArray.add(item.name)
            }
            // When no packs are stored, the list would hold only the custom entry, so the name
            // input opens straight away.
            if(strArray.size == 0) {
                showInputDialog(context = context, onSelect = onSelect)
            } else {
                // The last entry opens the input dialog for a new pack name
                strArray.add("Enter custom name")

                val mMaterialDialog = MaterialDialog(context)
                    .title(text = "Select Pack or Create New")
                // Back presses and taps outside do not close the dialog, so the user has to pick
                // an entry for the flow to continue.
                mMaterialDialog.cancelable(false)
                mMaterialDialog.cancelOnTouchOutside(false)
                mMaterialDialog.listItems(
                    items = strArray,
                    selection = { _, index, text ->
                        mMaterialDialog.dismiss()
                        if (text == strArray[strArray.size - 1]) {
                            showInputDialog(context = context, onSelect = onSelect)
                        } else {
                            // False tells the caller that the name belongs to an existing pack.
                            onSelect(text.toString(), false)
                        }
                    }
                )
                mMaterialDialog.show()
            }
        }

        /**
         * Any text typed here is reported with true, meaning a new pack is to be created under
         * that name.
         */
        private fun showInputDialog(context: Context, onSelect: (stickerPackName: String, isNewStickerPack: Boolean) -> Unit){
            val mMaterialDialog = MaterialDialog(context)
                .title(text = "Enter Sticker Pack Name")
                .input(callback = { dialog, text ->
                    onSelect(text.toString(), true)
                })
            mMaterialDialog.positiveButton(text = "OK")
            mMaterialDialog.show()
        }
    }



}
