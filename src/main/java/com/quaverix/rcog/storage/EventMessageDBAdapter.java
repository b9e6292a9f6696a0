/*
 * Keeps event messages in their own SQLite database and table. Each row holds a message id, title,
 * content, status, time stamp, event id and attendee id as text. The nested SQLiteOpenHelper
 * creates the table on first use; when the version rises it logs a warning, drops the table and
 * recreates it. Callers build the adapter, call open to fill the db field, then insert, update,
 * look up by row, message, event or attendee id, or delete, and call close when done. Lookups
 * return Cursors already at the first row, read with the COL_ indexes.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EventMessageDBAdapter {
    public static final String KEY_MESSAGE_ROWID = "_id_message_row";
    /**
     * Each COL_ index matches its column's position in ALL_MESSAGE_KEYS, so
     * COL_MESSAGE_ATTENDEE_ID is 7, the last of eight entries; the indexes fit only cursors built
     * with that projection.
     */
    public static final int COL_MESSAGE_ROWID = 0;

    public static final String KEY_MESSAGE_ID = "message_id";
    public static final int COL_MESSAGE_ID = 1;

    public static final String KEY_MESSAGE_TITLE = "message_title";
    public static final int COL_MESSAGE_TITLE = 2;

    public static final String KEY_MESSAGE_CONTENT = "message_content";
    public static final int COL_MESSAGE_CONTENT = 3;

    public static final String KEY_MESSAGE_STATUS = "message_status";
    public static final int COL_MESSAGE_STATUS = 4;

    public static final String KEY_MESSAGE_TIME_STAMP = "message_time_stamp";
    public static final int COL_MESSAGE_TIME_STAMP = 5;

    public static final String KEY_MESSAGE_EVENT_ID = "message_event_id";
    public static final int COL_MESSAGE_EVENT_ID = 6;
    
    public static final String KEY_MESSAGE_ATTENDEE_ID = "message_attendee_id";
    public static final int COL_MESSAGE_ATTENDEE_ID = 7;

    /**
     * Projection used by every query in this class; changing its order would move every COL_
     * index.
     */
    public static final String[] ALL_MESSAGE_KEYS = new String[] {KEY_MESSAGE_ROWID, KEY_MESSAGE_ID, 
    	KEY_MESSAGE_TITLE, KEY_MESSAGE_CONTENT, KEY_MESSAGE_STATUS, KEY_MESSAGE_TIME_STAMP, KEY_MESSAGE_EVENT_ID, KEY_MESSAGE_ATTENDEE_ID};

    public static final String EVENT_MESSAGE_DB_NAME = "EventMessageDb";
    public static final String EVENT_MESSAGE_TABLE = "EventMessageTable";
    /**
     * At version 1 onUpgrade never runs; raising this value makes the next open drop every stored
     * message.
     */
    public static final int EVENT_MESSAGE_DB_VERSION = 1;

    private static final String EVENT_MESSAGE_CREATE_SQL =
        "create table " + EVENT_MESSAGE_TABLE + " (" 
        + KEY_MESSAGE_ROWID + " integer primary key autoincrement, "
        + KEY_MESSAGE_ID + " text not null, "
        + KEY_MESSAGE_TITLE + " text not null, "
        + KEY_MESSAGE_CONTENT + " string not null, "
        + KEY_MESSAGE_STATUS + " string not null, "
        + KEY_MESSAGE_TIME_STAMP + " string not null, "
        + KEY_MESSAGE_EVENT_ID + " string not null, "
        + KEY_MESSAGE_ATTENDEE_ID + " string not null "
        + ");";


    private static final String TAG = "EventMessageDBAdapter";

    private DatabaseHelper contactDBHelper;
    /**
     * Set only by open; the data methods use it directly, so calling them before open throws a
     * NullPointerException.
     */
    private SQLiteDatabase db;
    private final Context context;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, EVENT_MESSAGE_DB_NAME, null, EVENT_MESSAGE_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(EVENT_MESSAGE_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // The warning is logged before the drop, so the log records the old and new versions
            // even though no data is carried over.
            Log.w(TAG, "Upgrading application's database from version " + 
                    oldVersion + " to " + newVersion + ", which will destroy " +
                    "all old data!");
            _db.execSQL("DROP TABLE IF EXISTS " + EVENT_MESSAGE_TABLE);
            onCreate(_db);
        }
    }    

    public EventMessageDBAdapter(Context ctx) {
        this.context = ctx;
        contactDBHelper = new DatabaseHelper(context);
    }

    //---opens the database---
    public EventMessageDBAdapter open() {
        // Runs onCreate or onUpgrade on first use; returns this so construction and opening can be
        // chained.
        db = contactDBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() {
        // Closes the helper's database while db keeps the stale reference, so open must be called
        // again before reuse.
        contactDBHelper.close();
    }

    //---quotes a value for a where clause, null stays SQL NULL---
    private static String toSqlLiteral(String value) {
        // Quoted text such as it's becomes 'it''s'; a null becomes the bare word NULL, and
        // col=NULL never matches, so null lookups and deletes affect no rows.
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    //---inserts a message row---
    public long insertMessageRow(String message_id, String message_title, 
    		String message_content, String message_status, String message_time_stamp, 
    		String message_event_id, String message_attendee_id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MESSAGE_ID, message_id);
        initialValues.put(KEY_MESSAGE_TITLE, message_title);
        initialValues.put(KEY_MESSAGE_CONTENT, message_content);
        initialValues.put(KEY_MESSAGE_STATUS, message_status);
        initialValues.put(KEY_MESSAGE_TIME_STAMP, message_time_stamp);
        initialValues.put(KEY_MESSAGE_EVENT_ID, message_event_id);
        initialValues.put(KEY_MESSAGE_ATTENDEE_ID, message_attendee_id);
        // Returns the autoincrement row id of the new message, or -1 when the insert fails, for
        // example on a null value in a not null column.
        return db.insert(EVENT_MESSAGE_TABLE, null, initialValues);
    }
    
    //---deletes all rows---
    public void deleteAllItem() {
    	// Clears the table in one statement without checking how many rows existed.
    	db.delete(EVENT_MESSAGE_TABLE, null, null);
    }

    //---deletes a particular row---
    public boolean deleteMessageRow(long rowId) {
        String where = KEY_MESSAGE_ROWID + "=" + rowId;
        // The numeric row id is concatenated unquoted; true when a row with that id existed and
        // was removed.
        return db.delete(EVENT_MESSAGE_TABLE, where, null) != 0;
    }

    public boolean deleteMessageRowByAttendeeId(String attendeeId) {
    	// Removes every message of the attendee in one statement; true when at least one row
    	// matched.
    	String where = KEY_MESSAGE_ATTENDEE_ID + "=" + toSqlLiteral(attendeeId);
    	return db.delete(EVENT_MESSAGE_TABLE, where, null) != 0;
    }

    
    /**
     * Deletes all messages one row id at a time through deleteMessageRow, whereas deleteAllItem
     * issues a single delete.
     */
    public void deleteAllMessageEvent() {
    	Cursor c = getAllMessageRows();
    	long rowId = c.getColumnIndexOrThrow(KEY_MESSAGE_ROWID);
    	// An empty table makes moveToFirst return false, so the loop body never runs and the
    	// cursor is still closed.
    	if (c.moveToFirst()) {
    		do {
				deleteMessageRow(c.getLong((int) rowId));
    		} while (c.moveToNext());
    	}
    	c.close();
    }

    //---retrieves all the Event Messages---
    public Cursor getAllMessageRows() {
    	String where = null;
        // distinct is true, but with the unique row id in the projection each row stays separate.
        Cursor c =   db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS,
                        where, null, null, null, null, null);
        if (c != null) {
            // Positions the cursor on the first row before returning; the caller owns the cursor
            // and closes it.
            c.moveToFirst();
        }
        return c;
    }

    //---retrieves a particular row---
    public Cursor getMessageRow(long rowId) {
        String where = KEY_MESSAGE_ROWID + "=" + rowId;
        Cursor c =  db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS, 
                        where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;	
    }

    //---retrieves the rows of a message id---
    public Cursor getMessageByMessageId(String selectedMessageId) {
        // Several rows may share a message id, since the column is not unique; all of them are
        // returned.
        String where = KEY_MESSAGE_ID + "=" + toSqlLiteral(selectedMessageId);
        Cursor c =  db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS, 
                        where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;    	
    }
    
    //---retrieves the rows of an event id---
    public Cursor getMessageByEventId(String selectedEventId) {
    	
    	// Returns every message whose event id equals the quoted argument, in the order SQLite
    	// yields them, since no ordering is requested.
    	String where = KEY_MESSAGE_EVENT_ID + "=" + toSqlLiteral(selectedEventId);
    	Cursor c =  db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS, 
    			where, null, null, null, null, null);
    	if (c != null) {
    		c.moveToFirst();
    	}
    	return c;    	
    }
    
    public Cursor getMessageByAttendeeId(String selectedAttendeeId) {
    	// Same pattern as the event id lookup, filtering on the attendee column instead.
    	String where = KEY_MESSAGE_ATTENDEE_ID + "=" + toSqlLiteral(selectedAttendeeId);
    	Cursor c =  db.query(true, EVENT_MESSAGE_TABLE, ALL_MESSAGE_KEYS, 
    			where, null, null, null, null, null);
    	if (c != null) {
    		c.moveToFirst();
    	}
    	return c;    	
    }



    //---updates a row---
    public boolean updateMessageRow(long info_rowId, String message_id, String message_title, 
    		String message_content, String message_status, String message_time_stamp,
    		String message_event_id, String message_attendee_id) {
    	String where = KEY_MESSAGE_ROWID + "=" + info_rowId;
    	ContentValues newValues = new ContentValues();
    	newValues.put(KEY_MESSAGE_ID, message_id);
    	newValues.put(KEY_MESSAGE_TITLE, message_title);
	    newValues.put(KEY_MESSAGE_CONTENT, message_content);
	    newValues.put(KEY_MESSAGE_STATUS, message_status);
	    newValues.put(KEY_MESSAGE_TIME_STAMP, message_time_stamp);
	    newValues.put(KEY_MESSAGE_EVENT_ID, message_event_id);
	    newValues.put(KEY_MESSAGE_ATTENDEE_ID, message_attendee_id);
    	// Replaces all seven data columns of the row with that id; false when no row has that id.
    	return db.update(EVENT_MESSAGE_TABLE, newValues, where, null) != 0;
    }

    public boolean updateMessageRowByMessageId(long messageRowId, String message_status) {
    	// Despite the method name, the match is on the row id column, not message_id.
    	String where = KEY_MESSAGE_ROWID + "=" + messageRowId;
    	ContentValues newValues = new ContentValues();
	    // Only the status column is in the values, so every other column keeps its stored value.
	    newValues.put(KEY_MESSAGE_STATUS, message_status);
    	return db.update(EVENT_MESSAGE_TABLE, newValues, where, null) != 0;    	
    	
    }

}
