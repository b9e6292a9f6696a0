/*
 * Stores itinerary entries, each linking an attendee id to an item id, item type, type id and
 * detail text, in one SQLite table inside its own database file. A caller constructs the adapter
 * with a Context, calls open() to fill the db field with a writable database, runs the insert,
 * delete, query and update methods against that handle, and finally calls close(). Every query
 * returns a cursor already moved to its first row over the ALL_MY_ITINERARY_KEYS projection, so
 * the COL_ indexes can be passed straight to the cursor getters.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyItineraryDBAdapter {
	private static final String TAG = "MyItineraryDBAdapter";

	public static final int MY_ITINERARY_DB_VERSION = 1;

	public static final String MY_ITINERARY_DB_NAME = "MyItineraryDb";
	
	public static final String KEY_MY_ITINERARY_ROWID = "_id_my_itinerary";
	public static final String KEY_ATTENDEE_ID = "attendee_id";
	public static final String KEY_ITEM_ID = "item_id";
	public static final String KEY_ITEM_TYPE = "item_type";
	public static final String KEY_ITEM_TYPE_ID = "item_type_id";
	public static final String KEY_ITEM_DETAIL = "item_detail";
	
	/**
	 * Each COL_ value is the position of its key in ALL_MY_ITINERARY_KEYS, not in the create
	 * statement. Reordering that array without renumbering these makes, for example,
	 * getString(COL_ITEM_ID) read a different column.
	 */
	public static final int COL_MY_ITINERARY_ROWID = 0; // ARRAY INDEX
	public static final int COL_ATTENDEE_ID = 1; // ARRAY INDEX
	public static final int COL_ITEM_ID = 2; // ARRAY INDEX
	public static final int COL_ITEM_TYPE = 3; // ARRAY INDEX
	public static final int COL_ITEM_TYPE_ID = 4; // ARRAY INDEX
	public static final int COL_ITEM_DETAIL = 5; // ARRAY INDEX
	

	public static final String MY_ITINERARY_TABLE = "MyItineraryTable";	

	/**
	 * Columns declared "string" get numeric affinity under SQLite's rules, so numeric-looking text
	 * may be stored as a number, while the "text" columns keep text as written. Every value column
	 * is not null, so passing a null argument makes the insert fail.
	 */
	private static final String MY_ITINERARY_DB_CREATE_SQL = 
			"create table " + MY_ITINERARY_TABLE + " (" + KEY_MY_ITINERARY_ROWID + " integer primary key autoincrement, " 
					+ KEY_ATTENDEE_ID + " text not null, "
					+ KEY_ITEM_ID + " text not null, "
					+ KEY_ITEM_TYPE + " string not null, "
					+ KEY_ITEM_TYPE_ID + " string not null, "
					+ KEY_ITEM_DETAIL + " string not null "
					+ ");";
	

	public static final String[] ALL_MY_ITINERARY_KEYS =
				new String[] {KEY_MY_ITINERARY_ROWID, KEY_ATTENDEE_ID, 
					KEY_ITEM_ID, KEY_ITEM_TYPE, KEY_ITEM_TYPE_ID, KEY_ITEM_DETAIL}; 

	
	private final Context context;

	private DatabaseHelper myItinerarayDBHelper;
	private SQLiteDatabase db;

	public MyItineraryDBAdapter(Context ctx) 
	{
		this.context = ctx;
		// The helper does not open the file here, so db stays null and every data method throws
		// until open() has been called.
		myItinerarayDBHelper = new DatabaseHelper(context);
	}

	
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) {		
			super(context, MY_ITINERARY_DB_NAME, null, MY_ITINERARY_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {		
			_db.execSQL(MY_ITINERARY_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {		
			// Any version change drops the table and recreates it empty, so raising
			// MY_ITINERARY_DB_VERSION discards every stored itinerary row on devices that already
			// have the database.
			_db.execSQL("DROP TABLE IF EXISTS " + MY_ITINERARY_TABLE);
			onCreate(_db);
		}
	}    

	public MyItineraryDBAdapter open() 
	{
		// getWritableDatabase runs onCreate when the file is first created and runs onUpgrade when
		// the stored version is lower. Returning this lets a caller write new
		// MyItineraryDBAdapter(ctx).open().
		db = myItinerarayDBHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		myItinerarayDBHelper.close();
	}

	/**
	 * Returns the row id assigned by autoincrement, or -1 when SQLite rejects the row, for example
	 * when any argument is null.
	 */
	public long insertMyItineraryRow(String attendeeId, String itemId, String itemType, String itemTypeID, String itemDetail){
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_ATTENDEE_ID, attendeeId);
		initialValues.put(KEY_ITEM_ID, itemId);
		initialValues.put(KEY_ITEM_TYPE, itemType);
		initialValues.put(KEY_ITEM_TYPE_ID, itemTypeID);
		initialValues.put(KEY_ITEM_DETAIL, itemDetail);
		
		return db.insert(MY_ITINERARY_TABLE, null, initialValues);
	}
	

	public boolean deleteMyItineraryRow(long rowIndex)
	{
		// The row id is concatenated into the clause, so rowIndex 12 gives _id_my_itinerary=12.
		// The method returns true when at least one row was removed.
		String where = KEY_MY_ITINERARY_ROWID + "=" + rowIndex;
		return db.delete(MY_ITINERARY_TABLE, where, null) != 0;
	}
	
	public boolean deleteMyItineraryRowByItem(String attendeeId, String itemId, String itemTypeId)
	{
		// Uses bound arguments for the attendee, item id and item type id. Every row carrying that
		// triple is removed, and the result is true if any such row existed.
		String where = KEY_ATTENDEE_ID + "=? AND " + KEY_ITEM_ID + "=?"
				+ " AND " + KEY_ITEM_TYPE_ID + "=?";
		String[] whereArgs = new String[] {attendeeId, itemId, itemTypeId};
		
		return db.delete(MY_ITINERARY_TABLE, where, whereArgs) != 0;
	}
	
	public void deleteAllItem() {
		// delete all items from table
		db.delete(MY_ITINERARY_TABLE, null, null);
	}

	
	public Cursor getAllMyItineraryRows() 
	{
		String where = null;
		
		// The unique row id is part of the projection, so the distinct flag never merges rows.
		// moveToFirst returns false on an empty result, so callers need to check getCount before
		// reading values.
		Cursor c = 	db.query(true, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS, 
								where, null,
								null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getMyItineraryRow(long rowIndex) 
	{
		String where = KEY_MY_ITINERARY_ROWID + "=" + rowIndex;
		Cursor c = 	db.query(true, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS, 
								where, null, null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getMyItineraryByAttendeeId(String selectedAttendeeId) 
	{
		String where = KEY_ATTENDEE_ID + "=?";
		Cursor c = 	db.query(true, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS, 
								where, new String[] {selectedAttendeeId}, null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getMyItineraryRowByItem(String attendeeId, String itemId, String itemTypeId) 
	{
		String where = KEY_ATTENDEE_ID + "=? AND " + KEY_ITEM_ID + "=?"
				+ " AND " + KEY_ITEM_TYPE_ID + "=?";
		String[] whereArgs = new String[] {attendeeId, itemId, itemTypeId};
		
		Cursor c = 	db.query(true, MY_ITINERARY_TABLE, ALL_MY_ITINERARY_KEYS, 
								where, whereArgs, null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	
	
	/**
	 * Overwrites all five value columns of the row with that id and leaves the row id unchanged.
	 * Returns false when no row has that id.
	 */
	public boolean updateMyItineraryRow(long rowIndex, String attendeeId, String itemId, String itemType, String itemTypeID, String itemDetail) 
	{
		String where = KEY_MY_ITINERARY_ROWID + "=" + rowIndex;		
		ContentValues newValues = new ContentValues();		
		newValues.put(KEY_ATTENDEE_ID, attendeeId);
		newValues.put(KEY_ITEM_ID, itemId);
		newValues.put(KEY_ITEM_TYPE, itemType);
		newValues.put(KEY_ITEM_TYPE_ID, itemTypeID);
		newValues.put(KEY_ITEM_DETAIL, itemDetail);
		
		return db.update(MY_ITINERARY_TABLE, newValues, where, null) != 0;
	}
	

}
