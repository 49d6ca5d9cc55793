/*
 * Shows media handed to the app, from a "uris" extra or from ACTION_SEND / ACTION_SEND_MULTIPLE
 * streams, as swipeable pages in a ViewPager2, lets the user tick which items to keep, and passes
 * the ticked items to a bound ServiceStoring when the floating button is pressed. onCreate wires
 * the pager and checkbox, then loads at once or first asks for storage permission. ContentsLoader
 * builds the page list on an IO coroutine and appends it to contents on the main thread.
 * ContentAdapter records audio and video holders by position so the page callback and
 * progressRunnable can reach them. One MediaPlayer serves every audio page and is released in
 * onDestroy.
 */
package jalveria.secure

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.clans.fab.FloatingActionButton
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import jalveria.secure.tools.log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.concurrent.TimeUnit

class ReceiverActivity : AppCompatActivity() {
    
    private val pager: ViewPager2 by lazy { findViewById(R.id.container) }
    /**
     * Pages in display order, including inserted ad pages of type 5; the adapter's positions index
     * straight into this list, and ContentsLoader appends to it only on the main thread.
     */
    private val contents: ArrayList<MediaFile> by lazy { ArrayList<MediaFile>() }
    private val checkBox: CheckBox by lazy { findViewById(R.id.ischeck) }
    private val nameView: TextView by lazy { findViewById(R.id.NameFile) }
    /**
     * Used for the first request and for every re-request; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private val  permissionRequestCode = 11
    /**
     * Set when the connection connects and cleared on disconnect; while it is null,
     * finishWithStoring skips the storing call and simply finishes.
     */
    private var storing: ServiceStoring? = null

    /**
     * Counts denied permission results; on the third the activity goes back instead of asking
     * again.
     */
    private var permissionDenials = 0
    private val adapter by lazy { ContentAdapter(this) }

    /**
     * Bound to the main looper, so progressRunnable runs on the UI thread and may touch views and
     * the player.
     */
    private val handler : Handler by lazy { Handler(Looper.getMainLooper()) }


    /**
     * Shared by all audio pages; loadAudio gives it the selected page's source, and it is released
     * in onDestroy.
     */
    private val mediaPlayer by lazy { MediaPlayer() }

