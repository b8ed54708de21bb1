// Stand-in for Firebase Realtime Database's Transaction (not served here): see
// DatabaseReference.runTransaction.
package com.google.firebase.database;

/**
 * Result just carries the node runTransaction writes once, never retried.
 */
public class Transaction {

    public interface Handler {

        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final Object node;

        Result(Object node) {
            this.node = node;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData.node);
    }
}
