// Stand-in for Firebase Realtime Database's MutableData (not served here): the value a transaction
// reads and sets.
package com.google.firebase.database;

import com.google.firebase.standin.Beans;

public class MutableData {

    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return FirebaseDatabase.toValue(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Beans.fromPlain(getValue(), valueType);
    }

    public void setValue(Object value) {
        node = FirebaseDatabase.toNode(value);
    }
}
