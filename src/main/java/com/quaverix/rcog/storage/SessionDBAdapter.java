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

/**
 * Wraps the SQLite database holding sessions and their links to agendas and speakers. Call open()
 * before any other method and close() afterwards. Every returned Cursor must be closed by the
 * caller.
 */
public class SessionDBAdapter {

    //Column names of the session tables
    public static final String KEY_TYPE_ID = "session_type_id";
    public static final String KEY_TYPE = "session_type";
    public static final String KEY_TYPE_COLOR_CODE = "session_color_code";
    public static final String KEY_ENABLE_QA = "enable_qa";
    public static final String KEY_SESSION_ROWID = "_id_session";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SESSION_TITLE = "session_title";
    public static final String KEY_SESSION_DESCRIPTION = "session_description";
    public static final String KEY_VENUE = "venue";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_SESSION_AGENDA_ROWID = "_id_session_agenda";
    public static final String KEY_SESSION_AGENDA_SESSION_ID = "session_agenda_session_id";
    public static final String KEY_SESSION_AGENDA_AGENDA_ID = "session_agenda_agenda_id";
    public static final String KEY_SESSION_SPEAKER_ROWID = "_id_session_speaker";
    public static final String KEY_SESSION_SPEAKER_SESSION_ID = "session_speaker_session_id";
    public static final String KEY_SESSION_SPEAKER_SPEAKER_ID = "session_speaker_speaker_id";

    /**
     * These indexes follow the order of ALL_SESSION_KEYS. Cursor reads use them, and
     * insertUpdateSession uses them as bind indexes, so all three must stay in step.
     */
    public static final int COL_SESSION_ROWID = 0;
    public static final int COL_SESSION_ID = 1;
    public static final int COL_SESSION_TITLE = 2;
    public static final int COL_SESSION_DESCRIPTION = 3;
    public static final int COL_VENUE = 4;
    public static final int COL_START_TIME = 5;
    public static final int COL_END_TIME = 6;
    public static final int COL_TYPE_ID = 7;
    public static final int COL_TYPE = 8;
    public static final int COL_TYPE_COLOR_CODE = 9;
    public static final int COL_ENABLE_QA = 10;

    /**
     * These follow ALL_SESSION_AGENDA_KEYS and also serve as bind indexes in
     * insertUpdateSessionAgenda: 1 for ?1, 2 for the following "?".
     */
    public static final int COL_SESSION_AGENDA_ROWID = 0;
    public static final int COL_SESSION_AGENDA_SESSION_ID = 1;
    public static final int COL_SESSION_AGENDA_AGENDA_ID = 2;

    /**
     * These follow ALL_SESSION_SPEAKER_KEYS and also serve as bind indexes in
     * insertUpdateSessionSpeaker.
     */
    public static final int COL_SESSION_SPEAKER_ROWID = 0;
    public static final int COL_SESSION_SPEAKER_SESSION_ID = 1;
    public static final int COL_SESSION_SPEAKER_SPEAKER_ID = 2;

    public static final String[] ALL_SESSION_KEYS = new String[] {KEY_SESSION_ROWID,KEY_SESSION_ID,KEY_SESSION_TITLE,KEY_SESSION_DESCRIPTION,KEY_VENUE,KEY_START_TIME,KEY_END_TIME,KEY_TYPE_ID,KEY_TYPE,KEY_TYPE_COLOR_CODE,KEY_ENABLE_QA};
    public static final String[] ALL_SESSION_AGENDA_KEYS = new String[] {KEY_SESSION_AGENDA_ROWID,KEY_SESSION_AGENDA_SESSION_ID,KEY_SESSION_AGENDA_AGENDA_ID};
    public static final String[] ALL_SESSION_SPEAKER_KEYS = new String[] {KEY_SESSION_SPEAKER_ROWID,KEY_SESSION_SPEAKER_SESSION_ID,KEY_SESSION_SPEAKER_SPEAKER_ID};

