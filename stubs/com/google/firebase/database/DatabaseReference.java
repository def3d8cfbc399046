/* Stand-in for Firebase Realtime Database (not served here): an in-memory tree of nodes; a value set on a
 * reference reaches its listeners on the main thread. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final String key;
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private Object value;

    DatabaseReference(String key) {
        this.key = key;
    }

    /** The listener hears the node's value now, if it holds one, and again on each setValue. */
    public synchronized ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        if (value != null) {
            deliver(listener, value);
        }
        return listener;
    }

    public synchronized void setValue(Object newValue) {
        value = newValue;
        for (ValueEventListener listener : listeners) {
            deliver(listener, newValue);
        }
    }

    private void deliver(ValueEventListener listener, Object snapshotValue) {
        DataSnapshot snapshot = new DataSnapshot(key, snapshotValue);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
