/*
 * Keeps a local record of certificates in a one-table SQLite file. Each row ties a certificate id
 * and an event id to a name, a URL and a path on the device. A caller constructs the adapter,
 * calls open() to get the writable database, and then runs the insert, query, update and delete
 * methods, all of which use the db field that open() sets. The caller calls close() at the end.
 * Query methods return cursors already on their first row, and the caller closes them.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CertificateDBAdapter {
    // Database constants
    private static final String TAG = "CertificateDBAdapter";
    /**
     * Raising this drops the table on the next open and recreates it empty.
     */
    public static final int CERT_DB_VERSION = 1;
    public static final String CERT_DB_NAME = "CertDb";
    public static final String CERT_DB_INFO_TABLE = "CertTable";
    /**
     * Indexes into cursors from this class. They follow ALL_CERT_KEYS, so getString(COL_CERT_URL)
     * reads index 4, cert_url.
     */
    public static final int COL_CERT_ROWID = 0;
    public static final int COL_CERT_ID = 1;
    public static final int COL_EVENT_ID = 2;
    public static final int COL_CERT_NAME = 3;
    public static final int COL_CERT_URL = 4;
    public static final int COL_LOCAL_PATH = 5;
    public static final String KEY_CERT_ROWID = "_id_row_cert";
    public static final String KEY_CERT_ID = "cert_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_CERT_NAME = "cert_name";
    public static final String KEY_CERT_URL = "cert_url";
    public static final String KEY_LOCAL_PATH = "cert_local_path";
    public static final String[] ALL_CERT_KEYS = new String[] {KEY_CERT_ROWID, KEY_CERT_ID, KEY_EVENT_ID, KEY_CERT_NAME, KEY_CERT_URL, KEY_LOCAL_PATH};
    /**
     * All five data columns are not null. The "string" columns get numeric affinity, so
     * numeric-looking text is stored as a number, while cert_id, declared text, keeps its exact
     * text.
     */
    private static final String CERT_DB_CREATE_SQL =
            "create table " + CERT_DB_INFO_TABLE + " ("
                    + KEY_CERT_ROWID + " integer primary key autoincrement, "
                    + KEY_CERT_ID + " text not null, "
                    + KEY_EVENT_ID  + " string not null, "
                    + KEY_CERT_NAME + " string not null, "
                    + KEY_CERT_URL + " string not null, "
                    + KEY_LOCAL_PATH + " string not null );";

    private final Context context;
    private DatabaseHelper certDBHelper;
    /**
     * Null until open(); every data method relies on it.
     */
    private SQLiteDatabase db;

    public CertificateDBAdapter(Context ctx) {
        this.context = ctx;
        certDBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, CERT_DB_NAME, null, CERT_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(CERT_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // There is no migration: the table is dropped and rebuilt, so every saved certificate
            // row is lost.
            _db.execSQL("DROP TABLE IF EXISTS " + CERT_DB_INFO_TABLE);
            onCreate(_db);
        }
    }

    // Open database for insert,update,delete

    public CertificateDBAdapter open() {
        // Creates the table on the first call, or rebuilds it if the version rose, and returns
        // this for chaining.
        db = certDBHelper.getWritableDatabase();
        return this;
    }
    // Close database
    public void close() {
        certDBHelper.close();
    }

    // Insert a new set of values into the database
    public long insertCertRow(String certId, String eventId, String certName, String certURL, String localPath) {
        // Returns the new row id, or -1 when SQLite rejects the row, as when any argument is null.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CERT_ID, certId);
        initialValues.put(KEY_EVENT_ID, eventId);
        initialValues.put(KEY_CERT_NAME, certName);
        initialValues.put(KEY_CERT_URL, certURL);
        initialValues.put(KEY_LOCAL_PATH, localPath);
        return db.insert(CERT_DB_INFO_TABLE, null, initialValues);
    }


    // Delete a row from the database, by rowId (primary key)
    public boolean deleteCertRow(long rowId) {
        String where = KEY_CERT_ROWID + "=" + rowId;
        // True only when a row with this id existed and was removed.
        return db.delete(CERT_DB_INFO_TABLE, where, null) != 0;
    }


    public void deleteAllItem() {
        // The null where clause matches every row, so the table is emptied in one statement.
        db.delete(CERT_DB_INFO_TABLE, null, null);
    }

    /**
     * Gives the same end state as deleteAllItem, but works row by row through getAllCertRows and
     * deleteCertRow. On an empty table moveToFirst returns false and the loop is skipped.
     */
    public void deleteAllCertEvent() {
        Cursor c = this.getAllCertRows();
        long rowId = c.getColumnIndexOrThrow(KEY_CERT_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteCertRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    // Return all data in the database
    public Cursor getAllCertRows() {
        String where = null;
        // Every row, distinct by its unique row id, with the cursor on the first row; the caller
        // must close it.
        Cursor c = db.query(true, CERT_DB_INFO_TABLE, ALL_CERT_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Get a specific row (using by rowId)
    public Cursor getCertRow(long rowId) {
        // The cursor is empty when no row has this id, so check getCount() before reading.
        String where = KEY_CERT_ROWID + "=" + rowId;
        Cursor c =  db.query(true, CERT_DB_INFO_TABLE, ALL_CERT_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Get the rows of an event (using by event id)
    public Cursor getCertRowByEventId(String selectedEventId) {
        // Several certificates can share an event id, so the cursor may hold more than one row. A
        // null id is bound as the text "null".
        String where = KEY_EVENT_ID + "=?";
        Cursor c =  db.query(true, CERT_DB_INFO_TABLE, ALL_CERT_KEYS,
                where, new String[] {String.valueOf(selectedEventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Update a row in the database
    public boolean updateCertRow(long contact_rowId, String certId, String eventId, String certName, String certURL, String local_path) {
        // Overwrites all five data columns of the row whose id is contact_rowId, and returns true
        // when that row existed. A null argument breaks a not null rule, and update throws.
        String where = KEY_CERT_ROWID + "=" + contact_rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_CERT_ID, certId);
        newValues.put(KEY_EVENT_ID, eventId);
        newValues.put(KEY_CERT_NAME, certName);
        newValues.put(KEY_CERT_URL, certURL);
        newValues.put(KEY_LOCAL_PATH, local_path);
        return db.update(CERT_DB_INFO_TABLE, newValues, where, null) != 0;
    }
}
