/*
 * Plays one video from the intent's path, with a play/pause button and a seek bar kept in step.
 * Once the VideoView is prepared, the seek bar's range becomes the duration in milliseconds. The
 * Auto_play_v and Auto_repeat_v preferences decide whether play() runs on preparation and on
 * completion. play() and pause() swap the button icon, and play() restarts progressRunnable on the
 * main-thread handler. onPause pauses playback when the screen leaves the foreground.
 */
package jalveria.secure

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity

/**
 * Plays the video named by "Path". Auto-play and auto-repeat are the VideoSettings values.
 */
class VideoPlayerActivity : AppCompatActivity() {
    private val videoView by lazy { findViewById<VideoView>(R.id.fragment_video) }
    private val playButton by lazy { findViewById<ImageButton>(R.id.b_play) }
    private val seekBar by lazy { findViewById<SeekBar>(R.id.videoSeek) }
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val preferences by lazy { getSharedPreferences("Application", MODE_PRIVATE) }

    /**
     * Moves the seek bar to the playback position every second while the video plays.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            seekBar.progress = videoView.currentPosition
            // The progress is set once more before the loop stops, so after a pause or the end the
            // bar still shows the last position.
            if (videoView.isPlaying)
                handler.postDelayed(this, 1000L)
        }
    }

    private fun play() {
        videoView.start()
        playButton.setImageResource(R.drawable.pause)
        // Removing before posting keeps a single loop alive when play() runs while a post is still
        // pending, as on a tap or an auto-repeat.
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
    }

    private fun pause() {
        videoView.pause()
        playButton.setImageResource(R.drawable.play)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        val path = intent.getStringExtra("Path") ?: ""
        // A video opened from the trash stays out of the recent list.
        if (!intent.getBooleanExtra("Trash", false))
            RecentStore.getInstance().addRecent(path, 1)
        videoView.setVideoPath(path)
        videoView.setOnPreparedListener {
            seekBar.max = it.duration
            // Without auto-play the first frame is shown instead of a blank view.
            if (preferences.getBoolean("Auto_play_v", false)) play() else it.seekTo(1)
        }
        videoView.setOnCompletionListener {
            if (preferences.getBoolean("Auto_repeat_v", false)) play()
            else playButton.setImageResource(R.drawable.play)
        }
        playButton.setOnClickListener {
            if (videoView.isPlaying) pause() else play()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The progress set by progressRunnable also lands here with fromUser false;
                // seeking on it would jump the video back.
                if (fromUser)
                    videoView.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) { }
            override fun onStopTrackingTouch(seekBar: SeekBar) { }
        })
    }

    override fun onPause() {
        super.onPause()
        pause()
    }
}
