/*
 * Keeps a three-column grid of gallery thumbnails in step with the folder by running GalleryLoader
 * on every resume, pull-to-refresh, reload and addGallery. A tap on a thumbnail starts
 * GalleryActivity for a picture or VideoPlayerActivity for a video through MainActivity's
 * launcher. A selection started in the adapter shows check boxes and reports its start, its count
 * and its end to callback, which the host sets. getSelectedFiles then hands the checked files to
 * whoever acts on them.
 */
package jalveria.secure

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jalveria.secure.loader.GalleryLoader
import jalveria.secure.media.Thumbnail
import jalveria.secure.playback.SelectionListener
import jalveria.secure.tools.findViewById
import java.io.File

class GalleryFragment : Fragment(R.layout.content) {
    val mainActivity get() = requireActivity() as MainActivity
    val swipeRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) }
    val recyclerView by lazy { findViewById<RecyclerView>(R.id.RecyclerView) }
    val list by lazy { ArrayList<Thumbnail>() }
    val adapter by lazy { GalleryAdapter(list, requireActivity(), lifecycleScope, recyclerView) }
    private val loader by lazy { GalleryLoader(this, lifecycleScope) }
    var callback: SelectionListener? = null

    override fun onResume() {
        super.onResume()
        loadGallery()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        swipeRefresh.setOnRefreshListener {
            // The refresh spinner is switched off at once instead of waiting for the load to
            // finish.
            swipeRefresh.isRefreshing = false
            loadGallery()
        }
        // Images (-1) open in the gallery viewer, videos in the player; the placeholder (-2)
        // opens nothing.
        adapter.setItemClickListener { item, _ ->
            if (item.duration != -2L)
                // The launcher belongs to MainActivity, so the viewer's result is handled there
                // and not in this page.
                mainActivity.loadGalleryLauncher.launch(
                    Intent(requireContext(), if (item.duration == -1L) GalleryActivity::class.java else VideoPlayerActivity::class.java)
                        .putExtra("Path", item.path)
                )
        }
        // Clearing the selection goes through endSelection, so the boxes and the host's menu come
        // back the same way as when the host ends the selection itself.
        adapter.setSelectionListener(object : FileGridAdapter.SelectionListener {
            override fun onSelectionStarted() {
                adapter.showBox(true)
                callback?.onStart()
            }

            override fun onFileOpened(file: File) {

            }

            override fun onSelectionChanged(file: File, selectionCount: Int) {
                callback?.onCountChanged(selectionCount)
            }

            override fun onSelectionCleared() {
                endSelection()
            }
        })
        // Staggered rows let thumbnails of different heights pack into three columns without gaps.
        recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adapter
    }

    fun loadGallery() = loader.execute()

    /**
     * Ends the selection: the boxes are hidden and unchecked, and the host menu is restored.
     */
    fun endSelection() {
        adapter.showBox(false)
        callback?.onStop()
    }

    /**
     * launchWhenStarted holds the work until the fragment is at least started, so a reload asked
     * for while the page is in the background runs when it returns.
     */
    fun reload() = lifecycleScope.launchWhenStarted {
        endSelection()
        // The adapter's selection is dropped before the new load, so files checked in the old list
        // don't stay chosen.
        adapter.clearSelection()
        loadGallery()
    }

    /**
     * The thumbnail is not used; the loader picks the new file up from the folder.
     */
    fun addGallery(thumbnail: Thumbnail) = lifecycleScope.launchWhenStarted {
        // launchWhenStarted also delays this load while the page is in the background.
        loadGallery()
    }

    fun getSelectedFiles(): List<File> = adapter.getSelectedFiles()
}
