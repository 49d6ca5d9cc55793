/*
 * Top-level helpers shared by the tests of this package, followed by SelectionTest, which drives
 * multi-selection on MainActivity's pages. The helpers write fixture files into the app.getDir
 * folders, register the metadata the media shadows should report, mark files as trashed in
 * "SharedTrash", open MainActivity past its prompts, and switch pages while waiting until rows are
 * bound. confirmDelete and saveDialog capture the DeleteTask dialog before it is pressed.
 * SelectionTest starts a selection with a long click, then checks the selection bar and the
 * delete, share and extract actions, each of which ends the selection.
 */
package jalveria.secure

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * A getter fetches the application anew on each access, so it always follows the running test's
 * application.
 */
val app get() = RuntimeEnvironment.getApplication()
/**
 * Settings such as trashMode, start, IsRatting and Delete_after_unpacking live here.
 */
fun appPrefs() = app.getSharedPreferences("Application", 0)
/**
 * Trashed files are recorded here, stripped file name to time.
 */
fun trashPrefs() = app.getSharedPreferences("SharedTrash", 0)

/**
 * A 40x40 bitmap filled with one color, so pixel checks and thumbnails have a known content.
 */
fun square(color: Int): Bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

/** Writes a small picture (PNG, or JPEG for .jpg; decodable under NATIVE graphics) into the private folder [dir]. */
fun writePng(dir: String, name: String, color: Int = Color.BLUE): File {
    val file = File(app.getDir(dir, Context.MODE_PRIVATE), name)
    // Only a ".jpg" name is written as JPEG; every other name gets PNG bytes, whatever its
    // extension.
    val format = if (name.endsWith(".jpg")) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
    file.outputStream().use { square(color).compress(format, 100, it) }
    return file
}

/** A video file with the size, duration and middle frame the host's media library would report. */
fun writeVideo(dir: String, name: String): File {
    // The bytes are not real video; width, height, duration and frame come only from the shadowed
    // retriever.
    val file = File(app.getDir(dir, Context.MODE_PRIVATE), name).apply { writeText("video") }
    val keys = mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "40", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "40",
        MediaMetadataRetriever.METADATA_KEY_DURATION to "4000")
    keys.forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, k, v) }
    // Frame times are in microseconds, so 2,000,000 is 2 seconds, the middle of the 4000 ms
    // duration.
    ShadowMediaMetadataRetriever.addFrame(file.absolutePath, 2_000_000L, square(Color.MAGENTA))
    return file
}

/** Saves a dialog's window as target/screens/[name].png. */
fun saveDialog(dialog: android.app.Dialog, name: String) = dialog.window!!.decorView.let { view ->
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }
    // The path is relative to the working directory, and the target/screens folder must already
    // exist or the stream cannot be opened.
    File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** Opens the top bar's popup menu of [main] and picks the item [id]. */
fun popupItem(main: MainActivity, id: Int) {
    main.findViewById<View>(R.id.top_settings).performClick()
    settle()
    // The popup's content is the ListView of the menu items.
    val list = shadowOf(app).latestPopupWindow.contentView as android.widget.ListView
    // first throws when no item has this id, which fails the test.
    val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == id }
    // No row view is passed; the click goes by position alone.
    list.performItemClick(null, pos, 0)
}

/** Marks files as trashed the way DeleteTask does: stripped name -> time. */
fun trash(vararg files: File) = files.forEach {
    // '/', ':', '.' and spaces are removed, so "my file.v1.txt" becomes "myfilev1txt"; the time is
    // always 1.
    trashPrefs().edit().putLong(it.name.replace(Regex("[/:. ]"), ""), 1L).commit()
}

/** Writes a file into [dir]; an audio file gets the duration the host's media library would read. */
fun writeFile(dir: String, name: String): File {
    // The "data of" text lets tests compare copies with their source.
    val file = File(app.getDir(dir, Context.MODE_PRIVATE), name).apply { writeText("data of $name") }
    // Only files in AUDIO get the 61000 ms duration; other folders get no metadata.
    if (dir == "AUDIO")
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "61000")
    return file
}

/** Lets animations and layout passes run (the clock moves), so screens show what the user sees. */
fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))

/**
 * The !! fails if the position has no bound holder, for example when it is off screen.
 */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/**
 * Reads the description of the latest dialog, such as the count of selected files.
 */
fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.description).text.toString()

