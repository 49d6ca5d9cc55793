/*
 * Checks the search screen from both ends: the home header starts it, a word typed and sent with
 * the keyboard's search action fills results, and a tap hands the path back for the home screen to
 * open. Fixture files go into the private GALLERY_FOLDER, AUDIO and OTHER folders, and songs get
 * shadowed durations so the player and the retriever can read them. The first test runs three
 * results through a two-column grid and feeds each back to MainActivity as an activity result. The
 * second shows that trashed files and words matching nothing both yield a single placeholder
 * result of type 7.
 */
package jalveria.secure

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Search: the home header opens it, a word lists the hidden files holding it, a tap opens the file. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes an 80x60 orange PNG; its width is checked later against the shown thumbnail.
     */
    private fun png(file: File) {
        file.outputStream().use {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(240, 160, 0)) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Robolectric's native runtime aborts if a worker thread decodes a file first.
        BitmapFactory.decodeFile(file.path)
    }

    private fun search(activity: SearchActivity, word: String) {
        // Clearing first makes the waitFor below wait for this query rather than see the previous
        // one; every query, even an unmatched one, yields at least the placeholder.
        activity.results.clear()
        val input = activity.findViewById<EditText>(R.id.Search)
        input.setText(word)
        // Sends the search action the keyboard's search key would send.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { activity.results.isNotEmpty() }
        settle(100)
    }

    @Test
    fun foundFilesOpenFromHome() {
        val gallery = app.getDir("GALLERY_FOLDER", Context.MODE_PRIVATE)
        png(File(gallery, "sunset.png"))
        png(File(gallery, "moon.png"))
        val song = File(app.getDir("AUDIO", Context.MODE_PRIVATE), "sunny.mp3").apply { writeBytes(ByteArray(64)) }
        val intro = File(song.parentFile, "intro.mp3").apply { writeBytes(ByteArray(64)) }
        for (f in listOf(song, intro)) {
            ShadowMediaMetadataRetriever.addMetadata(f.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.absolutePath), ShadowMediaPlayer.MediaInfo(65000, 0))
        }
        File(app.getDir("OTHER", Context.MODE_PRIVATE), "sun_notes.txt").writeText("notes")

        // Skips the first-start and rating prompts that would otherwise cover the home screen.
        app.getSharedPreferences("Application", 0).edit().putBoolean("start", false).putBoolean("IsRatting", true).commit()
        // A song plays already; the home screen's sheet binds to the player.
        val player = Robolectric.buildService(MediaPlayerService::class.java,
            Intent().putExtra("songPath", intro.absolutePath)).create().startCommand(0, 1)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MediaPlayerService::class.java), player.get().LocalBinder())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(R.id.action_search).performClick()
        // The request is kept so each result can be delivered back to the home screen under it.
        val request = shadowOf(main).nextStartedActivityForResult
        val searching = Robolectric.buildActivity(SearchActivity::class.java, request.intent).setup().get()
        search(searching, "sun")
        val grid = searching.findViewById<RecyclerView>(R.id.Search_Recycler)
        assertEquals(2, (grid.layoutManager as StaggeredGridLayoutManager).spanCount)
        // With this data the results are sunset.png as type 3, sunny.mp3 as type 0 and
        // sun_notes.txt as type 4; moon.png and intro.mp3 do not contain "sun".
        assertEquals(listOf(3, 0, 4), searching.results.map { it.type })
        waitFor { grid.childCount == 3 }
        val names = (0 until 3).map { grid.getChildAt(it).findViewById<TextView>(R.id.search_Name).text.toString() }
        assertEquals("sunset", names[0])
        val picture = grid.getChildAt(0).findViewById<ImageView>(R.id.search_Image).drawable as BitmapDrawable
        // The thumbnail keeps the 80-pixel width of the source picture.
        assertEquals(80, picture.bitmap.width)
        // The name text may carry more after the file name, so only its start is compared.
        assertTrue(names[2].startsWith("sun_notes.txt"))
        // The 65000 ms duration is 65 seconds, shown as one minute and five seconds, "1:05".
        assertEquals("1:05", grid.getChildAt(1).findViewById<TextView>(R.id.search_Time).text.toString())
        saveScreen(searching, "search-results")

        // Each tap hands path and type back; the home screen opens it where it belongs.
        for (i in 0 until 3) {
            grid.getChildAt(i).performClick()
            // Each tap finishes the search screen with the chosen path as its result.
            assertTrue(searching.isFinishing)
            val result = shadowOf(searching).resultIntent
            assertEquals(searching.results[i].path, result.getStringExtra("path"))
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
            settle(100)
        }
        // After the three results, the home screen has opened the picture in the gallery viewer,
        // switched the player to the tapped song and shown a dialog.
        val viewer = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(GalleryActivity::class.java.name, viewer.component!!.className)
        assertEquals(searching.results[0].path, viewer.getStringExtra("Path"))
        assertEquals(song.absolutePath, player.get().currentPath)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        saveScreen(main, "search-opened-song")
        // Destroys the service started for this test.
        player.destroy()
    }

    @Test
    fun trashedAndUnmatchedFilesGiveThePlaceholder() {
        val gallery = app.getDir("GALLERY_FOLDER", Context.MODE_PRIVATE)
        png(File(gallery, "old_sun.png"))
        png(File(gallery, "moon.png"))
        // "old_sunpng" is the trash key of old_sun.png, so the picture counts as trashed; the
        // underscore is kept.
        app.getSharedPreferences("SharedTrash", 0).edit().putLong("old_sunpng", 1L).commit()
        val searching = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search(searching, "moo")
        // "moo" matches only moon.png, shown as a type 3 result.
        assertEquals(listOf(3), searching.results.map { it.type })
        // "sun" matches only the trashed picture and "star" matches nothing, and each gives the
        // single placeholder.
        for (word in listOf("sun", "star")) {
            search(searching, word)
            assertEquals(listOf(7), searching.results.map { it.type })
        }
        val grid = searching.findViewById<RecyclerView>(R.id.Search_Recycler)
        waitFor { grid.childCount == 1 }
        // The placeholder row has no name view, unlike a real result row.
        assertEquals(null, grid.getChildAt(0).findViewById<View?>(R.id.search_Name))
        saveScreen(searching, "search-empty")
    }
}
