/*
 * Stores user ratings and free-text notes for agenda items, speakers, exhibitors, sessions and
 * abstracts in one local SQLite database, with a rating table and a note table for each of the
 * five kinds. All ten tables have the same four columns: an autoincrement row id, the item id, an
 * event id and the value, each stored as text except the row id. A caller builds the adapter with
 * a Context and calls open(), which fills the shared db field with the writable database. It then
 * uses the insert, get, update and delete methods, and calls close() at the end. Every query
 * returns a cursor already moved to its first row, and the caller must close that cursor.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each method works through the single db field, so an instance must be opened before use; the
 * column, projection and table constants are public so that callers can read returned cursors by
 * name or by position.
 */
public class RatingNoteDBAdapter {
	
	/**
	 * Column names for the agenda and speaker tables. The same "event_id" name is used in every
	 * table, and rating and note tables share their item-id name; they do not clash only because
	 * each constant is used against its own table.
	 */
	public static final String KEY_AGENDA_ID_RATING = "agenda_id";
	public static final String KEY_SPEAKER_ID_RATING = "speaker_id";
	public static final String KEY_AGENDA_RATING_EVENT_ID = "event_id";
	public static final String KEY_SPEAKER_RATING_EVENT_ID = "event_id";
	public static final String KEY_AGENDA_RATING_VALUE = "agenda_rating_value";
	public static final String KEY_SPEAKER_RATING_VALUE = "speaker_rating_value";
	/**
	 * Row-id column names differ per table, so a cursor from one table has to be read with that
	 * table's own ROWID key.
	 */
	public static final String KEY_AGENDA_RATING_ROWID = "_id_agenda_rating";
	public static final String KEY_SPEAKER_RATING_ROWID = "_id_speaker_rating";

	public static final String KEY_AGENDA_ID_NOTE = "agenda_id";
	public static final String KEY_SPEAKER_ID_NOTE = "speaker_id";
	public static final String KEY_AGENDA_NOTE_EVENT_ID = "event_id";
	public static final String KEY_SPEAKER_NOTE_EVENT_ID = "event_id";
	public static final String KEY_AGENDA_NOTE_VALUE = "agenda_note_value";
	public static final String KEY_SPEAKER_NOTE_VALUE = "speaker_note_value";
	public static final String KEY_AGENDA_NOTE_ROWID = "_id_agenda_note";
	public static final String KEY_SPEAKER_NOTE_ROWID = "_id_speaker_note";

	/**
	 * Exhibitor columns follow the same scheme: item id, shared event_id, a per-table value column
	 * and a per-table row id.
	 */
	public static final String KEY_EXHIBITOR_ID_RATING = "exhibitor_id";
	public static final String KEY_EXHIBITOR_RATING_EVENT_ID = "event_id";
	public static final String KEY_EXHIBITOR_RATING_VALUE = "exhibitor_rating_value";
	public static final String KEY_EXHIBITOR_RATING_ROWID = "_id_exhibitor_rating";
	
	public static final String KEY_EXHIBITOR_ID_NOTE = "exhibitor_id";
	public static final String KEY_EXHIBITOR_NOTE_EVENT_ID = "event_id";
	public static final String KEY_EXHIBITOR_NOTE_VALUE = "exhibitor_note_value";
	public static final String KEY_EXHIBITOR_NOTE_ROWID = "_id_exhibitor_note";
	
	/**
	 * Session and abstract columns below repeat the same four-column layout as the other kinds.
	 */
	public static final String KEY_SESSION_ID_RATING = "session_id";
	public static final String KEY_SESSION_RATING_EVENT_ID = "event_id";
	public static final String KEY_SESSION_RATING_VALUE = "session_rating_value";
	public static final String KEY_SESSION_RATING_ROWID = "_id_session_rating";
	
	public static final String KEY_SESSION_ID_NOTE = "session_id";
	public static final String KEY_SESSION_NOTE_EVENT_ID = "event_id";
	public static final String KEY_SESSION_NOTE_VALUE = "session_note_value";
	public static final String KEY_SESSION_NOTE_ROWID = "_id_session_note";
	
	public static final String KEY_ABSTRACT_ID_RATING = "abstract_id";
	public static final String KEY_ABSTRACT_RATING_EVENT_ID = "event_id";
	public static final String KEY_ABSTRACT_RATING_VALUE = "abstract_rating_value";
	public static final String KEY_ABSTRACT_RATING_ROWID = "_id_abstract_rating";
	
	public static final String KEY_ABSTRACT_ID_NOTE = "abstract_id";
	public static final String KEY_ABSTRACT_NOTE_EVENT_ID = "event_id";
	public static final String KEY_ABSTRACT_NOTE_VALUE = "abstract_note_value";
	public static final String KEY_ABSTRACT_NOTE_ROWID = "_id_abstract_note";
	
	/**
	 * Each COL_ value is a column's position in the matching ALL_*_KEYS projection: row id 0, item
	 * id 1, event id 2, value 3. For example, getLong(COL_AGENDA_RATING_ROWID) reads index 0,
	 * which is "_id_agenda_rating". These positions hold only for cursors built by this class,
	 * since every query here passes the full projection in that order.
	 */
	public static final int COL_AGENDA_ID_RATING = 1;
	public static final int COL_SPEAKER_ID_RATING = 1;
	public static final int COL_AGENDA_RATING_EVENT_ID = 2;
	public static final int COL_SPEAKER_RATING_EVENT_ID = 2;
	public static final int COL_AGENDA_RATING_VALUE = 3;
	public static final int COL_SPEAKER_RATING_VALUE = 3;
	public static final int COL_AGENDA_RATING_ROWID = 0;
	public static final int COL_SPEAKER_RATING_ROWID = 0;

	/**
	 * Note tables use the same positions as rating tables, because their projections list row id,
	 * item id, event id and value in the same order.
	 */
	public static final int COL_AGENDA_ID_NOTE = 1;
	public static final int COL_SPEAKER_ID_NOTE = 1;
	public static final int COL_AGENDA_NOTE_EVENT_ID = 2;
	public static final int COL_SPEAKER_NOTE_EVENT_ID = 2;
	public static final int COL_AGENDA_NOTE_VALUE = 3;
	public static final int COL_SPEAKER_NOTE_VALUE = 3;
	public static final int COL_AGENDA_NOTE_ROWID = 0;
	public static final int COL_SPEAKER_NOTE_ROWID = 0;

	/**
	 * Exhibitor positions, again row id 0, item id 1, event id 2, value 3.
	 */
	public static final int COL_EXHIBITOR_ID_RATING = 1;
	public static final int COL_EXHIBITOR_RATING_EVENT_ID = 2;
	public static final int COL_EXHIBITOR_RATING_VALUE = 3;
	public static final int COL_EXHIBITOR_RATING_ROWID = 0;
	
