package jalveria.secure

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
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

/** Recent files: what the viewers and the player record, the home list, and RecentStore's rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecentFilesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = RecentStore.getInstance()

    // An exception on a worker thread would end the app; Robolectric only prints it.
    private val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
    /**
     * The previous handler is kept so it can be restored after each test.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun noThreadCrashed() {
        Thread.setDefaultUncaughtExceptionHandler(handler)
        // An exception thrown on any worker thread fails the test here.
        assertEquals(listOf<Throwable>(), crashes.toList())
    }

    @Before
    fun freshStore() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // The store is one per process: wait for this start's Secure.onCreate, then forget earlier tests.
        waitFor { store.context?.filesDir == app.filesDir }
        // This gives the start's own loading time to finish, so it does not refill items after the
        // clear.
        settle(100)
        store.items.clear()
    }

    private fun paths() = store.items.map { it.path }

    @Test
    fun openedFilesAreRecordedShownAndReopened() {
        val gallery = app.getDir("GALLERY_FOLDER", Context.MODE_PRIVATE)
        val image = File(gallery, "beach.png")
        image.outputStream().use {
            // A solid blue picture lets the thumbnail be checked by a single pixel.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Robolectric's native runtime aborts if a worker thread decodes a file first.
        BitmapFactory.decodeFile(image.path)
        // The 64 zero bytes are not a playable video; the viewer still records the path.
        val video = File(gallery, "party.mp4").apply { writeBytes(ByteArray(64)) }
        val song = File(app.getDir("AUDIO", Context.MODE_PRIVATE), "tune.mp3").apply { writeBytes(ByteArray(64)) }
        // Without the duration and media info, the player cannot prepare the song; 61000 ms is
        // 1:01.
        ShadowMediaMetadataRetriever.addMetadata(song.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "61000")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.absolutePath), ShadowMediaPlayer.MediaInfo(61000, 0))

        Robolectric.buildActivity(GalleryActivity::class.java, Intent(app, GalleryActivity::class.java)
            .putExtra("Path", image.absolutePath)).setup()
        waitFor { paths() == listOf(image.absolutePath) }
        Robolectric.buildActivity(VideoPlayerActivity::class.java, Intent(app, VideoPlayerActivity::class.java)
            .putExtra("Path", video.absolutePath)).setup()
        waitFor { paths().size == 2 }
        val player = Robolectric.buildService(MediaPlayerService::class.java,
            Intent().putExtra("songPath", song.absolutePath)).create().startCommand(0, 1)
        waitFor { paths().size == 3 }
        // The types are newest first: audio 2, video 1, image 0.
        assertEquals(listOf(2, 1, 0), store.items.map { it.type })
        assertEquals(listOf(song, video, image).map { it.absolutePath }, paths())
        // The sheet binds to the player when a song is tapped.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MediaPlayerService::class.java), player.get().LocalBinder())
        player.destroy()

        // The home list shows them; a tap opens each again.
        app.getSharedPreferences("Application", 0).edit().putBoolean("start", false).putBoolean("IsRatting", true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.RecyRecent)
        // The three tiles are bound only when each one has a click listener.
        waitFor { list.childCount == 3 && (0 until 3).all { list.getChildAt(it).hasOnClickListeners() } }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.recentBox).visibility)
        saveScreen(main, "home-recent")
        list.getChildAt(0).performClick()
        // Tapping a song starts the player service, not an activity.
        assertEquals(song.absolutePath, shadowOf(app).nextStartedService.getStringExtra("songPath"))
        for ((child, viewer, file) in listOf(Triple(1, VideoPlayerActivity::class, video), Triple(2, GalleryActivity::class, image))) {
            list.getChildAt(child).performClick()
            // The viewers are started for a result, so they are read through
            // nextStartedActivityForResult.
            val opened = shadowOf(main).nextStartedActivityForResult.intent
            assertEquals(viewer.java.name, opened.component!!.className)
            assertEquals(file.absolutePath, opened.getStringExtra("Path"))
        }

        // Back on home from the far pages, the list is bound again from what it loaded (the video had
        // no thumbnail): the picture shows and a tap opens it.
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        for (item in listOf(R.id.navigation_gallery, R.id.navigation_audio, R.id.navigation_otherfiles, R.id.navigation_home)) {
            nav.selectedItemId = item
            settle()
        }
        val tile = { main.findViewById<RecyclerView>(R.id.RecyRecent).getChildAt(2) }
        // Pixel (5, 5) being blue shows the tile holds the picture's own bitmap.
        waitFor { (tile()?.findViewById<ImageView>(R.id.recent_image)?.drawable as? BitmapDrawable)?.bitmap?.getPixel(5, 5) == Color.BLUE }
        tile().performClick()
        assertEquals(image.absolutePath, shadowOf(main).nextStartedActivityForResult.intent.getStringExtra("Path"))

        // Deleting the picture from its viewer drops it from the list.
        val viewer = Robolectric.buildActivity(GalleryActivity::class.java, Intent(app, GalleryActivity::class.java)
            .putExtra("Path", image.absolutePath)).setup().get()
        waitFor { viewer.list.size == 2 } // the picture and its neighbour
        settle()
        // The delete button only opens a confirmation; the dialog's delete does the removal.
        viewer.findViewById<View>(R.id.action_delete).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete).performClick()
        waitFor { !paths().contains(image.absolutePath) }
        assertEquals(listOf(song, video).map { it.absolutePath }, paths())
    }

    @Test
    fun storeKeepsNewestFirstOnePerPathAtMostSevenAndReadsItBack() = runBlocking {
        // i % 3 cycles the types; nine adds keep the newest seven, /f9 down to /f3.
        for (i in 1..9) store.addRecent("/f$i", i % 3).join()
        assertEquals((9 downTo 3).map { "/f$it" }, paths())
        // Re-adding /f5 moves it to the front rather than adding a second entry.
        store.addRecent("/f5", 2).join()
        // The seventh goes too, though the same path left room.
        assertEquals(listOf("/f5", "/f9", "/f8", "/f7", "/f6", "/f4"), paths())
        // A new path brings the list back to the limit of seven.
        store.addRecent("/new", 1).join()
        assertEquals(listOf("/new", "/f5", "/f9", "/f8", "/f7", "/f6", "/f4"), paths())
        store.removeRecent("/f9").join()
        val saved = store.items.toList()
        // The file holds the state after the removal: seven minus /f9 leaves 6.
        assertEquals(6, JSONArray(File(app.filesDir, "newRecent.json").readText()).length())

        // The next start reads the file back in the same order.
        store.items.clear()
        // onCreate reloads newRecent.json into the cleared store.
        app.onCreate()
        waitFor { store.items.size == 6 }
        assertEquals(saved, store.items)
    }
}
