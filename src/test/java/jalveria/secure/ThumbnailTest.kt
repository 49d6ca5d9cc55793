/*
 * Builds thumbnails through Thumbnail.fromFile over a FileCache in cache/gallery. It checks the
 * cache key, reading a thumbnail back after the source is deleted, downscaling by halving,
 * rebuilding an unreadable entry, video duration text, and files that get no thumbnail. Each call
 * makes a fresh FileCache over the same directory, so what one call writes, the next must read
 * back from disk. png writes a real PNG of the given size into the gallery folder or another
 * folder.
 */
package jalveria.secure

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import jalveria.secure.media.FileCache
import jalveria.secure.media.Thumbnail
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** media.Thumbnail over media.FileCache: build, cache by path, read back, rebuild, texts.
 * LEGACY graphics: NATIVE BitmapFactory.decodeFile needs java.io opened to Robolectric on JDK 17. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ThumbnailTest {
    /**
     * These are getters, so each access looks the value up again.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val cacheDir get() = File(context.cacheDir, "gallery")
    private val folder get() = context.getDir("GALLERY_FOLDER", 0)

    private fun png(name: String, width: Int, height: Int, dir: File = folder) = File(dir, name).apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun imageThumbnailIsCachedByPathAndReadBack() {
        val image = png("holiday.png", 1600, 1200)
        val built = Thumbnail.fromFile(FileCache(cacheDir), image)
        // Images carry a duration of -1 and no duration text.
        assertEquals(-1L, built.duration)
        assertNull(built.durationText)
        assertEquals(image.absolutePath, built.path)
        // The entry key is the Uri-encoded absolute path, so it holds no raw separators.
        assertNotNull(FileCache<Thumbnail>(cacheDir).read(Uri.encode(image.absolutePath)))
        // a picture of the same name in another folder keeps its own entry
        val twin = png("holiday.png", 150, 100, context.getDir("Parasitical", 0))
        // The same file name in another folder gives a different key, so its own 150-pixel-wide
        // bitmap is returned.
        assertEquals(150, Thumbnail.fromFile(FileCache(cacheDir), twin).getBitmap().width)

        image.delete() // only the cache can answer now
        val again = Thumbnail.fromPath(FileCache(cacheDir), image.absolutePath)
        assertEquals(image.absolutePath, again.path)
        // The stored bitmap was downscaled when it was built: 1600x1200 is read back as 400x300.
        assertEquals(400, again.getBitmap().width)
        assertEquals(300, again.getBitmap().height)
    }

    @Test
    fun sampleSizeHalvesWhileBothHalvesStayAbove200() {
        fun size(name: String, width: Int, height: Int) =
            Thumbnail.fromFile(FileCache(cacheDir), png(name, width, height)).getBitmap().let { it.width to it.height }
        // 1600x1200 halves to 800x600, both above 200, so the factor is 2. That halves to 400x300,
        // still above 200, so the factor is 4. The next halving, 200x150, is not above 200, so it
        // stops at 400x300.
        assertEquals(400 to 300, size("wide.png", 1600, 1200)) // factor 4
        // Half of 1000x300 is 500x150, and 150 is not above 200, so the factor stays 1.
        assertEquals(1000 to 300, size("strip.png", 1000, 300)) // half height 150: factor 1
        // A picture already under 200 keeps its size.
        assertEquals(150 to 100, size("small.png", 150, 100))
    }

    @Test
    fun unreadableEntryIsRebuiltAndVideoGetsDurationText() {
        val image = png("broken.png", 300, 300)
        // Text that does not deserialize is written under the picture's key.
        File(cacheDir.apply { mkdirs() }, Uri.encode(image.absolutePath)).writeText("not a serialized thumbnail")
        assertEquals(300, Thumbnail.fromFile(FileCache(cacheDir), image).getBitmap().width)
        // The rebuilt thumbnail replaces the bad entry with a readable one.
        assertNotNull(FileCache<Thumbnail>(cacheDir).read(Uri.encode(image.absolutePath)))

        val video = File(folder, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "3605000")
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100")
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "100")
        ShadowMediaMetadataRetriever.addFrame(video.absolutePath, 3605000L * 1000 / 2, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        val clip = Thumbnail.fromFile(FileCache(cacheDir), video)
        assertEquals(3605000L, clip.duration)
        // 3,605,000 ms is 1 h 0 min 5 s. Hours and minutes are unpadded, and seconds take two
        // digits.
        assertEquals("1:0:05", clip.durationText)

        // a file that is neither image nor video gets no thumbnail and no entry
        val notes = File(folder, "notes.txt").apply { writeText("x") }
        assertNull(Thumbnail.fromFile(FileCache(cacheDir), notes))
        // Nothing is stored under the text file's key.
        assertFalse(FileCache<Thumbnail>(cacheDir).contains(Uri.encode(notes.absolutePath)))

        // a picture turned by its EXIF tag whose pixels cannot be decoded gets no thumbnail
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val turned = File(folder, "turned.webp").apply { writeBytes(("524946462600000057454250455849461A000000" +
            "4D4D002A00000008000101120003000000010006000000000000").chunked(2).map { it.toInt(16).toByte() }.toByteArray()) }
        assertNull(Thumbnail.fromFile(FileCache(cacheDir), turned))
    }
}
