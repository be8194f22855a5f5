// Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore is not served):
// the fields of one local document as read (see FirebaseFirestore); null data means no document.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : (String) value;
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : ((Number) value).longValue();
    }

    /** The fields copied into a new object of the given class, or null when there is no document. */
    public <T> T toObject(Class<T> type) {
        return data == null ? null : FirebaseFirestore.GSON.fromJson(FirebaseFirestore.GSON.toJsonTree(data), type);
    }
}
