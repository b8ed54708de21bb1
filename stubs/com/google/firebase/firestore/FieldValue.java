// Stand-in for Cloud Firestore's FieldValue (not served here): arrayUnion, applied by set/update.
package com.google.firebase.firestore;

import com.google.firebase.standin.Beans;

import java.util.ArrayList;
import java.util.List;

public class FieldValue {

    private final List<Object> elements = new ArrayList<Object>();

    private FieldValue() {
    }

    public static FieldValue arrayUnion(Object... elements) {
        FieldValue union = new FieldValue();
        for (Object element : elements) {
            union.elements.add(Beans.toPlain(element));
        }
        return union;
    }

    // The field's new value: the old array plus the elements it lacks (a new array when the field
    // is absent or not an array)
    Object applyTo(Object old) {
        List<Object> out = old instanceof List ? new ArrayList<Object>((List<?>) old) : new ArrayList<Object>();
        for (Object element : elements) {
            if (!out.contains(element)) {
                out.add(element);
            }
        }
        return out;
    }
}
