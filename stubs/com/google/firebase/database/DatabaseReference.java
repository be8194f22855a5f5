/*
 * Stand-in for the Firebase Realtime Database's reference (see FirebaseDatabase): a path into the
 * in-memory store.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        if (value == null) {
            database.values.remove(path);
        } else {
            database.values.put(path, value == ServerValue.TIMESTAMP ? (Object) System.currentTimeMillis() : value);
        }
        database.notifyListeners(path);
        return Tasks.forResult(null);
    }

    /** Calls the listener now and after each write at or under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.put(listener, path);
        listener.onDataChange(new DataSnapshot(database, path));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
    }

    @Override
    public String toString() {
        return path;
    }
}
