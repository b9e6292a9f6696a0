package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivityFeedMiceDBAdapter {
    public static final String KEY_ACTIVITY_FEED_ROWID = "_id_feed";
    public static final String KEY_FEED_ID = "feed_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_ATTENDEE_ID = "attendee_id";
    public static final String KEY_FEED_TYPE = "feed_type";
    public static final String KEY_FEED = "feeds";
    public static final String KEY_ACTION_TIMESTAMP = "action_timestamp";
    public static final String KEY_IS_SHOWN = "is_shown";
    public static final String KEY_ATTENDEE_USERNAME = "attendee_username";
    public static final String KEY_ATTENDEE_FIRST_NAME = "attendee_first_name";
    public static final String KEY_ATTENDEE_MIDDLE_NAME = "attendee_middle_name";
    public static final String KEY_ATTENDEE_LAST_NAME = "attendee_last_name";

    public static final String KEY_FEED_MEDIA_ROWID = "_id_feed_media";
    public static final String KEY_FEED_MEDIA_ID = "feed_media_id";
    public static final String KEY_FEED_MEDIA_FEED_ID = "feed_media_feed_id";
    public static final String KEY_FEED_MEDIA_CAPTION = "feed_media_caption";
    public static final String KEY_FEED_MEDIA_MEDIA_ID = "feed_media_media_id";
    public static final String KEY_FEED_MEDIA_TYPE = "feed_media_type";
    public static final String KEY_FEED_MEDIA_TIMESTAMP = "feed_media_timestamp";
    public static final String KEY_FEED_MEDIA_IS_SHOWN = "feed_media_is_shown";

    public static final String KEY_FEED_COMMENT_ROWID = "_id_feed_comment";
    public static final String KEY_FEED_COMMENT_ID = "feed_comment_id";
    public static final String KEY_FEED_COMMENT_FEED_ID = "feed_comment_feed_id";
    public static final String KEY_FEED_COMMENT = "feed_comment";
    public static final String KEY_FEED_COMMENT_TIMESTAMP = "feed_comment_timestamp";
    public static final String KEY_FEED_COMMENT_IS_SHOWN = "feed_comment_is_shown";
    public static final String KEY_FEED_COMMENT_ATTENDEE_ID = "feed_comment_attendee_id";
    public static final String KEY_FEED_COMMENT_ATTENDEE_USERNAME = "feed_comment_username";
    public static final String KEY_FEED_COMMENT_ATTENDEE_FIRST_NAME = "feed_comment_attendee_first_name";
    public static final String KEY_FEED_COMMENT_ATTENDEE_MIDDLE_NAME = "feed_comment_attendee_middle_name";
    public static final String KEY_FEED_COMMENT_ATTENDEE_LAST_NAME = "feed_comment_attendee_last_name";

    public static final String KEY_FEED_FAV_ROWID = "_id_fav_comment";
    public static final String KEY_FEED_FAV_ID = "feed_fav_id";
    public static final String KEY_FEED_FAV_FEED_ID = "feed_fav_feed_id";
    public static final String KEY_FEED_FAV_TYPE = "feed_fav_type";
    public static final String KEY_FEED_FAV_TIMESTAMP = "feed_fav_timestamp";
    public static final String KEY_FEED_FAV_IS_SHOWN = "feed_fav_is_shown";
    public static final String KEY_FEED_FAV_ATTENDEE_ID = "feed_fav_attendee_id";
    public static final String KEY_FEED_FAV_ATTENDEE_USERNAME = "feed_fav_username";
    public static final String KEY_FEED_FAV_ATTENDEE_FIRST_NAME = "feed_fav_attendee_first_name";
    public static final String KEY_FEED_FAV_ATTENDEE_MIDDLE_NAME = "feed_fav_attendee_middle_name";
    public static final String KEY_FEED_FAV_ATTENDEE_LAST_NAME = "feed_fav_attendee_last_name";
    
    /**
     * These are positions in ALL_ACTIVITY_FEED_KEYS, which every feed query projects. Reordering
     * that array without these constants makes cursor reads return the wrong column.
     */
    public static final int COL_ACTIVITY_FEED_ROWID = 0;
    public static final int COL_FEED_ID = 1;
    public static final int COL_EVENT_ID = 2;
    public static final int COL_ATTENDEE_ID = 3;
    public static final int COL_FEED_TYPE = 4;
    public static final int COL_FEED = 5;
    public static final int COL_ACTION_TIMESTAMP = 6;
    public static final int COL_IS_SHOWN = 7;
    public static final int COL_ATTENDEE_USERNAME = 8;
    public static final int COL_ATTENDEE_FIRST_NAME = 9;
    public static final int COL_ATTENDEE_MIDDLE_NAME = 10;
    public static final int COL_ATTENDEE_LAST_NAME = 11;

    /**
     * Positions in ALL_FEED_MEDIA_KEYS. Keep both in the same order.
     */
    public static final int COL_FEED_MEDIA_ROWID = 0;
    public static final int COL_FEED_MEDIA_ID = 1;
    public static final int COL_FEED_MEDIA_FEED_ID = 2;
    public static final int COL_FEED_MEDIA_CAPTION = 3;
    public static final int COL_FEED_MEDIA_MEDIA_ID = 4;
    public static final int COL_FEED_MEDIA_TYPE = 5;
    public static final int COL_FEED_MEDIA_TIMESTAMP = 6;
    public static final int COL_FEED_MEDIA_IS_SHOWN = 7;

    /**
     * Positions in ALL_FEED_COMMENT_KEYS. Keep both in the same order.
     */
    public static final int COL_FEED_COMMENT_ROWID = 0;
    public static final int COL_FEED_COMMENT_ID = 1;
    public static final int COL_FEED_COMMENT_FEED_ID = 2;
    public static final int COL_FEED_COMMENT = 3;
    public static final int COL_FEED_COMMENT_TIMESTAMP = 4;
    public static final int COL_FEED_COMMENT_IS_SHOWN = 5;
    public static final int COL_FEED_COMMENT_ATTENDEE_ID = 6;
    public static final int COL_FEED_COMMENT_ATTENDEE_USERNAME = 7;
    public static final int COL_FEED_COMMENT_ATTENDEE_FIRST_NAME = 8;
    public static final int COL_FEED_COMMENT_ATTENDEE_MIDDLE_NAME = 9;
    public static final int COL_FEED_COMMENT_ATTENDEE_LAST_NAME = 10;

    /**
     * Positions in ALL_FEED_FAV_KEYS. Keep both in the same order.
     */
    public static final int COL_FEED_FAV_ROWID = 0;
    public static final int COL_FEED_FAV_ID = 1;
    public static final int COL_FEED_FAV_FEED_ID = 2;
    public static final int COL_FEED_FAV_TYPE = 3;
    public static final int COL_FEED_FAV_TIMESTAMP = 4;
    public static final int COL_FEED_FAV_IS_SHOWN = 5;
    public static final int COL_FEED_FAV_ATTENDEE_ID = 6;
    public static final int COL_FEED_FAV_ATTENDEE_USERNAME = 7;
    public static final int COL_FEED_FAV_ATTENDEE_FIRST_NAME = 8;
    public static final int COL_FEED_FAV_ATTENDEE_MIDDLE_NAME = 9;
    public static final int COL_FEED_FAV_ATTENDEE_LAST_NAME = 10;

    
    /**
     * The order of each array fixes the cursor column order that the COL_ constants above index.
     * The rowid comes first in each, at index 0.
     */
    public static final String[] ALL_ACTIVITY_FEED_KEYS = new String[] {KEY_ACTIVITY_FEED_ROWID, KEY_FEED_ID, KEY_EVENT_ID, KEY_ATTENDEE_ID, KEY_FEED_TYPE, KEY_FEED, KEY_ACTION_TIMESTAMP, KEY_IS_SHOWN, KEY_ATTENDEE_USERNAME, KEY_ATTENDEE_FIRST_NAME, KEY_ATTENDEE_MIDDLE_NAME, KEY_ATTENDEE_LAST_NAME};
    public static final String[] ALL_FEED_MEDIA_KEYS = new String[] {KEY_FEED_MEDIA_ROWID, KEY_FEED_MEDIA_ID, KEY_FEED_MEDIA_FEED_ID, KEY_FEED_MEDIA_CAPTION, KEY_FEED_MEDIA_MEDIA_ID, KEY_FEED_MEDIA_TYPE, KEY_FEED_MEDIA_TIMESTAMP, KEY_FEED_MEDIA_IS_SHOWN};
    public static final String[] ALL_FEED_COMMENT_KEYS = new String[] {KEY_FEED_COMMENT_ROWID, KEY_FEED_COMMENT_ID, KEY_FEED_COMMENT_FEED_ID, KEY_FEED_COMMENT, KEY_FEED_COMMENT_TIMESTAMP, KEY_FEED_COMMENT_IS_SHOWN, KEY_FEED_COMMENT_ATTENDEE_ID, KEY_FEED_COMMENT_ATTENDEE_USERNAME, KEY_FEED_COMMENT_ATTENDEE_FIRST_NAME, KEY_FEED_COMMENT_ATTENDEE_MIDDLE_NAME, KEY_FEED_COMMENT_ATTENDEE_LAST_NAME};
    public static final String[] ALL_FEED_FAV_KEYS = new String[] {KEY_FEED_FAV_ROWID, KEY_FEED_FAV_ID, KEY_FEED_FAV_FEED_ID, KEY_FEED_FAV_TYPE, KEY_FEED_FAV_TIMESTAMP, KEY_FEED_FAV_IS_SHOWN, KEY_FEED_FAV_ATTENDEE_ID, KEY_FEED_FAV_ATTENDEE_USERNAME, KEY_FEED_FAV_ATTENDEE_FIRST_NAME, KEY_FEED_FAV_ATTENDEE_MIDDLE_NAME, KEY_FEED_FAV_ATTENDEE_LAST_NAME};

    public static final String FEED_DB_INFO_TABLE = "FeedTable";
    public static final String FEED_MEDIA_DB_TABLE = "FeedMediaTable";
    public static final String FEED_COMMENT_DB_TABLE = "CommentTable";
    public static final String FEED_FAV_DB_TABLE = "FavTable";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * file is opened. A new file only runs onCreate.
     */
    public static final int FEED_DB_VERSION = 1;

    /**
     * A declared type of "string" or "datetime" gives a column NUMERIC affinity in SQLite, while
     * "text" gives TEXT affinity. Text that reads as a number may therefore be stored as a number
     * in the "string" columns. All columns except the rowid are NOT NULL.
     */
    private static final String FEED_DB_CREATE_SQL =
            "create table " + FEED_DB_INFO_TABLE + " (" + KEY_ACTIVITY_FEED_ROWID + " integer primary key autoincrement, "
                    + KEY_FEED_ID + " text not null, "
                    + KEY_EVENT_ID + " text not null, "
                    + KEY_ATTENDEE_ID + " string not null, "
                    + KEY_FEED_TYPE + " string not null, "
                    + KEY_FEED + " string not null, "
                    + KEY_ACTION_TIMESTAMP + " string not null, "
                    + KEY_IS_SHOWN + " string not null, "
                    + KEY_ATTENDEE_USERNAME + " string not null, "
                    + KEY_ATTENDEE_FIRST_NAME + " string not null, "
                    + KEY_ATTENDEE_MIDDLE_NAME + " string not null, "
                    + KEY_ATTENDEE_LAST_NAME + " string not null "
                    + ");";

    private static final String FEED_MEDIA_DB_CREATE_SQL =
            "create table " + FEED_MEDIA_DB_TABLE + " (" + KEY_FEED_MEDIA_ROWID + " integer primary key autoincrement, "
                    + KEY_FEED_MEDIA_ID + " text not null, "
                    + KEY_FEED_MEDIA_FEED_ID + " string not null, "
                    + KEY_FEED_MEDIA_CAPTION + " string not null, "
                    + KEY_FEED_MEDIA_MEDIA_ID + " string not null, "
                    + KEY_FEED_MEDIA_TYPE + " string not null, "
                    + KEY_FEED_MEDIA_TIMESTAMP + " string not null, "
                    + KEY_FEED_MEDIA_IS_SHOWN + " string not null "
                    + ");";

    private static final String FEED_COMMENT_DB_CREATE_SQL =
            "create table " + FEED_COMMENT_DB_TABLE + " (" + KEY_FEED_COMMENT_ROWID + " integer primary key autoincrement, "
                    + KEY_FEED_COMMENT_ID + " text not null, "
                    + KEY_FEED_COMMENT_FEED_ID + " string not null, "
                    + KEY_FEED_COMMENT + " string not null, "
                    + KEY_FEED_COMMENT_TIMESTAMP + " string not null, "
                    + KEY_FEED_COMMENT_IS_SHOWN + " string not null, "
                    + KEY_FEED_COMMENT_ATTENDEE_ID + " string not null, "
                    + KEY_FEED_COMMENT_ATTENDEE_USERNAME + " string not null, "
                    + KEY_FEED_COMMENT_ATTENDEE_FIRST_NAME + " string not null, "
                    + KEY_FEED_COMMENT_ATTENDEE_MIDDLE_NAME + " string not null, "
                    + KEY_FEED_COMMENT_ATTENDEE_LAST_NAME + " string not null "
                    + ");";

    private static final String FEED_FAV_DB_CREATE_SQL =
            "create table " + FEED_FAV_DB_TABLE + " (" + KEY_FEED_FAV_ROWID + " integer primary key autoincrement, "
                    + KEY_FEED_FAV_ID + " text not null, "
                    + KEY_FEED_FAV_FEED_ID + " string not null, "
                    + KEY_FEED_FAV_TYPE + " string not null, "
                    + KEY_FEED_FAV_TIMESTAMP + " datetime not null, "
                    + KEY_FEED_FAV_IS_SHOWN + " string not null, "
                    + KEY_FEED_FAV_ATTENDEE_ID + " string not null, "
                    + KEY_FEED_FAV_ATTENDEE_USERNAME + " string not null, "
                    + KEY_FEED_FAV_ATTENDEE_FIRST_NAME + " string not null, "
                    + KEY_FEED_FAV_ATTENDEE_MIDDLE_NAME + " string not null, "
                    + KEY_FEED_FAV_ATTENDEE_LAST_NAME + " string not null "
                    + ");";

    public static final String ACTIVITY_FEED_DB_NAME = "FeedDb";
    private static final String TAG = "ActivityFeedMiceDBAdapter";
    
    private DatabaseHelper feedMiceDBHelper;
    private SQLiteDatabase db;

    private final Context context;

    /**
     * Creates the four tables in one database file. This happens the first time a database is
     * requested, not when the helper is constructed.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, ACTIVITY_FEED_DB_NAME, null, FEED_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            // No foreign keys tie the tables together, so creation order does not matter. Media,
            // comment and favourite rows refer to a feed only through their text feed id column,
            // so deleting a feed row leaves them in place.
            _db.execSQL(FEED_DB_CREATE_SQL);
            _db.execSQL(FEED_MEDIA_DB_CREATE_SQL);
            _db.execSQL(FEED_COMMENT_DB_CREATE_SQL);
            _db.execSQL(FEED_FAV_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            _db.execSQL("DROP TABLE IF EXISTS " + FEED_DB_INFO_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + FEED_MEDIA_DB_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + FEED_COMMENT_DB_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + FEED_FAV_DB_TABLE);
            onCreate(_db);
        }
    }

    // constructor
    public ActivityFeedMiceDBAdapter(Context ctx) {
        // The database is not opened here. open() must run before any query or write, because db
        // stays null until then.
        this.context = ctx;
        feedMiceDBHelper = new DatabaseHelper(context);
    }

    /**
     * Open the database connection.
     *
     * @return this (self reference, allowing this to be chained in an
     * initialisation call)
     */
    public ActivityFeedMiceDBAdapter open() {
        // The first call creates the file and runs onCreate or onUpgrade as needed. It throws
        // SQLiteException if the database cannot be opened.
        db = feedMiceDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Close the database connection.
     */
    public void close() {
        // This closes the helper's database while db still refers to it. Call open() again before
        // any further use of this adapter.
        feedMiceDBHelper.close();
    }

    /**
     * Create a new activity feed row using the provided parameters. If the
     * entry is successfully created return the new rowId for that row,
     * otherwise return a -1 to indicate failure.
     */
    public long insertFeedRow(String feedId, String eventId, String attendeeId, String feedType, String feed, String time_stamp
            , String is_shown, String attendeeUsername, String attendeeFirstName, String attendeeMiddleName, String attendeeLastName) {
        // Every column is NOT NULL, so a null argument makes the insert fail.
        // SQLiteDatabase.insert logs that failure and returns -1 rather than throwing.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FEED_ID, feedId);
        initialValues.put(KEY_EVENT_ID, eventId);
        initialValues.put(KEY_ATTENDEE_ID, attendeeId);
        initialValues.put(KEY_FEED_TYPE, feedType);
        initialValues.put(KEY_FEED, feed);
        initialValues.put(KEY_ACTION_TIMESTAMP, time_stamp);
        initialValues.put(KEY_IS_SHOWN, is_shown);
        initialValues.put(KEY_ATTENDEE_USERNAME, attendeeUsername);
        initialValues.put(KEY_ATTENDEE_FIRST_NAME, attendeeFirstName);
        initialValues.put(KEY_ATTENDEE_MIDDLE_NAME, attendeeMiddleName);
        initialValues.put(KEY_ATTENDEE_LAST_NAME, attendeeLastName);

        // Returns the new _id_feed, or -1 on failure. AUTOINCREMENT means ids are never reused,
        // even after all rows are deleted.
        return db.insert(FEED_DB_INFO_TABLE, null, initialValues);
    }

    /**
     * Delete the feed row with the given rowId
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteFeedRow(long rowId) {
        // rowId is a long, so placing it in the SQL needs no quoting. The primary key matches at
        // most one row.
        String where = KEY_ACTIVITY_FEED_ROWID + "=" + rowId;
        return db.delete(FEED_DB_INFO_TABLE, where, null) != 0;
    }

    /**
     * Delete all rows in the feed, media, comment and favourite tables
     *
     */
    public void deleteAllItem() {
        // Empties all four tables with one statement each and no transaction. If one delete
        // throws, the tables before it stay emptied.
        db.delete(FEED_DB_INFO_TABLE, null, null);
        db.delete(FEED_MEDIA_DB_TABLE, null, null);
        db.delete(FEED_COMMENT_DB_TABLE, null, null);
        db.delete(FEED_FAV_DB_TABLE, null, null);
    }

    /**
     * Delete all rows in the feed table, one by one
     *
     */
    public void deleteAllFeed() {
        long rowId;
        // This issues one DELETE per row instead of a single statement. The result is the same as
        // the feed line of deleteAllItem.
        Cursor c = getAllFeedRows();
        // This throws IllegalArgumentException if the rowid column is ever dropped from
        // ALL_ACTIVITY_FEED_KEYS.
        rowId = c.getColumnIndexOrThrow(KEY_ACTIVITY_FEED_ROWID);
        // On an empty table this returns false and the loop body never runs.
        if (c.moveToFirst())
        {
            do {
                deleteFeedRow((c.getLong((int) rowId)));
            } while (c.moveToNext());
        }

        // This cursor is owned here. Cursors returned by the getters must be closed by their
        // callers.
        c.close();
    }

    /**
     * Return a Cursor over all rows in the feed table
     *
     * @return Cursor over all feed rows
     */
    public Cursor getAllFeedRows() {
        String where = null;
        // DISTINCT never merges rows here, because the unique rowid is part of every projected
        // row.
        Cursor c = 	db.query(true, FEED_DB_INFO_TABLE, ALL_ACTIVITY_FEED_KEYS,
                where, null, null, null, null, null);
        // The cursor is returned already on its first row. When nothing matches, moveToFirst has
        // returned false, so check getCount() before reading.
        if (c != null)
            c.moveToFirst();

        return c;
    }

    /**
     * Return a Cursor positioned at the feed row that matches the given rowId
     *
     * @return Cursor positioned to matching row, if found
     */
    public Cursor getFeedRow(long rowId) {
        // The primary key makes this match at most one row.
        String where = KEY_ACTIVITY_FEED_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, FEED_DB_INFO_TABLE, ALL_ACTIVITY_FEED_KEYS,
                where, null, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Return a Cursor over at most 250 feed rows of the given event
     *
     * @return Cursor positioned to the first matching row, if found
     */
    public Cursor getFeedRowByEventId(String selectedEventId) {
        String where = KEY_EVENT_ID + "=?";
        // With no ORDER BY, SQLite does not define which 250 rows come back when more match.
        // String.valueOf turns a null id into the text "null", which matches only rows storing
        // that text.
        Cursor c = 	db.query(true, FEED_DB_INFO_TABLE, ALL_ACTIVITY_FEED_KEYS,
                where, new String[] {String.valueOf(selectedEventId)}, null, null, null, "250");
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Return a Cursor over the feed rows with the given feed id
     *
     * @return Cursor positioned to the first matching row, if found
     */
    public Cursor getFeedRowByFeedId(String selectedFeedId) {
        String where = KEY_FEED_ID + "=?";
        // More than one row can share a feed id, because the column has no unique constraint.
        Cursor c = 	db.query(true, FEED_DB_INFO_TABLE, ALL_ACTIVITY_FEED_KEYS,
                where, new String[] {String.valueOf(selectedFeedId)}, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Return a Cursor over at most 250 feed rows of the given event that are
     * older than the given timestamp, newest first
     */
    public Cursor getOlderFeedRowByTimeAndEventId(String timeStamp, String eventId) {
        // The comparison is strict, so a row whose timestamp equals the given one is left out.
        // SQLite compares the stored values as they are and never parses them as dates, so every
        // timestamp must share one format whose ordering follows time order.
        String where = KEY_ACTION_TIMESTAMP + " < ?" + " AND " + KEY_EVENT_ID + " = ?";
        Cursor c = 	db.query(true, FEED_DB_INFO_TABLE, ALL_ACTIVITY_FEED_KEYS,
                where, new String[] {String.valueOf(timeStamp), String.valueOf(eventId)}, null, null,  KEY_ACTION_TIMESTAMP + " DESC", "250");
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Update the feed row using the details provided. The row to be updated is
     * specified using the rowId, and it is altered to use the value passed in
     */
    public boolean updateFeedRow(long rowId, String feedId, String eventId, String attendeeId, String feedType,
                                        String feed, String time_stamp, String is_shown, String attendeeUsername, String attendeeFirstName, String attendeeMiddleName, String attendeeLastName) {

        // Every column is overwritten, so pass the current values for fields that should not
        // change.
        String where = KEY_ACTIVITY_FEED_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_FEED_ID, feedId);
        newValues.put(KEY_EVENT_ID, eventId);
        newValues.put(KEY_ATTENDEE_ID, attendeeId);
        newValues.put(KEY_FEED_TYPE, feedType);
        newValues.put(KEY_FEED, feed);
        newValues.put(KEY_ACTION_TIMESTAMP, time_stamp);
        newValues.put(KEY_IS_SHOWN, is_shown);
        newValues.put(KEY_ATTENDEE_USERNAME, attendeeUsername);
        newValues.put(KEY_ATTENDEE_FIRST_NAME, attendeeFirstName);
        newValues.put(KEY_ATTENDEE_MIDDLE_NAME, attendeeMiddleName);
        newValues.put(KEY_ATTENDEE_LAST_NAME, attendeeLastName);

        // A null in any NOT NULL column makes update throw SQLiteConstraintException instead of
        // returning false. False means no row had this rowid.
        return db.update(FEED_DB_INFO_TABLE, newValues, where, null) != 0;
    }

    
    /**
     * Create a new activity feed media row using the provided parameters. If the
     * entry is successfully created return the new rowId for that row,
     * otherwise return a -1 to indicate failure.
     */
    public long insertFeedMediaRow(String feedMediaId, String feedId, String caption, String mediaId, String type, String timestamp
            , String isShown) {
        // NOT NULL columns make a null argument fail the insert and return -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FEED_MEDIA_ID, feedMediaId);
        initialValues.put(KEY_FEED_MEDIA_FEED_ID, feedId);
        initialValues.put(KEY_FEED_MEDIA_CAPTION, caption);
        initialValues.put(KEY_FEED_MEDIA_MEDIA_ID, mediaId);
        initialValues.put(KEY_FEED_MEDIA_TYPE, type);
        initialValues.put(KEY_FEED_MEDIA_TIMESTAMP, timestamp);
        initialValues.put(KEY_FEED_MEDIA_IS_SHOWN, isShown);
        
        return db.insert(FEED_MEDIA_DB_TABLE, null, initialValues);
    }

    /**
     * Delete the feed media row with the given rowId
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteFeedMediaRow(long rowId) {
        // Matches the _id_feed_media rowid, unlike updateFeedMediaRow, which matches
        // feed_media_id.
        String where = KEY_FEED_MEDIA_ROWID + "=" + rowId;
        return db.delete(FEED_MEDIA_DB_TABLE, where, null) != 0;
    }
    
    /**
     * Delete all rows in the feed media table, one by one
     *
     */
    public void deleteAllFeedMedia() {
        long rowId;
        // getColumnIndexOrThrow below throws if the rowid column is missing from
        // ALL_FEED_MEDIA_KEYS.
        Cursor c = getAllFeedMediaRows();
        rowId = c.getColumnIndexOrThrow(KEY_FEED_MEDIA_ROWID);
        if (c.moveToFirst())
        {
            do {
                deleteFeedMediaRow((c.getLong((int) rowId)));
            } while (c.moveToNext());
        }

        // Closing here releases the cursor. Callers of the getters close theirs.
        c.close();
    }

    /**
     * Return a Cursor over all rows in the feed media table
     *
     * @return Cursor over all feed media rows
     */
    public Cursor getAllFeedMediaRows() {
        String where = null;
        // The cursor comes back on its first row. When nothing matches, moveToFirst has returned
        // false, so check getCount() first.
        Cursor c = 	db.query(true, FEED_MEDIA_DB_TABLE, ALL_FEED_MEDIA_KEYS,
                where, null, null, null, null, null);
        if (c != null)
            c.moveToFirst();

        return c;
    }

    /**
     * Return a Cursor positioned at the feed media row that matches the given rowId
     *
     * @return Cursor positioned to matching row, if found
     */
    public Cursor getFeedMediaRow(long rowId) {
        String where = KEY_FEED_MEDIA_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, FEED_MEDIA_DB_TABLE, ALL_FEED_MEDIA_KEYS,
                where, null, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Return a Cursor over the feed media rows of the given feed
     *
     * @return Cursor positioned to the first matching row, if found
     */
    public Cursor getFeedMediaRowByFeedId(String feedId) {
        String where = KEY_FEED_MEDIA_FEED_ID + "=?";
        // Any number of media rows can share a feed id. A null feedId is bound as the text "null".
        Cursor c = 	db.query(true, FEED_MEDIA_DB_TABLE, ALL_FEED_MEDIA_KEYS,
                where, new String[] {String.valueOf(feedId)}, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Return a Cursor over the feed media rows with the given media id
     *
     * @return Cursor positioned to the first matching row, if found
     */
    public Cursor getFeedMediaRowByMediaId(String mediaId) {
        // This filters on feed_media_id (the server's media row id), not on feed_media_media_id.
        String where = KEY_FEED_MEDIA_ID + "=?";
        Cursor c = 	db.query(true, FEED_MEDIA_DB_TABLE, ALL_FEED_MEDIA_KEYS,
                where, new String[] {String.valueOf(mediaId)}, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Update the feed media row using the details provided. The row to be
     * updated is the one whose rowid equals the given rowId
     */
    public boolean updateFeedMediaRow(long rowId, String mediaId, String feedId, String caption, String mediaMediaId, String type, String timestamp, String isShown) {

        String where = KEY_FEED_MEDIA_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_FEED_MEDIA_ID, mediaId);
        newValues.put(KEY_FEED_MEDIA_FEED_ID, feedId);
        newValues.put(KEY_FEED_MEDIA_CAPTION, caption);
        newValues.put(KEY_FEED_MEDIA_MEDIA_ID, mediaMediaId);
        newValues.put(KEY_FEED_MEDIA_TYPE, type);
        newValues.put(KEY_FEED_MEDIA_TIMESTAMP, timestamp);
        newValues.put(KEY_FEED_MEDIA_IS_SHOWN, isShown);

        return db.update(FEED_MEDIA_DB_TABLE, newValues, where, null) != 0;
    }

    
    /**
     * Create a new feed comment row using the provided parameters. If the
     * entry is successfully created return the new rowId for that row,
     * otherwise return a -1 to indicate failure.
     */
    public long insertFeedCommentRow(String commentId, String feedId, String comment, String timestamp
            , String isShown, String attendeeId, String attendeeUsername, String attendeeFirstName
            , String attendeeMiddleName, String attendeeLastName) {
        // NOT NULL columns make a null argument fail the insert and return -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FEED_COMMENT_ID, commentId);
        initialValues.put(KEY_FEED_COMMENT_FEED_ID, feedId);
        initialValues.put(KEY_FEED_COMMENT, comment);
        initialValues.put(KEY_FEED_COMMENT_TIMESTAMP, timestamp);
        initialValues.put(KEY_FEED_COMMENT_IS_SHOWN, isShown);
        initialValues.put(KEY_FEED_COMMENT_ATTENDEE_ID, attendeeId);
        initialValues.put(KEY_FEED_COMMENT_ATTENDEE_USERNAME, attendeeUsername);
        initialValues.put(KEY_FEED_COMMENT_ATTENDEE_FIRST_NAME, attendeeFirstName);
        initialValues.put(KEY_FEED_COMMENT_ATTENDEE_MIDDLE_NAME, attendeeMiddleName);
        initialValues.put(KEY_FEED_COMMENT_ATTENDEE_LAST_NAME, attendeeLastName);
        
        return db.insert(FEED_COMMENT_DB_TABLE, null, initialValues);
    }

    /**
     * Delete the feed comment row with the given rowId
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteFeedCommentRow(long rowId) {
        // The primary key matches at most one comment row.
        String where = KEY_FEED_COMMENT_ROWID + "=" + rowId;
        return db.delete(FEED_COMMENT_DB_TABLE, where, null) != 0;
    }
    
    /**
     * Delete all rows in the feed comment table, one by one
     *
     */
    public void deleteAllFeedComment() {
        long rowId;
        Cursor c = getAllFeedCommentRows();
        // Throws IllegalArgumentException if the rowid column leaves ALL_FEED_COMMENT_KEYS.
        rowId = c.getColumnIndexOrThrow(KEY_FEED_COMMENT_ROWID);
        if (c.moveToFirst())
        {
            do {
                deleteFeedCommentRow((c.getLong((int) rowId)));
            } while (c.moveToNext());
        }

        c.close();
    }

    /**
     * Return a Cursor over all rows in the feed comment table
     *
     * @return Cursor over all feed comment rows
     */
    public Cursor getAllFeedCommentRows() {
        String where = null;
        // The cursor comes back on its first row. When nothing matches, moveToFirst has returned
        // false, so check getCount() first.
        Cursor c = 	db.query(true, FEED_COMMENT_DB_TABLE, ALL_FEED_COMMENT_KEYS,
                where, null, null, null, null, null);
        if (c != null)
            c.moveToFirst();

        return c;
    }

    /**
     * Return a Cursor positioned at the feed comment row that matches the given rowId
     *
     * @return Cursor positioned to matching row, if found
     */
    public Cursor getFeedCommentRow(long rowId) {
        String where = KEY_FEED_COMMENT_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, FEED_COMMENT_DB_TABLE, ALL_FEED_COMMENT_KEYS,
                where, null, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Return a Cursor over the feed comment rows of the given feed
     *
     * @return Cursor positioned to the first matching row, if found
     */
    public Cursor getFeedCommentRowByFeedId(String feedId) {
        String where = KEY_FEED_COMMENT_FEED_ID + "=?";
        // Comments of one feed come back in no defined order, because there is no ORDER BY.
        Cursor c = 	db.query(true, FEED_COMMENT_DB_TABLE, ALL_FEED_COMMENT_KEYS,
                where, new String[] {String.valueOf(feedId)}, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Return a Cursor over the feed comment rows with the given comment id
     *
     * @return Cursor positioned to the first matching row, if found
     */
    public Cursor getFeedCommentRowByCommentId(String commentId) {
        String where = KEY_FEED_COMMENT_ID + "=?";
        // Comment ids have no unique constraint, so more than one row can match.
        Cursor c = 	db.query(true, FEED_COMMENT_DB_TABLE, ALL_FEED_COMMENT_KEYS,
                where, new String[] {String.valueOf(commentId)}, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Update the feed comment row using the details provided. The row to be updated is
     * specified using the rowId, and it is altered to use the value passed in
     */
    public boolean updateFeedCommentRow(long rowId, String commentId, String feedId, String comment
            , String timestamp, String isShown, String attendeeId, String attendeeUsername
            , String attendeeFirstName, String attendeeMiddleName, String attendeeLastName) {

        // Every column is replaced. A null in a NOT NULL column throws SQLiteConstraintException.
        String where = KEY_FEED_COMMENT_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_FEED_COMMENT_ID, commentId);
        newValues.put(KEY_FEED_COMMENT_FEED_ID, feedId);
        newValues.put(KEY_FEED_COMMENT, comment);
        newValues.put(KEY_FEED_COMMENT_TIMESTAMP, timestamp);
        newValues.put(KEY_FEED_COMMENT_IS_SHOWN, isShown);
        newValues.put(KEY_FEED_COMMENT_ATTENDEE_ID, attendeeId);
        newValues.put(KEY_FEED_COMMENT_ATTENDEE_USERNAME, attendeeUsername);
        newValues.put(KEY_FEED_COMMENT_ATTENDEE_FIRST_NAME, attendeeFirstName);
        newValues.put(KEY_FEED_COMMENT_ATTENDEE_MIDDLE_NAME, attendeeMiddleName);
        newValues.put(KEY_FEED_COMMENT_ATTENDEE_LAST_NAME, attendeeLastName);

        return db.update(FEED_COMMENT_DB_TABLE, newValues, where, null) != 0;
    }

    
    /**
     * Create a new feed favourite row using the provided parameters. If the
     * entry is successfully created return the new rowId for that row,
     * otherwise return a -1 to indicate failure.
     */
    public long insertFeedFavRow(String favId, String feedId, String type, String timestamp
            , String isShown, String attendeeId, String attendeeUsername, String attendeeFirstName
            , String attendeeMiddleName, String attendeeLastName) {
        // The timestamp is stored in a "datetime" column, which has NUMERIC affinity. A null
        // argument fails the insert and returns -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FEED_FAV_ID, favId);
        initialValues.put(KEY_FEED_FAV_FEED_ID, feedId);
        initialValues.put(KEY_FEED_FAV_TYPE, type);
        initialValues.put(KEY_FEED_FAV_TIMESTAMP, timestamp);
        initialValues.put(KEY_FEED_FAV_IS_SHOWN, isShown);
        initialValues.put(KEY_FEED_FAV_ATTENDEE_ID, attendeeId);
        initialValues.put(KEY_FEED_FAV_ATTENDEE_USERNAME, attendeeUsername);
        initialValues.put(KEY_FEED_FAV_ATTENDEE_FIRST_NAME, attendeeFirstName);
        initialValues.put(KEY_FEED_FAV_ATTENDEE_MIDDLE_NAME, attendeeMiddleName);
        initialValues.put(KEY_FEED_FAV_ATTENDEE_LAST_NAME, attendeeLastName);

        return db.insert(FEED_FAV_DB_TABLE, null, initialValues);
    }

    /**
     * Delete the feed favourite row with the given rowId
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteFeedFavRow(long rowId) {
        // The primary key matches at most one favourite row.
        String where = KEY_FEED_FAV_ROWID + "=" + rowId;
        return db.delete(FEED_FAV_DB_TABLE, where, null) != 0;
    }
    
    /**
     * Delete all rows in the feed favourite table, one by one
     *
     */
    public void deleteAllFeedFav() {
        long rowId;
        Cursor c = getAllFeedFavRows();
        // Throws IllegalArgumentException if the rowid column leaves ALL_FEED_FAV_KEYS.
        rowId = c.getColumnIndexOrThrow(KEY_FEED_FAV_ROWID);
        if (c.moveToFirst())
        {
            do {
                deleteFeedFavRow((c.getLong((int) rowId)));
            } while (c.moveToNext());
        }

        c.close();
    }

    /**
     * Return a Cursor over all rows in the feed favourite table
     *
     * @return Cursor over all feed favourite rows
     */
    public Cursor getAllFeedFavRows() {
        String where = null;
        // The cursor comes back on its first row. When nothing matches, moveToFirst has returned
        // false, so check getCount() first.
        Cursor c = 	db.query(true, FEED_FAV_DB_TABLE, ALL_FEED_FAV_KEYS,
                where, null, null, null, null, null);
        if (c != null)
            c.moveToFirst();

        return c;
    }

    /**
     * Return a Cursor positioned at the feed favourite row that matches the given rowId
     *
     * @return Cursor positioned to matching row, if found
     */
    public Cursor getFeedFavRow(long rowId) {
        String where = KEY_FEED_FAV_ROWID + "=" + rowId;
        Cursor c = 	db.query(true, FEED_FAV_DB_TABLE, ALL_FEED_FAV_KEYS,
                where, null, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Return a Cursor over the feed favourite rows of the given feed
     *
     * @return Cursor positioned to the first matching row, if found
     */
    public Cursor getFeedFavRowByFeedId(String feedId) {
        String where = KEY_FEED_FAV_FEED_ID + "=?";
        Cursor c = 	db.query(true, FEED_FAV_DB_TABLE, ALL_FEED_FAV_KEYS,
                where, new String[] {String.valueOf(feedId)}, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Return a Cursor over the feed favourite rows with the given favourite id
     *
     * @return Cursor positioned to the first matching row, if found
     */
    public Cursor getFeedFavRowByFavId(String favId) {
        String where = KEY_FEED_FAV_ID + "=?";
        Cursor c = 	db.query(true, FEED_FAV_DB_TABLE, ALL_FEED_FAV_KEYS,
                where, new String[] {String.valueOf(favId)}, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Return a Cursor over the feed favourite rows of the given feed and attendee
     *
     * @return Cursor positioned to the first matching row, if found
     */
    public Cursor getFeedFavRowByFeedIdAndAttendeeId(String feedId, String attendeeId) {
        // Both conditions must match. Nothing stops several favourite rows from sharing one feed
        // and attendee pair, so the cursor can hold more than one row.
        String where = KEY_FEED_FAV_FEED_ID + "=?"
                + " AND " + KEY_FEED_FAV_ATTENDEE_ID + "=?";
        Cursor c = 	db.query(true, FEED_FAV_DB_TABLE, ALL_FEED_FAV_KEYS,
                where, new String[] {String.valueOf(feedId), String.valueOf(attendeeId)}, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Update the feed favourite row using the details provided. The row to be updated is
     * specified using the rowId, and it is altered to use the value passed in
     */
    public boolean updateFeedFavRow(long rowId, String favId, String feedId, String type, String timestamp
            , String isShown, String attendeeId, String attendeeUsername, String attendeeFirstName
            , String attendeeMiddleName, String attendeeLastName) {

        // Every column is replaced. A null in a NOT NULL column throws SQLiteConstraintException
        // instead of returning false.
        String where = KEY_FEED_FAV_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();

        newValues.put(KEY_FEED_FAV_ID, favId);
        newValues.put(KEY_FEED_FAV_FEED_ID, feedId);
        newValues.put(KEY_FEED_FAV_TYPE, type);
        newValues.put(KEY_FEED_FAV_TIMESTAMP, timestamp);
        newValues.put(KEY_FEED_FAV_IS_SHOWN, isShown);
        newValues.put(KEY_FEED_FAV_ATTENDEE_ID, attendeeId);
        newValues.put(KEY_FEED_FAV_ATTENDEE_USERNAME, attendeeUsername);
        newValues.put(KEY_FEED_FAV_ATTENDEE_FIRST_NAME, attendeeFirstName);
        newValues.put(KEY_FEED_FAV_ATTENDEE_MIDDLE_NAME, attendeeMiddleName);
        newValues.put(KEY_FEED_FAV_ATTENDEE_LAST_NAME, attendeeLastName);

        return db.update(FEED_FAV_DB_TABLE, newValues, where, null) != 0;
    }
}
