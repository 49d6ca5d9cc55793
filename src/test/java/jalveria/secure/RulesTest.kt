/*
 * Exercises DeleteTask, FileUnlocker, IntruderSyncTask and TrashThread against real files in the
 * app's private folders. Trash state lives in the "SharedTrash" preferences under a key made from
 * the file name with '/', ':', '.' and spaces removed, as the shared trash() helper writes it.
 * run() drives a DeleteTask through its confirmation dialog and blocks until the
 * PostExecuteListener sets done, and the unlocker test reuses that same flag. Changes counts
 * adapter notifications, so the sync tests can tell whether a reload was applied as single inserts
 * and removes rather than as a full reset.
 */
package jalveria.secure

import android.graphics.Color
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import jalveria.secure.loader.IntruderSyncTask
import jalveria.secure.loader.TrashThread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Counts the inserts and removes an adapter is told about. */
class Changes : RecyclerView.AdapterDataObserver() {
    /**
     * inserted and removed add up item counts rather than calls, while reset counts each onChanged
     * call.
     */
    var inserted = 0; var removed = 0; var reset = 0
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { removed += itemCount }
    override fun onChanged() { reset++ }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {
    /**
     * A plain AppCompatActivity serves only as host context and dialog parent; it is created on
     * first use.
     */
    private val act by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    private var done = false
    /**
     * DeleteTask and FileUnlocker both accept this listener, so one flag serves every task in this
     * class.
     */
    private val finished = object : DeleteTask.PostExecuteListener { override fun onPostExecute() { done = true } }

    /** Runs [task] through its dialog; returns the dialog's button text once the task has finished. */
    private fun run(task: DeleteTask): String {
        // Reset first, or the waitFor below would see the previous task's completion at once.
        done = false
        task.setPostExecuteListener(finished).build()
        settle()
        // The button text is read before the press and returned only after the task reports
        // completion.
        return confirmDelete().also { waitFor { done } }
    }

    @Test
    fun deleteTaskDeletesTrashesRestoresAndEmpties() {
        val f1 = writeFile("OTHER", "one.txt"); val f2 = writeFile("OTHER", "two.txt")
        trash(f1)
        // Waits until RecentStore holds the application context, so the recent entry added next is
        // actually stored.
        waitFor { RecentStore.getInstance().context === app }
        // join makes sure the entry exists before the delete runs, so its removal can be checked.
        runBlocking { RecentStore.getInstance().addRecent(f1.absolutePath, 0).join() }
        // trash mode off: deleted for good, its trash entry and recent entry gone; progress ends at 100
        assertEquals("Delete", run(DeleteTask(act).addFile(f1).addFile(f2)))
        // "onetxt" is the trash key of one.txt; with trash mode off the key is removed along with
        // the file.
        assertFalse(f1.exists() || f2.exists() || trashPrefs().contains("onetxt"))
        waitFor { RecentStore.getInstance().items.none { it.path == f1.absolutePath } }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(100f, dialog.findViewById<RoundCornerProgressBar>(R.id.deleteProgress).progress)
        // The last file processed, two.txt, remains named in the progress line.
        assertEquals("two.txt", dialog.findViewById<TextView>(R.id.fileProgress).text.toString())

        appPrefs().edit().putBoolean("trashMode", true).commit()
        // The space and both dots are stripped, so this name's trash key is "myfilev1txt".
        val f3 = writeFile("OTHER", "my file.v1.txt")
        val before = System.currentTimeMillis()
        assertEquals(act.getString(R.string.move_title), run(DeleteTask(act).addFile(f3)))
        // The stored value is the time of trashing, so it is at least the time taken just before.
        assertTrue(f3.exists() && trashPrefs().getLong("myfilev1txt", 0) >= before)
        assertEquals(act.getString(R.string.restore_title), run(DeleteTask(act).restore().addFile(f3)))
        assertTrue(f3.exists() && !trashPrefs().contains("myfilev1txt"))
        // with trash mode on, emptying the trash and disableTrash still delete
        val f4 = writeFile("OTHER", "four.txt"); trash(f4)
        assertEquals(act.getString(R.string.empty_trash), run(DeleteTask(act).addFile(f4).enableEmptyTrash()))
        // disableTrash deletes for good even though trashMode is still on.
        assertEquals("Delete", run(DeleteTask(act).addFile(f3).disableTrash()))
        assertFalse(f4.exists() || f3.exists() || trashPrefs().contains("fourtxt"))
    }

    @Test
    fun matchesTrashStateNeedsFileAndStrippedNameKey() {
        val prefs = trashPrefs()
        val trashed = writeFile("OTHER", "a b.c.txt")
        // "abctxt" is the stripped key of "a b.c.txt", marking it as trashed.
        prefs.edit().putLong("abctxt", 5L).commit()
        val kept = writeFile("OTHER", "kept.txt")
        // gone.txt is never written, so it has a trash key but no file.
        val gone = File(trashed.parent, "gone.txt"); trash(gone)
        // matchesTrashState is true only for an existing file whose key presence equals the flag,
        // so a missing file is false either way.
        assertTrue(DeleteTask.matchesTrashState(prefs, trashed.path, true))
        assertFalse(DeleteTask.matchesTrashState(prefs, trashed.path, false))
        assertTrue(DeleteTask.matchesTrashState(prefs, kept.path, false))
        assertFalse(DeleteTask.matchesTrashState(prefs, kept.path, true))
        assertFalse(DeleteTask.matchesTrashState(prefs, gone.path, true))
        assertFalse(DeleteTask.matchesTrashState(prefs, gone.path, false))
    }

    @Test
    fun fileUnlockerPicksPublicFolderByMediaType() {
        // Audio, video and pictures each have their own public folder, and anything else,
        // including an unknown extension such as zzq, goes to Downloads.
        val expected = mapOf("s.mp3" to Environment.DIRECTORY_MUSIC, "v.mp4" to Environment.DIRECTORY_MOVIES,
            "p.png" to Environment.DIRECTORY_DCIM, "d.pdf" to Environment.DIRECTORY_DOWNLOADS, "x.zzq" to Environment.DIRECTORY_DOWNLOADS)
        // The public folders may not exist on the test's storage, and the copies need them.
        expected.values.forEach { Environment.getExternalStoragePublicDirectory(it).mkdirs() }
        val files = expected.keys.map { writeFile("OTHER", it) }
        FileUnlocker(act).setFiles(files).setOnFinishedListener(finished).unlock()
        waitFor { done }
        for ((name, dir) in expected)
            // Each copy must carry the "data of" text that writeFile put in its source.
            assertEquals("data of $name", File(Environment.getExternalStoragePublicDirectory(dir), name).readText())
        // without Delete_after_unpacking the hidden copies stay
        assertTrue(files.all { it.exists() })
        // a source that is gone leaves the public copy of its name as it was
        files[3].delete()
        // Cleared before the second run so that waitFor waits for that run.
        done = false
        FileUnlocker(act).setFiles(files.subList(3, 4)).setOnFinishedListener(finished).unlock()
        waitFor { done }
        // The Downloads copy from the first run still holds the old text after a run whose source
        // is gone.
        assertEquals("data of d.pdf", File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "d.pdf").readText())
    }

