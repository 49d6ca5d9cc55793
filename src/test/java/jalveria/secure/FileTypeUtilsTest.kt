/*
 * Checks FileTypeUtils' string handling on files, paths and names, and its choice of icon by
 * extension, using real files in a JUnit temporary folder. The expected values pin the rules: the
 * extension is the text after the last dot, a missing file yields empty strings, and a name with
 * no dot falls back to the name itself.
 */
package jalveria.secure

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** FileTypeUtils' names, extensions and icons (plain JUnit: no Android is called). */
class FileTypeUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun extensionsAndNamesOfFiles() {
        val song = tmp.newFile("live.v2.mp3")
        val bare = tmp.newFile("README")
        val missing = File(tmp.root, "gone.mp3")
        // The file must exist for an extension to come back: "gone.mp3" is never created, so the
        // next line expects "" even though its name has a dot.
        assertEquals("mp3", FileTypeUtils.getFileExtension(song))
        assertEquals("", FileTypeUtils.getFileExtension(missing))
        // Only the last dot is cut, so "live.v2.mp3" keeps its inner dot.
        assertEquals("live.v2", FileTypeUtils.getFileNameWithoutExtension(song))
        assertEquals("", FileTypeUtils.getFileNameWithoutExtension(missing))
        assertEquals("README", FileTypeUtils.getFileNameWithoutExtension(bare))
        // Only the text after the last dot counts, so "tar" is dropped.
        assertEquals("gz", FileTypeUtils.getExtension("backup.tar.gz"))
        assertEquals("txt", FileTypeUtils.getExtensionOrName("/docs/notes.txt"))
        // With no dot in the path, the whole name "README" is returned instead of an extension.
        assertEquals("README", FileTypeUtils.getExtensionOrName("/docs/README"))
    }

    @Test
    fun baseNameIsBetweenLastSlashAndLastDot() {
        assertEquals("pic", FileTypeUtils.getBaseName("/data/GALLERY_FOLDER/pic.jpg"))
        assertEquals("pic.v2", FileTypeUtils.getBaseName("pic.v2.jpg"))
        // no dot after the last slash: the path comes back whole
        assertEquals("/data/app.d/README", FileTypeUtils.getBaseName("/data/app.d/README"))
    }

    @Test
    fun iconFollowsExtension() {
        // Three archive-like extensions share one icon.
        for (archive in listOf("apk", "rar", "zip")) assertEquals(R.drawable.zip, FileTypeUtils.getFileIconRes(archive))
        assertEquals(R.drawable.pdf, FileTypeUtils.getFileIconRes("pdf"))
        assertEquals(R.drawable._3ds, FileTypeUtils.getFileIconRes("3ds"))
        // Upper-case "PDF" does not match the lower-case "pdf" above and gets the large_files icon
        // instead.
        assertEquals(R.drawable.large_files, FileTypeUtils.getFileIconRes("PDF"))
    }
}