	public static final int COL_EXHIBITOR_ID_NOTE = 1;
	public static final int COL_EXHIBITOR_NOTE_EVENT_ID = 2;
	public static final int COL_EXHIBITOR_NOTE_VALUE = 3;
	public static final int COL_EXHIBITOR_NOTE_ROWID = 0;
	
	/**
	 * Session and abstract positions repeat the layout, so code can read any table's value at
	 * index 3.
	 */
	public static final int COL_SESSION_ID_RATING = 1;
	public static final int COL_SESSION_RATING_EVENT_ID = 2;
	public static final int COL_SESSION_RATING_VALUE = 3;
	public static final int COL_SESSION_RATING_ROWID = 0;
	
	public static final int COL_SESSION_ID_NOTE = 1;
	public static final int COL_SESSION_NOTE_EVENT_ID = 2;
	public static final int COL_SESSION_NOTE_VALUE = 3;
	public static final int COL_SESSION_NOTE_ROWID = 0;
	
	public static final int COL_ABSTRACT_ID_RATING = 1;
	public static final int COL_ABSTRACT_RATING_EVENT_ID = 2;
	public static final int COL_ABSTRACT_RATING_VALUE = 3;
	public static final int COL_ABSTRACT_RATING_ROWID = 0;
	
	public static final int COL_ABSTRACT_ID_NOTE = 1;
	public static final int COL_ABSTRACT_NOTE_EVENT_ID = 2;
	public static final int COL_ABSTRACT_NOTE_VALUE = 3;
	public static final int COL_ABSTRACT_NOTE_ROWID = 0;
	
	/**
	 * Projections used by every query in this class; their element order is what the COL_
	 * constants rely on, so reordering an array silently shifts every positional read of that
	 * table.
	 */
	public static final String[] ALL_AGENDA_RATING_KEYS = new String[] { KEY_AGENDA_RATING_ROWID,
		KEY_AGENDA_ID_RATING, KEY_AGENDA_RATING_EVENT_ID, KEY_AGENDA_RATING_VALUE };
	
	public static final String[] ALL_AGENDA_NOTE_KEYS = new String[] { KEY_AGENDA_NOTE_ROWID,
		KEY_AGENDA_ID_NOTE, KEY_AGENDA_NOTE_EVENT_ID, KEY_AGENDA_NOTE_VALUE };
	
	/**
	 * Speaker projections; they reuse the agenda layout with speaker-specific row-id and value
	 * names.
	 */
	public static final String[] ALL_SPEAKER_RATING_KEYS = new String[] { KEY_SPEAKER_RATING_ROWID,
		KEY_SPEAKER_ID_RATING, KEY_SPEAKER_RATING_EVENT_ID, KEY_SPEAKER_RATING_VALUE };
	
	public static final String[] ALL_SPEAKER_NOTE_KEYS = new String[] { KEY_SPEAKER_NOTE_ROWID,
		KEY_SPEAKER_ID_NOTE, KEY_SPEAKER_NOTE_EVENT_ID, KEY_SPEAKER_NOTE_VALUE };
	
	/**
	 * Exhibitor, session and abstract projections below keep the same four-element order.
	 */
	public static final String[] ALL_EXHIBITOR_RATING_KEYS = new String[] { KEY_EXHIBITOR_RATING_ROWID,
		KEY_EXHIBITOR_ID_RATING, KEY_EXHIBITOR_RATING_EVENT_ID, KEY_EXHIBITOR_RATING_VALUE };
	
	public static final String[] ALL_EXHIBITOR_NOTE_KEYS = new String[] { KEY_EXHIBITOR_NOTE_ROWID,
		KEY_EXHIBITOR_ID_NOTE, KEY_EXHIBITOR_NOTE_EVENT_ID, KEY_EXHIBITOR_NOTE_VALUE };
	
	public static final String[] ALL_SESSION_RATING_KEYS = new String[] { KEY_SESSION_RATING_ROWID,
		KEY_SESSION_ID_RATING, KEY_SESSION_RATING_EVENT_ID, KEY_SESSION_RATING_VALUE };
	
	public static final String[] ALL_SESSION_NOTE_KEYS = new String[] { KEY_SESSION_NOTE_ROWID,
		KEY_SESSION_ID_NOTE, KEY_SESSION_NOTE_EVENT_ID, KEY_SESSION_NOTE_VALUE };
	
	public static final String[] ALL_ABSTRACT_RATING_KEYS = new String[] { KEY_ABSTRACT_RATING_ROWID,
		KEY_ABSTRACT_ID_RATING, KEY_ABSTRACT_RATING_EVENT_ID, KEY_ABSTRACT_RATING_VALUE };
	
	public static final String[] ALL_ABSTRACT_NOTE_KEYS = new String[] { KEY_ABSTRACT_NOTE_ROWID,
		KEY_ABSTRACT_ID_NOTE, KEY_ABSTRACT_NOTE_EVENT_ID, KEY_ABSTRACT_NOTE_VALUE };
	
	private static final String TAG = "RatingNoteDBAdapter";

	/**
	 * File name of the one database that holds all ten tables.
	 */
	public static final String RATING_NOTE_AGENDA_DB_NAME = "ratingNoteDb";

	/**
	 * Table names; each kind has one rating table and one note table, and DatabaseHelper creates
	 * and drops all ten of them.
	 */
	public static final String AGENDA_RATING_TABLE = "agendaRatingTable";
	public static final String AGENDA_NOTE_TABLE = "agendaNoteTable";

	public static final String SPEAKER_RATING_TABLE = "speakerRatingTable";
	public static final String SPEAKER_NOTE_TABLE = "speakerNoteTable";

	public static final String EXHIBITOR_RATING_TABLE = "exhibitorRatingTable";
	public static final String EXHIBITOR_NOTE_TABLE = "exhibitorNoteTable";

	public static final String SESSION_RATING_TABLE = "sessionRatingTable";
	public static final String SESSION_NOTE_TABLE = "sessionNOteTable";
	
	public static final String ABSTRACT_RATING_TABLE = "abstractRatingTable";
	public static final String ABSTRACT_NOTE_TABLE = "abstractNoteTable";
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file, and a higher value makes
	 * it call onUpgrade on the next open. That upgrade drops every table, so raising it wipes all
	 * stored ratings and notes.
	 */
	public static final int RATING_NOTE_DB_VERSION = 2;
	
