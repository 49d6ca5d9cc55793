package jalveria.secure.loader

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import jalveria.secure.GalleryFragment
import jalveria.secure.media.FileCache
import jalveria.secure.media.Thumbnail
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryLoader(
    private val fragment: GalleryFragment,
    private val lifecycle: LifecycleCoroutineScope
) {
    private val cache: FileCache<Thumbnail> = FileCache(File(context.externalCacheDir!!.absoluteFile.toString() + "/gallery"))
    private val trash: SharedPreferences = context.getSharedPreferences("SharedTrash", Context.MODE_PRIVATE)

    private var loading = false


    fun execute() {
        if (loading)
            return
        loading = true
        lifecycle.launch(Dispatchers.Default) {

            withContext(Dispatchers.Main) {
                fragment.swipeRefresh.isRefreshing = true
            }

            val list = listGalleryFiles()

            list.forEachIndexed { index, path ->
                if (isAbsentFromList(path)){
                    // A file without a thumbnail is skipped, so a later index may be past the list's end
                    val thumbnail = Thumbnail.fromPath(cache, path)?: return@forEachIndexed
                    publish(-1, minOf(index, fragment.list.size), thumbnail)
                }
            }

            // Every removal shifts the remaining items one position to the left
            var removed = 0
            val size = fragment.list.size
            for (i in 0 until size) {
                val thumbnail = fragment.list[i - removed]
                if (thumbnail.path !in list){
                    publish(-2, i - removed, null)
                    removed++
                }
            }

            if (fragment.list.isEmpty()) {
                val placeholder = Thumbnail()
                placeholder.duration = -2L
                placeholder.path = "empty"
                publish(-1, 0, placeholder)
            }

            withContext(Dispatchers.Main) {
                fragment.swipeRefresh.isRefreshing = false
            }
        }.invokeOnCompletion {
            loading = false
        }
    }


    val context: Context get() = fragment.requireContext()


    fun listGalleryFiles(): ArrayList<String> {
        val list = ArrayList<String>()
        context
            .getDir("GALLERY_FOLDER", Context.MODE_PRIVATE)
            .listFiles()?.let {
                for (f in it)
                    if (!trash.contains(f.name.replace("[/:. ]".toRegex(), "")) && !fragment.mainActivity.hasStoredFile(f))
                        list.add(f.absolutePath)
            }
        return list
    }

    private fun isAbsentFromList(path: String): Boolean {
        return fragment.list.firstOrNull { it.path == path } == null
    }

    // Mode -1 inserts item at index, any other mode removes the item at index
    suspend fun publish(mode: Int, index: Int, item: Serializable?) {
        when (mode) {
            -1 -> {
                val thumbnail = item as Thumbnail
                if (thumbnail.path == "empty") {
                    val layoutManager = LinearLayoutManager(context)
                    withContext(Dispatchers.Main) {
                        fragment.recyclerView.layoutManager = layoutManager
                    }
                }
                else if (fragment.recyclerView.layoutManager !is StaggeredGridLayoutManager) {
                    val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
                    withContext(Dispatchers.Main) {
                        fragment.recyclerView.layoutManager = layoutManager
                    }
                }
                withContext(Dispatchers.Main) {
                    fragment.list.add(index, thumbnail)
                    fragment.adapter.notifyItemInserted(index)
                }
            }
            else -> withContext(Dispatchers.Main) {
                fragment.list.removeAt(index)
                fragment.adapter.notifyItemRemoved(index)
            }
        }
    }

}
