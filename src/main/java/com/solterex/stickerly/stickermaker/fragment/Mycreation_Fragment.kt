/*
 * Shows the user's own sticker packs as a vertical list. Each time the view is created, it reads
 * the packs through StickerJSON.getUpdatedJSON and hands them to Mycreation_ListAdapter.
 */
package com.solterex.stickerly.stickermaker.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.adapter.Mycreation_ListAdapter
import com.solterex.stickerly.stickermaker.helper.StickerJSON
import com.solterex.stickerly.stickermaker.model.StickerPack

class Mycreation_Fragment : Fragment() {
    lateinit var customStickerList: List<StickerPack>

    companion object {
        // Because it lives in the companion, it refers to the list of whichever instance most
        // recently created its view. It is unset until onCreateView has run.
        lateinit var creation_list: RecyclerView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.mycreation_fragment, container, false)
        // Loaded anew each time the view is built rather than kept from an earlier creation.
        customStickerList = StickerJSON.getUpdatedJSON(requireContext())

        creation_list = view.findViewById(R.id.creation_list)
        val adapter = Mycreation_ListAdapter(requireActivity(), customStickerList)
        view.findViewById<RecyclerView>(R.id.creation_list).layoutManager =
            LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.creation_list).adapter = adapter

        return view
    }
}
