// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served on
// the package registry): an unchangeable copy of the value at a location at one moment, see
// FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    /** String, Long, Double, Boolean, a Map of these, or null; never changed after creation. */
    private final Object value;
    /** Order of getChildren(): a child path, or null for key order. */
    private final String orderByChild;

    DataSnapshot(DatabaseReference ref, Object value, String orderByChild) {
        this.ref = ref;
        this.value = value;
        this.orderByChild = orderByChild;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * The value as String, Long, Double, Boolean or HashMap&lt;String, Object&gt; (nested the same
     * way), or null when there is none. The map is a new copy at each call.
     */
    public Object getValue() {
        return LocalTree.copy(value);
    }

    /**
     * The value converted to valueType: String, Boolean, a number type, a Map, or a class with a
     * no-argument constructor whose public fields or setters are named like the children.
     */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.convert(LocalTree.copy(value), valueType);
    }

    /** The snapshot of the child at pathString ("/"-separated); it does not exist when empty. */
    public DataSnapshot child(String pathString) {
        return new DataSnapshot(ref.child(pathString), LocalTree.valueAt(value, LocalTree.splitPath(pathString)), null);
    }

    public boolean hasChild(String pathString) {
        return LocalTree.valueAt(value, LocalTree.splitPath(pathString)) != null;
    }

    public boolean hasChildren() {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children in the order of the query the snapshot came from (key order by default). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) value;
            for (String key : LocalTree.orderedKeys(map, orderByChild)) {
                children.add(new DataSnapshot(ref.child(key), map.get(key), null));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
