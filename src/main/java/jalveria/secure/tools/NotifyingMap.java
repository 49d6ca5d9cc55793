/*
 * Wraps another Map, a HashMap by default, and forwards every operation to it, adding callbacks
 * only on remove. Both listeners are set separately and may stay null. entries(), keys(), count()
 * and valueCollection() return the same views and size as the standard methods.
 */
package jalveria.secure.tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class NotifyingMap<Key, Value> implements Map<Key, Value> {
    private EntryRemovalListener<Key, Value> removalListener;
    private OnEmptyListener emptyListener;
    private final Map<Key, Value> delegate;

    public NotifyingMap() {
        this(new HashMap<>());
    }
    public NotifyingMap(final Map<Key, Value> map) {
        // The given map is held directly, so changes made through either object show in both.
        delegate = map;
    }

    /**
     * These views are the delegate's own, so removing through them fires neither listener.
     */
    public Set<Entry<Key, Value>> entries() {
        return delegate.entrySet();
    }
    public Set<Key> keys() {
        return delegate.keySet();
    }
    public int count() {
        return delegate.size();
    }
    /**
     * Clearing fires neither listener, even though the map ends up empty.
     */
    public void clear() {
        delegate.clear();
    }

    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return delegate.containsValue(value);
    }

    public Collection<Value> valueCollection() {
        return delegate.values();
    }

    public void setEmptyListener(OnEmptyListener listener) {
        this.emptyListener = listener;
    }

    public void setRemovalListener(EntryRemovalListener<Key, Value> removalListener) {
        this.removalListener = removalListener;
    }

    @Override
    public Set<Entry<Key, Value>> entrySet() {
        return delegate.entrySet();
    }

    @Override
    public Value get(Object key) {
        return delegate.get(key);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public Set<Key> keySet() {
        return delegate.keySet();
    }

    @Override
    public Value put(Key key, Value value) {
        // Adding entries fires no callback.
        return delegate.put(key, value);
    }

    @Override
    public void putAll(Map<? extends Key, ? extends Value> map) {
        delegate.putAll(map);
    }

    // Notifies the empty listener when the last entry was removed, otherwise the removal listener
    @Override
    public Value remove(Object key) {
        Value value = delegate.remove(key);

        // A null result, for an absent key or a stored null value, fires nothing. E.g. with keys a
        // and b, removing a calls onRemoved(a, value), then removing b calls only onEmpty and
        // never onRemoved.
        if(value != null)
            if(isEmpty()) {
                if(emptyListener != null)
                    emptyListener.onEmpty();
            } else if(removalListener != null)
                removalListener.onRemoved((Key) key, value);

        return value;
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Collection<Value> values() {
        return delegate.values();
    }
}
