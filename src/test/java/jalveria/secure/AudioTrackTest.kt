/*
 * Checks media.AudioTrack on files in the private AUDIO folder, with metadata from Robolectric's
 * retriever shadow. It covers the fields built from tags, the duration text, and a read back from
 * FileCache after the shadow is reset. It also covers a rebuild over an unreadable cache entry,
 * and a file without a duration that gives null and leaves no entry. Entries are keyed by the
 * Uri-encoded absolute path.
 */
package jalveria.secure

import android.media.MediaMetadataRetriever
import android.net.Uri
import jalveria.secure.media.AudioTrack
import jalveria.secure.media.FileCache
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** media.AudioTrack over media.FileCache: tags, cache by path, rebuild, duration text. */
@RunWith(RobolectricTestRunner::class)
class AudioTrackTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val cacheDir get() = File(context.cacheDir, "songs")

    /**
     * Sixteen zero bytes make the file exist. Only the shadow supplies its metadata, and a null
     * duration registers none.
     */
    private fun song(name: String, durationMs: String?) = File(context.getDir("AUDIO", 0), name).apply {
        writeBytes(ByteArray(16))
        if (durationMs != null)
            ShadowMediaMetadataRetriever.addMetadata(absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs)
    }

    @Test
    fun trackIsBuiltFromTagsCachedByPathAndReadBack() {
        val file = song("tune.mp3", "65000")
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann")
        val track = AudioTrack.fromFile(FileCache(cacheDir), file)
        assertEquals("tune", track.title) // no title tag: the base name
        assertEquals("Ann", track.artist)
        assertEquals("Unknown", track.album)
        // 65000 ms is 65 s, shown as 1:05.
        assertEquals("1:05", track.getDurationText())
        // the same base name with another extension is another song
        assertEquals(2000L, AudioTrack.fromFile(FileCache(cacheDir), song("tune.ogg", "2000")).duration)

        ShadowMediaMetadataRetriever.reset() // only the cache can answer now
        val again = AudioTrack.fromPath(FileCache(cacheDir), file.absolutePath)
        assertEquals("Ann", again.artist)
        assertEquals(65000L, again.duration)
        assertEquals(file.absolutePath, again.path)
    }

    @Test
    fun unreadableEntryIsRebuiltAndTrackWithoutDurationIsDropped() {
        val file = song("loop.mp3", "3605000")
        // Garbage stored under the key the track will use, so fromFile must find it unreadable and
        // rebuild it.
        File(cacheDir.apply { mkdirs() }, Uri.encode(file.absolutePath)).writeText("not a serialized track")
        // 3605000 ms is 1 h 0 min 5 s, so the text gains an hour field: 1:0:05.
        assertEquals("1:0:05", AudioTrack.fromFile(FileCache(cacheDir), file).getDurationText())
        assertNotNull(FileCache<AudioTrack>(cacheDir).read(Uri.encode(file.absolutePath)))

        val silent = song("silent.mp3", null)
        assertNull(AudioTrack.fromFile(FileCache(cacheDir), silent))
        assertFalse(FileCache<AudioTrack>(cacheDir).contains(Uri.encode(silent.absolutePath)))
    }
}
