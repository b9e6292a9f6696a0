// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served on
// the package registry): the error thrown for a bad path or a value that cannot be converted.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
