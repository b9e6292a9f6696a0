/*
 * Saves contact details in a one-table SQLite file, one row per contact, each holding an event id
 * plus twelve fields, from names to a note. The caller makes the adapter and calls open() so the
 * db field holds the writable database. The caller then inserts, reads, updates or deletes rows,
 * and calls close() when done. The helper builds the table on the first open, and drops and
 * rebuilds it when the version rises. Every read returns a cursor placed on its first row, which
 * the caller must close.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDBAdapter {
    // Database constants
    private static final String TAG = "ContactDBAdapter";
    /**
     * Raising this runs onUpgrade on the next open.
     */
    public static final int CONTACT_DB_VERSION = 1;
    public static final String CONTACT_DB_NAME = "ContactDb";
    public static final String CONTACT_DB_INFO_TABLE = "ContactDetailTable";
    /**
     * Cursor indexes 0 to 13, in the order of ALL_SPEAKER_KEYS; for example COL_MOBILE_NUMBER, 11,
     * reads mobile_number.
     */
    public static final int COL_CONTACT_ROWID = 0;
    public static final int COL_EVENT_ID= 1;
    public static final int COL_FIRST_NAME = 2;
    public static final int COL_MIDDLE_NAME = 3;
    public static final int COL_LAST_NAME = 4;
    public static final int COL_COMPANY_NAME = 5;
    public static final int COL_TITLE = 6;
    public static final int COL_EMAIL_HOME = 7;
    public static final int COL_EMAIL_WORK = 8;
    public static final int COL_HOME_NUMBER = 9;
    public static final int COL_WORK_NUMBER = 10;
    public static final int COL_MOBILE_NUMBER = 11;
    public static final int COL_ADDRESS = 12;
    public static final int COL_NOTE = 13;



    public static final String KEY_CONTACT_ROWID = "_id_contact";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_MIDDLE_NAME = "middle_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_COMPANY_NAME = "company";
    public static final String KEY_TITLE = "title";
    public static final String KEY_EMAIL_HOME = "email_home";
    public static final String KEY_EMAIL_WORK = "email_work";
    public static final String KEY_HOME_NUMBER = "home_number";
    public static final String KEY_WORK_NUMBER = "work_number";
    public static final String KEY_MOBILE_NUMBER = "mobile_number";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_NOTE = "note";


    /**
     * Projection for every query in this class; its order fixes the COL_* indexes, and a change
     * here must be matched there.
     */
    public static final String[] ALL_SPEAKER_KEYS = new String[] {KEY_CONTACT_ROWID, KEY_EVENT_ID, KEY_FIRST_NAME, KEY_MIDDLE_NAME, KEY_LAST_NAME, KEY_COMPANY_NAME, KEY_TITLE, KEY_EMAIL_HOME, KEY_EMAIL_WORK, KEY_HOME_NUMBER, KEY_WORK_NUMBER, KEY_MOBILE_NUMBER, KEY_ADDRESS, KEY_NOTE};

    /**
     * The phone columns are declared "text", so a number such as "07700900123" keeps its leading
     * zero; the other columns besides event_id are "string", which gives numeric affinity. A file
     * made before keeps its columns, as raising CONTACT_DB_VERSION deletes the saved contacts.
     * No column accepts null.
     */
    private static final String CONTACT_DB_CREATE_SQL =
            "create table " + CONTACT_DB_INFO_TABLE + " ("
                    + KEY_CONTACT_ROWID + " integer primary key autoincrement, "
                    + KEY_EVENT_ID + " text not null, "
                    + KEY_FIRST_NAME  + " string not null, "
                    + KEY_MIDDLE_NAME + " string not null, "
                    + KEY_LAST_NAME + " string not null, "
                    + KEY_COMPANY_NAME + " string not null, "
                    + KEY_TITLE + " string not null, "
                    + KEY_EMAIL_HOME + " string not null, "
                    + KEY_EMAIL_WORK + " string not null, "
                    + KEY_HOME_NUMBER + " text not null, "
                    + KEY_WORK_NUMBER + " text not null, "
                    + KEY_MOBILE_NUMBER + " text not null, "
                    + KEY_ADDRESS + " string not null, "
                    + KEY_NOTE + " string not null );";


    private final Context context;
    private DatabaseHelper contactDBHelper;
    /**
     * Null until open(), so every data method needs open() to have run first.
     */
    private SQLiteDatabase db;

    /**
     * Only builds the helper; the file is not opened until open().
     */
    public ContactDBAdapter(Context ctx) {
        this.context = ctx;
        contactDBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, CONTACT_DB_NAME, null, CONTACT_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            // Runs once, when the file has no table yet.
            _db.execSQL(CONTACT_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // Drops the contact table and recreates it empty; no rows carry over.
            _db.execSQL("DROP TABLE IF EXISTS " + CONTACT_DB_INFO_TABLE);
            onCreate(_db);
        }
    }

    // Open database for insert,update,delete

    public ContactDBAdapter open() {
        // Creates or upgrades the file on first use, and returns this for chaining.
        db = contactDBHelper.getWritableDatabase();
        return this;
    }
    // Close database
    public void close() {
        // db still refers to the closed connection, so call open() again before reusing the
        // adapter.
        contactDBHelper.close();
    }

    // Insert a new set of values into the database
    public long insertContactRow(String event_id, String first_name, String middle_name,
                                 String last_name, String company_name, String title, String email_home, String email_work, String home_number,
                                 String work_number, String mobile_number, String address, String note ) {

        // Every one of the thirteen arguments must be non-null, because every column is not null.
        // A null makes insert return -1 instead of a row id, and passing an empty string stores an
        // empty field instead.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_FIRST_NAME, first_name);
        initialValues.put(KEY_MIDDLE_NAME, middle_name);
        initialValues.put(KEY_LAST_NAME, last_name);
        initialValues.put(KEY_COMPANY_NAME, company_name);
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_EMAIL_HOME, email_home);
        initialValues.put(KEY_EMAIL_WORK, email_work);
        initialValues.put(KEY_HOME_NUMBER, home_number);
        initialValues.put(KEY_WORK_NUMBER, work_number);
        initialValues.put(KEY_MOBILE_NUMBER, mobile_number);
        initialValues.put(KEY_ADDRESS, address);
        initialValues.put(KEY_NOTE, note);
        return db.insert(CONTACT_DB_INFO_TABLE, null, initialValues);
    }


    // Delete a row from the database, by rowId (primary key)
    public boolean deleteContactRow(long rowId) {
        String where = KEY_CONTACT_ROWID + "=" + rowId;
        // The long id is written straight into the where clause. The result is true only when that
        // row existed.
        return db.delete(CONTACT_DB_INFO_TABLE, where, null) != 0;
    }


    public void deleteAllItem() {
        // The null where clause removes every contact in one statement.
        db.delete(CONTACT_DB_INFO_TABLE, null, null);
    }

    /**
     * Gives the same end state as deleteAllItem, row by row. Each id read through
     * getAllContactRows is passed to deleteContactRow, and on an empty table the loop is skipped
     * because moveToFirst returns false.
     */
    public void deleteAllContactEvent() {
        Cursor c = this.getAllContactRows();
        // This is 0 given the order of ALL_SPEAKER_KEYS, and it is cast to int for getLong.
        long rowId = c.getColumnIndexOrThrow(KEY_CONTACT_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteContactRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    // Return all data in the database
    public Cursor getAllContactRows() {
        String where = null;
        // A null selection returns every contact. distinct merges nothing, since each row has its
        // own id.
        Cursor c = db.query(true, CONTACT_DB_INFO_TABLE, ALL_SPEAKER_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Get a specific row (using by rowId)
    public Cursor getContactRow(long rowId) {
        // The cursor is empty when no contact has this id, so check getCount() before reading.
        String where = KEY_CONTACT_ROWID + "=" + rowId;
        Cursor c =  db.query(true, CONTACT_DB_INFO_TABLE, ALL_SPEAKER_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Get the rows of an event (using by event id)
    public Cursor getContactRowByEventId(String selectedEventId) {
        // Many contacts can share one event id, so the cursor may hold several rows. A null id is
        // bound as the text "null".
        String where = KEY_EVENT_ID + "=?";
        Cursor c =  db.query(true, CONTACT_DB_INFO_TABLE, ALL_SPEAKER_KEYS,
                where, new String[] {String.valueOf(selectedEventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }



    // Update a row in the database
    public boolean updateContactRow(long contact_rowId, String event_id, String first_name, String middle_name,
                                    String last_name, String company_name, String title, String email_home, String email_work, String home_number,
                                    String work_number, String mobile_number, String address, String note ) {
        // Rewrites all thirteen data columns of the row, so a caller who edits one field must pass
        // the stored values of the others. The result is true when the row existed, and a null
        // argument makes update throw on a not null column.
        String where = KEY_CONTACT_ROWID + "=" + contact_rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_EVENT_ID, event_id);
        newValues.put(KEY_FIRST_NAME, first_name);
        newValues.put(KEY_MIDDLE_NAME, middle_name);
        newValues.put(KEY_LAST_NAME, last_name);
        newValues.put(KEY_COMPANY_NAME, company_name);
        newValues.put(KEY_TITLE, title);
        newValues.put(KEY_EMAIL_HOME, email_home);
        newValues.put(KEY_EMAIL_WORK, email_work);
        newValues.put(KEY_HOME_NUMBER, home_number);
        newValues.put(KEY_WORK_NUMBER, work_number);
        newValues.put(KEY_MOBILE_NUMBER, mobile_number);
        newValues.put(KEY_ADDRESS, address);
        newValues.put(KEY_NOTE, note);
        return db.update(CONTACT_DB_INFO_TABLE, newValues, where, null) != 0;
    }
}
