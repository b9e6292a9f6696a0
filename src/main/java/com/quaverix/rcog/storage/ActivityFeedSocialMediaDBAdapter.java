/*
 * Stores feed items from three social sources in three SQLite tables of one database, with insert,
 * update, delete and query methods for each table. Callers build the adapter, call open() to get
 * the writable database kept in db, use the row methods, then call close(). The private
 * DatabaseHelper creates the tables the first time the database is opened, and drops and recreates
 * them when the schema version rises. Query methods return cursors already moved to their first
 * row, with columns in the order of the ALL_*_KEYS arrays, so the COL_* indices can be used on
 * them directly.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivityFeedSocialMediaDBAdapter {
	private static final String TAG = "ActivityFeedDBAdapter";

	public static final String SOCIAL_FEED_DB_NAME = "socialFeedDb";
	/**
	 * Passed to the helper; raising it makes the next open() run onUpgrade, which drops all three
	 * tables and every stored row.
	 */
	public static final int SOCIAL_FEED_VERSION = 4;

	// twitter table
	public static final String TWITTER_TABLE = "twitterTable";
	public static final String KEY_TWITTER_ROWID = "_id_twitter_row";
	public static final String KEY_TWITTER_ID = "twitter_id";
	public static final String KEY_TWITTER_CREATED_TIME = "twitter_created_time";
	public static final String KEY_TWITTER_CREATOR = "twitter_creator";
	public static final String KEY_TWITTER_UPDATE_TIME = "twitter_update_time";
	public static final String KEY_TWITTER_EVENT_ID = "twitter_event_id";
	public static final String KEY_TWITTER_TEXT = "twitter_text";
	public static final String KEY_TIWTTER_IMAGE_URL = "twitter_image_url";
	public static final String KEY_TWITTER_USER_PHOTO_URL = "twitter_user_photo_url";
	public static final String KEY_TWITTER_CREATOR_SCREEN_NAME = "twitter_creator_screenname";
	/**
	 * These indices match the positions in ALL_TWITTER_KEYS, which every twitter query uses as its
	 * projection, so getString(COL_TWITTER_TEXT) reads index 6; reordering one list without the
	 * other makes reads return the wrong column.
	 */
	public static final int COL_TWITTER_ROWID = 0;
	public static final int COL_TWITTER_ID = 1;
	public static final int COL_TWITTER_CREATED_TIME = 2;
	public static final int COL_TWITTER_CREATOR = 3;
	public static final int COL_TWITTER_UPDATE_TIME = 4;
	public static final int COL_TWITTER_EVENT_ID = 5;
	public static final int COL_TWITTER_TEXT = 6;
	public static final int COL_TWITTER_IMAGE_URL = 7;
	public static final int COL_TWITTER_USER_PHOTO_URL = 8;
	public static final int COL_TWITTER_CREATOR_SCREEN_NAME = 9;
	/**
	 * Projection for all twitter queries; its order defines the COL_TWITTER_* indices above.
	 */
	public static final String[] ALL_TWITTER_KEYS = { KEY_TWITTER_ROWID,
			KEY_TWITTER_ID, KEY_TWITTER_CREATED_TIME, KEY_TWITTER_CREATOR,
			KEY_TWITTER_UPDATE_TIME, KEY_TWITTER_EVENT_ID, KEY_TWITTER_TEXT,
			KEY_TIWTTER_IMAGE_URL, KEY_TWITTER_USER_PHOTO_URL,
			KEY_TWITTER_CREATOR_SCREEN_NAME };
	/**
	 * Every column except the autoincrement row id is not null, so a null argument to insert or
	 * update breaks a constraint: insert reports it as -1, while update lets the SQLite exception
	 * propagate.
	 */
	private static final String TWITTER_CREATE_SQL = "create table "
			+ TWITTER_TABLE + " (" + KEY_TWITTER_ROWID
			+ " integer primary key autoincrement, " + KEY_TWITTER_ID
			+ " text not null, " + KEY_TWITTER_CREATED_TIME
			+ " text not null, " + KEY_TWITTER_CREATOR
			+ " string not null, " + KEY_TWITTER_UPDATE_TIME
			+ " string not null, " + KEY_TWITTER_EVENT_ID
			+ " string not null, " + KEY_TWITTER_TEXT
			+ " string not null, " + KEY_TIWTTER_IMAGE_URL
			+ " string not null, " + KEY_TWITTER_USER_PHOTO_URL
			+ " string not null, " + KEY_TWITTER_CREATOR_SCREEN_NAME
			+ " string not null );";

	// youtube table
	public static final String YOUTUBE_TABLE = "youtubeTable";
	public static final String KEY_YOUTUBE_ROWID = "_id_youtube_row";
	public static final String KEY_YOUTUBE_ID = "youtube_id";
	public static final String KEY_YOUTUBE_TITLE = "youtube_title";
	public static final String KEY_YOUTUBE_DESCRIPTION = "youtube_description";
	public static final String KEY_YOUTUBE_CREATE_TIME = "youtube_create_time";
	public static final String KEY_YOUTUBE_COVER = "youtube_cover";
	public static final String KEY_YOUTUBE_EVENT_ID = "youtube_event_id";
	public static final String KEY_YOUTUBE_UPDATE_TIME = "youtube_update_time";
	/**
	 * Positions in ALL_YOUTUBE_KEYS, the projection of every youtube query; both lists must change
	 * together.
	 */
	public static final int COL_YOUTUBE_ROWID = 0;
	public static final int COL_YOUTUBE_ID = 1;
	public static final int COL_YOUTUBE_TITLE = 2;
	public static final int COL_YOUTUBE_DESCRIPTION = 3;
	public static final int COL_YOUTUBE_CREATE_TIME = 4;
	public static final int COL_YOUTUBE_COVER = 5;
	public static final int COL_YOUTUBE_EVENT_ID = 6;
	public static final int COL_YOUTUBE_UPDATE_TIME = 7;
	public static final String[] ALL_YOUTUBE_KEYS = { KEY_YOUTUBE_ROWID,
			KEY_YOUTUBE_ID, KEY_YOUTUBE_TITLE, KEY_YOUTUBE_DESCRIPTION,
			KEY_YOUTUBE_CREATE_TIME, KEY_YOUTUBE_COVER, KEY_YOUTUBE_EVENT_ID,
			KEY_YOUTUBE_UPDATE_TIME };
	/**
	 * Same not-null rule as the twitter table: only the row id may be left to SQLite.
	 */
	private static final String YOUTUBE_CREATE_SQL = "create table "
			+ YOUTUBE_TABLE + " (" + KEY_YOUTUBE_ROWID
			+ " integer primary key autoincrement, " + KEY_YOUTUBE_ID
			+ " text not null, " + KEY_YOUTUBE_TITLE + " text not null, "
			+ KEY_YOUTUBE_DESCRIPTION + " string not null, "
			+ KEY_YOUTUBE_CREATE_TIME + " string not null, " + KEY_YOUTUBE_COVER
			+ " string not null, " + KEY_YOUTUBE_EVENT_ID
			+ " string not null, " + KEY_YOUTUBE_UPDATE_TIME
			+ " string not null );";

	// instagram table
	public static final String INSTAGRAM_TABLE = "instagramTable";
	public static final String KEY_INSTAGRAM_ROWID = "_id_instagram_row";
	public static final String KEY_INSTAGRAM_ID = "instagram_id";
	public static final String KEY_INSTAGRAM_IMAGE_URL = "instagram_image_url";
	public static final String KEY_INSTAGRAM_CREATE_TIME = "instagram_create_time";
	public static final String KEY_INSTAGRAM_CAPTION = "instagram_caption";
	public static final String KEY_INSTAGRAM_EVENT_ID = "instagram_event_id";
	public static final String KEY_INSTAGRAM_UPDATE_TIME = "instagram_update_time";
	public static final String KEY_INSTAGRAM_LINK = "instagram_link";
	/**
	 * Positions in ALL_INSTAGRAM_KEYS, the projection of every instagram query; both lists must
	 * change together.
	 */
	public static final int COL_INSTAGRAM_ROWID = 0;
	public static final int COL_INSTAGRAM_ID = 1;
	public static final int COL_INSTAGRAM_IMAGE_URL = 2;
	public static final int COL_INSTAGRAM_CREATE_TIME = 3;
	public static final int COL_INSTAGRAM_CAPTION = 4;
	public static final int COL_INSTAGRAM_EVENT_ID = 5;
	public static final int COL_INSTAGRAM_UPDATE_TIME = 6;
	public static final int COL_INSTAGRAM_LINK = 7;
	public static final String[] ALL_INSTAGRAM_KEYS = { KEY_INSTAGRAM_ROWID,
			KEY_INSTAGRAM_ID, KEY_INSTAGRAM_IMAGE_URL,
			KEY_INSTAGRAM_CREATE_TIME, KEY_INSTAGRAM_CAPTION,
			KEY_INSTAGRAM_EVENT_ID, KEY_INSTAGRAM_UPDATE_TIME,
			KEY_INSTAGRAM_LINK };
	/**
	 * Same not-null rule as the other two tables.
	 */
	private static final String INSTAGRAM_CREATE_SQL = "create table "
			+ INSTAGRAM_TABLE + " (" + KEY_INSTAGRAM_ROWID
			+ " integer primary key autoincrement, " + KEY_INSTAGRAM_ID
			+ " text not null, " + KEY_INSTAGRAM_IMAGE_URL + " text not null, "
			+ KEY_INSTAGRAM_CREATE_TIME + " string not null, "
			+ KEY_INSTAGRAM_CAPTION + " string not null, "
			+ KEY_INSTAGRAM_EVENT_ID + " string not null, "
			+ KEY_INSTAGRAM_UPDATE_TIME + " string not null, "
			+ KEY_INSTAGRAM_LINK + " string not null );";

	// ---the context of this application---
	private final Context context;

	/**
	 * Made in the constructor and kept for the adapter's lifetime; open() and close() both go
	 * through it.
	 */
	private DatabaseHelper socialFeedDBHelper;
	/**
	 * Null until open() runs; every row method dereferences it, so calling one first throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase db;

	// ---constructor---
	public ActivityFeedSocialMediaDBAdapter(Context ctx) {
		this.context = ctx;
		// Building the helper does not touch the file; the database and its tables come into being
		// on the first open().
		socialFeedDBHelper = new DatabaseHelper(context);
	}

	/**
	 * getWritableDatabase runs onCreate on first use or onUpgrade when the stored version is below
	 * SOCIAL_FEED_VERSION; returning this allows new ActivityFeedSocialMediaDBAdapter(ctx).open()
	 * in one expression.
	 */
	public ActivityFeedSocialMediaDBAdapter open() {
		db = socialFeedDBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// db still holds the closed database afterwards, so row methods fail until open() is
		// called again.
		socialFeedDBHelper.close();
	}

	// insert new row
	// twitter table
	public long insertTwitterRow(String twitter_id, String twitter_create_time,
			String twitter_creator, String twitter_update_time,
			String twitter_event_id, String twitter_text, String image_url,
			String user_photo_url, String creator_screenname) {
		// Every non-id column is filled; the result is the new _id_twitter_row value, or -1 when
		// the insert fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TWITTER_ID, twitter_id);
		initialValues.put(KEY_TWITTER_CREATED_TIME, twitter_create_time);
		initialValues.put(KEY_TWITTER_CREATOR, twitter_creator);
		initialValues.put(KEY_TWITTER_UPDATE_TIME, twitter_update_time);
		initialValues.put(KEY_TWITTER_EVENT_ID, twitter_event_id);
		initialValues.put(KEY_TWITTER_TEXT, twitter_text);
		initialValues.put(KEY_TIWTTER_IMAGE_URL, image_url);
		initialValues.put(KEY_TWITTER_USER_PHOTO_URL, user_photo_url);
		initialValues.put(KEY_TWITTER_CREATOR_SCREEN_NAME, creator_screenname);
		return db.insert(TWITTER_TABLE, null, initialValues);
	}

	// delete a row
	public boolean deleteTwitterRow(long rowId) {
		// rowId is a long, so plain concatenation gives e.g. "_id_twitter_row=5" and no bound
		// arguments are needed.
		String where = KEY_TWITTER_ROWID + "=" + rowId;
		// delete returns the count of removed rows, at most one since the id is the primary key,
		// so true means the row existed.
		return db.delete(TWITTER_TABLE, where, null) != 0;
	}

	/**
	 * Empties all three tables but keeps their schemas; the three deletes run separately, not in
	 * one transaction.
	 */
	public void deleteAllItem() {
		db.delete(TWITTER_TABLE, null, null);
		db.delete(YOUTUBE_TABLE, null, null);
		db.delete(INSTAGRAM_TABLE, null, null);
	}

	// get all rows
	public Cursor getAllTwitterRows() {
		String where = null;
		// distinct is true, but the row id in the projection makes each row unique already; with
		// no order clause, row order is whatever SQLite yields.
		Cursor c = db.query(true, TWITTER_TABLE, ALL_TWITTER_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			// The cursor is left on its first row; on an empty table moveToFirst returns false and
			// nothing can be read, and a caller loop starting with moveToNext would skip the first
			// row.
			c.moveToFirst();
		}
		return c;
	}

	// get a row
	public Cursor getTwitterRow(long rowId) {
		// Matches the primary key, so the cursor holds zero or one row.
		String where = KEY_TWITTER_ROWID + "=" + rowId;
		Cursor c = db.query(true, TWITTER_TABLE, ALL_TWITTER_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// get rows with eventId
	public Cursor getTwitterRowByEventId(String selectedEventId) {
		// A non-null id is bound as a parameter; a null id produces "twitter_event_id=null", which
		// SQL never evaluates as true, so the cursor comes back empty.
		String where = KEY_TWITTER_EVENT_ID + (selectedEventId == null ? "=null" : "=?");
		String[] whereArgs = selectedEventId == null ? null : new String[] { selectedEventId };
		Cursor c = db.query(true, TWITTER_TABLE, ALL_TWITTER_KEYS, where, whereArgs,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// update a row
	public boolean updateTwitterRow(long rowId, String twitter_id,
			String twitter_create_time, String twitter_creator,
			String twitter_update_time, String twitter_event_id,
			String twitter_text, String image_url, String user_photo_url,
			String creator_screenname) {
		// Overwrites all nine data columns of the row; the result is false when no row has this
		// rowId.
		String where = KEY_TWITTER_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_TWITTER_ID, twitter_id);
		newValues.put(KEY_TWITTER_CREATED_TIME, twitter_create_time);
		newValues.put(KEY_TWITTER_CREATOR, twitter_creator);
		newValues.put(KEY_TWITTER_UPDATE_TIME, twitter_update_time);
		newValues.put(KEY_TWITTER_EVENT_ID, twitter_event_id);
		newValues.put(KEY_TWITTER_TEXT, twitter_text);
		newValues.put(KEY_TIWTTER_IMAGE_URL, image_url);
		newValues.put(KEY_TWITTER_USER_PHOTO_URL, user_photo_url);
		newValues.put(KEY_TWITTER_CREATOR_SCREEN_NAME, creator_screenname);
		return db.update(TWITTER_TABLE, newValues, where, null) != 0;
	}

	// youtube table
	// insert new row
	public long insertYoutubeRow(String youtube_id, String youtube_title,
			String youtube_description, String youtube_create_time,
			String youtube_cover, String youtube_event_id,
			String youtube_update_time) {
		// Returns the new _id_youtube_row, or -1 when the insert fails, for instance on a null
		// argument.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_YOUTUBE_ID, youtube_id);
		initialValues.put(KEY_YOUTUBE_TITLE, youtube_title);
		initialValues.put(KEY_YOUTUBE_DESCRIPTION, youtube_description);
		initialValues.put(KEY_YOUTUBE_CREATE_TIME, youtube_create_time);
		initialValues.put(KEY_YOUTUBE_COVER, youtube_cover);
		initialValues.put(KEY_YOUTUBE_EVENT_ID, youtube_event_id);
		initialValues.put(KEY_YOUTUBE_UPDATE_TIME, youtube_update_time);
		return db.insert(YOUTUBE_TABLE, null, initialValues);
	}

	// delete a row
	public boolean deleteYoutubeRow(long rowId) {
		// Numeric id concatenated into the clause, e.g. "_id_youtube_row=12"; true only when that
		// row existed.
		String where = KEY_YOUTUBE_ROWID + "=" + rowId;
		return db.delete(YOUTUBE_TABLE, where, null) != 0;
	}

	// get all rows
	public Cursor getAllYoutubeRows() {
		String where = null;
		// Cursor comes back on its first row, or before it when the table is empty.
		Cursor c = db.query(true, YOUTUBE_TABLE, ALL_YOUTUBE_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// get a row
	public Cursor getYoutubeRow(long rowId) {
		// Primary-key match, so zero or one row.
		String where = KEY_YOUTUBE_ROWID + "=" + rowId;
		Cursor c = db.query(true, YOUTUBE_TABLE, ALL_YOUTUBE_KEYS, where, null,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// get rows with eventId
	public Cursor getYoutubeRowByEventId(String selectedEventId) {
		// Null input compares against SQL NULL and matches no row; other values are bound as "?"
		// arguments.
		String where = KEY_YOUTUBE_EVENT_ID + (selectedEventId == null ? "=null" : "=?");
		String[] whereArgs = selectedEventId == null ? null : new String[] { selectedEventId };
		Cursor c = db.query(true, YOUTUBE_TABLE, ALL_YOUTUBE_KEYS, where, whereArgs,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// update a row
	public boolean updateYoutubeRow(long rowId, String youtube_id,
			String youtube_title, String youtube_description,
			String youtube_create_time, String youtube_cover,
			String youtube_event_id, String youtube_update_time) {
		// Replaces all seven data columns; false when rowId matches nothing.
		String where = KEY_YOUTUBE_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_YOUTUBE_ID, youtube_id);
		newValues.put(KEY_YOUTUBE_TITLE, youtube_title);
		newValues.put(KEY_YOUTUBE_DESCRIPTION, youtube_description);
		newValues.put(KEY_YOUTUBE_CREATE_TIME, youtube_create_time);
		newValues.put(KEY_YOUTUBE_COVER, youtube_cover);
		newValues.put(KEY_YOUTUBE_EVENT_ID, youtube_event_id);
		newValues.put(KEY_YOUTUBE_UPDATE_TIME, youtube_update_time);
		return db.update(YOUTUBE_TABLE, newValues, where, null) != 0;
	}

	// instagram table
	public long insertInstagramRow(String instagram_id,
			String instagram_image_url, String instagram_create_time,
			String instagram_caption, String instagram_event_id,
			String instagram_update_time, String instagram_link) {
		// Returns the new _id_instagram_row, or -1 when the insert fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_INSTAGRAM_ID, instagram_id);
		initialValues.put(KEY_INSTAGRAM_IMAGE_URL, instagram_image_url);
		initialValues.put(KEY_INSTAGRAM_CREATE_TIME, instagram_create_time);
		initialValues.put(KEY_INSTAGRAM_CAPTION, instagram_caption);
		initialValues.put(KEY_INSTAGRAM_EVENT_ID, instagram_event_id);
		initialValues.put(KEY_INSTAGRAM_UPDATE_TIME, instagram_update_time);
		initialValues.put(KEY_INSTAGRAM_LINK, instagram_link);
		return db.insert(INSTAGRAM_TABLE, null, initialValues);
	}

	// delete a row
	public boolean deleteInstagramRow(long rowId) {
		// True only when a row with this id was removed.
		String where = KEY_INSTAGRAM_ROWID + "=" + rowId;
		return db.delete(INSTAGRAM_TABLE, where, null) != 0;
	}

	// get all rows
	public Cursor getAllInstagramRows() {
		String where = null;
		// Cursor comes back on its first row, or before it when the table is empty.
		Cursor c = db.query(true, INSTAGRAM_TABLE, ALL_INSTAGRAM_KEYS, where,
				null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// get a row
	public Cursor getInstagramRow(long rowId) {
		// Primary-key match, so zero or one row.
		String where = KEY_INSTAGRAM_ROWID + "=" + rowId;
		Cursor c = db.query(true, INSTAGRAM_TABLE, ALL_INSTAGRAM_KEYS, where,
				null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// get rows with eventId
	public Cursor getInstagramRowByEventId(String selectedEventId) {
		// Null input matches no row; other values are bound as a parameter rather than
		// concatenated.
		String where = KEY_INSTAGRAM_EVENT_ID + (selectedEventId == null ? "=null" : "=?");
		String[] whereArgs = selectedEventId == null ? null : new String[] { selectedEventId };
		Cursor c = db.query(true, INSTAGRAM_TABLE, ALL_INSTAGRAM_KEYS, where,
				whereArgs, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	// update a row
	public boolean updateInstagramRow(long rowId, String instagram_id,
			String instagram_image_url, String instagram_create_time,
			String instagram_caption, String instagram_event_id,
			String instagram_update_time, String instagram_link) {
		// Replaces all seven data columns; false when rowId matches nothing.
		String where = KEY_INSTAGRAM_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_INSTAGRAM_ID, instagram_id);
		newValues.put(KEY_INSTAGRAM_IMAGE_URL, instagram_image_url);
		newValues.put(KEY_INSTAGRAM_CREATE_TIME, instagram_create_time);
		newValues.put(KEY_INSTAGRAM_CAPTION, instagram_caption);
		newValues.put(KEY_INSTAGRAM_EVENT_ID, instagram_event_id);
		newValues.put(KEY_INSTAGRAM_UPDATE_TIME, instagram_update_time);
		newValues.put(KEY_INSTAGRAM_LINK, instagram_link);
		return db.update(INSTAGRAM_TABLE, newValues, where, null) != 0;
	}

	/**
	 * Ties the database name and version together; SQLiteOpenHelper compares the stored version
	 * with SOCIAL_FEED_VERSION on open to pick onCreate or onUpgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, SOCIAL_FEED_DB_NAME, null, SOCIAL_FEED_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The three tables have no links to each other, so their creation order does not
			// matter.
			db.execSQL(TWITTER_CREATE_SQL); // create twitter table
			db.execSQL(YOUTUBE_CREATE_SQL); // create youtube table
			db.execSQL(INSTAGRAM_CREATE_SQL); // create instagram table
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF EXISTS lets the upgrade run even when a table is missing; opening a version 3
			// file with version 4 ends with all three tables empty.
			db.execSQL("DROP TABLE IF EXISTS " + TWITTER_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + YOUTUBE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + INSTAGRAM_TABLE);
			// Reuses the fresh-install statements so upgraded and new databases share one schema.
			onCreate(db);
		}
	}
}
