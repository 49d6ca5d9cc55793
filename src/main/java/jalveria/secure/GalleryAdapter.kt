/*
 * Adapter for a RecyclerView gallery of Thumbnail items, where each item's duration picks its
 * layout and binding: -1 is an image, -2 is an empty card that loads an ad, and any other value is
 * a video. Each bind runs in a coroutine on Dispatchers.Default so bitmaps and text are read off
 * the main thread, then switches to Main to touch views. Selection state lives in selectedPaths,
 * which is shared by the click, long-click and checkbox listeners and by showBox. A
 * SelectionListener is told when selection starts, changes or becomes empty.
 */
package jalveria.secure

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import jalveria.secure.FileGridAdapter.SelectionListener
import jalveria.secure.media.Thumbnail
import jalveria.secure.tools.findViewById
import jalveria.secure.tools.launchBind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * This class is use to show the items in recyclerView
 *
 * @param items this is thumbnail of the gallery
 * @param context Activity instance where the recyclerView are presented
 * @param lifecycle coroutine scope used to launch coroutines
 * @param recyclerView Recyclerview in which the items are presented
 *
 */

class GalleryAdapter(private val items:List<Thumbnail>,private val context:Activity,private val lifecycle: LifecycleCoroutineScope,private val recyclerView: RecyclerView) :RecyclerView.Adapter<GalleryAdapter.GalleryView>() {
    /**
     * Created on first use, which is the first onCreateViewHolder call.
     */
    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * Read at bind time to decide checkbox visibility; only showBox changes it.
     */
    private var selectionMode = false

    val isSelectionMode
        get() = selectionMode

    val adapterContext: Context
        get() = context

    /**
     * Its emptiness decides whether a click opens the item or toggles its checkbox, and its size
     * is the count passed to onSelectionChanged.
     */
    private val selectedPaths = mutableListOf<String>()

    private var selectionListener: SelectionListener? = null

    private var itemClickListener: OnItemClickListener? = null

    private fun getItemAt(position: Int): Thumbnail {
        return items[position]
    }

    /**
     * Clear the selected items
     */
    fun clearSelection() {
        // Only the path list is emptied; checkboxes already on screen keep their checked state and
        // no listener is called.
        selectedPaths.clear()
    }

    /**
     * Get the selected Files
     *
     * @return List<File> list of selected files
     */
    fun getSelectedFiles(): List<File> {
        // Builds one File per stored path, in the order the paths were selected.
        return selectedPaths.map { File(it) }
    }


