/*
 * Called by NotifyingMap when a removal leaves it with no entries.
 */
package jalveria.secure.tools;

public interface OnEmptyListener {
    void onEmpty();
}
