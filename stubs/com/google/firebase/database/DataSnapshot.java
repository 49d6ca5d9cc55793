// Stand-in for a Firebase Realtime Database snapshot (library not to be had): one node's value as
// read from the JSON file.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Numbers convert to the asked number type; null when the node does not exist.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value))
            return (T) value;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Integer.class)
                return (T) Integer.valueOf(number.intValue());
            if (valueType == Long.class)
                return (T) Long.valueOf(number.longValue());
            if (valueType == Double.class)
                return (T) Double.valueOf(number.doubleValue());
            if (valueType == Float.class)
                return (T) Float.valueOf(number.floatValue());
        }
        // Firebase throws DatabaseException for a failed conversion.
        throw new ClassCastException("Can't convert " + value.getClass().getName() + " to " + valueType.getName());
    }
}
