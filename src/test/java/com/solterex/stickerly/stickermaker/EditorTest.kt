/*
 * Drives the editor end to end under Robolectric: the maker opens it, emoji, sticker and coloured
 * text are added, and three saves go into a new pack, the existing pack and a second new pack. The
 * saved JSON is then parsed to check that each tray is a 96-wide PNG and each sticker a 512×512
 * WebP of at most 100 KB. Saving and compression finish after the click, so the helpers and the
 * final check wait on conditions through waitFor.
 */
package com.solterex.stickerly.stickermaker

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.solterex.stickerly.stickermaker.activity.MainActivity
import com.solterex.stickerly.stickermaker.activity.StickereditActivity
import com.solterex.stickerly.stickermaker.fragment.Mycreation_Fragment
import com.solterex.stickerly.stickermaker.fragment.TextEditorDialogFragment
import com.solterex.stickerly.stickermaker.helper.ContentFileParser
import com.solterex.stickerly.stickermaker.helper.ImageClass
import ja.burhanrashid52.photoeditor.PhotoEditorView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {
    private val server = startServer()

    @After
    fun stopServer() = server.stop()

    /**
     * The view itself, then every descendant depth first.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The editor as the maker opens it with "next". */
    private fun openEditor(main: MainActivity): StickereditActivity {
        val maker = startMaker(main)
        maker.findViewById<View>(R.id.tv_next).performClick()
        return Robolectric.buildActivity(StickereditActivity::class.java, openedEditor(maker)).setup().get()
    }

    /** Saves and waits for the pack question: the name input (no packs yet) or the pack list. */
    private fun save(editor: StickereditActivity): MaterialDialog {
        // Keeping the earlier dialog stops an older MaterialDialog from being taken as the new
        // question.
        val before = ShadowDialog.getLatestDialog()
        editor.findViewById<View>(R.id.tv_save).performClick()
        waitFor("the pack question") { ShadowDialog.getLatestDialog().let { it !== before && it is MaterialDialog } }
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    private fun name(dialog: MaterialDialog, name: String) {
        dialog.getInputField().setText(name)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
    }

    /** The success dialog stays up with its button; the editor ends when it is closed. */
    private fun success(editor: StickereditActivity) {
        // The success dialog is recognised by a TextView reading Success! anywhere in its window.
        waitFor("the success dialog") { views(ShadowDialog.getLatestDialog().window!!.decorView).any { (it as? TextView)?.text == "Success!" } }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing && !editor.isFinishing)
        assertEquals("OK", dialog.getActionButton(WhichButton.POSITIVE).text.toString())
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // Idling runs the work the click posted, after which the editor is finishing.
        shadowOf(editor.mainLooper).idle()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
    }

    @Test
    fun editorDecoratesTheImageAndSavesItIntoNewAndExistingPacks() {
        val main = startMain(server)
        val editor = openEditor(main)
        val photoEditor = editor.findViewById<PhotoEditorView>(R.id.photoEditorView)
        // The editor's source bitmap must match the decoded photo pixel for pixel.
        assertTrue(BitmapFactory.decodeFile(photo().path).sameAs((photoEditor.source.drawable as android.graphics.drawable.BitmapDrawable).bitmap))
        val added = { views(photoEditor).size }
        val start = added()

        editor.findViewById<View>(R.id.rl_set_emoji).performClick()
        // Idling commits the sheet's transaction, so its view exists before its first item is
        // clicked.
        shadowOf(editor.mainLooper).idle()
        (editor.emojiBSFragment.view as ViewGroup).getChildAt(0).performClick()
        shadowOf(editor.mainLooper).idle()
        // The first entry of photo_editor_emoji is expected to be 😀.
        assertTrue(views(photoEditor).any { (it as? TextView)?.text == "😀" })
        editor.findViewById<View>(R.id.rl_set_sticker).performClick()
        shadowOf(editor.mainLooper).idle()
        (editor.stickerBSFragment.view as ViewGroup).getChildAt(0).performClick()
        shadowOf(editor.mainLooper).idle()
        // views counts descendants, so the two added items must bring more than two views between
        // them.
        assertTrue(added() > start + 2)
        editor.findViewById<View>(R.id.rl_set_text).performClick()
        shadowOf(editor.mainLooper).idle()
        val text = editor.supportFragmentManager.fragments.filterIsInstance<TextEditorDialogFragment>().single().requireView()
        text.findViewById<EditText>(R.id.add_text_edit_text).setText("Hi")
        val colors = text.findViewById<RecyclerView>(R.id.add_text_color_picker_recycler_view)
        // measure(0, 0) is unspecified in both directions; the 2000-wide layout then binds enough
        // colour items for child 2 to exist.
        colors.measure(0, 0)
        colors.layout(0, 0, 2000, 100)
        colors.getChildAt(2).performClick()
        text.findViewById<View>(R.id.add_text_done_tv).performClick()
        val hi = views(photoEditor).filterIsInstance<TextView>().single { it.text.toString() == "Hi" }
        // The third colour in the picker is expected to be green_color_picker.
        assertEquals(editor.getColor(R.color.green_color_picker), hi.currentTextColor)

        // No pack exists yet, so the first save asks for a name, and Cats becomes pack 1.
        name(save(editor), "Cats")
        success(editor)
        val again = openEditor(main)
        val choice = save(again)
        val items = choice.getListAdapter() as PlainListDialogAdapter
        // Two choices: item 0 is the Cats pack, item 1 a new pack.
        assertEquals(2, items.itemCount)
        items.itemClicked(0)
        success(again)
        val third = openEditor(main)
        (save(third).getListAdapter() as PlainListDialogAdapter).itemClicked(1)
        // Item 1 led to the name input, so Dogs becomes pack 2.
        name(ShadowDialog.getLatestDialog() as MaterialDialog, "Dogs")
        success(third)

        // The list may refresh after the last success dialog closes, so the test waits for both
        // rows.
        waitFor("both packs in my creations") { Mycreation_Fragment.creation_list.adapter!!.itemCount == 2 }
        val packs = ContentFileParser.parseStickerPacks(ImageClass.getCustomStickerJsonFile(main).inputStream())
        assertEquals(listOf("1" to "Cats", "2" to "Dogs"), packs.map { it.identifier to it.name })
        // Cats got the first and second saves, Dogs the third.
        assertEquals(listOf(2, 1), packs.map { it.stickers.size })
        for (pack in packs) {
            val icon = File(pack.trayImageFile)
            // 0x89 followed by PNG is the PNG signature; ISO_8859_1 maps each byte to one char, so
            // 0x89 survives the conversion.
            assertEquals("\u0089PNG", String(icon.readBytes().copyOf(4), Charsets.ISO_8859_1))
            assertEquals(96, BitmapFactory.decodeFile(icon.path).width)
            for (sticker in pack.stickers) {
                val file = File(sticker.imageFileName)
                // A WebP file is a RIFF container, whose bytes 8 to 11 read WEBP.
                assertEquals("WEBP", String(file.readBytes().copyOfRange(8, 12)))
                assertTrue(file.length() <= 100 * 1024)
                val bitmap = BitmapFactory.decodeFile(file.path)
                assertEquals(512 to 512, bitmap.width to bitmap.height)
                // The tray is written to a file of its own, so no sticker may be it.
                assertTrue(file != icon)
            }
        }
    }
}
