/*
 * Drives ServiceStoring, ReceiverActivity and MainActivity under Robolectric with native graphics.
 * Files reach them through a picker result, share intents or direct startStoring calls, and each
 * test waits until the pages or the private folders show the outcome. A lazily started storing
 * service is shared by the steps of each test and destroyed afterwards. SlowProvider keeps copies
 * pending until its gate opens, so the tests can look at the pages while those copies are
 * unfinished.
 */
package jalveria.secure

import android.app.Activity
import android.app.Notification
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A sharing app whose files arrive only once [gate] opens, so their copies stay pending meanwhile. */
class SlowProvider : ContentProvider() {
    /**
     * openFile waits on this latch until a countDown, or at most 20 seconds.
     */
    val gate = CountDownLatch(1)
    override fun onCreate() = true
    /**
     * Returns one row whose DISPLAY_NAME is the Uri's last segment, e.g. "pending.pdf".
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * The MIME type comes from the text after the last dot, so "pending.pdf" maps to the pdf type.
     */
    override fun getType(uri: Uri) = MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.toString().substringAfterLast('.'))
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        gate.await(20, TimeUnit.SECONDS)
        // Reads the same-named file from the cache folder, so a test must write it there before
        // the gate opens.
        return ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    }
    /**
     * Writes are not supported: inserts return null and deletes and updates report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** Jobs 1 and 2 (hiding by picking and by sharing) and the rules ServiceStoring and ReceiverActivity keep. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HidingTest {
    /**
     * Created on first use in each test; tests call storing.get() early so the service exists
     * before screens bind to it.
     */
    private val storing by lazy { startService(ServiceStoring::class.java) }
    /**
     * Set only by the trash test, which registers the provider.
     */
    private var slow: SlowProvider? = null

    @After
    fun stopService() {
        // Opening the gate first lets any copy blocked in openFile return, instead of waiting out
        // its 20 seconds.
        slow?.gate?.countDown()
        storing.destroy()
    }

    /**
     * The pager gets its adapter after setup, so tests wait for it before looking for pages.
     */
    private fun openMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main ->
        waitFor { main.findViewById<ViewPager2>(R.id.container).adapter != null }
    }

    private fun receive(intent: Intent) = Robolectric.buildActivity(ReceiverActivity::class.java, intent).setup().get()

    /**
     * One view type per page. In these tests 1 is a picture, 3 a song, 4 any other file and 5 the
     * ad page.
     */
    private fun ViewPager2.types() = (0 until adapter!!.itemCount).map { adapter!!.getItemViewType(it) }

    @Test
    fun pickedPictureIsStoredAndShownOnTheGalleryPage() {
        grantStorage()
        storing.get()
        val main = openMain()
        val picked = writeImage(File(app.cacheDir, "picked/holiday.png"))
        main.findViewById<View>(R.id.fab_image).performClick()
        // The image button starts a GET_CONTENT picker for a result; the result below makes
        // MainActivity start ReceiverActivity.
        val picker = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Pulls started activities until one targets ReceiverActivity. A null ends the sequence,
        // so first() throws if none was started.
        val toReceiver = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == ReceiverActivity::class.java.name }

        val receiver = receive(toReceiver)
        val pages = receiver.findViewById<ViewPager2>(R.id.container)
        waitFor { pages.types() == listOf(1, 5) } // the picture, then the ad page a short list ends with
        saveScreenTwice(receiver, "pick-1-receiver")
        // Storing closes the receiver screen.
        receiver.findViewById<View>(R.id.fab_storing).performClick()
        assertTrue(receiver.isFinishing)

        val stored = File(privateDir("GALLERY_FOLDER"), "holiday.png")
        val gallery = main.page<GalleryFragment>()
        waitFor { gallery.list.any { it.path == stored.absolutePath } }
        assertTrue("Delete_after is off: the original stays", picked.exists())
        val note = shadowOf(storing.get()).lastForegroundNotification
        assertEquals(app.getString(R.string.service_storing), note.extras.getString(Notification.EXTRA_TITLE))
        // The service runs in the foreground, with the storing title and two actions.
        assertEquals(2, note.actions.size)
        settle()
        saveScreen(main, "pick-2-gallery")
    }

    @Test
    fun sharedFilesAreStoredByKindAndTheOriginalsDeleted() {
        grantStorage()
        storing.get()
        // With Delete_after set to "TRUE" in the "Application" preferences, the originals are
        // removed once copied.
        app.getSharedPreferences("Application", 0).edit().putString("Delete_after", "TRUE").commit()
        val shared = File(app.cacheDir, "shared")
        val song = writeSong(File(shared, "song.mp3"), "Night Song")
        val notes = File(shared, "notes.pdf").apply { writeText("%PDF-1.4 notes") }
        val picture = writeImage(File(shared, "skip.png"))
        val receiver = receive(Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(
            Intent.EXTRA_STREAM, arrayListOf(song, notes, picture).mapTo(ArrayList()) { Uri.fromFile(it) }))
        val pages = receiver.findViewById<ViewPager2>(R.id.container)
        // One page per shared file in the order shared (song, pdf, picture), then the ad page.
        waitFor { pages.types() == listOf(3, 4, 1, 5) }
        val list = pages.getChildAt(0) as RecyclerView
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val audio = list.findViewHolderForAdapterPosition(0) as ReceiverActivity.AudioViewHolder
        // The title comes from the metadata writeSong registered, not from the file name.
        assertEquals("Night Song", audio.titleView.text.toString())
        settle()
        saveScreen(receiver, "share-1-audio-page")

        pages.setCurrentItem(2, false)
        // Page 2 is the picture; unchecking its box keeps it out of the storing.
        receiver.findViewById<CheckBox>(R.id.ischeck).isChecked = false
        receiver.findViewById<View>(R.id.fab_storing).performClick()
        waitFor { !song.exists() && !notes.exists() }
        assertTrue(File(privateDir("AUDIO"), "song.mp3").exists())
        // The pdf lands in OTHER with its bytes intact.
        assertEquals("%PDF-1.4 notes", File(privateDir("OTHER"), "notes.pdf").readText())
        assertTrue("the unchecked page is neither stored nor deleted", picture.exists())
        assertFalse(File(privateDir("GALLERY_FOLDER"), "skip.png").exists())
    }

    @Test
    fun collisionTakesTheFolderCountAndDotDotNamesAreRefused() {
        val gallery = privateDir("GALLERY_FOLDER")
        // Three files in the folder give a count of 3 for the collision below.
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { writeImage(File(gallery, it), Color.GREEN) }
        val incoming = File(app.cacheDir, "in").apply { mkdirs() }
        val again = writeImage(File(incoming, "a.jpg"), Color.YELLOW)
        File(app.cacheDir, "escape.txt").writeText("outside")
        val files = listOf(
            MediaFile(Uri.fromFile(again), app),
            MediaFile(Uri.parse("file://${incoming.absolutePath}/..%2Fescape.txt"), app))
        // The %2F is decoded, so the display name climbs out of its folder.
        assertEquals("../escape.txt", files[1].displayName)

        storing.get().startStoring(files)
        // State 7 is reached by both files, the refused one included.
        waitFor { files.all { it.storingState == 7 } }
        // "a.jpg" is taken, so the copy is named with the folder count 3, giving a(3).jpg.
        assertEquals(setOf("a.jpg", "b.jpg", "c.jpg", "a(3).jpg"), gallery.list()!!.toSet())
        // The stored bytes are the yellow image's, not the green original's.
        assertEquals(again.length(), File(gallery, "a(3).jpg").length())
        // after a delete the count names a file that is there: the next free count is taken
        File(gallery, "b.jpg").delete()
        // The folder now holds a, c and a(3): count 3 names a(3).jpg, which exists, so a(4).jpg is
        // used.
        val third = MediaFile(Uri.fromFile(writeImage(File(incoming, "a.jpg"), Color.BLUE)), app)
        storing.get().startStoring(listOf(third))
        waitFor { third.storingState == 7 }
        assertEquals(setOf("a.jpg", "c.jpg", "a(3).jpg", "a(4).jpg"), gallery.list()!!.toSet())
        // The refused name wrote nothing in OTHER and nothing beside it.
        assertEquals(0, privateDir("OTHER").list()!!.size)
        assertFalse(File(privateDir("OTHER").parentFile, "escape.txt").exists())
    }

    @Test
    fun pagesJoinOnTheMainThreadAndTheScreenLetsGoOfItsPlayer() {
        storing.get()
        val shared = File(app.cacheDir, "played")
        val uris = arrayListOf(writeSong(File(shared, "tune.mp3"), "Tune"), writeImage(File(shared, "pic.png"))).mapTo(ArrayList()) { Uri.fromFile(it) }
        val controller = Robolectric.buildActivity(ReceiverActivity::class.java, Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)).setup()
        val receiver = controller.get()
        grantStorage()
        // Storage is granted after setup, and the result for request 11 makes the receiver start
        // reading its pages.
        receiver.onRequestPermissionsResult(11, arrayOf(), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pages = receiver.findViewById<ViewPager2>(R.id.container)
        // The main looper has not run, so no page has joined the adapter yet, even though the
        // reading is done.
        Thread.sleep(1000) // the pages are read meanwhile, but the main thread has not run
        assertEquals(0, pages.adapter!!.itemCount)
        waitFor { pages.types() == listOf(3, 1, 5) }
        val list = pages.getChildAt(0) as RecyclerView
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        (list.findViewHolderForAdapterPosition(0) as ReceiverActivity.AudioViewHolder).playButton.performClick()
        pages.setCurrentItem(1, false) // stops the song
        settle()
        // The lazy fields are read through their Kotlin delegate fields by reflection.
        val player = ReflectionHelpers.getField<Lazy<MediaPlayer>>(receiver, "mediaPlayer\$delegate").value
        val handler = ReflectionHelpers.getField<Lazy<Handler>>(receiver, "handler\$delegate").value
        controller.destroy()
        // Destroying the screen released its player (state END) and removed the progress callback.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField<Lazy<Runnable>>(receiver, "progressRunnable\$delegate").value))
    }

    @Test
    fun anAdPageFollowsEveryTenItems() {
        grantStorage()
        storing.get()
        val dir = File(app.cacheDir, "many").apply { mkdirs() }
        val uris = (1..21).map { Uri.fromFile(File(dir, "f$it.txt").apply { writeText("$it") }) }
        val many = receive(Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))).findViewById<ViewPager2>(R.id.container)
        // 21 files plus ad pages; settle lets the last pages join before counting.
        waitFor { many.adapter!!.itemCount >= 22 }
        settle()
        assertEquals(23, many.types().size)
        // Items 0–9, an ad at 10, items 11–20, an ad at 21, then item 22: an ad follows every ten
        // items, and a total of 23 pages.
        assertEquals(listOf(10, 21), many.types().indices.filter { many.types()[it] == 5 })

        val one = receive(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uris[0]))
            .findViewById<ViewPager2>(R.id.container)
        // A single file gives an other-file page and then the ad page.
        waitFor { one.types() == listOf(4, 5) }
    }

    @Test
    fun trashedAndPendingFilesAreLeftOutOfEveryPage() {
        grantStorage()
        // Registered under the authority the pending Uris below use.
        val provider = Robolectric.setupContentProvider(SlowProvider::class.java, "jalveria.test.slow").also { slow = it }
        val trash = app.getSharedPreferences("SharedTrash", 0).edit()
        val kinds = listOf("GALLERY_FOLDER" to "png", "AUDIO" to "mp3", "OTHER" to "pdf")
        for ((folder, ext) in kinds) {
            // Every folder, and also the cache folder that SlowProvider reads from, gets a shown,
            // a trashed and a pending file.
            for (dir in listOf(privateDir(folder), app.cacheDir)) for (name in listOf("shown", "trashed", "pending")) {
                val file = File(dir, "$name.$ext")
                when (ext) {
                    "png" -> writeImage(file)
                    "mp3" -> writeSong(file, name)
                    else -> file.writeText(name)
                }
            }
            // The key is "trashed" plus the extension, e.g. "trashedpng", and the file of that
            // name is left out of the pages below.
            trash.putLong("trashed$ext", 1L)
        }
        trash.commit()
        // These copies block in openFile, so they stay pending until the gate opens.
        val pending = kinds.map { MediaFile(Uri.parse("content://jalveria.test.slow/pending.${it.second}"), app) }
        storing.get().startStoring(pending)

        val main = openMain()
        val names = { paths: List<String> -> paths.map { File(it).name } }
        val gallery = main.page<GalleryFragment>()
        // The trashed.png and pending.png on disk are both left out.
        waitFor { names(gallery.list.map { it.path }) == listOf("shown.png") }
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        nav.selectedItemId = R.id.navigation_audio
        val audio = main.page<AudioFragment>()
        // The audio and other lists end with an entry whose path is "#0".
        waitFor { names(audio.songs.map { it.path }) == listOf("shown.mp3", "#0") }
        nav.selectedItemId = R.id.navigation_otherfiles
        val other = main.page<OtherFragment>()
        waitFor { names(other.items.map { it.path }) == listOf("shown.pdf", "#0") }

        // once the copies are done, the files of those names are shown again
        provider.gate.countDown()
        // OTHER held shown, trashed and pending.pdf, so the incoming pending.pdf takes count 3,
        // giving pending(3).pdf. The existing pending.pdf shows again as well.
        waitFor { names(other.items.map { it.path }).toSet() == setOf("shown.pdf", "pending.pdf", "pending(3).pdf", "#0") }
    }
}
