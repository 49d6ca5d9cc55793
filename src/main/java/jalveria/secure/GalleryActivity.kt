package jalveria.secure

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import jalveria.secure.adapters.GalleryPageAdapter
import jalveria.secure.loader.GalleryActivityThread
import java.io.File

/**
 * Full-screen pager over the hidden pictures and videos ("Trash": the trashed ones, "Eternal": the
 * intruder pictures), starting at "Path". The pages around the shown one are loaded as it changes.
 */
class GalleryActivity : AppCompatActivity() {
    val list by lazy { ArrayList<GalleryItem>() }
    val adapter by lazy { GalleryPageAdapter(this, lifecycleScope) }
    val repository by lazy { Repository() }
    private val thread by lazy { GalleryActivityThread(this, lifecycleScope) }
    private val pager by lazy { findViewById<ViewPager2>(R.id.container) }

    /**
     * What the pages read: the trash preferences and whether trashed files are the ones shown.
     */
    inner class Repository {
        /**
         * Both read the thread's state at call time, so pages see the modes that onCreate sets.
         */
        fun getPreferences(): SharedPreferences = thread.preferences
        fun getTrashMode() = thread.isTrashMode
    }

    /**
     * Null when no item sits at the pager position, for example before the first load.
     */
    private fun shownItem(): GalleryItem? = list.getOrNull(pager.currentItem)

    private fun delete() {
        val item = shownItem() ?: return
        DeleteTask(this).apply {
            addFile(File(item.path))
            // Trashed and intruder pictures are deleted for good, as the trash screen does.
            if (!thread.isGalleryMode)
                disableTrash()
            setPostExecuteListener(object : DeleteTask.PostExecuteListener {
                override fun onPostExecute() {
                    // RESULT_OK marks for the caller that a file was removed.
                    setResult(RESULT_OK)
                    // The page shows its overlay once the file no longer matches.
                    adapter.notifyItemChanged(list.indexOf(item))
                }
            })
        }.build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // Both modes are set before the first execute, which loads the items for them.
        thread.setTrashMode(intent.getBooleanExtra("Trash", false))
        thread.setIntruderMode(intent.getBooleanExtra("Eternal", false))
        adapter.setClickListener(object : GalleryPageAdapter.OnItemClickListener {
            override fun onItemClick(item: GalleryItem) {
                // Only a video page's play button leads on, to the player.
                if (item.type == 3)
                    startActivity(
                        Intent(this@GalleryActivity, VideoPlayerActivity::class.java)
                            .putExtra("Path", item.path)
                            .putExtra("Trash", repository.getTrashMode())
                    )
            }
        })
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val item = list[position]
                // Only the pictures of the gallery itself go to the recent list. A page is
                // selected again after its file is deleted, so a deleted one stays out.
                if (item.type == 2 && thread.isGalleryMode && File(item.path).exists())
                    RecentStore.getInstance().addRecent(item.path, 0)
                // Runs on every selection, including the reselection that follows a delete.
                thread.execute(item.path)
            }
        })
        findViewById<View>(R.id.action_delete).setOnClickListener { delete() }
        findViewById<View>(R.id.action_share).setOnClickListener {
            // Share and unlock act on the shown page only, and do nothing when there is none.
            shownItem()?.let { FileSharer(this).addFile(File(it.path)).share() }
        }
        findViewById<View>(R.id.action_unlock).setOnClickListener {
            shownItem()?.let {
                // Unlocking may delete the hidden copy (Delete_after_unpacking).
                setResult(RESULT_OK)
                FileUnlocker(this).addFile(File(it.path)).unlock()
            }
        }
        // The first load starts here, before any page is selected. A missing "Path" extra becomes
        // an empty string.
        thread.execute(intent.getStringExtra("Path") ?: "")
    }
}
