/*
 * Stores per-event replacement menu texts and icon URLs in two tables of a local SQLite database,
 * and reads, updates and deletes their rows. A nested SQLiteOpenHelper creates both tables on
 * first use, and on a version change it drops and recreates them. Callers must call open() before
 * any read or write, because every data method goes through the db field that open() sets. close()
 * releases the database. Query methods return cursors already moved to their first row, and the
 * COL_ constants give column positions that match the key arrays used as projections.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventReplacementMenuDBAdapter {
	 
	public static final String KEY_REPLACEMENT_TEXT_ROWID = "_id_replacement_text";
	public static final String KEY_REPLACEMENT_TEXT_ID = "replacement_text_id";
	public static final String KEY_REPLACEMENT_TEXT_EVENT_ID = "replacement_text_event_id";
	public static final String KEY_REPLACEMENT_TEXT_MENU_ID = "replacement_text_menu_id";
	public static final String KEY_REPLACEMENT_TEXT_LANGUAGE = "replacement_text_language";
	public static final String KEY_REPLACEMENT_TEXT = "replacement_text";
	
	public static final String KEY_REPLACEMENT_ICON_ROWID = "_id_replacement_icon";
	public static final String KEY_REPLACEMENT_ICON_ID = "replacement_icon_id";
	public static final String KEY_REPLACEMENT_ICON_EVENT_ID = "replacement_icon_event_id";
	public static final String KEY_REPLACEMENT_ICON_MENU_ID = "replacement_icon_menu_id";
	public static final String KEY_REPLACEMENT_ICON_URL = "replacement_icon_URL";

	/**
	 * The order of each projection array fixes the cursor column positions that the matching COL_
	 * constants assume, so reordering an array means renumbering its constants too.
	 */
	public static final String[] ALL_REPLACEMENT_TEXT_KEYS = new String[] { KEY_REPLACEMENT_TEXT_ROWID,
			KEY_REPLACEMENT_TEXT_ID, KEY_REPLACEMENT_TEXT_EVENT_ID, KEY_REPLACEMENT_TEXT_MENU_ID,
			KEY_REPLACEMENT_TEXT_LANGUAGE, KEY_REPLACEMENT_TEXT };

	public static final String[] ALL_REPLACEMENT_ICON_KEYS = new String[] { KEY_REPLACEMENT_ICON_ROWID,
			KEY_REPLACEMENT_ICON_ID, KEY_REPLACEMENT_ICON_EVENT_ID, KEY_REPLACEMENT_ICON_MENU_ID,
			KEY_REPLACEMENT_ICON_URL };

	private static final String TAG = "EventMenuReplacementDBAdapter";

	/**
	 * The helper is built once per adapter in the constructor. db stays null until open() runs, so
	 * any data method called before it throws a NullPointerException.
	 */
	private DatabaseHelper DBHelper;

	public static final String MENU_REPLACE_TEXT_TABLE = "menuReplaceTextTable";
	public static final String MENU_REPLACE_ICON_TABLE = "menuReplaceIconTable";
	public static final String MENU_REPLACEMENT_DB_NAME = "replacementDb";
	public static final int MENU_REPLACEMENT_DB_VERSION = 1;

	/**
	 * Every data column is not null, so an insert or update with a null value breaks the
	 * constraint. The autoincrement row id is the only key, and nothing stops duplicate text ids
	 * or event ids.
	 */
	private static final String REPLACE_TEXT_DB_CREATE_SQL = "create table " 
			+ MENU_REPLACE_TEXT_TABLE + " ("
			+ KEY_REPLACEMENT_TEXT_ROWID + " integer primary key autoincrement, "
			+ KEY_REPLACEMENT_TEXT_ID + " text not null, "
			+ KEY_REPLACEMENT_TEXT_EVENT_ID + " text not null, "
			+ KEY_REPLACEMENT_TEXT_MENU_ID + " string not null, "
			+ KEY_REPLACEMENT_TEXT_LANGUAGE + " string not null, "
			+ KEY_REPLACEMENT_TEXT + " string not null "
			+ ");";
	
	private static final String REPLACE_ICON_DB_CREATE_SQL = "create table " 
			+ MENU_REPLACE_ICON_TABLE + " ("
			+ KEY_REPLACEMENT_ICON_ROWID + " integer primary key autoincrement, "
			+ KEY_REPLACEMENT_ICON_ID + " text not null, "
			+ KEY_REPLACEMENT_ICON_EVENT_ID + " text not null, "
			+ KEY_REPLACEMENT_ICON_MENU_ID + " string not null, "
			+ KEY_REPLACEMENT_ICON_URL + " string not null "
			+ ");";

	private final Context context;

	private SQLiteDatabase db;

	public EventReplacementMenuDBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * SQLiteOpenHelper calls onCreate when the database file does not yet exist, and onUpgrade
	 * when the stored version is lower than MENU_REPLACEMENT_DB_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, MENU_REPLACEMENT_DB_NAME, null, MENU_REPLACEMENT_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {

			// Both tables are created in the same callback, so they always exist together in one
			// database file.
			_db.execSQL(REPLACE_TEXT_DB_CREATE_SQL);
			_db.execSQL(REPLACE_ICON_DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {

			// An upgrade discards every stored text and icon row. onCreate then rebuilds empty
			// tables from the current schema strings.
			_db.execSQL("DROP TABLE IF EXISTS " + MENU_REPLACE_ICON_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + MENU_REPLACE_TEXT_TABLE);
			onCreate(_db);
		}
	}
	
	/**
	 * getWritableDatabase creates or upgrades the file when needed. Returning this allows the call
	 * pattern new EventReplacementMenuDBAdapter(ctx).open().
	 */
	public EventReplacementMenuDBAdapter open() {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, for example when a
	 * null argument breaks a not-null column.
	 */
	public long insertTextRow(String iTextId, String iEventId, String iMenuId,
			                  String iTextLanguage, String iText) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REPLACEMENT_TEXT_ID, iTextId);
		initialValues.put(KEY_REPLACEMENT_TEXT_EVENT_ID, iEventId);
		initialValues.put(KEY_REPLACEMENT_TEXT_MENU_ID, iMenuId);
		initialValues.put(KEY_REPLACEMENT_TEXT_LANGUAGE, iTextLanguage);
		initialValues.put(KEY_REPLACEMENT_TEXT, iText);
		return db.insert(MENU_REPLACE_TEXT_TABLE, null, initialValues);
	}

	public boolean deleteTextRow(long rowId) {
		// rowId is a long and is joined into the where clause as plain digits, for example 5 gives
		// "_id_replacement_text=5".
		String where = KEY_REPLACEMENT_TEXT_ROWID + "=" + rowId;
		// delete returns the number of rows removed, so the result is true only if a row with that
		// id existed.
		return db.delete(MENU_REPLACE_TEXT_TABLE, where, null) != 0;
	}
	
	/**
	 * Removes text and icon rows for the event from both tables. The two boolean results are
	 * discarded, so callers cannot tell whether anything was deleted.
	 */
	public void deleteRowByEventId( String iEventId ) {
		deleteTextRowByEventId(iEventId);
		deleteIconRowByEventId(iEventId);
	}
	public boolean deleteTextRowByEventId( String iEventId ) {
		// The event id is bound through the "?" placeholder, so quotes in it are not read as SQL.
		String where = KEY_REPLACEMENT_TEXT_EVENT_ID + "=?";
		return db.delete(MENU_REPLACE_TEXT_TABLE, where, new String[] { iEventId }) != 0;
	}

	public boolean deleteIconRowByEventId( String iEventId ) {
		String where = KEY_REPLACEMENT_ICON_EVENT_ID + "=?";
		return db.delete(MENU_REPLACE_ICON_TABLE, where, new String[] { iEventId }) != 0;
	}

	/**
	 * A null where clause deletes every row, but the tables themselves stay in place.
	 */
	public void deleteAllItem() {
		db.delete(MENU_REPLACE_TEXT_TABLE, null, null);
		db.delete(MENU_REPLACE_ICON_TABLE, null, null);
	}
	
	public void deleteAllText() {
		Cursor c = getAllTextRows();
		// The row id is first in the projection, so this index is 0. It is held in a long and cast
		// back to int for getLong.
		long rowId = c.getColumnIndexOrThrow(KEY_REPLACEMENT_TEXT_ROWID);
		// getAllTextRows has already moved to the first row. Calling moveToFirst again returns
		// false on an empty table, which skips the loop.
		if (c.moveToFirst()) {
			do {
				// Each pass issues one delete statement for the row id read from the current
				// cursor row. With n rows this runs n separate deletes.
				deleteTextRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}

	public Cursor getAllTextRows() {
		String where = null;
		// distinct is true, but every row has its own row id, so no rows are merged.
		Cursor c = db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS, where, null, null, null,
				null, null);
		// On an empty result moveToFirst returns false and the cursor has no current row, so
		// callers must check getCount() or moveToFirst() before reading columns.
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Positions follow ALL_REPLACEMENT_TEXT_KEYS: row id 0, text id 1, event id 2, menu id 3,
	 * language 4, text 5.
	 */
	public static final int COL_REPLACEMENT_TEXT_ROWID = 0;
	public static final int COL_REPLACEMENT_TEXT_ID = COL_REPLACEMENT_TEXT_ROWID + 1;
	public static final int COL_REPLACEMENT_TEXT_EVENT_ID = COL_REPLACEMENT_TEXT_ID + 1;
	public static final int COL_REPLACEMENT_TEXT_MENU_ID = COL_REPLACEMENT_TEXT_EVENT_ID + 1;
	public static final int COL_REPLACEMENT_TEXT_LANGUAGE = COL_REPLACEMENT_TEXT_MENU_ID +1;
	public static final int COL_REPLACEMENT_TEXT = COL_REPLACEMENT_TEXT_LANGUAGE + 1;

	/**
	 * The row id is the primary key, so the cursor holds at most one row.
	 */
	public Cursor getTextRow(long rowId) {
		String where = KEY_REPLACEMENT_TEXT_ROWID + "=" + rowId;
		Cursor c = db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getTextByEventId( String iEventId ) {
		String where = KEY_REPLACEMENT_TEXT_EVENT_ID + "=?";
		Cursor c = db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS, where,
				new String[] { iEventId }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;		
	}
	
	public Cursor getTextByEventIdMenuIdLangId( String iEventId, String iMenuId, String iLangId ) {
		// A row matches only if all three values are equal. For example, an event with a "menu1"
		// row in one language returns nothing when asked for another language.
		String where = KEY_REPLACEMENT_TEXT_EVENT_ID + "=?" + 
				" AND " + KEY_REPLACEMENT_TEXT_MENU_ID + "=?" + 
				" AND " + KEY_REPLACEMENT_TEXT_LANGUAGE + "=?";
		Cursor c = db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS, where,
				new String[] { iEventId, iMenuId, iLangId }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;		
	}

	public Cursor getTextByTextId( String iTextId ) {
		// This filters on the stored text id column, not the row id. Several rows can share a text
		// id, so the cursor may hold more than one row.
		String where = KEY_REPLACEMENT_TEXT_ID + "=?";
		Cursor c = db.query(true, MENU_REPLACE_TEXT_TABLE, ALL_REPLACEMENT_TEXT_KEYS, where,
				new String[] { iTextId }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;		
	}
	
	public boolean updateTextRow(long rowId, String iTextId, String iEventId, String iMenuId,
			                          String iTextLanguage, String iText) {
		// All five data columns are overwritten and the row id is kept. The method returns false
		// when no row has that id.
		String where = KEY_REPLACEMENT_TEXT_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_REPLACEMENT_TEXT_ID, iTextId);
		newValues.put(KEY_REPLACEMENT_TEXT_EVENT_ID, iEventId);
		newValues.put(KEY_REPLACEMENT_TEXT_MENU_ID, iMenuId);
		newValues.put(KEY_REPLACEMENT_TEXT_LANGUAGE, iTextLanguage);
		newValues.put(KEY_REPLACEMENT_TEXT, iText);
		return db.update(MENU_REPLACE_TEXT_TABLE, newValues, where, null) != 0;
	}
	
	/**
	 * Icon rows have no language column, so one icon row serves every language for an event and
	 * menu.
	 */
	public long insertIconRow(String iIconId, String iEventId, String iMenuId, String iIconUrl ) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REPLACEMENT_ICON_ID, iIconId);
		initialValues.put(KEY_REPLACEMENT_ICON_EVENT_ID, iEventId);
		initialValues.put(KEY_REPLACEMENT_ICON_MENU_ID, iMenuId);
		initialValues.put(KEY_REPLACEMENT_ICON_URL, iIconUrl);
		return db.insert(MENU_REPLACE_ICON_TABLE, null, initialValues);
	}

	public boolean deleteIconRow(long rowId) {
		String where = KEY_REPLACEMENT_ICON_ROWID + "=" + rowId;
		return db.delete(MENU_REPLACE_ICON_TABLE, where, null) != 0;
	}
	
	/**
	 * This follows the same per-row delete pattern as deleteAllText, working on the icon table.
	 */
	public void deleteAllIcon() {
		Cursor c = getAllIconRows();
		long rowId = c.getColumnIndexOrThrow(KEY_REPLACEMENT_ICON_ROWID);
		if (c.moveToFirst()) {
			do {
				deleteIconRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}

	public Cursor getAllIconRows() {
		String where = null;
		Cursor c = db.query(true, MENU_REPLACE_ICON_TABLE, ALL_REPLACEMENT_ICON_KEYS, where, null, null, null,
				null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Positions follow ALL_REPLACEMENT_ICON_KEYS: row id 0, icon id 1, event id 2, menu id 3, URL
	 * 4.
	 */
	public static final int COL_REPLACEMENT_ICON_ROWID = 0;
	public static final int COL_REPLACEMENT_ICON_ID = COL_REPLACEMENT_ICON_ROWID + 1;
	public static final int COL_REPLACEMENT_ICON_EVENT_ID = COL_REPLACEMENT_ICON_ID + 1;
	public static final int COL_REPLACEMENT_ICON_MENU_ID = COL_REPLACEMENT_ICON_EVENT_ID + 1;
	public static final int COL_REPLACEMENT_ICON_URL = COL_REPLACEMENT_ICON_MENU_ID + 1;

	public Cursor getIconRow(long rowId) {
		String where = KEY_REPLACEMENT_ICON_ROWID + "=" + rowId;
		Cursor c = db.query(true, MENU_REPLACE_ICON_TABLE, ALL_REPLACEMENT_ICON_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getIconByEventId( String iEventId ) {
		String where = KEY_REPLACEMENT_ICON_EVENT_ID + "=?";
		Cursor c = db.query(true, MENU_REPLACE_ICON_TABLE, ALL_REPLACEMENT_ICON_KEYS, where,
				new String[] { iEventId }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;		
	}
	
	public Cursor getIconByEventIdMenuId( String iEventId, String iMenuId ) {
		// Unlike the text lookup, this matches on event and menu only.
		String where = KEY_REPLACEMENT_ICON_EVENT_ID + "=?" +
				" AND " + KEY_REPLACEMENT_ICON_MENU_ID + "=?" ;
		Cursor c = db.query(true, MENU_REPLACE_ICON_TABLE, ALL_REPLACEMENT_ICON_KEYS, where,
				new String[] { iEventId, iMenuId }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;		
	}
	
	public Cursor getIconByEIconId( String iIconId ) {
		// This matches on the icon id column, which has no unique constraint, so more than one row
		// can come back.
		String where = KEY_REPLACEMENT_ICON_ID + "=?";
		Cursor c = db.query(true, MENU_REPLACE_ICON_TABLE, ALL_REPLACEMENT_ICON_KEYS, where,
				new String[] { iIconId }, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;		
	}
	// Update a row in the database
	
	public boolean updateIconRow(long rowId, String iIconId, String iEventId, String iMenuId, String iIconUrl ){
		// The URL and ids replace the stored values in the one row with this row id. The method
		// returns false when no row matched.
		String where = KEY_REPLACEMENT_ICON_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_REPLACEMENT_ICON_ID, iIconId);
		newValues.put(KEY_REPLACEMENT_ICON_EVENT_ID, iEventId);
		newValues.put(KEY_REPLACEMENT_ICON_MENU_ID, iMenuId);
		newValues.put(KEY_REPLACEMENT_ICON_URL, iIconUrl);
		return db.update(MENU_REPLACE_ICON_TABLE, newValues, where, null) != 0;
	}
}
