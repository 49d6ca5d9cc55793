package jalveria.secure.loader

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleCoroutineScope
import jalveria.secure.OtherFragment
import jalveria.secure.adapters.OtherAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps fragment.items in step with the OTHER directory: inserts new files, removes gone ones and
 * shows a placeholder when none remain.
 */
class OtherLoader(
    private val fragment: OtherFragment,
    private val lifecycle: LifecycleCoroutineScope
) {
    private val preferences: SharedPreferences = getContext().getSharedPreferences("SharedTrash", Context.MODE_PRIVATE)
    /**
     * Checked and set on the caller's thread; cleared when the job completes, also on cancellation
     * or failure.
     */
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
                    // Inserted at its index in filePaths. Paths are absolute, so path[0] exists
                    // and is '#' only for ad rows.
                    publish(-1, index, OtherAdapter.Item(if (path[0] == '#') -3 else 0, path))
            }
            // Each removal shifts the later items down by one
            var removedItems = 0
            // indices is fixed at the start. With items a, b, c and b gone: b is removed at 1,
            // then i = 2 reads items[1], which is c.
            for (i in fragment.items.indices)
                if (!filePaths.contains(fragment.items[i - removedItems].path)) {
                    publish(-2, i - removedItems, null)
                    removedItems++
                }
            // The empty placeholder when nothing is left to show
            if (fragment.items.isEmpty())
                // The placeholder's path is not in filePaths, so the next run removes it, after
                // inserting any new files.
                publish(-1, 0, OtherAdapter.Item(-2, "emptyFolder"))
            withContext(Dispatchers.Main) {
                fragment.swipeRefresh.isRefreshing = false
            }
        }.invokeOnCompletion {
            isLoading = false
        }
    }
    /**
     * requireContext throws when the fragment is not attached; the preferences initialiser calls
     * it at construction.
     */
    fun getContext(): Context = fragment.requireContext()
    fun listOtherFiles(): List<String> {
        val paths = ArrayList<String>()
        val files = getContext().getDir("OTHER", Context.MODE_PRIVATE).listFiles()
        if (files != null) {
            var count = 0
            var page = 1
            for (file in files) {
                // Trashed files (stripped name is a key) and files still being stored are left out.
                if (preferences.contains(Regex("[/:. ]").replace(file.name, "")))
                    continue
                if (fragment.mainActivity.hasStoredFile(file))
                    continue
                paths.add(file.absolutePath)
                // An ad row follows every ten files
                if (++count == 10) {
                    // 25 files give #1 after the tenth and #2 after the twentieth.
                    paths.add("#${page++}")
                    count = 0
                }
            }
        }
        // Fewer than ten files get one ad row at the end
        if (paths.size in 1..9)
            paths.add("#0")
        return paths
    }
    /**
     * mode == -1 inserts item at index, any other mode removes the item at index, list and adapter
     * together on the main thread.
     */
    private suspend fun publish(mode: Int, index: Int, item: OtherAdapter.Item?) {
        withContext(Dispatchers.Main) {
            if (mode == -1) {
                // Insert mode needs a non-null item.
                fragment.items.add(index, item!!)
                fragment.adapter.notifyItemInserted(index)
            } else {
                fragment.items.removeAt(index)
                fragment.adapter.notifyItemRemoved(index)
            }
        }
    }
}
