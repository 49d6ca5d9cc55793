package jalveria.secure.loader

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleCoroutineScope
import jalveria.secure.GalleryActivity
import jalveria.secure.GalleryItem
import jalveria.secure.MimeTypeUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.invoke
import kotlinx.coroutines.launch

class GalleryActivityThread(
    private val activity: GalleryActivity,
    private val lifecycle: LifecycleCoroutineScope
) {
    private var filtered = false
    private var busy = false
    val preferences: SharedPreferences by lazy { activity.getSharedPreferences("SharedTrash", Context.MODE_PRIVATE) }
    private var currentPath: String = ""

    val isBusy: Boolean
        get() = this.busy
    val isFiltered: Boolean
        get() = this.filtered
    /**
     * Idle means neither busy nor filtered.
     */
    val isIdle: Boolean
        get() = !isBusy && !isFiltered

    fun setBusy(m: Boolean) {
        this.busy = m
    }

    fun setFiltered(m: Boolean) {
        this.filtered = m
    }

    private fun listParasiticalFiles(): List<String> {
        val songMap = ArrayList<String>()
        // listFiles returns null when the directory cannot be read, and the !! then throws.
        val files = activity.getDir("Parasitical", Context.MODE_PRIVATE).listFiles()!!
        for (i in files)
            songMap.add(i.absolutePath)
        return songMap
    }
    private fun createGalleryItem(str: String): GalleryItem {
        val item = GalleryItem()
        item.setType(MimeTypeUtils.getMediaTypeFromPath(str))
        item.setPath(str)
        return item
    }
    private fun listGalleryFiles(): List<String> {
        val musicMap = ArrayList<String>()
        val files = activity.getDir("GALLERY_FOLDER", Context.MODE_PRIVATE).listFiles()!!
        for (i in files) {
            val contains = preferences.contains(Regex("[/:. ]").replace(i.name, ""))
            // Filtered mode lists only files whose stripped name is a preference key. Otherwise it
            // lists only files whose name is not a key.
            if (if (isFiltered) contains else !contains)
                musicMap.add(i.absolutePath)
        }
        return musicMap
    }
    /**
     * Returns the position of the first item with this path, or -1 when there is none.
     */
    private fun indexOfGalleryItem(str: String): Int {
        val id = AtomicInteger()
        for (i in activity.list) {
            if (i.path == str)
                return id.get()
            id.andIncrement
        }
        return -1
    }
    private fun isAbsentFromGallery(str: String): Boolean {
        for (i in activity.list)
            if (i.path == str)
                return false
        return true
    }
    fun execute(correctPath: String = ""): Job {
        return lifecycle.launch(Dispatchers.Default) {
            // A request for the same path as the last run does nothing. Two calls with the default
            // "" also count as the same path.
            if (currentPath == correctPath)
                return@launch
            else
                currentPath = correctPath
            // While busy, files come from the "Parasitical" directory and no preference filter is
            // applied.
            val filePaths = if (isBusy) listParasiticalFiles() else listGalleryFiles()
            var index = 0
            var currentI = -1
            var flag = false
            for (path in filePaths) {
                if (path == correctPath) {
                    // If the requested file is already shown, currentI is its position. Otherwise
                    // it is appended and currentI is the position it was added at.
                    currentI = indexOfGalleryItem(path)
                    if (currentI == -1) {
                        currentI = activity.list.size
                        publishProgress(currentI, createGalleryItem(path))
                    }
                    flag = true
                    break
                }
                index++
            }
            if (!flag)
                return@launch
            // Load the neighbours of the requested file if they are not shown yet
            if (index - 1 >= 0 && isAbsentFromGallery(filePaths[index - 1]))
                // The previous file goes just before the requested one, at its position.
                publishProgress(currentI, createGalleryItem(filePaths[index - 1]))
            // The next file is always appended at the end, not next to the requested one.
            if (index + 1 < filePaths.size && isAbsentFromGallery(filePaths[index + 1]))
                publishProgress(
                    activity.list.size,
                    createGalleryItem(filePaths[index + 1])
                )
        }
    }
    suspend fun publishProgress(i: Int, item: GalleryItem) {
        Dispatchers.Main {
            // Negative positions are clamped, so -1 inserts at 0.
            activity.list.add(max(i, 0), item)
            activity.adapter.notifyItemInserted(max(i, 0))
        }
    }
}