/** Presses the positive button of the DeleteTask dialog now showing. */
fun confirmDelete(): String {
    val dialog = ShadowDialog.getLatestDialog()
    val button = dialog.findViewById<TextView>(R.id.delete)
    // The label tells which mode the dialog is in: "Delete", move, restore or empty trash.
    val text = button.text.toString()
    // Frames run before the capture, so the screenshot shows the dialog as the user would see it.
    frames()
    saveDialog(dialog, "dialog-$text")
    // The press comes after the capture, because it can close the dialog.
    button.performClick()
    return text
}

/** Opens MainActivity past its first-start and rating prompts. */
fun openMain(): MainActivity {
    appPrefs().edit().putBoolean("start", false).putBoolean("IsRatting", true).commit()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The pager's adapter arrives only after setup, and the page helpers need it.
    waitFor { main.findViewById<ViewPager2>(R.id.container).adapter != null }
    return main
}

/** Shows the page of [navItem] and waits until [rows] rows are bound there. */
fun MainActivity.page(navItem: Int, rows: Int): RecyclerView {
    // Selecting the menu item switches the pager page as a user tap would.
    findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = navItem
    lateinit var rec: RecyclerView
    waitFor {
        // The first resumed fragment that is not MainFragment is taken as the page now showing.
        val page = supportFragmentManager.fragments.firstOrNull { it.isResumed && it !is MainFragment }
        // While that page or its view is missing, the wait simply tries again.
        rec = page?.view?.findViewById(R.id.RecyclerView) ?: return@waitFor false
        // Both counts must match: the adapter may know the items before the rows are laid out.
        rec.adapter!!.itemCount == rows && rec.childCount == rows
    }
    settle()
    return rec
}

/**
 * Reads the path list of the first GalleryFragment, which the page's rows show.
 */
