// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served on
// the package registry): the reason a listener was cancelled.
package com.google.firebase.database;

/**
 * Holds a listener cancellation's code, message and details; here any code other than
 * PERMISSION_DENIED gets the message "Unknown error".
 */
public class DatabaseError {

    public static final int PERMISSION_DENIED = -3;
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;
    private final String details;

    private DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public static DatabaseError fromCode(int code) {
        return new DatabaseError(code, code == PERMISSION_DENIED ? "Permission denied" : "Unknown error", "");
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(UNKNOWN_ERROR, String.valueOf(e.getMessage()), e.toString());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
