// Stand-in for Cloud Firestore's DocumentSnapshot (not served here): one document of the in-memory
// store at one moment (no data when it does not exist).
package com.google.firebase.firestore;

import com.google.firebase.standin.Beans;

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

    // A copy of the fields, or null when the document does not exist
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) Beans.copy(data);
    }

    public Object get(String field) {
        return data == null ? null : Beans.copy(data.get(field));
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    // Made through the no-argument constructor and setters/fields; null when it does not exist
    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : (T) Beans.fromPlain(data, valueType);
    }
}
