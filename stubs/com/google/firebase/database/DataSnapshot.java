/* Stand-in for Firebase Realtime Database (not served here): an in-memory tree of nodes; a value set on a
 * reference reaches its listeners on the main thread. */
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The node's value when it is of the given class, else null. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.isInstance(value) ? valueType.cast(value) : null;
    }
}