	/**
	 * For the agenda rating table this builds "create table agendaRatingTable (_id_agenda_rating
	 * integer primary key autoincrement, agenda_id text not null, event_id text not null,
	 * agenda_rating_value text not null );". The not-null columns make an insert with a null item
	 * id, event id or value fail.
	 */
	private static final String AGENDA_RATING_CREATE_SQL = "create table " + AGENDA_RATING_TABLE 
			+ " (" + KEY_AGENDA_RATING_ROWID + " integer primary key autoincrement, " + KEY_AGENDA_ID_RATING 
			+ " text not null, " + KEY_AGENDA_RATING_EVENT_ID + " text not null, " 
			+ KEY_AGENDA_RATING_VALUE + " text not null );";
	
	/**
	 * The other nine create statements differ from the one above only in table and column names.
	 */
	private static final String AGENDA_NOTE_CREATE_SQL = "create table " + AGENDA_NOTE_TABLE 
			+ " (" + KEY_AGENDA_NOTE_ROWID + " integer primary key autoincrement, " + KEY_AGENDA_ID_NOTE 
			+ " text not null, " + KEY_AGENDA_NOTE_EVENT_ID + " text not null, " 
			+ KEY_AGENDA_NOTE_VALUE + " text not null );";
	
	private static final String SPEAKER_RATING_CREATE_SQL = "create table " + SPEAKER_RATING_TABLE
			+ " (" + KEY_SPEAKER_RATING_ROWID + " integer primary key autoincrement, " + KEY_SPEAKER_ID_RATING 
			+ " text not null, " + KEY_SPEAKER_RATING_EVENT_ID + " text not null, " 
			+ KEY_SPEAKER_RATING_VALUE + " text not null );";
	
	private static final String SPEAKER_NOTE_CREATE_SQL = "create table " + SPEAKER_NOTE_TABLE
			+ " (" + KEY_SPEAKER_NOTE_ROWID + " integer primary key autoincrement, " + KEY_SPEAKER_ID_NOTE 
			+ " text not null, " + KEY_SPEAKER_NOTE_EVENT_ID + " text not null, " 
			+ KEY_SPEAKER_NOTE_VALUE + " text not null );";
	
	/**
	 * Exhibitor tables use the same shape; AUTOINCREMENT keeps row ids rising, so a deleted id is
	 * not handed out again.
	 */
	private static final String EXHIBITOR_RATING_CREATE_SQL = "create table " + EXHIBITOR_RATING_TABLE
			+ " (" + KEY_EXHIBITOR_RATING_ROWID + " integer primary key autoincrement, " + KEY_EXHIBITOR_ID_RATING 
			+ " text not null, " + KEY_EXHIBITOR_RATING_EVENT_ID + " text not null, " 
			+ KEY_EXHIBITOR_RATING_VALUE + " text not null );";
	
	private static final String EXHIBITOR_NOTE_CREATE_SQL = "create table " + EXHIBITOR_NOTE_TABLE
			+ " (" + KEY_EXHIBITOR_NOTE_ROWID + " integer primary key autoincrement, " + KEY_EXHIBITOR_ID_NOTE 
			+ " text not null, " + KEY_EXHIBITOR_NOTE_EVENT_ID + " text not null, " 
			+ KEY_EXHIBITOR_NOTE_VALUE + " text not null );";
	
	/**
	 * Session and abstract create statements, same four columns.
	 */
	private static final String SESSION_RATING_CREATE_SQL = "create table " + SESSION_RATING_TABLE
			+ " (" + KEY_SESSION_RATING_ROWID + " integer primary key autoincrement, " + KEY_SESSION_ID_RATING 
			+ " text not null, " + KEY_SESSION_RATING_EVENT_ID + " text not null, " 
			+ KEY_SESSION_RATING_VALUE + " text not null );";
	
	private static final String SESSION_NOTE_CREATE_SQL = "create table " + SESSION_NOTE_TABLE
			+ " (" + KEY_SESSION_NOTE_ROWID + " integer primary key autoincrement, " + KEY_SESSION_ID_NOTE 
			+ " text not null, " + KEY_SESSION_NOTE_EVENT_ID + " text not null, " 
			+ KEY_SESSION_NOTE_VALUE + " text not null );";
	
	private static final String ABSTRACT_RATING_CREATE_SQL = "create table " + ABSTRACT_RATING_TABLE
			+ " (" + KEY_ABSTRACT_RATING_ROWID + " integer primary key autoincrement, " + KEY_ABSTRACT_ID_RATING 
			+ " text not null, " + KEY_ABSTRACT_RATING_EVENT_ID + " text not null, " 
			+ KEY_ABSTRACT_RATING_VALUE + " text not null );";
	
	private static final String ABSTRACT_NOTE_CREATE_SQL = "create table " + ABSTRACT_NOTE_TABLE
			+ " (" + KEY_ABSTRACT_NOTE_ROWID + " integer primary key autoincrement, " + KEY_ABSTRACT_ID_NOTE 
			+ " text not null, " + KEY_ABSTRACT_NOTE_EVENT_ID + " text not null, " 
			+ KEY_ABSTRACT_NOTE_VALUE + " text not null );";
	
	/**
	 * Kept only so the constructor can hand it to DatabaseHelper.
	 */
	private final Context context;
	// database helper
	private DatabaseHelper ratingNoteDBHelper;
	// database object
	private SQLiteDatabase db;

	
	
	/**
	 * Only builds the helper; the database file is not created or opened until open() is called.
	 */
	public RatingNoteDBAdapter(Context ctx) {
		this.context = ctx;
		ratingNoteDBHelper = new DatabaseHelper(context);
	}
	
	
	
	/**
	 * Owns the schema. SQLiteOpenHelper calls onCreate when the file has no tables yet and
	 * onUpgrade when the stored version is below RATING_NOTE_DB_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Passing a null cursor factory gives the platform's default cursors for every query.
		 */
		DatabaseHelper(Context context) {
			super(context, RATING_NOTE_AGENDA_DB_NAME, null, RATING_NOTE_DB_VERSION);
		}

