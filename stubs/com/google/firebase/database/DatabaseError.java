// Stand-in for Firebase Realtime Database's DatabaseError (not served here): the in-memory tree
// never fails, so none is made; the type is here for the listeners' signatures.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
