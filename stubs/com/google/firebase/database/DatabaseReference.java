// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path into the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = String.join("/", FirebaseDatabase.segments(path));
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    // null for the root
    public String getKey() {
        String[] segments = FirebaseDatabase.segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    // null removes the value
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.addRegistration(new FirebaseDatabase.Registration(path, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.removeRegistrations(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.addRegistration(new FirebaseDatabase.Registration(path, listener, true));
    }

    // Runs on the main thread: doTransaction with the current value, the write of its result,
    // then onComplete (after the listeners hear of the change)
    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                MutableData data = new MutableData(FirebaseDatabase.read(path));
                final Transaction.Result result = handler.doTransaction(data);
                FirebaseDatabase.write(path, result.node);
                FirebaseDatabase.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onComplete(null, true,
                                new DataSnapshot(path, FirebaseDatabase.read(path)));
                    }
                });
            }
        });
    }
}
