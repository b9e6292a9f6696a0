/*
 * Stores the user's favourites for five kinds of item (agenda, exhibitor, speaker, session,
 * abstract) in a local SQLite database, one table per kind, each row holding an autoincrement row
 * id, the item id and the event id. A private SQLiteOpenHelper subclass creates or rebuilds the
 * tables. The adapter wraps the SQLiteDatabase it hands back. A caller must call open() before any
 * other method, because the insert, delete and query methods all go through the db field, which
 * stays null until then. Query methods return cursors already moved to the first row, and the
 * caller owns them and must close them.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavouriteDBAdapter {
	
	private static final String TAG = "FavouriteDBAdapter";

	/**
	 * Column names: each table has its own row id column plus an item id column and an event id
	 * column, and the names are unique across tables.
	 */
	public static final String KEY_AGENDA_FAVOURITE_ROWID = "_id_agenda_favourite";
	public static final String KEY_AGENDA_ID = "agenda_id";
	public static final String KEY_AGENDA_EVENT_ID = "agenda_event_id";
	
	public static final String KEY_EXHIBITOR_FAVOURITE_ROWID = "_id_exhibitor_favourite";
	public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
	public static final String KEY_EXHIBITOR_EVENT_ID = "exhibitor_event_id";
	
	public static final String KEY_SPEAKER_FAVOURITE_ROWID = "_id_speaker_favourite";
	public static final String KEY_SPEAKER_ID = "speaker_id";
	public static final String KEY_SPEAKER_EVENT_ID = "speaker_event_id";
	
	public static final String KEY_SESSION_FAVOURITE_ROWID = "_id_session_favourite";
	public static final String KEY_SESSION_ID = "session_id";
	public static final String KEY_SESSION_EVENT_ID = "session_event_id";
	
	public static final String KEY_ABSTRACT_FAVOURITE_ROWID = "_id_abstract_favourite"; 
	public static final String KEY_ABSTRACT_ID = "abstract_id"; 
	public static final String KEY_ABSTRACT_EVENT_ID = "abstract_event_id"; 
	

	
	/**
	 * Cursor column positions 0, 1 and 2 for each table. They are valid only for cursors built
	 * with the matching ALL_*_FAV_KEYS projection below, because they follow that array's order
	 * (row id, item id, event id).
	 */
	public static final int COL_AGENDA_FAVOURITE_ROWID = 0;
	public static final int COL_AGENDA_ID = COL_AGENDA_FAVOURITE_ROWID + 1;
	public static final int COL_AGENDA_EVENT_ID = COL_AGENDA_ID + 1;
	
	public static final int COL_EXHIBITOR_FAVOURITE_ROWID = 0;
	public static final int COL_EXHIBITOR_ID = COL_EXHIBITOR_FAVOURITE_ROWID + 1;
	public static final int COL_EXHIBITOR_EVENT_ID = COL_EXHIBITOR_ID + 1;
	
	public static final int COL_SPEAKER_FAVOURITE_ROWID = 0;
	public static final int COL_SPEAKER_ID = COL_SPEAKER_FAVOURITE_ROWID + 1;
	public static final int COL_SPEAKER_EVENT_ID = COL_SPEAKER_ID + 1;
	
	public static final int COL_SESSION_FAVOURITE_ROWID = 0;
	public static final int COL_SESSION_ID = COL_SESSION_FAVOURITE_ROWID + 1;
	public static final int COL_SESSION_EVENT_ID = COL_SESSION_ID + 1;
	
	public static final int COL_ABSTRACT_FAVOURITE_ROWID = 0;
	public static final int COL_ABSTRACT_ID = COL_ABSTRACT_FAVOURITE_ROWID + 1;
	public static final int COL_ABSTRACT_EVENT_ID = COL_ABSTRACT_ID + 1;
	
	/**
	 * Projections used by every query in this class; their order fixes the COL_* positions above.
	 */
	public static final String[] ALL_AGENDA_FAV_KEYS = new String[] { KEY_AGENDA_FAVOURITE_ROWID, KEY_AGENDA_ID, KEY_AGENDA_EVENT_ID};
	public static final String[] ALL_EXHIBITOR_FAV_KEYS = new String[] { KEY_EXHIBITOR_FAVOURITE_ROWID, KEY_EXHIBITOR_ID, KEY_EXHIBITOR_EVENT_ID};
	public static final String[] ALL_SPEAKER_FAV_KEYS = new String[] { KEY_SPEAKER_FAVOURITE_ROWID, KEY_SPEAKER_ID, KEY_SPEAKER_EVENT_ID};
	public static final String[] ALL_SESSION_FAV_KEYS = new String[] { KEY_SESSION_FAVOURITE_ROWID, KEY_SESSION_ID, KEY_SESSION_EVENT_ID};
	public static final String[] ALL_ABSTRACT_FAV_KEYS = new String[] { KEY_ABSTRACT_FAVOURITE_ROWID, KEY_ABSTRACT_ID, KEY_ABSTRACT_EVENT_ID};

	public static final String FAVOURITE_DB_NAME = "favouriteDb";
	public static final String AGENDA_FAV_TABLE = "agendaFavTable";
	public static final String EXHIBITOR_FAV_TABLE = "exhibitorFavTable";
	public static final String SPEAKER_FAV_TABLE = "speakerFavTable";
	public static final String SESSION_FAV_TABLE = "sessionFavTable";
	public static final String ABSTRACT_FAV_TABLE = "abstractFabTable";

	/**
	 * Bumping this number makes the helper's onUpgrade run on the next open, and that wipes all
	 * stored favourites.
	 */
	public static final int FAVOURITE_DB_VERSION = 2;
	
	/**
	 * Both id columns are not null, so inserting a null id makes SQLiteDatabase.insert fail and
	 * return -1 rather than store the row.
	 */
	private static final String AGENDA_FAV_DB_CREATE_SQL = 
		"create table " + AGENDA_FAV_TABLE
		+ " (" + KEY_AGENDA_FAVOURITE_ROWID + " integer primary key autoincrement, "
		+ KEY_AGENDA_ID + " text not null, " 
		+ KEY_AGENDA_EVENT_ID + " text not null " + ");";
	
	private static final String EXHIBITOR_FAV_DB_CREATE_SQL = 
		"create table " + EXHIBITOR_FAV_TABLE
		+ " (" + KEY_EXHIBITOR_FAVOURITE_ROWID + " integer primary key autoincrement, "
		+ KEY_EXHIBITOR_ID + " text not null, " 
		+ KEY_EXHIBITOR_EVENT_ID + " text not null " + ");";
	
	/**
	 * Under SQLite's type-affinity rules a declared type of "long" gives the column numeric
	 * affinity, so speaker ids are kept as numbers, which matches the long parameters used to
	 * insert, query and delete speaker favourites.
	 */
	private static final String SPEAKER_FAV_DB_CREATE_SQL = 
		"create table " + SPEAKER_FAV_TABLE
		+ " (" + KEY_SPEAKER_FAVOURITE_ROWID + " integer primary key autoincrement, "
		+ KEY_SPEAKER_ID + " long not null, " 
		+ KEY_SPEAKER_EVENT_ID + " text not null " + ");";
	
	/**
	 * The declared type "string" also gets numeric affinity in SQLite, so a numeric-looking id
	 * such as "123" is stored as the number 123. The "=?" lookups still match it, because the
	 * bound text is converted to a number for a numeric column before comparing.
	 */
	private static final String SESSION_FAV_DB_CREATE_SQL = 
		"create table " + SESSION_FAV_TABLE 
		+ " (" + KEY_SESSION_FAVOURITE_ROWID + " integer primary key autoincrement, "
		+ KEY_SESSION_ID + " string not null, " 
		+ KEY_SESSION_EVENT_ID + " string not null " + ");";
	
	private static final String ABSTRACT_FAV_DB_CREATE_SQL = 
		"create table " + ABSTRACT_FAV_TABLE 
		+ " (" + KEY_ABSTRACT_FAVOURITE_ROWID + " integer primary key autoincrement, "
		+ KEY_ABSTRACT_ID + " string not null, " 
		+ KEY_ABSTRACT_EVENT_ID + " string not null " + ");";
	
	//instance variables
    private final Context context;
    /**
     * Created in the constructor and kept for the adapter's lifetime; open() and close() both go
     * through it.
     */
    private DatabaseHelper favouriteDBHelper;
    /**
     * Null until open() runs; after close() it points at a closed database until open() is called
     * again.
     */
    private SQLiteDatabase db;
	
	/**
	 * Only builds the helper; no database file is created or opened until open() is called.
	 */
	public FavouriteDBAdapter(Context ctx) {
		this.context = ctx;
		favouriteDBHelper = new DatabaseHelper(context);
	}
	
	//open database
	public FavouriteDBAdapter open() {
		// On first use this creates the database file and runs the helper's onCreate; if the
		// stored version is older than FAVOURITE_DB_VERSION it runs onUpgrade first. Returning
		// this lets a caller write new FavouriteDBAdapter(ctx).open().
		db = favouriteDBHelper.getWritableDatabase();
		return this;
	}
	
	//close database
	public void close() {
		// Closes the helper's database, which is the one held in db, so open() must be called
		// again before further use.
		favouriteDBHelper.close();
	}
	
	//insert agenda favourite row
	public long insertAgendaFavRow(String agenda_id, String event_id){
		// Returns the new row id, or -1 if the insert fails. Nothing stops the same item id being
		// inserted twice, so duplicates are possible and lookups by item id may return several
		// rows.
		ContentValues	initialValues = new ContentValues();
		initialValues.put(KEY_AGENDA_ID, agenda_id);
		initialValues.put(KEY_AGENDA_EVENT_ID, event_id);
		return db.insert(AGENDA_FAV_TABLE, null, initialValues);
	}
	
	//insert exhibitor favourite row
	public long insertExhibitorFavRow(String exhibitor_id, String event_id){
		ContentValues	initialValues = new ContentValues();
		initialValues.put(KEY_EXHIBITOR_ID, exhibitor_id);
		initialValues.put(KEY_EXHIBITOR_EVENT_ID, event_id);
		return db.insert(EXHIBITOR_FAV_TABLE, null, initialValues);
	}
	
	//insert speaker favourite row
	public long insertSpeakerFavRow(long speaker_id, String event_id){
		ContentValues	initialValues = new ContentValues();
		// Stored through the long overload of ContentValues.put, fitting the speaker table's
		// numeric column.
		initialValues.put(KEY_SPEAKER_ID, speaker_id);
		initialValues.put(KEY_SPEAKER_EVENT_ID, event_id);
		return db.insert(SPEAKER_FAV_TABLE, null, initialValues);
	}
	
	//insert session favourite row
	public long insertSessionFavRow(String session_id, String event_id){
		ContentValues	initialValues = new ContentValues();
		initialValues.put(KEY_SESSION_ID, session_id);
		initialValues.put(KEY_SESSION_EVENT_ID, event_id);
		return db.insert(SESSION_FAV_TABLE, null, initialValues);
	}
	
	//insert abstract favourite row
	public long insertAbstractFavRow(String abstractId, String event_id){
		ContentValues	initialValues = new ContentValues();
		initialValues.put(KEY_ABSTRACT_ID, abstractId);
		initialValues.put(KEY_ABSTRACT_EVENT_ID, event_id);
		return db.insert(ABSTRACT_FAV_TABLE, null, initialValues);
	}
	
	//delete all item
	public void deleteAllItem(){
		// A null where clause deletes every row, so this empties all five tables while keeping
		// their schemas.
		db.delete(AGENDA_FAV_TABLE, null, null);
		db.delete(EXHIBITOR_FAV_TABLE, null, null);
		db.delete(SESSION_FAV_TABLE, null, null);
		db.delete(SPEAKER_FAV_TABLE, null, null);
		db.delete(ABSTRACT_FAV_TABLE, null, null);
	}
	
	//delete Agenda Favourite Row
	public boolean deleteAgendaFavRow(long rowId){
		// The row id is a long, so building the clause by concatenation gives, for example,
		// "_id_agenda_favourite=7". Because the row id is the primary key at most one row matches,
		// and the result is true only when that row existed.
		String where = KEY_AGENDA_FAVOURITE_ROWID + "=" + rowId;
        return db.delete(AGENDA_FAV_TABLE, where, null) != 0;
	}
	
	//delete Exhibitor Favourite Row
	public boolean deleteExhibitorFavRow(long rowId){
		String where = KEY_EXHIBITOR_FAVOURITE_ROWID + "=" + rowId;
        return db.delete(EXHIBITOR_FAV_TABLE, where, null) != 0;
	}
	
	//delete Speaker Favourite Row
	public boolean deleteSpeakerFavRow(long rowId){
		String where = KEY_SPEAKER_FAVOURITE_ROWID + "=" + rowId;
        return db.delete(SPEAKER_FAV_TABLE, where, null) != 0;
	}
	
	//delete Session Favourite Row
	public boolean deleteSessionFavRow(long rowId) {
		String where = KEY_SESSION_FAVOURITE_ROWID + "=" + rowId;
        return db.delete(SESSION_FAV_TABLE, where, null) != 0;
	}
	
	//delete Abstract Favourite Row
	public boolean deleteAbstractFavRow(long rowId) {
		String where = KEY_ABSTRACT_FAVOURITE_ROWID + "=" + rowId;
        return db.delete(ABSTRACT_FAV_TABLE, where, null) != 0;
	}
	
	
	//delete Agenda Favourite Row
	public boolean deleteAgendaFavRowByAgendaId(String agendaId){
		// The item id is bound as a "?" argument instead of being spliced into the SQL. All rows
		// with that id are removed, duplicates included, and the result is true if at least one
		// was deleted. A null id passes through String.valueOf as the text "null" and so matches
		// only rows holding that literal text.
		String where = KEY_AGENDA_ID + "=?";
        return db.delete(AGENDA_FAV_TABLE, where, new String[] { String.valueOf(agendaId) }) != 0;
	}
	
	//delete Exhibitor Favourite Row
	public boolean deleteExhibitorFavRowByExhibitorId(String exhibitorId){
		String where = KEY_EXHIBITOR_ID + "=?";
        return db.delete(EXHIBITOR_FAV_TABLE, where, new String[] { String.valueOf(exhibitorId) }) != 0;
	}
	
	//delete Speaker Favourite Row
	public boolean deleteSpeakerFavRowBySpeakerId(long speakerId){
		// Speaker ids are numbers, so the clause is built directly, for example "speaker_id=42",
		// with no bound arguments.
		String where = KEY_SPEAKER_ID + "=" + speakerId;
        return db.delete(SPEAKER_FAV_TABLE, where, null) != 0;
	}
	
	//delete Session Favourite Row
	public boolean deleteSessionFavRowBySessionId(String sessionId) {
		String where = KEY_SESSION_ID + "=?";
        return db.delete(SESSION_FAV_TABLE, where, new String[] { String.valueOf(sessionId) }) != 0;
	}
	
	//delete Abstract Favourite Row
	public boolean deleteAbstractFavRowByAbstractId(String abstractId) {
		String where = KEY_ABSTRACT_ID + "=?";
        return db.delete(ABSTRACT_FAV_TABLE, where, new String[] { String.valueOf(abstractId) }) != 0;
	}
	
	
	
	//delete all favorite
	public void deleteAllAgendaFav(){
		Cursor c = getAllAgendaFavRows();
		// Looks up the row id column's index by name, so it keeps working if the projection order
		// changes. It is held as a long and cast back to int for getLong.
		long rowId = c.getColumnIndexOrThrow(KEY_AGENDA_FAVOURITE_ROWID);
		// Checking moveToFirst covers an empty table: no deletes run and the cursor is still
		// closed below. Otherwise each row is removed one at a time by its row id.
		if (c.moveToFirst()) {
			do {
				deleteAgendaFavRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	
	//delete all favorite
	public void deleteAllExhibitorFav(){
		Cursor c = getAllExhibitorFavRows();
		long rowId = c.getColumnIndexOrThrow(KEY_EXHIBITOR_FAVOURITE_ROWID);
		if (c.moveToFirst()) {
			do {
				deleteExhibitorFavRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	
	//delete all favorite
	public void deleteAllSpeakerFav(){
		Cursor c = getAllSpeakerFavRows();
		long rowId = c.getColumnIndexOrThrow(KEY_SPEAKER_FAVOURITE_ROWID);
		if (c.moveToFirst()) {
			do {
				deleteSpeakerFavRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	
	//delete all favorite
	public void deleteAllSessionFav(){
		Cursor c = getAllSessionFavRows();
		long rowId = c.getColumnIndexOrThrow(KEY_SESSION_FAVOURITE_ROWID);
		if (c.moveToFirst()) {
			do {
				deleteSessionFavRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	
	public void deleteAllAbstractFav() {
		Cursor c = getAllAbstractFavRows();
		long rowId = c.getColumnIndexOrThrow(KEY_ABSTRACT_FAVOURITE_ROWID);
		if (c.moveToFirst()) {
			do {
				deleteAbstractFavRow(c.getLong((int) rowId));
			} while (c.moveToNext());
		}
		c.close();
	}
	
	//get all agenda favourites rows
	public Cursor getAllAgendaFavRows(){
		
		String where = null;
		// Passing true as the first argument asks for DISTINCT rows, but since the projection
		// includes the unique row id no rows are ever merged. A null where clause returns the
		// whole table in no set order.
		Cursor c = db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			// Leaves the cursor on its first row so a caller can read columns at once. With an
			// empty result moveToFirst returns false, so callers should check getCount before
			// reading.
			c.moveToFirst();
		}
		return c;
	}
	
	//get all exhibitor favourites rows
	public Cursor getAllExhibitorFavRows(){
		
		String where = null;
		Cursor c = db.query(true, EXHIBITOR_FAV_TABLE, ALL_EXHIBITOR_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get all speakers favourites rows
	public Cursor getAllSpeakerFavRows(){
		
		String where = null;
		Cursor c = db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get all session favourites rows
	public Cursor getAllSessionFavRows(){
		
		String where = null;
		Cursor c = db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get all abstract favourites rows
	public Cursor getAllAbstractFavRows() {
		
		String where = null;
		Cursor c = db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Agenda Favourite Rows
	public Cursor getAgendaFavRow(long rowId){
		// Matches on the primary key, so the cursor has zero or one row.
		String where = KEY_AGENDA_FAVOURITE_ROWID + "=" + rowId;
		Cursor c = db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Exhibitor Favourite Rows
	public Cursor getExhibitorFavRow(long rowId){
		String where = KEY_EXHIBITOR_FAVOURITE_ROWID + "=" + rowId;
		Cursor c = db.query(true, EXHIBITOR_FAV_TABLE, ALL_EXHIBITOR_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Speaker Favourite Rows
	public Cursor getSpeakerFavRow(long rowId){
		String where = KEY_SPEAKER_FAVOURITE_ROWID + "=" + rowId;
		Cursor c = db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Session Favourite Rows
	public Cursor getSessionFavRow(long rowId){
		String where = KEY_SESSION_FAVOURITE_ROWID + "=" + rowId;
		Cursor c = db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getAbstractFavRow(long rowId) {
		String where = KEY_ABSTRACT_FAVOURITE_ROWID + "=" + rowId;
		Cursor c = db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Agenda Favourite Rows
	public Cursor getAgendaFavRowByAgendaId(String agendaId){
		String where = KEY_AGENDA_ID + "=?";
		// Matches on the item id with a bound argument. A non-empty cursor means the item is
		// already a favourite, and it may hold more than one row if the id was inserted
		// repeatedly.
		Cursor c = db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS, where, new String[] { String.valueOf(agendaId) }, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Exhibitor Favourite Rows
	public Cursor getExhibitorFavRowByExhibitorId(String exhibitorId){
		String where = KEY_EXHIBITOR_ID + "=?";
		Cursor c = db.query(true, EXHIBITOR_FAV_TABLE, ALL_EXHIBITOR_FAV_KEYS, where, new String[] { String.valueOf(exhibitorId) }, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Speaker Favourite Rows
	public Cursor getSpeakerFavRowBySpeakerId(long speakerId){
		String where = KEY_SPEAKER_ID + "=" + speakerId;
		Cursor c = db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS, where, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Session Favourite Rows
	public Cursor getSessionFavRowBySessionId(String sessionId){
		String where = KEY_SESSION_ID + "=?";
		Cursor c = db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS, where, new String[] { String.valueOf(sessionId) }, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getAbstractFavRowByAbstractId(String abstractId) {
		String where = KEY_ABSTRACT_ID + "=?";
		Cursor c = db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS, where, new String[] { String.valueOf(abstractId) }, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Agenda Favourite Rows by event id
	public Cursor getAgendaFavRowByEventId(String eventId){
		// Returns every favourite of this kind that was stored under the given event id. The
		// comparison is exact text equality, so a null event id becomes "null" through
		// String.valueOf.
		String where = KEY_AGENDA_EVENT_ID + "=?";
		Cursor c = db.query(true, AGENDA_FAV_TABLE, ALL_AGENDA_FAV_KEYS, where, new String[] { String.valueOf(eventId) }, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Exhibitor Favourite Rows by event id
	public Cursor getExhibitorFavRowByEventId(String eventId){
		String where = KEY_EXHIBITOR_EVENT_ID + "=?";
		Cursor c = db.query(true, EXHIBITOR_FAV_TABLE, ALL_EXHIBITOR_FAV_KEYS, where, new String[] { String.valueOf(eventId) }, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Speaker Favourite Rows by event id
	public Cursor getSpeakerFavRowByEventId(String eventId){
		String where = KEY_SPEAKER_EVENT_ID + "=?";
		Cursor c = db.query(true, SPEAKER_FAV_TABLE, ALL_SPEAKER_FAV_KEYS, where, new String[] { String.valueOf(eventId) }, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Session Favourite Rows by event id
	public Cursor getSessionFavRowByEventId(String eventId){
		String where = KEY_SESSION_EVENT_ID + "=?";
		Cursor c = db.query(true, SESSION_FAV_TABLE, ALL_SESSION_FAV_KEYS, where, new String[] { String.valueOf(eventId) }, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	
	//get a Abstract Favourite Rows by event id
	public Cursor getAbstractFavRowByEventId(String eventId){
		String where = KEY_ABSTRACT_EVENT_ID + "=?";
		Cursor c = db.query(true, ABSTRACT_FAV_TABLE, ALL_ABSTRACT_FAV_KEYS, where, new String[] { String.valueOf(eventId) }, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;
	}
	

	//database related helper class
	private static class DatabaseHelper extends SQLiteOpenHelper{
		
		DatabaseHelper(Context context) {
			// Passes the fixed file name and version; a null cursor factory makes SQLite use its
			// default cursors.
			super(context, FAVOURITE_DB_NAME, null, FAVOURITE_DB_VERSION);
		}

		//creating table
		@Override
		public void onCreate(SQLiteDatabase _db) {
			// Runs only when the database file does not yet exist, creating all five tables in one
			// pass.
			_db.execSQL(AGENDA_FAV_DB_CREATE_SQL);
			_db.execSQL(EXHIBITOR_FAV_DB_CREATE_SQL);
			_db.execSQL(SPEAKER_FAV_DB_CREATE_SQL);
			_db.execSQL(SESSION_FAV_DB_CREATE_SQL);
			_db.execSQL(ABSTRACT_FAV_DB_CREATE_SQL);
		}

		//updating table
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			
			// Whatever the old and new versions are, every favourites table is dropped, so all
			// saved favourites are lost. IF EXISTS keeps this from failing on a table that was
			// never created.
			_db.execSQL("DROP TABLE IF EXISTS " + AGENDA_FAV_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + EXHIBITOR_FAV_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_FAV_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SESSION_FAV_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_FAV_TABLE);
			

			// Rebuilds the empty tables with the current schema so the adapter's queries find
			// every table and column they expect.
			onCreate(_db);
		}
		
	}
	
	
}
