/*
 * Shows a list of audio tracks as RecyclerView rows of three kinds: ad rows for entries whose path
 * starts with '#', a placeholder row for the entry whose path is "emptyFolder", and song rows with
 * title, artist, cover and a selection checkbox. Each bind runs in a coroutine on
 * Dispatchers.Default and switches to Main for every view change. Selection lives in
 * selectedPaths, which each song row's checkbox listener adds to and removes from. Long presses
 * and clicks only toggle checkboxes, and the listener turns those toggles into SelectionListener
 * calls. setSelectMode shows or hides the checkboxes of attached rows, and later binds read the
 * same flag.
 */
package jalveria.secure.adapters

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import jalveria.secure.FileGridAdapter
import jalveria.secure.R
import jalveria.secure.media.AudioTrack
import jalveria.secure.tools.findViewById
import jalveria.secure.tools.launchBind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class AudioAdapter(private val songList: List<AudioTrack>, private val context: Activity, private val lifecycle: LifecycleCoroutineScope, private val recyclerView: RecyclerView):
    RecyclerView.Adapter<AudioAdapter.AudioHolder>() {
    /**
     * Decides only whether checkboxes are shown; whether a click opens a track or toggles its box
     * depends on selectedPaths being empty, not on this flag.
     */
    private var selectMode: Boolean = false
    private var itemClickListener: OnItemClickListener? = null
    private val inflater by lazy { LayoutInflater.from(context)  }
    /**
     * Stores track paths rather than positions, so a row's checked state can be restored after
     * recycling by looking its path up here.
     */
    private val selectedPaths by lazy { arrayListOf<String>() }
    private var selectStateListener: FileGridAdapter.SelectionListener? = null

    /**
     * The request is built on IO, but loadAd on the view runs on Main.
     */
    private fun loadAd(adView: AdView)
           = lifecycle.launch(Dispatchers.IO) {
        val adRequest = AdRequest.Builder().build()
        withContext(Dispatchers.Main) { adView.loadAd(adRequest) }
    }
    private fun loadNative(nativeView: AdView)
           = lifecycle.launch (Dispatchers.IO){
        val adRequest = AdRequest.Builder().build()
        withContext(Dispatchers.Main) { nativeView.loadAd(adRequest) }
    }
    class AudioHolder(view: View): RecyclerView.ViewHolder(view){
        val emptyDescView by lazy { findViewById<TextView>(R.id.empty_de) }
        val emptyTitleView by lazy { findViewById<TextView>(R.id.empty_title) }
        val imageView by lazy { findViewById<ImageView>(R.id.imageImage) }
        val checkBox by lazy { findViewById<CheckBox>(R.id.checkSelect) }
        val adView by lazy { findViewById<AdView>(R.id.adView) }
        val nativeAdView by lazy { findViewById<AdView>(R.id.adView) }
    }

    /**
     * manage selection
     */
    fun setSelectStateListener(listener: FileGridAdapter.SelectionListener) { selectStateListener = listener }
    /**
     * Empties the list without unchecking visible boxes or notifying the selection listener.
     */
    fun clearSelection() = selectedPaths.clear()
    /**
     * Each stored path becomes a File, in the order the paths were checked.
     */
    fun getSelectedFiles() = selectedPaths.map{File(it)}
    fun isSelectMode() = selectMode

    /**
     * handle click
     */
    interface OnItemClickListener { fun onItemClick(song: AudioTrack, position: Int) }

    fun setItemClickListener(listener: OnItemClickListener?) { itemClickListener = listener }
     fun setSelectMode(select: Boolean) {
        selectMode = select
        // update UI
        lifecycle.launch(Dispatchers.Main) {
            // Only rows attached to the RecyclerView are updated here; rows bound later take the
            // mode from isSelectMode() in onBindViewHolder.
            for (index in 0 until recyclerView.childCount) {
                val view = recyclerView.getChildAt(index)
                // The cast holds because onCreateViewHolder creates nothing but AudioHolder;
                // errors on a row are swallowed so the loop reaches the remaining rows.
                val holder = recyclerView.getChildViewHolder(view) as AudioHolder
                // update the checkbox of each visible row
                try {
                    val checkBox = holder.checkBox
                    when (select) {
                        true -> checkBox.visibility = View.VISIBLE
                        false -> {
                            checkBox.visibility = View.GONE
                            checkBox.isChecked = false
                        }
                    }
                }catch (e: Exception){ }
            }

            // Runs after the loop because unchecking visible boxes only removes their own paths
            // through their listeners; this drops paths of rows that are off screen.
            if (select == false) selectedPaths.clear()
        }
     }
    /**
     * view type: -1 for ad rows, -2 for the empty folder placeholder, 0 for songs
     */
    override fun getItemViewType(position: Int): Int = when (songList[position].path[0]){
        '#' -> -1
        else -> if (songList[position].path == "emptyFolder") -2 else 0
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioHolder {
        // Any view type other than -1 or -2 gets the song layout.
        val layout = when (viewType) {
            -1 -> R.layout.ads
            -2 -> R.layout.empty
            else -> R.layout.song
        }

        return AudioHolder(inflater.inflate(layout, parent, false))
    }
   override fun onBindViewHolder(holder: AudioHolder, position: Int) {
        // Binding runs on Dispatchers.Default, so each view change is moved to Main; position is
        // captured at bind time and may be stale by the time a click fires. The song is read here,
        // and the coroutine of the holder's earlier bind is cancelled, so it writes nothing late.
        val song = songList[position]
        lifecycle.launchBind(holder, Dispatchers.Default){

            // bind native Ads
            if (song.path[0] == '#') { loadNative(holder.nativeAdView);return@launchBind }

            if (song.path == "emptyFolder") {
                // The placeholder row also loads a banner ad; its texts are read off the main
                // thread and set on Main.
                loadAd(holder.adView)
                val emptyTitleText = context.resources.getString(R.string.nothing_audio)
                val emptyDescText = context.resources.getString(R.string.add_audio)

                withContext(Dispatchers.Main){
                    holder.imageView.setImageResource(R.drawable.audio)
                    holder.emptyTitleView.text = emptyTitleText
                    holder.emptyDescView.text = emptyDescText
                }
                return@launchBind
            }

            // detach the listener while the check state is restored
            withContext(Dispatchers.Main) { holder.checkBox.setOnCheckedChangeListener(null) }
            // Restores the check state from this track's path, so a recycled row does not keep the
            // previous track's tick; the listener was detached first so this does not add or
            // remove the old track's path.
            if (isSelectMode()) {
                val isSelected = selectedPaths.contains(song.path)
                withContext(Dispatchers.Main) {
                    holder.checkBox.visibility = View.VISIBLE
                    holder.checkBox.isChecked = isSelected
                }
            }else withContext(Dispatchers.Main) {
                holder.checkBox.visibility  = View.GONE
                holder.checkBox.isChecked = false
            }

            // Setting the listeners makes the row clickable, which may only happen on the main thread.
            withContext(Dispatchers.Main) {
            // With nothing selected, onSelectionStarted fires before the box is checked, and
            // checking then adds the path through the checked listener; returning true consumes
            // the press so no click follows.
            holder.itemView.setOnLongClickListener {
                if (selectedPaths.isEmpty()) {
                    selectStateListener?.onSelectionStarted()
                    holder.checkBox.isChecked = true
                }else{
                    holder.checkBox.isChecked = ! holder.checkBox.isChecked
                }
                true
            }


            // Example: with one track selected, tapping another row checks it instead of calling
            // onItemClick.
            holder.itemView.setOnClickListener {
                // perform click action
                if (selectedPaths.isEmpty()) itemClickListener?.onItemClick(song, position)
                else holder.checkBox.isChecked = !holder.checkBox.isChecked
            }
            }

            // Tracks without a cover get the bundled songs drawable, decoded here off the main
            // thread on every bind.
            val icon = song.cover
                ?: BitmapFactory.decodeResource(context.resources, R.drawable.songs)

            withContext(Dispatchers.Main) {
                holder.emptyDescView.text = song.artist
                holder.emptyTitleView.text = song.title
                holder.imageView.setImageBitmap(icon)
            }

            withContext(Dispatchers.Main) {
            // Attached last, after the state is restored. Example: with two paths selected,
            // unchecking one gives onSelectionChanged(file, 1); unchecking the last gives
            // onSelectionCleared.
            holder.checkBox.setOnCheckedChangeListener{_, isChecked ->
                when(isChecked){
                    true -> selectedPaths.add(song.path)
                    false -> selectedPaths.remove(song.path)
                }

                if (selectedPaths.isEmpty()) selectStateListener?.onSelectionCleared()
                else selectStateListener?.onSelectionChanged(File(song.path), selectedPaths.size)
            }
            }
        }
    }

    /**
     * The count includes ad and placeholder entries, since they are items of songList.
     */
    override fun getItemCount(): Int = songList.size
}
