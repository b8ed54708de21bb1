// Stand-in for Firebase Realtime Database's DataSnapshot (not served here): the value at a path of
// the in-memory tree at one moment.
package com.google.firebase.database;

import com.google.firebase.standin.Beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String path;
    private final Object node;

    DataSnapshot(String path, Object node) {
        this.path = path;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    // String, Boolean, Long, Double, Map<String, Object> or List<Object>; null when absent
    public Object getValue() {
        return FirebaseDatabase.toValue(node);
    }

    // Also objects, made through their no-argument constructor and setters/fields
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Beans.fromPlain(getValue(), valueType);
    }

    public String getKey() {
        String[] segments = FirebaseDatabase.segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    public DataSnapshot child(String childPath) {
        Object child = node;
        for (String segment : FirebaseDatabase.segments(childPath)) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(segment) : null;
        }
        return new DataSnapshot(path + "/" + childPath, child);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : FirebaseDatabase.castMap(node).entrySet()) {
                children.add(new DataSnapshot(path + "/" + e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
