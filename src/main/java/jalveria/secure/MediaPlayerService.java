/*
 * Plays local audio files in a foreground service and exposes control through a media session, a
 * media-style notification and a local binder. A song starts from an intent carrying a songPath
 * extra or from playSong. Each start builds a new session and controller, reads the track tags
 * through a file cache, prepares the MediaPlayer and then asks the controller to play.
 * Notification buttons, pausePlayback and startPlayback send action intents back to the service,
 * and onStartCommand routes them through the controller to the session callback. A bound listener
 * receives action names and, while music plays, the position once a second.
 */
package jalveria.secure;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import jalveria.secure.media.AudioTrack;
import jalveria.secure.media.FileCache;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class MediaPlayerService extends Service  {
    private MediaPlayer mediaPlayer;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat mediaController;
    private Handler handler;
    /**
     * Set true in onCreate and false in onDestroy, so other classes can check whether an instance
     * exists without binding.
     */
    public static boolean isRunning = false;
    private FileCache<AudioTrack> songCache;
    private PlaybackListener listener;
    /**
     * The track last passed to playSong. playNext and playPrevious look it up among the AUDIO
     * directory entries, and getCurrentPath needs it set.
     */
    private File currentFile;
    /**
     * Built in playSong before playback starts; showNotification reads the title, artist and art
     * from it.
     */
    private MediaMetadataCompat metadata;
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // When the player is paused or stopped, the runnable returns without reposting and the
            // loop ends; onPlay and onBind start it again.
            if (!mediaPlayer.isPlaying())
                return;
            if (listener != null) {
                listener.onProgress(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, 1_000); // Update every second
        }
    };

    private void showNotification(NotificationCompat.Action action) {
        // The channel id must match the channel that onCreate creates on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Secure.folderName);

        builder.setOngoing(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setOnlyAlertOnce(true);
        builder.setContentText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        builder.setContentTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        builder.setLargeIcon(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART));
        builder.setSmallIcon(R.drawable.ic_music_note);

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        // The indices follow the order of the addAction calls below: previous, the play or pause
        // action passed in, and next. Close appears only in the expanded view.
        style.setShowActionsInCompactView(0, 1, 2);
        style.setMediaSession(mediaSession.getSessionToken());
        builder.setStyle(style);

        builder.addAction(createAction(R.drawable.ic_previous, "Previous", "action_previous"));
        builder.addAction(action);
        builder.addAction(createAction(R.drawable.ic_next, "Next", "action_next"));
        builder.addAction(createAction(R.drawable.close, "Close", "action_stop"));

        // Called again on each play, pause and skip so the middle button toggles; reusing the same
        // id replaces the shown notification.
        startForeground(0x228, builder.build());
    }

    private NotificationCompat.Action createAction(
            @DrawableRes int iconResId, String title, String actionName) {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(actionName);
        // All actions share request code 1, but their intents differ by action string, so each one
        // gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, 0);
        return new NotificationCompat.Action.Builder(
                iconResId,
                title,
                pendingIntent
        ).build();
    }

    private void handleAction(Intent intent) {
        // No controller means playSong has not run in this instance, so there is nothing to
        // control and the service stops.
        if (mediaController == null) {
            stopSelf();
            return;
        }
        if(intent == null || intent.getAction() == null) return;

        String actionName = intent.getAction();
        // Names are matched ignoring case and sent to the transport controls, which reach the
        // matching session callback below; unknown names do nothing.
        if (actionName.equalsIgnoreCase("action_play"))
            mediaController.getTransportControls().play();
        else if (actionName.equalsIgnoreCase("action_pause"))
            mediaController.getTransportControls().pause();
        else if (actionName.equalsIgnoreCase("action_fast_foward"))
            mediaController.getTransportControls().fastForward();
        else if (actionName.equalsIgnoreCase("action_rewind"))
            mediaController.getTransportControls().rewind();
        else if (actionName.equalsIgnoreCase("action_previous"))
            mediaController.getTransportControls().skipToPrevious();
        else if (actionName.equalsIgnoreCase("action_next"))
            mediaController.getTransportControls().skipToNext();
        else if (actionName.equalsIgnoreCase("action_stop"))
            mediaController.getTransportControls().stop();

    }

    /**
     * Called on every playSong, so each track gets a fresh session and controller; the previous
     * session is released.
     */
    private void setupSession() {
        if (mediaSession != null) mediaSession.release();
        mediaSession = new MediaSessionCompat(getApplicationContext(), "simple player session");
        // The controller is bound to this session's token, so its transport controls reach the
        // callback set below.
        mediaController = new MediaControllerCompat(getApplicationContext(), mediaSession.getSessionToken());

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onSkipToPrevious() {
                // The skip callbacks load the new track first, which already leads to onPlay, then
                // tell the listener and show a Pause button because the new track is playing.
                playPrevious();
                if (listener != null) {
                    listener.onSongChanged("action_previous");
                }
                showNotification(
                        createAction(R.drawable.ic_pause_black_24dp, "Pause", "action_pause")
                );
            }

            @Override
            public void onStop() {
                // Progress updates are cancelled before the player is released and set to null,
                // because the runnable calls into the player.
                handler.removeCallbacks(progressRunnable);
                if (listener != null)
                    listener.onSongChanged("action_stop");
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                mediaSession.release();
                stopSelf();
            }

            @Override
            public void onPause() {
                if (listener != null) {
                    listener.onSongChanged("action_pause");
                }
                // After a pause the middle button becomes Play, so tapping it sends action_play.
                mediaPlayer.pause();
                showNotification(
                        createAction(R.drawable.ic_play_arrow_black_24dp, "Play", "action_play")
                );
            }

            @Override
            public void onPlay() {
                if (listener != null) {
                    listener.onSongChanged("action_play");
                }
                // Also used for auto-repeat: start after completion plays the track from the
                // beginning.
                mediaPlayer.start();
                startProgressUpdates();
                showNotification(
                        createAction(R.drawable.ic_pause_black_24dp, "Pause", "action_pause")
                );
            }

            @Override
            public void onSkipToNext() {
                playNext();
                if (listener != null) {
                    listener.onSongChanged("action_next");
                }
                showNotification(
                        createAction(R.drawable.ic_pause_black_24dp, "Pause", "action_pause")
                );
            }
        });
    }

    private void startProgressUpdates() {
        // Removing first keeps at most one pending copy, so repeated play calls do not make
        // updates arrive faster.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 1000);
    }

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    public String getCurrentPath() {
        // Requires that playSong has run at least once.
        return currentFile.getAbsolutePath();
    }

    public boolean isPlaying() {
        // Requires a player that stop has not released yet.
        return mediaPlayer.isPlaying();
    }

    private final IBinder binder = new LocalBinder();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Posting without delay gives a newly bound client its position at once if music is
        // playing; otherwise the runnable ends itself.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // Notification channels exist only from API 26, so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    Secure.folderName,
                    getString(R.string.service_storing),
                    NotificationManager.IMPORTANCE_HIGH
            );
            NotificationManager manager = Objects.requireNonNull(getSystemService(NotificationManager.class));
            manager.createNotificationChannel(serviceChannel);
        }
        // The handler uses the main looper, so progress callbacks reach the listener on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        mediaPlayer = new MediaPlayer();
        // At the end of a song MusicSettings' choice plays it again or plays the next one.
        mediaPlayer.setOnCompletionListener(player -> {
            // Both keys are read on each completion from the preferences file that MusicSettings
            // writes. Repeat is checked first, so it wins if both are true; with neither set,
            // playback just ends.
            if (getSharedPreferences("Application", MODE_PRIVATE).getBoolean("Auto_repeat_m", false))
                mediaController.getTransportControls().play();
            else if (getSharedPreferences("Application", MODE_PRIVATE).getBoolean("Auto_play_m", false))
                mediaController.getTransportControls().skipToNext();
        });
        // Passed to AudioTrack.fromFile in playSong and kept in a songs folder under the app's
        // external cache.
        songCache = new FileCache<>(new File(getExternalCacheDir().getAbsoluteFile() + "/songs"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        handler.removeCallbacks(progressRunnable);
        // The null checks cover a player already released by onStop or stopPlayback, and a service
        // that never created a session.
        if (mediaPlayer != null) mediaPlayer.release();
        if (mediaSession != null) mediaSession.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service; with no song to
        // resume, the service stops.
        if (intent == null) {
            stopSelf();
            return START_STICKY;
        }
        // An intent without an action starts a new song from the songPath extra. Notification
        // buttons and the helper methods always set an action.
        if (intent.getAction() == null)
            playSong(intent.getStringExtra("songPath"));
        else
            handleAction(intent);
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared so callbacks stop reaching a client that has unbound; the next client sets a new
        // one through setListener.
        listener = null;
        return super.onUnbind(intent);
    }

    public void playSong(String path) {
        // A fresh session and controller must exist before preparePlayer sets metadata and calls
        // play.
        setupSession();

        currentFile = new File(path);
        AudioTrack track = AudioTrack.fromFile(songCache, currentFile);
        // If AudioTrack cannot read the file, nothing is prepared or played.
        if (track == null)
            return;
        Bitmap bitmap = track.getCover();
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.album);
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.duration);
        // A track without an embedded cover shows the bundled songs drawable instead.
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.songs);
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);

        metadata = builder.build();


        // metadata is assigned above before this call because play leads to showNotification,
        // which reads it.
        preparePlayer(path, metadata);
    }

    public void playNext() {
        // The order is whatever listFiles returns for the private AUDIO directory. Example with
        // three files and the current one at index 2: i + 1 is 3, so it wraps to files[0]. If the
        // current file is not in the list, nothing plays.
        File audio = getDir("AUDIO", MODE_PRIVATE);
        File[] files = audio.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (currentFile.getAbsolutePath().equals(files[i].getAbsolutePath())) {
                playSong((i + 1 >= files.length ? files[0] : files[i + 1]).getAbsolutePath());
                break;
            }
        }
    }

    /**
     * Sends action_pause to this service instead of pausing directly, so the pause runs through
     * onStartCommand and the session callback just like a notification tap.
     */
    public void pausePlayback() {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction("action_pause");
        startService(intent);
    }

    void preparePlayer(String path, MediaMetadataCompat meta) {
        if (mediaPlayer == null)
            return;
        try{
            // stop and reset return the player to the idle state that setDataSource requires;
            // prepare then loads the file synchronously.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        }catch (IOException e) {
            e.printStackTrace();
        }
        mediaSession.setMetadata(meta);

        // play reaches onPlay, which starts the player, the progress loop and the notification.
        mediaController.getTransportControls().play();
        RecentStore store = RecentStore.Companion.getInstance();
        store.addRecent(path, 2);
    }
    public void playPrevious() {
        File audio = getDir("AUDIO", MODE_PRIVATE);
        File[] files = audio.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (currentFile.getAbsolutePath().equals(files[i].getAbsolutePath())) {
                // Example with three files and the current one at index 0: i - 1 is -1, so it
                // wraps to files[2].
                playSong((i - 1 < 0 ? files[files.length - 1] : files[i - 1]).getAbsolutePath());
                break;
            }
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
        // A new listener is told action_play at once, whatever the current state.
        listener.onSongChanged("action_play");
    }

    public void stopPlayback() {
        // Performs the same teardown as the onStop callback, but a bound client calls it directly
        // instead of going through the controller.
        handler.removeCallbacks(progressRunnable);

        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        mediaSession.release();
        listener.onSongChanged("action_stop");
        stopSelf();
    }

    /**
     * Like pausePlayback, this sends an action_play intent to the service.
     */
    public void startPlayback() {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction("action_play");
        startService(intent);
    }

    public void seek(int progress) {
        // Takes milliseconds, the same unit that onProgress reports from getCurrentPosition.
        mediaPlayer.seekTo(progress);
    }

    /**
     * Receives the action names sent by the session callbacks and, from the progress loop, the
     * position in milliseconds.
     */
    public interface PlaybackListener {
        void onSongChanged(String action);
        void onProgress(int progress);
    }

}
