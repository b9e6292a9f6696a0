/*
 * Keeps a local SQLite store of exhibitors and of links between exhibitors and events, in two
 * tables of one database that the nested helper creates and, on any version change, drops and
 * rebuilds. Callers construct the adapter, call open() to get the writable database held in the
 * shared db field, and only then use the insert, update, query and delete methods; close()
 * releases it. Bulk sync goes through the two insertUpdate methods, which upsert each object by
 * its exhibitor id inside one transaction, while the single-row methods address rows by their
 * autoincrement row id. Query methods return cursors already moved to the first row, whose columns
 * are read with the COL_ indexes.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.quaverix.rcog.LocalVariable;

import java.util.ArrayList;

public class ExhibitorDBAdapter
{
	private static final String TAG = "ExhibitorDBAdapter";
	

	public static final String KEY_EXHIBITOR_ROWID = "_id_exhibitor";
	/**
	 * Each COL_ index is the position of its KEY_ column in ALL_EXHIBITOR_KEYS (or
	 * ALL_EXHIBITOR_EVENT_KEYS for the event ones), which every query here uses as its projection,
	 * so cursor.getString(COL_...) works only while the index and the array order agree.
	 */
	public static final int COL_EXHIBITOR_ROWID = 0;
	
	public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
	public static final int COL_EXHIBITOR_ID = 1;
	
	public static final String KEY_COMPANY_NAME = "company_name";
	public static final int COL_COMPANY_NAME = 2;
	
	public static final String KEY_DESCRIPTION = "description";
	public static final int COL_DESCRIPTION = 3;
	
	public static final String KEY_LOGO = "logo";
	public static final int COL_LOGO = 4;
	
	public static final String KEY_COUNTRY = "country";
	public static final int COL_COUNTRY = 5;
	
	public static final String KEY_ADDRESS = "address";
	public static final int COL_ADDRESS = 6;
	
	public static final String KEY_PHONE_NUMBER = "phone_number";
	public static final int COL_PHONE_NUMBER = 7;
	
	public static final String KEY_FAX = "fax";
	public static final int COL_FAX = 8;
	
	public static final String KEY_EMAIL = "email";
	public static final int COL_EMAIL = 9;
	
	public static final String KEY_POSTAL_CODE = "postal_code";
	public static final int COL_POSTAL_CODE = 10;
	
	public static final String KEY_APPOINTMENT_DATE = "appointment_date";
	public static final int COL_APPOINTMENT_DATE = 11;
	
	public static final String KEY_ATTACHMENTS = "attachments";
	public static final int COL_ATTACHMENTS = 12;
	
	public static final String KEY_TYPE = "type";
	public static final int COL_TYPE = 13;
	
	public static final String KEY_TYPE_ID = "type_id";
	public static final int COL_TYPE_ID = 14;
	
	public static final String KEY_TYPE_ORDER = "type_order";
	public static final int COL_TYPE_ORDER = 15;
	
	
	/**
	 * The link table's indexes restart at 0 because its cursors use the three-column
	 * ALL_EXHIBITOR_EVENT_KEYS projection; its exhibitor_id column has the same name as the
	 * exhibitor table's KEY_EXHIBITOR_ID.
	 */
	public static final String KEY_EXHIBITOR_EVENT_ROWID = "_id_exhibitor_event";
	public static final int COL_EXHIBITOR_EVENT_ROWID = 0;
	
	public static final String KEY_EXHIBITOR_EVENT_EXHIBITOR_ID = "exhibitor_id";
	public static final int COL_EXHIBITOR_EVENT_EXHIBITOR_ID = 1;
	
	public static final String KEY_EXHIBITOR_EVENT_EVENT_ID = "event_id";
	public static final int COL_EXHIBITOR_EVENT_EVENT_ID = 2;
	
	
	public static final String[] ALL_EXHIBITOR_KEYS = new String[] {KEY_EXHIBITOR_ROWID,
																	 KEY_EXHIBITOR_ID,
																	 KEY_COMPANY_NAME,
																	 KEY_DESCRIPTION,
																	 KEY_LOGO,
																	 KEY_COUNTRY,
																	 KEY_ADDRESS,
																	 KEY_PHONE_NUMBER,
																	 KEY_FAX,
																	 KEY_EMAIL,
																	 KEY_POSTAL_CODE,
																	 KEY_APPOINTMENT_DATE,
																	 KEY_ATTACHMENTS,
																	 KEY_TYPE,
																	 KEY_TYPE_ID,
																	 KEY_TYPE_ORDER};
	
	public static final String[] ALL_EXHIBITOR_EVENT_KEYS = new String[] {KEY_EXHIBITOR_EVENT_ROWID,
																		  KEY_EXHIBITOR_EVENT_EXHIBITOR_ID,
																		  KEY_EXHIBITOR_EVENT_EVENT_ID};
	

	/** Database names */
	public static final String EXHIBITOR_DB_NAME = "ExhibitorDb";
	/**
	 * Under SQLite's type rules the columns declared as string get NUMERIC affinity, so
	 * numeric-looking text may be stored as a number, while the columns declared text keep text;
	 * every column except the row id is not null.
	 */
	public static final String EXHIBITOR_DB_INFO_TABLE = "ExhibitorInfoTable";
	public static final String EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE = "ExhibitorEventTable";
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade drop and recreate both tables on the next
	 * open, discarding all stored rows.
	 */
	public static final int EXHIBITOR_DB_VERSION = 6;

	/** Database creation sql statement */
	private static final String EXHIBITOR_DB_CREATE_SQL = "create table " + EXHIBITOR_DB_INFO_TABLE + " (_id_exhibitor integer primary key autoincrement, "
																					  			    + KEY_EXHIBITOR_ID + " string not null, "
																					  			    + KEY_COMPANY_NAME + " text not null, "
																					  			    + KEY_DESCRIPTION + " text not null, "
																					  			    + KEY_LOGO + " string not null, "
																					  			    + KEY_COUNTRY + " string not null, "
																					  			    + KEY_ADDRESS + " string not null, "
																									+ KEY_PHONE_NUMBER + " text not null, "
																									+ KEY_FAX + " text not null, "
																					  			    + KEY_EMAIL + " string not null, "
																					  			    + KEY_POSTAL_CODE + " string not null, "
																					  			    + KEY_APPOINTMENT_DATE + " string not null, "
																					  			    + KEY_ATTACHMENTS + " string not null, "
																					  			    + KEY_TYPE + " string not null, "
																					  			    + KEY_TYPE_ID + " string not null, "
																					  			    + KEY_TYPE_ORDER + " string not null );";
	
	
	/** Database creation sql statement */
	private static final String EXHIBITOR_DB_EXHIBITOR_EVENT_CREATE_SQL = "create table " + EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE + " (_id_exhibitor_event integer primary key autoincrement, "
																					  			    	  		   			  + KEY_EXHIBITOR_EVENT_EXHIBITOR_ID + " string not null, "
																					  			    		   			  + KEY_EXHIBITOR_EVENT_EVENT_ID + " string not null );";
	

	/** Variable to hold the database instance */
	private SQLiteDatabase db;

	/** Context of application which uses the database */
	private final Context context;

	/** Database open/upgrade helper */
	private DatabaseHelper exhibitorDBHelper;

	/**
	 * Only builds the helper; no database is opened until open(), and every other method
	 * dereferences db, so calling them earlier throws a NullPointerException.
	 */
	public ExhibitorDBAdapter(Context ctx)
	{
		this.context = ctx;
		exhibitorDBHelper = new DatabaseHelper(context);
	}

	/**
	 * Open the database connection.
	 * @return
	 * 		this -- self reference, allowing this to be chained in an initialisation call.
	 */
	public ExhibitorDBAdapter open()
	{
		// On first use getWritableDatabase runs DatabaseHelper.onCreate when the file is missing,
		// or onUpgrade when its stored version is lower than EXHIBITOR_DB_VERSION.
		db = exhibitorDBHelper.getWritableDatabase();
		return this;
	}

	/** Close the database connection. */
	public void close()
	{
		// Closing the helper closes the database it opened; db still refers to it, so no other
		// method may be called until open() runs again.
		exhibitorDBHelper.close();
	}
	
	/** Insert or replace Exhibitor Information, keeping the row id of an existing exhibitor */
	public void insertUpdateExhibitor(ArrayList<LocalVariable.exhibitorObj> exhibitorObjs)
	{
		// One transaction around the whole list commits all rows together; if any statement
		// throws, endTransaction runs without setTransactionSuccessful and every row of this call
		// is rolled back.
		db.beginTransaction();
		try {
		for(LocalVariable.exhibitorObj exhibitorObj : exhibitorObjs)
		{
			// The row id value is a subselect on exhibitor_id: with no match it yields NULL and
			// SQLite assigns a new autoincrement id, so the row is inserted; with a match it
			// yields that row's id, the primary key conflicts, and REPLACE deletes the old row and
			// inserts the new values under the same id. For example, if exhibitor "E1" already has
			// _id_exhibitor 4, the new data lands in row 4. Only the primary key is unique, so if
			// several rows share an exhibitor_id the subselect picks just one.
			String query= "INSERT OR REPLACE INTO "+EXHIBITOR_DB_INFO_TABLE+" (_id_exhibitor,"+
					KEY_EXHIBITOR_ID+","+
					KEY_COMPANY_NAME+","+
					KEY_DESCRIPTION+","+
					KEY_LOGO+","+
					KEY_COUNTRY+","+
					KEY_ADDRESS+","+
					KEY_PHONE_NUMBER+","+
					KEY_FAX+","+
					KEY_EMAIL+","+
					KEY_POSTAL_CODE+","+
					KEY_APPOINTMENT_DATE+","+
					KEY_ATTACHMENTS+","+
					KEY_TYPE+","+
					KEY_TYPE_ID+","+
					KEY_TYPE_ORDER+") VALUES ( "+
					"(SELECT _id_exhibitor FROM "+EXHIBITOR_DB_INFO_TABLE+" WHERE "+KEY_EXHIBITOR_ID+" = ?), "+
					"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"+");";
			
			SQLiteStatement stmt = db.compileStatement(query);
			stmt.clearBindings();
			// Parameter 1 feeds the subselect and parameter 2 the exhibitor_id column, so both
			// carry the same id; parameters 2 to 16 follow the column order of the query.
			// bindString throws IllegalArgumentException on a null value, which aborts the
			// transaction.
			stmt.bindString(1, exhibitorObj.exhibitorId);
			stmt.bindString(2, exhibitorObj.exhibitorId);
			stmt.bindString(3, exhibitorObj.exhibitorName);
			stmt.bindString(4, exhibitorObj.exhibitorDescription);
			stmt.bindString(5, exhibitorObj.exhibitorLogo);
			stmt.bindString(6, exhibitorObj.country);
			stmt.bindString(7, exhibitorObj.address);
			stmt.bindString(8, exhibitorObj.phoneNumber);
			stmt.bindString(9, exhibitorObj.fax);
			stmt.bindString(10, exhibitorObj.email);
			stmt.bindString(11, exhibitorObj.postCode);
			stmt.bindString(12, exhibitorObj.exhibitorAppointmentTime);
			stmt.bindString(13, exhibitorObj.attachment);
			stmt.bindString(14, exhibitorObj.type);
			stmt.bindString(15, exhibitorObj.typeId);
			stmt.bindString(16, exhibitorObj.typeOrder);
			stmt.execute();
		}
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}

	/** Insert a new Exhibitor information */
	public long insertExhibitorRow(String exhibitor_id, String company_name,  String description, String logo, String country, String address, String phone_number, String fax, String email, String postal_code, String appointment_date, String attachments, String type, String type_id, String type_order)
	{
		// Unlike insertUpdateExhibitor this always adds a new row, so the same exhibitor_id can
		// end up in several rows.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EXHIBITOR_ID, exhibitor_id);
		initialValues.put(KEY_COMPANY_NAME, company_name);
		initialValues.put(KEY_DESCRIPTION, description);
		initialValues.put(KEY_LOGO, logo);
		initialValues.put(KEY_COUNTRY, country);
		initialValues.put(KEY_ADDRESS, address);
		initialValues.put(KEY_PHONE_NUMBER, phone_number);
		initialValues.put(KEY_FAX, fax);
		initialValues.put(KEY_EMAIL, email);
		initialValues.put(KEY_POSTAL_CODE, postal_code);
		initialValues.put(KEY_APPOINTMENT_DATE, appointment_date);
		initialValues.put(KEY_ATTACHMENTS, attachments);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_TYPE_ID, type_id);
		initialValues.put(KEY_TYPE_ORDER, type_order);

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, for instance
		// when a null value breaks a not null column.
		return db.insert(EXHIBITOR_DB_INFO_TABLE, null, initialValues);
	}
	
	/** Delete all Exhibitor Information */
	public void deleteAllItem()
	{
		// Clears both tables, so the exhibitor-event links go along with the exhibitors; the two
		// deletes are not wrapped in a transaction.
		db.delete(EXHIBITOR_DB_INFO_TABLE, null, null);
		db.delete(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, null, null);
	}

	/** Delete a particular Exhibitor */
	public boolean deleteExhibitorRow(long rowId)
	{
		// The row id is a long concatenated into the where clause, so no argument binding is
		// needed; the result is true when at least one row was removed.
		String where = KEY_EXHIBITOR_ROWID + "=" + rowId;
		return db.delete(EXHIBITOR_DB_INFO_TABLE, where, null) != 0;
	}
	
	/** Delete a particular Exhibitor By Event Id */
	public void deleteExhibitorByEventId(String selectedEventId)
	{
		// the event's exhibitors are the ones its exhibitor-event rows link to
		Cursor cursor = getExhibitorEventRowByEventId(selectedEventId);
		// getExhibitorEventRowByEventId already moved to the first row, but moveToFirst here also
		// tells whether any link exists; with none, nothing is deleted.
		if (cursor.moveToFirst())
		{
			do
			{
				// For each link the exhibitor is looked up by its exhibitor_id and only the first
				// matching row is deleted, even if that exhibitor is also linked to other events.
				Cursor exhibitorCursor = getExhibitorRowByExhibitorId(cursor.getString(COL_EXHIBITOR_EVENT_EXHIBITOR_ID));
				if (exhibitorCursor.moveToFirst())
				{
					deleteExhibitorRow(exhibitorCursor.getLong(COL_EXHIBITOR_ROWID));
				}
				exhibitorCursor.close();
				// The link row itself is deleted whether or not a matching exhibitor was found.
				deleteExhibitorEventRow(cursor.getLong(COL_EXHIBITOR_EVENT_ROWID));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/** Return a cursor over all Exhibitor rows */
	public Cursor getAllExhibitorRows()
	{
		String where = null;
		// Each query passes true for distinct; since rows differ at least in their row id, every
		// row is still returned.
		Cursor c = 	db.query(true, EXHIBITOR_DB_INFO_TABLE, ALL_EXHIBITOR_KEYS, 
				where, null, null, null, null, null);
		if (c != null)
		{
			// Each getter moves the cursor to its first row before returning; on an empty result
			// moveToFirst just returns false, so callers must check getCount or the position
			// before reading. The caller owns the cursor and must close it.
			c.moveToFirst();
		}
		return c;
	}

	/** Return cursor to a specific Exhibitor */
	public Cursor getExhibitorRow(long rowId)
	{
		String where = KEY_EXHIBITOR_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, EXHIBITOR_DB_INFO_TABLE, ALL_EXHIBITOR_KEYS, 
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	/** Return cursor to a specific Exhibitor By Exhibitor Id*/
	public Cursor getExhibitorRowByExhibitorId(String ExhibitorId)
	{
		// The id is bound as a selection argument; String.valueOf turns a null id into the text
		// "null", which then matches only a stored "null".
		String where = KEY_EXHIBITOR_ID + "=?";
		Cursor c = 	db.query(true, EXHIBITOR_DB_INFO_TABLE, ALL_EXHIBITOR_KEYS, 
				where, new String[] {String.valueOf(ExhibitorId)}, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	

	/** Update an existing Exhibitor */
	public boolean updateExhibitorRow(long rowId, String exhibitor_id, String company_name,  String description, String logo, String country, String address, String phone_number, String fax, String email, String postal_code, String appointment_date, String attachments, String type, String type_id, String type_order)
	{
		// Overwrites every column of the row with the given row id, exhibitor_id included; returns
		// false when no row has that id.
		String where = KEY_EXHIBITOR_ROWID + "=" + rowId;

		ContentValues newValues = new ContentValues();
		newValues.put(KEY_EXHIBITOR_ID, exhibitor_id);
		newValues.put(KEY_COMPANY_NAME, company_name);
		newValues.put(KEY_DESCRIPTION, description);
		newValues.put(KEY_LOGO, logo);
		newValues.put(KEY_COUNTRY, country);
		newValues.put(KEY_ADDRESS, address);
		newValues.put(KEY_PHONE_NUMBER, phone_number);
		newValues.put(KEY_FAX, fax);
		newValues.put(KEY_EMAIL, email);
		newValues.put(KEY_POSTAL_CODE, postal_code);
		newValues.put(KEY_APPOINTMENT_DATE, appointment_date);
		newValues.put(KEY_ATTACHMENTS, attachments);
		newValues.put(KEY_TYPE, type);
		newValues.put(KEY_TYPE_ID, type_id);
		newValues.put(KEY_TYPE_ORDER, type_order);

		return db.update(EXHIBITOR_DB_INFO_TABLE, newValues, where, null) != 0;
	}
	
	/**
	 * Changes only the appointment column and leaves the other fields; returns true when a row
	 * with that id exists.
	 */
	public boolean updateExhibitorAppointDate(long rowId, String appointment_date)
	{
		String where = KEY_EXHIBITOR_ROWID + "=" + rowId;
		ContentValues newValue = new ContentValues();
		newValue.put(KEY_APPOINTMENT_DATE, appointment_date);
		return db.update(EXHIBITOR_DB_INFO_TABLE, newValue, where, null) != 0;
	}
	

	
	/** Insert or replace Exhibitor Event, keeping the row id of an existing exhibitor */
	public void insertUpdateExhibitorEvent(ArrayList<LocalVariable.exhibitorObj> exhibitorObjs)
	{
		db.beginTransaction();
		try {
		for(LocalVariable.exhibitorObj exhibitorObj : exhibitorObjs)
		{
			// Same upsert as insertUpdateExhibitor, but the subselect matches on exhibitor_id
			// alone, not on the event: an exhibitor already linked keeps its link row id and has
			// its event_id overwritten. For example, if "E1" is linked to event "A" in row 2 and
			// arrives with eventId "B", row 2 now links E1 to B, so this path never adds a second
			// link for an exhibitor that already has one.
			String query= "INSERT OR REPLACE INTO "+EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE+" (_id_exhibitor_event,"+
					KEY_EXHIBITOR_EVENT_EXHIBITOR_ID+","+
					KEY_EXHIBITOR_EVENT_EVENT_ID+") VALUES ( "+
					"(SELECT _id_exhibitor_event FROM "+EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE+" WHERE "+KEY_EXHIBITOR_EVENT_EXHIBITOR_ID+" = ?), "+
					"?,?"+");";
			
			SQLiteStatement stmt = db.compileStatement(query);
			stmt.clearBindings();
			// Parameter 1 is the subselect's exhibitor id, 2 and 3 the column values; the list is
			// committed or rolled back as a whole, as in insertUpdateExhibitor.
			stmt.bindString(1, exhibitorObj.exhibitorId);
			stmt.bindString(2, exhibitorObj.exhibitorId);
			stmt.bindString(3, exhibitorObj.eventId);
			stmt.execute();
		}
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
	}

	/** Insert a new Exhibitor Event information */
	public long insertExhibitorEventRow(String exhibitor_id, String selectedEventId)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EXHIBITOR_EVENT_EXHIBITOR_ID, exhibitor_id);
		initialValues.put(KEY_EXHIBITOR_EVENT_EVENT_ID, selectedEventId);

		// Adds a link row without looking for an existing one, so the same exhibitor and event
		// pair can be stored twice; returns -1 on failure.
		return db.insert(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, null, initialValues);
	}

	/** Delete a particular Exhibitor Event */
	public boolean deleteExhibitorEventRow(long rowId)
	{
		String where = KEY_EXHIBITOR_EVENT_ROWID + "=" + rowId;
		return db.delete(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, where, null) != 0;
	}
	
	/** Delete all Exhibitor Event */
	public void deleteAllExhibitorEvent()
	{
		Cursor cursor = getAllExhibitorEventRows();
		// getColumnIndexOrThrow resolves the row id column, index 0 in this projection, and throws
		// IllegalArgumentException if it is absent; the long is cast back to int for getLong.
		long rowId = cursor.getColumnIndexOrThrow(KEY_EXHIBITOR_EVENT_ROWID);
		if (cursor.moveToFirst())
		{
			do
			{
				// Rows are deleted one at a time, each as its own statement with no surrounding
				// transaction; the end result matches clearing the whole table.
				deleteExhibitorEventRow(cursor.getLong((int) rowId));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/** Return a cursor over all Exhibitor Event rows */
	public Cursor getAllExhibitorEventRows()
	{
		String where = null;
		Cursor c = 	db.query(true, EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, ALL_EXHIBITOR_EVENT_KEYS, 
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}

	/** Return cursor to a specific Exhibitor Event */
	public Cursor getExhibitorEventRow(long rowId)
	{
		String where = KEY_EXHIBITOR_EVENT_ROWID + "=" + rowId;
		Cursor c = 	db.query(true, EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, ALL_EXHIBITOR_EVENT_KEYS, 
				where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	/** Return cursor to a specific Exhibitor Event By EventId */
	public Cursor getExhibitorEventRowByEventId(String selectedEventId)
	{
		// Returns every link row for the given event; deleteExhibitorByEventId walks this cursor
		// to find the exhibitors to remove.
		String where = KEY_EXHIBITOR_EVENT_EVENT_ID + "=?";
		Cursor c = 	db.query(true, EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, ALL_EXHIBITOR_EVENT_KEYS, 
				where, new String[] {String.valueOf(selectedEventId)}, null, null, null, null);
		if (c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	

	/** Update an existing Exhibitor Event */
	public boolean updateExhibitorEventRow(long rowId, String exhibitor_id, String selectedEventId)
	{
		String where = KEY_EXHIBITOR_EVENT_ROWID + "=" + rowId;

		ContentValues newValues = new ContentValues();
		newValues.put(KEY_EXHIBITOR_EVENT_EXHIBITOR_ID, exhibitor_id);
		newValues.put(KEY_EXHIBITOR_EVENT_EVENT_ID, selectedEventId);

		return db.update(EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE, newValues, where, null) != 0;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) 
		{
			super(context, EXHIBITOR_DB_NAME, null, EXHIBITOR_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) 
		{
			// The exhibitor table is created before the link table; no foreign key ties them, so
			// neither depends on the other existing.
			_db.execSQL(EXHIBITOR_DB_CREATE_SQL);
			_db.execSQL(EXHIBITOR_DB_EXHIBITOR_EVENT_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading application's database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data!");
			// Every upgrade, whatever oldVersion is, drops both tables and recreates them empty,
			// so older data is not migrated; IF EXISTS keeps the drop from failing when a table is
			// absent.
			_db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_DB_INFO_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_DB_EXHIBITOR_EVENT_TABLE);
			onCreate(_db);
		}
	}
}
