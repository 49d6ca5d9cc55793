/*
 * Exercises IntrudersActivity as reached from the main screen's popup. Pictures written into the
 * "Parasitical" folder become rows; a click opens one in GalleryActivity, and a long press starts
 * a selection whose floating menu shares, extracts to DCIM or deletes. After each action the
 * activity's files list and the RecyclerView's child count are checked together. The
 * "Delete_after_unpacking" preference decides whether an extract also removes the source. A second
 * test shows that an empty folder ends the screen with a toast.
 */
package jalveria.secure

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IntrudersTest {
    /**
     * Builds IntrudersActivity from the very intent MainActivity started through the popup item,
     * so any extras the main screen adds are kept.
     */
    private fun openFromMain(): IntrudersActivity {
        val main = openMain()
        popupItem(main, R.id.action_intruders)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(IntrudersActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(IntrudersActivity::class.java, intent).setup().get()
    }

    @Test
    fun intrudersListOpenSelectShareExtractDelete() {
        val p1 = writePng("Parasitical", "p1.jpg", Color.RED)
        val p2 = writePng("Parasitical", "p2.jpg", Color.GREEN)
        val p3 = writePng("Parasitical", "p3.jpg", Color.BLUE)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }
        val act = openFromMain()
        val rec = act.findViewById<RecyclerView>(R.id.intrudersRec)
        // Both the loaded files and the laid-out rows must reach three before any row can be
        // clicked.
        waitFor { act.files.size == 3 && rec.childCount == 3 }
        frames()
        saveScreen(act, "intruders-list")
        // Rows are located through each file's index in act.files rather than a fixed position, so
        // the test does not depend on the listing order.
        fun row(f: File) = rec.row(act.files.indexOf(f))

        row(p1).performClick()
        // The viewer is started for a result, with the picture's absolute path under "Path" and
        // "Eternal" set to true.
        val viewer = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(GalleryActivity::class.java.name, viewer.component!!.className)
        assertEquals(p1.absolutePath, viewer.getStringExtra("Path"))
        assertTrue(viewer.getBooleanExtra("Eternal", false))

        row(p1).performLongClick()
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.floating_mene).visibility)
        act.findViewById<View>(R.id.fab_share).performClick()
        waitFor { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).nextStartedActivity.action)
        // an extract that keeps the picture ends the selection and unchecks its box
        act.findViewById<View>(R.id.fab_extract).performClick()
        // The DCIM copy is deleted inside the condition, so delete() returns true only once the
        // copy exists; removing it lets the later extract of p1 be detected afresh.
        waitFor { File(dcim, "p1.jpg").delete() && act.findViewById<View>(R.id.floating_mene).visibility == View.GONE }
        frames()
        assertTrue((0 until rec.childCount).none { rec.getChildAt(it).findViewById<CheckBox>(R.id.checkSelect).isChecked })
        row(p1).performLongClick()
        // With Delete_after_unpacking set to "TRUE" an extract moves the picture: the copy appears
        // in DCIM, p1 leaves act.files and its row disappears.
        appPrefs().edit().putString("Delete_after_unpacking", "TRUE").commit()
        act.findViewById<View>(R.id.fab_extract).performClick()
        waitFor { File(dcim, "p1.jpg").exists() && act.files.toSet() == setOf(p2, p3) && rec.childCount == 2 }
        assertFalse(p1.exists())
        // the extract ended the selection too: a new one holds only the picture pressed
        assertEquals(View.GONE, act.findViewById<View>(R.id.floating_mene).visibility)

        row(p2).performLongClick()
        act.findViewById<View>(R.id.fab_delete).performClick()
        settle()
        // Deleting asks for confirmation, and the confirming text must be the delete string.
        assertEquals(act.getString(R.string.delete), confirmDelete())
        waitFor { !p2.exists() && act.files == listOf(p3) && rec.childCount == 1 }
        // the delete ended the selection: a new one holds only the picture pressed
        assertEquals(View.GONE, act.findViewById<View>(R.id.floating_mene).visibility)
        row(p3).performLongClick()
        act.findViewById<View>(R.id.fab_extract).performClick()
        // Extracting the last picture empties the list; p2 was deleted rather than extracted, so
        // DCIM holds no copy of it.
        waitFor { File(dcim, "p3.jpg").exists() && act.files.isEmpty() }
        assertFalse(File(dcim, "p2.jpg").exists())
    }

    @Test
    fun noIntrudersSaysSoAndCloses() {
        val act = openFromMain()
        // No pictures were written, so the activity finishes itself and announces the empty list
        // in a toast.
        waitFor { act.isFinishing }
        assertEquals(act.getString(R.string.no_intruders), ShadowToast.getTextOfLatestToast())
    }
}
