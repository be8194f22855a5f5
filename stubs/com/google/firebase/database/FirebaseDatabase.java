/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database is not
 * served). There is no database server here: values written through a DatabaseReference are kept
 * in this process's memory under their path, and nothing leaves the device.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Map<String, Object> values = new ConcurrentHashMap<>();
    final Map<ValueEventListener, String> listeners = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The value last written at this path, or null. */
    public Object valueAt(String path) {
        return values.get(path);
    }

    void notifyListeners(String writtenPath) {
        for (Map.Entry<ValueEventListener, String> entry : listeners.entrySet()) {
            String path = entry.getValue();
            if (writtenPath.equals(path) || writtenPath.startsWith(path + "/")) {
                entry.getKey().onDataChange(new DataSnapshot(this, path));
            }
        }
    }
}
