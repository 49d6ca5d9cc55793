/*
 * Seeds zero-filled files into the app's private folders and checks the storage analysis chart,
 * the data manager's chart, the user-id copy and the lock launch, and the static size helpers. put
 * writes files of a given size, and slices reads each pie entry back as a label and value pair.
 * settle is called before the chart is read, so background size work and the main-thread chart
 * update can finish.
 */
package jalveria.secure

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.github.mikephil.charting.charts.PieChart
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

/** Storage charts and the data manager. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StorageTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Parent folders are created first, so nested paths such as x/y/z/c.bin work.
     */
    private fun put(folder: String, path: String, bytes: Int) =
        File(app.getDir(folder, Context.MODE_PRIVATE), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    /**
     * Entries are returned in data-set order, so the assertions also check slice order.
     */
    private fun slices(chart: PieChart) = chart.data!!.dataSet.let { set ->
        (0 until set.entryCount).map { set.getEntryForIndex(it).label to set.getEntryForIndex(it).value }
    }

    @Test
    fun analysisChartsFoldersAboveOneKilobyte() {
        // pictures and videos are hidden together in the gallery folder
        put("GALLERY_FOLDER", "a.mp4", 3000)
        put("GALLERY_FOLDER", "c.jpg", 2048)
        // Exactly 1024 bytes, which the test treats as not above one kilobyte, so no audio slice
        // is expected.
        put("AUDIO", "a.mp3", 1024)
        val screen = open<AnalysisActivity>()
        settle(700)
        saveScreen(screen, "analysis")
        val chart = screen.findViewById<PieChart>(R.id.pieChart)
        assertEquals(listOf(app.getString(R.string.videos) to 3000f, app.getString(R.string.images) to 2048f), slices(chart))
        val set = chart.data!!.dataSet
        // 3000 / 1024 = 2.93, shown with one decimal as 2.9 KB.
        assertEquals("2.9 KB", set.valueFormatter.getFormattedValue(3000f, set.getEntryForIndex(0), 0, null))
    }

    @Test
    fun dataManagerChartsEveryFolderCopiesOneIdAndLaunchesTheLock() {
        put("THUMBNAIL", "t.png", 500)
        put("GALLERY_FOLDER", "p.png", 700)
        val screen = open<DataManager>()
        settle(700)
        saveScreen(screen, "data-manager")
        // There is one slice per folder, zero or not: 700 in the fourth position and 500 in the
        // fifth.
        assertEquals(listOf(0f, 0f, 0f, 700f, 500f, 0f), slices(screen.findViewById(R.id.pieChart)).map { it.second })

        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Two clicks must copy the same id, which is created only on the first.
        repeat(2) { screen.findViewById<View>(R.id.copyid).performClick() }
        val id = app.getSharedPreferences("Application", Context.MODE_PRIVATE).getString("userID", null)!!
        assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text)
        // Crashlytics hears the id once, when it is created.
        assertEquals(listOf("User id: $id"), ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.msg })

        screen.findViewById<View>(R.id.launch).performClick()
        assertEquals(OpenActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Launching the lock also finishes the data manager.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun formatSizeUnitsAndDirSizeRecursion() {
        // Negative and zero sizes both give "0". 1023 is grouped as "1,023 B", 1536 / 1024 = 1.5
        // KB, 5 shl 29 bytes is 2.5 GB and 1 shl 40 bytes is 1 TB.
        assertEquals(listOf("0", "0", "1 B", "1,023 B", "1 KB", "1.5 KB", "1 MB", "2.5 GB", "1 TB"),
            listOf(-5L, 0L, 1L, 1023L, 1024L, 1536L, 1L shl 20, 5L shl 29, 1L shl 40).map { DataManager.formatSize(it) })

        val root = app.getDir("OTHER", Context.MODE_PRIVATE)
        assertEquals(0L, DataManager.getDirSize(root))
        put("OTHER", "a.bin", 10)
        put("OTHER", "x/b.bin", 20)
        put("OTHER", "x/y/z/c.bin", 30)
        File(root, "empty").mkdirs()
        // 10 + 20 + 30 = 60, counted through every nesting level; the empty folder adds nothing.
        assertEquals(60L, DataManager.getDirSize(root))
        // Only the files under x count: 20 + 30 = 50.
        assertEquals(50L, DataManager.getDirSize(File(root, "x")))
    }
}
