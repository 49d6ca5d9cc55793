package jalveria.secure.loader

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleCoroutineScope
import jalveria.secure.OtherFragment
import jalveria.secure.adapters.OtherAdapter
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OtherLoader(
    private val fragment: OtherFragment,
    private val lifecycle: LifecycleCoroutineScope
) {
    private val preferences: SharedPreferences = getContext().getSharedPreferences("SharedTrash", Context.MODE_PRIVATE)
    private var isLoading = false
    private fun isNewItem(path: String): Boolean = fragment.items.none { it.path == path }

    /**
     * Only one run at a time, as in AudioLoader. Entries starting with '#' become ad rows (-3),
     * files rows of id 0.
     */
    fun execute() {
        if (isLoading)
            return
        isLoading = true
        lifecycle.launch(Dispatchers.Default) {
            withContext(Dispatchers.Main) {
                fragment.swipeRefresh.isRefreshing = true
            }
            val filePaths = listOtherFiles()
            filePaths.forEachIndexed { index, path ->
                if (isNewItem(path))
                    publish(-1, index, OtherAdapter.Item(if (path[0] == '#') -3 else 0, path))
            }
            // Each removal shifts the later items down by one
            val removedItems = AtomicInteger()
            for (i in fragment.items.indices)
                if (!filePaths.contains(fragment.items[i - removedItems.get()].path)) {
                    publish(-2, i - removedItems.get(), null)
                    removedItems.andIncrement
                }
            // The empty placeholder when nothing is left to show
            if (fragment.items.isEmpty())
                publish(-1, 0, OtherAdapter.Item(-2, "emptyFolder"))
            withContext(Dispatchers.Main) {
                fragment.swipeRefresh.isRefreshing = false
            }
        }.invokeOnCompletion {
            isLoading = false
        }
    }
    fun getContext(): Context = fragment.requireContext()
    fun listOtherFiles(): List<String> {
        val paths = ArrayList<String>()
        val files = getContext().getDir("OTHER", Context.MODE_PRIVATE).listFiles()
        if (files != null) {
            var id = 0
            var page = 1
            for (i in files) {
                // Trashed files (stripped name is a key) and files still being stored are left out.
                if (preferences.contains(Regex("[/:. ]").replace(i.name, "")))
                    continue
                if (fragment.mainActivity.hasStoredFile(i))
                    continue
                paths.add(i.absolutePath)
                // An ad row follows every ten files
                if (++id == 10) {
                    paths.add("#${page++}")
                    id = 0
                }
            }
        }
        // Fewer than ten files get one ad row at the end
        if (paths.size in 1..9)
            paths.add("#0")
        return paths
    }
    /**
     * m == -1 inserts o at n, any other m removes the item at n, list and adapter together on the
     * main thread.
     */
    private suspend fun publish(m: Int, n: Int, o: OtherAdapter.Item?) {
        withContext(Dispatchers.Main) {
            if (m == -1) {
                fragment.items.add(n, o!!)
                fragment.adapter.notifyItemInserted(n)
            } else {
                fragment.items.removeAt(n)
                fragment.adapter.notifyItemRemoved(n)
            }
        }
    }
}
