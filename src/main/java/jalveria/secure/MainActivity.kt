/*
 * Runs the main screen: a four-page ViewPager2 (home, gallery, audio, other files) kept in step
 * with a bottom navigation bar, plus one floating menu for adding files and one for acting on a
 * selection. The pages report selection changes through one shared SelectionListener, which swaps
 * the add menu and bottom bar for the selection bar. Selection actions (delete, share, unlock)
 * read the current page's selected files and reload that page when done. Search, viewer, trash and
 * picker screens report back through activity-result launchers. On resume it binds to
 * ServiceStoring while that service runs and routes each stored item to its page; on start it may
 * show a rating prompt timed by two preference keys.
 */
package jalveria.secure

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import jalveria.secure.adapters.AudioAdapter
import jalveria.secure.adapters.RecentAdapter
import jalveria.secure.dialogs.OtherDialog
import jalveria.secure.dialogs.SongBottomSheet
import jalveria.secure.playback.SelectionListener
import jalveria.secure.media.AudioTrack
import jalveria.secure.media.Thumbnail
import jalveria.secure.tools.editCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * A mutable static, exposed to Java as a plain field rather than through a getter.
         */
        @JvmField
        var folderName:String = "SecureFolder"
    }
    private val bottomNav by lazy {
        findViewById<BottomNavigationView>(R.id.navigation)
    }

    private val viewPager by lazy {
        findViewById<ViewPager2>(R.id.container)
    }

    private val addMenu by lazy {
        findViewById<FloatingActionMenu>(R.id.menu_add)
    }

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is non-null only while
     * bound; hasStoredFile relies on that.
     */
    private var storingService: ServiceStoring? = null

    private val floatingMenu by lazy {
        findViewById<FloatingActionMenu>(R.id.floating_mene)
    }

    // After a rotation or process restore the pager's saved pages ("f" + position) come back
    // without createFragment, so those instances are the ones used.
    private val galleryFragment:GalleryFragment by lazy { supportFragmentManager.findFragmentByTag("f1") as GalleryFragment? ?: GalleryFragment() }
    /**
     * Tag "f2" is the audio page's pager position; each of these tags must match the index that
     * createFragment returns the fragment for.
     */
    private val audioFragment:AudioFragment by lazy { supportFragmentManager.findFragmentByTag("f2") as AudioFragment? ?: AudioFragment() }
    private val homeFragment: MainFragment by lazy { supportFragmentManager.findFragmentByTag("f0") as MainFragment? ?: MainFragment() }
    private val otherFilesFragment:OtherFragment by lazy { supportFragmentManager.findFragmentByTag("f3") as OtherFragment? ?: OtherFragment() }

    private val navigationTitle by lazy {
        findViewById<TextView>(R.id.navigation_selected)
    }

    private val preferences by lazy {
        getSharedPreferences("Application", Context.MODE_PRIVATE)
    }

    private val selectMenu by lazy {
        findViewById<LinearLayout>(R.id.select_menu)
    }

    private val selectedText by lazy {
        findViewById<TextView>(R.id.selected)
    }

    private val topCard: LinearLayout by lazy {
        findViewById(R.id.topcard)
    }


    /**
     * Created on first use, after the activity exists, because it takes the activity and its
     * lifecycleScope.
     */
    private val songSheet by lazy {
        SongBottomSheet(this,lifecycleScope)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleWrapper.wrap(base))
    }

    /**
     * Reads the "myTheme" preference on every call and layers the matching style over the base
     * theme. With the default "null", or any unknown value, no overlay is applied and the manifest
     * theme stays.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        val themePrf = getSharedPreferences("Application", Context.MODE_PRIVATE)
        when (themePrf.getString("myTheme", "null")) {
            "yellow" ->       theme.applyStyle(R.style.yellow, true)
            "red" ->  theme.applyStyle(R.style.red, true)
            "dark" ->  theme.applyStyle(R.style.dark, true)
            "green" ->  theme.applyStyle(R.style.green, true)
            "default" -> theme.applyStyle(R.style.default_style, true)
            else -> Unit
        }
        return theme
    }

    override fun onBackPressed() {
        // Checked in order: an expanded song sheet is collapsed first; otherwise an active
        // selection blocks leaving with a hint; only then does back go to the home screen.
        when {
            songSheet.sheetState != BottomSheetBehavior.STATE_COLLAPSED && songSheet.sheetState != BottomSheetBehavior.STATE_HIDDEN -> songSheet.setSheetState(
                BottomSheetBehavior.STATE_COLLAPSED)
            selectMenu.visibility != View.GONE -> Toast.makeText(
                applicationContext,
                R.string.clear_to_go_back,
                Toast.LENGTH_SHORT
            ).show()
            else ->{
                // Back sends the user to the launcher instead of finishing this activity, so the
                // task stays in its current state.
                val startMain = Intent(Intent.ACTION_MAIN)
                startMain.addCategory(Intent.CATEGORY_HOME)
                startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(startMain)
            }
        }
    }

    /**
     * Used by both openGallery and openVideo, so returning from either viewer with RESULT_OK
     * reloads the gallery page, even when a video was opened.
     */
    val loadGalleryLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            galleryFragment.loadGallery()
        }
    }

    /**
     * Built on first use and reused for every other-file preview. Its action listener routes
     * delete, unlock and everything else (share) on the shown file.
     */
    val fileDialog:OtherDialog by lazy {
        OtherDialog(this,lifecycleScope)
            .apply {
                setActionClickListener(object : OtherDialog.ActionClickListener {
                    override fun onActionClick(
                        id: Int,
                        file: File,
                        dialog: OtherDialog)
                    {
                        when (id) {
                            R.id.action_delete -> {
                                // The dialog is closed before deleting, so it does not keep
                                // showing a file that is going away.
                                dialog.dismiss()
                                DeleteTask(this@MainActivity)
                                    .apply {
                                        addFile(file)
                                        setPostExecuteListener(
                                            object :
                                                DeleteTask.PostExecuteListener {
                                                override fun onPostExecute() {
                                                    reloadCurrentPage()
                                                }


                                            }
                                        )
                                    }.build()
                            }

                            R.id.action_unlock -> {
                                // Without storage permission, checkStoragePermission asks for it
                                // and returns false, so nothing happens on this tap and the user
                                // must tap again after granting.
                                if (checkStoragePermission())
                                    FileUnlocker(this@MainActivity)
                                        .apply { addFile(file) }
                                        .setOnFinishedListener(object : DeleteTask.PostExecuteListener {
                                            override fun onPostExecute() {
                                                // An unlock that removed the hidden copy closes the
                                                // dialog and reloads the page, as the delete does.
                                                if (!file.exists()) dialog.dismiss()
                                                reloadCurrentPage()
                                            }
                                        })
                                        .unlock()
                            }
                            else -> {
                                // Every action id other than delete and unlock falls through to
                                // sharing.
                                if (checkStoragePermission())
                                    FileSharer(this@MainActivity)
                                        .apply { addFile(file) }
                                        .share()
                            }
                        }
                    }

                })
            }
    }

    /**
     * Handles SearchActivity's result: the extras must carry a "path", and "type" picks how it
     * opens. Codes are 0 song, 1 video, 3 image, 4 other file; 2 and other values do nothing. A
     * missing "type" reads as 0, so the path would be played as a song.
     */
    private val resultLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null){
                val bundle = data.extras
                if (bundle != null){
                    // Without a path the result is ignored.
                    val path = bundle.getString("path") ?: return@registerForActivityResult
                    when (bundle.getInt("type")) {
                        0 -> songSheet.playSong(path)
                        1 -> openVideo(path)
                        3 -> openGallery(path)
                        4 -> fileDialog.showFilePath(path) //open other files
                    }
                }

            }
        }
    }

    /**
     * Used only for TrashActivity; a RESULT_OK there reloads whichever page is showing, since
     * restored files may belong to it.
     */
    private val reloadLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            reloadCurrentPage()
        }
    }

    /**
     * GetMultipleContents yields a list of Uris. Only when that list is an ArrayList is
     * ReceiverActivity started, with a copy of it under the "uris" extra.
     */
    private val pickerLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.GetMultipleContents()
    ){ result ->
        if (result is ArrayList<*>){
            startActivity(Intent(this,ReceiverActivity::class.java)
                .apply {
                    putParcelableArrayListExtra("uris" , ArrayList<Uri>(result))
                })
        }
    }

    @delegate:SuppressLint("SetTextI18n")
    private val selectionListener by lazy {
        // One listener shared by the gallery, audio and other-files pages. onStart and onStop undo
        // each other, so every view they touch must be changed in both.
        object : SelectionListener{
            override fun onStart() {
                addMenu.close(true)
                addMenu.visibility = View.INVISIBLE
                floatingMenu.visibility = View.VISIBLE
                selectMenu.visibility = View.VISIBLE
                bottomNav.visibility = View.GONE
                // Swiping is disabled while selecting so the selection cannot be left on a page
                // that is not showing.
                viewPager.isUserInputEnabled = false
            }

            override fun onStop() {
                // Restores swiping and hands the screen back from the selection bar to the add
                // menu and bottom navigation.
                viewPager.isUserInputEnabled = true
                floatingMenu.close(true)
                floatingMenu.visibility = View.INVISIBLE
                addMenu.visibility = View.VISIBLE
                selectMenu.visibility = View.GONE
                bottomNav.visibility = View.VISIBLE
            }

            /**
             * Builds the label from three parts; for example count 1 uses R.string.file and count
             * 3 uses R.string.files, joined around " 3 ".
             */
            override fun onCountChanged(count: Int) {
                selectedText.text =
                    getString(R.string.you_select) + " $count " + getString(if (count == 1) R.string.file else R.string.files)
            }
        }
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val menu = findViewById<LinearLayout>(R.id.HomeMenu)
        menu.visibility = View.VISIBLE

        // Wiring runs in a coroutine; only the adapter setup below is switched to the main thread
        // explicitly. Listeners are attached to the fragments before the adapter can create or
        // restore them.
        lifecycleScope.launch(Dispatchers.Default) {

            findViewById<View>(R.id.action_search).setOnClickListener { openSearch() }
            findViewById<ImageButton>(R.id.action_clear).setOnClickListener { clearSelection() }

            galleryFragment.callback = selectionListener


            audioFragment.setListener(object : AudioAdapter.OnItemClickListener {
                override fun onItemClick(song: AudioTrack, position: Int) {
                    songSheet.playSong(song.path)
                }
            })

            audioFragment.callback = selectionListener

            // Recent items use their own type codes: 0 image, 1 video, 2 song. These differ from
            // the search result codes in resultLauncher, and other values do nothing.
            homeFragment.setRecentListener(object : RecentAdapter.ItemClickListener {
                override fun onItemClick(item: RecentStore.RecentItem) {
                    when (item.type) {
                        0 ->  openGallery(item.path)
                        1 ->  openVideo(item.path)
                        2 ->  songSheet.playSong(item.path)
                    }

                }
            })
            homeFragment.setListener(object : MainFragment.ActionListener {
                override fun onSearchClick() {
                    openSearch()
                }

                override fun onSettingsClick(view: View) {
                    showPopupMenu(view)
                }
            })

            otherFilesFragment.listener = selectionListener
            // The page transformer is built here and installed on the pager together with the
            // adapter.
            val pageTransform = FileTypeUtils.createPageTransformer(applicationContext)
            val pagerAdapter = object  : FragmentStateAdapter(this@MainActivity) {
                // There are four fixed pages. Their order must match the indices used by the nav
                // listener, the page callback, reloadCurrentPage, clearSelection and
                // getCheckedFiles.
                override fun getItemCount(): Int = 4
                override fun createFragment(position: Int): Fragment = when (position) {
                    0 -> homeFragment
                    1 -> galleryFragment
                    2 -> audioFragment
                    3 -> otherFilesFragment
                    else -> homeFragment
                }

            }

            // Each known item moves the pager and returns a string id for the title. An unknown id
            // returns false at once, so neither the page nor the title changes.
            bottomNav.setOnNavigationItemSelectedListener {
                addMenu.close(true)
                navigationTitle.text = getString(when (it.itemId) {
                    R.id.navigation_home -> {
                        // The add menu is hidden on home only.
                        addMenu.visibility = View.INVISIBLE
                        viewPager.currentItem = 0
                        R.string.app_name
                    }
                    R.id.navigation_gallery -> {
                        viewPager.currentItem = 1
                        R.string.gallery
                    }
                    R.id.navigation_audio -> {
                        viewPager.currentItem = 2
                        R.string.audios
                    }
                    R.id.navigation_otherfiles -> {
                        viewPager.currentItem = 3
                        R.string.other_files
                    }
                    else -> return@setOnNavigationItemSelectedListener false
                })
                // Shows the add menu again on every page except home, undoing the hide done in the
                // home branch.
                if (it.itemId != R.id.navigation_home) addMenu.visibility = View.VISIBLE
                true
            }
            // Keeps the bottom bar in step with swipes; the nav listener above does the reverse
            // for taps. Each page change also updates the top card.
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            bottomNav.selectedItemId = R.id.navigation_home
                        }
                        1 -> {
                            bottomNav.selectedItemId = R.id.navigation_gallery
                        }
                        2 -> {
                            bottomNav.selectedItemId = R.id.navigation_audio
                        }
                        3 -> {
                            bottomNav.selectedItemId = R.id.navigation_otherfiles
                        }
                    }
                    updateTopCardVisibility()
                }

            })

            findViewById<View>(R.id.top_settings).setOnClickListener { showPopupMenu(it) }

            findViewById<FloatingActionButton>(R.id.fab_image).setOnClickListener {
                if (checkStoragePermission()) pickerLauncher.launch("image/*")
            }

            findViewById<FloatingActionButton>(R.id.fab_video).setOnClickListener {
                if (checkStoragePermission()) pickerLauncher.launch("video/*")
            }

            findViewById<FloatingActionButton>(R.id.fab_audio).setOnClickListener {
                if (checkStoragePermission()) pickerLauncher.launch("audio/*")
            }

            findViewById<FloatingActionButton>(R.id.fab_other).setOnClickListener {
                if (checkStoragePermission()) pickerLauncher.launch("*/*")
            }

            findViewById<FloatingActionButton>(R.id.fab_delete).setOnClickListener {
                // Deletes the current page's selection. Page 0 falls into the else branch and uses
                // the other-files selection.
                DeleteTask(this@MainActivity)
                    .apply {
                    addFiles(
                        when(viewPager.currentItem) {
                            1 -> galleryFragment.getSelectedFiles()
                            2 -> audioFragment.getFiles()
                            else -> otherFilesFragment.selectedFiles
                        })
                    setPostExecuteListener(object : DeleteTask.PostExecuteListener {
                        override fun onPostExecute() {
                            reloadCurrentPage()
                        }

                    })
                    }.build()
            }

            // Shares the selection of the current page; getCheckedFiles throws on page 0, so this
            // may only run on pages 1 to 3.
            findViewById<FloatingActionButton>(R.id.fab_share).setOnClickListener {
                if (checkStoragePermission())
                    FileSharer(this@MainActivity)
                       .apply { setFiles(getCheckedFiles()) }
                           .share()
            }

            findViewById<FloatingActionButton>(R.id.fab_extract).setOnClickListener {
                if (checkStoragePermission())
                    // Unlocks the selected files, then reloads the current page so the unlocked
                    // entries drop out.
                    FileUnlocker(this@MainActivity)
                        .apply { setFiles(getCheckedFiles()) }
                        .setOnFinishedListener(object : DeleteTask.PostExecuteListener {
                            override fun onPostExecute() {
                                reloadCurrentPage()
                            }
                        })
                            .unlock()
            }

            withContext(Dispatchers.Main) {
                // All four pages stay alive, so the fixed fragments keep the views they bound.
                viewPager.offscreenPageLimit = 3
                viewPager.adapter = pagerAdapter
                viewPager.setPageTransformer(pageTransform)
                // Starts on home and selects the home nav item to match; updateTopCardVisibility
                // then hides the top card and loads the recents.
                viewPager.currentItem = 0
                bottomNav.selectedItemId = R.id.navigation_home
                updateTopCardVisibility()
            }

            // The "start" flag defaults to true, so only the first launch ever reaches firstStart,
            // which clears it.
            if (preferences.getBoolean("start", true)) {
               firstStart()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // While ServiceStoring is running, it is started as a foreground service and bound, so its
        // callbacks push each stored item into the pages. Otherwise the current page is simply
        // reloaded.
        lifecycleScope.launch(Dispatchers.Default) {
            if (ServiceStoring.isServiceRunning())
            {
                val service = Intent(this@MainActivity,ServiceStoring::class.java)
                ContextCompat.startForegroundService(this@MainActivity,service)
                bindService(service,storingConnection, Context.BIND_AUTO_CREATE)
            } else reloadCurrentPage()
            // Runs whether or not storing is active, after the branch above.
            songSheet.resumeService()
        }
    }



    override fun onStart() {
        super.onStart()

        lifecycleScope.launch(Dispatchers.Default) {

            // Once "IsRatting" is true the prompt is never shown again.
            if (preferences.getBoolean("IsRatting",false)) return@launch

            // "not_set" means no date was saved yet, which shows the prompt at once.
            val rateDate = preferences.getString("dateR","not_set") ?: "not_set"
            if (rateDate != "not_set") {
                // check time allow or not
                val sdf = SimpleDateFormat("dd-MM-yyyy")
                // Today and the saved date are both strings in the same format; equal strings show
                // the prompt without parsing.
                val currentDateandTime = sdf.format(Calendar.getInstance().time)
                if (currentDateandTime == rateDate)
                    showDialogRate()
                else {
                    // Both strings are parsed back to Dates so order can be compared; the prompt
                    // shows once the saved date is today or earlier.
                    val date_rate = sdf.parse(rateDate)
                    val date_now = sdf.parse(currentDateandTime)
                    if (date_rate <= date_now) showDialogRate()
                }
            } else
                showDialogRate()
        }
    }

    /**
     * On the first launch only, opens the gallery page and saves "start" as false so later
     * launches stay on home.
     */
    private suspend fun firstStart() {

        withContext(Dispatchers.Main) {
            viewPager.currentItem = 1
            preferences.editCoroutine {
                putBoolean("start", false)
            }

        }

    }
    /**
     * Tells whether the storing service still has this file pending; while not bound the answer is
     * false.
     */
    fun hasStoredFile(file: File):Boolean{
       return storingService?.isPending(file) ?: false
    }
    private val storingConnection: ServiceConnection by lazy {
        object  : ServiceConnection {
            /**
             * The binder is the service's local binder, so the cast gets the running instance in
             * the same process.
             */
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val serviceBinder = service as ServiceStoring.LocalBinder
                storingService = serviceBinder.getService()
                // Each stored item goes to a page by its result: null means an other-file, and the
                // other-files page is told its MIME type; a Thumbnail goes to the gallery; an
                // AudioTrack goes to the audio page.
                storingService?.setStoringListener(object : ServiceStoring.StoringListener {
                    override fun onItemStored(item: ServiceStoring.StoringItem) {
                        val itemResult = item.result
                        when (itemResult) {
                            null -> otherFilesFragment.onPathChanged(item.mimeType)
                            is Thumbnail -> galleryFragment.addGallery(itemResult)

                            is AudioTrack -> audioFragment.put(itemResult)
                        }
                    }

                    // When storing ends the activity unbinds and reloads all three file pages, not
                    // just the current one.
                    override fun onComplete()
                    { try {
                        // Any exception from unbinding is swallowed so the reloads below always
                        // run.
                        unbindService(this@MainActivity.storingConnection)
                    }catch (e:Exception){}

                        audioFragment.reload()
                        galleryFragment.reload()
                        otherFilesFragment.reload()
                    }
                })
            }

            override fun onServiceDisconnected(name: ComponentName) {
                storingService = null
            }

        }
    }

    /**
     * Holds the last prompt built by showDialogRate so onStop can dismiss it.
     */
    private var rateDialog: Dialog? = null

    override fun onStop() {
        super.onStop()
        // The rate prompt goes with the screen, so starts do not stack prompts; onStart shows it
        // again while it is due.
        rateDialog?.dismiss()
    }

    /**
     * Builds and shows the rating prompt on the main thread. Its two buttons store the next date
     * at which onStart shows it again.
     */
    private suspend fun showDialogRate() {
        withContext(Dispatchers.Main) {
            val dateFormat = "dd-MM-yyyy"
            val dialog = Dialog(this@MainActivity)
            rateDialog = dialog

            dialog.setCanceledOnTouchOutside(true)


            dialog.setContentView(R.layout.ratting_dialog)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            dialog.findViewById<View>(R.id.rate).setOnClickListener {
                // set new date rating
                preferences.edit().putString("dateR", StartActivity.formatDate(dateFormat, 15)).putBoolean("IsRatting", true).apply()
                dialog.dismiss()
                val appPackageName = packageName // getPackageName() from Context or Activity object
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                }

            }

            dialog.findViewById<View>(R.id.after).setOnClickListener {
                preferences.edit {
                    // "Later" saves a date from formatDate with 3 and leaves "IsRatting" unset, so
                    // the prompt comes back once that date is reached.
                    putString("dateR", StartActivity.formatDate(dateFormat, 3))
                }
                dialog.dismiss()
            }

            // Copies the window's current attributes and changes only size and gravity, making the
            // dialog full width and centered.
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            dialog.window!!.attributes = layoutParams
            dialog.show()
        }
    }
    /**
     * Reads the current page on the main thread, as it touches the view, then reloads that page
     * off it. Page 0 and any other value reload nothing. The Job is returned for callers that want
     * to wait on it.
     */
    private fun reloadCurrentPage(): Job {
        return lifecycleScope.launch(Dispatchers.Default) {
            when(withContext(Dispatchers.Main) { viewPager.currentItem }) {
                1 -> galleryFragment.reload()
                2 -> audioFragment.reload()
                3 -> otherFilesFragment.reload()
            }

        }

    }


    /**
     * Ends the selection on the current page; that page's endSelection is expected to fire the
     * shared listener's onStop. On page 0 it does nothing.
     */
    private fun clearSelection() {
        when(viewPager.currentItem) {
            1 -> galleryFragment.endSelection()
            2 -> audioFragment.endSelection()
            3 -> otherFilesFragment.endSelection()
        }
    }

    /**
     * The top card is hidden on home, which reloads its recents each time it is shown; it is
     * visible on every other page.
     */
    private fun updateTopCardVisibility() {
        if (viewPager.currentItem == 0){
            topCard.visibility = View.GONE
            homeFragment.loadRecent()
        } else topCard.visibility = View.VISIBLE
    }

    /**
     * Opens the viewer with the path under "Path" through loadGalleryLauncher, so the gallery
     * reloads on return.
     */
    private fun openGallery(path: String) {
        loadGalleryLauncher.launch(
            Intent(applicationContext, GalleryActivity::class.java).putExtra("Path", path)
        )
    }
    private fun openVideo(path: String) {
        loadGalleryLauncher.launch(
            Intent(applicationContext, VideoPlayerActivity::class.java).putExtra("Path", path)
        )
    }
    /**
     * Results come back to resultLauncher, which opens the chosen file by its type code.
     */
    private fun openSearch() {
        resultLauncher.launch(
            Intent(applicationContext, SearchActivity::class.java)
        )

    }

    private fun showPopupMenu(anchor: View) {
        val themedContext = ContextThemeWrapper(this,R.style.popup)
        val popup = PopupMenu(themedContext,anchor)
        popup.menuInflater.inflate(R.menu.main,popup.menu)
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_trash -> {
                    // Song playback is paused before opening the trash, and the trash opens
                    // through reloadLauncher so the page reloads on RESULT_OK.
                    songSheet.pauseService()
                    reloadLauncher.launch(Intent(this, TrashActivity::class.java))
                }
                R.id.action_intruders -> startActivity(Intent(this, IntrudersActivity::class.java))
                R.id.action_data -> startActivity(Intent(this, DataManager::class.java))
                R.id.action_settings -> startActivity(Intent(this, SettingsActivity::class.java))
                R.id.action_about -> startActivity(Intent(this, AboutActivity::class.java))
                else -> return@setOnMenuItemClickListener true
            }
            true
        }
        popup.show()
    }

    /**
     * Returns the selection of the current page. Page 0 has no selection and throws, so callers
     * must only call it on pages 1 to 3.
     */
    private fun getCheckedFiles():List<File> {
        return  when(viewPager.currentItem) {
            1 -> galleryFragment.getSelectedFiles()
            2 -> audioFragment.getFiles()
            3 -> otherFilesFragment.selectedFiles
            else -> throw RuntimeException("Unknown item")
        }
    }

    /**
     * Returns true only if write permission is already granted. Otherwise it requests both write
     * and read permissions with request code 11 and returns false, so the caller skips its action
     * this time.
     */
    private fun checkStoragePermission():Boolean {
        return if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) true
        else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                11)
            false
        }
    }
}
