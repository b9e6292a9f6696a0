// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served on
// the package registry). One in-process JSON tree per process, shared by every reference: writes
// change it at once, and the listeners registered on a location are called on the main thread
// afterwards, once with the current value when they are added and again whenever the value they
// watch changes, as the real database does for a client's own writes. Nothing is stored on disk
// or sent anywhere; the data lasts as long as the process.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final LocalTree tree = new LocalTree();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, LocalTree.ROOT);
    }

    /** The location at path, "/"-separated, below the root. */
    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** The real client keeps data on disk for offline use; this tree lives in memory only. */
    public void setPersistenceEnabled(boolean enabled) {
    }
}
