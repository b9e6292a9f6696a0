// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served on
// the package registry): a location in the tree, to read (as a Query) and to write, see
// FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    /** The location at pathString ("/"-separated) below this one. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        childPath.addAll(LocalTree.splitPath(pathString));
        return new DatabaseReference(database, Collections.unmodifiableList(childPath));
    }

    /**
     * A new child location with a unique key; keys made later sort after keys made earlier, so
     * children added with push() come in the order they were made.
     */
    public DatabaseReference push() {
        return child(database.tree.nextPushKey());
    }

    /** The last key of the path, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        if (path.isEmpty()) {
            return null;
        }
        return new DatabaseReference(database,
                Collections.unmodifiableList(new ArrayList<String>(path.subList(0, path.size() - 1))));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(database, LocalTree.ROOT);
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    /**
     * Replaces the value here: a String, Boolean, number, Map, List or an object with public
     * fields or getters; null removes it.
     */
    public void setValue(Object value) {
        database.tree.write(path, value);
    }

    public void removeValue() {
        database.tree.write(path, null);
    }

    /** Writes every entry (its key may be a "/"-separated path) in one change. */
    public void updateChildren(Map<String, Object> update) {
        database.tree.update(path, update);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && path.equals(((DatabaseReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String key : path) {
            builder.append('/').append(key);
        }
        return builder.length() == 0 ? "/" : builder.toString();
    }
}