    //DataBase info:
    public static final String SESSION_DB_NAME = "sessionDb";
    public static final String SESSION_DB_TABLE = "sessionTable";
    public static final String SESSION_DB_SESSION_AGENDA_TABLE = "sessionAgendaTable";
    public static final String SESSION_DB_SESSION_SPEAKER_TABLE = "sessionSpeakerTable";

    /**
     * Raising this number makes onUpgrade drop and recreate all three tables, which loses every
     * stored row.
     */
    public static final int SESSION_DB_VERSION = 4;

    /**
     * SQLite gives "string" and "long" columns NUMERIC affinity, because the type name matches
     * none of the INT, CHAR/TEXT, BLOB or REAL rules. So numeric-looking text such as "0012" is
     * stored as the integer 12 and read back as "12". Only session_id and session_title are
     * declared text, and only those keep such values exactly as given.
     */
    private static final String SESSION_DB_CREATE_SQL =
            "create table " + SESSION_DB_TABLE
                    + " (" + KEY_SESSION_ROWID + " integer primary key autoincrement, "
                    + KEY_SESSION_ID + " text not null, "
                    + KEY_SESSION_TITLE + " text not null, "
                    + KEY_SESSION_DESCRIPTION + " string not null, "
                    + KEY_VENUE + " string not null, "
                    + KEY_START_TIME + " string not null, "
                    + KEY_END_TIME + " string not null, "
                    + KEY_TYPE_ID + " string not null, "
                    + KEY_TYPE + " string not null, "
                    + KEY_TYPE_COLOR_CODE + " string not null, "
                    + KEY_ENABLE_QA + " string not null "
                    + ");";

    private static final String SESSION_DB_SESSION_AGENDA_CREATE_SQL =
            "create table " + SESSION_DB_SESSION_AGENDA_TABLE
                    + " (" + KEY_SESSION_AGENDA_ROWID + " integer primary key autoincrement, "
                    + KEY_SESSION_AGENDA_SESSION_ID + " string not null, "
                    + KEY_SESSION_AGENDA_AGENDA_ID + " string not null "
                    + ");";

    private static final String SESSION_DB_SESSION_SPEAKER_CREATE_SQL =
            "create table " + SESSION_DB_SESSION_SPEAKER_TABLE
                    + " (" + KEY_SESSION_SPEAKER_ROWID + " integer primary key autoincrement, "
                    + KEY_SESSION_SPEAKER_SESSION_ID + " string not null, "
                    + KEY_SESSION_SPEAKER_SPEAKER_ID + " long not null "
                    + ");";

    //Context of application who uses us.
    private final Context context;

    private DatabaseHelper sessionDBHelper;
    private SQLiteDatabase db;

    /**
     * Constructor
     * @param ctx The context of application to use the database
     */
    public SessionDBAdapter(Context ctx) {
        this.context = ctx;
        // Creating the helper does not open or create the database file; that first happens in
        // open().
        sessionDBHelper = new DatabaseHelper(context);
    }

