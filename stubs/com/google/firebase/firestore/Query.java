// Stand-in for com.google.firebase.firestore.Query (firebase-firestore is not served): reads the
// documents of a local collection (see FirebaseFirestore), optionally sorted by one field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction);
    }

    public Task<QuerySnapshot> get() {
        try {
            List<DocumentSnapshot> docs = new ArrayList<>();
            File[] files = firestore.collectionDir(path).listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    String name = file.getName();
                    if (!file.isFile() || !name.endsWith(".json")) continue;
                    String docPath = path + "/" + name.substring(0, name.length() - 5);
                    Map<String, Object> data = firestore.read(docPath);
                    docs.add(new DocumentSnapshot(new DocumentReference(firestore, docPath), data));
                }
            }
            if (orderField != null) {
                // Like Firestore, documents without the field are left out of an ordered query.
                docs.removeIf(d -> !(d.get(orderField) instanceof Comparable));
                Comparator<DocumentSnapshot> byField = (a, b) -> compare(a.get(orderField), b.get(orderField));
                docs.sort(direction == Direction.DESCENDING ? byField.reversed() : byField);
            }
            return Tasks.forResult(new QuerySnapshot(docs));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a.getClass() != b.getClass()) return a.getClass().getName().compareTo(b.getClass().getName());
        return ((Comparable) a).compareTo(b);
    }
}
