// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served on
// the package registry): listener of the children of a location, see FirebaseDatabase.
package com.google.firebase.database;

public interface ChildEventListener {

    /**
     * A child was added; previousChildName is the key of the child before it in the query's
     * order, or null when it is first.
     */
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    /** A child's value changed; previousChildName as in onChildAdded. */
    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    /** A child was removed; the snapshot holds its last value. */
    void onChildRemoved(DataSnapshot snapshot);

    /** A child moved in the query's order; previousChildName is its new predecessor. */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
