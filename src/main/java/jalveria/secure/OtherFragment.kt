/*
 * Shows the loader's entries in a vertical RecyclerView and lets the user open or multi-select
 * them. OtherLoader refills the list on each resume, swipe-to-refresh, path change and reload. The
 * adapter's selection callbacks show or hide the checkboxes and pass start, stop and count changes
 * on to the host's SelectionListener. A tap hands the file to MainActivity's file dialog. The lazy
 * view properties look up views on first use, so they must not be read before the view exists.
 */
package jalveria.secure

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jalveria.secure.adapters.OtherAdapter
import jalveria.secure.loader.OtherLoader
import jalveria.secure.playback.SelectionListener
import jalveria.secure.tools.findViewById
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("unused", "EXPERIMENTAL_API_USAGE", "DEPRECATION")
class OtherFragment : Fragment() {

    /**
     * Throws if the fragment is detached or the host activity is not a MainActivity.
     */
    val mainActivity: MainActivity
        get() = requireActivity() as MainActivity
    /**
     * Found once on first read and then cached, so the first read has to come after onCreateView.
     */
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.RecyclerView) }

    /**
     * Set by the host; while it is null, selection start, stop and count events are dropped.
     */
    var listener: SelectionListener? = null

    /**
     * Built on first use, which also forces the recyclerView lookup, so this has the same
     * view-exists precondition.
     */
    val adapter by lazy {
        OtherAdapter(
            items, requireActivity(), lifecycleScope, recyclerView
        )
    }
    val items by lazy { mutableListOf<OtherAdapter.Item>() }
    val swipeRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) }

    private val loader by lazy { OtherLoader(this, lifecycleScope) }
    /**
     * Read again from the adapter on every access rather than stored here.
     */
    val selectedFiles: List<File>
        get() = adapter.getSelectedFiles()

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, as well as on the refresh paths below.
        loadOther()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefresh.setOnRefreshListener {
            // The spinner is cleared at once because loadOther returns without waiting for the
            // load.
            swipeRefresh.isRefreshing = false
            loadOther()
        }
        // Builds the layout manager and callbacks off the main thread and attaches them on Main,
        // where view changes must happen.
        lifecycleScope.launch(Dispatchers.Default) {
            val layoutManager = LinearLayoutManager(context)
            // Entering selection mode starts the listener and each selection change reports the
            // running count through onCountChanged.
            adapter.setSelectionListener(object : FileGridAdapter.SelectionListener {
                override fun onSelectionStarted() {
                    adapter.showBox(true)
                    listener?.onStart()
                }

                override fun onSelectionCleared() {
                    adapter.showBox(false)
                    listener?.onStop()
                }

                override fun onFileOpened(file: File) {
                    // Handle file opening if needed
                }

                override fun onSelectionChanged(file: File, totalSelected: Int) {
                    listener?.onCountChanged(totalSelected)
                }
            })
            // Opens a tapped item in the activity's dialog; ordinary taps do not change the
            // selection.
            adapter.setOnItemClickListener(object : OtherAdapter.OnItemClickListener {
                override fun onItemClick(file: File, position: Int) {
                    mainActivity.fileDialog.showFile(file)
                }
            })
            withContext(Dispatchers.Main) {
                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = adapter
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.content, container, false)
    }

    /**
     * Hides the checkboxes and notifies the listener but keeps the adapter's selection, unlike
     * reload.
     */
    fun endSelection() {
        adapter.showBox(false)
        listener?.onStop()
    }

    /**
     * Waits until the lifecycle is at least STARTED, then loads.
     */
    fun onPathChanged(path: String) = lifecycleScope.launchWhenStarted {
        loadOther()
    }

    /**
     * Ends selection mode, clears the selection, unchecks visible boxes, then loads again; callers
     * can join the returned Job.
     */
    fun reload(): Job {
        return lifecycleScope.launchWhenStarted {
            adapter.showBox(false)
            listener?.onStop()
            adapter.clearSelection()

            // Only child views attached right now are visited; off-screen holders are not touched
            // here.
            for (position in 0 until recyclerView.childCount) {
                val view = recyclerView.getChildAt(position)
                val holder =
                    recyclerView.getChildViewHolder(view) as OtherAdapter.OtherHolder
                // A failure on one holder is ignored so that the loop and the reload still run.
                try {
                    holder.checkBox.isChecked = false
                } catch (ex: Exception) {
                }

            }

            loadOther()
        }
    }
    /**
     * Each call starts a separate job and does not cancel earlier ones, so loads can overlap.
     */
    private fun loadOther(): Job {
        return lifecycleScope.launch(Dispatchers.Default) {
            loader.execute()
        }
    }

}
