// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served on
// the package registry): listener of a location's whole value, see FirebaseDatabase.
package com.google.firebase.database;

public interface ValueEventListener {

    /** Called with the value at the location when the listener is added and on every change. */
    void onDataChange(DataSnapshot dataSnapshot);

    /** Called when the listener can no longer be served (the in-process tree never does this). */
    void onCancelled(DatabaseError databaseError);
}
