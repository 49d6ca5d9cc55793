package jalveria.secure.loader

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleCoroutineScope
import jalveria.secure.GalleryActivity
import jalveria.secure.GalleryItem
import jalveria.secure.MimeTypeUtils
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.invoke
import kotlinx.coroutines.launch

class GalleryActivityThread(
    private val activity: GalleryActivity,
    private val lifecycle: LifecycleCoroutineScope
) {
    private var trashMode = false
    private var intruderMode = false
    val preferences: SharedPreferences by lazy { activity.getSharedPreferences("SharedTrash", Context.MODE_PRIVATE) }
    private var currentPath: String = ""

    val isIntruderMode: Boolean
        get() = this.intruderMode
    val isTrashMode: Boolean
        get() = this.trashMode
    /**
     * Gallery mode means neither intruder nor trash mode.
     */
    val isGalleryMode: Boolean
        get() = !isIntruderMode && !isTrashMode

    fun setIntruderMode(intruderMode: Boolean) {
        this.intruderMode = intruderMode
    }

    fun setTrashMode(trashMode: Boolean) {
        this.trashMode = trashMode
    }

    private fun listParasiticalFiles(): List<String> {
        val paths = ArrayList<String>()
        // listFiles returns null when the directory cannot be read, and the !! then throws.
        val files = activity.getDir("Parasitical", Context.MODE_PRIVATE).listFiles()!!
        for (file in files)
            paths.add(file.absolutePath)
        return paths
    }
    private fun createGalleryItem(path: String): GalleryItem {
        val item = GalleryItem()
        item.setType(MimeTypeUtils.getMediaTypeFromPath(path))
        item.setPath(path)
        return item
    }
    private fun listGalleryFiles(): List<String> {
        val paths = ArrayList<String>()
        val files = activity.getDir("GALLERY_FOLDER", Context.MODE_PRIVATE).listFiles()!!
        for (file in files) {
            val contains = preferences.contains(Regex("[/:. ]").replace(file.name, ""))
            // Trash mode lists only files whose stripped name is a preference key. Otherwise it
            // lists only files whose name is not a key.
            if (if (isTrashMode) contains else !contains)
                paths.add(file.absolutePath)
        }
        return paths
    }
    /**
     * Returns the position of the first item with this path, or -1 when there is none.
     */
    private fun indexOfGalleryItem(path: String): Int {
        var index = 0
        for (item in activity.list) {
            if (item.path == path)
                return index
            index++
        }
        return -1
    }
    private fun isAbsentFromGallery(path: String): Boolean {
        for (item in activity.list)
            if (item.path == path)
                return false
        return true
    }
    fun execute(requestedPath: String = ""): Job {
        return lifecycle.launch(Dispatchers.Default) {
            // A request for the same path as the last run does nothing. Two calls with the default
            // "" also count as the same path.
            if (currentPath == requestedPath)
                return@launch
            else
                currentPath = requestedPath
            // In intruder mode, files come from the "Parasitical" directory and no preference filter
            // is applied.
            val filePaths = if (isIntruderMode) listParasiticalFiles() else listGalleryFiles()
            var index = 0
            var position = -1
            var found = false
            for (path in filePaths) {
                if (path == requestedPath) {
                    // If the requested file is already shown, position is where it is. Otherwise
                    // it is appended and position is where it was added.
                    position = indexOfGalleryItem(path)
                    if (position == -1) {
                        position = activity.list.size
                        publishProgress(position, createGalleryItem(path))
                    }
                    found = true
                    break
                }
                index++
            }
            if (!found)
                return@launch
            // Load the neighbours of the requested file if they are not shown yet
            if (index - 1 >= 0 && isAbsentFromGallery(filePaths[index - 1]))
                // The previous file goes just before the requested one, at its position.
                publishProgress(position, createGalleryItem(filePaths[index - 1]))
            // The next file is always appended at the end, not next to the requested one.
            if (index + 1 < filePaths.size && isAbsentFromGallery(filePaths[index + 1]))
                publishProgress(
                    activity.list.size,
                    createGalleryItem(filePaths[index + 1])
                )
        }
    }
    suspend fun publishProgress(position: Int, item: GalleryItem) {
        Dispatchers.Main {
            // Negative positions are clamped, so -1 inserts at 0.
            activity.list.add(max(position, 0), item)
            activity.adapter.notifyItemInserted(max(position, 0))
        }
    }
}
