/*
 * Runs a bottom-sheet music player inside the host activity's layout and keeps it in step with
 * MediaPlayerService through a bound connection. The constructor wires every button, the seek bar
 * and the sheet callbacks, then binds if the service is already running or hides the sheet if it
 * is not. Once bound, the service's PlaybackListener pushes song changes and progress back here,
 * and those update the titles, covers, seek bar and play/pause icons and decide whether the sheet
 * may be swiped away. mediaPlayerService and bound are set only by the connection callbacks, and
 * many handlers dereference mediaPlayerService with !!, so they need a bound service. Callers use
 * playSong to start or switch tracks, resumeService to rebind, and pauseService to stop playback.
 */
package jalveria.secure.dialogs

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import jalveria.secure.DeleteTask
import jalveria.secure.FileSharer
import jalveria.secure.FileUnlocker
import jalveria.secure.MediaPlayerService
import jalveria.secure.R
import jalveria.secure.media.AudioTrack
import jalveria.secure.media.FileCache
import jalveria.secure.tools.coroutine
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SongBottomSheet(
    private val activity: AppCompatActivity,
    lifecycle: LifecycleCoroutineScope
) {
    /**
     * Each view is looked up on first access and then cached, so the lookup runs against whatever
     * content view the activity has at that moment rather than at construction.
     */
    private val sheetVerView by lazy { activity.findViewById<View>(R.id.sheet_ver) }
    private val seekBar by lazy { activity.findViewById<SeekBar>(R.id.seek) }
    private val playPauseButton by lazy { activity.findViewById<ImageButton>(R.id.playpause) }
    private val playPauseCompactButton by lazy { activity.findViewById<ImageButton>(R.id.playpause_c) }
    private val playControl by lazy { activity.findViewById<LinearLayout>(R.id.playControl) }
    private val playShow by lazy { activity.findViewById<RelativeLayout>(R.id.playShow) }
    private val sheetImage by lazy { activity.findViewById<ImageView>(R.id.sheetImage) }
    private val sheetImageCompact by lazy { activity.findViewById<ImageView>(R.id.sheetImage_c) }
    private val sheetTitle by lazy { activity.findViewById<TextView>(R.id.sheetTitle) }
    private val sheetArtist by lazy { activity.findViewById<TextView>(R.id.sheetArtist) }
    private val sheetTitleCompact by lazy { activity.findViewById<TextView>(R.id.sheetTitle_c) }
    private val sheetArtistCompact by lazy { activity.findViewById<TextView>(R.id.sheetArtist_c) }
    /**
     * Track metadata is cached under a "songs" folder in the external cache dir; the !! throws if
     * the activity has no external cache dir, which happens when shared storage is unavailable.
     */
    private val songCache by lazy {
        FileCache<AudioTrack>(
            File(activity.externalCacheDir!!.absolutePath + "/songs")
        )
    }

    private val sheetBehavior by lazy {
        BottomSheetBehavior.from(activity.findViewById<LinearLayout>(R.id.sheet_song))
    }
    /**
     * Read fresh on every access from the service's own flag, so it can be true while this sheet
     * is not yet bound.
     */
    private val isServiceRunning get() = MediaPlayerService.isRunning
    private var mediaPlayerService: MediaPlayerService? = null

    /**
     * Set to true only after onServiceConnected finishes attaching the listener; pauseService
     * checks it before stopping.
     */
    private var bound: Boolean = false
    /**
     * Held lazily as a single instance because unbindService must receive the same
     * ServiceConnection object that was passed to bindService.
     */
    private val serviceConnection: ServiceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                // The cast only works when the service runs in this process and returns its
                // LocalBinder.
                val binder = service as MediaPlayerService.LocalBinder
                mediaPlayerService = binder.getService()
                binder.getService().setListener(object : MediaPlayerService.PlaybackListener {
                    // Pause and stop update the sheet and return early; any unrecognised action is
                    // ignored without touching the UI.
                    override fun onSongChanged(action: String) {
                        // Play, next and previous fall through to refresh the shown song
                        when (action) {
                            "action_play" -> {}
                            "action_next" -> {}
                            "action_previous" -> {}
                            "action_pause" -> {
                                sheetBehavior.isHideable = true
                                playPauseCompactButton.setImageResource(R.drawable.play)
                                playPauseButton.setImageResource(R.drawable.play)
                                return
                            }
                            "action_stop" -> {
                                // unbindService throws if this connection is not currently
                                // registered, so the failure is only logged.
                                try {
                                    activity.unbindService(serviceConnection)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                NotificationManagerCompat.from(activity).cancel(552)
                                sheetBehavior.isHideable = true
                                // Hideable is set first because the behavior only accepts the
                                // hidden state on a hideable sheet.
                                sheetBehavior.state =BottomSheetBehavior.STATE_HIDDEN
                                return
                            }
                            else -> return
                        }
                        // Applies the collapse and hideable rules again after showSong, since
                        // showSong only clears hideable when the sheet is not expanded; this makes
                        // an expanded sheet non-hideable as well.
                        showSong(mediaPlayerService!!.currentPath)
                        if (sheetBehavior.state != STATE_EXPANDED)
                            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        sheetBehavior.isHideable = false
                        playPauseCompactButton.setImageResource(R.drawable.pause)
                        playPauseButton.setImageResource(R.drawable.pause)
                    }


                    // Progress uses the same unit as seekBar.max, which showSong sets from the
                    // track duration; the animated overload exists only from API 24.
                    override fun onProgress(progress: Int) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            seekBar.setProgress(progress, true)
                        } else {
                            seekBar.progress = progress
                        }

                    }
                })
                bound = true
            }

            override fun onServiceDisconnected(className: ComponentName) {
                bound =false
                mediaPlayerService = null
            }
        }
    }

    private val nextClickListener by lazy {
        View.OnClickListener {
            mediaPlayerService?.playNext()
        }
    }
    private val previousClickListener by lazy {
        View.OnClickListener {
            mediaPlayerService?.playPrevious()
        }
    }

    init {
        activity.findViewById<ImageButton>(R.id.b_next).setOnClickListener(nextClickListener)
        activity.findViewById<ImageButton>(R.id.b_preview)
            .setOnClickListener(previousClickListener)
        // The toggle reads isPlaying through !!, so tapping play/pause before the service is bound
        // throws.
        coroutine(Dispatchers.Main) {
            View.OnClickListener {
                // While playing, a tap shows the play icon, pauses and lets the sheet be swiped
                // away; while paused, it shows pause, resumes and pins the sheet.
                when (mediaPlayerService!!.isPlaying) {
                    true -> {
                        playPauseCompactButton.setImageResource(R.drawable.play)
                        playPauseButton.setImageResource(R.drawable.play)
                        mediaPlayerService?.pausePlayback()
                        sheetBehavior.isHideable = true
                    }
                    else -> {
                        playPauseCompactButton.setImageResource(R.drawable.pause)
                        playPauseButton.setImageResource(R.drawable.pause)
                        mediaPlayerService?.startPlayback()
                        sheetBehavior.isHideable = false
                    }
                }
            }.apply {
                playPauseButton.setOnClickListener(this)
                playPauseCompactButton.setOnClickListener(this)
            }
        }
        activity.findViewById<ImageButton>(R.id.b_next_c).setOnClickListener(nextClickListener)
        activity.findViewById<ImageButton>(R.id.b_preview_c)
            .setOnClickListener(previousClickListener)
        // This handler changes no views itself; it only asks the service to stop.
        activity.findViewById<ImageButton>(R.id.b_close).setOnClickListener {
            mediaPlayerService?.stopPlayback()
        }
        // Deletes the file the service is currently playing, collapsing the sheet just before the
        // deletion runs; the completion listener only writes a log line.
        activity.findViewById<ImageButton>(R.id.action_delete).setOnClickListener {
            val deleteTask = DeleteTask(activity)
            deleteTask.addFile(File(mediaPlayerService!!.currentPath))
            deleteTask.setPreExecuteListener {
                setSheetState(STATE_COLLAPSED)
            }
            deleteTask.setPostExecuteListener(DialogLogListener)
            deleteTask.build()

        }
        activity.findViewById<ImageButton>(R.id.action_share).setOnClickListener {
            val sharer = FileSharer(activity)
            sharer.addFile(File(mediaPlayerService!!.currentPath))
            sharer.share()
        }
        activity.findViewById<ImageButton>(R.id.action_unlock)
            .setOnClickListener {
                val unlocker = FileUnlocker(activity)
                unlocker.addFile(File(mediaPlayerService!!.currentPath))
                unlocker.unlock()
            }


        coroutine(Dispatchers.Main) {
            // Only drags by the user are forwarded to seek; updates from onProgress arrive with
            // fromUser false, so they never feed back into the service.
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    if (fromUser) {
                        mediaPlayerService!!.seek(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // Giving playShow a click listener makes it consume taps, so touches on the expanded
            // area do not reach views underneath.
            playShow.setOnClickListener(DoNothingClickListener)
            sheetBehavior.addBottomSheetCallback(object : BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Offset runs from 0 when collapsed to 1 when expanded, so at 0.25 playControl
                    // has alpha 0.75 and playShow 0.25; negative offsets, between collapsed and
                    // hidden, are ignored and both alphas keep their collapsed values.
                    if (slideOffset >= 0) {
                        playControl.alpha = 1 - slideOffset
                        playShow.alpha = slideOffset
                    }
                }

                // Only collapsed and hidden change sheetVerView; every other state leaves its
                // visibility as it was.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        STATE_COLLAPSED -> sheetVerView.visibility = View.VISIBLE
                        STATE_HIDDEN -> sheetVerView.visibility = View.GONE
                    }
                }
            })
        }
        // Same bind-or-hide decision as resumeService, with the hide step launched on the main
        // dispatcher.
        if (isServiceRunning) {
            val intent = Intent(activity, MediaPlayerService::class.java)
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } else {
            coroutine(Dispatchers.Main) {
                sheetBehavior.isHideable = true
                sheetBehavior.state = STATE_HIDDEN
            }
        }
    }

    /**
     * Exposes the raw BottomSheetBehavior state constant, such as STATE_EXPANDED or STATE_HIDDEN.
     */
    val sheetState: Int get() = sheetBehavior.state

    private object DialogLogListener : DeleteTask.PostExecuteListener {
        override fun onPostExecute() {
            Log.d("SecureFolder", "ShowDialog: ")
        }
    }

    private object DoNothingClickListener :View.OnClickListener {
        override fun onClick(v: View?) {}
    }

    /**
     * Runs when the listener reports a play, next or previous action; it fills the full and
     * compact views from the same AudioTrack.
     */
    private fun showSong(path: String) {
        sheetVerView.visibility = View.VISIBLE
        playPauseCompactButton.setImageResource(R.drawable.pause)
        playPauseButton.setImageResource(R.drawable.pause)
        if (sheetBehavior.state != STATE_EXPANDED) {
            sheetBehavior.state = STATE_COLLAPSED
            sheetBehavior.isHideable = false
        }
        // Metadata comes through songCache; duration must be non-null, and it becomes seekBar.max
        // so service progress values map directly onto the bar.
        AudioTrack.fromPath(songCache, path).apply {
            sheetTitle.text = title
            sheetArtist.text = artist
            seekBar.max = duration!!.toInt()
            sheetTitleCompact.text = title
            sheetArtistCompact.text = artist
            // When the track has no cover, the default songs drawable is decoded again for each
            // image view.
            sheetImage.setImageBitmap(
                cover ?: BitmapFactory.decodeResource(
                    activity.resources,
                    R.drawable.songs
                )
            )
            sheetImageCompact.setImageBitmap(
                cover ?: BitmapFactory.decodeResource(
                    activity.resources,
                    R.drawable.songs
                )
            )
        }

    }

    /**
     * Each call issues a fresh bindService; the hide step is switched onto the main thread because
     * callers may suspend from other dispatchers.
     */
    suspend fun resumeService() {
        if (isServiceRunning) {
            val intent = Intent(activity, MediaPlayerService::class.java)
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } else {
            withContext(Dispatchers.Main) {
                sheetBehavior.isHideable = true
                sheetBehavior.state = STATE_HIDDEN
            }
        }
    }

    /**
     * Sets the behavior state directly, so STATE_HIDDEN only takes effect while the sheet is
     * hideable.
     */
    fun setSheetState(state: Int) {
        sheetBehavior.state = state
    }

    /**
     * A running service must already be bound here because of the !!; otherwise the service is
     * started in the foreground with the path in the "songPath" extra and bound, and the sheet
     * fills in once the listener reports the song.
     */
    fun playSong(songPath: String) {
        if (isServiceRunning) {
            mediaPlayerService!!.playSong(songPath)
        } else {
            val intent = Intent(activity, MediaPlayerService::class.java)
            intent.putExtra("songPath", songPath)
            ContextCompat.startForegroundService(activity, intent)
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Despite the name, this stops playback, and does nothing unless the service is both running
     * and bound.
     */
    fun pauseService() {
        if (isServiceRunning && bound) {
            mediaPlayerService?.stopPlayback()
        }
    }

    /**
     * Looks the id up in the activity's layout, with the view type taken from the caller's
     * expected type.
     */
    fun <T : View> findViewById(id: Int): T = activity.findViewById(id)
}
