/*
 * Keeps a local SQLite table of beacons, together with the push notification each beacon carries
 * and the delivery bookkeeping for that notification. A caller creates the adapter, calls open()
 * to obtain the writable database held in db, then inserts, queries, updates or deletes rows, and
 * calls close() when done; every data method fails with a NullPointerException if open() has not
 * run. Beacon definitions are written by insertBeaconRow and replaced by updateBeaconRow. The sent
 * time and the time-has-pushed value are changed only through their own update methods, so a full
 * update leaves them as they were. Rows are addressed by the autoincrement row id or looked up by
 * event id or beacon id.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IBeaconsDBAdapter {

    public static final String KEY_BEACON_ROWID = "_row_id_Beacon";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_BEACON_ID = "beacon_id";
    public static final String KEY_BACKGROUND_MONITORING = "background_monitoring";
    public static final String KEY_REQUIRED_DISTANCE = "required_distance";
    public static final String KEY_BEACON_TYPE = "beacon_type";
    public static final String KEY_BEACON_UUID = "beacon_uuid";
    /**
     * The stored column name is becon_major; the schema, inserts and queries all build on this
     * constant, so code must use it rather than a retyped name.
     */
    public static final String KEY_BEACON_MAJOR = "becon_major";
    public static final String KEY_BEACON_MINOR = "beacon_minor";
    public static final String KEY_BEACON_COORDINATE_X = "beacon_coordinate_x";
    public static final String KEY_BEACON_COORDINATE_Y = "beacon_coordinate_y";
    public static final String KEY_PUSH_NOTIFICATION_ID = "push_notification_id";
    public static final String KEY_PUSH_NOTIFICATION_TITLE = "push_notification_title";
    public static final String KEY_PUSH_NOTIFICATION_DETAIL = "push_notification_detail";
    public static final String KEY_PUSh_NOTIFICATION_ACTION = "push_notification_action";
    public static final String KEY_EVENT_ATTENDEE_ID = "event_attendee_id";
    public static final String KEY_EVENT_ATTENDEE_FULLNAME = "event_attendee_fullname";
    public static final String KEY_NOTIFICATION_SENT_TIME = "notification_sent_time";
    public static final String KEY_PUSH_NOTIFICATION_STATUS = "push_notification_status";
    public static final String KEY_PUSH_NOTIFICATION_TOTAL_TO_PUSH = "push_notification_total_to_push";
    public static final String KEY_PUSH_NOTIFICATION_INTERVAL_TYPE = "push_notification_interval_type";
    public static final String KEY_PUSH_NOTIFICATION_INTERVAL = "push_notification_interval";
    public static final String KEY_PUSH_NOTIFICATION_TIME_HAS_PUSHED = "push_notification_time_has_pushed";


    /**
     * Projection used by every query here; the COL_ constants below are positions in this array,
     * so for example getLong(17) reads the notification sent time. Adding a column means appending
     * it here, renumbering the COL_ constants and raising BEACON_DB_VERSION.
     */
    public static final String[] ALL_BEACON_KEYS = {KEY_BEACON_ROWID, KEY_EVENT_ID, KEY_BEACON_ID, KEY_BACKGROUND_MONITORING, KEY_REQUIRED_DISTANCE, KEY_BEACON_TYPE, KEY_BEACON_UUID,
            KEY_BEACON_MAJOR, KEY_BEACON_MINOR, KEY_BEACON_COORDINATE_X, KEY_BEACON_COORDINATE_Y, KEY_PUSH_NOTIFICATION_ID, KEY_PUSH_NOTIFICATION_TITLE, KEY_PUSH_NOTIFICATION_DETAIL,
            KEY_PUSh_NOTIFICATION_ACTION, KEY_EVENT_ATTENDEE_ID, KEY_EVENT_ATTENDEE_FULLNAME, KEY_NOTIFICATION_SENT_TIME, KEY_PUSH_NOTIFICATION_STATUS, KEY_PUSH_NOTIFICATION_TOTAL_TO_PUSH,
            KEY_PUSH_NOTIFICATION_INTERVAL_TYPE, KEY_PUSH_NOTIFICATION_INTERVAL, KEY_PUSH_NOTIFICATION_TIME_HAS_PUSHED};

    public static final int COL_BEACON_ROWID = 0;
    public static final int COL_EVENT_ID = 1;
    public static final int COL_BEACON_ID = 2;
    public static final int COL_BACKGROUND_MONITORING = 3;
    public static final int COL_REQUIRED_DISTANCE = 4;
    public static final int COL_BEACON_TYPE = 5;
    public static final int COL_BEACON_UUID = 6;
    public static final int COL_BEACON_MAJOR = 7;
    public static final int COL_BEACON_MINOR = 8;
    public static final int COL_BEACON_COORDINATE_X = 9;
    public static final int COL_BEACON_COORDINATE_Y = 10;
    public static final int COL_PUSH_NOTIFICATION_ID = 11;
    public static final int COL_PUSH_NOTIFICATION_TITLE = 12;
    public static final int COL_PUSH_NOTIFICATION_DETAIL = 13;
    public static final int COL_PUSh_NOTIFICATION_ACTION = 14;
    public static final int COL_EVENT_ATTENDEE_ID = 15;
    public static final int COL_EVENT_ATTENDEE_FULLNAME = 16;
    public static final int COL_NOTIFICATION_SENT_TIME = 17;
    public static final int COL_PUSH_NOTIFICATION_STATUS = 18;
    public static final int COL_PUSH_NOTIFICATION_TOTAL_TO_PUSH = 19;
    public static final int COL_PUSH_NOTIFICATION_INTERVAL_TYPE = 20;
    public static final int COL_PUSH_NOTIFICATION_INTERVAL = 21;
    public static final int COL_PUSH_NOTIFICATION_TIME_HAS_PUSHED = 22;

    private static final String TAG = "IBeaconsDBAdapter";

    public static final String BEACON_DB_NAME = "beacon_Db";
    public static final String BEACON_TABLE = "beaconTable";

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; a higher value
     * runs onUpgrade, which drops the beacon table and recreates it empty.
     */
    public static final int BEACON_DB_VERSION = 3;

    /**
     * Every column is NOT NULL, so each insert argument must be non-null or insert returns -1.
     * Only the sent time is declared integer; the rest are declared string, which SQLite gives
     * numeric affinity rather than text affinity.
     */
    private static final String BEACON_DB_CREATE_SQL = "create table " + BEACON_TABLE + " "
            + "("
            + KEY_BEACON_ROWID + " integer primary key autoincrement, "
            + KEY_EVENT_ID + " string not null, "
            + KEY_BEACON_ID + " string not null, "
            + KEY_BACKGROUND_MONITORING + " string not null, "
            + KEY_REQUIRED_DISTANCE + " string not null, "
            + KEY_BEACON_TYPE + " string not null, "
            + KEY_BEACON_UUID + " string not null, "
            + KEY_BEACON_MAJOR + " string not null, "
            + KEY_BEACON_MINOR + " string not null, "
            + KEY_BEACON_COORDINATE_X + " string not null, "
            + KEY_BEACON_COORDINATE_Y + " string not null, "
            + KEY_PUSH_NOTIFICATION_ID + " string not null, "
            + KEY_PUSH_NOTIFICATION_TITLE + " string not null, "
            + KEY_PUSH_NOTIFICATION_DETAIL + " string not null, "
            + KEY_PUSh_NOTIFICATION_ACTION + " string not null, "
            + KEY_EVENT_ATTENDEE_ID + " string not null, "
            + KEY_EVENT_ATTENDEE_FULLNAME + " string not null, "
            + KEY_NOTIFICATION_SENT_TIME + " integer not null, "
            + KEY_PUSH_NOTIFICATION_STATUS + " string not null, "
            + KEY_PUSH_NOTIFICATION_TOTAL_TO_PUSH + " string not null, "
            + KEY_PUSH_NOTIFICATION_INTERVAL_TYPE + " string not null, "
            + KEY_PUSH_NOTIFICATION_INTERVAL + " string not null, "
            + KEY_PUSH_NOTIFICATION_TIME_HAS_PUSHED + " string not null "
            + ");";

    private final Context context;

    private DatabaseHelper beaconDBHelper;
    private SQLiteDatabase db;

    /**
     * Builds the helper only; the database is not opened until open() is called.
     */
    public IBeaconsDBAdapter(Context ctx) {
        this.context = ctx;
        beaconDBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, BEACON_DB_NAME, null, BEACON_DB_VERSION);
        }

        /**
         * Runs once when the database file is first created, and again from onUpgrade after the
         * table is dropped.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(BEACON_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // The drop ignores oldVersion, so any version change discards every stored beacon and
            // leaves the table empty.
            db.execSQL("DROP TABLE IF EXISTS " + BEACON_TABLE);
            onCreate(db);
        }
    }

    //--- open --
    public IBeaconsDBAdapter open() {
        // Runs onCreate or onUpgrade on first use when needed; returns this so construction and
        // opening can be chained in one expression.
        db = beaconDBHelper.getWritableDatabase();
        return this;
    }

    //-- close --
    public void close() {
        // Closes the helper's database; db keeps pointing at the closed instance until open() is
        // called again.
        beaconDBHelper.close();
    }

    //-- insert --
    public long insertBeaconRow(String event_id, String beacon_id, String background_monitoring,
                                String requeired_distance, String beacon_type, String beacon_uuid,
                                String beacon_major, String beacon_minor, String beacon_coordinate_x,
                                String beacon_coordinate_y, String push_notification_id, String push_notification_title,
                                String push_notification_detail, String push_notification_action, String event_attendee_id,
                                String event_attendee_fullname, long sentTime, String status, String totalToPush, String intervalType,
                                String interval) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_BEACON_ID, beacon_id);
        initialValues.put(KEY_BACKGROUND_MONITORING, background_monitoring);
        initialValues.put(KEY_REQUIRED_DISTANCE, requeired_distance);
        initialValues.put(KEY_BEACON_TYPE, beacon_type);
        initialValues.put(KEY_BEACON_UUID, beacon_uuid);
        initialValues.put(KEY_BEACON_MAJOR, beacon_major);
        initialValues.put(KEY_BEACON_MINOR, beacon_minor);
        initialValues.put(KEY_BEACON_COORDINATE_X, beacon_coordinate_x);
        initialValues.put(KEY_BEACON_COORDINATE_Y, beacon_coordinate_y);
        initialValues.put(KEY_PUSH_NOTIFICATION_ID, push_notification_id);
        initialValues.put(KEY_PUSH_NOTIFICATION_TITLE, push_notification_title);
        initialValues.put(KEY_PUSH_NOTIFICATION_DETAIL, push_notification_detail);
        initialValues.put(KEY_PUSh_NOTIFICATION_ACTION, push_notification_action);
        initialValues.put(KEY_EVENT_ATTENDEE_ID, event_attendee_id);
        initialValues.put(KEY_EVENT_ATTENDEE_FULLNAME, event_attendee_fullname);
        // sentTime is the only long argument and goes into the integer column;
        // updateBeaconRowSentTime is the method that overwrites it later.
        initialValues.put(KEY_NOTIFICATION_SENT_TIME, sentTime);
        initialValues.put(KEY_PUSH_NOTIFICATION_STATUS, status);

        initialValues.put(KEY_PUSH_NOTIFICATION_TOTAL_TO_PUSH, totalToPush);
        initialValues.put(KEY_PUSH_NOTIFICATION_INTERVAL_TYPE, intervalType);
        initialValues.put(KEY_PUSH_NOTIFICATION_INTERVAL, interval);
        // A new row always starts with the time-has-pushed value "0", whatever the caller passes;
        // updatePushedTime is the only method here that changes it afterwards.
        initialValues.put(KEY_PUSH_NOTIFICATION_TIME_HAS_PUSHED, "0");


        // Returns the new row id, or -1 when the insert fails, for example when any string
        // argument is null.
        return db.insert(BEACON_TABLE, null, initialValues);
    }

    //-- delete all item --
    public void deleteAllItem() {
        // A null where clause removes all rows in one statement.
        db.delete(BEACON_TABLE, null, null);
    }

    //-- delete --
    public boolean deleteBeaconRow(long rowId) {
        String where = KEY_BEACON_ROWID + "=" + rowId;
        return db.delete(BEACON_TABLE, where, null) != 0;
    }

    //-- delete --
    public void deleteAllBeacon() {
        // Reaches the same end state as deleteAllItem but issues one delete per row, reading each
        // row id from the cursor. The index from getColumnIndexOrThrow is 0, matching
        // COL_BEACON_ROWID, and is cast back to int for getLong. moveToFirst rewinds the cursor
        // that getAllBeaconRows already positioned and returns false on an empty table, so the
        // loop is skipped and the cursor is still closed.
        Cursor c = getAllBeaconRows();
        long rowId = c.getColumnIndexOrThrow(KEY_BEACON_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteBeaconRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    //-- show all items --
    public Cursor getAllBeaconRows() {
        String where = null;
        // distinct has no effect because the unique row id is part of every result row. The cursor
        // is positioned on the first row and left open for the caller to close; on an empty table
        // it has no current row.
        Cursor c = db.query(true, BEACON_TABLE, ALL_BEACON_KEYS, where, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- show one row --
    public Cursor getBeaconRow(long rowId) {
        // The long id is concatenated into the clause, so at most one row matches.
        String where = KEY_BEACON_ROWID + "=" + rowId;
        Cursor c = db.query(true, BEACON_TABLE, ALL_BEACON_KEYS, where, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- show rows by event id --
    public Cursor getBeaconRowByEventId(String selectedEventId) {
        // Placeholder binding keeps the event id a literal value; a null argument becomes the text
        // null through String.valueOf and matches only rows that stored that text.
        String where = KEY_EVENT_ID + "=?";
        String[] whereArgs = {String.valueOf(selectedEventId)};
        Cursor c = db.query(true, BEACON_TABLE, ALL_BEACON_KEYS, where, whereArgs, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- show rows by beacon id --
    public Cursor getBeaconRowByBeaconId(String selectedBeaconId) {
        // beacon_id is not unique in the schema, so several rows can share it; the cursor starts
        // at the first match.
        String where = KEY_BEACON_ID + "=?";
        String[] whereArgs = {String.valueOf(selectedBeaconId)};
        Cursor c = db.query(true, BEACON_TABLE, ALL_BEACON_KEYS, where, whereArgs, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- update --
    public boolean updatePushedTime(long rowId, String timeHasPushed) {
        // Changes only the time-has-pushed column of one row; returns true when a row with that id
        // exists.
        String where = KEY_BEACON_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_PUSH_NOTIFICATION_TIME_HAS_PUSHED, timeHasPushed);

        return db.update(BEACON_TABLE, newValues, where, null) != 0;
    }

    //-- update --
    public boolean updateBeaconRow(long rowId, String event_id, String beacon_id, String background_monitoring,
                                   String requeired_distance, String beacon_type, String beacon_uuid,
                                   String beacon_major, String beacon_minor, String beacon_coordinate_x,
                                   String beacon_coordinate_y, String push_notification_id, String push_notification_title,
                                   String push_notification_detail, String push_notification_action, String event_attendee_id,
                                   String event_attendee_fullname, String status, String totalToPush, String intervalType,
                                   String interval) {

        // Overwrites every definition and notification column of the row but leaves
        // notification_sent_time and the time-has-pushed value untouched, so those two keep their
        // current values across an edit.
        String where = KEY_BEACON_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_EVENT_ID, event_id);
        newValues.put(KEY_BEACON_ID, beacon_id);
        newValues.put(KEY_BACKGROUND_MONITORING, background_monitoring);
        newValues.put(KEY_REQUIRED_DISTANCE, requeired_distance);
        newValues.put(KEY_BEACON_TYPE, beacon_type);
        newValues.put(KEY_BEACON_UUID, beacon_uuid);
        newValues.put(KEY_BEACON_MAJOR, beacon_major);
        newValues.put(KEY_BEACON_MINOR, beacon_minor);
        newValues.put(KEY_BEACON_COORDINATE_X, beacon_coordinate_x);
        newValues.put(KEY_BEACON_COORDINATE_Y, beacon_coordinate_y);
        newValues.put(KEY_PUSH_NOTIFICATION_ID, push_notification_id);
        newValues.put(KEY_PUSH_NOTIFICATION_TITLE, push_notification_title);
        newValues.put(KEY_PUSH_NOTIFICATION_DETAIL, push_notification_detail);
        newValues.put(KEY_PUSh_NOTIFICATION_ACTION, push_notification_action);
        newValues.put(KEY_EVENT_ATTENDEE_ID, event_attendee_id);
        newValues.put(KEY_EVENT_ATTENDEE_FULLNAME, event_attendee_fullname);
        newValues.put(KEY_PUSH_NOTIFICATION_STATUS, status);

        newValues.put(KEY_PUSH_NOTIFICATION_TOTAL_TO_PUSH, totalToPush);
        newValues.put(KEY_PUSH_NOTIFICATION_INTERVAL_TYPE, intervalType);
        newValues.put(KEY_PUSH_NOTIFICATION_INTERVAL, interval);

        return db.update(BEACON_TABLE, newValues, where, null) != 0;
    }

    //-- update sent time --
    public boolean updateBeaconRowSentTime(long rowId, Long dateTime) {
        // Writes only the sent-time column of one row; a null dateTime is put as SQL NULL, which
        // the NOT NULL constraint rejects.
        String where = KEY_BEACON_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_NOTIFICATION_SENT_TIME, dateTime);
        return db.update(BEACON_TABLE, newValues, where, null) != 0;
    }
}
