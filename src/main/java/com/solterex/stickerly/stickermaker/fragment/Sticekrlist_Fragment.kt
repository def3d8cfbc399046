/*
 * Shows a horizontal strip of categories from SplashActivity.catlist and, below it, the sticker
 * packs of the chosen category fetched from SplashActivity.serverurl. The fragment is its own
 * Cat_Adapter click listener, so a tap reaches onclick, which starts getstickers and switches to
 * the loading state. The first category is fetched when the view is built. The request listener
 * builds a StickerList_Adapter and swaps the progress bar for the list.
 */
package com.solterex.stickerly.stickermaker.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.activity.SplashActivity
import com.solterex.stickerly.stickermaker.adapter.Cat_Adapter
import com.solterex.stickerly.stickermaker.adapter.StickerList_Adapter
import org.json.JSONObject

class Sticekrlist_Fragment : Fragment(), Cat_Adapter.Catclick {
    /**
     * Set in onCreateView. Both onclick and the request listener dereference it with !!.
     */
    var vieww: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        vieww = inflater.inflate(R.layout.sticekr_fragment, container, false)

        val adapter = Cat_Adapter(
            requireActivity(),
            SplashActivity.catlist,
            this
        )
        vieww!!.findViewById<RecyclerView>(R.id.rv_catlist).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        vieww!!.findViewById<RecyclerView>(R.id.rv_catlist).adapter = adapter

        // With an empty category list nothing is fetched, and the progress bar stays shown.
        SplashActivity.catlist.firstOrNull()?.let { getstickers(it.catname) }

        // These are set after the request starts, and the listener reverses them when the response
        // arrives.
        vieww!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        vieww!!.findViewById<RecyclerView>(R.id.rv_sticker_list).visibility = View.GONE

        return vieww
    }

    override fun onclick(catname: String) {
        getstickers(catname)


        vieww!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        vieww!!.findViewById<RecyclerView>(R.id.rv_sticker_list).visibility = View.GONE

    }

    /**
     * The URL is built as serverurl + "/cat/" + catname, with catname not encoded. Each call makes
     * a new request and replaces the list adapter when it answers.
     */
    fun getstickers(catname: String) {
        AndroidNetworking
            .get(SplashActivity.serverurl + "/cat/" + catname)
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {

                    val packcount =
                        response!!.getJSONArray("sticker_packs").length()
                    // Nullable so that null entries can stand for ad slots among the packs.
                    val sticker_list: ArrayList<JSONObject?> =
                        ArrayList()
                    var ads : Int = 0
                    if (packcount > 0) {
                        for (i in 0..packcount - 1) {
                            // null entries reserve ad slots: after the first two packs, then every five packs
                            if (ads == 2 || ads == 7) {
                                // Resetting to 2 after a slot leaves five packs before ads reaches
                                // 7 again. With 8 packs the list reads p0, p1, null, p2 to p6,
                                // null, p7, which is ten entries.
                                ads = 2
                                sticker_list.add(null)
                            }
                            ads++
                            sticker_list.add(response.getJSONArray("sticker_packs").getJSONObject(i))
                        }
                    }
                     // An empty sticker_packs array gives an empty adapter, and the list is still
                     // made visible.
                     val stickerList_Adapter = StickerList_Adapter(
                        requireActivity(),
                        sticker_list
                    )

                    vieww!!.findViewById<RecyclerView>(R.id.rv_sticker_list).layoutManager =
                        LinearLayoutManager(requireContext())
                    vieww!!.findViewById<RecyclerView>(R.id.rv_sticker_list).adapter =
                        stickerList_Adapter

                    vieww!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    vieww!!.findViewById<RecyclerView>(R.id.rv_sticker_list).visibility =
                        View.VISIBLE
                }

                override fun onError(anError: ANError?) {
                    // On failure the list stays hidden and the progress bar stays visible. No
                    // retry is made.
                    Toast.makeText(vieww!!.context, "error", Toast.LENGTH_SHORT).show()
                    vieww!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    vieww!!.findViewById<RecyclerView>(R.id.rv_sticker_list).visibility = View.GONE

                }
            })
    }
}
