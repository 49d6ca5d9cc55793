/*
 * Shows audio tracks in a RecyclerView and passes multi-selection events on to an outside
 * SelectionListener. The adapter and loader are built lazily. onViewCreated configures the adapter
 * on a background coroutine and attaches it on the main thread. onResume, swipe-to-refresh, put
 * and reload all end in loader.execute(). Set the item-click listener before the view is created,
 * because it is handed to the adapter only once.
 */
package jalveria.secure

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jalveria.secure.adapters.AudioAdapter
import jalveria.secure.loader.AudioLoader
import jalveria.secure.media.AudioTrack
import jalveria.secure.playback.SelectionListener
import jalveria.secure.tools.findViewById
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioFragment : Fragment(R.layout.content) {
    val mainActivity get() = requireActivity() as MainActivity
    val swipeRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.RecyclerView) }
    val songs: MutableList<AudioTrack> by lazy { ArrayList<AudioTrack>() }
    val adapter by lazy { AudioAdapter(songs, requireActivity(), lifecycleScope, recyclerView)}
    private val loader by lazy { AudioLoader(this, lifecycleScope) }
    /**
     * Kept only until onViewCreated passes it to the adapter, so a later setListener call does not
     * reach an adapter that is already configured.
     */
    private var listener: AudioAdapter.OnItemClickListener? = null
    var callback: SelectionListener? = null

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        swipeRefresh.setOnRefreshListener {
            // The spinner is cleared at once rather than when loading finishes.
            swipeRefresh.isRefreshing = false
            refresh()
        }
        lifecycleScope.launch(Dispatchers.Default) {
            val linearLayoutManager = LinearLayoutManager(requireContext())
            // With reverseLayout set, the first item is drawn at the bottom of the list.
            linearLayoutManager.reverseLayout = true
            adapter.setItemClickListener(listener)
            // Selection events switch the adapter's select mode and forward start, count and stop
            // to callback, and each forward is skipped while callback is null.
            adapter.setSelectStateListener(object : FileGridAdapter.SelectionListener {
                override fun onSelectionStarted() {
                    adapter.setSelectMode(true)
                    callback?.onStart()

                }

                override fun onFileOpened(file: File) {

                }

                override fun onSelectionChanged(file: File, selectionCount: Int) {
                    callback?.onCountChanged(selectionCount)

                }

                override fun onSelectionCleared() {
                    adapter.setSelectMode(false)
                    callback?.onStop()
                }

            })

            // The views may only be touched on the main thread
            withContext(Dispatchers.Main) {
                recyclerView.layoutManager = linearLayoutManager
                recyclerView.adapter = adapter
            }

        }
    }
    /**
     * Leaves select mode and notifies callback, but keeps the selected items, unlike reload.
     */
    fun endSelection() {
        adapter.setSelectMode(false)
        callback?.onStop()


    }

    fun getFiles(): List<File> {
        return adapter.getSelectedFiles()
    }

    /**
     * refresh runs only once the lifecycle is at least STARTED.
     */
    fun put(song: AudioTrack) = lifecycleScope.launchWhenStarted {
        refresh()
    }

    fun setListener(listener: AudioAdapter.OnItemClickListener?) {
        this.listener = listener
    }

    fun reload() = lifecycleScope.launchWhenStarted {

        adapter.setSelectMode(false)

        callback?.onStop()
        adapter.clearSelection()

        // Only attached rows are visited, and an exception from any holder is swallowed so refresh
        // still runs.
        val childCount = recyclerView.childCount
        for (index in 0 until childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(index))  as AudioAdapter.AudioHolder
            try {
                holder.checkBox.isChecked = false
            } catch (_: Exception) {}
        }

        refresh()

    }

    private fun refresh() {
        loader.execute()

    }



}
