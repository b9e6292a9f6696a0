/*
 * Stores contact records for events in a single SQLite table and offers insert, update, delete and
 * query operations on it. A private SQLiteOpenHelper subclass creates the table from a built-in
 * SQL string and, when the version changes, drops and recreates it. Callers construct the adapter,
 * call open() to get the writable database held in the db field, use the row methods, then call
 * close(). Every query projects the columns in ALL_SPEAKER_KEYS order, so the COL_ constants work
 * as column indexes on the returned cursors.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EventContactDBAdapter {

	public static final String KEY_EVENT_CONTACT_ROWID = "_id_event_contact";
	public static final String KEY_EVENT_CONTACT_ID = "event_contact_id";
	public static final String KEY_EVENT_CONTACT_TYPE = "event_contact_type";
	public static final String KEY_EVENT_CONTACT_DESCRIPTION = "event_contact_description";
	public static final String KEY_EVENT_CONTACT_PHONENUMBER = "event_contact_phone_number";
	public static final String KEY_EVENT_CONTACT_MOBILENUMBER = "event_contact_mobile_number";
	public static final String KEY_EVENT_CONTACT_EMAIL = "event_contact_email";
	public static final String KEY_EVENT_CONTACT_FAX = "event_contact_fax";
	public static final String KEY_EVENT_CONTACT_ADDR1 = "event_contact_addr1";
	public static final String KEY_EVENT_CONTACT_ADDR2 = "event_contact_addr2";
	public static final String KEY_EVENT_CONTACT_CITY = "event_contact_city";
	public static final String KEY_EVENT_POSTALCODE = "event_contact_postalcode";
	public static final String KEY_EVENT_ID = "event_id";
	
	
	/**
	 * Positions of each column in ALL_SPEAKER_KEYS; they are valid cursor indexes only while that
	 * array keeps this order, e.g. COL_EVENT_ID = 12 is the thirteenth key, KEY_EVENT_ID.
	 */
	public static final int COL_Event_CONTACT_ROWID = 0;
	public static final int COL_EVENT_CONTACT_ID = 1;
	public static final int COL_EVENT_CONTACT_TYPE = 2;
	public static final int COL_EVENT_CONTACT_DESCRIPTION = 3;
	public static final int COL_EVENT_CONTACT_PHONENUMBER = 4;
	public static final int COL_EVENT_CONTACT_MOBILENUMBER = 5;
	public static final int COL_EVENT_CONTACT_EMAIL = 6;
	public static final int COL_EVENT_CONTACT_FAX = 7;
	public static final int COL_EVENT_CONTACT_ADDR1 = 8;
	public static final int COL_EVENT_CONTACT_ADDR2 = 9;
	public static final int COL_EVENT_CONTACT_CITY = 10;
	public static final int COL_EVENT_CONTACT_POSTALCODE = 11;
	public static final int COL_EVENT_ID = 12;



	/**
	 * Projection passed to every query in this class; its order must match the COL_ constants
	 * above, and because it includes the unique row id, the distinct flag used by the queries
	 * never merges two rows.
	 */
	public static final String[] ALL_SPEAKER_KEYS = new String[] { KEY_EVENT_CONTACT_ROWID,
		KEY_EVENT_CONTACT_ID,
		KEY_EVENT_CONTACT_TYPE,
		KEY_EVENT_CONTACT_DESCRIPTION,
		KEY_EVENT_CONTACT_PHONENUMBER,
		KEY_EVENT_CONTACT_MOBILENUMBER,
		KEY_EVENT_CONTACT_EMAIL,
		KEY_EVENT_CONTACT_FAX,
		KEY_EVENT_CONTACT_ADDR1,
		KEY_EVENT_CONTACT_ADDR2,
		KEY_EVENT_CONTACT_CITY,
		KEY_EVENT_POSTALCODE,
		KEY_EVENT_ID	};

	// DATABASE NAME:	
	public static final String EVENT_CONTACT_DB_NAME = "EventContactDb";

	// DATABASE TABLE:
	public static final String EVENT_CONTACT_DB_INFO_TABLE = "EventContactDetailTable";
	
	// DATABASE VERSION:
	public static final int EVENT_CONTACT_DB_VERSION = 2;
	
	// the TAG for logging
	private static final String TAG = "EventContactDBAdapter";

	
	// DB Open Helper
	private DatabaseHelper contactDBHelper;
	private final Context context;
	/**
	 * Null until open() runs; every row method dereferences it, so calling one before open()
	 * throws NullPointerException.
	 */
	private SQLiteDatabase db;


	// SQL Statement to create a new database.
	private static final String EVENT_CONTACT_DB_CREATE_SQL = 
		"create table " + EVENT_CONTACT_DB_INFO_TABLE + " (" 
		+ KEY_EVENT_CONTACT_ROWID + " integer primary key autoincrement, "
		+ KEY_EVENT_CONTACT_ID + " text not null, "
		+ KEY_EVENT_CONTACT_TYPE + " string not null, "
		+ KEY_EVENT_CONTACT_DESCRIPTION + " string not null, "
		+ KEY_EVENT_CONTACT_PHONENUMBER + " text not null, "
		+ KEY_EVENT_CONTACT_MOBILENUMBER + " text not null, "
		+ KEY_EVENT_CONTACT_EMAIL + " string not null, "
		+ KEY_EVENT_CONTACT_FAX + " text not null, "
		+ KEY_EVENT_CONTACT_ADDR1 + " string not null, "
		+ KEY_EVENT_CONTACT_ADDR2 + " string not null, "
		+ KEY_EVENT_CONTACT_CITY + " string not null, "
		+ KEY_EVENT_POSTALCODE + " string not null, "
		+ KEY_EVENT_ID + " string not null "
		+ ");";

	// Helper class that actually creates and manages the underlying database.
	private static class DatabaseHelper extends SQLiteOpenHelper {
	
		
		DatabaseHelper(Context context) {
			 // Fixes the database file name and schema version; raising EVENT_CONTACT_DB_VERSION
			 // above the stored version makes the next open call onUpgrade.
			 super(context, EVENT_CONTACT_DB_NAME, null, EVENT_CONTACT_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
		
		// Runs only when the database file has no schema yet; every column except the row id is
		// declared not null.
		_db.execSQL(EVENT_CONTACT_DB_CREATE_SQL);
	
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
						
			// Each upgrade discards every stored contact, because the table is dropped and
			// recreated empty rather than migrated.
			Log.w(TAG, "Upgrading application's database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data!");
			
			// Destroy old table:
			_db.execSQL("DROP TABLE IF EXISTS " + EVENT_CONTACT_DB_INFO_TABLE);
			
			// Recreate new table:
			onCreate(_db);
		}
  }




	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * @param ctx the Context within which to work
	 */
	public EventContactDBAdapter(Context ctx) {
		
		this.context = ctx;
		// The helper only records the context and settings here; no database file is opened until
		// open().
		contactDBHelper = new DatabaseHelper(context);
	}
    
    //---opens the database---
    public EventContactDBAdapter open() 
    {
        // Creates the file and table through onCreate on first use, or upgrades them, then keeps
        // the handle for the row methods; returning this allows new
        // EventContactDBAdapter(ctx).open() in one expression.
        db = contactDBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        // Closes the database held by the helper; the db field still refers to it, so open() must
        // run again before further row operations.
        contactDBHelper.close();
    }
	
    //---insert a contact into the database---
    public long insertEventContactRow(String event_contact_id,
    		String event_contact_type, 
    		String event_contact_description, 
    		String event_contact_phonenumber, 
    		String event_contact_mobilenumber, 
    		String event_contact_email, 
    		String event_contact_fax, 
    		String event_contact_addr_1, 
    		String event_contact_addr_2, 
    		String event_contact_city, 
    		String event_contact_postalcode,
    		String event_id)
    		
    
    {
        // Every column is written; because the table declares them not null, a null argument makes
        // the insert fail.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_EVENT_CONTACT_ID, event_contact_id);
        initialValues.put(KEY_EVENT_CONTACT_TYPE, event_contact_type);
        initialValues.put(KEY_EVENT_CONTACT_DESCRIPTION, event_contact_description);
        initialValues.put(KEY_EVENT_CONTACT_PHONENUMBER, event_contact_phonenumber);
        initialValues.put(KEY_EVENT_CONTACT_MOBILENUMBER, event_contact_mobilenumber);
        initialValues.put(KEY_EVENT_CONTACT_EMAIL, event_contact_email);
        initialValues.put(KEY_EVENT_CONTACT_FAX, event_contact_fax);
        initialValues.put(KEY_EVENT_CONTACT_ADDR1, event_contact_addr_1);
        initialValues.put(KEY_EVENT_CONTACT_ADDR2, event_contact_addr_2);
        initialValues.put(KEY_EVENT_CONTACT_CITY, event_contact_city);
        initialValues.put(KEY_EVENT_POSTALCODE, event_contact_postalcode);
        initialValues.put(KEY_EVENT_ID, event_id);


        // Returns the new row id, or -1 if SQLite rejected the row.
        return db.insert(EVENT_CONTACT_DB_INFO_TABLE, null, initialValues);
    }

    
    //---deletes a particular contact---
    public boolean deleteEventContactRow(long rowId) 
    {
        // The row id is a long, so concatenating it yields a plain numeric condition such as
        // _id_event_contact=7.
        String where = KEY_EVENT_CONTACT_ROWID +"=" + rowId;
        // True when a row was removed; the row id is the primary key, so at most one row matches.
        return db.delete(EVENT_CONTACT_DB_INFO_TABLE, where, null) != 0;
    }
    
    //---Delete all the Rows----
    public void deleteAllItem() {
    	// A null where clause removes every row but keeps the table.
    	db.delete(EVENT_CONTACT_DB_INFO_TABLE, null, null);

    }


    /**
     * Filters in Java rather than SQL: it walks every row from getAllEventContactRows and deletes
     * each one whose event id equals eventId; a null eventId deletes nothing because equals(null)
     * returns false.
     */
    public void deleteAllEventContactByEventId(String eventId) {
    	
        Cursor c = getAllEventContactRows();
        // The row id is the first projected column, so this yields 0; it is held as a long and
        // cast back to int for getLong.
        long rowId = c.getColumnIndexOrThrow(KEY_EVENT_CONTACT_ROWID);
		// On an empty table moveToFirst returns false, so the loop never runs and only the cursor
		// is closed.
		if (c.moveToFirst())
        {
            do 
            {
            	//Extract the Event Id
            	String event_id = c.getString(EventContactDBAdapter.COL_EVENT_ID);
            	if(event_id.equals(eventId))
            		deleteEventContactRow(c.getLong((int) rowId));
                

            } while (c.moveToNext());
        }
        c.close();
    }
    
    //---retrieves all the contacts---
    public Cursor getAllEventContactRows()
    {
    	  String where = null;
          // Selects every column of every row, in ALL_SPEAKER_KEYS order.
          Cursor c = 	db.query(true, EVENT_CONTACT_DB_INFO_TABLE, ALL_SPEAKER_KEYS, 
          					where, null, null, null, null, null);
          if (c != null) {
              // Positions the cursor on the first row so callers can read it at once; on an empty
              // result the move fails and getCount is 0.
              c.moveToFirst();
          }
          return c;
    }

    //---retrieves a particular contact---
    public Cursor getEventContactRow(long rowId) 
    {
        // Matches at most one row, since the row id is the primary key.
        String where = KEY_EVENT_CONTACT_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, EVENT_CONTACT_DB_INFO_TABLE, ALL_SPEAKER_KEYS, 
        					where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    
    public Cursor getEventContactRowByEventId(String selectedEventId) 
    {
        // The id is bound as a parameter, e.g. "E1" gives event_id=? with arguments {"E1"}, so
        // quotes inside the value need no escaping.
        String where = KEY_EVENT_ID + "=?";
        String[] whereArgs = { selectedEventId };
        if (selectedEventId == null) {
            // a missing id matches no row
            where = KEY_EVENT_ID + "=null";
            // With no placeholder left in the where string, the argument array must be null as
            // there is nothing to bind.
            whereArgs = null;
        }
        Cursor c = 	db.query(true, EVENT_CONTACT_DB_INFO_TABLE, ALL_SPEAKER_KEYS, 
        					where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }    
    
    public Cursor getEventContactRowByContactId(String contactId) 
    {
        // Same pattern as getEventContactRowByEventId applied to the contact id column; several
        // rows may share a contact id because the column has no unique constraint.
        String where = KEY_EVENT_CONTACT_ID + "=?";
        String[] whereArgs = { contactId };
        if (contactId == null) {
            // a missing id matches no row
            where = KEY_EVENT_CONTACT_ID + "=null";
            whereArgs = null;
        }
        Cursor c = 	db.query(true, EVENT_CONTACT_DB_INFO_TABLE, ALL_SPEAKER_KEYS, 
        					where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    	
    }
    

    //---updates a contact---
    public boolean updateContactRow(long contact_rowId,
    		String event_contact_id,
    		String event_contact_type, 
    		String event_contact_description, 
    		String event_contact_phonenumber, 
    		String event_contact_mobilenumber, 
    		String event_contact_email, 
    		String event_contact_fax, 
    		String event_contact_addr_1, 
    		String event_contact_addr_2, 
    		String event_contact_city, 
    		String event_contact_postalcode, 
    		String event_id)
    {
        // Targets one row by primary key; every column is overwritten, so callers pass current
        // values for fields they do not mean to change.
        String where = KEY_EVENT_CONTACT_ROWID + "=" + contact_rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_EVENT_CONTACT_ID, event_contact_id);
        newValues.put(KEY_EVENT_CONTACT_TYPE, event_contact_type);
        newValues.put(KEY_EVENT_CONTACT_DESCRIPTION, event_contact_description);
        newValues.put(KEY_EVENT_CONTACT_PHONENUMBER, event_contact_phonenumber);
        newValues.put(KEY_EVENT_CONTACT_MOBILENUMBER, event_contact_mobilenumber);
        newValues.put(KEY_EVENT_CONTACT_EMAIL, event_contact_email);
        newValues.put(KEY_EVENT_CONTACT_FAX, event_contact_fax);
        newValues.put(KEY_EVENT_CONTACT_ADDR1, event_contact_addr_1);
        newValues.put(KEY_EVENT_CONTACT_ADDR2, event_contact_addr_2);
        newValues.put(KEY_EVENT_CONTACT_CITY, event_contact_city);
        newValues.put(KEY_EVENT_POSTALCODE, event_contact_postalcode);
        newValues.put(KEY_EVENT_ID, event_id);
        // True when the row existed and was updated; an unknown row id gives false.
        return db.update(EVENT_CONTACT_DB_INFO_TABLE, newValues, where, null) != 0;
    }	

}
