/*
 * Drives MainActivity's gallery, audio and other-files pages end to end under Robolectric. Files
 * are written into the private folders, and each test waits for rows to bind before tapping them.
 * A started activity is then built from its recorded intent, while MediaPlayerService is driven by
 * hand through the player controller. Each flow checks what an action leaves behind: recents,
 * public copies, deleted files, result codes, notification contents and playback state. stopPlayer
 * clears the class-level service fields after each test.
 */
package jalveria.secure

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import jalveria.secure.adapters.AudioAdapter
import jalveria.secure.adapters.OtherAdapter
import jalveria.secure.dialogs.OtherDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** Jobs 3, 4 and 5: the gallery, audio and other-files pages with their viewers, player and dialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RoutedTransportControls::class])
class BrowsingTest {
    /**
     * Every MediaPlayer the shadow creates, so a test can read the position of the newest one.
     */
    private val players = ArrayList<MediaPlayer>()
    /**
     * Lazy, so only tests that touch player install the create listener and the service
     * controller; the service instance also goes to RoutedTransportControls.
     */
    private val player by lazy {
        ShadowMediaPlayer.setCreateListener { mp, _ -> players += mp }
        startService(MediaPlayerService::class.java, create = false) { it.LocalBinder() }
            .also { RoutedTransportControls.service = it.get() }
    }

    @After
    fun stopPlayer() {
        RoutedTransportControls.service = null
        MediaPlayerService.isRunning = false
    }

