/*
 * A RecyclerView adapter that shows the activity's trash items. It picks a row layout from each
 * item's type and fills the row according to the item's data: an audio track, a thumbnail or a
 * plain file. Selection state lives in TrashActivity. Its isSelecting flag decides whether a tap
 * toggles the row's checkbox or goes to the click listener, and its pathList holds the checked
 * paths. Checkbox changes write to pathList, then either update the selection count or leave
 * selection mode.
 */
package jalveria.secure.adapters

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import jalveria.secure.DataManager
import jalveria.secure.R
import jalveria.secure.TrashActivity
import jalveria.secure.FileTypeUtils
import jalveria.secure.media.AudioTrack
import jalveria.secure.media.Thumbnail
import jalveria.secure.tools.findViewById
import jalveria.secure.tools.launchBind

import java.io.File

import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrashAdapter(
val activity: TrashActivity,
private val lifecycle: LifecycleCoroutineScope
):RecyclerView.Adapter<TrashAdapter.ViewHolder>() {

    /**
     * Callers receive the tapped item together with its type; the adapter always passes item.type
     * as the second argument.
     */
    interface OnItemClickListener {
        fun onItemClick(item: SearchAdapter.TrashItem, type: Int)
    }

    /**
     * This stays null until setOnItemClickListener is called, and until then taps outside
     * selection mode do nothing.
     */
    private var clickListener: OnItemClickListener? = null

    fun setOnItemClickListener(clickListener: OnItemClickListener) {
        this.clickListener = clickListener
    }

    private val inflater by lazy {
        LayoutInflater.from(activity)
    }

    /**
     * Each view is looked up on first access and then cached, so rebinding a recycled holder does
     * not search the layout again.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val imageView : ImageView by lazy { findViewById<ImageView>(R.id.search_Image) }
        val nameView : TextView by lazy { findViewById<TextView>(R.id.search_Name) }
        val timeView : TextView by lazy { findViewById<TextView>(R.id.search_Time) }
        val checkBox: CheckBox by lazy { findViewById<CheckBox>(R.id.checkSelect) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType comes from getItemViewType, which is the item's type. Types 0 and 1 inflate the
        // media layout, 3 and 4 the content layout, and every other value the empty layout.
        return when (viewType) {
            0, 1 -> {
                val view = inflater.inflate(R.layout.media_search, parent, false)
                ViewHolder(view)
            }
            4, 3 -> {
                val view = inflater.inflate(R.layout.content_search, parent, false)
                ViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.empty_search, parent, false)
                ViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding runs on the Default dispatcher so bitmap decoding, file size reads and APK
        // parsing stay off the UI thread. Every view change is switched back to Main. The item is
        // read at bind time, and the coroutine of the holder's earlier bind is cancelled, so a late
        // one never writes another item into a rebound holder.
        val item = activity.trashItems[position]
        lifecycle.launchBind(holder, Default) {
            // For type 7 items, the checkbox is neither shown, hidden nor reset in this step.
            if (item.type != 7) {
                // The listener is detached first so that setting isChecked below does not fire the
                // previous item's listener and add or remove that item's path in pathList.
                withContext(Main) { holder.checkBox.setOnCheckedChangeListener(null) }
                if (activity.isSelecting) {
                    val isChecked = activity.pathList.contains(item.path)
                    withContext(Main) {
                        holder.checkBox.animate().alpha(1f).setDuration(500).start()
                        holder.checkBox.isChecked = isChecked
                    }
                } else {
                    withContext(Main) {
                        holder.checkBox.animate().alpha(0f).setDuration(500).start()
                        holder.checkBox.isChecked = false
                    }
                }
            }
            // If the data is none of these types, the row's image and text are left unchanged.
            when (val fileItem = item.data) {
                is AudioTrack -> handleSong(holder, fileItem)
                is Thumbnail -> handleGallery(holder, fileItem)
                is File -> handleOther(holder, fileItem)
            }
            launch(Main) {
                holder.itemView.setOnClickListener {
                    if (activity.isSelecting)
                        // Toggling the checkbox here fires the checked listener below, so taps and
                        // checkbox changes keep pathList in sync through a single path.
                        holder.checkBox.isChecked = !holder.checkBox.isChecked
                    else
                        clickListener?.onItemClick(item, item.type)
                }
            }

            withContext(Main) {
            // When the last path is unchecked, pathList becomes empty and selection mode ends
            // instead of showing a count of zero.
            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) activity.pathList.add(item.path)
                else activity.pathList.remove(item.path)

                if (activity.pathList.isNotEmpty())
                    activity.updateSelectionCount(activity.pathList.size)
                else activity.exitSelectionMode()
            }

            holder.itemView.setOnLongClickListener {
                // On the first long press, pathList is empty, so selection mode starts and this
                // row is checked, which makes pathList size 1. Later long presses only toggle the
                // row.
                if (activity.pathList.isEmpty()) {
                    activity.enterSelectionMode()
                    holder.checkBox.isChecked = true
                }else {
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                }
                true
            }
            }
        }
    }

    override fun getItemCount(): Int {
        return activity.trashItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return activity.trashItems[position].type
    }

    private suspend fun handleSong(
        holder: ViewHolder,
        item: AudioTrack
    ) {
        // If the track has no cover, the fallback drawable is decoded again on every bind.
        val image = item.cover ?: BitmapFactory.decodeResource(activity.resources, R.drawable.songs)
        val time = item.durationText
        withContext(Main) {
            holder.imageView.setImageBitmap(image)
            // The time view is made visible again because handleGallery may have hidden it on a
            // holder that is now recycled for this row.
            holder.timeView.visibility = View.VISIBLE
            holder.timeView.text = time
            holder.nameView.text = item.title
        }
    }

    private suspend fun handleGallery(holder: ViewHolder, item: Thumbnail) {
        val image = item.getBitmap() ?: BitmapFactory.decodeResource(activity.resources, R.drawable.songs)
        // A duration of -1 means there is none, so the time view is hidden.
        val duration = if (item.duration != -1L) item.durationText else ""
        val name = FileTypeUtils.getBaseName(item.path)
        withContext(Main) {
            holder.imageView.setImageBitmap(image)
            if (item.duration != -1L)
                holder.timeView.text = duration
            else {
                holder.timeView.visibility = View.GONE
            }
            holder.nameView.text = name
        }
    }

    private suspend fun handleOther(holder: ViewHolder, item: File) {
        // File.length() reads from the file system, so it runs here on the Default dispatcher
        // before the label is sent to Main.
        val label = "${item.name} ${DataManager.formatSize(item.length())}"
        withContext(Main) {
            holder.nameView.text = label
        }
        val extension = FileTypeUtils.getFileExtension(item)
        // Only APK files are parsed as packages; every other extension is mapped straight to an
        // icon resource.
        if (extension != "apk") {
            val iconRes = FileTypeUtils.getFileIconRes(extension)
            withContext(Main) {
                holder.imageView.setImageResource(iconRes)
            }
        } else {
            val packageManager = activity.packageManager
            val info = packageManager.getPackageArchiveInfo(
                item.absolutePath,
                0
            )
            // getPackageArchiveInfo returns null when the archive cannot be parsed, and the row
            // then shows the zip drawable.
            if (info == null) withContext(Main) {
                holder.imageView.setImageResource(R.drawable.zip)
            }
            else {
                // Both source paths are pointed at the archive so that loadIcon can read the icon
                // from the uninstalled file.
                info.applicationInfo!!.sourceDir = item.absolutePath
                info.applicationInfo!!.publicSourceDir = item.absolutePath
                val image = info.applicationInfo!!.loadIcon(packageManager)
                withContext(Main) {
                    holder.imageView.setImageDrawable(image)
                }
            }
        }
    }
}
