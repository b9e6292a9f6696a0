/*
 * Keeps advertisement records in a single SQLite table, each tied to an event id, with insert,
 * update, delete and query methods. Callers build the adapter, call open() to get the writable
 * database in db, then close() when done; every row method needs open() first. Bulk removal either
 * clears the table in one statement or walks a cursor from getAllAdRows and deletes rows one at a
 * time, optionally filtered by event id.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdvertisementDBAdapter
{
	private static final String 	TAG = "AdvertisementDBAdapter";
	
	/**
	 * Raising this makes the next open() run onUpgrade, which drops the table and all stored ads.
	 */
	public static final int 		AD_DB_VERSION = 3;
	public static final String 	AD_DB_NAME = "adDb";
	
	//ads info table	
	public static final String 	AD_DB_INFO_TABLE = "adInfoTable";
	
	public static final String 	KEY_AD_ROWID = "_id_advertisement";
	public static final String 	KEY_AD_ID = "advertisement_id";
	public static final String 	KEY_AD_IMAGE_URL = "ad_image_url";
	public static final String 	KEY_AD_WEBSITE = "ad_website";
	public static final String 	KEY_EVENT_ID = "event_id";
	public static final String 	KEY_AD_ORDER = "ad_order";
	public static final String KEY_AD_LINK_TO = "link_to";
	public static final String KEY_AD_EXHIBITOR_Id = "exhibitor_id";
	/**
	 * Positions in ALL_AD_KEYS, the projection of every query here; deleteAdByEventId reads column
	 * 4 through COL_EVENT_ID.
	 */
	public static final int			COL_AD_ROWID 		= 0;
	public static final int			COL_AD_ID 			= 1;
	public static final int 		COL_AD_IMAGE_URL 	= 2;
	public static final int 		COL_AD_WEBSITE 		= 3;
	public static final int 		COL_EVENT_ID 			= 4;
	public static final int 		COL_AD_ORDER 			= 5;
	public static final int 		COL_AD_LINK_TO 			= 6;
	public static final int 		COL_AD_EXHIBTOR_Id 			= 7;
	
	public static final String[] 	ALL_AD_KEYS = {KEY_AD_ROWID, KEY_AD_ID, KEY_AD_IMAGE_URL,
										KEY_AD_WEBSITE, KEY_EVENT_ID, KEY_AD_ORDER,KEY_AD_LINK_TO, KEY_AD_EXHIBITOR_Id};
	
	//---------------------------------------- Advertisement Table ---------------------------------------//	
	//DB table create statement
	private static final String AD_DB_CREATE_SQL =
    	"create table " + AD_DB_INFO_TABLE + " (" + KEY_AD_ROWID + " integer primary key autoincrement, " 
        + KEY_AD_ID + " text not null, "+ KEY_AD_IMAGE_URL + " text not null, " + KEY_AD_WEBSITE + " string not null, " 
        + KEY_EVENT_ID + " string not null, " + KEY_AD_ORDER + " string not null, " 
        + KEY_AD_LINK_TO + " string not null, " + KEY_AD_EXHIBITOR_Id + " string not null );";
	//---the context of this application---
	private final Context context; 
	/**
	 * Created in the constructor; open() and close() go through it.
	 */
	private DatabaseHelper adDBHelper;
	private SQLiteDatabase db;

	//---constructor---
	public AdvertisementDBAdapter(Context ctx) 
	{
		this.context = ctx;
		adDBHelper = new DatabaseHelper(context);
	}
        
	/**
	 * Creates the database and table on first use, or rebuilds them when the stored version is
	 * older; returns this for chaining.
	 */
	public AdvertisementDBAdapter open() 
	{
		db = adDBHelper.getWritableDatabase();
		return this;
	}
        
	//---closes the database---    
	public void close() 
	{
		// db keeps referring to the closed database, so row methods fail until open() runs again.
		adDBHelper.close();
	}
    
	//insert new row
	public long insertAdRow(String ad_id, String ad_image_url, String ad_website, 
			String event_id, String order, String link_to, String exhibitor_id) {
		// All seven data columns are not null; the result is the new row id, or -1 when the insert
		// fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AD_ID, ad_id);
		initialValues.put(KEY_AD_IMAGE_URL, ad_image_url);
		initialValues.put(KEY_AD_WEBSITE, ad_website);
		initialValues.put(KEY_EVENT_ID, event_id);
		initialValues.put(KEY_AD_ORDER, order);
		initialValues.put(KEY_AD_LINK_TO, link_to);
		initialValues.put(KEY_AD_EXHIBITOR_Id, exhibitor_id);
		return db.insert(AD_DB_INFO_TABLE, null, initialValues);
	}

	//delete a row
	public boolean deleteAdRow(long rowId) {
		// True only when a row with this primary key was removed.
		String where = KEY_AD_ROWID + "=" + rowId;
		return db.delete(AD_DB_INFO_TABLE, where, null) != 0;
	}
	
	public void deleteAllItem()
	{
		// Clears every ad in one statement while keeping the table.
		db.delete(AD_DB_INFO_TABLE, null, null);
	}
	
	public void deleteAllAd()
	{
		// Ends with the same empty table as deleteAllItem, but issues one delete per row.
		Cursor c = getAllAdRows();
		long rowId = c.getColumnIndexOrThrow(KEY_AD_ROWID);
		// Runs moveToFirst again because the cursor may already be on its first row; on an empty
		// table it returns false and the loop is skipped.
		if (c.moveToFirst()) {
			do {
				deleteAdRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	
	public void deleteAdByEventId(String eventId)
	{
		Cursor c = getAllAdRows();
		long rowId = c.getColumnIndexOrThrow(KEY_AD_ROWID);
		if (c.moveToFirst()) {
			do {
				// Exact, case-sensitive comparison in Java; a null eventId matches no row, so
				// nothing is deleted.
				if(c.getString(COL_EVENT_ID).equals(eventId))
				{					
					deleteAdRow(c.getLong((int) rowId));
				}
				} while (c.moveToNext());
		}
		c.close();		
	}
   
	//get all rows
	public Cursor getAllAdRows() {
		String where = null;
		Cursor c = 	db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS, 
		           		where, null, null, null, null, null);
		if (c != null) {
		    c.moveToFirst();
		}
		return c;
	}
	
	//get a row
	public Cursor getAdRow(long rowId) {
    	String where = KEY_AD_ROWID + "=" + rowId;
    	Cursor c = db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS, 
    			       		where, null, null, null, null, null);
    	if (c != null) {
    		c.moveToFirst();
    	}
    	return c;
	}
	
	//get rows with eventId
	public Cursor getAdRowByEventId(String selectedEventId) {
		// A null id compares against SQL NULL and yields an empty cursor; other values are bound
		// as a parameter.
		String where = KEY_EVENT_ID + (selectedEventId == null ? "=null" : "=?");
		String[] whereArgs = selectedEventId == null ? null : new String[] { selectedEventId };
		Cursor c = 	db.query(true, AD_DB_INFO_TABLE, ALL_AD_KEYS, 
		           		where, whereArgs, null, null, null, null);
		if (c != null) {
		    c.moveToFirst();
		}
		return c;
	}
    
	//update a row
	public boolean updateAdRow(long rowId, String ad_id, String ad_image_url, 
			String ad_website, String event_id, String order, String link_to, String exhibitor_id) {
    	// Overwrites all seven data columns; false when no row has rowId.
    	String where = KEY_AD_ROWID + "=" + rowId;
    	ContentValues newValues = new ContentValues();
    	newValues.put(KEY_AD_ID, ad_id);
		newValues.put(KEY_AD_IMAGE_URL, ad_image_url);
		newValues.put(KEY_AD_WEBSITE, ad_website);
		newValues.put(KEY_EVENT_ID, event_id);
		newValues.put(KEY_AD_ORDER, order);
		newValues.put(KEY_AD_LINK_TO, link_to);
		newValues.put(KEY_AD_EXHIBITOR_Id, exhibitor_id);
		return db.update(AD_DB_INFO_TABLE, newValues, where, null) != 0;
	}
    
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) {
		    super(context, AD_DB_NAME, null, AD_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(AD_DB_CREATE_SQL);  //create advertisement table
			}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			
		    // Dropping and recreating discards every stored ad on any version increase, e.g. from
		    // 2 to 3.
		    db.execSQL("DROP TABLE IF EXISTS " + AD_DB_INFO_TABLE);
		    onCreate(db);
		}
	}
}
