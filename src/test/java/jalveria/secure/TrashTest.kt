/*
 * Robolectric tests of the trash screen. Each test writes files into the app's folders and moves
 * some of them to the trash. It then opens TrashActivity and checks its trashItems list against
 * the recycler rows. The first test follows taps on rows to a viewer activity, the player service
 * or a dialog. The other tests follow restore, delete and empty through the confirm dialog, and
 * check the files on disk, the trash preferences and, for restore, the reload of the main gallery.
 */
package jalveria.secure

import android.app.Activity
import android.content.ComponentName
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jalveria.secure.dialogs.OtherDialog
import org.junit.Assert.*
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
class TrashTest {
    private lateinit var trash: TrashActivity
    /**
     * Looked up on each use, so it reads the recycler of whichever activity trash currently holds.
     */
    private val rec get() = trash.findViewById<RecyclerView>(R.id.trashRecycler)

    private fun openTrash(rows: Int, intent: android.content.Intent? = null) {
        trash = Robolectric.buildActivity(TrashActivity::class.java, intent).setup().get()
        // Waits until both the item list and the recycler's children reach rows, because row()
        // maps an item's index straight to a child view.
        waitFor { trash.trashItems.size == rows && rec.childCount == rows }
        settle()
    }

    /**
     * Finds the file's position in trashItems by absolute path and takes the recycler child at
     * that position; a path not in the list gives index -1.
     */
    private fun row(file: File) = rec.row(trash.trashItems.indexOfFirst { it.path == file.absolutePath })

    @Test
    fun trashListsTrashedFilesEnablesAndOpensEachInItsViewer() {
        val pic = writePng("GALLERY_FOLDER", "a.png", Color.RED)
        val video = writeVideo("GALLERY_FOLDER", "v.mp4")
        val song = writeFile("AUDIO", "s.mp3")
        val doc = writeFile("OTHER", "d.txt")
        // Written but not trashed, so the exact set match below shows that untrashed files stay
        // out of the list.
        writePng("GALLERY_FOLDER", "kept.png")
        trash(pic, video, song, doc)
        openTrash(4)
        assertEquals(setOf(pic, video, song, doc).map { it.absolutePath }.toSet(), trash.trashItems.map { it.path }.toSet())
        assertEquals(View.GONE, trash.binding.emptySection.visibility)
        frames()
        saveScreen(trash, "trash-list")

        assertEquals(View.VISIBLE, trash.binding.enableButton.visibility)
        trash.binding.enableButton.performClick()
        waitFor { appPrefs().getBoolean("trashMode", false) }
        assertEquals(View.GONE, trash.binding.enableButton.visibility)

        // Pictures and videos open in their viewer for a result, carrying the path and Trash set
        // to true.
        for ((file, viewer) in listOf(pic to GalleryActivity::class.java, video to VideoPlayerActivity::class.java)) {
            row(file).performClick()
            val started = shadowOf(trash).nextStartedActivityForResult.intent
            assertEquals(viewer.name, started.component!!.className)
            assertEquals(file.absolutePath, started.getStringExtra("Path"))
            assertTrue(started.getBooleanExtra("Trash", false))
        }
        // the host's player service answers no bind here: the tap starts it with the song
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaPlayerService::class.java))
        row(song).performClick()
        val service = shadowOf(trash).nextStartedService
        assertEquals(MediaPlayerService::class.java.name, service.component!!.className)
        assertEquals(song.absolutePath, service.getStringExtra("songPath"))
        // A document starts nothing and instead shows an OtherDialog once the looper settles.
        row(doc).performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is OtherDialog && dialog.isShowing)
    }

    @Test
    fun restoreFromTrashPutsFileBackAndMainReloads() {
        val a = writePng("GALLERY_FOLDER", "a.png", Color.RED)
        writePng("GALLERY_FOLDER", "b.png", Color.GREEN)
        trash(a)
        val main = openMain()
        main.page(R.id.navigation_gallery, 1)
        // The trashed file is already missing from the gallery page before the trash is opened.
        assertFalse(a.absolutePath in main.galleryPaths())

        popupItem(main, R.id.action_trash)
        val toTrash = shadowOf(main).nextStartedActivityForResult.intent
        // Opened with the intent main started, so the result at the end answers that request.
        openTrash(1, toTrash)
        row(a).performLongClick()
        settle()
        assertEquals(View.VISIBLE, trash.binding.selectMenuLayout.visibility)
        assertEquals("You selected 1 file", trash.binding.fileSelectedText.text.toString())
        frames()
        saveScreen(trash, "trash-selected")
        trash.binding.restoreLayout.performClick()
        settle()
        assertEquals(trash.getString(R.string.restore_title), confirmDelete())
        waitFor { trash.trashItems.isEmpty() && trash.binding.emptySection.visibility == View.VISIBLE }
        // The key apng is gone from the trash preferences after the restore.
        assertFalse(trashPrefs().contains("apng"))
        assertEquals(View.GONE, trash.binding.selectMenuLayout.visibility)
        trash.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(trash).resultCode)
        // The trash screen's result is handed to main by hand, and main must then reload its
        // gallery with both a and b.
        shadowOf(main).receiveResult(toTrash, Activity.RESULT_OK, null)
        waitFor { main.galleryPaths().toSet() == setOf(a.absolutePath, File(a.parent, "b.png").absolutePath) }
    }

    @Test
    fun deleteFromTrashAndEmptyTrashDeleteForGood() {
        val a = writePng("GALLERY_FOLDER", "a.png", Color.RED)
        val b = writePng("GALLERY_FOLDER", "b.png", Color.GREEN)
        val doc = writeFile("OTHER", "d.txt")
        trash(a, b, doc)
        // Trash mode is switched on directly, skipping the enable button used in the first test.
        appPrefs().edit().putBoolean("trashMode", true).commit()
        openTrash(3)
        row(a).performLongClick()
        settle()
        trash.binding.deleteLayout.performClick()
        settle()
        assertEquals(trash.getString(R.string.delete), confirmDelete())
        // The delete removes a from disk, not only from the list, which leaves two items.
        waitFor { !a.exists() && trash.trashItems.size == 2 }
        assertFalse(trashPrefs().contains("apng"))
        // the delete ends the selection, as restore does
        assertFalse(trash.isSelecting)
        assertEquals(View.GONE, trash.binding.selectMenuLayout.visibility)

        // Emptying asks for confirmation, giving the count of all remaining items, here two.
        trash.binding.emptyText.performClick()
        settle()
        assertEquals("You selected 2 files", dialogText())
        assertEquals(trash.getString(R.string.empty_trash), confirmDelete())
        waitFor { trash.trashItems.isEmpty() && trash.binding.emptySection.visibility == View.VISIBLE }
        assertFalse(b.exists() || doc.exists())
        // After emptying, the trash preferences hold no entries at all.
        assertTrue(trashPrefs().all.isEmpty())
        frames()
        saveScreen(trash, "trash-empty")
    }
}
