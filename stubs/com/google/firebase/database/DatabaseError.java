/* Stand-in for Firebase Realtime Database (not served here): an in-memory tree of nodes; a value set on a
 * reference reaches its listeners on the main thread. */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }
}
