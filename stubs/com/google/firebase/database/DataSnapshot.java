/* Stand-in for the Realtime Database's snapshot (see FirebaseDatabase): the values under one path. */
package com.google.firebase.database;

public class DataSnapshot {
    private final FirebaseDatabase database;
    private final String path;

    DataSnapshot(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DataSnapshot child(String pathString) {
        return new DataSnapshot(database, path + "/" + pathString);
    }

    public Object getValue() {
        return database.values.get(path);
    }

    public boolean exists() {
        String prefix = path + "/";
        for (String key : database.values.keySet()) {
            if (key.equals(path) || key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
