/*
 * A RecyclerView adapter that turns a list of items into ad rows, an empty placeholder row or file
 * rows, choosing the layout from each item's id. Every bind runs in a coroutine on the lifecycle
 * scope and fills the row with a name, a size and extension, and an icon. APK files get the icon
 * of the app inside them. The selected paths list is shared by the checkbox listeners, the click
 * and long-click handlers and showBox, and every change to it is reported to the
 * SelectionListener.
 */
package jalveria.secure.adapters

import android.app.Activity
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
import jalveria.secure.DataManager
import jalveria.secure.FileGridAdapter
import jalveria.secure.FileTypeUtils
import jalveria.secure.R
import jalveria.secure.tools.findViewById
import jalveria.secure.tools.log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OtherAdapter(
    private val others: List<Item>,
    private val context: Activity,
    private val lifecycle: LifecycleCoroutineScope,
    private val recyclerView: RecyclerView,
) : RecyclerView.Adapter<OtherAdapter.OtherHolder>() {

    /**
     * One holder type serves all three layouts, and its views are looked up lazily, so a row only
     * resolves the views its bind branch touches.
     */
    class OtherHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox by lazy { findViewById<CheckBox>(R.id.checkSelect) }
        val adView by lazy { findViewById<AdView>(R.id.adView) }
        val imageView by lazy { findViewById<ImageView>(R.id.imageImage) }
        val emptyTitle by lazy { findViewById<TextView>(R.id.empty_title) }
        val emptyDescription by lazy { findViewById<TextView>(R.id.empty_de) }
    }

    // id -3 is an ad row, -2 the empty placeholder, anything else a file
    class Item(val id: Int, val path: String)
    interface OnItemClickListener {
        fun onItemClick(file: File, position: Int)
    }

    private val inflater = LayoutInflater.from(context)
    private var itemClickListener: OnItemClickListener? = null

    private var selectionMode = false
    /**
     * Paths of checked file rows, in check order. Whether it is empty decides if a tap opens the
     * file or toggles its checkbox.
     */
    private val selectedPaths = mutableListOf<String>()


    private var selectionListener: FileGridAdapter.SelectionListener? = null


    fun setSelectionListener(listener: FileGridAdapter.SelectionListener?) {
        this.selectionListener = listener
    }

    fun getSelectedFiles(): List<File> =
        selectedPaths.map { File(it) }

    /**
     * Only empties the list; it neither unchecks visible checkboxes nor notifies the selection
     * listener.
     */
    fun clearSelection() {
        selectedPaths.clear()
    }

    fun isSelectionMode(): Boolean = selectionMode


    /**
     * Only rows attached to the RecyclerView are updated here; rows bound later read selectionMode
     * in onBindViewHolder instead.
     */
    fun showBox(mode: Boolean) {
        selectionMode = mode
        lifecycle.launch(Dispatchers.Main) {
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                // The cast holds because onCreateViewHolder only ever creates OtherHolder.
                val holder =
                    recyclerView.getChildViewHolder(child) as OtherHolder
                try {
                    if (mode) holder.checkBox.visibility = View.VISIBLE
                    else {
                        holder.checkBox.visibility = View.GONE
                        // Unchecking fires the row's checkbox listener, which removes its path and
                        // notifies the selection listener before the list is cleared below.
                        holder.checkBox.isChecked = false
                    }
                } catch (e: Exception) {
                }

            }
            if (!mode) selectedPaths.clear()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherHolder {

        // viewType is the item id returned by getItemViewType, so -3 and -2 get their own layouts
        // and every other id gets the file row layout.
        val view = when (viewType) {

            -3 -> inflater.inflate(R.layout.ads, parent, false)
            -2 -> inflater.inflate(R.layout.empty, parent, false)
            else -> inflater.inflate(R.layout.other, parent, false)
        }
        return OtherHolder(
            view
        )
    }

    override fun getItemCount() = others.size
    /**
     * The view type is the raw id, so file rows with different ids are kept in separate view-type
     * pools even though they share a layout.
     */
    override fun getItemViewType(position: Int): Int = others[position].id
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Builds a default AdRequest and starts loading on the main thread, as the ad view requires.
     */
    suspend fun loadAd(
        adView: AdView,
    ) {
        log("load ad")
        val adRequest = AdRequest.Builder().build()
        withContext(Dispatchers.Main) {
            adView.loadAd(adRequest)
        }

    }

    override fun onBindViewHolder(holder: OtherHolder, position: Int) {

        // The coroutine captures the position at bind time, and that value is what onItemClick
        // later receives.
        lifecycle.launch(Dispatchers.Main) {
            val item = others[position]

            if (item.id == -3) {
                loadAd(holder.adView)
                return@launch
            }
            if (item.id == -2) {
                holder.imageView.setImageResource(R.drawable.file)
                holder.emptyTitle.setText(context.resources.getString(R.string.nothing_file))
                holder.emptyDescription.setText(context.resources.getString(R.string.add_file))
                loadAd(holder.adView)
                return@launch
            }
            val file = File(item.path)

            // The old listener is cleared first so that setting isChecked for a recycled row does
            // not add or remove the previous item's path.
            holder.checkBox.setOnCheckedChangeListener(null)
            if (selectionMode) {
                val isSelected = selectedPaths.contains(item.path)
                withContext(Dispatchers.Main) {
                    holder.checkBox.visibility = View.VISIBLE
                    holder.checkBox.isChecked = isSelected
                }
            } else {
                withContext(Dispatchers.Main) {
                    holder.checkBox.visibility = View.GONE
                    holder.checkBox.isChecked = false
                }
            }
            // For example, checking two rows calls onSelectionChanged(file, 2), and unchecking
            // both afterwards ends with onSelectionCleared.
            holder.checkBox.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                if (isChecked) {
                    selectedPaths.add(item.path)
                } else {
                    selectedPaths.remove(item.path)
                }
                if (selectedPaths.isEmpty()) {
                    selectionListener?.onSelectionCleared()
                } else {
                    selectionListener?.onSelectionChanged(file, selectedPaths.size)
                }
            }

            // With nothing selected, a long press reports onSelectionStarted and checks this row,
            // so the checkbox listener adds its path and reports a count of 1.
            holder.itemView.setOnLongClickListener {
                if (selectedPaths.isEmpty()) {
                    selectionListener?.onSelectionStarted()
                    holder.checkBox.isChecked = true
                } else {
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                }

                true
            }
            // A tap opens the file only while no path is selected; otherwise it toggles this row's
            // checkbox like a long press does.
            holder.itemView.setOnClickListener {
                if (selectedPaths.isEmpty()) {
                    itemClickListener?.onItemClick(file, position)
                    return@setOnClickListener
                }
                holder.checkBox.isChecked = !holder.checkBox.isChecked
            }


            val extension = FileTypeUtils.getExtension(item.path)
            val name = FileTypeUtils.getBaseName(item.path)
            // The description text is the formatted byte length followed by the extension.
            val size = "${DataManager.formatSize(file.length())} $extension"
            withContext(Dispatchers.Main) {
                holder.emptyTitle.setText(name)
                holder.emptyDescription.setText(size)
            }

            // Files that are not APKs take an icon resource chosen from their extension and finish
            // here.
            if (extension != "apk") {

                val iconRes = FileTypeUtils.getFileIconRes(extension)
                withContext(Dispatchers.Main) {
                    holder.imageView.setImageResource(iconRes)
                }
                return@launch
            }
            // apk files show the icon of the packaged app
            val pm = context.packageManager
            val packageInfo =
                pm.getPackageArchiveInfo(item.path, 0)
            if (packageInfo != null) {
                val appInfo = packageInfo.applicationInfo


                // Pointing both source directories at the archive lets loadIcon read the icon from
                // the APK file itself.
                appInfo!!.sourceDir = item.path
                appInfo.publicSourceDir = item.path
                val icon = appInfo.loadIcon(pm)
                withContext(Dispatchers.Main) {
                    holder.imageView.setImageDrawable(icon)
                }
                return@launch
            }
            // If the APK cannot be parsed, the row falls back to the zip drawable.
            withContext(Dispatchers.Main) {
                holder.imageView.setImageResource(R.drawable.zip)

            }


        }


    }
}