    private fun openPage(item: Int): MainActivity {
        // Storage is granted before MainActivity starts, and the pager's adapter is awaited before
        // the bottom bar selects a page.
        grantStorage()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.findViewById<ViewPager2>(R.id.container).adapter != null }
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
        return main
    }

    /** Taps the dialog's delete button of the DeleteTask the last click opened. */
    private fun confirmDelete() {
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.delete) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete).performClick()
    }

    /**
     * Null while the file is unlisted (index -1) or its row is unbound, so waitFor can poll it.
     */
    private fun tileOf(page: GalleryFragment, file: File) = page.recyclerView.findViewHolderForAdapterPosition(
        page.list.indexOfFirst { it.path == file.absolutePath }) as? GalleryAdapter.GalleryView

    @Test
    fun galleryPageShowsTheHiddenFilesAndThePagerActsOnThem() {
        val main = openPage(R.id.navigation_gallery)
        val page = main.page<GalleryFragment>()
        waitFor { page.list.singleOrNull()?.duration == -2L } // the empty placeholder
        val folder = privateDir("GALLERY_FOLDER")
        listOf("a.png" to Color.RED, "b.jpg" to Color.GREEN, "c.png" to Color.YELLOW).forEach { writeImage(File(folder, it.first), it.second) }
        val clip = writeVideo(File(folder, "clip.mp4"), 65000)
        // Calls the SwipeRefreshLayout's own listener by reflection, the same path as a pull to
        // refresh, so the page reloads the new files.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(page.swipeRefresh, "mListener").onRefresh()
        waitFor { page.list.size == 4 && tileOf(page, clip)?.timeText?.text?.toString() == "1:05" }
        val listing = folder.listFiles()!!.map { it.absolutePath }
        // The second non-video file in listing order. With four files it always has a neighbour on
        // each side.
        val picture = File(listing.filter { !it.endsWith(".mp4") }[1])
        waitFor { tileOf(page, picture)?.imageView?.drawable != null }
        settle()
        saveScreen(main, "gallery-1-page")

        tileOf(page, picture)!!.itemView.performClick()
        val open = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(GalleryActivity::class.java.name, open.component!!.className)
        val viewer = Robolectric.buildActivity(GalleryActivity::class.java, open).setup().get()
        val at = listing.indexOf(picture.absolutePath)
        // The viewer loads the tapped file and one neighbour on each side in folder order, clipped
        // at the ends.
        waitFor { viewer.list.map { it.path }.toSet() == listing.subList(maxOf(at - 1, 0), minOf(at + 2, listing.size)).toSet() }
        settle()
        assertEquals(picture.absolutePath, viewer.list[viewer.findViewById<ViewPager2>(R.id.container).currentItem].path)
        // A picture reaches the recent list as type 0; the video test expects type 1.
        waitFor { RecentStore.getInstance().items.firstOrNull()?.let { it.path == picture.absolutePath && it.type == 0 } == true }
        saveScreenTwice(viewer, "gallery-2-viewer")

        viewer.findViewById<View>(R.id.action_share).performClick()
        waitFor { shadowOf(viewer).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        viewer.findViewById<View>(R.id.action_unlock).performClick()
        // Unlock copies the picture to the public DCIM folder; equal length marks the copy as
        // complete.
        waitFor { File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), picture.name).length() == picture.length() }
        viewer.findViewById<View>(R.id.action_delete).performClick()
        confirmDelete()
        waitFor { !picture.exists() }
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
        // Robolectric does not deliver the result on its own, so the viewer's RESULT_OK is handed
        // to main by hand.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null)
        waitFor { page.list.size == 3 && page.list.none { it.path == picture.absolutePath } }
    }

    @Test
    fun tappedVideoPlaysAndFollowsTheVideoSettings() {
        val clip = writeVideo(File(privateDir("GALLERY_FOLDER"), "clip.mp4"), 65000)
        val main = openPage(R.id.navigation_gallery)
        val page = main.page<GalleryFragment>()
        waitFor { tileOf(page, clip)?.timeText?.text?.isNotEmpty() == true }
        tileOf(page, clip)!!.itemView.performClick()
        val open = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(VideoPlayerActivity::class.java.name, open.component!!.className)

        // The auto-play switch is clicked before the player is built, so its prepared listener
        // finds the preference set.
        val settings = Robolectric.buildActivity(VideoSettings::class.java).setup().get()
        settings.findViewById<View>(R.id.Sw_auto_play).performClick()
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, open).setup().get()
        val video = player.findViewById<VideoView>(R.id.fragment_video)
        val decoded = MediaPlayer().apply { setDataSource(clip.absolutePath); prepare() } // the device's decoder
        // Calling the prepared listener with the decoded player sets the seek range to 65000 and
        // triggers auto-play.
        shadowOf(video).onPreparedListener.onPrepared(decoded)
        assertTrue("auto-play starts the video", video.isPlaying)
        val seek = player.findViewById<SeekBar>(R.id.videoSeek)
        assertEquals(65000, seek.max)
        waitFor { RecentStore.getInstance().items.firstOrNull()?.let { it.path == clip.absolutePath && it.type == 1 } == true }

        player.findViewById<View>(R.id.b_play).performClick()
        assertFalse(video.isPlaying)
        // fromUser true makes the listener seek the video, and the position follows at once.
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 30000, true)
        assertEquals(30000, video.currentPosition)
        // Turned on after the player started, this still counts, because the completion listener
        // reads the preference on each completion.
        settings.findViewById<View>(R.id.Sw_auto_repeat).performClick()
        shadowOf(video).onCompletionListener.onCompletion(decoded)
        assertTrue("auto-repeat plays it again", video.isPlaying)
    }

    private fun rowOf(page: AudioFragment, song: File) = page.requireView().findViewById<RecyclerView>(R.id.RecyclerView)
        .findViewHolderForAdapterPosition(page.songs.indexOfFirst { it.path == song.absolutePath }) as? AudioAdapter.AudioHolder

    /** Waits for the row of [song] to be filled, taps it and lets the service start the song. */
    private fun tapSong(main: MainActivity, song: File): MediaPlayerService {
        val page = main.page<AudioFragment>()
        // Waits until the row shows its title, which means the page has bound it.
        waitFor { rowOf(page, song)?.emptyTitleView?.text?.isNotEmpty() == true }
        settle()
        rowOf(page, song)!!.itemView.performClick()
        // as the system does: create and start the service before the sheet's bind is answered
        val service = player.get().apply { onCreate(); onStartCommand(shadowOf(app).nextStartedService, 0, 1) }
        waitFor { main.findViewById<TextView>(R.id.sheetTitle).text.isNotEmpty() }
        return service
    }

    @Test
    fun tappedSongPlaysInTheServiceAndTheSheetControlsIt() {
        val alpha = writeSong(File(privateDir("AUDIO"), "alpha.mp3"), "Alpha", "Band A")
        writeSong(File(privateDir("AUDIO"), "beta.mp3"), "Beta", "Band B")
        player.get()
        val main = openPage(R.id.navigation_audio)
        val page = main.page<AudioFragment>()
        // The artist comes from the tags once the row is bound.
        waitFor { rowOf(page, alpha)?.emptyDescView?.text?.toString() == "Band A" }
        assertEquals("Alpha", rowOf(page, alpha)!!.emptyTitleView.text.toString())
        assertEquals(3, page.songs.size) // two songs and the ad row
        saveScreen(main, "audio-1-page")

        val service = tapSong(main, alpha)
        assertEquals("Alpha", main.findViewById<TextView>(R.id.sheetTitle).text.toString())
        assertTrue(service.isPlaying)
        val note = shadowOf(service).lastForegroundNotification
        assertEquals("Alpha", note.extras.getString(android.app.Notification.EXTRA_TITLE))
        // The foreground notification carries the song title and four actions.
        assertEquals(4, note.actions.size)
        settle()
        saveScreen(main, "audio-2-sheet")

        main.findViewById<View>(R.id.playpause).performClick()
        // the pause goes to the service as a start command (binds are recorded as starts too)
        player.withIntent(generateSequence { shadowOf(app).nextStartedService }.last()).startCommand(0, 2)
        assertFalse(service.isPlaying)
        val seek = main.findViewById<SeekBar>(R.id.seek)
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 60000, true)
        // The seek reaches the service's newest MediaPlayer, polled until it reports 60000 ms.
        waitFor { players.last().currentPosition == 60000 }

        main.findViewById<View>(R.id.action_share).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        main.findViewById<View>(R.id.action_delete).performClick()
        confirmDelete()
        waitFor { !alpha.exists() }
        main.findViewById<View>(R.id.b_close).performClick()
        // Closing the sheet stops the service, and the sheet ends hidden.
        assertTrue(shadowOf(service).isStoppedBySelf)
        waitFor { BottomSheetBehavior.from(main.findViewById<View>(R.id.sheet_song)).state == BottomSheetBehavior.STATE_HIDDEN }
    }

    @Test
    fun recreatedAudioPagePlaysTheTappedSong() {
        val alpha = writeSong(File(privateDir("AUDIO"), "alpha.mp3"), "Alpha", "Band A")
        player.get()
        // The page is built once and the activity recreated, so the tap must work on the restored
        // page.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().page<AudioFragment>()
        val main = controller.recreate().get()
        waitFor { main.findViewById<ViewPager2>(R.id.container).adapter != null }
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_audio
        tapSong(main, alpha)
    }

    @Test
    fun nextAndPreviousWrapAndTheSettingsChooseWhatFollowsTheEnd() {
        // Three-second songs let a test reach a song's end by idling the looper 3.5 s.
        listOf("one", "two", "three").forEach { writeSong(File(privateDir("AUDIO"), "$it.mp3"), it, ms = 3000) }
        val order = privateDir("AUDIO").listFiles()!!.map { it.absolutePath }
        player.get()
        val main = openPage(R.id.navigation_audio)
        // Starting on the last song in listing order means next must wrap round to the first.
        val service = tapSong(main, File(order.last()))
        val title = { main.findViewById<TextView>(R.id.sheetTitle).text.toString() }

        // Taken before next, so that its release can be checked afterwards.
        val session = ReflectionHelpers.getField<Any>(service, "mediaSession")
        main.findViewById<View>(R.id.b_next).performClick()
        waitFor { title() == File(order.first()).nameWithoutExtension }
        // Reads the private mDestroyed flag of the session's inner implementation by reflection.
        assertTrue("the last song's session is released", ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mDestroyed"))
        assertEquals(order.first(), service.currentPath)
        // Previous from the first song wraps back to the last.
        main.findViewById<View>(R.id.b_preview_c).performClick()
        waitFor { title() == File(order.last()).nameWithoutExtension }
        assertEquals(order.last(), service.currentPath)

        val settings = Robolectric.buildActivity(MusicSettings::class.java).setup().get()
        // Idles the main looper past the 3000 ms song length so the song's end fires.
        val songEnds = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)) }
        settings.findViewById<View>(R.id.Sw_auto_repeat).performClick()
        // With auto-repeat on, the end replays the same song.
        songEnds()
        assertTrue(service.isPlaying)
        assertEquals(order.last(), service.currentPath)
        settings.findViewById<View>(R.id.Sw_auto_play).performClick()
        // After the auto-play switch is clicked, the end moves on to the next song, wrapping from
        // last to first.
        songEnds()
        waitFor { service.currentPath == order.first() && service.isPlaying }
    }

    @Test
    fun otherFilesAreListedAndTheDialogActsOnThem() {
        // The 3000 bytes here and the five of notes make the 3005-byte folder total the chart
        // shows.
        val report = File(privateDir("OTHER"), "report.pdf").apply { writeBytes(ByteArray(3000)) }
        val notes = File(privateDir("OTHER"), "notes.txt").apply { writeText("notes") }
        val main = openPage(R.id.navigation_otherfiles)
        val page = main.page<OtherFragment>()
        val row = {
            page.requireView().findViewById<RecyclerView>(R.id.RecyclerView).findViewHolderForAdapterPosition(
                page.items.indexOfFirst { it.path == report.absolutePath }) as? OtherAdapter.OtherHolder
        }
        // Three rows: two files and one ad row, which the other-files loader appends when fewer
        // than ten files are listed.
        waitFor { page.items.size == 3 && row()?.emptyTitle?.text?.toString() == "report" }
        // The description is the formatted size followed by the extension.
        assertEquals("${DataManager.formatSize(3000)} pdf", row()!!.emptyDescription.text.toString())
        settle()
        saveScreen(main, "other-1-page")

        row()!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as OtherDialog
        assertEquals("report", dialog.findViewById<TextView>(R.id.file_name).text.toString())
        val chart = dialog.findViewById<PieChart>(R.id.pieChart)
        waitFor { chart.data != null }
        assertEquals(3005f, chart.data.dataSet.getEntryForIndex(0).value) // the whole folder
        assertEquals(3000f, chart.data.dataSet.getEntryForIndex(1).value) // this file

        dialog.findViewById<View>(R.id.action_unlock).performClick()
        // Unlock writes the file to the public Downloads folder.
        waitFor { File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf").length() == 3000L }
        dialog.findViewById<View>(R.id.action_share).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        dialog.findViewById<View>(R.id.action_delete).performClick()
        confirmDelete()
        // Delete removes both the file and its row.
        waitFor { !report.exists() && page.items.none { it.path == report.absolutePath } }

        // an unlock that deletes the hidden copy closes the dialog and drops the row
        appPrefs().edit().putString("Delete_after_unpacking", "TRUE").commit()
        val rows = page.requireView().findViewById<RecyclerView>(R.id.RecyclerView)
        waitFor { rows.findViewHolderForAdapterPosition(page.items.indexOfFirst { it.path == notes.absolutePath }) != null }
        rows.findViewHolderForAdapterPosition(page.items.indexOfFirst { it.path == notes.absolutePath })!!.itemView.performClick()
        dialog.findViewById<View>(R.id.action_unlock).performClick()
        waitFor { !notes.exists() && !dialog.isShowing && page.items.none { it.path == notes.absolutePath } }
        // The public copy keeps the contents after the hidden file is gone.
        assertEquals("notes", File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt").readText())
    }
}
