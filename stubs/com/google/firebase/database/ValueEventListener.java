/* Stand-in for Firebase Realtime Database (not served here): an in-memory tree of nodes; a value set on a
 * reference reaches its listeners on the main thread. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