    override fun onBindViewHolder(holder: GalleryView, position: Int) {
        // While nothing is selected, a click opens the item at the position captured at bind time;
        // otherwise it flips the checkbox, and the checked-change listener updates selectedPaths.
        holder.itemView.setOnClickListener {
            if(selectedPaths.isEmpty()){
                itemClickListener?.onItemClick(getItemAt(position),position)
            } else {
                holder.checkBox.isChecked = !holder.checkBox.isChecked
            }
        }
        // Each bind launches its own coroutine for the item read here and cancels the one of the
        // holder's earlier bind, so a late coroutine never writes into a holder that was rebound.
        val item = getItemAt(position)
        lifecycle.launchBind(holder, Dispatchers.Default) {
            val dur = item.duration
            // Empty cards (-2) skip all checkbox and long-click wiring.
            if (dur != -2L) {

                // The old listener is removed first so that restoring isChecked on a recycled
                // holder neither adds nor removes paths nor notifies the selection listener.
                withContext(Dispatchers.Main) { holder.checkBox.setOnCheckedChangeListener(null) }
                if (isSelectionMode) {
                    val selected = item.path in selectedPaths
                    withContext(Dispatchers.Main) {
                        holder.checkBox.animate().alpha(1f).setDuration(250L)
                            .start()
                        // For example, a path that is already selected and rebound in selection
                        // mode shows a visible, checked box.
                        holder.checkBox.isChecked = selected
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        holder.checkBox.animate().alpha(0f).setDuration(250L)
                            .start()
                        holder.checkBox.isChecked = false
                    }
                }

                withContext(Dispatchers.Main) {
                // Checking adds the item's path and unchecking removes it; then an empty list
                // reports onSelectionCleared, otherwise onSelectionChanged gets this file and the
                // new count, e.g. unchecking one of two gives 1. Both calls use !!, so
                // setSelectionListener must run before any box changes.
                holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        selectedPaths.add(item.path)
                    } else {
                        selectedPaths.remove(item.path)
                    }
                    if (selectedPaths.isEmpty()) {
                        selectionListener!!.onSelectionCleared()
                    } else {
                        selectionListener!!.onSelectionChanged(File(item.path), selectedPaths.size)
                    }
                }

                // The first long click calls onSelectionStarted and then checks the box, which
                // through the checked-change listener reports a count of 1. Later long clicks
                // toggle the box. Returning true consumes the event.
                holder.itemView.setOnLongClickListener {
                    if (selectedPaths.isEmpty()) {
                        selectionListener?.onSelectionStarted()
                        holder.checkBox.isChecked = true
                    } else {
                        holder.checkBox.isChecked = !holder.checkBox.isChecked
                    }
                    true
                }
                }

            }
            // Images only need the bitmap; the durations -1 and -2 are special values, not
            // lengths.
            if (dur == -1L) {
                // image
                val bitmap = item.getBitmap()
                withContext(Dispatchers.Main) {
                    holder.imageView.setImageBitmap(bitmap)
                }
            } else if (dur == -2L) {
                // The request is built off the main thread; loading it into the AdView and setting
                // the card's icon and strings happen on Main.
                val adRequest = AdRequest.Builder().build()
                withContext(Dispatchers.Main) {
                    holder.imageView.setImageResource(R.drawable.galleryicon)
                    holder.titleText.text = adapterContext.resources.getString(R.string.gallery)
                    holder.descText.text = adapterContext.resources.getString(R.string.add_image)
                    holder.adView.loadAd(adRequest)
                }
            } else {
                // video
                val bitmap = item.getBitmap()
                val durationText = item.durationText

                withContext(Dispatchers.Main) {
                    holder.imageView.setImageBitmap(bitmap)
                    holder.timeText.text = durationText
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryView {
        // viewType is the item's duration from getItemViewType, so every video duration becomes
        // its own view type, but all of them inflate the video layout.
        val view = when (viewType) {
            -2 -> {
                inflater.inflate(R.layout.empty, parent, false)
            }
            -1 -> {
                inflater.inflate(R.layout.image, parent, false)
            }
            else -> {
                inflater.inflate(R.layout.video, parent, false)
            }
        }
        return GalleryView(view)
    }

    /**
     * setOnItemClickListener for the adapter
     *
     * @param itemClickedListener itemClickedListener instance
     */

    fun setItemClickListener(itemClickedListener: OnItemClickListener) {
        itemClickListener = itemClickedListener
    }

    /**
     * set a selectionListener for adapter
     *
     * @param listener SelectionListener instance
     */
    fun setSelectionListener(listener: SelectionListener?) {
        selectionListener = listener
    }

    /**
     * set the SelectionMode of adapter
     *
     * @param mode boolean instance to define selectionMode
     */
    fun showBox(mode: Boolean) {
        // The mode is stored first so holders bound later pick it up, because the loop below only
        // reaches children currently attached to the RecyclerView.
        selectionMode = mode
        lifecycle.launch(Dispatchers.Main) {
            for (i in 0 until recyclerView.childCount) {
                val view = recyclerView.getChildAt(i)
                val viewHolder =
                    recyclerView.getChildViewHolder(view) as GalleryView
                // An exception from any child is ignored so the remaining children are still
                // updated.
                try {
                    val checkBox = viewHolder.checkBox
                    if (mode) {
                        checkBox.animate().alpha(1f).setDuration(250L).start()
                    } else {
                        checkBox.animate().alpha(0f).setDuration(250L).start()
                        // Unchecking fires each box's checked-change listener, which removes its
                        // path and notifies the selection listener.
                        checkBox.isChecked = false
                    }
                } catch (_: Exception) {

                }
            }

            // Runs after the loop so that paths of off-screen items, which the loop never reached,
            // are also dropped.
            if (!mode) {
                selectedPaths.clear()
            }

        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The Long duration is truncated to Int and used directly as the view type matched in
        // onCreateViewHolder.
        return getItemAt(position).duration.toInt()
    }

    /**
     * Each view is looked up only on first access, so a holder never searches for views its
     * binding path does not use.
     */
    class GalleryView(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView by lazy { findViewById<ImageView>(R.id.imageImage) }
        val timeText: TextView by lazy { findViewById<TextView>(R.id.timevideo) }
        val titleText: TextView by lazy { findViewById<TextView>(R.id.empty_title) }
        val descText: TextView by lazy { findViewById<TextView>(R.id.empty_de) }
        val checkBox: CheckBox by lazy { findViewById<CheckBox>(R.id.checkSelect) }
        val adView: AdView by lazy { findViewById<AdView>(R.id.adView) }
    }

    /**
     * A fun interface, so a lambda can be passed to setItemClickListener.
     */
    fun interface OnItemClickListener {
        fun onItemClick(file: Thumbnail, position: Int)
    }
}
