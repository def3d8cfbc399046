/*
 * Exercises the gallery page against a content provider registered under the media store
 * authority, which serves three image rows. The tests check that the grid lists the images newest
 * first. They check that tapping the first cell starts the maker activity with that image's path
 * in the "previewuri" extra. They also check that the permission panel hides once read access is
 * granted, whether the grant comes at launch, after answering the request, or from an earlier run.
 * JUnit builds a new test instance per test, so each test gets its own server from startServer,
 * and the @After method stops it.
 */
package com.solterex.stickerly.stickermaker

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import com.solterex.stickerly.stickermaker.activity.MainActivity
import com.solterex.stickerly.stickermaker.activity.SplashActivity
import com.solterex.stickerly.stickermaker.activity.StickermakerActivity
import com.solterex.stickerly.stickermaker.adapter.Gallery_Adapter
import com.solterex.stickerly.stickermaker.fragment.Gallery_Fragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's media store: image rows with a path and the time each was taken. */
class FakeMediaStore : ContentProvider() {
    /**
     * Returning true tells the framework the provider is ready, so queries are routed to it
     * straight after registration.
     */
    override fun onCreate() = true

    /**
     * Ignores the uri, projection, selection and args, and always answers with the same two
     * columns for every image. Rows are sorted by time taken, ascending, and reversed only when
     * sortOrder is exactly the DATE_TAKEN column followed by " DESC". For example, 1000, 3000 and
     * 2000 sort to old, middle, newest, and DESC gives newest, middle, old. That is the order the
     * first test asserts, so that test passes only if the gallery asks for that exact sort string.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA, MediaStore.Images.Media.DATE_TAKEN)).apply {
            val rows = images.sortedBy { it.second }
            for (row in if (sortOrder == MediaStore.Images.Media.DATE_TAKEN + " DESC") rows.reversed() else rows) addRow(arrayOf(row.first, row.second))
        }

    /**
     * Nothing is written through this provider: insert returns null, and delete and update report
     * zero rows changed.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * The rows are listed out of time order, so the order in the output comes from the sort in
         * query and not from this list.
         */
        val images = listOf("/sdcard/DCIM/old.png" to 1000L, "/sdcard/DCIM/newest.png" to 3000L, "/sdcard/DCIM/middle.png" to 2000L)
    }
}

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    private val server = startServer()

    @After
    fun stopServer() = server.stop()

    /** The paths the grid shows, in order; the grid is laid out so that its cells can be tapped. */
    private fun shown(list: RecyclerView): List<String> {
        // A RecyclerView creates no child views until it is measured and laid out. Without this
        // step getChildAt(0) in tapFirst has nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The grid must be three columns wide; the adapter's list alone would not show that.
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        // Reads the adapter's backing list rather than the cells, so the order asserted is the
        // data order.
        return (list.adapter as Gallery_Adapter).imageliist
    }

    private fun tapFirst(main: MainActivity): Intent {
        // Depends on shown having laid the grid out first. The RecyclerView is reached through the
        // fragment class, not through the activity's views.
        Gallery_Fragment.rv_image_list.getChildAt(0).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so a second call would
        // not see it again.
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun grantedGalleryListsImagesNewestFirstAndATapOpensTheMaker() {
        // Registering under MediaStore.AUTHORITY sends the gallery's media queries to
        // FakeMediaStore instead of the real media store.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // startMain is called with grant = true, so the fragment should skip the permission panel
        // and load the images at once.
        val main = startMain(server, grant = true)
        assertEquals(View.GONE, Gallery_Fragment.ll_permission.visibility)
        assertEquals(listOf("/sdcard/DCIM/newest.png", "/sdcard/DCIM/middle.png", "/sdcard/DCIM/old.png"), shown(Gallery_Fragment.rv_image_list))
        val maker = tapFirst(main)
        assertEquals(StickermakerActivity::class.java.name, maker.component!!.className)
        // The maker receives the plain file path of the tapped image, not a content URI.
        assertEquals("/sdcard/DCIM/newest.png", maker.getStringExtra("previewuri"))
    }

    @Test
    fun withoutTheGrantThePanelAsksAgainAndTheFragmentsOwnGrantLoadsTheGallery() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // Without grant the panel must stay visible until the user allows access.
        val main = startMain(server)
        assertEquals(View.VISIBLE, Gallery_Fragment.ll_permission.visibility)
        main.findViewById<View>(R.id.fl_allow).performClick()
        // Robolectric records a runtime permission request as a started activity with this action;
        // peek leaves it queued for answerPermissions.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).peekNextStartedActivity().action)
        // Granting the answer must both hide the panel and fill the grid, with no new tap on the
        // allow button.
        answerPermissions(main, grant = true)
        assertEquals(View.GONE, Gallery_Fragment.ll_permission.visibility)
        assertEquals(3, shown(Gallery_Fragment.rv_image_list).size)
        assertEquals("/sdcard/DCIM/newest.png", tapFirst(main).getStringExtra("previewuri"))
    }

    @Test
    fun aGrantFromAnEarlierRunShowsTheImagesBeforeTheNewRequestIsAnswered() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // Unlike startMain, this test grants read access on the application before MainActivity
        // exists. It then fills the splash screen's statics by hand: the server URL and one
        // category.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        SplashActivity.serverurl = server.url()
        SplashActivity.catlist.add(SplashActivity.Catmodel("cute", server.url() + "/img/cute/category.png"))
        // The activity is only set up; no pending permission request is answered before the
        // checks.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(View.GONE, Gallery_Fragment.ll_permission.visibility)
        assertEquals("/sdcard/DCIM/newest.png", shown(Gallery_Fragment.rv_image_list)[0])
    }
}
