// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore is not served):
// a local document store. Each document is a JSON file <files dir>/firestore/<path>.json, so what
// is written stays on this machine and is read back by later queries.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import firebasestandin.LocalFirebase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FirebaseFirestore {
    static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static FirebaseFirestore instance;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** A collection path has an odd number of segments ("users", "a/b/files"). */
    public CollectionReference collection(String path) {
        if (segments(path) % 2 != 1) throw new IllegalArgumentException("Not a collection path: " + path);
        return new CollectionReference(this, trim(path));
    }

    /** A document path has an even number of segments ("users/u1"). */
    public DocumentReference document(String path) {
        if (segments(path) % 2 != 0) throw new IllegalArgumentException("Not a document path: " + path);
        return new DocumentReference(this, trim(path));
    }

    static String trim(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private static int segments(String path) {
        String p = trim(path);
        if (p.isEmpty()) throw new IllegalArgumentException("Empty path");
        return p.split("/").length;
    }

    File root() {
        return LocalFirebase.dir("firestore");
    }

    File documentFile(String path) {
        return new File(root(), path + ".json");
    }

    File collectionDir(String path) {
        return new File(root(), path);
    }

    synchronized void write(String path, Map<String, Object> data) throws IOException {
        File file = documentFile(path);
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(data, out);
        }
    }

    /** The stored fields, or null when there is no such document. */
    synchronized Map<String, Object> read(String path) throws IOException {
        File file = documentFile(path);
        if (!file.isFile()) return null;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, new TypeToken<Map<String, Object>>() { }.getType());
        }
    }
}
