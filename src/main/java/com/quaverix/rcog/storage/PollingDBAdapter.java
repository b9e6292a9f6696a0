/*
 * Keeps poll records (id, title, visibility, status, event id, order and access code) in one table
 * of a separate SQLite database. A caller constructs the adapter with a Context, calls open() to
 * set the db handle that every other method uses, then inserts, deletes, queries or updates rows,
 * and finally calls close(). Reads return cursors positioned on the first row over
 * ALL_POLLING_KEYS, whose order the COL_ constants mirror. Besides full-row updates,
 * updatePollingStatus changes only the status of one row.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PollingDBAdapter {

	private static final String TAG = "PollingDBAdapter";

	/**
	 * With the version at 3, a device that still holds a version 1 or 2 database has the table
	 * dropped and recreated by onUpgrade, which loses the polls stored there.
	 */
	public static final int POLLING_DB_VERSION = 3;

	public static final String POLLING_DB_TABLE = "PollingTable";	

	public static final String POLLING_DB_NAME = "PollingDB";
	
	public static final String KEY_POLLING_ROWID = "_id_polling";
	public static final String KEY_POLLING_ID = "polling_id";
	public static final String KEY_POLLING_TITLE = "polling_title";
	public static final String KEY_POLLING_IS_VISIBLE = "polling_is_visible";
	public static final String KEY_POLLING_STATUS = "polling_status";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_POLLING_ORDER = "polling_order";
	public static final String KEY_ACCESS_CODE = "access_code";

	/**
	 * The six columns declared "string" get SQLite numeric affinity, so a visibility flag or order
	 * value such as "2" may be stored as an integer. polling_id and polling_title are text. None
	 * of the value columns accepts null.
	 */
	private static final String POLLING_DB_CREATE_SQL = 
			"create table " + POLLING_DB_TABLE + " (" + KEY_POLLING_ROWID + " integer primary key autoincrement, " 
					+ KEY_POLLING_ID + " text not null, "
					+ KEY_POLLING_TITLE + " text not null, "
					+ KEY_POLLING_IS_VISIBLE + " string not null, "
					+ KEY_POLLING_STATUS + " string not null, "
					+ KEY_EVENT_ID + " string not null, "
					+ KEY_POLLING_ORDER + " string not null, "
					+ KEY_ACCESS_CODE + " string not null "
					+ ");";
	
	// Columns in polling database
	public static final int COL_ROWID = 0;
	/**
	 * Each index equals the position of its key in ALL_POLLING_KEYS, running from the row id at 0
	 * to COL_ACCESS_CODE at 7 (the eighth entry). The array and these constants must change
	 * together.
	 */
	public static final int COL_POLLING_ID = 1;
	public static final int COL_POLLING_TITLE = 2;
	public static final int COL_POLLING_IS_VISIBLE = 3;
	public static final int COL_POLLING_STATUS = 4;
	public static final int COL_EVENT_ID = 5;
	public static final int COL_POLLING_ORDER = 6;
	public static final int COL_ACCESS_CODE = 7;

	public static final String[] ALL_POLLING_KEYS =
		new String[] {KEY_POLLING_ROWID, KEY_POLLING_ID, KEY_POLLING_TITLE, KEY_POLLING_IS_VISIBLE,
						KEY_POLLING_STATUS, KEY_EVENT_ID, KEY_POLLING_ORDER, KEY_ACCESS_CODE}; 

	private final Context context;	
	private DatabaseHelper pollingDBHelper;
	private SQLiteDatabase db;
	
	public PollingDBAdapter(Context ctx) {
		this.context = ctx;
		// Only the helper is created here. db remains null until open() runs, and any query or
		// write before that throws.
		pollingDBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {		
			super(context, POLLING_DB_NAME, null, POLLING_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {		
			_db.execSQL(POLLING_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {		
			_db.execSQL("DROP TABLE IF EXISTS " + POLLING_DB_TABLE);
			onCreate(_db);
		}
	}    

	public PollingDBAdapter open()  {
		// The first call creates the file through onCreate. A later call on a device holding an
		// older version runs onUpgrade, which wipes the table.
		db = pollingDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		pollingDBHelper.close();
	}

	/**
	 * Insert polling row. 
	 * 
	 * @param pollingId
	 * @param pollingTitle
	 * @param pollingIsVisible
	 * @param pollingStatus
	 * @param eventId
	 * @param pOrder
	 * @param accessCode
	 * @return
	 */
	public long insertPollingEventRow(String pollingId, String pollingTitle,
			String pollingIsVisible, String pollingStatus, String eventId,
			String pOrder, String accessCode) {
		
		// Values are stored exactly as given, with no check on status or visibility. The result is
		// the new row id, or -1 if the insert fails, for example when an argument is null.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_POLLING_ID, pollingId);
		initialValues.put(KEY_POLLING_TITLE, pollingTitle);
		initialValues.put(KEY_POLLING_IS_VISIBLE, pollingIsVisible);
		initialValues.put(KEY_POLLING_STATUS, pollingStatus);
		initialValues.put(KEY_EVENT_ID, eventId);		
		initialValues.put(KEY_POLLING_ORDER, pOrder);		
		initialValues.put(KEY_ACCESS_CODE, accessCode);
		
		return db.insert(POLLING_DB_TABLE, null, initialValues);
	}
	
	/**
	 * Removes every row but keeps the table. Because the row id is autoincrement, SQLite continues
	 * numbering after the highest id used before the wipe rather than restarting at 1.
	 */
	public void deleteAllItem() {
		// delete all items from table
		db.delete(POLLING_DB_TABLE, null, null);
	}
	
	public boolean deletePollingEventRow(long rowIndex) {
		
		// For rowIndex 7 the clause becomes _id_polling=7. The method returns true only if a row
		// was deleted.
		String where = KEY_POLLING_ROWID + "=" + rowIndex;
		
		return db.delete(POLLING_DB_TABLE, where, null) != 0;
	}
	
	public Cursor getAllPolling() 
	{
		String where = null;
		
		Cursor c = 	db.query(true, POLLING_DB_TABLE, ALL_POLLING_KEYS, 
								where, null,
								null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getPollingByEventId(String selectedEventId) 
	{
		String where = KEY_EVENT_ID + "=?";
		// The event id is passed as a bound argument, so it is compared as given. All polls of
		// that event are returned, and the cursor is empty when the event has none.
		Cursor c = 	db.query(true, POLLING_DB_TABLE, ALL_POLLING_KEYS, 
								where, new String[] {selectedEventId}, null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getPollingByRowId(long rowId) 
	{
		// Because the row id is the primary key, the cursor holds at most one row. It is empty
		// when the id does not exist.
		String where = KEY_POLLING_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, POLLING_DB_TABLE, ALL_POLLING_KEYS, 
								where, null, null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * Update single polling
	 * 
	 * @param pollingRowId
	 * @param pollingId
	 * @param pollingTitle
	 * @param pollingIsVisible
	 * @param pollingStatus
	 * @param eventId
	 * @param pOrder
	 * @param accessCode
	 * @return
	 */
	public boolean updatePollingRow(long pollingRowId, String pollingId,
			String pollingTitle, String pollingIsVisible, String pollingStatus,
			String eventId, String pOrder, String accessCode) {
		
		// Replaces all seven value columns of the chosen row. A caller that wants to keep a field
		// must pass its current value back in.
		String where = KEY_POLLING_ROWID + "=" + pollingRowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_POLLING_ID, pollingId);
		newValues.put(KEY_POLLING_TITLE, pollingTitle);
		newValues.put(KEY_POLLING_IS_VISIBLE, pollingIsVisible);
		newValues.put(KEY_POLLING_STATUS, pollingStatus);
		newValues.put(KEY_EVENT_ID, eventId);
		newValues.put(KEY_POLLING_ORDER, pOrder);
		newValues.put(KEY_ACCESS_CODE, accessCode);
				
		return db.update(POLLING_DB_TABLE, newValues, where, null) != 0;
		
	}
	

	/**
	 * Update polling status only
	 * 
	 * @param pollingRowId
	 * @param pollingStatus
	 * @return
	 */
	public boolean updatePollingStatus(long pollingRowId, String pollingStatus) {
		
		// Only the status column is written, so the title, order and the other fields keep their
		// stored values. Returns false when no row has that id.
		String where = KEY_POLLING_ROWID + "=" + pollingRowId;
		
		ContentValues newValues = new ContentValues();

		newValues.put(KEY_POLLING_STATUS, pollingStatus);
				
		return db.update(POLLING_DB_TABLE, newValues, where, null) != 0;

	}

}
