package jalveria.secure.playback;

/**
 * Playback callbacks; the unit of progress is set by the caller.
 */
public interface PlaybackListener {
    void onStart();
    void onStop();
    void onProgress(final int progress);
}
