/*
 * Keeps event information rows in one SQLite table. Each row is tied to an event id and carries an
 * information id, header, content, type and order, all stored as text. A nested SQLiteOpenHelper
 * creates the table on first use and, when the schema version rises, drops and recreates it,
 * losing every stored row. Callers construct the adapter, call open to fill the db field, then
 * insert, update, query or delete, and call close when done. Queries hand back Cursors already
 * moved to the first row, read with the COL_ indexes.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventInfoDBAdapter {
    public static final String KEY_EVENT_INFO_ROWID = "_id_event_info";
    /**
     * Each COL_ index is the position of its column in ALL_INFO_KEYS, so it holds only for cursors
     * built with that projection, which every query here uses; for example COL_EVENT_ID is 4
     * because event_id is the fifth entry.
     */
    public static final int COL_EVENT_INFO_ROWID = 0;

    public static final String KEY_EVENT_INFO_ID = "event_info_id";
    public static final int COL_EVENT_INFO_ID = 1;

    public static final String KEY_EVENT_INFO_HEADER = "event_info_header";
    public static final int COL_EVENT_INFO_HEADER = 2;

    public static final String KEY_EVENT_INFO_CONTENT = "event_info_content";
    public static final int COL_EVENT_INFO_CONTENT = 3;

    public static final String KEY_EVENT_ID = "event_id";
    public static final int COL_EVENT_ID = 4;

    public static final String KEY_EVENT_INFO_TYPE = "type";
    public static final int COL_EVENT_INFO_TYPE = 5;

    public static final String KEY_EVENT_INFO_ORDER = "info_order";
    public static final int COL_EVENT_INFO_ORDER = 6;

    /**
     * Projection shared by every query; reordering this array would shift every COL_ index.
     */
    public static final String[] ALL_INFO_KEYS = new String[] {KEY_EVENT_INFO_ROWID, KEY_EVENT_INFO_ID, 
    	KEY_EVENT_INFO_HEADER, KEY_EVENT_INFO_CONTENT, KEY_EVENT_ID, KEY_EVENT_INFO_TYPE, KEY_EVENT_INFO_ORDER};

    public static final String EVENT_INFO_DB_NAME = "EventInfoDb2";
    public static final String EVENT_INFO_DB_TABLE = "EventInfoDetailTable2";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade run on the next open, which deletes all
     * existing rows.
     */
    public static final int EVENT_INFO_DB_VERSION = 6;

    private static final String EVENT_INFO_DB_CREATE_SQL =
        "create table " + EVENT_INFO_DB_TABLE + " (" 
        + KEY_EVENT_INFO_ROWID + " integer primary key autoincrement, "
        + KEY_EVENT_INFO_ID + " text not null, "
        + KEY_EVENT_INFO_HEADER + " string not null, "
        + KEY_EVENT_INFO_CONTENT + " string not null, "
        + KEY_EVENT_ID + " string not null, "
        + KEY_EVENT_INFO_TYPE + " string not null, "
        + KEY_EVENT_INFO_ORDER + " string not null "
        + ");";


    private static final String TAG = "EventInformationDBAdapter";

    private DatabaseHelper contactDBHelper;
    /**
     * Null until open is called; every data method dereferences it, so calling one before open
     * throws a NullPointerException.
     */
    private SQLiteDatabase db;
    private final Context context;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, EVENT_INFO_DB_NAME, null, EVENT_INFO_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(EVENT_INFO_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // An upgrade discards the old table and its rows rather than migrating them, then
            // rebuilds the current schema.
            _db.execSQL("DROP TABLE IF EXISTS " + EVENT_INFO_DB_TABLE);
            onCreate(_db);
        }
    }    

    public EventInfoDBAdapter(Context ctx) {
        this.context = ctx;
        contactDBHelper = new DatabaseHelper(context);
    }

    //---opens the database---
    public EventInfoDBAdapter open() {
        // The first call creates the database file and runs onCreate or onUpgrade as needed;
        // returning this lets a caller chain new EventInfoDBAdapter(ctx).open().
        db = contactDBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() {
        // Closes the helper's database; db still refers to it, so open must be called again before
        // further use.
        contactDBHelper.close();
    }

    //---quotes a value for a where clause, null stays SQL NULL---
    private static String toSqlLiteral(String value) {
        // sqlEscapeString wraps the text in single quotes and doubles inner quotes, so O'Neil
        // becomes 'O''Neil'. A null gives col=NULL, which SQL never evaluates as true, so such a
        // lookup returns no rows.
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    //---inserts an event information row---
    public long insertEventInfoRow(String event_info_id, String event_info_header, 
    		String event_info_content, String event_id, String type, String order) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_EVENT_INFO_ID, event_info_id);
        initialValues.put(KEY_EVENT_INFO_HEADER, event_info_header);
        initialValues.put(KEY_EVENT_INFO_CONTENT, event_info_content);
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_EVENT_INFO_TYPE, type);
        initialValues.put(KEY_EVENT_INFO_ORDER, order);
        // Returns the new autoincrement row id, or -1 if the insert fails, for instance when a
        // null value meets a not null column.
        return db.insert(EVENT_INFO_DB_TABLE, null, initialValues);
    }
    
    //---deletes all rows---
    public void deleteAllItem() {
    	db.delete(EVENT_INFO_DB_TABLE, null, null);
    }

    //---deletes a particular row---
    public boolean deleteEventInfoRow(long rowId) {
        String where = KEY_EVENT_INFO_ROWID + "=" + rowId;
        // The row id is a long, so it goes into the clause unquoted, e.g. _id_event_info=42;
        // returns true when at least one row was removed.
        return db.delete(EVENT_INFO_DB_TABLE, where, null) != 0;
    }

    //---deletes the rows of an event id---
    public void deleteEventInfoRowByEventId(String eventId) {
    	Cursor c = getEventInfoRowByEventId(eventId);
    	// Position of the row id column in the cursor, 0 with the fixed projection.
    	long rowId = c.getColumnIndexOrThrow(KEY_EVENT_INFO_ROWID);

    	// moveToFirst returns false on an empty result, so nothing is deleted; otherwise each
    	// matching row is deleted by its row id.
    	if (c.moveToFirst()) {
    		do {
    			deleteEventInfoRow(c.getLong((int) rowId));
    		} while (c.moveToNext());
    	}
    	c.close();
    }
    
    /**
     * Removes every row with one delete per row id, whereas deleteAllItem clears the table in a
     * single statement.
     */
    public void deleteAllEventInfoEvent() {
    	Cursor c = getAllEventInfoRows();
    	long rowId = c.getColumnIndexOrThrow(KEY_EVENT_INFO_ROWID);
    	if (c.moveToFirst()) {
    		do {
				deleteEventInfoRow(c.getLong((int) rowId));
    		} while (c.moveToNext());
    	}
    	c.close();
    }

    //---retrieves all the Event Information---
    public Cursor getAllEventInfoRows() {
    	String where = null;
        // distinct is true, but the unique row id is in the projection, so no two rows are ever
        // merged.
        Cursor c =   db.query(true, EVENT_INFO_DB_TABLE, ALL_INFO_KEYS,
                        where, null, null, null, null, null);
        if (c != null) {
            // Leaves the cursor on the first row so callers can read at once; the caller owns the
            // cursor and closes it.
            c.moveToFirst();
        }
        return c;
    }

    //---retrieves a particular row---
    public Cursor getEventInfoRow(long rowId) {
        String where = KEY_EVENT_INFO_ROWID + "=" + rowId;
        Cursor c =  db.query(true, EVENT_INFO_DB_TABLE, ALL_INFO_KEYS, 
                        where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;	
    }

    //---retrieves the rows of an event id---
    public Cursor getEventInfoRowByEventId(String selectedEventId) {

    	String where = KEY_EVENT_ID + "=" + toSqlLiteral(selectedEventId);
    	Cursor c =  db.query(true, EVENT_INFO_DB_TABLE, ALL_INFO_KEYS, 
    			where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;    	
    }
    
    //---retrieves the rows of an event id and type---
    public Cursor getEventInfoByEventIdAndType(String selectedEventId, String type) {
    	// Unlike the event id, type goes through String.valueOf, so a null type is compared as the
    	// text null rather than as SQL NULL.
    	String where = KEY_EVENT_ID + " = " + toSqlLiteral(selectedEventId) + " AND " + KEY_EVENT_INFO_TYPE + "="
    			+ DatabaseUtils.sqlEscapeString(String.valueOf(type)); 
    			
    	Cursor c =  db.query(true, EVENT_INFO_DB_TABLE, ALL_INFO_KEYS, 
    			where, null, null, null, null, null);
    	if (c != null) {
    		c.moveToFirst();
    	}
    	return c;    	
    }

    //---retrieves the rows of an information id---
    public Cursor getEventInfoRowByInformationId(String selectedInfoId) {
        String where = KEY_EVENT_INFO_ID + "=" + toSqlLiteral(selectedInfoId);
        Cursor c =  db.query(true, EVENT_INFO_DB_TABLE, ALL_INFO_KEYS, 
                        where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;    	
    }
       
    //---updates a row---
    public boolean updateEventInfoRow(long info_rowId, String event_info_id, String event_info_header, 
    		String event_info_content, String event_id, String type, String order) {
    	String where = KEY_EVENT_INFO_ROWID + "=" + info_rowId;
    	ContentValues newValues = new ContentValues();
    	newValues.put(KEY_EVENT_INFO_ID, event_info_id);
    	newValues.put(KEY_EVENT_INFO_HEADER, event_info_header);
	    newValues.put(KEY_EVENT_INFO_CONTENT, event_info_content);
	    newValues.put(KEY_EVENT_ID, event_id);
	    newValues.put(KEY_EVENT_INFO_TYPE, type);
	    newValues.put(KEY_EVENT_INFO_ORDER, order);
	    // Overwrites all six data columns of the row with that id; returns false when no row has
	    // that id.
	    return db.update(EVENT_INFO_DB_TABLE, newValues, where, null) != 0;
    }
    
}
