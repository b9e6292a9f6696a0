/*
 * Records which agenda items and which sessions have been added to a calendar, in two SQLite
 * tables of the same seven-column shape that share one database file. A caller builds the adapter
 * with a Context, calls open() to get the writable database, uses the insert, query, update and
 * delete methods, and then calls close(). Every data method goes through the db field that open()
 * sets, so none of them works before open(). The nested helper creates both tables when the file
 * is first opened, and drops and rebuilds them when the version number rises. The query methods
 * return cursors that the caller must close.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CalendarDBAdapter {

    // Common Database constants
    private static final String TAG = "AddToCalendarDBAdapter";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops both tables and loses
     * every stored row.
     */
    public static final int CALENDAR_DB_VERSION = 1;
    /**
     * Both tables live in this one file, so creating and upgrading them always happen together.
     */
    public static final String CALENDAR_DB_NAME = "calendarDb";


    // Agenda table constants
    public static final String AGENDA_CALENDAR_TABLE = "agendaCalendarTable";
    /**
     * Positions of the columns in cursors from the agenda queries below. They follow the order of
     * ALL_AGENDA_KEYS, so a change to one list must be made to the other; for example
     * getString(COL_AGENDA_TITLE) reads index 4, agenda_title.
     */
    public static final int COL_AGENDA_ADD_TO_CALENDAR_ROWID = 0;
    public static final int COL_AGENDA_ADDED_TO_CALENDAR_ID = 1;
    public static final int COL_AGENDA_ID = 2;
    public static final int COL_EVENT_ID = 3;
    public static final int COL_AGENDA_TITLE = 4;
    public static final int COL_AGENDA_REMINDER = 5;
    public static final int COL_AGENDA_REMINDER_VALUE = 6;
    public static final String KEY_AGENDA_ADD_TO_CALENDAR_ROWID = "_id_agenda_add_to_calendar";
    public static final String KEY_AGENDA_ADDED_TO_CALENDAR_ID = "agenda_added_to_calendar_id";
    public static final String KEY_AGENDA_ID = "agenda_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_AGENDA_TITLE = "agenda_title";
    public static final String KEY_AGENDA_REMINDER = "agenda_reminder";
    public static final String KEY_AGENDA_REMINDER_VALUE = "agenda_reminder_value";
    /**
     * Projection used by every agenda query; its order fixes the COL_AGENDA_* indexes above.
     */
    public static final String[] ALL_AGENDA_KEYS = new String[] {KEY_AGENDA_ADD_TO_CALENDAR_ROWID, KEY_AGENDA_ADDED_TO_CALENDAR_ID,
            KEY_AGENDA_ID, KEY_EVENT_ID, KEY_AGENDA_TITLE, KEY_AGENDA_REMINDER, KEY_AGENDA_REMINDER_VALUE};
    /**
     * Only the row id is generated, and the other six columns are not null. Columns declared
     * "string" get numeric affinity in SQLite, so text that looks like a number, such as "0042",
     * is stored as the integer 42. The "text" columns keep the value as written, and a long put
     * into one is stored as text, so 57 becomes "57".
     */
    private static final String AGENDA_CREATE_SQL =
            "create table " + AGENDA_CALENDAR_TABLE + " ("
                    + KEY_AGENDA_ADD_TO_CALENDAR_ROWID + " integer primary key autoincrement, "
                    + KEY_AGENDA_ADDED_TO_CALENDAR_ID + " text not null, "
                    + KEY_AGENDA_ID + " text not null, "
                    + KEY_EVENT_ID  + " string not null, "
                    + KEY_AGENDA_TITLE + " string not null, "
                    + KEY_AGENDA_REMINDER + " string not null, "
                    + KEY_AGENDA_REMINDER_VALUE + " string not null );";

    // Session table constants
    public static final String SESSION_CALENDAR_TABLE = "sessionCalendarTable";
    /**
     * The session column positions mirror the agenda ones index for index and follow
     * ALL_SESSION_KEYS.
     */
    public static final int COL_SESSION_ADD_TO_CALENDAR_ROWID = 0;
    public static final int COL_SESSION_ADDED_TO_CALENDAR_ID = 1;
    public static final int COL_SESSION_ID = 2;
    public static final int COL_SESSION_EVENT_ID = 3;
    public static final int COL_SESSION_TITLE = 4;
    public static final int COL_SESSION_REMINDER = 5;
    public static final int COL_SESSION_REMINDER_VALUE = 6;
    public static final String KEY_SESSION_ADD_TO_CALENDAR_ROWID = "_id_session_add_to_calendar";
    public static final String KEY_SESSION_ADDED_TO_CALENDAR_ID = "session_added_to_calendar_id";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SESSION_EVENT_ID = "session_event_id";
    public static final String KEY_SESSION_TITLE = "session_title";
    public static final String KEY_SESSION_REMINDER = "session_reminder";
    public static final String KEY_SESSION_REMINDER_VALUE = "session_reminder_value";
    public static final String[] ALL_SESSION_KEYS = new String[] {KEY_SESSION_ADD_TO_CALENDAR_ROWID, KEY_SESSION_ADDED_TO_CALENDAR_ID,
            KEY_SESSION_ID, KEY_SESSION_EVENT_ID, KEY_SESSION_TITLE, KEY_SESSION_REMINDER, KEY_SESSION_REMINDER_VALUE};
    /**
     * Same shape as the agenda table, with the same affinities; here the event id column is named
     * session_event_id.
     */
    private static final String SESSION_CREATE_SQL =
            "create table " + SESSION_CALENDAR_TABLE + " ("
                    + KEY_SESSION_ADD_TO_CALENDAR_ROWID + " integer primary key autoincrement, "
                    + KEY_SESSION_ADDED_TO_CALENDAR_ID + " text not null, "
                    + KEY_SESSION_ID + " text not null, "
                    + KEY_SESSION_EVENT_ID  + " string not null, "
                    + KEY_SESSION_TITLE + " string not null, "
                    + KEY_SESSION_REMINDER + " string not null, "
                    + KEY_SESSION_REMINDER_VALUE + " string not null );";





    private final Context context;
    /**
     * The helper owns the connection, and closing it closes db as well.
     */
    private DatabaseHelper calendarDBHelper;
    /**
     * Null until open() runs; after that it is the one writable connection that every data method
     * shares.
     */
    private SQLiteDatabase db;

    /**
     * Building the adapter does not touch the file; the database is created or opened only when
     * open() runs.
     */
    public CalendarDBAdapter(Context ctx) {
        this.context = ctx;
        calendarDBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The null factory selects the default cursor factory.
            super(context, CALENDAR_DB_NAME, null, CALENDAR_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(AGENDA_CREATE_SQL);
            _db.execSQL(SESSION_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading application's database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data!");

            _db.execSQL("DROP TABLE IF EXISTS " + AGENDA_CALENDAR_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + SESSION_CALENDAR_TABLE);
            onCreate(_db);
        }
    }

    /**
     * Creates or upgrades the file on first use, and returns this so that a caller can write new
     * CalendarDBAdapter(ctx).open().
     */
    public CalendarDBAdapter open() {
        db = calendarDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * db still refers to the closed connection, so open() must run again before any further data
     * call.
     */
    public void close() {
        calendarDBHelper.close();
    }


    /**
     * Returns the new row id, or -1 when SQLite rejects the row, as when a String argument is null
     * and meets a not null column. reminder_value lands in a numeric-affinity column and stays an
     * integer. Nothing stops two rows from having the same agenda_id.
     */
    public long insertAgendaRow(long calendar_event_id, String agenda_id, String event_id, String event_title, String reminder, int reminder_value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AGENDA_ADDED_TO_CALENDAR_ID, calendar_event_id);
        initialValues.put(KEY_AGENDA_ID, agenda_id);
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_AGENDA_TITLE, event_title);
        initialValues.put(KEY_AGENDA_REMINDER, reminder);
        initialValues.put(KEY_AGENDA_REMINDER_VALUE, reminder_value);
        return db.insert(AGENDA_CALENDAR_TABLE, null, initialValues);
    }


    /**
     * Same as insertAgendaRow for the session table, with session_id in the place of agenda_id.
     */
    public long insertSessionRow(long calendar_event_id, String session_id, String event_id, String event_title, String reminder, int reminder_value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SESSION_ADDED_TO_CALENDAR_ID, calendar_event_id);
        initialValues.put(KEY_SESSION_ID, session_id);
        initialValues.put(KEY_SESSION_EVENT_ID, event_id);
        initialValues.put(KEY_SESSION_TITLE, event_title);
        initialValues.put(KEY_SESSION_REMINDER, reminder);
        initialValues.put(KEY_SESSION_REMINDER_VALUE, reminder_value);
        return db.insert(SESSION_CALENDAR_TABLE, null, initialValues);
    }


    /**
     * The long is written straight into the where clause. The result is true only when a row with
     * that id existed.
     */
    public boolean deleteAgendaRow(long rowId) {
        String where = KEY_AGENDA_ADD_TO_CALENDAR_ROWID + "=" + rowId;
        return db.delete(AGENDA_CALENDAR_TABLE, where, null) != 0;
    }

    /**
     * agenda_id is not unique, so every row holding it is removed, and the result is true when at
     * least one was. String.valueOf turns a null id into the text "null" instead of throwing.
     */
    public boolean deleteAgendaRowByAgendaId(String agendaId) {
        String where = KEY_AGENDA_ID + "=?";
        return db.delete(AGENDA_CALENDAR_TABLE, where, new String[] {String.valueOf(agendaId)}) != 0;
    }

    public boolean deleteSessionRow(long rowId) {
        String where = KEY_SESSION_ADD_TO_CALENDAR_ROWID + "=" + rowId;
        return db.delete(SESSION_CALENDAR_TABLE, where, null) != 0;
    }

    /**
     * Removes every session row with this session_id, since the column is not unique; a null id
     * becomes the text "null".
     */
    public boolean deleteSessionRowBySessionId(String sessionId) {
        String where = KEY_SESSION_ID + "=?";
        return db.delete(SESSION_CALENDAR_TABLE, where, new String[] {String.valueOf(sessionId)}) != 0;
    }


    /**
     * Two separate statements, so agenda rows already deleted stay deleted even if the session
     * delete throws.
     */
    public void deleteAllItem() {
        db.delete(AGENDA_CALENDAR_TABLE, null, null); // Leave where clause blank so that all rows will be deleted
        db.delete(SESSION_CALENDAR_TABLE, null, null);
    }

    /**
     * Empties the agenda table one row at a time. It reads every row id through getAllAgendaRows
     * and passes each to deleteAgendaRow. On an empty table moveToFirst returns false and the loop
     * is skipped.
     */
    public void deleteAllAgenda() {
        Cursor c = this.getAllAgendaRows();
        // This is 0 given the order of ALL_AGENDA_KEYS. It is held as a long, so it is cast back
        // to int for getLong.
        long rowId = c.getColumnIndexOrThrow(KEY_AGENDA_ADD_TO_CALENDAR_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteAgendaRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }
    /**
     * Session counterpart of deleteAllAgenda, deleting each row by id through deleteSessionRow.
     */
    public void deleteAllSession() {
        Cursor c = this.getAllSessionRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SESSION_ADD_TO_CALENDAR_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteSessionRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    // Return all data in the database
    public Cursor getAllAgendaRows() {
        String where = null;
        // A null selection returns every row. distinct is true, but each row carries its own
        // unique id, so no rows are merged. On an empty table moveToFirst returns false, so
        // callers should check getCount() before reading.
        Cursor c = db.query(true, AGENDA_CALENDAR_TABLE, ALL_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor getAllSessionRows() {
        String where = null;
        // All session rows, positioned on the first one; the caller must close the cursor.
        Cursor c = db.query(true, SESSION_CALENDAR_TABLE, ALL_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * Returns a cursor already on the single row with this id. When no row matches, the cursor is
     * empty and getCount() is 0.
     */
    public Cursor getAgendaRow(long rowId) {
        String where = KEY_AGENDA_ADD_TO_CALENDAR_ROWID + "=" + rowId;
        Cursor c =  db.query(true, AGENDA_CALENDAR_TABLE, ALL_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public Cursor getSessionRow(long rowId) {
        String where = KEY_SESSION_ADD_TO_CALENDAR_ROWID + "=" + rowId;
        Cursor c =  db.query(true, SESSION_CALENDAR_TABLE, ALL_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    /**
     * agenda_id is not unique, so the cursor may hold several rows; it starts on the first.
     */
    public Cursor getAgendaRowByAgendaId(String selectedAgendaId) {
        String where = KEY_AGENDA_ID + "=?";
        Cursor c =  db.query(true, AGENDA_CALENDAR_TABLE, ALL_AGENDA_KEYS,
                where, new String[] {String.valueOf(selectedAgendaId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Matches the event_id column, so all agenda rows of one event come back together.
     */
    public Cursor getAgendaRowByEventId(String selectedEventId) {
        String where = KEY_EVENT_ID + "=?";
        Cursor c =  db.query(true, AGENDA_CALENDAR_TABLE, ALL_AGENDA_KEYS,
                where, new String[] {String.valueOf(selectedEventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * May hold several rows, since session_id is not unique; the cursor starts on the first.
     */
    public Cursor getSessionRowBySessionId(String selectedSessionId) {
        String where = KEY_SESSION_ID + "=?";
        Cursor c =  db.query(true, SESSION_CALENDAR_TABLE, ALL_SESSION_KEYS,
                where, new String[] {String.valueOf(selectedSessionId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }



    /**
     * Overwrites all six data columns of the row with this id, so a caller who changes one field
     * must pass the current values of the rest. The result is true when the row existed. A null
     * String breaks a not null rule, and update then throws.
     */
    public boolean updateAgendaRow(long rowId, long calendar_event_id, String agenda_id, String event_id, String event_title, String reminder, int reminder_value) {
        String where = KEY_AGENDA_ADD_TO_CALENDAR_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_AGENDA_ADDED_TO_CALENDAR_ID, calendar_event_id);
        newValues.put(KEY_AGENDA_ID, agenda_id);
        newValues.put(KEY_EVENT_ID, event_id);
        newValues.put(KEY_AGENDA_TITLE, event_title);
        newValues.put(KEY_AGENDA_REMINDER, reminder);
        newValues.put(KEY_AGENDA_REMINDER_VALUE, reminder_value);
        return db.update(AGENDA_CALENDAR_TABLE, newValues, where, null) != 0;
    }


    /**
     * Session counterpart of updateAgendaRow; every data column is rewritten, and the result is
     * true when the row existed.
     */
    public boolean updateSessionRow(long rowId, long calendar_event_id, String session_id, String event_id, String event_title, String reminder, int reminder_value) {
        String where = KEY_SESSION_ADD_TO_CALENDAR_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_SESSION_ADDED_TO_CALENDAR_ID, calendar_event_id);
        newValues.put(KEY_SESSION_ID, session_id);
        newValues.put(KEY_SESSION_EVENT_ID, event_id);
        newValues.put(KEY_SESSION_TITLE, event_title);
        newValues.put(KEY_SESSION_REMINDER, reminder);
        newValues.put(KEY_SESSION_REMINDER_VALUE, reminder_value);
        return db.update(SESSION_CALENDAR_TABLE, newValues, where, null) != 0;
    }


}
