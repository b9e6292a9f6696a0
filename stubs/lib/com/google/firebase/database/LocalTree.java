// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served on
// the package registry): the in-process tree behind FirebaseDatabase and its listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the data as nested HashMaps whose leaves are String, Long, Double or Boolean; an empty map
 * or a null is no value, so removing the last child of a node removes the node. Every write
 * changes the tree at once and asks for one pass over the listeners on the main thread; the pass
 * compares what each listener last saw with the tree as it is then and calls it with the
 * difference (several writes made in a row reach a listener as one change).
 */
final class LocalTree {

    static final List<String> ROOT = Collections.emptyList();

    /** Characters of push keys, in ascending character order so that keys sort by their digits. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final Map<String, Object> root = new HashMap<String, Object>();
    private final List<Registration> registrations = new ArrayList<Registration>();
    private Handler handler;
    private boolean dispatchPending;
    private long lastPushTime;
    private long pushCounter;

    /** One listener on one query, with what it was last told. */
    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        boolean delivered;
        Object lastValue;
        List<String> lastOrder = new ArrayList<String>();
        Map<String, Object> lastChildren = new HashMap<String, Object>();

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }
    }

    // ------------------------------------------------------------------ paths and keys

    /** Splits "a/b/c" into its keys; empty parts are skipped, keys Firebase forbids are refused. */
    static List<String> splitPath(String pathString) {
        if (pathString == null) {
            throw new DatabaseException("Path must not be null");
        }
        List<String> keys = new ArrayList<String>();
        for (String key : pathString.split("/")) {
            if (key.length() == 0) {
                continue;
            }
            for (char c : key.toCharArray()) {
                if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                    throw new DatabaseException("Invalid Firebase Database path: " + pathString
                            + ". Paths must not contain '.', '#', '$', '[', or ']'");
                }
            }
            keys.add(key);
        }
        return keys;
    }

    /** 8 characters of time and 12 of a running counter: unique here and ascending in time. */
    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        lastPushTime = now;
        pushCounter++;
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        long counter = pushCounter;
        for (int i = 19; i >= 8; i--) {
            key[i] = PUSH_CHARS.charAt((int) (counter % 64));
            counter /= 64;
        }
        return new String(key);
    }

    /** Firebase's key order: keys that are 32-bit integers first, by number, then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                int result = ia.compareTo(ib);
                return result != 0 ? result : a.compareTo(b);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String key) {
        if (key.length() == 0 || key.length() > 11) {
            return null;
        }
        try {
            long value = Long.parseLong(key);
            if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE || !String.valueOf(value).equals(key)) {
                return null;
            }
            return (int) value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The keys of map in query order: by the value at orderByChild inside each child (no value
     * first, then false, true, numbers, text, and objects last; equal values by key), or by key.
     */
    static List<String> orderedKeys(final Map<String, Object> map, final String orderByChild) {
        List<String> keys = new ArrayList<String>(map.keySet());
        if (orderByChild == null) {
            Collections.sort(keys, KEY_ORDER);
            return keys;
        }
        final List<String> childPath = splitPath(orderByChild);
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int result = compareValues(valueAt(map.get(a), childPath), valueAt(map.get(b), childPath));
                return result != 0 ? result : KEY_ORDER.compare(a, b);
            }
        });
        return keys;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (ra == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    // ------------------------------------------------------------------ values

    /** The value below value at the given keys, or null. */
    static Object valueAt(Object value, List<String> keys) {
        Object node = value;
        for (String key : keys) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A deep copy: maps become new HashMaps, leaves are immutable and shared. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> copy = new HashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return copy;
        }
        return value;
    }

    // ------------------------------------------------------------------ writes

    void write(List<String> path, Object value) {
        Object normalized = ValueMapper.toTreeValue(value);
        synchronized (this) {
            put(path, normalized);
        }
        scheduleDispatch();
    }

    void update(List<String> path, Map<String, Object> update) {
        Map<List<String>, Object> writes = new HashMap<List<String>, Object>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            List<String> childPath = new ArrayList<String>(path);
            childPath.addAll(splitPath(entry.getKey()));
            writes.put(childPath, ValueMapper.toTreeValue(entry.getValue()));
        }
        synchronized (this) {
            for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
                put(write.getKey(), write.getValue());
            }
        }
        scheduleDispatch();
    }

    /** Sets (or with null removes) the value at path, making or pruning the nodes on the way. */
    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        if (value == null) {
            remove(root, path, 0);
            return;
        }
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        node.put(path.get(path.size() - 1), value);
    }

    /** Removes path[index..] below node; returns true when node is left empty. */
    @SuppressWarnings("unchecked")
    private boolean remove(Map<String, Object> node, List<String> path, int index) {
        String key = path.get(index);
        if (index == path.size() - 1) {
            node.remove(key);
        } else {
            Object next = node.get(key);
            if (next instanceof Map && remove((Map<String, Object>) next, path, index + 1)) {
                node.remove(key);
            }
        }
        return node.isEmpty();
    }

    private synchronized Object snapshotValue(List<String> path) {
        Object value = path.isEmpty() ? (root.isEmpty() ? null : root) : valueAt(root, path);
        return copy(value);
    }

    // ------------------------------------------------------------------ listeners

    void register(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        synchronized (this) {
            registrations.add(new Registration(query, valueListener, childListener, once));
        }
        scheduleDispatch();
    }

    synchronized void unregister(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener() == listener && registration.query.sameQuery(query)) {
                registrations.remove(i);
            }
        }
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    private void scheduleDispatch() {
        synchronized (this) {
            if (dispatchPending) {
                return;
            }
            dispatchPending = true;
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    /** Calls every listener whose data differs from what it was last told. */
    private void dispatch() {
        List<Registration> current;
        synchronized (this) {
            dispatchPending = false;
            current = new ArrayList<Registration>(registrations);
        }
        for (Registration registration : current) {
            // A callback may have removed listeners that are still in this pass.
            if (!isRegistered(registration)) {
                continue;
            }
            Object value = snapshotValue(registration.query.path);
            if (registration.valueListener != null) {
                dispatchValue(registration, value);
            } else {
                dispatchChildren(registration, value);
            }
        }
    }

    private void dispatchValue(Registration registration, Object value) {
        if (registration.delivered && equal(registration.lastValue, value)) {
            return;
        }
        registration.delivered = true;
        registration.lastValue = value;
        if (registration.once) {
            unregister(registration.query, registration.valueListener);
        }
        Query query = registration.query;
        registration.valueListener.onDataChange(new DataSnapshot(query.getRef(), value, query.orderByChild));
    }

    /**
     * Sends removals first, then walks the new order from the top so that each added or moved
     * child lands after the key it is reported with, as a list kept from these events expects.
     */
    @SuppressWarnings("unchecked")
    private void dispatchChildren(Registration registration, Object value) {
        Map<String, Object> children = value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
        List<String> newOrder = orderedKeys(children, registration.query.orderByChild);
        List<String> order = new ArrayList<String>(registration.lastOrder);
        Map<String, Object> oldChildren = registration.lastChildren;
        registration.lastOrder = newOrder;
        registration.lastChildren = children;
        DatabaseReference ref = registration.query.getRef();
        ChildEventListener listener = registration.childListener;

        for (String key : new ArrayList<String>(order)) {
            if (!children.containsKey(key)) {
                order.remove(key);
                listener.onChildRemoved(new DataSnapshot(ref.child(key), oldChildren.get(key), null));
            }
        }
        Set<String> known = new HashSet<String>(order);
        for (int i = 0; i < newOrder.size(); i++) {
            String key = newOrder.get(i);
            String previous = i == 0 ? null : newOrder.get(i - 1);
            DataSnapshot snapshot = new DataSnapshot(ref.child(key), children.get(key), null);
            if (!known.contains(key)) {
                order.add(i, key);
                listener.onChildAdded(snapshot, previous);
                continue;
            }
            boolean changed = !equal(oldChildren.get(key), children.get(key));
            if (changed) {
                listener.onChildChanged(snapshot, previous);
            }
            if (order.indexOf(key) != i) {
                order.remove(key);
                order.add(i, key);
                listener.onChildMoved(snapshot, previous);
            }
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
