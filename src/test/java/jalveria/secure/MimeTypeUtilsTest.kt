/*
 * Checks how MimeTypeUtils maps paths and files to media numbers. This covers an upper-case
 * extension, an unknown one, and getMimeType on an existing file whose name holds a space.
 */
package jalveria.secure

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** MimeTypeUtils' media types: 1 audio, 2 image, 3 video, 4 other, -5 unknown. */
@RunWith(RobolectricTestRunner::class)
class MimeTypeUtilsTest {
    @Test
    fun mediaTypeFollowsMimeTypeOfExtension() {
        assertEquals(1, MimeTypeUtils.getMediaTypeFromPath("/x/song.mp3"))
        // "JPG" in upper case still gives image, so the extension lookup ignores case.
        assertEquals(2, MimeTypeUtils.getMediaTypeFromPath("/x/photo.JPG"))
        assertEquals(3, MimeTypeUtils.getMediaTypeFromPath("/x/clip.mp4"))
        // A known type that is not media gives 4, while an extension with no known type gives -5.
        assertEquals(4, MimeTypeUtils.getMediaTypeFromPath("/x/paper.pdf"))
        assertEquals(-5, MimeTypeUtils.getMediaTypeFromPath("/x/blob.qqq"))
    }

    @Test
    fun nameTheUrlParserRejectsFallsBackToExistingFile() {
        val dir = RuntimeEnvironment.getApplication().getDir("AUDIO", 0)
        // The name holds a space, and the file exists on disk, so its type still comes out as
        // audio/mpeg and media type 1.
        val song = File(dir, "my song.mp3").apply { writeText("x") }
        assertEquals("audio/mpeg", MimeTypeUtils.getMimeType(song))
        assertEquals(1, MimeTypeUtils.getMediaType(song))
        // The same kind of name with no file on disk gives -5, so the fallback depends on the file
        // existing.
        assertEquals(-5, MimeTypeUtils.getMediaType(File(dir, "lost song.mp3")))
    }
}
