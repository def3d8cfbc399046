/*
 * Reads its pack from a static field, not from the intent, so the field has to be set before this
 * activity starts; the title and a three-column grid are filled once in onCreate.
 */
package com.solterex.stickerly.stickermaker.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.adapter.Creationlist_Adapter
import com.solterex.stickerly.stickermaker.adapter.Mycreation_ListAdapter

/**
 * Shows every sticker of the pack last tapped in my creations (Mycreation_ListAdapter.stickerpack_model).
 */
class CreationPackListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.creation_pack_list_activity)
        // If the field is still null, as in a fresh process, the !! throws NullPointerException.
        val pack = Mycreation_ListAdapter.stickerpack_model!!
        findViewById<TextView>(R.id.tv_creation_title).text = pack.name
        val list = findViewById<RecyclerView>(R.id.rv_creation_list)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = Creationlist_Adapter(this, pack.stickers)
    }
}
