/*
 * Receives the key and value of an entry removed from a NotifyingMap.
 */
package jalveria.secure.tools;

public interface EntryRemovalListener<Key, Value> {
    void onRemoved(Key key, Value value);
}