    /**
     * Open the database.
     * @return Instance of database manager
     * @throws android.database.SQLException If failed to open database
     */
    public SessionDBAdapter open() {
        // Until this runs db is null, so every other method depends on it.
        db = sessionDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Close database.
     */
    public void close() {
        // The db field still refers to the closed database, so open() must be called again before
        // further use.
        sessionDBHelper.close();
    }

    /**
     * Insert every entity item to database if not exists. Update it if already exists.
     * @param sessionList The sessions to insert or update
     * @throws android.database.SQLException
     */
    public void insertUpdateSession (ArrayList<LocalVariable.sessionObj> sessionList) {
        // The whole list is written in one transaction so the rows commit together. An empty list
        // commits nothing.
        db.beginTransaction();
        try {
            for (LocalVariable.sessionObj sessionItem: sessionList) {
                // ?1 (the session id) is used both to look up the existing row id and as the session id value
                String completeSql = "INSERT OR REPLACE INTO " + SESSION_DB_TABLE + " (" + KEY_SESSION_ROWID + "," + KEY_SESSION_ID + "," + KEY_SESSION_TITLE + "," + KEY_SESSION_DESCRIPTION + "," + KEY_VENUE + "," + KEY_START_TIME + "," + KEY_END_TIME + "," + KEY_TYPE_ID + "," + KEY_TYPE + "," + KEY_TYPE_COLOR_CODE + "," + KEY_ENABLE_QA + ") VALUES ( (SELECT " + KEY_SESSION_ROWID + " FROM " + SESSION_DB_TABLE + " WHERE " + KEY_SESSION_ID + " = ?1), ?1,?,?,?,?,?,?,?,?,?);";
                // The subquery returns the existing row id for this session id, or NULL when there is
                // none. NULL in an autoincrement primary key makes SQLite assign a new id. A matching
                // id makes REPLACE overwrite that row, so a session keeps its row id across refreshes.
                // session_id has no unique constraint, so if several rows share it the subquery picks
                // only one of them.
                SQLiteStatement statement = db.compileStatement(completeSql);
                try {
                    statement.clearBindings();
                    // The COL_ constants double as bind indexes here. SQLite numbers a bare "?" one above
                    // the highest index used so far, so after ?1 the nine placeholders become 2 through
                    // 10. These match COL_SESSION_TITLE (2) through COL_ENABLE_QA (10), and reordering the
                    // columns or the constants breaks the pairing. bindString throws
                    // IllegalArgumentException on a null value.
                    statement.bindString(COL_SESSION_ID, sessionItem.sessionId);
                    statement.bindString(COL_SESSION_TITLE, sessionItem.sessionTitle);
                    statement.bindString(COL_SESSION_DESCRIPTION, sessionItem.sessionDescription);
                    statement.bindString(COL_VENUE, sessionItem.sessionVenue);
                    statement.bindString(COL_START_TIME, sessionItem.sessionStartTime);
                    statement.bindString(COL_END_TIME, sessionItem.sessionEndTime);
                    statement.bindString(COL_TYPE_ID, sessionItem.typeId);
                    statement.bindString(COL_TYPE, sessionItem.type);
                    statement.bindString(COL_TYPE_COLOR_CODE, sessionItem.colorCode);
                    statement.bindString(COL_ENABLE_QA, sessionItem.enableQA);
                    statement.execute();
                } finally {
                    statement.close();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Insert a new entry into the database.
     * @param session_id The session ID of the new entry
     * @param session_title The session title of the new entry
     * @param session_description The session description of the new entry
     * @param vunue The session vunue of the new entry
     * @param start_time The session start time of the new entry
     * @param end_time The session end time of the new entry
     * @param typeId The session category id of the new entry
     * @param type The session category of the new entry
     * @param typeColorCode The session category color code
     * @param enableQA The Q&A flag of the new entry
     * @return It can return goodEntry, which is the row number of the inserted row. Or it can return -1 if we did not successfully insert a new entry.
     */
    public long insertSessionRow(String session_id, String session_title, String session_description, String vunue, String start_time, String end_time, String typeId, String type, String typeColorCode, String enableQA){
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SESSION_ID, session_id);
        initialValues.put(KEY_SESSION_TITLE, session_title);
        initialValues.put(KEY_SESSION_DESCRIPTION, session_description);
        initialValues.put(KEY_VENUE, vunue);
        initialValues.put(KEY_START_TIME, start_time);
        initialValues.put(KEY_END_TIME, end_time);
        initialValues.put(KEY_TYPE_ID, typeId);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_TYPE_COLOR_CODE, typeColorCode);
        initialValues.put(KEY_ENABLE_QA, enableQA);
        // No check is made for an existing session id, so repeated calls create duplicate rows.
        // SQLiteDatabase.insert returns -1 instead of throwing, for example when a null value hits
        // a not-null column.
        return db.insert(SESSION_DB_TABLE, null, initialValues);
    }

    /**
     * Insert every entity item to sessionAgenda database if not exists. Update it if already exists.
     * @param sessionList The sessions whose agenda links to insert or update
     * @throws android.database.SQLException
     */
    public void insertUpdateSessionAgenda (ArrayList<LocalVariable.sessionObj> sessionList) {
        db.beginTransaction();
        try {
            for (LocalVariable.sessionObj sessionItem: sessionList) {
                // Rows are matched by session id only, so this method keeps at most one agenda link
                // per session. A later item with the same session id overwrites the earlier agenda id,
                // even within the same list.
                String completeSql = "INSERT OR REPLACE INTO " + SESSION_DB_SESSION_AGENDA_TABLE + " (" + KEY_SESSION_AGENDA_ROWID + "," + KEY_SESSION_AGENDA_SESSION_ID + "," + KEY_SESSION_AGENDA_AGENDA_ID + ") VALUES ( (SELECT " + KEY_SESSION_AGENDA_ROWID + " FROM " + SESSION_DB_SESSION_AGENDA_TABLE + " WHERE " + KEY_SESSION_AGENDA_SESSION_ID + " = ?1), ?1,?);";
                SQLiteStatement statement = db.compileStatement(completeSql);
                statement.clearBindings();
                statement.bindString(COL_SESSION_AGENDA_SESSION_ID, sessionItem.sessionId);
                statement.bindString(COL_SESSION_AGENDA_AGENDA_ID, sessionItem.agendaId);
                statement.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Insert a new entry into the sessionAgenda database.
     * @param session_id The session ID of the new entry
     * @param agenda_id The agenda ID of the new entry
     * @return It can return goodEntry, which is the row number of the inserted row. Or it can return -1 if we did not successfully insert a new entry.
     */
    public long insertSessionAgendaRow(String session_id, String agenda_id){
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SESSION_AGENDA_SESSION_ID, session_id);
        initialValues.put(KEY_SESSION_AGENDA_AGENDA_ID, agenda_id);
        return db.insert(SESSION_DB_SESSION_AGENDA_TABLE, null, initialValues);
    }

    /**
     * Insert every entity item to sessionSpeaker database if not exists. Update it if already exists.
     * @param sessionSpeakerList The session-speaker links to insert or update
     * @throws android.database.SQLException
     */
    public void insertUpdateSessionSpeaker (ArrayList<LocalVariable.sessionSpeakerObj> sessionSpeakerList) {
        db.beginTransaction();
        try {
            for (LocalVariable.sessionSpeakerObj sessionSpeakerItem: sessionSpeakerList) {
                // Rows are matched by session and speaker id, so each speaker of a session keeps
                // its own row.
                String completeSql = "INSERT OR REPLACE INTO " + SESSION_DB_SESSION_SPEAKER_TABLE + " (" + KEY_SESSION_SPEAKER_ROWID + "," + KEY_SESSION_SPEAKER_SESSION_ID + "," + KEY_SESSION_SPEAKER_SPEAKER_ID + ") VALUES ( (SELECT " + KEY_SESSION_SPEAKER_ROWID + " FROM " + SESSION_DB_SESSION_SPEAKER_TABLE + " WHERE " + KEY_SESSION_SPEAKER_SESSION_ID + " = ?1 AND " + KEY_SESSION_SPEAKER_SPEAKER_ID + " = ?2), ?1,?2);";
                SQLiteStatement statement = db.compileStatement(completeSql);
                statement.clearBindings();
                statement.bindString(COL_SESSION_SPEAKER_SESSION_ID, sessionSpeakerItem.sessionId);
                // The NUMERIC affinity of the speaker id column stores a numeric string as an integer.
                // That lets getSessionSpeakerRowBySpeakerId compare it with a long literal.
                statement.bindString(COL_SESSION_SPEAKER_SPEAKER_ID, sessionSpeakerItem.speakerId);
                statement.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Insert a new entry into the sessionSpeaker database.
     * @param session_id The session ID of the new entry
     * @param speaker_id The speaker ID of the new entry
     * @return It can return goodEntry, which is the row number of the inserted row. Or it can return -1 if we did not successfully insert a new entry.
     */
    public long insertSessionSpeakerRow(String session_id, long speaker_id){
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SESSION_SPEAKER_SESSION_ID, session_id);
        initialValues.put(KEY_SESSION_SPEAKER_SPEAKER_ID, speaker_id);
        // The long goes into ContentValues as a number and is stored as an integer.
        return db.insert(SESSION_DB_SESSION_SPEAKER_TABLE, null, initialValues);
    }

    /**
     * Delete all records in database.
     */
    public void deleteAllItem(){
        // One unconditional delete per table clears all three tables. The deleteAll* methods below
        // each clear a single table row by row instead.
        db.delete(SESSION_DB_TABLE, null, null);
        db.delete(SESSION_DB_SESSION_AGENDA_TABLE, null, null);
        db.delete(SESSION_DB_SESSION_SPEAKER_TABLE, null, null);
    }

    /**
     * Delete an row from database.
     * @param rowId The row to delete
     * @return It will return true if successfully deleted a row, false otherwise
     */
    public boolean deleteSessionRow(long rowId) {
        String where = KEY_SESSION_ROWID +"="+rowId;
        return db.delete(SESSION_DB_TABLE, where, null) != 0;
    }

    /**
     * Delete an row from sessionAgenda database.
     * @param rowId The row to delete
     * @return It will return true if successfully deleted a row, false otherwise
     */
    public boolean deleteSessionAgendaRow(long rowId) {
        String where = KEY_SESSION_AGENDA_ROWID +"="+rowId;
        return db.delete(SESSION_DB_SESSION_AGENDA_TABLE, where, null) != 0;
    }

    /**
     * Delete an row from sessionAgenda database by agendaId.
     * @param agendaId The agendaId of the rows to delete
     * @return It will return true if successfully deleted a row, false otherwise
     */
    public boolean deleteSessionAgendaRowByAgendaId(String agendaId) {
        String where = KEY_SESSION_AGENDA_AGENDA_ID +"=?";
        // This removes every link with this agenda id, not just one, and returns true if at least
        // one row went.
        return db.delete(SESSION_DB_SESSION_AGENDA_TABLE, where, new String[] {String.valueOf(agendaId)}) != 0;
    }

    /**
     * Delete an row from sessionSpeaker database.
     * @param rowId The row to delete
     * @return It will return true if successfully deleted a row, false otherwise
     */
    public boolean deleteSessionSpeakerRow(long rowId) {
        String where = KEY_SESSION_SPEAKER_ROWID +"="+rowId;
        return db.delete(SESSION_DB_SESSION_SPEAKER_TABLE, where, null) != 0;
    }

    /**
     * Delete all session records in database.
     */
    public void deleteAllSession() {
        Cursor c = getAllSessionRows();
        // This is the position of the row id column in the cursor, 0 given ALL_SESSION_KEYS. It is
        // held as a long and cast back for getLong.
        long rowId = c.getColumnIndexOrThrow(KEY_SESSION_ROWID);
        // getAllSessionRows already moved to the first row. On an empty table moveToFirst returns
        // false and the loop is skipped.
        if (c.moveToFirst()) {
            do {
                deleteSessionRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Delete all session-agenda records in database.
     */
    public void deleteAllSessionAgenda() {
        Cursor c = getAllSessionAgendaRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SESSION_AGENDA_ROWID);
        // On an empty table moveToFirst returns false and nothing is deleted.
        if (c.moveToFirst()) {
            do {
                deleteSessionAgendaRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Delete all session-speaker records in database.
     */
    public void deleteAllSessionSpeaker() {
        Cursor c = getAllSessionSpeakerRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SESSION_SPEAKER_ROWID);
        // On an empty table moveToFirst returns false and nothing is deleted.
        if (c.moveToFirst()) {
            do {
                deleteSessionSpeakerRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Get all entries from database
     * @return contain all entries in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getAllSessionRows() {
        String where = null;
        // distinct is requested, but every row carries its unique row id, so no rows are ever
        // merged. The cursor is left on the first row, or past the end on an empty table, so
        // callers must check before reading.
        Cursor c = 	db.query(true, SESSION_DB_TABLE, ALL_SESSION_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get all entries from sessionAgenda database
     * @return contain all entries in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getAllSessionAgendaRows() {
        String where = null;
        Cursor c = 	db.query(true, SESSION_DB_SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get all entries from sessionSpeaker database
     * @return contain all entries in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getAllSessionSpeakerRows() {
        String where = null;
        Cursor c = 	db.query(true, SESSION_DB_SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get entry specified by the row.
     * @param rowId The row
     * @return Cursor pointed to the row, or empty cursor will be returned if no entry in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getSessionRow(long rowId) {
        String where = KEY_SESSION_ROWID +"="+rowId;
        // rowId is a long, so the concatenated condition is always a plain numeric comparison. A
        // missing row yields an empty cursor, not null.
        Cursor c = 	db.query(true, SESSION_DB_TABLE, ALL_SESSION_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get entry from sessionAgenda database/
     * @param rowId The row
     * @return Cursor pointed to the row, or empty cursor will be returned if no entry in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getSessionAgendaRow(long rowId) {
        String where = KEY_SESSION_AGENDA_ROWID +"="+rowId;
        Cursor c = 	db.query(true, SESSION_DB_SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get entry from sessionSpeaker database/
     * @param rowId The row
     * @return Cursor pointed to the row, or empty cursor will be returned if no entry in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getSessionSpeakerRow(long rowId) {
        String where = KEY_SESSION_SPEAKER_ROWID +"="+rowId;
        Cursor c = 	db.query(true, SESSION_DB_SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get entry specified by sessionId.
     * @param sessionId The sessionId for search
     * @return Cursor pointed to the row, or empty cursor will be returned if no entry in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getSessionRowBySessionId(String sessionId) {
        String where = KEY_SESSION_ID +"=?";
        // String.valueOf turns a null sessionId into the text "null", so such a search matches
        // only rows holding that literal.
        Cursor c = 	db.query(true, SESSION_DB_TABLE, ALL_SESSION_KEYS, where, new String[] {String.valueOf(sessionId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get entry specified by agendaId.
     * @param agendaId The agendaId for search
     * @return Cursor pointed to the row, or empty cursor will be returned if no entry in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getSessionAgendaRowByAgendaId(String agendaId) {
        String where = KEY_SESSION_AGENDA_AGENDA_ID +"=?";
        Cursor c = 	db.query(true, SESSION_DB_SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS, where, new String[] {String.valueOf(agendaId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get entry specified by sessionId.
     * @param sessionId The sessionId for search
     * @return Cursor pointed to the row, or empty cursor will be returned if no entry in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getSessionAgendaRowBySessionId(String sessionId) {
        String where = KEY_SESSION_AGENDA_SESSION_ID +"=?";
        // The bound text is compared under the column's NUMERIC affinity, so "0012" also matches a
        // stored 12.
        Cursor c = 	db.query(true, SESSION_DB_SESSION_AGENDA_TABLE, ALL_SESSION_AGENDA_KEYS, where, new String[] {String.valueOf(sessionId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get entry specified by speakerId.
     * @param speakerId The speakerId for search
     * @return Cursor pointed to the row, or empty cursor will be returned if no entry in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getSessionSpeakerRowBySpeakerId(long speakerId) {
        // The long is concatenated as a numeric literal and compared with the integers the NUMERIC
        // column holds.
        String where = KEY_SESSION_SPEAKER_SPEAKER_ID +"="+speakerId;
        Cursor c = 	db.query(true, SESSION_DB_SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Get entry specified by sessionId.
     * @param sessionId The sessionId for search
     * @return Cursor pointed to the row, or empty cursor will be returned if no entry in database
     * @throws android.database.SQLException If can not get result
     */
    public Cursor getSessionSpeakerRowBySessionId(String sessionId) {
        String where = KEY_SESSION_SPEAKER_SESSION_ID +"=?";
        Cursor c = 	db.query(true, SESSION_DB_SESSION_SPEAKER_TABLE, ALL_SESSION_SPEAKER_KEYS, where, new String[] {String.valueOf(sessionId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Update an entry specified by rowId.
     * @param rowId The row to update
     * @param session_id The new session ID
     * @param session_title The new session title
     * @param session_description The new session description
     * @param vunue The new session vunue
     * @param start_time The new start time
     * @param end_time The new end time
     * @param typeId The new session category id
     * @param type The new session category
     * @param typeColorCode The new session category color code
     * @param enableQA The new Q&A flag
     * @return It will return true if successfully updated, false otherwise.
     */
    public boolean updateSessionRow(long rowId, String session_id, String session_title, String session_description, String vunue, String start_time, String end_time, String typeId, String type, String typeColorCode, String enableQA){
        String where = KEY_SESSION_ROWID +"="+rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_SESSION_ID, session_id);
        newValues.put(KEY_SESSION_TITLE, session_title);
        newValues.put(KEY_SESSION_DESCRIPTION, session_description);
        newValues.put(KEY_VENUE, vunue);
        newValues.put(KEY_START_TIME, start_time);
        newValues.put(KEY_END_TIME, end_time);
        newValues.put(KEY_TYPE_ID, typeId);
        newValues.put(KEY_TYPE, type);
        newValues.put(KEY_TYPE_COLOR_CODE, typeColorCode);
        newValues.put(KEY_ENABLE_QA, enableQA);
        // Returns false when no row has this rowId. Nothing keeps session_id unique after the
        // update.
        return db.update(SESSION_DB_TABLE, newValues, where, null) != 0;
    }

    /**
     * Update an entry specified by rowId.
     * @param rowId The row to update
     * @param session_id The new session ID
     * @param agenda_id The new agenda ID
     * @return It will return true if successfully updated, false otherwise.
     */
    public boolean updateSessionAgendaRow(long rowId, String session_id, String agenda_id){
        String where = KEY_SESSION_AGENDA_ROWID +"="+rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_SESSION_AGENDA_SESSION_ID, session_id);
        newValues.put(KEY_SESSION_AGENDA_AGENDA_ID, agenda_id);
        return db.update(SESSION_DB_SESSION_AGENDA_TABLE, newValues, where, null) != 0;
    }

    /**
     * Update an entry specified by rowId.
     * @param rowId The row to update
     * @param session_id The new session ID
     * @param speaker_id The new speaker ID
     * @return It will return true if successfully updated, false otherwise.
     */
    public boolean updateSessionSpeakerRow(long rowId, String session_id, long speaker_id){
        String where = KEY_SESSION_SPEAKER_ROWID +"="+rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_SESSION_SPEAKER_SESSION_ID, session_id);
        newValues.put(KEY_SESSION_SPEAKER_SPEAKER_ID, speaker_id);
        return db.update(SESSION_DB_SESSION_SPEAKER_TABLE, newValues, where, null) != 0;
    }

    /**
     * Create and upgrade database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context context){
            super(context, SESSION_DB_NAME, null, SESSION_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            // This runs only when the database file does not exist yet, so later schema changes
            // must go through SESSION_DB_VERSION and onUpgrade.
            _db.execSQL(SESSION_DB_CREATE_SQL);
            _db.execSQL(SESSION_DB_SESSION_AGENDA_CREATE_SQL);
            _db.execSQL(SESSION_DB_SESSION_SPEAKER_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading application's database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data!");
            //Destroy old database:
            _db.execSQL("DROP TABLE IF EXISTS " + SESSION_DB_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + SESSION_DB_SESSION_AGENDA_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + SESSION_DB_SESSION_SPEAKER_TABLE);
            //Recreate new database:
            onCreate(_db);
        }
    }

    //Used for LogCat
    private static final String TAG = "SessionDBAdapter";
}