    /**
     * The same instance is passed to bindService in onStart and to unbindService in onDestroy; the
     * lazy delegate keeps it a single object.
     */
    private val connection by lazy { object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast only holds when the service returns its LocalBinder, as a service bound in
            // the same process does.
            val binder = service as ServiceStoring.LocalBinder
            storing = binder.getService()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            storing = null
        }
    }
    }
    
    /**
     * Gives the shared player the selected audio page as its source and prepares it synchronously
     * on the calling thread. On IOException the trace is printed and the player is left without a
     * prepared source.
     */
    private fun loadAudio(audioUri: Uri) {
        if(mediaPlayer.isPlaying)
            mediaPlayer.stop()
        
        // MediaPlayer only accepts setDataSource in the idle state, which reset returns it to from
        // any earlier state.
        mediaPlayer.reset()
        try {
            mediaPlayer.setDataSource(this, audioUri)
            mediaPlayer.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        
    }

    private val contentsLoader by lazy { ContentsLoader() }

    /**
     * Moves back one page; on the first page nothing happens.
     */
    private fun previousPage() {
        if ((pager.currentItem - 1) >= 0) {
            pager.currentItem -= 1
        }
    }

    /**
     * Leaves the player idle, so the next audio page needs loadAudio before it can play.
     */
    private fun stopPlayer() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.reset()
    }

    /**
     * Sends a copy of the ticked non-ad pages to the service. For example, pages [image ticked,
     * ad, audio unticked, video ticked] pass [image, video].
     */
    private fun finishWithStoring() {
        storing?.apply {
            startStoring(ArrayList(contents.filter { it.type != 5 && it.isChecked }))
        }
        // onDestroy undoes the binding.
        finish()
    }

    /**
     * Moves forward one page; on the last page nothing happens.
     */
    private fun nextPage() {
        if ((pager.currentItem + 1) < contents.size) {
            pager.currentItem += 1
        }
    }
    
    /**
     * Reads "myTheme" from the "Application" preferences and overlays the matching style with
     * force set; a missing value yields "null", which, like any unknown name, leaves the base
     * theme unchanged.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        val themeName = getSharedPreferences("Application",
            Context.MODE_PRIVATE).getString("myTheme","null")
        if (themeName != null) {
            when(themeName){
                "default" -> theme?.applyStyle(R.style.default_style, true)
                "red" -> theme?.applyStyle(R.style.red,true)
                "green" -> theme?.applyStyle(R.style.green,true)
                "yellow" -> theme?.applyStyle(R.style.yellow,true)
                "dark" -> theme?.applyStyle(R.style.dark,true)
            }
        }
        return theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_sharing)
        // Before ContentsLoader has delivered pages the button does nothing.
        findViewById<FloatingActionButton>(R.id.fab_storing).setOnClickListener {
            if (contents.isNotEmpty()) finishWithStoring()
        }
        checkBox.isChecked = true
        pager.adapter = adapter
        // Writes the tick into the current page's file. The bounds check covers the empty list
        // before loading ends. Setting checkBox.isChecked in onPageSelected also fires this,
        // writing the file's own value back.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            val index = pager.currentItem
            if (index < contents.size && index >= 0) {
                contents[index].isChecked = isChecked
            }
        }
        // Page shown before the current selection, so its holder can be reset; it starts at the
        // first page.
        var previousPosition = 0
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val file = contents[position]
                // Non-ad pages show their name and their own tick state; selecting an audio page
                // reloads the shared player with that page's uri, while ad pages hide both views.
                if (file.type != 5) {
                    if (file.type == 3)
                        loadAudio(file.uri)
                    nameView.visibility = View.VISIBLE
                    nameView.text = file.displayName
                    checkBox.visibility = View.VISIBLE
                    checkBox.isChecked = file.isChecked
                } else {
                    checkBox.visibility = View.INVISIBLE
                    nameView.visibility = View.INVISIBLE
                }
                // Resets the page being left. The shared player is stopped only when the new page
                // is not audio, since for an audio page loadAudio has already stopped and reset
                // it. Going from audio page 2 to audio page 3, for example, skips stopPlayer.
                val oldHolder = adapter.holderAt(previousPosition)
                if (oldHolder != null) {
                    if (oldHolder is AudioViewHolder) {
                        if (file.type != 3)
                            stopPlayer()
                        oldHolder.playerView.stop()
                        oldHolder.playerView.setProgress(0)
                        oldHolder.seekBar.progress = 0
                        oldHolder.playButton.setImageResource(R.drawable.play)
                    } else if (oldHolder is VideoViewHolder) {
                        oldHolder.videoView.pause()
                        oldHolder.playButton.setImageResource(R.drawable.play_white)
                    }
                }
                // Hides navigation at the ends: with 4 pages, position 3 hides next and position 0
                // hides previous. A page not yet bound gives null here, and its buttons keep their
                // earlier visibility.
                val currentHolder = adapter.holderAt(position)
                if (currentHolder != null) {
                    if (currentHolder is AudioViewHolder) {
                        if (position == contents.size - 1) {
                            currentHolder.nextButton.visibility = View.INVISIBLE
                        } else {
                            currentHolder.nextButton.visibility = View.VISIBLE
                        }
                        if (position == 0) {
                            currentHolder.previousButton.visibility = View.INVISIBLE
                        } else {
                            currentHolder.previousButton.visibility = View.VISIBLE
                        }
                    } else if (currentHolder is VideoViewHolder) {
                        if (position == contents.size - 1) {
                            currentHolder.nextButton.visibility = View.INVISIBLE
                        } else {
                            currentHolder.nextButton.visibility = View.VISIBLE
                        }
                        if (position == 0) {
                            currentHolder.previousButton.visibility = View.INVISIBLE
                        } else {
                            currentHolder.previousButton.visibility = View.VISIBLE
                        }
                    }
                }
                previousPosition = position
            }
        })
        // Only the write permission is checked; when it is missing both storage permissions are
        // requested and loading waits for onRequestPermissionsResult.
        val hasWritePermission =
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
        if (hasWritePermission)
            contentsLoader.execute(intent)
        else
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ), permissionRequestCode
            )
    }

    /**
     * Pauses before release and removes pending progress callbacks so progressRunnable does not
     * run against a released player. unbindService throws when no binding is registered, which is
     * logged instead of crashing.
     */
    override fun onDestroy() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
        mediaPlayer.release()
        handler.removeCallbacks(progressRunnable)
        try {
            unbindService(connection)
        } catch (ex: Exception) { log(ex) }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Only the first result, the write permission, decides. Deny, deny, deny: the first
            // two denials re-request while the permission is still missing, and the third leaves
            // through super.onBackPressed.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                permissionDenials++
                if (permissionDenials >= 3) {
                    super.onBackPressed()
                    return
                }
                if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode)
                    return
                }
                return
            }
            // Granted: the loader builds the pages from the launching intent.
            contentsLoader.execute(intent)
        }
    }

    /**
     * Loads pages at most once at a time: running blocks a second execute until the coroutine
     * completes.
     */
    inner class ContentsLoader {
        private var running = false
        fun execute(intent: Intent) {
            if (!running) {
                running = true
                lifecycleScope.launch(Dispatchers.IO) {
                    // Pages are gathered here and join the shown list on the main thread, which
                    // reads it.
                    val contents = ArrayList<MediaFile>()
                    // The "uris" extra takes precedence; the send actions are read only when it is
                    // absent and the intent has a type.
                    intent.let {
                        val action = it.action
                        val type = it.type
                        val uris = it.getParcelableArrayListExtra<Uri>("uris")

                        // an ad page (type 5) is inserted after every ten items
                        var count = 0
                        if (uris != null) {
                            // Before the 11th item count is 10, so an ad page goes in and count
                            // restarts at 1 for that item. For 25 uris the pages are items 1-10,
                            // ad, 11-20, ad, 21-25: 27 pages.
                            uris.forEach {
                                if (count == 10) {
                                    contents += MediaFile(5)
                                    count = 1
                                } else count++
                                contents += MediaFile(it, this@ReceiverActivity)
                            }
                        } else if (Intent.ACTION_SEND == action && type != null) {
                            (it.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.run {
                                contents += MediaFile(this, this@ReceiverActivity)
                            }
                        } else if (Intent.ACTION_SEND_MULTIPLE == action && type != null) {
                            (it.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))?.forEach {
                                if (count == 10) {
                                    contents += MediaFile(5)
                                    count = 1
                                } else
                                    count++
                                contents += MediaFile(it, this@ReceiverActivity)
                            }
                        }
                        // page types: 1 image, 2 video, 3 audio, 4 other, 5 ad
                        contents.forEach {
                            // Ad pages keep type 5; all others are typed by mime type, so an
                            // unlisted type such as application/pdf becomes 4.
                            if (it.type == 5) return@forEach
                            when (it.mimeType) {
                                "image/jpeg",
                                "image/tiff",
                                "image/webp",
                                "image/bmp",
                                "image/png",
                                "image/svg+xml" -> it.type = 1
                                "ads" -> it.type = 5
                                "audio/x-ms-wma",
                                "audio/x-aiff",
                                "audio/x-aac",
                                "audio/x-wav",
                                "audio/ogg",
                                "audio/x-mpegurl",
                                "audio/midi",
                                "audio/mpeg",
                                "audio/webm" -> it.type = 3
                                "video/3gpp",
                                "video/h264",
                                "video/mpeg",
                                "video/webm",
                                "video/mp4",
                                "video/quicktime",
                                "video/ogg" -> it.type = 2
                                else -> it.type = 4
                            }
                        }
                        // Short lists get one trailing ad page: 1 shared image gives 2 pages, 10
                        // uris give 11, while 11 uris already make 12 pages and get none.
                        if (contents.size <= 10) {
                            contents += MediaFile(5)
                        }
                        // The local list shadows the property, hence the qualified name; appending
                        // and notifying run on the main thread where the adapter reads contents.
                        withContext(Dispatchers.Main) {
                            this@ReceiverActivity.contents += contents
                            adapter.notifyDataSetChanged()
                        }
                    }
                }.invokeOnCompletion { running = false }
            }
        }
    }

    /**
     * Runs on every start; starting the service as a foreground service before binding keeps it
     * running beyond this binding.
     */
    override fun onStart() {
        super.onStart()
        // The service is started and then bound, so it keeps running after this activity unbinds
        // in onDestroy.
        lifecycleScope.launch(Dispatchers.Default) {
            Intent(applicationContext, ServiceStoring::class.java).let {
                ContextCompat.startForegroundService(applicationContext, it)
                bindService(it, connection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * Set by startProgressUpdates and cleared by the audio and video pause buttons;
     * progressRunnable stops reposting once it is false.
     */
    private var playbackActive = false

    /**
     * Removing first keeps a single queued loop even when play is pressed repeatedly.
     */
    fun startProgressUpdates() {
        playbackActive = true
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
    }
    
    /**
     * Every second the seek bar of the current page is moved to the playback position in
     * milliseconds. The loop stops when playbackActive is false, or once the audio player or the
     * video is no longer playing.
     */
    private val progressRunnable by lazy { object : Runnable {
        override fun run() {
            if (playbackActive) {
                val position = pager.currentItem
                // On an image, ad or other page holderAt gives null, neither branch matches, and
                // the loop keeps reposting every second while playbackActive stays true.
                adapter.holderAt(position).run {
                    when (this) {
                        is AudioViewHolder -> {
                            if(mediaPlayer.isPlaying){
                                // The animated setProgress overload exists only from API 24 (N);
                                // older versions set progress directly.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    seekBar.setProgress(mediaPlayer.currentPosition,true)
                                else
                                    seekBar.progress = mediaPlayer.currentPosition
                            }
                            else
                                return
                        }
                        is VideoViewHolder -> {
                            if(!videoView.isPlaying) return
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                seekBar.setProgress(videoView.currentPosition,true)
                            else
                                seekBar.progress = videoView.currentPosition
                        }
                    }
                }
                handler.postDelayed(this, 1000L)
            }
        }
    }
    }

    /**
     * View types equal the page type codes, and the adapter doubles as the click listener for the
     * next and previous buttons of media holders.
     */
    inner class ContentAdapter(private val activity: ReceiverActivity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
        private val inflater by lazy { LayoutInflater.from(activity) }

        /**
         * Each bind overwrites the entry for its position: audio and video pages store their
         * holder, every other kind stores null.
         */
        private val holders by lazy { HashMap<Long, RecyclerView.ViewHolder?>() }

        override fun getItemViewType(position: Int): Int {
            return contents[position].type
        }

        override fun getItemCount(): Int {
            return contents.size
        }

        /**
         * Null for positions not yet bound and for non-media pages.
         */
        fun holderAt(position: Int): RecyclerView.ViewHolder? = holders[getItemId(position)]

        /**
         * The request is built on IO, but loadAd is called on the main thread because AdView is a
         * view.
         */
        private fun loadAds(holder: AdViewHolder) {
            lifecycleScope.launch(Dispatchers.IO) {
                val adRequest = AdRequest.Builder().build()
                withContext(Dispatchers.Main) {
                    holder.adView.loadAd(adRequest)
                }
            }
        }

        private fun bindImage(holder: ImageViewHolder, position: Int) {
            holder.image.setImage(ImageSource.uri(contents[position].uri))
        }

        /**
         * The icon is picked from the file's mime type through FileTypeUtils.
         */
        private fun bindOther(holder: OtherViewHolder, position: Int) {
            val file = contents[position]
            holder.nameView.text = file.displayName
            holder.iconView.setImageResource(
                FileTypeUtils.getFileIconRes(
                    FileTypeUtils.getExtensionOrName(
                        file.mimeType
                    )
                )
            )
        }

        /**
         * The play button toggles the shared player, which holds whatever loadAudio last set, the
         * selected audio page. Metadata is read synchronously here. A duration of "215000" gives
         * seekBar max 215000 milliseconds and playerView max 215 seconds.
         */
        private fun bindAudio(holder: AudioViewHolder, position: Int) {
            val meta = MediaMetadataRetriever()
            val options = BitmapFactory.Options()

            holder.playButton.setOnClickListener {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                    playbackActive = false
                    holder.playerView.stop()
                    holder.playButton.setImageResource( R.drawable.play)
                } else {
                    mediaPlayer.start()
                    startProgressUpdates()
                    holder.playerView.start()
                    holder.playButton.setImageResource( R.drawable.pause)
                }
            }

            meta.setDataSource(activity,contents[position].uri)
            // Falls back to the songs drawable when the file has no embedded picture.
            val cover: Bitmap? = meta.embeddedPicture.run {
                if (this != null) {
                    BitmapFactory.decodeByteArray(this,0,this.size, options)
                } else{
                    BitmapFactory.decodeResource(activity.resources, R.drawable.songs)
                }
            }
            // A missing or empty duration becomes 0, leaving both maxima at 0.
            val duration = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.
            run { if(!this.isNullOrEmpty()) this.toInt() else 0 } ?: 0
            holder.titleView.text = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
            holder.artistView.text = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            meta.release()
            holder.playerView.setMax(TimeUnit.MILLISECONDS.toSeconds(duration.toLong()).toInt())
            holder.seekBar.max = duration
            holder.playerView.setCoverBitmap(cover)
            holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only drags by the user seek; progress set by progressRunnable has fromUser
                    // false and does not move the player back. Dragging to 90500 seeks to 90500 ms
                    // and shows 90 s.
                    if(fromUser){
                        mediaPlayer.seekTo(progress)
                        holder.playerView.setProgress(TimeUnit.MILLISECONDS.toSeconds(progress.toLong()).toInt())
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) { }
                override fun onStopTrackingTouch(seekBar: SeekBar) { }
            })
        }

        private fun bindVideo(holder: VideoViewHolder, position: Int) {
            holder.videoView.setVideoURI(contents[position].uri)
            // Once the video is prepared the seek bar spans its duration in milliseconds and the
            // position moves to 1 ms.
            holder.videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
                override fun onPrepared(player: MediaPlayer) {
                    holder.seekBar.max = player.duration
                    player.seekTo(1)
                }
            })
            // Pause clears playbackActive, which ends the shared progress loop; start restarts it.
            holder.playButton.setOnClickListener {
                if(holder.videoView.isPlaying){
                    holder.videoView.pause()
                    playbackActive = false
                    holder.playButton.setImageResource(R.drawable.play_white)
                } else{
                    holder.videoView.start()
                    startProgressUpdates()
                    holder.playButton.setImageResource(R.drawable.pause_white)
                }
            }
            holder.videoView.requestFocus()
            holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                // Only user drags seek the video; progressRunnable's updates do not.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if(fromUser)
                        holder.videoView.seekTo(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) { }
                override fun onStopTrackingTouch(seekBar: SeekBar) { }

            })
        }

        override fun onClick(v: View) {
            // Only next and previous buttons register this listener, so every other id counts as
            // previous.
            if (v.id == R.id.b_next_c) {
                nextPage()
            } else {
                previousPage()
            }
        }

        /**
         * The else branch casts to OtherViewHolder, matching onCreateViewHolder, which builds one
         * for type 4 and any unknown code.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ImageViewHolder -> {
                    bindImage(holder, position)
                    holders[getItemId(position)] = null
                }
                is AudioViewHolder -> {
                    bindAudio(holder, position)
                    holders[getItemId(position)] = holder
                }
                is VideoViewHolder -> {
                    bindVideo(holder, position)
                    holders[getItemId(position)] = holder
                }
                is AdViewHolder -> {
                    holders[getItemId(position)] = null
                    loadAds(holder)
                }
                else -> {
                    holders[getItemId(position)] = null
                    bindOther(holder as OtherViewHolder, position)
                }
            }
        }

        /**
         * The id equals the position, so the holders map is keyed by page position.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * viewType is the page type from getItemViewType.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> ImageViewHolder(inflater.inflate(R.layout.fragment_image, parent, false))
                2 -> VideoViewHolder(inflater.inflate(R.layout.fragment_video, parent, false),this)
                3 -> AudioViewHolder(inflater.inflate(R.layout.fragment_audio, parent, false),this)
                5 -> AdViewHolder(inflater.inflate(R.layout.fragment_ads, parent, false))
                else -> OtherViewHolder(inflater.inflate(R.layout.fragment_other, parent, false))
            }
        }
    }

    /**
     * Views are found lazily; the next and previous click listeners are attached only when those
     * properties are first read, which happens in onPageSelected.
     */
    class AudioViewHolder(itemView: View, clickListener: ContentAdapter) :
        RecyclerView.ViewHolder(itemView) {
        val playButton by lazy {
            itemView.findViewById<ImageButton>(R.id.b_play)
        }

        val nextButton by lazy {
            itemView.findViewById<ImageButton>(R.id.b_next_c)
                .apply {
                    setOnClickListener(clickListener)
                }
        }

        val previousButton by lazy {
            itemView.findViewById<ImageButton>(R.id.b_preview_c)
                .apply {
                    setOnClickListener(clickListener)
                }
        }

        val playerView by lazy {
            // The loaded-progress colour is applied once, on first access.
            itemView.findViewById<InteractivePlayerView>(R.id.ipv).apply {
                setProgressLoadedColor(Color.BLACK)
            }
        }

        val titleView by lazy {
            itemView.findViewById<TextView>(R.id.sheetTitle_c)
        }

        val artistView by lazy {
            itemView.findViewById<TextView>(R.id.sheetArtist_c)
        }

        val seekBar by lazy {
            itemView.findViewById<AppCompatSeekBar>(R.id.seek)
        }
    }

    /**
     * Same lazy pattern as AudioViewHolder, with its own seek bar id.
     */
    class VideoViewHolder(itemView: View,clickListener: ContentAdapter) : RecyclerView.ViewHolder(itemView) {
        val videoView by lazy {
            itemView.findViewById<VideoView>(R.id.fragment_video)
        }

        val playButton by lazy {
            itemView.findViewById<ImageButton>(R.id.b_play)
        }

        val nextButton by lazy {
            itemView.findViewById<ImageButton>(R.id.b_next_c)
                .apply {
                    setOnClickListener(clickListener)
                }
        }

        val previousButton by lazy {
            itemView.findViewById<ImageButton>(R.id.b_preview_c)
                .apply {
                    setOnClickListener(clickListener)
                }
        }

        val seekBar by lazy {
            itemView.findViewById<AppCompatSeekBar>(R.id.videoSeek)
        }
        
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * EXIF orientation is set on first access, which bindImage triggers before setImage.
         */
        val image by lazy {
            itemView.findViewById<SubsamplingScaleImageView>(R.id.imageView)
                .apply {
                    setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF)
                }
        }
    }

    class OtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView by lazy {
            itemView.findViewById<TextView>(R.id.file_name)
        }

        val sizeView by lazy {
            itemView.findViewById<TextView>(R.id.file_size)
        }

        val iconView by lazy {
            itemView.findViewById<ImageView>(R.id.other_icon)
        }
    }

    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Filled by loadAds when an ad page is bound.
         */
        val adView by lazy {
            itemView.findViewById<AdView>(R.id.adView)
        }
    }
}
