/*
 * Shows details for one stored file: its name, its size with the extension, an icon picked from
 * the extension, and a pie chart comparing the file's size with the total size of the app-private
 * OTHER directory. Callers build the dialog with an activity and a coroutine scope, may register
 * an ActionClickListener, then call showFile or showFilePath. That call records the file, fills
 * the views and shows the dialog. Showing fires the show listener, which builds the chart on a
 * background dispatcher and hands the data back to the main thread. The unlock, delete and share
 * buttons pass their view id, the current file and the dialog to the listener.
 */
package jalveria.secure.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.ViewPortHandler
import jalveria.secure.DataManager
import jalveria.secure.FileTypeUtils
import jalveria.secure.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OtherDialog(activity: AppCompatActivity, private val lifecycle: LifecycleCoroutineScope) : Dialog(activity) {

    // Views
    private val iconView: ImageView by lazy { findViewById(R.id.other_icon) }
    private val fileNameView: TextView by lazy { findViewById(R.id.file_name) }
    private val fileSizeView: TextView by lazy { findViewById(R.id.file_size) }
    /**
     * Because the delegate is lazy, this setup runs once, on first access inside setupPie's
     * main-thread block, so the 500 ms Y animation is started only when the chart is first
     * created, not on later shows.
     */
    private val pieChartView: PieChart by lazy {
        findViewById<PieChart>(R.id.pieChart).apply {
            isDrawHoleEnabled = false
            setDrawEntryLabels(false)
            animateY(500)
            description.isEnabled = false
        }
    }

    /**
     * Slice values are byte counts stored as Float, so this turns each one back into a Long and
     * formats it as a size label.
     */
    private object SizeValueFormatter : IValueFormatter {
        override fun getFormattedValue(
            value: Float,
            entry: Entry,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler
        ): String {
            return DataManager.formatSize(value.toLong())
        }
    }

    /**
     * Only showFile sets this, and the button handlers and setupPie read it, so calling show()
     * before showFile would throw UninitializedPropertyAccessException.
     */
    private lateinit var file: File
    /**
     * Stays null until setActionClickListener is called; until then the safe call makes action
     * clicks do nothing.
     */
    private var actionListener: ActionClickListener? = null

    init {
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.other_dialog)

        // Close only dismisses and does not notify the listener.
        findViewById<View>(R.id.b_close).setOnClickListener {
            dismiss()
        }
        // The view id lets a single listener tell the three actions apart.
        findViewById<View>(R.id.action_unlock).setOnClickListener { view ->
            actionListener?.onActionClick(view.id, file, this)
        }
        findViewById<View>(R.id.action_delete).setOnClickListener { view ->
            actionListener?.onActionClick(view.id, file, this)
        }
        findViewById<View>(R.id.action_share).setOnClickListener { view ->
            actionListener?.onActionClick(view.id, file, this)
        }

        // Fill the chart once the dialog is shown
        setOnShowListener {
            // The listener runs on every show, so each showFile call recomputes the directory size
            // and replaces the chart data.
            setupPie()
        }

        // Layout parameters
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val layoutParams = WindowManager.LayoutParams().apply {
            // The current window attributes are copied first, so only width, height and gravity
            // change.
            copyFrom(window!!.attributes)
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
        window?.attributes = layoutParams
    }

    fun setActionClickListener(actionClickListener: ActionClickListener) {
        actionListener = actionClickListener
    }

    /**
     * Runs on Dispatchers.Default because getDirSize walks the directory. The returned Job is not
     * used.
     */
    private fun setupPie() = lifecycle.launch(Dispatchers.Default) {
        val pieEntries = mutableListOf<PieEntry>()
        
        // Calculate total size of everything in the OTHER folder
        val otherDir = context.getDir("OTHER", Context.MODE_PRIVATE)
        val totalSize = DataManager.getDirSize(otherDir)
        
        // The first slice is the whole directory total, which includes this file if it is stored
        // there. For example, 3 MB in OTHER and a 1 MB file give slices of 75% and 25%.
        pieEntries.add(PieEntry(totalSize.toFloat(), context.getString(R.string.other_files)))
        pieEntries.add(PieEntry(file.length().toFloat(), file.name))

        val pieDataSet = PieDataSet(pieEntries, "").apply {
            setDrawValues(true)
            setValueFormatter(SizeValueFormatter)
            setValueTextColor(Color.WHITE)
            setValueTextSize(5f)
            setColors(*ColorTemplate.MATERIAL_COLORS)
        }

        // Chart views may only be changed on the main thread.
        withContext(Dispatchers.Main) {
            pieChartView.data = PieData(pieDataSet)
            pieChartView.invalidate()
        }
    }

    fun showFile(file: File) {
        this.file = file
        // The when below compares this value exactly against lowercase literals.
        val extension = FileTypeUtils.getFileExtension(file)
        
        fileNameView.text = FileTypeUtils.getFileNameWithoutExtension(file)
        // The text is the formatted size, a space, then the extension.
        fileSizeView.text = DataManager.formatSize(file.length()) + " " + extension
        
        // Pick an icon for the file type; APKs show their own launcher icon
        when (extension) {
            "apk" -> {
                // Parsing the archive happens off the main thread. Meanwhile the dialog is shown
                // right away with whatever icon is already set, and that icon is replaced once
                // loading ends.
                lifecycle.launch(Dispatchers.Default) {
                    val path = file.absolutePath
                    val pm = context.packageManager
                    val pkgInfo = pm.getPackageArchiveInfo(path, 0)
                    
                    // A null result means the archive could not be parsed, so the zip icon is
                    // shown instead.
                    if (pkgInfo == null) {
                        withContext(Dispatchers.Main) { iconView.setImageResource(R.drawable.zip) }
                    } else {
                        withContext(Dispatchers.Main) {
                            // Pointing both source paths at the archive lets loadIcon read
                            // resources from an APK that is not installed.
                            pkgInfo.applicationInfo.sourceDir = path
                            pkgInfo.applicationInfo.publicSourceDir = path
                            iconView.setImageDrawable(pkgInfo.applicationInfo.loadIcon(pm))
                        }
                    }
                }
                // Returning here skips the show() call at the end.
                this.show()
                return
            }
            "ai" -> iconView.setImageResource(R.drawable.ai)
            "js" -> iconView.setImageResource(R.drawable.js)
            "3ds" -> iconView.setImageResource(R.drawable._3ds)
            "aac" -> iconView.setImageResource(R.drawable.aac)
            "avi" -> iconView.setImageResource(R.drawable.avi)
            "bmp" -> iconView.setImageResource(R.drawable.bmp)
            "cad" -> iconView.setImageResource(R.drawable.cad)
            "cdr" -> iconView.setImageResource(R.drawable.cdr)
            "css" -> iconView.setImageResource(R.drawable.css)
            "dat" -> iconView.setImageResource(R.drawable.dat)
            "dll" -> iconView.setImageResource(R.drawable.dll)
            "dmg" -> iconView.setImageResource(R.drawable.dmg)
            "doc" -> iconView.setImageResource(R.drawable.doc)
            "eps" -> iconView.setImageResource(R.drawable.eps)
            "fla" -> iconView.setImageResource(R.drawable.fla)
            "flv" -> iconView.setImageResource(R.drawable.flv)
            "gif" -> iconView.setImageResource(R.drawable.gif)
            "iso" -> iconView.setImageResource(R.drawable.iso)
            "jpg" -> iconView.setImageResource(R.drawable.jpg)
            "mp3" -> iconView.setImageResource(R.drawable.mp3)
            "mov" -> iconView.setImageResource(R.drawable.mov)
            "pdf" -> iconView.setImageResource(R.drawable.pdf)
            "zip", "rar" -> iconView.setImageResource(R.drawable.zip)
            "html" -> iconView.setImageResource(R.drawable.html)
            "midi" -> iconView.setImageResource(R.drawable.midi)
            else -> iconView.setImageResource(R.drawable.large_files)
        }
        this.show()
    }

    fun showFilePath(path: String) {
        showFile(File(path))
    }

    interface ActionClickListener {
        fun onActionClick(id: Int, file: File, dialog: OtherDialog)
    }
}
