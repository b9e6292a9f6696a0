/*
 * Stores conference agenda data in a local SQLite database with three tables: agenda details,
 * agenda-to-event links, and agenda-speaker-event links. A caller constructs the adapter and calls
 * open() to get the writable database held in db. It then runs the insert, query, update and
 * delete methods, and finally calls close(). The bulk insertUpdate methods upsert lists of
 * LocalVariable objects in one transaction each, reusing an existing row id found by a natural
 * key. The row-level methods work by autoincrement row id or by agenda, event or speaker id, and
 * queries return cursors already moved to their first row, which the caller must close. The nested
 * DatabaseHelper creates the tables and rebuilds them when the version changes.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quaverix.rcog.LocalVariable;

import java.util.ArrayList;

public class AgendaDBAdapter {

	private static final String TAG = "AgendaDBAdapter";

	// DB related constants
	public static final String AGENDA_DB_NAME        = "agendaDb";
	public static final String AGENDA_DB_AGENDA_EVENT_TABLE   = "agendaEventTable";
	public static final String AGENDA_DB_AGENDA_SPEAKER_TABLE   = "agendaSpeakerTable";
	public static final String AGENDA_DB_INFO_TABLE  = "agendaInfoTable";
	/**
	 * Raising this value makes DatabaseHelper.onUpgrade drop and recreate all three tables on
	 * existing installs, so every stored row is discarded.
	 */
	public static final int    AGENDA_DB_VERSION = 5;

	// Column
	public static final String KEY_AGENDA_ROWID    = "_id_agenda";
	public static final String KEY_AGENDA_EVENT_ROWID     = "_id_agenda_event";
	public static final String KEY_AGENDA_SPEAKER_ROWID     = "_id_agenda_speaker";

	public static final String KEY_AGENDA_ID = "agenda_id";
	public static final String KEY_AGENDA_TITLE = "agenda_title";
	public static final String KEY_AGENDA_DESCRIPTION = "agenda_descirption";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_START_DATE_TIME = "start_date_time";
	public static final String KEY_END_DATE_TIME = "end_date_time";
	public static final String KEY_AGENDA_COLOR_CODE = "agenda_color_code";
	public static final String KEY_AGENDA_ENABLE_QA = "agenda_enable_qa";
	/**
	 * Same column name as KEY_AGENDA_ID, but it lives in the event table, so the two never meet in
	 * one statement.
	 */
	public static final String KEY_AGENDA_EVENT_AGENDA_ID = "agenda_id";
	public static final String KEY_AGENDA_EVENT_EVENT_ID = "event_id";
	public static final String KEY_AGENDA_SPEAKER_AGENDA_ID = "agenda_speaker_agenda_id";
	public static final String KEY_AGENDA_SPEAKER_SPEAKER_ID = "agenda_speaker_speaker_id";
	public static final String KEY_AGENDA_SPEAKER_EVENT_ID = "agenda_speaker_event_id";

	// Column Index
	public static final int    COL_AGENDA_ROWID           = 0;
	/**
	 * These indexes follow the order of ALL_AGENDA_KEYS, so they are valid only for cursors from
	 * queries that project that array; changing the array or these constants alone misaligns every
	 * read.
	 */
	public static final int    COL_AGENDA_ID 			  = 1;
	public static final int    COL_AGENDA_TITLE 		  = 2;
	public static final int    COL_AGENDA_DESCRIPTION 	  = 3;
	public static final int    COL_LOCATION 			  = 4;
	public static final int    COL_START_DATE_TIME 		  = 5;
	public static final int    COL_END_DATE_TIME 		  = 6;
	public static final int    COL_AGENDA_COLOR_CODE 	  = 7;
	public static final int    COL_AGENDA_ENABLE_QA 	  = 8;
	/**
	 * The event and speaker indexes restart at 0 because they index cursors over their own tables,
	 * in the order of ALL_AGENDA_EVENT_KEYS and ALL_AGENDA_SPEAKER_KEYS.
	 */
	public static final int    COL_AGENDA_EVENT_ROWID 	  = 0;
	public static final int    COL_AGENDA_EVENT_AGENDA_ID   = 1;
	public static final int    COL_AGENDA_EVENT_EVENT_ID = 2;
	public static final int    COL_AGENDA_SPEAKER_ROWID 	  = 0;
	public static final int    COL_AGENDA_SPEAKER_AGENDA_ID   = 1;
	public static final int    COL_AGENDA_SPEAKER_SPEAKER_ID = 2;
	public static final int    COL_AGENDA_SPEAKER_EVENT_ID = 3;


	//Create SQL statement
	private static final String AGENDA_DB_CREATE_SQL =
			"create table " + AGENDA_DB_INFO_TABLE
					+ " (" + KEY_AGENDA_ROWID     + " integer primary key autoincrement, "
					+ KEY_AGENDA_ID     + " text not null, "
					+ KEY_AGENDA_TITLE	        + " text not null, "
					+ KEY_AGENDA_DESCRIPTION				+ " string not null, "
					+ KEY_LOCATION				+ " string not null, "
					+ KEY_START_DATE_TIME				+ " string not null, "
					+ KEY_END_DATE_TIME				+ " string not null, "
					+ KEY_AGENDA_COLOR_CODE				+ " string not null, "
					+ KEY_AGENDA_ENABLE_QA				+ " string not null );";

	private static final String AGENDA_DB_AGENDA_EVENT_CREATE_SQL =
			"create table " + AGENDA_DB_AGENDA_EVENT_TABLE
					+ " (" + KEY_AGENDA_EVENT_ROWID     + " integer primary key autoincrement, "
					+ KEY_AGENDA_EVENT_AGENDA_ID     + " string not null, "
					+ KEY_AGENDA_EVENT_EVENT_ID     + " string not null );";

	/**
	 * "long" and "string" are not SQLite type names, so under SQLite's affinity rules these
	 * columns get NUMERIC affinity, and numeric-looking text bound here is stored as a number.
	 */
	private static final String AGENDA_DB_AGENDA_SPEAKER_CREATE_SQL =
			"create table " + AGENDA_DB_AGENDA_SPEAKER_TABLE
					+ " (" + KEY_AGENDA_SPEAKER_ROWID     + " integer primary key autoincrement, "
					+ KEY_AGENDA_SPEAKER_AGENDA_ID     + " string not null, "
					+ KEY_AGENDA_SPEAKER_SPEAKER_ID     + " long not null, "
					+ KEY_AGENDA_SPEAKER_EVENT_ID     + " string not null );";

	// All keys
	public static final String[] ALL_AGENDA_KEYS =
			new String[] {KEY_AGENDA_ROWID,
					KEY_AGENDA_ID, KEY_AGENDA_TITLE
					, KEY_AGENDA_DESCRIPTION, KEY_LOCATION
					, KEY_START_DATE_TIME, KEY_END_DATE_TIME
					, KEY_AGENDA_COLOR_CODE, KEY_AGENDA_ENABLE_QA};

	public static final String[] ALL_AGENDA_EVENT_KEYS =
			new String[] {KEY_AGENDA_EVENT_ROWID,
					KEY_AGENDA_EVENT_AGENDA_ID, KEY_AGENDA_EVENT_EVENT_ID};

	public static final String[] ALL_AGENDA_SPEAKER_KEYS =
			new String[] {KEY_AGENDA_SPEAKER_ROWID,
					KEY_AGENDA_SPEAKER_AGENDA_ID, KEY_AGENDA_SPEAKER_SPEAKER_ID
					, KEY_AGENDA_SPEAKER_EVENT_ID};

	// Context of application who uses us.
	private final Context context;

	private DatabaseHelper agendaDBHelper;
	/**
	 * Null until open() runs; every data method dereferences it, so any call before open() throws
	 * NullPointerException.
	 */
	private SQLiteDatabase db;

	/**
	 * Only builds the helper; SQLiteOpenHelper touches the file only when open() asks for the
	 * database.
	 */
	public AgendaDBAdapter(Context ctx)  {
		this.context = ctx;
		agendaDBHelper = new DatabaseHelper(context);
	}

	//Open the database connection.
	public AgendaDBAdapter open() {
		// On first use this runs DatabaseHelper.onCreate for a new file, or onUpgrade when the
		// stored version is older than AGENDA_DB_VERSION. Returning this lets a caller chain new
		// AgendaDBAdapter(ctx).open().
		db = agendaDBHelper.getWritableDatabase();
		return this;
	}

	//Close the database connection.
	public void close() {
		// Closes the helper's database while db still points at it, so open() must run again
		// before any further call.
		agendaDBHelper.close();
	}

	//------------------------------------------- Agenda Event -------------------------------------------------------
	public void insertUpdateAgendaEvent(ArrayList<LocalVariable.agendaObj> agendaObjs)
	{
		// All rows in the list commit together: if any bind or execute throws, endTransaction runs
		// without setTransactionSuccessful and every row written in this call is rolled back.
		// bindString rejects null, so one null agendaId or eventId aborts the whole batch.
		db.beginTransaction();
		try {
			for (LocalVariable.agendaObj agendaObj1 : agendaObjs) {
				// Reuses the existing row id for this agenda id, so the row is replaced instead of duplicated
				String sql = "INSERT OR REPLACE INTO " + AGENDA_DB_AGENDA_EVENT_TABLE
						+ " (" + KEY_AGENDA_EVENT_ROWID + "," + KEY_AGENDA_EVENT_AGENDA_ID + "," + KEY_AGENDA_EVENT_EVENT_ID + ")"
						+ " VALUES ( (SELECT " + KEY_AGENDA_EVENT_ROWID
						+ " FROM " + AGENDA_DB_AGENDA_EVENT_TABLE + " WHERE " + KEY_AGENDA_EVENT_AGENDA_ID + " = ?), ?,?);";

				SQLiteStatement statement = db.compileStatement(sql);
				statement.clearBindings();
				// Placeholder 1 feeds the lookup, and 2 and 3 are the stored values. For example,
				// with existing row (7, "A1", "E1") and input ("A1", "E2"), the subselect yields 7
				// and REPLACE rewrites row 7 as ("A1", "E2"), so this path keeps one event per
				// agenda id.
				statement.bindString(1, agendaObj1.agendaId);
				statement.bindString(2, agendaObj1.agendaId);
				statement.bindString(3, agendaObj1.eventId);
				statement.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	//---insert a row into the database---
	public long insertAgendaEventRow(String agenda_event_agenda_id, String agenda_event_event_id)
	{
		// Does no existence check, so it can add a second row for an agenda id; the upsert's
		// subselect then reuses just one of those row ids.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AGENDA_EVENT_AGENDA_ID, agenda_event_agenda_id);
		initialValues.put(KEY_AGENDA_EVENT_EVENT_ID, agenda_event_event_id);
		// Returns the new autoincrement row id, or -1 if SQLite reports an error.
		return db.insert(AGENDA_DB_AGENDA_EVENT_TABLE, null, initialValues);
	}

	//---deletes a particular row---
	public boolean deleteAgendaEventRow(long rowId)
	{
		// The row id is concatenated as a number, so no binding is needed.
		String where = KEY_AGENDA_EVENT_ROWID + "=" + rowId;
		return db.delete(AGENDA_DB_AGENDA_EVENT_TABLE, where, null) != 0;
	}

	//---deletes a particular row---
	public boolean deleteAgendaByEventId(String eventId)
	{
		String where = KEY_AGENDA_EVENT_EVENT_ID + "=?";
		return db.delete(AGENDA_DB_AGENDA_EVENT_TABLE, where, new String[] {String.valueOf(eventId)}) != 0;
	}

	/**
	 * Empties all three tables with three separate deletes outside a transaction, so a failure
	 * partway leaves the earlier tables already cleared.
	 */
	public void deleteAllItem()
	{
		db.delete(AGENDA_DB_INFO_TABLE, null, null);
		db.delete(AGENDA_DB_AGENDA_EVENT_TABLE, null, null);
		db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, null, null);
	}

	public void deleteAllAgendaByEventId(String eventId)
	{
		Cursor c;
		long rowId;

		c = getAllAgendaEventRows();
		// Resolves to column 0 here; it is kept in a long and cast back to int when read.
		rowId = c.getColumnIndexOrThrow(AgendaDBAdapter.KEY_AGENDA_EVENT_ROWID);


		// moveToFirst runs again even though getAllAgendaEventRows already moved there; on an
		// empty table it returns false and the loop is skipped.
		if (c.moveToFirst())
		{
			do {
				// Index 2 is the event_id column (COL_AGENDA_EVENT_EVENT_ID). The net effect
				// matches deleteAgendaByEventId, but it deletes one row per matching cursor row.
				if(c.getString(2).equals(eventId))
				{
					deleteAgendaEventRow(c.getLong((int) rowId));
				}
			} while (c.moveToNext());
		}
		c.close();
	}

	//---retrieves all the rows---
	public Cursor getAllAgendaEventRows()
	{
		String where = null;
		// Distinct is set, but the projection includes the unique row id, so no rows collapse.
		Cursor c 	=
				db.query(true, AGENDA_DB_AGENDA_EVENT_TABLE, ALL_AGENDA_EVENT_KEYS,
						where, null, null, null, null, null);
		// On an empty result moveToFirst returns false and the cursor stays before the first row,
		// so callers must check the count before reading.
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	//---retrieves a particular row---
	public Cursor getAgendaEventRow(long rowId)
	{
		String where = KEY_AGENDA_EVENT_ROWID + "=" + rowId;
		Cursor c 	=
				db.query(true, AGENDA_DB_AGENDA_EVENT_TABLE, ALL_AGENDA_EVENT_KEYS,
						where, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	//---retrieves the rows of an event---
	public Cursor getAgendaEventRowByEventId(String selectedEventId)
	{
		// The event id is bound as an argument, and the cursor holds every agenda row linked to
		// that event.
		String where = KEY_AGENDA_EVENT_EVENT_ID + "=?";
		Cursor c 	=
				db.query(true, AGENDA_DB_AGENDA_EVENT_TABLE, ALL_AGENDA_EVENT_KEYS,
						where, new String[] {String.valueOf(selectedEventId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	//---updates a row---
	public boolean updateAgendaEventRow(long agenda_event_rowId,
							   String agenda_event_agenda_id, String agenda_event_event_id)
	{
		String where = KEY_AGENDA_EVENT_ROWID + "=" + agenda_event_rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_AGENDA_EVENT_AGENDA_ID, agenda_event_agenda_id);
		newValues.put(KEY_AGENDA_EVENT_EVENT_ID, agenda_event_event_id);
		return db.update(AGENDA_DB_AGENDA_EVENT_TABLE, newValues, where, null) != 0;
	}

	//------------------------------------------- END - Agenda Event ---------------------------------------------------

	//------------------------------------------- Agenda Speaker -------------------------------------------------------
	public void insertUpdateAgendaSpeaker(ArrayList<LocalVariable.agendaSpeakerObj> agendaSpeakerObjs)
	{
		// Uses the same all-or-nothing transaction pattern as insertUpdateAgendaEvent; a null
		// field aborts and rolls back the whole list.
		db.beginTransaction();
		try {
			for (LocalVariable.agendaSpeakerObj agendaSpeakerObj1 : agendaSpeakerObjs) {
				// The row id is looked up by agenda id and speaker id, so this table keeps at most one
				// row per agenda and speaker pair. A later entry with the same pair overwrites the
				// earlier row's event id. With no match the subselect yields NULL and autoincrement
				// assigns a new row id.
				String sql = "INSERT OR REPLACE INTO " + AGENDA_DB_AGENDA_SPEAKER_TABLE
						+ " (" + KEY_AGENDA_SPEAKER_ROWID + "," + KEY_AGENDA_SPEAKER_AGENDA_ID + "," + KEY_AGENDA_SPEAKER_SPEAKER_ID
						+ "," + KEY_AGENDA_SPEAKER_EVENT_ID + ")"
						+ " VALUES ( (SELECT " + KEY_AGENDA_SPEAKER_ROWID
						+ " FROM " + AGENDA_DB_AGENDA_SPEAKER_TABLE + " WHERE " + KEY_AGENDA_SPEAKER_AGENDA_ID + " = ?"
						+ " AND " + KEY_AGENDA_SPEAKER_SPEAKER_ID + " = ?), ?,?,?);";

				SQLiteStatement statement = db.compileStatement(sql);
				// Bindings follow the placeholders: 1 and 2 are the lookup, then agenda id, speaker id
				// and event id. The speaker id is bound as text into the "long" column.
				statement.clearBindings();
				statement.bindString(1, agendaSpeakerObj1.agendaId);
				statement.bindString(2, agendaSpeakerObj1.speakerId);
				statement.bindString(3, agendaSpeakerObj1.agendaId);
				statement.bindString(4, agendaSpeakerObj1.speakerId);
				statement.bindString(5, agendaSpeakerObj1.eventId);
				statement.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	//---insert a row into the database---
	public long insertAgendaSpeakerRow(String agenda_event_agenda_id, long agenda_event_speaker_id, String agenda_event_event_id)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AGENDA_SPEAKER_AGENDA_ID, agenda_event_agenda_id);
		// Here the speaker id goes in as a long, while insertUpdateAgendaSpeaker binds it as text;
		// the column's numeric affinity stores numeric text as the same number.
		initialValues.put(KEY_AGENDA_SPEAKER_SPEAKER_ID, agenda_event_speaker_id);
		initialValues.put(KEY_AGENDA_SPEAKER_EVENT_ID, agenda_event_event_id);
		return db.insert(AGENDA_DB_AGENDA_SPEAKER_TABLE, null, initialValues);
	}

	//---deletes a particular row---
	public boolean deleteAgendaSpeakerRow(long rowId)
	{
		String where = KEY_AGENDA_SPEAKER_ROWID + "=" + rowId;
		return db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, null) != 0;
	}

	public boolean deleteAgendaSpeakerBySpeakerId(long speakerId)
	{
		// The speaker id is concatenated unquoted and compared as a number. It removes the
		// speaker's rows across every agenda and event.
		String where = KEY_AGENDA_SPEAKER_SPEAKER_ID + "=" + speakerId;
		return db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, null) != 0;
	}

	public boolean deleteAgendaSpeakerByAgendaId(String agendaId)
	{
		String where = KEY_AGENDA_SPEAKER_AGENDA_ID + "=?";
		return db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, new String[] {String.valueOf(agendaId)}) != 0;
	}

	public boolean deleteAgendaSpeakerByEventId(String eventId)
	{
		String where = KEY_AGENDA_SPEAKER_EVENT_ID + "=?";
		return db.delete(AGENDA_DB_AGENDA_SPEAKER_TABLE, where, new String[] {String.valueOf(eventId)}) != 0;
	}

	//---retrieves the rows of a speaker---
	public Cursor getAgendaSpeakerRowBySpeakerId(long selectedSpeakerId)
	{
		String where = KEY_AGENDA_SPEAKER_SPEAKER_ID + "=" + selectedSpeakerId;
		Cursor c 	=
				db.query(true, AGENDA_DB_AGENDA_SPEAKER_TABLE, ALL_AGENDA_SPEAKER_KEYS,
						where, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	//---retrieves the rows of an agenda---
	public Cursor getAgendaSpeakerRowByAgendaId(String selectedAgendaId)
	{
		String where = KEY_AGENDA_SPEAKER_AGENDA_ID + "=?";
		Cursor c 	=
				db.query(true, AGENDA_DB_AGENDA_SPEAKER_TABLE, ALL_AGENDA_SPEAKER_KEYS,
						where, new String[] {String.valueOf(selectedAgendaId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	//---retrieves a particular row---
	public Cursor getAgendaSpeakerRowByAgendaIdSpeakerId(String selectedAgendaId, long speakerId)
	{
		// The agenda id is bound while the speaker id is concatenated. insertUpdateAgendaSpeaker
		// keeps at most one row per pair, but insertAgendaSpeakerRow can add more.
		String where = KEY_AGENDA_SPEAKER_AGENDA_ID + "=? AND " + KEY_AGENDA_SPEAKER_SPEAKER_ID + "=" + speakerId;
		Cursor c 	=
				db.query(true, AGENDA_DB_AGENDA_SPEAKER_TABLE, ALL_AGENDA_SPEAKER_KEYS,
						where, new String[] {String.valueOf(selectedAgendaId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	//---updates a row---
	public boolean updateAgendaSpeakerRow(long agenda_speaker_rowId,
										  String agenda_speaker_agenda_id, long agenda_speaker_speaker_id, String event_id)
	{
		String where = KEY_AGENDA_SPEAKER_ROWID + "=" + agenda_speaker_rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_AGENDA_SPEAKER_AGENDA_ID, agenda_speaker_agenda_id);
		newValues.put(KEY_AGENDA_SPEAKER_SPEAKER_ID, agenda_speaker_speaker_id);
		newValues.put(KEY_AGENDA_SPEAKER_EVENT_ID, event_id);
		return db.update(AGENDA_DB_AGENDA_SPEAKER_TABLE, newValues, where, null) != 0;
	}

	//------------------------------------------- END - Agenda Speaker -------------------------------------------------

	//------------------------------------------- Agenda ---------------------------------------------------------------
	public void insertUpdateAgenda(ArrayList<LocalVariable.agendaObj> agendaObjs)
	{
		// Keyed on agenda id alone. When a row matches, REPLACE deletes it and reinserts all nine
		// columns under the same row id, so every field is overwritten from the object; without a
		// match, a new row id is assigned.
		db.beginTransaction();
		try {
			for (LocalVariable.agendaObj agendaObj1 : agendaObjs) {
				String sql = "INSERT OR REPLACE INTO " + AGENDA_DB_INFO_TABLE
						+ " (" + KEY_AGENDA_ROWID + "," + KEY_AGENDA_ID + "," + KEY_AGENDA_TITLE + "," + KEY_AGENDA_DESCRIPTION + "," + KEY_LOCATION + "," + KEY_START_DATE_TIME + "," + KEY_END_DATE_TIME + "," + KEY_AGENDA_COLOR_CODE + "," + KEY_AGENDA_ENABLE_QA + ")"
						+ " VALUES ( (SELECT " + KEY_AGENDA_ROWID
						+ " FROM " + AGENDA_DB_INFO_TABLE + " WHERE " + KEY_AGENDA_ID + " = ?), ?,?,?,?,?,?,?,?);";

				SQLiteStatement statement = db.compileStatement(sql);
				statement.clearBindings();
				// Placeholder 1 is the lookup and 2 to 9 follow the column list. A null title,
				// description, venue, time, color code or enableQA makes bindString throw and
				// rolls back the batch.
				statement.bindString(1, agendaObj1.agendaId);
				statement.bindString(2, agendaObj1.agendaId);
				statement.bindString(3, agendaObj1.agendaTitle);
				statement.bindString(4, agendaObj1.description);
				statement.bindString(5, agendaObj1.agendaVenue);
				statement.bindString(6, agendaObj1.agendaStartTime);
				statement.bindString(7, agendaObj1.agendaEndTime);
				statement.bindString(8, agendaObj1.colorCode);
				statement.bindString(9, agendaObj1.enableQA);
				statement.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	//---insert a row into the database---
	public long insertAgendaRow(String agenda_id, String agenda_title, String agenda_description, String location,String start_date_time, String end_date_time, String colorCode, String enableQA)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AGENDA_ID, agenda_id);
		initialValues.put(KEY_AGENDA_TITLE, agenda_title);
		initialValues.put(KEY_AGENDA_DESCRIPTION, agenda_description);
		initialValues.put(KEY_LOCATION, location);
		initialValues.put(KEY_START_DATE_TIME, start_date_time);
		initialValues.put(KEY_END_DATE_TIME, end_date_time);
		initialValues.put(KEY_AGENDA_COLOR_CODE, colorCode);
		initialValues.put(KEY_AGENDA_ENABLE_QA, enableQA);
		return db.insert(AGENDA_DB_INFO_TABLE, null, initialValues);
	}

	//---deletes a particular row---
	public boolean deleteAgendaRow(long rowId)
	{
		String where = KEY_AGENDA_ROWID + "=" + rowId;
		return db.delete(AGENDA_DB_INFO_TABLE, where, null) != 0;
	}

	/**
	 * Clears only the agenda info table, one row at a time; event and speaker links remain, unlike
	 * deleteAllItem.
	 */
	public void deleteAllAgenda()
	{
		Cursor c;
		long rowId;

		c = getAllAgendaRows();
		rowId = c.getColumnIndexOrThrow(AgendaDBAdapter.KEY_AGENDA_ROWID);

		if (c.moveToFirst())
		{
			do {
				// rowId holds column index 0, so this reads each row's autoincrement id and
				// deletes that row.
				deleteAgendaRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}

	//---retrieves all the rows---
	public Cursor getAllAgendaRows()
	{
		String where = null;
		Cursor c 	=
				db.query(true, AGENDA_DB_INFO_TABLE, ALL_AGENDA_KEYS,
						where, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	//---retrieves a particular row---
	public Cursor getAgendaRow(long rowId)
	{
		String where = KEY_AGENDA_ROWID + "=" + rowId;
		Cursor c 	=
				db.query(true, AGENDA_DB_INFO_TABLE, ALL_AGENDA_KEYS,
						where, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	//---retrieves a particular row---
	public Cursor getAgendaRowByAgendaId(String agendaId)
	{
		// agenda_id has no unique constraint, and insertAgendaRow can add duplicates, so this
		// cursor may hold more than one row.
		String where = KEY_AGENDA_ID + "=?";
		Cursor c 	=
				db.query(true, AGENDA_DB_INFO_TABLE, ALL_AGENDA_KEYS,
						where, new String[] {String.valueOf(agendaId)}, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	//---updates a row---
	public boolean updateAgendaRow(long rowId, String agenda_id, String agenda_title,
							   String agenda_description,String location, String start_date_time, String end_date_time,
							   String colorCode, String enableQA)
	{
		// updateAgendaRow replaces every column of the row; it returns false when no row has that
		// id.
		String where = KEY_AGENDA_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_AGENDA_ID, agenda_id);
		newValues.put(KEY_AGENDA_TITLE, agenda_title);
		newValues.put(KEY_AGENDA_DESCRIPTION, agenda_description);
		newValues.put(KEY_LOCATION, location);
		newValues.put(KEY_START_DATE_TIME, start_date_time);
		newValues.put(KEY_END_DATE_TIME, end_date_time);
		newValues.put(KEY_AGENDA_COLOR_CODE, colorCode);
		newValues.put(KEY_AGENDA_ENABLE_QA, enableQA);
		return db.update(AGENDA_DB_INFO_TABLE, newValues, where, null) != 0;
	}

	//------------------------------------------- END - Agenda Info ----------------------------------------------------

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			// The null factory selects the default cursor factory, and the version passed here is
			// what triggers onUpgrade.
			super(context, AGENDA_DB_NAME, null, AGENDA_DB_VERSION);
		}

		/**
		 * Runs once, when the database file is first created inside getWritableDatabase.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			// The tables declare no foreign keys, so their creation order does not matter.
			_db.execSQL(AGENDA_DB_CREATE_SQL);
			_db.execSQL(AGENDA_DB_AGENDA_EVENT_CREATE_SQL);
			_db.execSQL(AGENDA_DB_AGENDA_SPEAKER_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion,
							  int newVersion) {
			// Drops every table whatever oldVersion is, so each upgrade erases all agenda data. IF
			// EXISTS lets this run when an older schema lacked one of the tables.
			_db.execSQL("DROP TABLE IF EXISTS " + AGENDA_DB_INFO_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + AGENDA_DB_AGENDA_EVENT_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + AGENDA_DB_AGENDA_SPEAKER_TABLE);
			onCreate(_db);
		}
	}
}
