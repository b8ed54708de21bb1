// Stand-in for Cloud Firestore (not served here): an in-memory store of documents by path for the
// whole process (it lasts for the JVM). Documents hold what Firestore holds: objects are turned
// into maps by their getters/fields, integers into Long. Tasks complete at once; their listeners
// are called on the main thread, as Firestore's are.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // Every document by its full path, e.g. "Users/u1/Todo List/abc"; stored maps are replaced,
    // never changed in place
    static final Map<String, Map<String, Object>> documents = new HashMap<String, Map<String, Object>>();

    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
    private boolean started;

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    // As in Firestore, settings cannot change once the instance has been used; the same settings
    // may be given again
    public void setFirestoreSettings(FirebaseFirestoreSettings newSettings) {
        if (started && !newSettings.equals(settings)) {
            throw new IllegalStateException("FirebaseFirestore has already been started and its settings can no "
                    + "longer be changed. You can only call setFirestoreSettings() before calling any other "
                    + "methods on a FirebaseFirestore object.");
        }
        settings = newSettings;
    }

    public CollectionReference collection(String collectionPath) {
        started = true;
        return new CollectionReference(this, collectionPath.replaceAll("^/+|/+$", ""));
    }

    public DocumentReference document(String documentPath) {
        started = true;
        return new DocumentReference(this, documentPath.replaceAll("^/+|/+$", ""));
    }
}
