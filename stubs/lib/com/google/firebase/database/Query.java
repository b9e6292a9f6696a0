// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served on
// the package registry): a location with an order for its children, see FirebaseDatabase.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    /** Keys from the root down to this location; empty for the root. */
    final List<String> path;
    /** Child path the children are ordered by, or null for key order. */
    final String orderByChild;

    Query(FirebaseDatabase database, List<String> path, String orderByChild) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.tree.register(this, listener, null, false);
        return listener;
    }

    /** The listener is called once, with the current value, and then removed. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.tree.register(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.tree.register(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.tree.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.tree.unregister(this, listener);
    }

    /** The same location with its children ordered by the value at childPath in each child. */
    public Query orderByChild(String childPath) {
        if (childPath == null || childPath.length() == 0) {
            throw new IllegalArgumentException("orderByChild needs a child path");
        }
        return new Query(database, path, childPath);
    }

    /** The same location with its children in key order (the default). */
    public Query orderByKey() {
        return new Query(database, path, null);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    boolean sameQuery(Query other) {
        return other != null && path.equals(other.path)
                && (orderByChild == null ? other.orderByChild == null : orderByChild.equals(other.orderByChild));
    }
}
