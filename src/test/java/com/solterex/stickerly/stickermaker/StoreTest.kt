package com.solterex.stickerly.stickermaker

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solterex.stickerly.stickermaker.activity.MainActivity
import com.solterex.stickerly.stickermaker.activity.SplashActivity
import com.solterex.stickerly.stickermaker.activity.StickerPackListActivity
import com.solterex.stickerly.stickermaker.adapter.StickerList_Adapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val server = startServer()

    @Before
    fun pointAtServer() {
        SplashActivity.serverurl = server.url()
    }

    @After
    fun stopServer() = server.stop()

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun startOpensTheStoreWithTheServersCategoriesAndPacks() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        var next: Intent? = null
        waitFor("MainActivity") { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertEquals(listOf("cute", "funny"), SplashActivity.catlist.map { it.catname })

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val packs = main.findViewById<RecyclerView>(R.id.rv_sticker_list)
        waitFor("the first category's packs") { packs.visibility == View.VISIBLE && packs.childCount > 0 }
        val titles = (packs.adapter as StickerList_Adapter).stickerlist.map { it?.getString("name") }
        assertEquals(listOf("Red Hearts", "Sweet Kisses", null, "Pink Roses"), titles)
        val hearts = rows(packs)[0]
        assertEquals("Solterex", text(hearts, R.id.tv_publisher))
        assertEquals("5 Stickers", text(hearts, R.id.tv_sticker_count))
        assertEquals(5, hearts.findViewById<RecyclerView>(R.id.rv_main_sticker).adapter!!.itemCount)

        val categories = main.findViewById<RecyclerView>(R.id.rv_catlist)
        rows(categories)[1].performClick()
        waitFor("the funny packs") { packs.visibility == View.VISIBLE && text(rows(packs)[0], R.id.tv_pack_title) == "Big Laughs" }
        assertEquals(View.VISIBLE, rows(packs)[0].findViewById<View>(R.id.iv_stickers_anim).visibility)

        rows(packs)[0].performClick()
        val open = shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(StickerPackListActivity::class.java, open).setup().get()
        assertEquals("Big Laughs", page.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("Sticker Studio", page.findViewById<TextView>(R.id.tv_pack_publisher).text)
        assertEquals("5 Stickers", page.findViewById<TextView>(R.id.tv_count).text)
        assertEquals(5, page.findViewById<RecyclerView>(R.id.rv_stickerpack_list).adapter!!.itemCount)
    }
}
