/*
 * Shows search results in a RecyclerView. Each TrashItem's type picks the row layout through
 * getItemViewType and onCreateViewHolder, and its data object picks how onBindViewHolder fills the
 * row. An audio track gives cover, title and duration text. A thumbnail gives its bitmap and base
 * name, plus a time unless it is a picture. A plain file gives an icon for its extension and its
 * name with size. The click handler reads clickListener at tap time, so a listener set after
 * binding still receives the path and type.
 */
package jalveria.secure.adapters

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalveria.secure.DataManager
import jalveria.secure.FileTypeUtils
import jalveria.secure.R
import jalveria.secure.media.AudioTrack
import jalveria.secure.media.Thumbnail
import java.io.File

/**
 * The search results. A tap hands the item's path and type to the listener.
 */
class SearchAdapter(
    private val items: List<TrashItem>,
    private val activity: Activity
) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    // type 0 audio, 1 video, 3 image, 4 other file, 7 the empty placeholder
    class TrashItem(val data: Any, val type: Int, val path: String)

    /**
     * A single-method interface, so a Kotlin lambda can be passed to setOnItemClickListener.
     */
    fun interface OnItemClickListener {
        fun onItemClick(path: String, type: Int)
    }

    private var clickListener: OnItemClickListener? = null

    fun setOnItemClickListener(clickListener: OnItemClickListener) {
        this.clickListener = clickListener
    }

    private val inflater by lazy { LayoutInflater.from(activity) }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup runs on first use; placeholder rows return before any of them is read.
         */
        val imageView: ImageView by lazy { itemView.findViewById(R.id.search_Image) }
        val nameView: TextView by lazy { itemView.findViewById(R.id.search_Name) }
        val timeView: TextView by lazy { itemView.findViewById(R.id.search_Time) }
    }

    // Layouts as in TrashAdapter: 0 and 1 media, 3 and 4 content, any other the empty layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflater.inflate(when (viewType) {
            0, 1 -> R.layout.media_search
            3, 4 -> R.layout.content_search
            else -> R.layout.empty_search
        }, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The placeholder only shows its layout.
        if (item.type == 7)
            return
        // Search has no selection.
        holder.itemView.findViewById<View>(R.id.checkSelect)?.visibility = View.GONE
        holder.itemView.setOnClickListener { clickListener?.onItemClick(item.path, item.type) }
        when (val data = item.data) {
            is AudioTrack -> {
                // A track without its own cover falls back to the bundled songs drawable, decoded
                // again at each bind.
                holder.imageView.setImageBitmap(data.cover ?: BitmapFactory.decodeResource(activity.resources, R.drawable.songs))
                holder.timeView.text = data.durationText
                holder.nameView.text = data.title
            }
            is Thumbnail -> {
                holder.imageView.setImageBitmap(data.bitmap)
                // A duration of -1 is a picture, which has no time.
                holder.timeView.visibility = if (data.duration == -1L) View.GONE else View.VISIBLE
                holder.timeView.text = data.durationText
                holder.nameView.text = FileTypeUtils.getBaseName(data.path)
            }
            is File -> {
                holder.imageView.setImageResource(FileTypeUtils.getFileIconRes(FileTypeUtils.getExtension(data.name)))
                holder.timeView.visibility = View.GONE
                // Name and size share one line, since this row hides its time view.
                holder.nameView.text = "${data.name} ${DataManager.formatSize(data.length())}"
            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * The stored type doubles as the view type, so types 0 and 1 share a layout but keep separate
     * recycling pools.
     */
    override fun getItemViewType(position: Int) = items[position].type
}
