/*
 * Keeps the list shown by TrashActivity in step with trashed files on disk, working on an IO
 * coroutine. execute gathers files from three private app directories whose cleaned names are keys
 * in the "SharedTrash" preferences, and inserts an item for each file whose path is not yet
 * listed. It then removes listed entries whose file was not found. In this class every change to
 * activity.trashItems goes through publish, which runs on the main thread and notifies the
 * adapter. The empty section ends up visible only when the list is empty.
 */
package jalveria.secure.loader

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.lifecycle.LifecycleCoroutineScope
import jalveria.secure.TrashActivity
import jalveria.secure.adapters.SearchAdapter.TrashItem
import jalveria.secure.media.AudioTrack
import jalveria.secure.media.FileCache
import jalveria.secure.media.Thumbnail
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrashThread(private val activity: TrashActivity, private val lifecycle: LifecycleCoroutineScope) {
    private val preferences: SharedPreferences by lazy { activity.getSharedPreferences("SharedTrash", MODE_PRIVATE) }
    /**
     * Built on first use by buildItem, and handed to AudioTrack.fromFile and Thumbnail.fromFile.
     */
    private val songCache: FileCache<AudioTrack> by lazy { FileCache(File(activity.externalCacheDir!!.absolutePath + "/songs"))}
    private val galleryCache: FileCache<Thumbnail> by lazy { FileCache(File(activity.externalCacheDir!!.absolutePath + "/gallery"))}

    fun execute(): Job {
        return lifecycle.launch(Dispatchers.IO) {
            val trashFiles: List<File> = findTrashFiles()
            for ((position, file) in trashFiles.withIndex()){
                if (isNotListed(file.absolutePath)) {
                    // Files that cannot be turned into an item are skipped, so a later position
                    // past the end of the list goes to its end.
                    val item: TrashItem = buildItem(file) ?: continue
                    // Clamping keeps add in range: position 5 with 3 items listed inserts at index
                    // 3.
                    publish(-1, minOf(position, activity.trashItems.size), item)
                }
            }
            // Number of entries removed so far, used to shift the index into the shrinking list
            var removed = 0
            // The range is fixed from the starting size, and each removal shrinks the list by one,
            // so i - removed stays in bounds. With [a, b, c] and b missing, i = 1 removes index 1,
            // then i = 2 checks index 1, which now holds c.
            for (i in 0 until activity.trashItems.size){
                if (! trashFiles.contains(File(activity.trashItems[(i - removed)].path))) {
                    publish(-2, i - removed, null)
                    removed++
                }
            }
            withContext(Dispatchers.Main){
                activity.binding.emptySection.visibility = if (activity.trashItems.isEmpty()) VISIBLE else GONE
            }
        }
    }

    private fun findTrashFiles(): List<File> {
        val trashFiles: MutableList<File> = mutableListOf()
        val shared: MutableMap<String, *> = preferences.all
        val files: MutableList<File> = mutableListOf<File>().apply {
            activity.getDir("GALLERY_FOLDER", MODE_PRIVATE).listFiles()?.let { addAll(it) }
            activity.getDir("AUDIO", MODE_PRIVATE).listFiles()?.let { addAll(it) }
            activity.getDir("OTHER", MODE_PRIVATE).listFiles()?.let { addAll(it) }
        }
        for (file in files){
            // A file is trash only if its name, stripped of "/", ":", "." and spaces, is a
            // preference key, so "photo.jpg" matches the key "photojpg".
            if (shared.containsKey(file.name.replace(Regex("[/:. ]"), ""))){
                trashFiles.add(file)
            }
        }
        return trashFiles
    }

    /**
     * The type code depends on the parent directory's name: 3 for a gallery thumbnail whose
     * duration is -1, 1 for other thumbnails, 0 for audio and 4 for anything else. Returns null
     * when the file has no parent or the media factory gives null.
     */
    private fun buildItem(file: File): TrashItem? {
        val parentName: String = file.parentFile?.name ?: return null
        return if (parentName == activity.getDir("GALLERY_FOLDER", MODE_PRIVATE).name) {
            val thumbnail: Thumbnail = Thumbnail.fromFile(galleryCache, file) ?: return null
            if (thumbnail.duration == -1L) TrashItem(thumbnail, 3, thumbnail.path)
            else TrashItem(thumbnail, 1, thumbnail.path)
        }
        else if (parentName == activity.getDir("AUDIO", MODE_PRIVATE).name){
            val track: AudioTrack = AudioTrack.fromFile(songCache, file) ?: return null
            TrashItem(track, 0, track.path)
        }
        else {
            TrashItem(file, 4, file.absolutePath)
        }
    }

    /**
     * Linear scan that compares exact path strings, so a path written another way counts as not
     * listed.
     */
    private fun isNotListed(path: String): Boolean {
        for (item: TrashItem in activity.trashItems){
            if (item.path == path) return false
        }
        return true
    }

    // state -1 inserts the item at position, any other value removes the entry at position
    private suspend fun publish(state: Int, position: Int, item: TrashItem?) {
        withContext(Dispatchers.Main) {
            if (state == -1) {
                // item must be non-null when inserting, or !! throws.
                activity.trashItems.add(position, item!!)
                activity.adapter.notifyItemInserted(position)
            }
            else {
                activity.trashItems.removeAt(position)
                activity.adapter.notifyItemRemoved(position)
            }
        }
    }
}
