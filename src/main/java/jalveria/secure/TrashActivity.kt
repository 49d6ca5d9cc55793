/*
 * Activity that lists trashed files in a two-column grid and lets the user open media, delete,
 * restore, share or unlock them, singly or as a multi-file selection. TrashThread does the
 * loading. Reading reloadTrashData starts it: at startup, after every DeleteTask finishes, and
 * when a launched viewer returns RESULT_OK. Selection state is pathList plus isSelecting, and
 * trashFiles turns the selected paths into files for the bulk delete and restore buttons. On back,
 * the activity reports RESULT_OK only if a restore happened during its lifetime.
 */
package jalveria.secure

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import jalveria.secure.adapters.SearchAdapter
import jalveria.secure.adapters.TrashAdapter
import jalveria.secure.binding.TrashBinding
import jalveria.secure.dialogs.OtherDialog
import jalveria.secure.dialogs.SongBottomSheet
import jalveria.secure.loader.TrashThread
import jalveria.secure.tools.editCoroutine
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TrashActivity : AppCompatActivity() {
    val adapter by lazy { TrashAdapter(this, lifecycleScope) }
    /**
     * Built on first use. It routes dialog actions by id: delete dismisses the dialog and reloads
     * afterwards, while unlock and every other id first require storage permission.
     */
    private val actionDialog by lazy {
        val dialog = OtherDialog(this, lifecycleScope)
        dialog.setActionClickListener(object : OtherDialog.ActionClickListener {
            override fun onActionClick(id: Int, file: File, dialog: OtherDialog) {
                when (id) {
                    R.id.action_delete -> {
                        dialog.dismiss()
                        DeleteTask(this@TrashActivity).apply {
                            addFile(file)
                            disableTrash()
                            setPostExecuteListener(object : DeleteTask.PostExecuteListener {
                                override fun onPostExecute() {
                                    // A bare read of reloadTrashData is enough, because its getter
                                    // calls loader.execute() on each access.
                                    reloadTrashData
                                }
                            })
                            build()
                        }
                    }

                    R.id.action_unlock -> {
                        // Without permission, the request is only issued and the listener returns,
                        // so the user must repeat the action after granting it.
                        if (!ensureStoragePermission())
                            return
                        FileUnlocker(this@TrashActivity).apply {
                            addFile(file)
                            unlock()
                        }
                    }

                    else -> {
                        if (!ensureStoragePermission())
                            return
                        FileSharer(this@TrashActivity).apply {
                            addFile(file)
                            share()
                        }
                    }
                }
            }
        })
        dialog
    }
    private val loader by lazy { TrashThread(this, lifecycleScope) }
    /**
     * Request code passed to requestPermissions.
     */
    private val permissionRequestCode = 5
    /**
     * Only the restore flow sets this flag, and onBackPressed turns it into RESULT_OK so the
     * caller knows files came back.
     */
    private var resultChanged = false
    /**
     * Registered during field initialisation, because registerForActivityResult must be called
     * before the activity is started. A viewer returning RESULT_OK triggers a reload in case it
     * changed the trash.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            loader.execute()
        }
    }
    private val songSheet by lazy { SongBottomSheet(this, lifecycleScope) }

    /**
     * Returns true only when write permission is already granted. Otherwise it asks for both write
     * and read and returns false at once, without waiting for the user's answer.
     */
    private fun ensureStoragePermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                ),
                permissionRequestCode
            )
            false
        }
    }

    private fun updateEnableButton() {
        // The "trashMode" flag defaults to false, so the enable button shows until the user turns
        // the mode on.
        if (prefs.getBoolean("trashMode", false)) {
            binding.enableButton.visibility = View.GONE
        } else {
            binding.enableButton.visibility = View.VISIBLE
        }
    }
    lateinit var binding: TrashBinding
    val trashItems by lazy { ArrayList<SearchAdapter.TrashItem>() }
    private val prefs by lazy {
        getSharedPreferences("Application", MODE_PRIVATE)
    }
    val pathList by lazy {
        ArrayList<String>()
    }
    /**
     * Recomputed on every access, so it always reflects the current pathList.
     */
    private val trashFiles get() = pathList.map { File(it) }
    var isSelecting = false
        /**
         * Only setSelectionMode writes this flag, which keeps it in step with the adapter refresh.
         */
        private set
    /**
     * A getter rather than a stored value, so each read starts a new load.
     */
    private val reloadTrashData get() = loader.execute()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleWrapper.wrap(base))
    }
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        // A missing key yields "null", which matches no case, so the base theme stays as it is.
        // The matching style is applied with force true on every getTheme call.
        val colorName = getSharedPreferences("Application", MODE_PRIVATE).getString("myTheme", "null")
        when (colorName) {
            "dark" -> theme.applyStyle(R.style.dark, true)
            "yellow" -> theme.applyStyle(R.style.yellow, true)
            "red" -> theme.applyStyle(R.style.red, true)
            "green" -> theme.applyStyle(R.style.green, true)
            "default" -> theme.applyStyle(R.style.default_style, true)
        }
        return theme
    }
    fun exitSelectionMode() {
        // Paths are cleared before the menus swap so that the back button works again.
        pathList.clear()
        binding.selectMenuLayout.visibility = View.GONE
        binding.menuLayout.visibility = View.VISIBLE
        binding.actionSection.visibility = View.GONE
        setSelectionMode(false)
    }
    override fun onBackPressed() {
        // Back is blocked while anything is selected. The user must clear the selection first,
        // either with the close button or after a bulk action.
        if (pathList.isNotEmpty()) {
            Toast.makeText(applicationContext, R.string.clear_to_go_back, Toast.LENGTH_SHORT).show()
        } else {
            if (resultChanged)
                setResult(RESULT_OK)
            else
                setResult(RESULT_CANCELED)
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TrashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backButton.setOnClickListener {
            onBackPressed()
        }

        updateEnableButton()

        binding.emptyText.setOnClickListener {
            // Empty-trash collects every loaded item, not just the selection, and uses
            // enableEmptyTrash instead of disableTrash.
            val files = ArrayList<File>()

            for (item in trashItems) {
                files.add(File(item.path))
            }

            DeleteTask(this).run {
                addFiles(files)
                enableEmptyTrash()
                setPostExecuteListener(object : DeleteTask.PostExecuteListener {
                    override fun onPostExecute() {
                        reloadTrashData
                    }
                })
                build()
            }
        }

        binding.closeButton.setOnClickListener {
            exitSelectionMode()
        }

        binding.trashRecycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.trashRecycler.setHasFixedSize(true)
        adapter.setOnItemClickListener(object : TrashAdapter.OnItemClickListener {
            override fun onItemClick(item: SearchAdapter.TrashItem, type: Int) {
                // 1 is audio, 2 is an image, 3 is a video; anything else opens the file dialog
                when (val mediaType = MimeTypeUtils.getMediaType(File(item.path))) {
                    1 -> songSheet.playSong(item.path)

                    2, 3 -> {
                        // For example, an image (2) opens GalleryActivity and a video (3) opens
                        // VideoPlayerActivity, both through resultLauncher.
                        val target = if (mediaType == 2) {
                            GalleryActivity::class.java
                        } else {
                            VideoPlayerActivity::class.java
                        }
                        val intent = Intent(this@TrashActivity, target)
                        // The "Trash" and "Path" extras tell the viewer which file to show.
                        intent.putExtra("Trash", true)
                        intent.putExtra("Path", item.path)
                        resultLauncher.launch(intent)
                    }

                    else -> actionDialog.showFilePath(item.path)
                }
            }
        })
        binding.trashRecycler.adapter = adapter

        // Deletes the selected files, then leaves selection mode and reloads.
        binding.deleteLayout.setOnClickListener {
            DeleteTask(this).apply {
                addFiles(trashFiles)
                disableTrash()
                setPostExecuteListener(object : DeleteTask.PostExecuteListener {
                    override fun onPostExecute() {
                        exitSelectionMode()
                        reloadTrashData
                    }
                })
                build()
            }
        }

        binding.restoreLayout.setOnClickListener {
            DeleteTask(this).apply {
                // restore() is called before the files are added. On completion resultChanged is
                // set so the caller gets RESULT_OK.
                restore()
                addFiles(trashFiles)
                setPostExecuteListener(object : DeleteTask.PostExecuteListener {
                    override fun onPostExecute() {
                        exitSelectionMode()
                        resultChanged = true
                        reloadTrashData
                    }
                })
                build()
            }
        }

        binding.enableButton.setOnClickListener {
            // Saves the flag and hides the button immediately, without waiting for the save to
            // finish.
            prefs.editCoroutine { putBoolean("trashMode", true) }
            binding.enableButton.visibility = View.GONE
        }

        // Initial load of the trash contents.
        reloadTrashData
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pauses the song playback service when the activity goes away.
        songSheet.pauseService()
    }
    override fun onResume() {
        super.onResume()
        // Resumes the service on the Default dispatcher, off the main thread.
        lifecycleScope.launch(Dispatchers.Default) {
            songSheet.resumeService()
        }
    }
    fun updateSelectionCount(selectedCount: Int) {
        binding.fileSelectedText.text = buildString {
            append(getString(R.string.you_select))
            append(" ")
            append(selectedCount)
            append(" ")
            // Chooses the plural from the count, so 1 gives "file" while 0 and 3 give "files".
            append(getString(if (selectedCount == 1) R.string.file else R.string.files))
        }
    }
    fun setSelectionMode(isSelectionMode: Boolean) {
        if (!isSelectionMode)
            // Leaving selection mode always drops selected paths, so no stale selection survives.
            pathList.clear()

        this.isSelecting = isSelectionMode
        // Rebinds every item so each one redraws for the new mode.
        adapter.notifyDataSetChanged()
    }
    fun enterSelectionMode() {
        binding.menuLayout.visibility = View.GONE
        binding.selectMenuLayout.visibility = View.VISIBLE
        binding.actionSection.visibility = View.VISIBLE
        setSelectionMode(true)
    }
}
