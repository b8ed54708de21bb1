// Stand-in for Cloud Firestore's Query (not served here): the documents of one collection in
// document-id order, optionally limited.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseFirestore firestore;
    final String path;
    private final long limit;

    Query(FirebaseFirestore firestore, String path, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.limit = limit;
    }

    /**
     * Any limit is accepted here: a negative one means no limit and 0 gives no documents, while
     * Firestore throws for a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, limit);
    }

    public Task<QuerySnapshot> get() {
        List<String> ids = new ArrayList<String>();
        synchronized (FirebaseFirestore.documents) {
            String prefix = path + "/";
            for (String documentPath : FirebaseFirestore.documents.keySet()) {
                if (documentPath.startsWith(prefix) && documentPath.indexOf('/', prefix.length()) < 0) {
                    ids.add(documentPath.substring(prefix.length()));
                }
            }
            Collections.sort(ids);
            List<QueryDocumentSnapshot> found = new ArrayList<QueryDocumentSnapshot>();
            for (String id : ids) {
                if (limit >= 0 && found.size() >= limit) {
                    break;
                }
                Map<String, Object> data = FirebaseFirestore.documents.get(path + "/" + id);
                found.add(new QueryDocumentSnapshot(new DocumentReference(firestore, path + "/" + id), data));
            }
            return Tasks.forResult(new QuerySnapshot(found));
        }
    }
}
