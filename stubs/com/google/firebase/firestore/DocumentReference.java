// Stand-in for Cloud Firestore's DocumentReference (not served here): a document path of the
// in-memory store; writes are applied at once and their Tasks succeed, except update() of a
// missing document, which fails as in Firestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.Beans;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dotted field names stay literal keys here, unlike Firestore's nested field paths in update().
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath.replaceAll("^/+|/+$", ""));
    }

    // Replaces the document with data (a map or an object)
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                // Keys go through String.valueOf, so non-string keys are accepted here; Firestore
                // rejects them.
                put(fields, String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            fields.putAll((Map<String, Object>) Beans.toPlain(data));
        }
        synchronized (FirebaseFirestore.documents) {
            FirebaseFirestore.documents.put(path, fields);
        }
        return Tasks.forResult(null);
    }

    // update(field, value, field, value, ...); fails when the document does not exist
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        synchronized (FirebaseFirestore.documents) {
            Map<String, Object> old = FirebaseFirestore.documents.get(path);
            if (old == null) {
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            }
            Map<String, Object> fields = new LinkedHashMap<String, Object>(old);
            put(fields, field, value);
            // An odd trailing field without a value is skipped here; Firestore throws
            // IllegalArgumentException for unpaired arguments.
            for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
                put(fields, (String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
            }
            FirebaseFirestore.documents.put(path, fields);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (FirebaseFirestore.documents) {
            FirebaseFirestore.documents.remove(path);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (FirebaseFirestore.documents) {
            return Tasks.forResult(new DocumentSnapshot(this, FirebaseFirestore.documents.get(path)));
        }
    }

    private static void put(Map<String, Object> fields, String field, Object value) {
        fields.put(field, value instanceof FieldValue
                ? ((FieldValue) value).applyTo(fields.get(field)) : Beans.toPlain(value));
    }
}
