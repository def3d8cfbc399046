/*
 * Lists every image path from MediaStore, newest first by date taken, in a three-column grid, but
 * only after external storage read permission is granted. onCreateView checks the permission. When
 * it is missing, onCreateView requests it and shows the permission panel, and the panel's allow
 * button requests it again. onRequestPermissionsResult hides the panel and loads the images once
 * the grant arrives. The grid and the panel live in the companion object, so every instance shares
 * them, and each onCreateView reassigns them. The fragment must be hosted by MainActivity, because
 * the adapter receives the activity cast to that type.
 */
package com.solterex.stickerly.stickermaker.fragment

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solterex.stickerly.stickermaker.R
import com.solterex.stickerly.stickermaker.activity.MainActivity
import com.solterex.stickerly.stickermaker.adapter.Gallery_Adapter
import com.solterex.stickerly.stickermaker.helper.All_Ads

class Gallery_Fragment : Fragment() {
    lateinit var vieww: View
    lateinit var fl_allow: FrameLayout

    companion object {
        /**
         * These static references are set in onCreateView, and reading them before the first
         * onCreateView throws because they are lateinit.
         */
        lateinit var rv_image_list: RecyclerView
        lateinit var ll_permission: LinearLayout

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        vieww = inflater.inflate(R.layout.gallery_fragment, container, false)

        rv_image_list = vieww.findViewById(R.id.rv_image_list)
        ll_permission = vieww.findViewById(R.id.ll_permission)
        fl_allow = vieww.findViewById(R.id.fl_allow)



        val permissionCheck =
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Uses request code 0, the only code onRequestPermissionsResult handles, and the panel
            // stays visible until a grant arrives.
            this@Gallery_Fragment.requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    0
                )
            ll_permission.visibility = View.VISIBLE
        } else {
            ll_permission.visibility = View.GONE
            getAllShownImagesPath(requireActivity())
        }

        fl_allow.setOnClickListener {
            this@Gallery_Fragment.requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                0
            )
        }


        val fl_gallery_banner = vieww.findViewById<FrameLayout>(R.id.fl_gallery_banner)

        All_Ads.anchored_adaptive_banner(requireActivity(), fl_gallery_banner)


        return vieww
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        if (requestCode == 0) {

            // An empty results array means the request was interrupted, so the size is checked
            // before the first entry is read.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //all good
                if (ll_permission != null) {
                    ll_permission.visibility = View.GONE
                    getAllShownImagesPath(requireActivity())
                }

            }
        }
    }

    private fun getAllShownImagesPath(activity: Activity) {
        val listOfAllImages = ArrayList<String>()
        val uri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.MediaColumns.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        // Sorting by DATE_TAKEN DESC puts the newest images first, and only the DATA column is
        // read below.
        val cursor = activity.contentResolver.query(uri, projection, null, null,
            "${MediaStore.Images.Media.DATE_TAKEN} DESC")

        val column_index_data = cursor!!.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)

        while (cursor.moveToNext()) {
            // DATA holds each image's file path, and these paths are the list the adapter
            // receives.
            listOfAllImages.add(cursor.getString(column_index_data))
        }
        cursor.close()


        val gallery_adapter = Gallery_Adapter(requireActivity(), listOfAllImages, requireActivity() as MainActivity)

        rv_image_list.layoutManager = GridLayoutManager(requireActivity(), 3)
        rv_image_list.adapter = gallery_adapter
    }
}
