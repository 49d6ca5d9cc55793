/*
 * Loads audio files from the app's private AUDIO directory into the fragment's song list on a
 * background coroutine, keeping the list and its adapter in step. execute gets paths from
 * listAudioFiles, inserts paths not yet shown, removes songs whose path is no longer listed, and
 * adds a placeholder when the list ends up empty. Every list change goes through publish on the
 * main thread. isLoading makes a second execute call return at once until the running coroutine
 * completes.
 */
package jalveria.secure.loader

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleCoroutineScope
import jalveria.secure.AudioFragment
import jalveria.secure.media.AudioTrack
import jalveria.secure.media.FileCache
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.invoke
import kotlinx.coroutines.launch

class AudioLoader(
    private val fragment: AudioFragment,
    private val lifecycle: LifecycleCoroutineScope
) {
    private val cache = FileCache<AudioTrack>(File(
        getContext().externalCacheDir!!.absoluteFile.toString() + "/songs"))
    private val preferences: SharedPreferences = getContext().getSharedPreferences("SharedTrash", Context.MODE_PRIVATE)
    private var isLoading = false
    private fun isNewSong(path: String): Boolean {
        for (song in fragment.songs)
            if (song.path == path)
                return false
        return true
    }
    fun execute() {
        if (isLoading)
            return
        isLoading = true
        // The refresh indicator is switched on before any listing work starts and off after the
        // last change.
        lifecycle.launch(Dispatchers.Default) {
            Dispatchers.Main {
                fragment.swipeRefresh.isRefreshing = true
            }
            val filePaths = listAudioFiles()
            var filePathIndex = 0
            for (path in filePaths) {
                if (isNewSong(path)) {
                    // Entries starting with '#' are page markers, not files
                    if (path[0] == '#') {
                        val track = AudioTrack()
                        track.path = path
                        publish(-1, fragment.songs.size, track)
                    } else {
                        // A track that fromPath returns null for is skipped, but its path still
                        // advances filePathIndex.
                        val track = AudioTrack.fromPath(cache, path)
                        if (track != null)
                            // The track goes in at its position in filePaths, so the list follows
                            // the listing order.
                            publish(-1, filePathIndex, track)
                    }
                }
                // The index advances for every path, shown or not, so it always matches the
                // position in filePaths.
                filePathIndex++
            }
            var removedTracks = 0
            for (i in fragment.songs.indices)
                // Each removal shifts later songs down by one, so removedTracks offsets i. With
                // songs [a, b, c] and b and c gone, i = 1 removes index 1, then i = 2 checks index
                // 1 again and removes c.
                if (!filePaths.contains(fragment.songs[i - removedTracks].path)) {
                    publish(-2, i - removedTracks, null)
                    removedTracks++
                }
            if (fragment.songs.isEmpty()) {
                val emptyFolder = AudioTrack()
                // A path named "emptyFolder" marks a placeholder row, not a file.
                emptyFolder.path = "emptyFolder"
                publish(-1, 0, emptyFolder)
            }
            Dispatchers.Main {
                fragment.swipeRefresh.isRefreshing = false
            }
        }.invokeOnCompletion {
            isLoading = false
        }
    }
    fun getContext(): Context = fragment.requireContext()
    fun listAudioFiles(): List<String> {
        val paths = ArrayList<String>()
        val files = getContext().getDir("AUDIO", Context.MODE_PRIVATE).listFiles()
        if (files != null) {
            var count = 0
            var page = 1
            for (file in files) {
                // The key is the file name with '/', ':', '.' and spaces stripped, so "a b.mp3"
                // becomes "abmp3".
                if (preferences.contains(Regex("[/:. ]").replace(file.name, "")))
                    continue
                if (fragment.mainActivity.hasStoredFile(file))
                    continue
                paths.add(file.absolutePath)
                // A page marker follows every ten files
                if (++count == 10) {
                    paths.add("#${page++}")
                    count = 0
                }
            }
        }
        // A "#0" marker is added when the list has fewer than 11 entries. With 3 files, the size
        // is 3 and "#0" is added. With 10 files plus "#1", the size is 11 and no "#0" is added.
        if (paths.size - 1 < 10 && paths.isNotEmpty())
            paths.add("#0")
        return paths
    }
    /**
     * mode == -1 inserts track at index, so track must then be non-null. Any other mode removes the
     * item at index. List and adapter are changed together on the main thread.
     */
    private suspend fun publish(mode: Int, index: Int, track: AudioTrack?) {
        // Switching to Main suspends the caller until the change is made, so the loops in execute
        // always see the updated songs list.
        Dispatchers.Main {
            when(mode) {
                -1 -> {
                    fragment.songs.add(index, track!!)
                    fragment.adapter.notifyItemInserted(index)
                }
                else -> {
                    fragment.songs.removeAt(index)
                    fragment.adapter.notifyItemRemoved(index)
                }
            }
        }
    }
}
