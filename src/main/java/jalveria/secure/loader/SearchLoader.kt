package jalveria.secure.loader

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import androidx.lifecycle.lifecycleScope
import jalveria.secure.SearchActivity
import jalveria.secure.adapters.SearchAdapter.TrashItem
import jalveria.secure.media.AudioTrack
import jalveria.secure.media.FileCache
import jalveria.secure.media.Thumbnail
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Finds the hidden gallery, audio and other files, trash left out, whose name holds the query,
 * and puts them in the search screen's results.
 */
class SearchLoader(private val activity: SearchActivity) {
    private val preferences: SharedPreferences by lazy { activity.getSharedPreferences("SharedTrash", MODE_PRIVATE) }
    /**
     * Both caches need external storage; !! throws when externalCacheDir is null.
     */
    private val songCache: FileCache<AudioTrack> by lazy { FileCache(File(activity.externalCacheDir!!.absolutePath + "/songs")) }
    private val galleryCache: FileCache<Thumbnail> by lazy { FileCache(File(activity.externalCacheDir!!.absolutePath + "/gallery")) }

    /**
     * Earlier searches are not cancelled; whichever finishes last sets the results.
     */
    fun search(query: String): Job {
        return activity.lifecycleScope.launch(Dispatchers.IO) {
            val found = ArrayList<TrashItem>()
            for (folder in arrayOf("GALLERY_FOLDER", "AUDIO", "OTHER"))
                activity.getDir(folder, MODE_PRIVATE).listFiles()?.forEach { file ->
                    // A trashed file's stripped name is a key of the trash preferences.
                    if (file.name.contains(query, ignoreCase = true) &&
                        !preferences.contains(file.name.replace(Regex("[/:. ]"), "")))
                        // Files buildItem cannot turn into a thumbnail or track are left out.
                        buildItem(folder, file)?.let { found.add(it) }
                }
            // No match shows the empty placeholder.
            if (found.isEmpty())
                // Type 7 carries the query as data; the adapter only shows its layout.
                found.add(TrashItem(query, 7, ""))
            withContext(Dispatchers.Main) {
                activity.results.clear()
                activity.results.addAll(found)
                // The whole list is replaced, so a full refresh is notified.
                activity.adapter.notifyDataSetChanged()
            }
        }
    }

    // Types as TrashThread gives them: 3 picture, 1 video, 0 audio, 4 other
    private fun buildItem(folder: String, file: File): TrashItem? = when (folder) {
        "GALLERY_FOLDER" -> Thumbnail.fromFile(galleryCache, file)?.let { TrashItem(it, if (it.duration == -1L) 3 else 1, it.path) }
        "AUDIO" -> AudioTrack.fromFile(songCache, file)?.let { TrashItem(it, 0, it.path) }
        else -> TrashItem(file, 4, file.absolutePath)
    }
}