fun MainActivity.galleryPaths() = supportFragmentManager.fragments.filterIsInstance<GalleryFragment>()[0].list.map { it.path }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SelectionTest {
    private lateinit var main: MainActivity
    /**
     * The element type comes from the call site, such as v<TextView>.
     */
    private fun <T : View> v(id: Int): T = main.findViewById(id)
    private fun selected() = v<TextView>(R.id.selected).text.toString()

    @Test
    fun selectionOnGalleryAudioAndOtherPages() {
        writePng("GALLERY_FOLDER", "a.png", Color.RED)
        writePng("GALLERY_FOLDER", "b.png", Color.GREEN)
        writeFile("AUDIO", "s1.mp3"); writeFile("AUDIO", "s2.mp3")
        writeFile("OTHER", "d1.txt"); writeFile("OTHER", "d2.pdf")
        main = openMain()
        // gallery: two pictures; audio and other: two files and their ad row
        for ((nav, rows) in listOf(R.id.navigation_gallery to 2, R.id.navigation_audio to 3, R.id.navigation_otherfiles to 3)) {
            val rec = main.page(nav, rows)
            assertNotNull(rec.row(0).findViewById<android.widget.ImageView>(R.id.imageImage).drawable)
            // A long click starts the selection with that row.
            rec.row(0).performLongClick()
            assertEquals(View.VISIBLE, v<View>(R.id.select_menu).visibility)
            assertEquals(View.VISIBLE, v<View>(R.id.floating_mene).visibility)
            assertEquals(View.INVISIBLE, v<View>(R.id.menu_add).visibility)
            assertEquals(View.GONE, v<View>(R.id.navigation).visibility)
            // Swiping between pages stays off while a selection is active.
            assertFalse(v<ViewPager2>(R.id.container).isUserInputEnabled)
            assertEquals("You selected 1 file", selected())
            rec.row(1).performClick()
            assertEquals("You selected 2 files", selected())
            frames()
            saveScreen(main, "selection-$nav")
            main.onBackPressed()
            // Back during a selection only shows this toast; it neither leaves nor opens anything.
            assertEquals(main.getString(R.string.clear_to_go_back), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(main).nextStartedActivity)
            v<View>(R.id.action_clear).performClick()
            settle()
            assertEquals(View.GONE, v<View>(R.id.select_menu).visibility)
            assertEquals(View.VISIBLE, v<View>(R.id.navigation).visibility)
            // Clearing brings the navigation back and allows swiping again.
            assertTrue(v<ViewPager2>(R.id.container).isUserInputEnabled)
        }
        // Left for home and shown again, each page still lists its files, one hidden meanwhile too.
        writeFile("OTHER", "d3.doc")
        v<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        settle()
        for ((nav, rows) in listOf(R.id.navigation_gallery to 2, R.id.navigation_audio to 3, R.id.navigation_otherfiles to 4))
            main.page(nav, rows)
    }

    @Test
    fun deleteFromSelectionDeletesOrMovesToTrash() {
        val a = writePng("GALLERY_FOLDER", "a.png")
        val b = writePng("GALLERY_FOLDER", "b.png")
        waitFor { RecentStore.getInstance().context === app }
        // Both pictures get a recent entry so that their removal can be checked after delete and
        // trash.
        runBlocking { RecentStore.getInstance().addRecent(a.absolutePath, 0).join(); RecentStore.getInstance().addRecent(b.absolutePath, 0).join() }
        main = openMain()
        val rec = main.page(R.id.navigation_gallery, 2)
        // The row is found by its path, since the gallery order is not assumed.
        rec.row(main.galleryPaths().indexOf(a.absolutePath)).performLongClick()
        settle()
        v<View>(R.id.fab_delete).performClick()
        settle()
        assertEquals("You selected 1 file", dialogText())
        assertEquals("Delete", confirmDelete())
        // Deleting removes the file from disk and from the page's list.
        waitFor { !a.exists() && main.galleryPaths() == listOf(b.absolutePath) }
        assertEquals(View.GONE, v<View>(R.id.select_menu).visibility)

        // trash mode on: the file stays on disk, is marked in "SharedTrash" and leaves the page
        appPrefs().edit().putBoolean("trashMode", true).commit()
        // b.png is the only row left, at position 0.
        rec.row(0).performLongClick()
        settle()
        v<View>(R.id.fab_delete).performClick()
        settle()
        assertEquals(main.getString(R.string.move_title), confirmDelete())
        waitFor { trashPrefs().contains("bpng") && b.absolutePath !in main.galleryPaths() }
        assertTrue(b.exists())
        // Both recent entries go: a.png was deleted and b.png moved to the trash.
        waitFor { RecentStore.getInstance().items.none { it.path == a.absolutePath || it.path == b.absolutePath } }
    }

    @Test
    fun shareFromSelectionOpensChooserWithProviderUris() {
        val a = writePng("GALLERY_FOLDER", "a.png")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main = openMain()
        val rec = main.page(R.id.navigation_gallery, 1)
        rec.row(0).performLongClick()
        // FileProvider keeps its roots in a static cache; each Robolectric test has other folders
        org.robolectric.util.ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        v<View>(R.id.fab_share).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        val uris = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(1, uris.size)
        assertEquals("content", uris[0].scheme)
        // The content URI is served under the app's authority "jalveria.secure".
        assertEquals("jalveria.secure", uris[0].authority)
        // A copy of the shared picture is placed in the app's external DCIM folder.
        assertTrue(File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), "a.png").exists())
        // The bytes read through the content URI must equal the hidden picture's bytes.
        assertEquals(a.readBytes().toList(), app.contentResolver.openInputStream(uris[0])!!.use { it.readBytes() }.toList())
    }

    @Test
    fun extractFromSelectionCopiesToPublicFolderAndDeletesHiddenCopy() {
        val d1 = writeFile("OTHER", "d1.txt")
        val d2 = writeFile("OTHER", "d2.pdf")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        // The setting is stored as the string "TRUE", not as a boolean.
        appPrefs().edit().putString("Delete_after_unpacking", "TRUE").commit()
        main = openMain()
        // The other page shows two files plus its ad row.
        val rec = main.page(R.id.navigation_otherfiles, 3)
        rec.row(0).performLongClick()
        rec.row(1).performClick()
        v<View>(R.id.fab_extract).performClick()
        // With Delete_after_unpacking set, both hidden copies are removed after extraction.
        waitFor { !d1.exists() && !d2.exists() }
        assertEquals("data of d1.txt", File(downloads, "d1.txt").readText())
        // the page reloads without them and the selection ends
        val page = main.supportFragmentManager.fragments.filterIsInstance<OtherFragment>()[0]
        // The page's own list must drop both paths once it reloads.
        waitFor { page.items.none { it.path == d1.absolutePath || it.path == d2.absolutePath } }
        assertEquals(View.GONE, v<View>(R.id.select_menu).visibility)
    }
}
