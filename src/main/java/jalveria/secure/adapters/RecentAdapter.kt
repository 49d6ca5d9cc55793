/*
 * Shows the items of the RecentStore singleton as image rows, with a badge on some rows. Each bind
 * starts a coroutine through launchBind that loads a Gallery or Song for the item's path from its
 * FileCache under the external cache directory. The result is kept in loadedItems so later binds
 * skip the load; the image and click listener are then set on Main. Item count and items are read
 * from RecentStore on each call, so the store should change only alongside adapter notifications.
 */
package jalveria.secure.adapters

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import jalveria.secure.MainFragment
import jalveria.secure.R
import jalveria.secure.RecentStore
import jalveria.secure.media.FileCache
import jalveria.secure.media.Thumbnail as Gallery
import jalveria.secure.media.AudioTrack as Song
import jalveria.secure.tools.findViewById
import jalveria.secure.tools.launchBind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.Serializable
import java.util.Collections

class RecentAdapter(private val fragment: MainFragment, private val lifecycle: LifecycleCoroutineScope) : RecyclerView.Adapter<RecentAdapter.RecentViewHolder>() {

    /**
     * Lazy, so requireContext runs only on the first load, once the fragment is attached; the !!
     * throws if there is no external cache directory.
     */
    private val galleryCache: FileCache<Gallery> by lazy {
        FileCache(File(fragment.requireContext().externalCacheDir!!.absolutePath + "/gallery"))
    }

    private val songCache: FileCache<Song> by lazy {
        FileCache(File(fragment.requireContext().externalCacheDir!!.absolutePath + "/songs"))
    }

    // Loaded songs and gallery entries, keyed by item path; synchronized, as binds on several IO
    // threads fill it
    private val loadedItems = Collections.synchronizedMap(hashMapOf<String, Serializable>())
    private suspend fun loadAudio(holder: RecentViewHolder, item: RecentStore.RecentItem) {
        // containsKey is checked instead of a null result, so a path whose load gave null is
        // cached as null and is not loaded again; such a row then gets the songs drawable.
        val song = if (loadedItems.containsKey(item.path)) (loadedItems[item.path] as Song?)
        else Song.fromPath(songCache, item.path).also { loadedItems[item.path] = it }
        val cover = song?.getCover() ?: BitmapFactory.decodeResource(fragment.requireContext().resources, R.drawable.songs)
        withContext(Dispatchers.Main) { holder.image.setImageBitmap(cover) }
    }

    private suspend fun loadGallery(holder: RecentViewHolder, item: RecentStore.RecentItem) {
        val media = if (loadedItems.containsKey(item.path)) (loadedItems[item.path] as Gallery?)
        else Gallery.fromPath(galleryCache, item.path).also { loadedItems[item.path] = it }
        // With no media, the method returns without setting a bitmap, so the holder keeps the
        // image it already showed.
        if (media == null) return
        val bitmap = media.getBitmap() ?: BitmapFactory.decodeResource(fragment.requireContext().resources, R.drawable.not_err)
        withContext(Dispatchers.Main) { holder.image.setImageBitmap(bitmap) }
    }

    interface ItemClickListener {
        fun onItemClick(element: RecentStore.RecentItem)
    }

    /**
     * Read only when a row is clicked, so it can be set or replaced after rows are bound.
     */
    var clickListener: ItemClickListener? = null

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        // Decoding and cache reads run on the IO dispatcher; every view change is switched back to
        // Main. The item is read at bind time, and the coroutine of the holder's earlier bind is
        // cancelled, so a late one never sets its image on a rebound holder.
        val item = RecentStore.getInstance().items[position]
        lifecycle.launchBind(holder, Dispatchers.IO) {
            // Types 0 and 1 are gallery entries, 2 is audio; only type 0 hides the badge
            when (item.type) {
                0 -> {
                    withContext(Dispatchers.Main) { holder.badge.visibility = View.GONE }
                    loadGallery(holder, item)
                }
                1 -> {
                    withContext(Dispatchers.Main) { holder.badge.visibility = View.VISIBLE }
                    loadGallery(holder, item)
                }
                2 -> {
                    withContext(Dispatchers.Main) { holder.badge.visibility = View.VISIBLE }
                    loadAudio(holder, item)
                }
            }
            // The listener closes over the item read at bind time and is set only after the image
            // step has finished.
            withContext(Dispatchers.Main) { holder.itemView.setOnClickListener { clickListener?.onItemClick(item) } }
        }
    }

    /**
     * viewType is ignored; every row inflates recent_item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RecentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recent_item, parent, false))

    class RecentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Each view is looked up on first access and then kept for the holder's lifetime.
        val image: ImageView by lazy { findViewById<ImageView>(R.id.recent_image) }
        val badge: ImageView by lazy { findViewById<ImageView>(R.id.isMedia) }
    }

    override fun getItemCount() = RecentStore.getInstance().items.size
}