    @Test
    fun intruderSyncAppliesAddsAndRemovesBetweenLoads() {
        val p1 = writePng("Parasitical", "p1.jpg"); val p2 = writePng("Parasitical", "p2.jpg")
        val intruders = Robolectric.buildActivity(IntrudersActivity::class.java).setup().get()
        waitFor { intruders.files.size == 2 }
        // Registered after the first load, so only the sync's changes are counted.
        val changes = Changes().also { intruders.adapter.registerAdapterDataObserver(it) }
        p1.delete()
        val p3 = writePng("Parasitical", "p3.jpg", Color.RED)
        IntruderSyncTask(intruders).load()
        waitFor { intruders.files.toSet() == setOf(p2, p3) }
        settle()
        assertEquals(2, intruders.files.size)
        // One delete and one new file give exactly one insert and one removal, with no full reset.
        assertEquals(listOf(1, 1, 0), listOf(changes.inserted, changes.removed, changes.reset))
    }

    @Test
    fun trashThreadAppliesAddsAndRemovesBetweenLoads() {
        val a = writePng("GALLERY_FOLDER", "a.png"); val d = writeFile("OTHER", "d.txt")
        // trashed audio the media library cannot read is left out, and later files still find their place
        val bad = File(app.getDir("AUDIO", 0), "bad.mp3").apply { writeText("x") }
        // bad.mp3 contains just "x" and has no shadowed metadata, so it cannot be read as audio.
        trash(a, d, bad)
        val trash = Robolectric.buildActivity(TrashActivity::class.java).setup().get()
        val paths = { trash.trashItems.map { it.path }.toSet() }
        waitFor { paths() == setOf(a.absolutePath, d.absolutePath) }
        val changes = Changes().also { trash.adapter.registerAdapterDataObserver(it) }
        // Removing "apng" un-trashes a.png, so the next load must drop it.
        trashPrefs().edit().remove("apng").commit()
        val e = writeFile("OTHER", "e.txt"); trash(e)
        // execute returns a Job; its completion marks the end of the reload.
        val job = TrashThread(trash, trash.lifecycleScope).execute()
        waitFor { job.isCompleted }
        assertEquals(setOf(d.absolutePath, e.absolutePath), paths())
        assertEquals(2, trash.trashItems.size)
        // The reload drops a.png and adds e.txt as one removal and one insert.
        assertEquals(listOf(1, 1, 0), listOf(changes.inserted, changes.removed, changes.reset))
    }
}
