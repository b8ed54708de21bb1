// Stand-in for Firebase Realtime Database (not served here): one in-memory tree for the whole
// process (it lasts for the JVM). Values are stored as Firebase stores them (String, Boolean, Long,
// Double, maps of children; lists become children "0", "1", ...; objects become maps by their
// getters/fields). Value listeners are called on the main thread with the current value, and again
// each time the value at their path changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.standin.Beans;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // Children in Firebase's key order: integer keys first (by number), then the rest as text
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long la = intKey(a);
            Long lb = intKey(b);
            if (la != null && lb != null) {
                return la.compareTo(lb);
            }
            if (la != null || lb != null) {
                return la != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    // The tree: null (empty), a leaf value, or a TreeMap of children. Maps are never changed in
    // place (a write copies the maps on its path), so snapshots can keep them.
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<Registration>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    static Long intKey(String key) {
        if (key.matches("-?(0|[1-9][0-9]{0,9})")) {
            long value = Long.parseLong(key);
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                return value;
            }
        }
        return null;
    }

    static String[] segments(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static synchronized Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    // Any value -> stored node
    static Object toNode(Object value) {
        return toTree(Beans.toPlain(value));
    }

    // Stores value (any object) at path, then tells the listeners whose value changed
    static synchronized void write(String path, Object value) {
        root = setIn(root, segments(path), 0, toNode(value));
        for (Registration registration : new ArrayList<Registration>(registrations)) {
            Object now = read(registration.path);
            if (now == null ? registration.last != null : !now.equals(registration.last)) {
                registration.last = now;
                registration.deliver(now);
            }
        }
    }

    static synchronized void addRegistration(Registration registration) {
        registration.last = read(registration.path);
        registrations.add(registration);
        registration.deliver(registration.last);
    }

    // Detaches the listener from every path it listens to
    static synchronized void removeRegistrations(ValueEventListener listener) {
        for (Registration registration : new ArrayList<Registration>(registrations)) {
            if (registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    private static Object setIn(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<String, Object>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll(castMap(node));
        }
        Object child = setIn(copy.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            copy.remove(segments[i]);
        } else {
            copy.put(segments[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // Plain value -> stored node: lists become index-keyed children, empty maps become nothing
    private static Object toTree(Object plain) {
        Map<String, Object> source = null;
        if (plain instanceof List) {
            source = new TreeMap<String, Object>(KEY_ORDER);
            List<?> list = (List<?>) plain;
            for (int i = 0; i < list.size(); i++) {
                source.put(String.valueOf(i), list.get(i));
            }
        } else if (plain instanceof Map) {
            source = castMap(plain);
        }
        if (source == null) {
            return plain;
        }
        TreeMap<String, Object> node = new TreeMap<String, Object>(KEY_ORDER);
        for (Map.Entry<String, Object> e : source.entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) {
                node.put(e.getKey(), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    // Stored node -> what getValue() hands out: HashMaps, and ArrayLists for index-keyed children
    static Object toValue(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = castMap(node);
        long maxIndex = -1;
        boolean indexed = true;
        for (String key : children.keySet()) {
            Long index = intKey(key);
            if (index == null || index < 0) {
                indexed = false;
                break;
            }
            maxIndex = Math.max(maxIndex, index);
        }
        if (indexed && maxIndex < 2L * children.size()) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i <= maxIndex; i++) {
                list.add(toValue(children.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> out = new java.util.HashMap<String, Object>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            out.put(e.getKey(), toValue(e.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object node) {
        return (Map<String, Object>) node;
    }

    // One attached listener: a value listener, or a single-value one that detaches after a call
    static class Registration {
        final String path;
        final ValueEventListener listener;
        final boolean once;
        Object last;

        Registration(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }

        void deliver(Object node) {
            final DataSnapshot snapshot = new DataSnapshot(path, node);
            if (once) {
                registrations.remove(this);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        }
    }
}
