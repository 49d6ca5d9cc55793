/*
 * Deletes a batch of files, moves them to trash, or restores them from trash, behind a
 * bottom-anchored confirmation dialog that shows progress. The caller chains addFile or addFiles
 * and the mode setters, then build shows the dialog on the main thread. Pressing the delete button
 * switches to the progress panel, fires the pre-execute listener and starts DeleteManager on the
 * IO dispatcher. Trash state lives in the "SharedTrash" preferences, keyed by the file name with
 * slashes, colons, dots and spaces removed, and matchesTrashState reads that same key.
 */
package jalveria.secure

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.google.android.material.button.MaterialButton
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeleteTask(private val activity: AppCompatActivity) {
    private var preExecuteListener: PreExecuteListener? = null
    private var postExecuteListener: PostExecuteListener? = null
    private var fileDeletedListener: FileDeletedListener? = null
    private var emptyTrashMode = false
    private var restoreMode = false

    fun interface PreExecuteListener {
        fun onPreExecute()
    }

    interface FileDeletedListener {
        fun onFileDeleted(filePath: String)
    }

    interface PostExecuteListener {
        fun onPostExecute()
    }

    private val files: MutableList<File> by lazy {
        arrayListOf()
    }

    private val preferences: SharedPreferences by lazy {
        activity.getSharedPreferences("SharedTrash", Context.MODE_PRIVATE)
    }

    /**
     * Starts from the "trashMode" flag in the "Application" preferences, defaulting to false;
     * disableTrash, enableEmptyTrash and restore all force it off.
     */
    private var trashMode = activity.getSharedPreferences("Application", Context.MODE_PRIVATE).getBoolean("trashMode", false)

    /**
     * Built eagerly while DeleteTask is constructed, so its content view and listeners are in
     * place before build shows it.
     */
    private val deleteDialog: DeleteDialog = DeleteDialog()

    private val deleteManager: DeleteManager by lazy {
        DeleteManager()
    }

    inner class DeleteManager {
        /**
         * For each file, the loop drops it from the recents store and then updates its trash entry
         * by mode. Restore removes the entry and leaves the file alone, plain delete removes the
         * entry only once the file is gone, and trash mode stores the current time in milliseconds
         * and keeps the file on disk.
         */
        fun execute() = GlobalScope.launch(Dispatchers.IO) {
            files.forEachIndexed { index, file ->
                val fileName = file.name.replace(Regex("[/:. ]"), "")
                RecentStore.getInstance().removeRecent(file.absolutePath)
                if (restoreMode) {
                    val editor = preferences.edit()
                    editor.remove(fileName)
                    editor.apply()
                } else if (!trashMode) {
                    // A file that a failed delete leaves in place keeps its trash entry.
                    if (file.delete() || !file.exists()) {
                        val editor = preferences.edit()
                        editor.remove(fileName)
                        editor.apply()
                    }
                } else {
                    val editor = preferences.edit()
                    val calendar: Calendar = Calendar.getInstance()
                    editor.putLong(fileName, calendar.timeInMillis)
                    editor.apply()
                }
                withContext(Dispatchers.Main) {
                    // With three files, the second step gives 100 * 2 / 3 = 66 through integer
                    // division, and the last step always reaches 100.
                    deleteDialog.deleteProgress.progress = computePercent(index + 1).toFloat()
                    deleteDialog.fileProgressView.text = file.name
                    // A file that a failed delete left in place is not reported as deleted.
                    if (trashMode || restoreMode || !file.exists())
                        fileDeletedListener?.onFileDeleted(filePath = file.absolutePath)
                }
            }
            // Once the loop finishes, the controller panel comes back with the delete button
            // hidden, so only the remaining controls can close the dialog.
            withContext(Dispatchers.Main) {
                postExecuteListener?.onPostExecute()
                deleteDialog.deleteButton.visibility = View.INVISIBLE
                deleteDialog.progressBox.visibility = View.GONE
                deleteDialog.controllerBox.visibility = View.VISIBLE
            }
        }

        /**
         * This is never reached with an empty list, because the loop body does not run, so
         * files.size is never zero here.
         */
        private fun computePercent(current: Int) = 100 * current / files.size
    }

    fun addFile(file: File): DeleteTask {
        files.add(file)
        return this
    }

    fun addFiles(newFiles: List<File>): DeleteTask {
        files.addAll(newFiles)
        return this
    }

    fun disableTrash(): DeleteTask {
        trashMode = false
        return this
    }

    /**
     * Still a permanent delete; emptyTrashMode only changes the dialog title to the empty-trash
     * string.
     */
    fun enableEmptyTrash(): DeleteTask {
        trashMode = false
        emptyTrashMode = true
        return this
    }

    fun setPreExecuteListener(onPreExecute: PreExecuteListener): DeleteTask {
        preExecuteListener = onPreExecute
        return this
    }

    fun setPostExecuteListener(onPostExecute: PostExecuteListener): DeleteTask {
        postExecuteListener = onPostExecute
        return this
    }

    fun getString(id: Int): String = activity.getString(id)

    fun build() = GlobalScope.launch(Dispatchers.Main) {
        if (restoreMode) {
            deleteDialog.showWithText(getString(R.string.restore_title), getString(R.string.restore_description))
        } else if (!trashMode) {
            val fileWordText: String = if (files.size == 1) getString(R.string.file) else getString(R.string.files)
            val text = "${getString(R.string.you_select)} ${files.size} ${fileWordText}"
            val deleteTitle: String = if (emptyTrashMode) getString(R.string.empty_trash) else getString(R.string.delete)
            deleteDialog.showWithText(deleteTitle, text)
        } else {
            deleteDialog.showWithText(getString(R.string.move_title), getString(R.string.trash_description))
        }
    }

    /**
     * Setting restoreMode makes it win over the other flags in both build and the worker, since
     * each checks it first.
     */
    fun restore(): DeleteTask {
        restoreMode = true
        disableTrash()
        return this
    }

    private fun runDelete() = deleteManager.execute()

    companion object {
        // Returns false for a missing file whatever inTrash is; otherwise the result is true when
        // the presence of the key matches inTrash.
        fun matchesTrashState(preferences: SharedPreferences, path: String, inTrash: Boolean): Boolean {
            val file = File(path)
            return if (inTrash) {
                file.exists() && preferences.contains(file.name.replace(Regex("[/:. ]"), ""))
            } else {
                file.exists() && !preferences.contains(file.name.replace(Regex("[/:. ]"), ""))
            }
        }
    }

    /**
     * Declared as an inner class so it can reach the task's listeners and runDelete.
     */
    inner class DeleteDialog : Dialog(activity) {
        val deleteButton: MaterialButton by lazy {
            findViewById<MaterialButton>(R.id.delete)
        }
        private val descriptionView: TextView by lazy {
            findViewById<TextView>(R.id.description)
        }

        val controllerBox: LinearLayout by lazy {
            findViewById<LinearLayout>(R.id.controllerBox)
        }
        val progressBox: LinearLayout by lazy {
            findViewById<LinearLayout>(R.id.progressBox)
        }

        val deleteProgress: RoundCornerProgressBar by lazy {
            // Set up on first access: the maximum is 100 and the bar starts full.
            findViewById<RoundCornerProgressBar>(R.id.deleteProgress).apply {
                max = 100f
                progress = 100f
            }
        }
        val fileProgressView: TextView by lazy {
            findViewById<TextView>(R.id.fileProgress)
        }

        init {
            setCanceledOnTouchOutside(false)
            // Must run before any of the lazy findViewById properties are first read, or they
            // would find no views.
            setContentView(R.layout.delete)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            findViewById<View>(R.id.cancel).setOnClickListener {
                dismiss()
            }
            // Reading deleteButton here triggers its lazy lookup, which is safe only because the
            // content view is already set.
            deleteButton.setOnClickListener {
                controllerBox.visibility = View.GONE
                progressBox.visibility = View.VISIBLE
                preExecuteListener?.onPreExecute()
                runDelete()
            }
            // position
            val wmlp = WindowManager.LayoutParams()
            // Copies the current window attributes and then overrides width, height and gravity,
            // so the dialog spans the full width at the bottom of the screen.
            wmlp.copyFrom(window!!.attributes)
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            wmlp.gravity = Gravity.BOTTOM
            window?.attributes = wmlp
        }


        /**
         * Sets the button label and description before showing, so the first frame already has the
         * right text.
         */
        fun showWithText(buttonText: String, description: String) {
            deleteButton.text = buttonText
            descriptionView.text = description
            show()
        }
    }
}
