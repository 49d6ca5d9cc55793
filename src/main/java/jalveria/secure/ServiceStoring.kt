/*
 * Runs a foreground service that copies user-picked media into private app folders and moves
 * pending gallery files into one gallery folder. startStoring wraps each list in a StoringTask
 * held in the tasks map by id. The task copies its items on an IO coroutine, reports each stored
 * item to the StoringListener and removes itself from the map when done. updateGallery runs one
 * UpdateGalleryTask at a time, which moves files and publishes thumbnails to the GalleryListener
 * on the main thread. Every notification uses id 230, so each startForeground call replaces the
 * one shown before, and clients reach the instance through LocalBinder.
 */
package jalveria.secure

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import jalveria.secure.media.AudioTrack
import jalveria.secure.media.FileCache
import jalveria.secure.media.Thumbnail
import jalveria.secure.tools.NotifyingMap
import jalveria.secure.tools.OnEmptyListener
import jalveria.secure.tools.intent
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServiceStoring : Service() {
    /**
     * Source of task ids; nextId pre-increments it, so the first task gets id 1.
     */
    private var idCounter = 0
    private var storingListener: StoringListener? = null
    private var galleryListener: GalleryListener? = null
    private val binder = LocalBinder()
    /**
     * Lazy so the cache directory is read on first use, once the service context is attached;
     * externalCacheDir must be non-null by then.
     */
    private val galleryCache by lazy {
        FileCache<Thumbnail>(File("${externalCacheDir!!.absoluteFile}/gallery"))
    }
    private val songCache by lazy {
        FileCache<AudioTrack>(File("${externalCacheDir!!.absolutePath}/songs"))
    }
    /**
     * Live storing tasks keyed by id. The empty listener swaps the progress notification for an
     * auto-cancelling finished one with cancel and launch actions, then tells the StoringListener;
     * each removal is passed to IdLogger.
     */
    private val tasks by lazy {
        NotifyingMap<Int, StoringTask>().apply {
            setEmptyListener(object : OnEmptyListener{
                override fun onEmpty() {
                    val builder = NotificationCompat.Builder(this@ServiceStoring, Secure.folderName)
                    builder.setAutoCancel(true)
                    builder.setContentTitle(getString(R.string.service_storing))
                    builder.addAction(R.drawable.close, getString(R.string.cancel), actionIntent("cn"))
                    builder.setSmallIcon(R.drawable.ic_lock_black)
                    builder.addAction(R.drawable.add, getString(R.string.launch), actionIntent("ln"))
                    builder.priority = NotificationCompat.PRIORITY_HIGH
                    startForeground(230, builder.build())
                    storingListener?.onComplete()
                }
            })
            setRemovalListener(IdLogger.getInstance())
        }
    }
    private val galleryUpdater by lazy { UpdateGalleryTask() }
    companion object {
        /**
         * Process-wide flag set in onCreate and cleared in onDestroy, so callers can check the
         * service without binding to it.
         */
        private var running = false
        fun isServiceRunning() = running
    }

    class StoringItem(val name: String) {
        /**
         * Defaults to the string "null"; for items stored under OTHER it is overwritten with the
         * stored file's absolute path.
         */
        var mimeType = "null"
        /**
         * Holds an AudioTrack or a Thumbnail for media items and stays null for other files.
         */
        var result: Serializable? = null
    }

    /**
     * A file for [name] in [folder] that overwrites no stored file. Collision names use the
     * folder's current child count, e.g. "a.jpg" with 4 entries becomes "a(4).jpg"; a name already
     * taken counts on to the next free one.
     */
    private fun freeFile(folder: File, name: String): File {
        var file = File("${folder.absolutePath}/$name")
        var count = folder.listFiles()?.size ?: 0
        while(file.exists())
            file = File("${folder.absolutePath}/${FileTypeUtils.getBaseName(name)}(${count++}).${FileTypeUtils.getExtension(name)}")
        return file
    }

    /**
     * Moves files from the IMAGE and VIDEO folders into GALLERY_FOLDER, publishing one thumbnail
     * per moved file.
     */
    inner class UpdateGalleryTask {
        /**
         * Guards against overlapping runs; invokeOnCompletion resets it whether the coroutine
         * finishes or fails.
         */
        private var running = false
        fun execute() {
            if(running) return

            running = true

            GlobalScope.launch(Dispatchers.IO) {
                val collection = ArrayList<File>()
                collection.addAll(getDir("IMAGE", Context.MODE_PRIVATE).listFiles())
                collection.addAll(getDir("VIDEO", Context.MODE_PRIVATE).listFiles())

                for(galleryFile in collection) {
                    val name = galleryFile.name
                    val target = galleryFileFor(name)
                    // A failed copy leaves the source in place and skips its thumbnail.
                    if(!copyAndDelete(galleryFile, target)) continue
                    val thumb = Thumbnail.fromFile(galleryCache, target)
                    if(thumb != null) publishProgress(thumb)
                }
                // File.delete removes a directory only when it is empty, so a folder still holding
                // an unmoved file is kept for the next run.
                getDir("IMAGE", Context.MODE_PRIVATE).delete()
                getDir("VIDEO", Context.MODE_PRIVATE).delete()
                // The listener, the preference write and the service stop all run on the main
                // thread.
                withContext(Dispatchers.Main) { finishUpdate() }
            }.invokeOnCompletion { running = false }
        }

        private fun galleryFileFor(name: String) : File {
            val galleryFolder = getDir("GALLERY_FOLDER", Context.MODE_PRIVATE)
            if(!galleryFolder.exists()) galleryFolder.mkdirs()
            return freeFile(galleryFolder, name)
        }

        /**
         * Returns false when the copy fails: the source survives and the partial target is
         * removed.
         */
        private fun copyAndDelete(source: File, target: File): Boolean {
            try {
                FileInputStream(source).use { reader ->
                    FileOutputStream(target, false).use { writer ->
                        val buffer = ByteArray(16384)
                        var count: Int
                        while (true) {
                            count = reader.read(buffer)
                            if (count == -1) break
                            writer.write(buffer, 0, count)
                        }
                    }
                }
                // The source is deleted only after both streams are closed, so it survives any
                // read or write error.
                source.delete()
            } catch (e: Exception) {
                target.delete()
                return false
            }
            return true
        }

        private fun finishUpdate(){
            galleryListener?.onComplete()
            // Records that the move finished before the service stops itself.
            getSharedPreferences("Application", MODE_PRIVATE).edit {
                putBoolean("galleryUpdateComplete", true)
            }
            stopForeground(true)
            stopSelf()
        }

        suspend fun publishProgress(thumb: Thumbnail) {
            // Listener callbacks run on the main thread; finishUpdate follows the whole loop.
            withContext(Dispatchers.Main){
                galleryListener?.onFileCopied(thumb)
            }
        }
    }

    /**
     * Copies one batch of picked MediaFiles; taskId is the key under which startStoring put it in
     * tasks.
     */
    inner class StoringTask(val taskId: Int, private val items: List<MediaFile>) {

        fun execute() = GlobalScope.launch(Dispatchers.IO) {
            for (content in items) {
                // Items of type 5 are skipped and never reach state 7.
                if (content.type == 5) continue

                val name = content.displayName
                val item = StoringItem(name)

                when (content.mimeType) {
                    "audio/x-ms-wma", "audio/x-aiff", "audio/x-aac", "audio/x-wav", "audio/ogg",
                    "audio/x-mpegurl", "audio/midi", "audio/mpeg", "audio/webm" -> {
                        // Each item first replaces the foreground notification with one showing
                        // its own name.
                        showStoringItem(item)
                        val target = targetFile("AUDIO", name)
                        if(isInsideFolder("AUDIO", target) && copyUri(content.uri, target)) {
                            item.result = AudioTrack.fromFile(songCache, target)
                            // StoringListener callbacks run on the IO thread, unlike the gallery
                            // callbacks.
                            if (storingListener != null)
                                storingListener!!.onItemStored(item)
                        }
                    }

                    "video/3gpp", "video/h264", "video/mpeg", "video/webm", "image/jpeg",
                    "image/tiff", "image/webp", "image/bmp", "image/png", "image/svg+xml",
                    "video/quicktime", "video/mp4", "video/ogg" -> {
                        showStoringItem(item)
                        val target = targetFile("GALLERY_FOLDER", name)
                        if(isInsideFolder("GALLERY_FOLDER", target) && copyUri(content.uri, target)) {
                            item.result = Thumbnail.fromFile(galleryCache, target)
                            if(storingListener != null) storingListener!!.onItemStored(item)
                        }
                    }

                    else -> {
                        showStoringItem(item)
                        val newOtherFile = targetFile("OTHER", name)
                        if(isInsideFolder("OTHER", newOtherFile) && copyUri(content.uri, newOtherFile)) {
                            // Other files carry no result, so the stored path travels in mimeType
                            // instead.
                            item.mimeType = newOtherFile.absolutePath
                            if (storingListener != null)
                                storingListener!!.onItemStored(item)
                        }
                    }
                }
                // 7 marks the item as processed
                content.storingState = 7
            }
            // Removing the entry notifies IdLogger; once no task remains, the map is empty, which
            // is the state the empty listener reacts to.
            tasks.remove(taskId)
        }

        /**
         * Creates the private folder if needed and picks a file name that overwrites nothing.
         */
        private fun targetFile(folder: String, name: String): File {
            val targetFolder = getDir(folder, Context.MODE_PRIVATE)
            targetFolder.mkdirs()
            return freeFile(targetFolder, name)
        }

        /**
         * Both paths are resolved canonically, so a display name such as "../x" that lands outside
         * the folder is refused; any resolution error also returns false.
         */
        private fun isInsideFolder(folder: String, target: File): Boolean {
            return try {
                val base = getDir(folder, Context.MODE_PRIVATE).canonicalFile
                target.canonicalFile.parentFile == base
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Returns true only when a descriptor opened and neither the copy nor the optional delete
         * threw.
         */
        private fun copyUri(uri: Uri, target: File): Boolean {
            try {
                // A null descriptor means nothing was copied.
                contentResolver.openFileDescriptor(uri, "r")?.use { parcelFile ->
                    FileInputStream(parcelFile.fileDescriptor).use { reader ->
                        FileOutputStream(target, false).use { writer ->
                            var count: Int
                            val buffer = ByteArray(16384)
                            while (true) {
                                count = reader.read(buffer)
                                if (count == -1) break
                                writer.write(buffer, 0, count)
                            }
                        }
                    }
                    // Delete_after: the picked original goes once it is copied.
                    if (getSharedPreferences("Application", Context.MODE_PRIVATE).getString("Delete_after", "null") == "TRUE")
                        // URIs with the file scheme are deleted from disk directly; any other
                        // scheme goes through the content resolver.
                        if (uri.scheme == "file") File(uri.path!!).delete() else contentResolver.delete(uri, null, null)
                } ?: return false
            } catch (e: Exception) {
                return false
            }
            return true
        }

        fun isIncomplete(file: File): Boolean{
            // Matching is by display name only, so a copy saved as "a(4).jpg" for "a.jpg" is not
            // found and the method returns false.
            val item = items.firstOrNull { it.displayName == file.name } ?: return false
            return item.storingState != 7
        }

        fun showStoringItem(item: StoringItem) {
            val builder = NotificationCompat.Builder(this@ServiceStoring, Secure.folderName)
            builder.setContentTitle(item.name)
            builder.setSmallIcon(R.drawable.ic_lock_black)
            builder.setOngoing(true)
            builder.setOnlyAlertOnce(true)
            builder.priority = NotificationCompat.PRIORITY_LOW
            // Uses the same id 230 as the service's other notifications, so this updates the shown
            // notification rather than adding one.
            startForeground(230, builder.build())
        }
    }

    inner class LocalBinder : Binder() {
        fun getService() = this@ServiceStoring
    }

    interface StoringListener {
        fun onItemStored(item: StoringItem)
        fun onComplete()
    }

    interface GalleryListener {
        fun onFileCopied(item: Thumbnail)
        fun onComplete()
    }

    /**
     * Both actions share request code 0, but their intents differ in action, so each gets its own
     * PendingIntent rather than overwriting the other under FLAG_UPDATE_CURRENT.
     */
    private fun actionIntent(action: String) =
        PendingIntent.getService(this, 0,
            intent(ServiceStoring::class.java).apply { this.action = action },
            PendingIntent.FLAG_UPDATE_CURRENT)

    private fun nextId() = ++idCounter

    /**
     * True when any task still in tasks lists the file's name as unprocessed; finished tasks have
     * already left the map.
     */
    fun isPending(file: File): Boolean{
        for(task in tasks.values){
            if(task.isIncomplete(file)) return true
        }
        return false
    }

    fun setStoringListener(storingListener: StoringListener) {
        this.storingListener = storingListener
        // Reports completion as soon as the listener is registered, even while tasks are still
        // running.
        storingListener?.onComplete()
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        running = true
        // From Android O onward, the channel must exist before startForeground posts a
        // notification on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(Secure.folderName, getString(
                R.string.service_storing
            ),
                NotificationManager.IMPORTANCE_HIGH
            )
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                channel
            )
        }
        val builder = NotificationCompat.Builder(applicationContext, Secure.folderName)
        builder.setContentTitle(getString(R.string.service_storing))
        builder.setSmallIcon(R.drawable.ic_lock_black)
        builder.setOngoing(true)
        builder.setOnlyAlertOnce(true)
        builder.priority = NotificationCompat.PRIORITY_LOW
        startForeground(230, builder.build())
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
    }

    /**
     * "cn" and "ln" come from the finished notification's actions; any other action leaves the
     * service running.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        when(intent.action){
            "cn" -> {
                stopForeground(true)
                stopSelf()
            }
            "ln" -> {
                // Opens the app's own launch activity before the service stops.
                startActivity(packageManager.getLaunchIntentForPackage("jalveria.secure"))
                stopForeground(true)
                stopSelf()
            }
        }
        // The system does not restart the service if it is killed.
        return Service.START_NOT_STICKY
    }

    fun setGalleryListener(listener: GalleryListener?){
        galleryListener = listener
    }

    fun startStoring(content: List<MediaFile>) {
        val task = StoringTask(nextId(), content)
        // The task is registered before execute, so isPending sees it and the final remove finds
        // its entry.
        tasks[task.taskId] = task
        task.execute()
    }

    /**
     * A call made while a run is active returns without doing anything.
     */
    fun updateGallery() = galleryUpdater.execute()
}
