package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ItineraryDBAdapter {
    private static final String TAG = "ItineraryDBAdapter";
    private SQLiteDatabase db;
    private final Context context;
    private DatabaseHelper itinerarayDBHelper;

    // colonnes

    // The index (key) column name for use in where clauses.
    public static final String KEY_ITINERARY_ROWID = "_id_itinerary";
    public static final String KEY_ITINERARY_ID = "itinerary_id";
    public static final String KEY_ATTENDEE_ID = "attendee_id";
    public static final String KEY_MODULES = "modules";
    public static final String KEY_FULL_AGENDA_LIST = "full_agenda_list";

    // The column index of each column in the database.

    public static final int COL_ITINERARY_ROWID = 0;
    public static final int COL_ITINERARY_ID = 1;
    public static final int COL_ATTENDEE_ID = 2;
    public static final int COL_MODULES = 3;
    public static final int COL_FULL_AGENDA_LIST = 4;

    // SQL Statement to create a new database.
    private static final String ITINERARY_DB_CREATE_SQL =
            "create table " + "ItineraryTable" + " (" + KEY_ITINERARY_ROWID
            + " integer primary key autoincrement, " + KEY_ITINERARY_ID
            + " text not null, " + KEY_ATTENDEE_ID
            + " string not null, " + KEY_MODULES
            + " string not null, " + KEY_FULL_AGENDA_LIST
            + " string not null " + ");";

    // A convenience array containing all column names.
    public static final String[] ALL_ITINERARY_KEYS = new String[]{
            KEY_ITINERARY_ROWID, KEY_ITINERARY_ID,
            KEY_ATTENDEE_ID, KEY_MODULES,
            KEY_FULL_AGENDA_LIST,};

    /**
     * Must equal the table name written literally in ITINERARY_DB_CREATE_SQL, or inserts and
     * queries hit a table that was never created.
     */
    public static final String ITINERARY_TABLE = "ItineraryTable";
    public static final String ITINERARY_DB_NAME = "ItineraryDb";
    public static final int ITINERARY_DB_VERSION = 1;

    public ItineraryDBAdapter(Context ctx) {
        this.context = ctx;
        itinerarayDBHelper = new DatabaseHelper(context);
    }

    // ///////// Itinerary DB ///////////////////////////
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, ITINERARY_DB_NAME, null, ITINERARY_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(ITINERARY_DB_CREATE_SQL);
        }

        /**
         * Changing ITINERARY_DB_VERSION runs this on existing installs, and it drops the table, so
         * every stored itinerary is lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // Drop the old table.
            _db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_TABLE);
            // Create a new one.
            onCreate(_db);
        }
    }

    // Open the database connection.
    public ItineraryDBAdapter open() {
        // Every other method uses db, so open() must be called before them.
        db = itinerarayDBHelper.getWritableDatabase();
        return this;
    }

    // /////// DB Management ////////////////////////////
    // Close the database connection.
    public void close() {
        itinerarayDBHelper.close();
    }

    // /////////// Adding new items ///////////////
    // Insert a new itinerary row into the database.
    public long insertItineraryRow(String itineraryId, String attendeeId, String modules, String fullAgenda) {
        // Create a new row of values to insert.
        ContentValues initialValues = new ContentValues();
        // Assign values for each row.
        initialValues.put(KEY_ITINERARY_ID, itineraryId);
        initialValues.put(KEY_ATTENDEE_ID, attendeeId);
        initialValues.put(KEY_MODULES, modules);
        initialValues.put(KEY_FULL_AGENDA_LIST, fullAgenda);


        // Insert it into the database.
        return db.insert(ITINERARY_TABLE, null, initialValues);

    }

    // //////// Deleting items ////////////////////////////////////////
    // Remove an entry using its row ID.
    public boolean deleteItineraryRow(long rowId) {
        // rowId is a long, so it is concatenated without quoting.
        String where = KEY_ITINERARY_ROWID + "=" + rowId;
        // False when no row had that id.
        return db.delete(ITINERARY_TABLE, where, null) != 0;
    }

    // delete all
    public void deleteAllItem() {
        // Because the key is autoincrement, row ids from deleted rows are not handed out again.
        db.delete(ITINERARY_TABLE, null, null);
    }

    // ////////// Reading and Filtering Data ///////////////////////////
    // Return all data in the database.
    public Cursor getAllItineraryRows() {
        String where = null;
        // The projection includes the unique row id, so distinct never merges rows.
        Cursor c = db.query(true, ITINERARY_TABLE, ALL_ITINERARY_KEYS, where,
                null, null, null, null, null);

        if (c != null) {
            // The cursor is placed on the first row for the caller. On an empty result moveToFirst
            // returns false, so check the count before reading.
            c.moveToFirst();
        }
        return c;
    }

    // Return one itinerary row as a Cursor.
    public Cursor getItineraryRow(long rowId) {
        String where = KEY_ITINERARY_ROWID + "=" + rowId;
        Cursor c = db.query(true, ITINERARY_TABLE, ALL_ITINERARY_KEYS, where,
                null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // Filter by attendee ID
    public Cursor getItineraryByAttendeeId(String selectedAttendeeId) {

        String where = KEY_ATTENDEE_ID + "=?";
        Cursor c = db.query(true, ITINERARY_TABLE, ALL_ITINERARY_KEYS, where,
                new String[]{String.valueOf(selectedAttendeeId)}, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    // ////////////// Updating items //////////////////////////////////////////
    // Change an existing row to be equal to new data.
    public boolean updateItineraryRow(long contact_rowId, String itineraryId,
                                      String attendeeId, String modules, String fullAgenda) {
        String where = KEY_ITINERARY_ROWID + "=" + contact_rowId;
        // Create the new values for the row.
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put(KEY_ITINERARY_ID, itineraryId);
        newValues.put(KEY_ATTENDEE_ID, attendeeId);
        newValues.put(KEY_MODULES, modules);
        newValues.put(KEY_FULL_AGENDA_LIST, fullAgenda);

        // Update it in the database.
        return db.update(ITINERARY_TABLE, newValues, where, null) != 0;
    }

    /**
     * Changes only the full agenda column and leaves the other columns of the row as they are.
     */
    public boolean updateItineraryFullList(long contact_rowId,
                                           String fullAgenda) {
        String where = KEY_ITINERARY_ROWID + "=" + contact_rowId;
        // Create the new values for the row.
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put(KEY_FULL_AGENDA_LIST, fullAgenda);

        // Update it in the database.
        return db.update(ITINERARY_TABLE, newValues, where, null) != 0;
    }
}
