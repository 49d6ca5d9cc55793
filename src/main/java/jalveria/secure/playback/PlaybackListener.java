package jalveria.secure.playback;

/**
 * Selection callbacks of the gallery, audio and other-files pages: onStart when a selection
 * begins, onProgress with the number of selected items, onStop when it ends.
 */
public interface PlaybackListener {
    void onStart();
    void onStop();
    void onProgress(final int count);
}
