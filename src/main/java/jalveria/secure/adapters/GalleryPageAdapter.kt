/*
 * Pages the activity's gallery list, picking an image or video holder from each entry's type. The
 * list is read directly for count, type and bind, so it must change only together with matching
 * adapter notifications. Each bind runs a coroutine on the lifecycle scope. In the background it
 * checks the entry against the repository's preferences and trash mode. Then, on the main thread,
 * it either loads the media and wires clicks to the listener, or shows the include overlay.
 */
package jalveria.secure.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.VideoView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import jalveria.secure.DeleteTask
import jalveria.secure.GalleryActivity
import jalveria.secure.GalleryItem
import jalveria.secure.R
import jalveria.secure.tools.launchBind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryPageAdapter(
    private val activity: GalleryActivity,
    private val lifecycle: LifecycleCoroutineScope
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until set, so clicks do nothing; bound lambdas read it at click time, so later
     * setClickListener calls reach already bound pages.
     */
    private var clickListener: OnItemClickListener? = null
    private val inflater: LayoutInflater by lazy { LayoutInflater.from(activity) }

    interface OnItemClickListener {
        fun onItemClick(item: GalleryItem)
    }
    fun setClickListener(listener: OnItemClickListener) {
        clickListener = listener
    }
    

    /**
     * Feeds onCreateViewHolder's viewType; e.g. type 3 yields a VideoViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return activity.list[position].type
    }

    /**
     * Also used for the fallback layout of unknown types.
     */
    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up on first access and cached; EXIF orientation is set once, at that lookup.
         */
        val imageView: SubsamplingScaleImageView by lazy {
            itemView.findViewById<SubsamplingScaleImageView>(R.id.imageView)
                .also { it.orientation = SubsamplingScaleImageView.ORIENTATION_USE_EXIF }
        }
        val includeView: View by lazy { itemView.findViewById<View>(R.id.include) }

    }

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val videoView: VideoView by lazy { itemView.findViewById<VideoView>(R.id.fragment_video) }
        val playButton: ImageButton by lazy { itemView.findViewById<ImageButton>(R.id.b_play) }
        val includeView: View by lazy { itemView.findViewById<View>(R.id.include) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 2 is an image, 3 a video; anything else gets the fallback layout.
        return when (viewType) {
            // Passing false lets RecyclerView attach the view itself.
            2 -> ImageViewHolder(
                inflater.inflate(R.layout.fragment_image_player_update, parent, false)
            )

            3 -> VideoViewHolder(
                inflater.inflate(R.layout.fragment_video_activity, parent, false)
            )

            else -> ImageViewHolder(inflater.inflate(R.layout.fragment_unknown, parent, false))
        }
    }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The item state is resolved off the main thread; the views are updated on the main thread.
    // The entry is read at bind time, and the coroutine of the holder's earlier bind is cancelled,
    // so a late one never writes another entry into a rebound holder.
    val galleryItem = activity.list[position]
    lifecycle.launchBind(holder, Dispatchers.Default) {
        val preferences = activity.repository.getPreferences()
        val trashMode = activity.repository.getTrashMode()
        // The repository reads and this check run on Dispatchers.Default; the result picks which
        // views change.
        val isTarget = DeleteTask.matchesTrashState(preferences, galleryItem.path, trashMode)

        when (holder) {
            is ImageViewHolder -> {
                if (isTarget) {
                    val source = ImageSource.uri(galleryItem.path)
                    withContext(Dispatchers.Main) {
                        // Hidden again because a recycled holder may still show it from an earlier
                        // entry.
                        holder.includeView.visibility = View.GONE
                        holder.imageView.setImage(source)
                        // Captures this bind's galleryItem, so a click reports this entry even if
                        // positions later shift.
                        holder.imageView.setOnClickListener {
                            clickListener?.onItemClick(galleryItem)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // Only the overlay changes; the media and click listener keep what an
                        // earlier bind set.
                        holder.includeView.visibility = View.VISIBLE
                    }
                }
            }

            is VideoViewHolder -> {
                if (isTarget) {
                    withContext(Dispatchers.Main) {
                        holder.includeView.visibility = View.GONE
                        holder.videoView.setVideoPath(galleryItem.path)
                        // A fresh listener per bind, tied to this holder.
                        holder.videoView.setOnPreparedListener(
                            VideoPreparedListener(holder)
                        )
                        // Clicks are taken from the play button, not the video view.
                        holder.playButton.setOnClickListener {
                            clickListener?.onItemClick(galleryItem)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        holder.includeView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}


    /**
     * Positions come from this size, so a list changed without notifying would make binds read the
     * wrong entries.
     */
    override fun getItemCount(): Int {
        return activity.list.size
    }
}
