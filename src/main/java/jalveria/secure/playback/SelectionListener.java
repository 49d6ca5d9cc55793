package jalveria.secure.playback;

/**
 * Selection callbacks of the gallery, audio and other-files pages: onStart when a selection
 * begins, onCountChanged with the number of selected items, onStop when it ends.
 */
public interface SelectionListener {
    void onStart();
    void onStop();
    /**
     * Called on each change with the total now selected.
     */
    void onCountChanged(final int count);
}
