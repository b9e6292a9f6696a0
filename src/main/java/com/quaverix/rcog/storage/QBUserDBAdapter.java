/*
 * Stores QB user entries (username, password, user id and event id) in a dedicated SQLite table
 * and offers insert, delete, lookup and update by row id, event id or username. A caller
 * constructs the adapter with a Context, calls open() so that db refers to a writable database
 * obtained through contactDBHelper, and calls close() when finished. Lookups return cursors
 * already on their first row, to be read through the COL_ indexes that follow ALL_QB_USER_KEYS.
 * deleteAllUserEvent walks one such cursor to remove the rows one at a time.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class QBUserDBAdapter {
	private static final String TAG = "QBUserDBAdapter";

	public static final int QB_USER_DB_VERSION = 1;	
	public static final String QB_USER_DB_NAME = "QBUserDb";	
	public static final String QB_USER_TABLE = "QBUserTable";
	
	public static final String KEY_QB_USER_ROWID = "_id_QB_user";
	public static final String KEY_QB_USERNAME = "QB_username";
	public static final String KEY_QB_PASSWORD = "QB_password";
	public static final String KEY_QB_USER_ID = "QB_user_id";
	public static final String KEY_EVENT_ID = "event_id";

	/**
	 * Password, user id and event id are declared "string", which gives them numeric affinity in
	 * SQLite, so a user id such as "123" may be stored as an integer. The username is a text
	 * column. Every value column is not null.
	 */
	private static final String QB_USER_DB_CREATE_SQL = 
			"create table " + QB_USER_TABLE + " (" + KEY_QB_USER_ROWID + " integer primary key autoincrement, " 
					+ KEY_QB_USERNAME + " text not null, "
					+ KEY_QB_PASSWORD + " string not null, "
					+ KEY_QB_USER_ID  + " string not null, "
					+ KEY_EVENT_ID  + " string not null "
					+ ");";
	
	/**
	 * These indexes follow the order of ALL_QB_USER_KEYS, from the row id at 0 to the event id at
	 * 4, and must be kept in step with that array.
	 */
	public static final int COL_QB_USER_ROWID = 0; // ARRAY INDEX
	public static final int COL_QB_USERNAME = 1; // ARRAY INDEX
	public static final int COL_QB_PASSWORD = 2; // ARRAY INDEX
	public static final int COL_QB_USER_ID = 3; // ARRAY INDEX
	public static final int COL_EVENT_ID = 4; // ARRAY INDEX
	
	
	public static final String[] ALL_QB_USER_KEYS =
				new String[] {KEY_QB_USER_ROWID, KEY_QB_USERNAME, KEY_QB_PASSWORD, KEY_QB_USER_ID, KEY_EVENT_ID}; 

	
	private final Context context;

	private DatabaseHelper contactDBHelper;
	private SQLiteDatabase db;

	public QBUserDBAdapter(Context ctx) 
	{
		this.context = ctx;
		contactDBHelper = new DatabaseHelper(context);
	}

	
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) {		
			super(context, QB_USER_DB_NAME, null, QB_USER_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {		
			_db.execSQL(QB_USER_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {		
			// After logging, every stored user row is dropped and the table is recreated empty.
			Log.w(TAG, "Upgrading application's database from version " + oldVersion 
					+ " to " + newVersion + ", which will destroy all old data!");
			_db.execSQL("DROP TABLE IF EXISTS " + QB_USER_TABLE);
			onCreate(_db);
		}
	}    

	//---- Open and Close ----------------------------------------------------------------
	
	public QBUserDBAdapter open() 
	{
		// db is assigned only here, so every later method depends on this call having run first.
		db = contactDBHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		contactDBHelper.close();
	}

	//---- INSERT a new USER ----------------------------------------------------------------
	// Inserts a new row in to the database. This method accepts
	// four parameters. Once the database query is executed, it returns
	// a long value which can be stored for later use
	public long insertUserRow(String QB_username, String QB_password, String QB_userId, 
			String eventId) 
	{ 
		// Create a new row of values to insert.
		ContentValues initialValues = new ContentValues();
	
		// Assign values for each column
		initialValues.put(KEY_QB_USERNAME, QB_username);
		initialValues.put(KEY_QB_PASSWORD, QB_password);
		initialValues.put(KEY_QB_USER_ID, QB_userId);
		initialValues.put(KEY_EVENT_ID, eventId);

		// Returns the new autoincrement row id, or -1 if the insert fails, for example because an
		// argument is null.
		return db.insert(QB_USER_TABLE, null, initialValues);
	}

	public void deleteAllItem() {
		// delete all items from table
		db.delete(QB_USER_TABLE, null, null);
	}
	
	//---- DELETE a particular USER ----
	public boolean deleteUserRow(long rowIndex)
	{
		String where = KEY_QB_USER_ROWID + "=" + rowIndex;
		// For rowIndex 3 the clause is _id_QB_user=3. The method returns true when a row was
		// removed.
		return db.delete(QB_USER_TABLE, where, null) != 0;
	}
	
	// Delete qb user all records
		public void deleteAllUserEvent(){
		
			// The cursor comes back already on its first row.
			Cursor c = getAllUserRows();
			
			// getColumnIndexOrThrow yields an int index, which is held here as a long and cast
			// back when the value is read.
			long rowId = c.getColumnIndexOrThrow(KEY_QB_USER_ROWID);
			
			// For an empty table moveToFirst returns false and the loop is skipped. Otherwise one
			// delete is issued per row id the cursor yields, and the cursor is closed afterwards.
			if (c.moveToFirst()) {
				do {
					deleteUserRow(c.getLong((int) rowId));
				} while (c.moveToNext());
			}
			c.close();

		}
	

	//---- RETRIEVE all the USERS ----
	public Cursor getAllUserRows() 
	{
		String where = null;
		
		// The unique row id in the projection keeps the distinct flag from collapsing rows.
		Cursor c = 	db.query(true, QB_USER_TABLE, ALL_QB_USER_KEYS, 
								where, null,	null, null, null, null);
		
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	

	//---- RETRIEVE a particular USER ----
	public Cursor getUserRow(long rowId) 
	{
		// The row id is the primary key, so the cursor contains at most one row.
		String where = KEY_QB_USER_ROWID + "=" + rowId;
		
		Cursor c = 	db.query(true, QB_USER_TABLE, ALL_QB_USER_KEYS, 
								where, null, null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getUserRowByEventId(String selectedEventId) 
	{
		String where = KEY_EVENT_ID + "=?";
		
		// The event id is bound as an argument. Every user stored for that event is returned, and
		// the cursor starts on the first of them.
		Cursor c = 	db.query(true, QB_USER_TABLE, ALL_QB_USER_KEYS, 
								where, new String[] {selectedEventId}, null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		
		return c;
	}
	
	public Cursor getUserRowByUsername(String QBUsername) 
	{
		String where = KEY_QB_USERNAME + "=?";
		
		// The username has no unique constraint, so several rows can match. Only the first is
		// positioned, and callers must move on to reach the others.
		Cursor c = 	db.query(true, QB_USER_TABLE, ALL_QB_USER_KEYS, 
								where, new String[] {QBUsername}, null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;		
	}
	
	//---- UPDATE a USER ----
	public boolean updateUserRow(long userRowId, String QB_username, String QB_password, String QB_userId, 
			String eventId) 
	{
		// Select the row to be updated
		String where = KEY_QB_USER_ROWID + "=" + userRowId;
		
		// Assign values for each column.
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_QB_USERNAME, QB_username);
		newValues.put(KEY_QB_PASSWORD, QB_password);
		newValues.put(KEY_QB_USER_ID, QB_userId);
		newValues.put(KEY_EVENT_ID, eventId);
		
		// Rewrites all four value columns of the chosen row. The result is true only if that row
		// id existed.
		return db.update(QB_USER_TABLE, newValues, where, null) != 0;
	
	}
	
}