		/**
		 * Runs once for a new database file and creates all ten tables; each statement is a plain
		 * CREATE TABLE, so running it against existing tables would fail.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// If any statement throws, the helper's surrounding transaction is rolled back and the
			// database stays uncreated.
			db.execSQL(AGENDA_RATING_CREATE_SQL);
			db.execSQL(AGENDA_NOTE_CREATE_SQL);
			db.execSQL(SPEAKER_RATING_CREATE_SQL);
			db.execSQL(SPEAKER_NOTE_CREATE_SQL);
			db.execSQL(EXHIBITOR_RATING_CREATE_SQL);
			db.execSQL(EXHIBITOR_NOTE_CREATE_SQL);
			db.execSQL(SESSION_RATING_CREATE_SQL);
			db.execSQL(SESSION_NOTE_CREATE_SQL);
			db.execSQL(ABSTRACT_RATING_CREATE_SQL);
			db.execSQL(ABSTRACT_NOTE_CREATE_SQL);
		}

		/**
		 * Handles every version increase the same way, whatever oldVersion and newVersion are: it
		 * drops all ten tables and rebuilds them empty, so no user data survives an upgrade.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			// IF EXISTS lets the drop succeed even when a table is missing, for example one
			// introduced in a later schema.
			_db.execSQL("DROP TABLE IF EXISTS " + AGENDA_RATING_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + AGENDA_NOTE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_RATING_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_NOTE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_RATING_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_NOTE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SESSION_RATING_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SESSION_NOTE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_RATING_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_NOTE_TABLE);
			// Recreates the tables with the current create statements, leaving the schema exactly
			// as a fresh install would have it.
			onCreate(_db);
		}
	}
	
	// open and close	
	public RatingNoteDBAdapter open() {
		// Creates the file and tables on first use, or upgrades them, then keeps the writable
		// handle in db. It returns this so that a caller can chain it after the constructor.
		db = ratingNoteDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closes the helper's database; the db field keeps its old reference, so open() must be
		// called again before further use.
		ratingNoteDBHelper.close();
	}
	
	//insert agenda rating
	
	public long insertAgendaRatingRow(String agenda_id, String rating_value, String event_id) {
		// Builds one row from the three arguments. The row id is left out, so SQLite assigns the
		// next autoincrement value.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AGENDA_ID_RATING, agenda_id);
		initialValues.put(KEY_AGENDA_RATING_VALUE, rating_value);
		initialValues.put(KEY_AGENDA_RATING_EVENT_ID, event_id);

		// Returns the new row id, or -1 when the insert fails, for example because an argument was
		// null and hit a not-null column.
		return db.insert(AGENDA_RATING_TABLE, null, initialValues);
	}
	
	//insert agenda note
	
	public long insertAgendaNoteRow(String agenda_id, String note_value, String event_id) {
		// Same pattern for agenda notes; note_value goes into the note value column.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AGENDA_ID_NOTE, agenda_id);
		initialValues.put(KEY_AGENDA_NOTE_VALUE, note_value);
		initialValues.put(KEY_AGENDA_NOTE_EVENT_ID, event_id);

		// The returned row id is what getAgendaNoteRow, updateAgendaNoteRow and
		// deleteAgendaNoteRow expect.
		return db.insert(AGENDA_NOTE_TABLE, null, initialValues);
	}
	
	//insert speaker rating
	
	public long insertSpeakerRatingRow(long speaker_id, String rating_value, String event_id) {
		// Unlike the other kinds, the speaker id is a long, but the column is declared text, so
		// SQLite's text affinity stores the number as its decimal string, for example 42 as "42".
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPEAKER_ID_RATING, speaker_id);
		initialValues.put(KEY_SPEAKER_RATING_VALUE, rating_value);
		initialValues.put(KEY_SPEAKER_RATING_EVENT_ID, event_id);

		// Returns the new row id, or -1 on failure.
		return db.insert(SPEAKER_RATING_TABLE, null, initialValues);
	}

	//insert speaker note
	
	public long insertSpeakerNoteRow(long speaker_id, String note_value, String event_id) {
		// Speaker notes store the long id the same way as speaker ratings.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPEAKER_ID_NOTE, speaker_id);
		initialValues.put(KEY_SPEAKER_NOTE_VALUE, note_value);
		initialValues.put(KEY_SPEAKER_NOTE_EVENT_ID, event_id);

		return db.insert(SPEAKER_NOTE_TABLE, null, initialValues);
	}
	
	//insert exhibitor rating
	
	public long insertExhibitorRatingRow(String exhibitor_id, String rating_value, String event_id) {
		// Exhibitor ids are passed and stored as strings.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EXHIBITOR_ID_RATING, exhibitor_id);
		initialValues.put(KEY_EXHIBITOR_RATING_VALUE, rating_value);
		initialValues.put(KEY_EXHIBITOR_RATING_EVENT_ID, event_id);

		return db.insert(EXHIBITOR_RATING_TABLE, null, initialValues);
	}

	//insert exhibitor note
	
	public long insertExhibitorNoteRow(String exhibitor_id, String note_value, String event_id) {
		// Exhibitor note insert, same three-column pattern.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EXHIBITOR_ID_NOTE, exhibitor_id);
		initialValues.put(KEY_EXHIBITOR_NOTE_VALUE, note_value);
		initialValues.put(KEY_EXHIBITOR_NOTE_EVENT_ID, event_id);

		return db.insert(EXHIBITOR_NOTE_TABLE, null, initialValues);
	}
	
	//insert session rating
	
	public long insertSessionRatingRow(String session_id, String rating_value, String event_id) {
		// Session rating insert; returns the row id or -1.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SESSION_ID_RATING, session_id);
		initialValues.put(KEY_SESSION_RATING_VALUE, rating_value);
		initialValues.put(KEY_SESSION_RATING_EVENT_ID, event_id);

		return db.insert(SESSION_RATING_TABLE, null, initialValues);
	}

	//insert session note
	
	public long insertSessionNoteRow(String session_id, String note_value, String event_id) {
		// Session note insert; the session id is stored as given.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SESSION_ID_NOTE, session_id);
		initialValues.put(KEY_SESSION_NOTE_VALUE, note_value);
		initialValues.put(KEY_SESSION_NOTE_EVENT_ID, event_id);

		return db.insert(SESSION_NOTE_TABLE, null, initialValues);
	}
	
	//insert abstract rating
	
	public long insertAbstractRatingRow(String abstractId, String rating_value, String event_id) {
		// Abstract rating insert, same three-column pattern.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ABSTRACT_ID_RATING, abstractId);
		initialValues.put(KEY_ABSTRACT_RATING_VALUE, rating_value);
		initialValues.put(KEY_ABSTRACT_RATING_EVENT_ID, event_id);

		return db.insert(ABSTRACT_RATING_TABLE, null, initialValues);
	}

	//insert abstract note
	
	public long insertAbstractNoteRow(String anstractId, String note_value, String event_id) {
		// Abstract note insert; the first parameter fills the abstract id column.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ABSTRACT_ID_NOTE, anstractId);
		initialValues.put(KEY_ABSTRACT_NOTE_VALUE, note_value);
		initialValues.put(KEY_ABSTRACT_NOTE_EVENT_ID, event_id);

		return db.insert(ABSTRACT_NOTE_TABLE, null, initialValues);
	}
	
	//delete all items
	public void deleteAllItem()
	{
		// A null where clause removes every row, so this empties all ten tables but keeps their
		// schema. AUTOINCREMENT counters are not reset, so later inserts get ids above the highest
		// id used before.
		db.delete(AGENDA_NOTE_TABLE, null, null);
		db.delete(AGENDA_RATING_TABLE, null, null);
		db.delete(EXHIBITOR_NOTE_TABLE, null, null);
		db.delete(EXHIBITOR_RATING_TABLE, null, null);
		db.delete(SESSION_NOTE_TABLE, null, null);
		db.delete(SESSION_RATING_TABLE, null, null);
		db.delete(SPEAKER_NOTE_TABLE, null, null);
		db.delete(SPEAKER_RATING_TABLE, null, null);
		db.delete(ABSTRACT_NOTE_TABLE, null, null);
		db.delete(ABSTRACT_RATING_TABLE, null, null);
	}
	
	// delete agenda rating
	public boolean deleteAgendaRatingRow(long rowId) {
		// The row id is a long appended as a number, giving for example "_id_agenda_rating=7", so
		// no quoting or bound argument is needed.
		String where = KEY_AGENDA_RATING_ROWID + "=" + rowId;
		
		// Since the row id is the primary key, at most one row matches; true means that row
		// existed and was removed, false means no row had that id.
		return db.delete(AGENDA_RATING_TABLE, where, null) != 0;
	}
	
	//delete agenda note
	public boolean deleteAgendaNoteRow(long rowId) {
		// Same by-id delete for agenda notes.
		String where = KEY_AGENDA_NOTE_ROWID + "=" + rowId;
		
		return db.delete(AGENDA_NOTE_TABLE, where, null) != 0;
	}
	
	//delete speaker rating
	public boolean deleteSpeakerRatingRow(long rowId) {
		// Speaker rating delete by row id, not by speaker id.
		String where = KEY_SPEAKER_RATING_ROWID + "=" + rowId;
		
		return db.delete(SPEAKER_RATING_TABLE, where, null) != 0;
	}
	
	//delete speaker note
	public boolean deleteSpeakerNoteRow(long rowId) {
		// Speaker note delete by row id.
		String where = KEY_SPEAKER_NOTE_ROWID + "=" + rowId;
		
		return db.delete(SPEAKER_NOTE_TABLE, where, null) != 0;
	}
	
	//delete exhibitor rating
	public boolean deleteExhibitorRatingRow(long rowId) {
		// Exhibitor rating delete; returns true only when a row with that id was removed.
		String where = KEY_EXHIBITOR_RATING_ROWID + "=" + rowId;
		
		return db.delete(EXHIBITOR_RATING_TABLE, where, null) != 0;
	}
	
	//delete exhibitor note
	public boolean deleteExhibitorNoteRow(long rowId) {
		// Exhibitor note delete by row id.
		String where = KEY_EXHIBITOR_NOTE_ROWID + "=" + rowId;
		
		return db.delete(EXHIBITOR_NOTE_TABLE, where, null) != 0;
	}
	
	//delete session rating
	public boolean deleteSessionRatingRow(long rowId) {
		// Session rating delete by row id.
		String where = KEY_SESSION_RATING_ROWID + "=" + rowId;
		
		return db.delete(SESSION_RATING_TABLE, where, null) != 0;
	}
	
	//delete session note
	public boolean deleteSessionNoteRow(long rowId) {
		// Session note delete by row id.
		String where = KEY_SESSION_NOTE_ROWID + "=" + rowId;
		
		return db.delete(SESSION_NOTE_TABLE, where, null) != 0;
	}
	
	//delete abstract rating
	public boolean deleteAbstractRatingRow(long rowId) {
		// Abstract rating delete by row id.
		String where = KEY_ABSTRACT_RATING_ROWID + "=" + rowId;
		
		return db.delete(ABSTRACT_RATING_TABLE, where, null) != 0;
	}
	
	//delete abstract note
	public boolean deleteAbstractNoteRow(long rowId) {
		// Abstract note delete by row id.
		String where = KEY_ABSTRACT_NOTE_ROWID + "=" + rowId;
		
		return db.delete(ABSTRACT_NOTE_TABLE, where, null) != 0;
	}
	
	/**
	 * Empties the agenda rating table by reading every row id and deleting those rows one at a
	 * time through deleteAgendaRatingRow. The end state matches a single delete with a null where
	 * clause, but it runs one statement per row.
	 */
	public void deleteAllAgendaRating()
	{
		Cursor c = getAllAgendaRatingRows();
		// Looks up the row-id column's index in the cursor; getColumnIndexOrThrow throws if the
		// projection lacks that column.
		long rowId = c.getColumnIndexOrThrow(RatingNoteDBAdapter.KEY_AGENDA_RATING_ROWID);
		// getAllAgendaRatingRows has already moved to the first row, so moving there again is
		// harmless. On an empty table it returns false and the loop is skipped.
		if(c.moveToFirst())
		{
			do 
			{
				// Each pass deletes the row under the cursor; the cursor's own rows are not
				// changed by the delete, so iteration continues over the ids read earlier.
				deleteAgendaRatingRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		// The cursor is closed here because this method obtained it; the delete methods do not
		// hold it.
		c.close();
	}
	
	/**
	 * Returns every agenda rating row with the full projection.
	 */
	public Cursor getAllAgendaRatingRows() {
		String where = null;
		// The distinct flag has no effect on the result, because the projection includes the
		// unique row id, so no two rows can be identical.
		Cursor c = db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			// Moving to the first row lets a caller read a non-empty result at once. On an empty
			// table the cursor stays with no current row, so a caller should check getCount() or
			// the moveToFirst result before reading.
			c.moveToFirst();
		}
		
		// Ownership passes to the caller, who must close the cursor.
		return c;
	}
	
	public void deleteAllAgendaNote()
	{
		// Agenda notes are cleared with the same read-then-delete-by-id loop.
		Cursor c = getAllAgendaNoteRows();
		long rowId = c.getColumnIndexOrThrow(RatingNoteDBAdapter.KEY_AGENDA_NOTE_ROWID);
		if(c.moveToFirst())
		{
			do 
			{
				deleteAgendaNoteRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		c.close();
	}
	
	public Cursor getAllAgendaNoteRows() {
		String where = null;
		Cursor c = db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	public void deleteAllSpeakerRating()
	{
		// Speaker ratings are cleared row by row in the same way.
		Cursor c = getAllSpeakerRatingRows();
		long rowId = c.getColumnIndexOrThrow(RatingNoteDBAdapter.KEY_SPEAKER_RATING_ROWID);
		if(c.moveToFirst())
		{
			do 
			{
				deleteSpeakerRatingRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		c.close();
	}
	
	public Cursor getAllSpeakerRatingRows() {
		String where = null;
		// Full speaker rating table, cursor already on its first row.
		Cursor c = db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	public void deleteAllSpeakerNote()
	{
		// Speaker notes are cleared row by row.
		Cursor c = getAllSpeakerNoteRows();
		long rowId = c.getColumnIndexOrThrow(RatingNoteDBAdapter.KEY_SPEAKER_NOTE_ROWID);
		if(c.moveToFirst())
		{
			do 
			{
				deleteSpeakerNoteRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		c.close();
	}
	
	public Cursor getAllSpeakerNoteRows() {
		String where = null;
		Cursor c = db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	public void deleteAllExhibitorRating()
	{
		// Exhibitor ratings are cleared row by row.
		Cursor c = getAllExhibitorRatingRows();
		long rowId = c.getColumnIndexOrThrow(RatingNoteDBAdapter.KEY_EXHIBITOR_RATING_ROWID);
		if(c.moveToFirst())
		{
			do 
			{
				deleteExhibitorRatingRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		c.close();
	}
	
	public Cursor getAllExhibitorRatingRows() {
		String where = null;
		Cursor c = db.query(true, EXHIBITOR_RATING_TABLE, ALL_EXHIBITOR_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	public void deleteAllExhibitorNote()
	{
		// Exhibitor notes are cleared row by row.
		Cursor c = getAllExhibitorNoteRows();
		long rowId = c.getColumnIndexOrThrow(RatingNoteDBAdapter.KEY_EXHIBITOR_NOTE_ROWID);
		if(c.moveToFirst())
		{
			do 
			{
				deleteExhibitorNoteRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		c.close();
	}
	
	public Cursor getAllExhibitorNoteRows() {
		String where = null;
		Cursor c = db.query(true, EXHIBITOR_NOTE_TABLE, ALL_EXHIBITOR_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	public void deleteAllSessionRating()
	{
		// Session ratings are cleared row by row.
		Cursor c = getAllSessionRatingRows();
		long rowId = c.getColumnIndexOrThrow(RatingNoteDBAdapter.KEY_SESSION_RATING_ROWID);
		if(c.moveToFirst())
		{
			do 
			{
				deleteSessionRatingRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		c.close();
	}
	
	public Cursor getAllSessionRatingRows() {
		String where = null;
		Cursor c = db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	public void deleteAllSessionNote()
	{
		// Session notes are cleared row by row.
		Cursor c = getAllSessionNoteRows();
		long rowId = c.getColumnIndexOrThrow(RatingNoteDBAdapter.KEY_SESSION_NOTE_ROWID);
		if(c.moveToFirst())
		{
			do 
			{
				deleteSessionNoteRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		c.close();
	}
	
	public Cursor getAllSessionNoteRows() {
		String where = null;
		Cursor c = db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	public void deleteAllAbstractRating()
	{
		// Abstract ratings are cleared row by row.
		Cursor c = getAllAbstractRatingRows();
		long rowId = c.getColumnIndexOrThrow(RatingNoteDBAdapter.KEY_ABSTRACT_RATING_ROWID);
		if(c.moveToFirst())
		{
			do 
			{
				deleteAbstractRatingRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		c.close();
	}
	
	public Cursor getAllAbstractRatingRows() {
		String where = null;
		Cursor c = db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	public void deleteAllAbstractNote()
	{
		// Abstract notes are cleared row by row; together with the nine methods above this gives
		// the same result as deleteAllItem, one table at a time.
		Cursor c = getAllAbstractNoteRows();
		long rowId = c.getColumnIndexOrThrow(RatingNoteDBAdapter.KEY_ABSTRACT_NOTE_ROWID);
		if(c.moveToFirst())
		{
			do 
			{
				deleteAbstractNoteRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		c.close();
	}
	
	/**
	 * Full abstract note table; the caller closes the returned cursor.
	 */
	public Cursor getAllAbstractNoteRows() {
		String where = null;
		Cursor c = db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Fetches by the primary key, so the cursor holds zero or one row. With zero rows the
	 * moveToFirst below leaves no current row, and reading a column then fails.
	 */
	public Cursor getAgendaRatingRow(long rowId) {
		String where = KEY_AGENDA_RATING_ROWID + "=" + rowId;
		Cursor c = db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Single agenda note by row id, same zero-or-one result.
	 */
	public Cursor getAgendaNoteRow(long rowId) {
		String where = KEY_AGENDA_NOTE_ROWID + "=" + rowId;
		Cursor c = db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Single speaker rating by row id.
	 */
	public Cursor getSpeakerRatingRow(long rowId) {
		String where = KEY_SPEAKER_RATING_ROWID + "=" + rowId;
		Cursor c = db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Single speaker note by row id.
	 */
	public Cursor getSpeakerNoteRow(long rowId) {
		String where = KEY_SPEAKER_NOTE_ROWID + "=" + rowId;
		Cursor c = db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Single exhibitor rating by row id.
	 */
	public Cursor getExhibitorRatingRow(long rowId) {
		String where = KEY_EXHIBITOR_RATING_ROWID + "=" + rowId;
		Cursor c = db.query(true, EXHIBITOR_RATING_TABLE, ALL_EXHIBITOR_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Single exhibitor note by row id.
	 */
	public Cursor getExhibitorNoteRow(long rowId) {
		String where = KEY_EXHIBITOR_NOTE_ROWID + "=" + rowId;
		Cursor c = db.query(true, EXHIBITOR_NOTE_TABLE, ALL_EXHIBITOR_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Single session rating by row id.
	 */
	public Cursor getSessionRatingRow(long rowId) {
		String where = KEY_SESSION_RATING_ROWID + "=" + rowId;
		Cursor c = db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Single session note by row id.
	 */
	public Cursor getSessionNoteRow(long rowId) {
		String where = KEY_SESSION_NOTE_ROWID + "=" + rowId;
		Cursor c = db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}

	/**
	 * Single abstract rating by row id.
	 */
	public Cursor getAbstractRatingRow(long rowId) {
		String where = KEY_ABSTRACT_RATING_ROWID + "=" + rowId;
		Cursor c = db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Single abstract note by row id.
	 */
	public Cursor getAbstractNoteRow(long rowId) {
		String where = KEY_ABSTRACT_NOTE_ROWID + "=" + rowId;
		Cursor c = db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Matches on the item id through a bound "?" argument, so the id is compared as text without
	 * quoting. Nothing keeps item ids unique, so several rows can come back, and a caller reading
	 * only the first row sees just one of them.
	 */
	public Cursor getAgendaRatingRowByAgendaId(String agendaId) {
		String where = KEY_AGENDA_ID_RATING + "=?";
		Cursor c = db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS, where,
				new String[] { String.valueOf(agendaId) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	
	/**
	 * Returns every agenda rating stored under one event id; the bound argument is compared as
	 * text.
	 */
	public Cursor getAgendaRatingRowByEventId(String event_Id) {
		String where = KEY_AGENDA_RATING_EVENT_ID + "=?";
		Cursor c = db.query(true, AGENDA_RATING_TABLE, ALL_AGENDA_RATING_KEYS, where,
				new String[] { String.valueOf(event_Id) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	
	/**
	 * All agenda notes for one agenda id, possibly more than one row.
	 */
	public Cursor getAgendaNoteRowByAgendaId(String agendaId) {
		String where = KEY_AGENDA_ID_NOTE + "=?";
		Cursor c = db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS, where,
				new String[] { String.valueOf(agendaId) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * All agenda notes for one event id.
	 */
	public Cursor getAgendaNoteRowByEventId(String event_Id) {
		String where = KEY_AGENDA_NOTE_EVENT_ID + "=?";
		Cursor c = db.query(true, AGENDA_NOTE_TABLE, ALL_AGENDA_NOTE_KEYS, where,
				new String[] { String.valueOf(event_Id) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * The speaker id is a long appended as a number, for example "speaker_id=42". Because the
	 * column has text affinity, SQLite converts 42 to "42" before comparing, so it matches ids
	 * stored by insertSpeakerRatingRow.
	 */
	public Cursor getSpeakerRatingRowBySpeakerId(long speakerId) {
		String where = KEY_SPEAKER_ID_RATING + "=" + speakerId;
		Cursor c = db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Speaker ratings for one event id, using a bound text argument like the other event lookups.
	 */
	public Cursor getSpeakerRatingRowByEventId(String event_id) {
		String where = KEY_SPEAKER_RATING_EVENT_ID + "=?";
		Cursor c = db.query(true, SPEAKER_RATING_TABLE, ALL_SPEAKER_RATING_KEYS, where,
				new String[] { String.valueOf(event_id) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Speaker notes by numeric speaker id, compared the same way as the speaker rating lookup.
	 */
	public Cursor getSpeakerNoteRowBySpeakerId(long speakerId) {
		String where = KEY_SPEAKER_ID_NOTE + "=" + speakerId;
		Cursor c = db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS, where,
				null, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Speaker notes for one event id.
	 */
	public Cursor getSpeakerNoteRowByEventId(String event_id) {
		String where = KEY_SPEAKER_NOTE_EVENT_ID + "=?";
		Cursor c = db.query(true, SPEAKER_NOTE_TABLE, ALL_SPEAKER_NOTE_KEYS, where,
				new String[] { String.valueOf(event_id) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Exhibitor ratings by exhibitor id; there may be several matching rows.
	 */
	public Cursor getExhibitorRatingRowByExhibitorId(String exhibitorId) {
		String where = KEY_EXHIBITOR_ID_RATING + "=?";
		Cursor c = db.query(true, EXHIBITOR_RATING_TABLE, ALL_EXHIBITOR_RATING_KEYS, where,
				new String[] { String.valueOf(exhibitorId) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Exhibitor ratings for one event id.
	 */
	public Cursor getExhibitorRatingRowByEventId(String event_id) {
		String where = KEY_EXHIBITOR_RATING_EVENT_ID + "=?";
		Cursor c = db.query(true, EXHIBITOR_RATING_TABLE, ALL_EXHIBITOR_RATING_KEYS, where,
				new String[] { String.valueOf(event_id) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Exhibitor notes by exhibitor id.
	 */
	public Cursor getExhibitorNoteRowByExhibitorId(String exhibitorId) {
		String where = KEY_EXHIBITOR_ID_NOTE + "=?";
		Cursor c = db.query(true, EXHIBITOR_NOTE_TABLE, ALL_EXHIBITOR_NOTE_KEYS, where,
				new String[] { String.valueOf(exhibitorId) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Exhibitor notes for one event id.
	 */
	public Cursor getExhibitorNoteRowByEventId(String event_id) {
		String where = KEY_EXHIBITOR_NOTE_EVENT_ID + "=?";
		Cursor c = db.query(true, EXHIBITOR_NOTE_TABLE, ALL_EXHIBITOR_NOTE_KEYS, where,
				new String[] { String.valueOf(event_id) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Session ratings by session id.
	 */
	public Cursor getSessionRatingRowBySessionId(String sessionId) {
		String where = KEY_SESSION_ID_RATING + "=?";
		Cursor c = db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS, where,
				new String[] { String.valueOf(sessionId) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Session ratings for one event id.
	 */
	public Cursor getSessionRatingRowByEventId(String event_id) {
		String where = KEY_SESSION_RATING_EVENT_ID + "=?";
		Cursor c = db.query(true, SESSION_RATING_TABLE, ALL_SESSION_RATING_KEYS, where,
				new String[] { String.valueOf(event_id) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Session notes by session id.
	 */
	public Cursor getSessionNoteRowBySessionId(String sessionId) {
		String where = KEY_SESSION_ID_NOTE + "=?";
		Cursor c = db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS, where,
				new String[] { String.valueOf(sessionId) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Session notes for one event id.
	 */
	public Cursor getSessionNoteRowByEventId(String event_id) {
		String where = KEY_SESSION_NOTE_EVENT_ID + "=?";
		Cursor c = db.query(true, SESSION_NOTE_TABLE, ALL_SESSION_NOTE_KEYS, where,
				new String[] { String.valueOf(event_id) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Abstract ratings by abstract id.
	 */
	public Cursor getAbstractRatingRowByAbstractId(String abstractId) {
		String where = KEY_ABSTRACT_ID_RATING + "=?";
		Cursor c = db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS, where,
				new String[] { String.valueOf(abstractId) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Abstract ratings for one event id.
	 */
	public Cursor getAbstractRatingRowByEventId(String event_id) {
		String where = KEY_ABSTRACT_RATING_EVENT_ID + "=?";
		Cursor c = db.query(true, ABSTRACT_RATING_TABLE, ALL_ABSTRACT_RATING_KEYS, where,
				new String[] { String.valueOf(event_id) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Abstract notes by abstract id.
	 */
	public Cursor getAbstractNoteRowByAbstractId(String abstractId) {
		String where = KEY_ABSTRACT_ID_NOTE + "=?";
		Cursor c = db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS, where,
				new String[] { String.valueOf(abstractId) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Abstract notes for one event id; like every lookup here, the returned cursor is already on
	 * its first row and must be closed by the caller.
	 */
	public Cursor getAbstractNoteRowByEventId(String event_id) {
		String where = KEY_ABSTRACT_NOTE_EVENT_ID + "=?";
		Cursor c = db.query(true, ABSTRACT_NOTE_TABLE, ALL_ABSTRACT_NOTE_KEYS, where,
				new String[] { String.valueOf(event_id) }, null, null, null, null);
		
		if(c != null) {
			c.moveToFirst();
		}
		
		return c;
	}
	
	//update agenda rating
	public boolean updateAgendaRatingRow(long rowId, String agenda_id, 
			String rating_value, String event_id) {
		// Selects the one row with this primary key; the item id, value and event id are all
		// rewritten, so a caller changing only the value must pass the current id and event id
		// again.
		String where = KEY_AGENDA_RATING_ROWID + "=" + rowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_AGENDA_ID_RATING, agenda_id);
		newValues.put(KEY_AGENDA_RATING_VALUE, rating_value);
		newValues.put(KEY_AGENDA_RATING_EVENT_ID, event_id);
		
		// The count is the number of rows the where clause matched, so this is true whenever the
		// row id exists, even if the new values equal the old ones, and false for an unknown id.
		return db.update(AGENDA_RATING_TABLE, newValues, where, null) != 0;
		
	}

	//update agenda note
	public boolean updateAgendaNoteRow(long rowId, String agenda_id, 
			String note_value, String event_id) {
		// Agenda note update by row id, rewriting all three data columns.
		String where = KEY_AGENDA_NOTE_ROWID + "=" + rowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_AGENDA_ID_NOTE, agenda_id);
		newValues.put(KEY_AGENDA_NOTE_VALUE, note_value);
		newValues.put(KEY_AGENDA_NOTE_EVENT_ID, event_id);
		
		return db.update(AGENDA_NOTE_TABLE, newValues, where, null) != 0;
		
	}
	
	//update speaker rating
	public boolean updateSpeakerRatingRow(long rowId, long speaker_id, 
			String rating_value, String event_id) {
		// Speaker rating update; the long speaker id is stored as text, as in the insert.
		String where = KEY_SPEAKER_RATING_ROWID + "=" + rowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_SPEAKER_ID_RATING, speaker_id);
		newValues.put(KEY_SPEAKER_RATING_VALUE, rating_value);
		newValues.put(KEY_SPEAKER_RATING_EVENT_ID, event_id);
		
		return db.update(SPEAKER_RATING_TABLE, newValues, where, null) != 0;
		
	}
	
	//update speaker note
	public boolean updateSpeakerNoteRow(long rowId, long speaker_id, 
			String note_value, String event_id) {
		// Speaker note update; a null note value violates the not-null column and makes the update
		// fail.
		String where = KEY_SPEAKER_NOTE_ROWID + "=" + rowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_SPEAKER_ID_NOTE, speaker_id);
		newValues.put(KEY_SPEAKER_NOTE_VALUE, note_value);
		newValues.put(KEY_SPEAKER_NOTE_EVENT_ID, event_id);
		
		return db.update(SPEAKER_NOTE_TABLE, newValues, where, null) != 0;
		
	}
	
	//update exhibitor rating
	public boolean updateExhibitorRatingRow(long rowId, String exhibitor_id, 
			String rating_value, String event_id) {
		// Exhibitor rating update by row id.
		String where = KEY_EXHIBITOR_RATING_ROWID + "=" + rowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_EXHIBITOR_ID_RATING, exhibitor_id);
		newValues.put(KEY_EXHIBITOR_RATING_VALUE, rating_value);
		newValues.put(KEY_EXHIBITOR_RATING_EVENT_ID, event_id);
		
		return db.update(EXHIBITOR_RATING_TABLE, newValues, where, null) != 0;
		
	}
	
	//update exhibitor note
	public boolean updateExhibitorNoteRow(long rowId, String exhibitor_id, 
			String note_value, String event_id) {
		// Exhibitor note update by row id.
		String where = KEY_EXHIBITOR_NOTE_ROWID + "=" + rowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_EXHIBITOR_ID_NOTE, exhibitor_id);
		newValues.put(KEY_EXHIBITOR_NOTE_VALUE, note_value);
		newValues.put(KEY_EXHIBITOR_NOTE_EVENT_ID, event_id);
		
		return db.update(EXHIBITOR_NOTE_TABLE, newValues, where, null) != 0;
		
	}
	
	//update session rating
	public boolean updateSessionRatingRow(long rowId, String session_id, 
			String rating_value, String event_id) {
		// Session rating update by row id.
		String where = KEY_SESSION_RATING_ROWID + "=" + rowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_SESSION_ID_RATING, session_id);
		newValues.put(KEY_SESSION_RATING_VALUE, rating_value);
		newValues.put(KEY_SESSION_RATING_EVENT_ID, event_id);
		
		return db.update(SESSION_RATING_TABLE, newValues, where, null) != 0;
		
	}
	
	//update session note
	public boolean updateSessionNoteRow(long rowId, String session_id, 
			String note_value, String event_id) {
		// Session note update by row id.
		String where = KEY_SESSION_NOTE_ROWID + "=" + rowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_SESSION_ID_NOTE, session_id);
		newValues.put(KEY_SESSION_NOTE_VALUE, note_value);
		newValues.put(KEY_SESSION_NOTE_EVENT_ID, event_id);
		
		return db.update(SESSION_NOTE_TABLE, newValues, where, null) != 0;
		
	}
	
	//update abstract rating
	public boolean updateAbstractRatingRow(long rowId, String abstract_id, 
			String rating_value, String event_id) {
		// Abstract rating update; returns false when no row has this id.
		String where = KEY_ABSTRACT_RATING_ROWID + "=" + rowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_ABSTRACT_ID_RATING, abstract_id);
		newValues.put(KEY_ABSTRACT_RATING_VALUE, rating_value);
		newValues.put(KEY_ABSTRACT_RATING_EVENT_ID, event_id);
		
		return db.update(ABSTRACT_RATING_TABLE, newValues, where, null) != 0;
		
	}
	
	//update abstract note
	public boolean updateAbstractNoteRow(long rowId, String abstract_id, 
			String note_value, String event_id) {
		// Abstract note update by row id, the last of the ten update methods, all of which share
		// this pattern.
		String where = KEY_ABSTRACT_NOTE_ROWID + "=" + rowId;
		
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_ABSTRACT_ID_NOTE, abstract_id);
		newValues.put(KEY_ABSTRACT_NOTE_VALUE, note_value);
		newValues.put(KEY_ABSTRACT_NOTE_EVENT_ID, event_id);
		
		return db.update(ABSTRACT_NOTE_TABLE, newValues, where, null) != 0;
		
	}
	

}
