/*
 * Checks that the service's gallery update moves files from the IMAGE and VIDEO folders into
 * GALLERY_FOLDER, renames a file whose name is taken, and reports to the listener once per moved
 * file and once at the end. The test reaches the service through the LocalBinder from onBind and
 * seeds the gallery with colliding names. It registers video metadata and a frame for the
 * destination path, then polls with waitFor while the background work runs. A second round checks
 * the search for the next free count.
 */
package jalveria.secure

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import jalveria.secure.media.Thumbnail
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** ServiceStoring.updateGallery(): the old IMAGE and VIDEO folders move into GALLERY_FOLDER.
 * LEGACY graphics: NATIVE BitmapFactory.decodeFile needs java.io opened to Robolectric on JDK 17. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ServiceStoringGalleryTest {
    @Test
    fun updateGalleryMovesOldFoldersIntoGallery() {
        val controller = Robolectric.buildService(ServiceStoring::class.java).create()
        // The service is reached through the binder object that onBind returns; no service
        // connection is made.
        val service = (controller.get().onBind(Intent()) as ServiceStoring.LocalBinder).getService()
        val gallery = service.getDir("GALLERY_FOLDER", 0)
        // This a.png collides with the picture moved from IMAGE, and b.png adds a second child so
        // the count used in the new name can be seen.
        File(gallery, "a.png").writeText("already hidden")
        File(gallery, "b.png").writeText("already hidden too")
        val image = File(service.getDir("IMAGE", 0), "a.png").apply {
            // A real 300x300 PNG, so the moved file can be decoded when its thumbnail is built.
            outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val imageBytes = image.readBytes()
        val video = File(service.getDir("VIDEO", 0), "v.mp4").apply { writeBytes(ByteArray(16)) }
        // The metadata is keyed on the path inside the gallery, because the video is read there
        // after the move.
        val target = File(gallery, "v.mp4").absolutePath
        ShadowMediaMetadataRetriever.addMetadata(target, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
        ShadowMediaMetadataRetriever.addMetadata(target, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100")
        ShadowMediaMetadataRetriever.addMetadata(target, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "100")
        // The frame sits at the clip's midpoint in microseconds: 65000 ms × 1000 / 2 = 32,500,000.
        ShadowMediaMetadataRetriever.addFrame(target, 65000L * 1000 / 2, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))

        val told = mutableListOf<String>()
        var completed = 0
        service.setGalleryListener(object : ServiceStoring.GalleryListener {
            override fun onFileCopied(item: Thumbnail) { told += File(item.path).name }
            override fun onComplete() { completed++ }
        })
        service.updateGallery()
        // The old folders themselves must be gone, not only their files.
        waitFor { !image.parentFile!!.exists() && !video.parentFile!!.exists() && completed > 0 }

        // "a.png" collides: named by the folder's child count (2) before the extension
        assertEquals(setOf("a.png", "b.png", "a(2).png", "v.mp4"), gallery.list()!!.toSet())
        assertEquals("already hidden", File(gallery, "a.png").readText())
        assertArrayEquals(imageBytes, File(gallery, "a(2).png").readBytes())
        // Only the moved files are reported, in move order; the files already in the gallery are
        // not.
        assertEquals(listOf("a(2).png", "v.mp4"), told)
        assertEquals("one completion, after the last file", 1, completed)

        // the count names a file that is there: the next free count is taken; with no picture
        // copied the update still completes
        File(gallery, "b.png").delete(); File(gallery, "v.mp4").delete()
        // The IMAGE folder is recreated holding text rather than an image.
        image.parentFile!!.mkdirs(); image.writeText("again")
        // updateGallery is called again on every poll until the file has left IMAGE and a second
        // completion has been counted.
        waitFor { service.updateGallery(); !image.exists() && completed == 2 }
        // With b.png and v.mp4 deleted, the gallery holds two files, but a(2).png already exists,
        // so a(3).png is used.
        assertEquals(setOf("a.png", "a(2).png", "a(3).png"), gallery.list()!!.toSet())
        // The earlier a(2).png keeps its bytes and is not overwritten.
        assertArrayEquals(imageBytes, File(gallery, "a(2).png").readBytes())
        controller.destroy()
    }
}
