/*
 * Keeps event data in a local SQLite database with three tables: one row per event holding
 * attendee profile and display settings, a list of disabled modules tagged with an event id, and
 * splash-screen entries keyed by a branding id. A caller builds the adapter, calls open() to get
 * the writable database that every other method shares through the db field, does its reads and
 * writes, then calls close(). Each query returns a cursor already moved to its first row, and the
 * caller must close that cursor. Any change of schema version drops and recreates all three
 * tables, so stored rows do not survive an upgrade.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One instance wraps one helper and, after open(), one writable database handle. It is not usable
 * until open() has run.
 */
public class EventDBAdapter 
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_DETECT_IBEACON = "detect_ibeacon";
	public static final String KEY_IBEACON_RANGE_FREQ = "ibeacon_range_freq";
	public static final String KEY_EVENT_TITLE = "event_title";
	public static final String KEY_EVENT_LOCATION = "event_location";
	public static final String KEY_EVENT_START_DATE = "event_start_date";
	public static final String KEY_EVENT_END_DATE = "event_end_date";
	public static final String KEY_EVENT_ICON = "event_icon";
	public static final String KEY_EVENT_BANNER = "event_banner";
	public static final String KEY_EVENT_ATTENDEE_ID = "eventAttendeeID";
	public static final String KEY_EVENT_ATTENDEE_FIRSTNAME = "attendeeFirstName";
	public static final String KEY_EVENT_ATTENDEE_MIDDLENAME = "attendeeMiddleName";
	public static final String KEY_EVENT_ATTENDEE_LASTNAME = "attendeeLastName";
	public static final String KEY_EVENT_ATTENDEE_USERNAME = "attendeeUsername";
	public static final String KEY_EVENT_ATEENDEE_COMPANY_NAME = "attendeeCompanyName";
	public static final String KEY_EVENT_ATTENDEE_COUNTRY = "attendeeCountry";
	public static final String KEY_EVENT_ATTENDEE_REG_TYPE = "attendeeRegType";
	public static final String KEY_EVENT_ATTENDEE_ATTENDEE_CODE = "attendeeCode";
	public static final String KEY_EVENT_HOME_PAGE = "event_home_page";
	public static final String KEY_EVENT_WEBSITE = "event_website";
	public static final String KEY_EVENT_SOCIAL_MATCHING_SEND_REQUEST = "sendRequestInSocialMatching";
	public static final String KEY_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST = "receiveRequestInSocialMatching";
	public static final String KEY_EVENT_AR_FILE_ID = "event_ar_file_id";
	public static final String KEY_EVENT_AR_FILE_PATH = "event_ar_file";
	public static final String KEY_EVENT_AR_TIMESTAMP = "event_ar_time_stamp";
	public static final String KEY_EVENT_LONGITUDE = "event_longitude";
	public static final String KEY_EVENT_LATITUDE = "event_latitude";
	public static final String KEY_EVENT_PLACE_NAME = "event_place_name";
	public static final String KEY_EVENT_THEME_COLOR = "event_theme_color";
	public static final String KEY_EVENT_BACKGROUND_IMAGE = "event_background_image";
	public static final String KEY_EVENT_ATTENDEE_PHOTO = "attendeePhoto";	
	public static final String KEY_EVENT_SOCIAL_MEDIA = "event_social_media";
	public static final String KEY_EVENT_ASK_QUESTION_AS_ANONYMOUS = "event_ask_question_as_anonymous";
	public static final String KEY_EVENT_ATTENDEE_BADGE_NAME = "attendee_badge_name";
	
	/**
	 * These indices are positions in ALL_KEYS, not the order in which the KEY constants are
	 * declared. For example, COL_EVENT_ATTENDEE_PHOTO is 19 because the photo key is the twentieth
	 * entry of ALL_KEYS, even though its constant is declared after the background image. To add a
	 * column, change ALL_KEYS, these indices, the create SQL and the version together.
	 */
	public static final int COL_ROWID = 0;
	public static final int COL_EVENT_ID = 1;
	public static final int COL_DETECT_IBEACON = 2;
	public static final int COL_IBEACON_RANGE_FREQ = 3;
	public static final int COL_EVENT_TITLE = 4;
	public static final int COL_EVENT_LOCATION = 5;
	public static final int COL_EVENT_START_DATE = 6;
	public static final int COL_EVENT_END_DATE = 7;
	public static final int COL_EVENT_ICON = 8;
	public static final int COL_EVENT_BANNER = 9;
	public static final int COL_EVENT_ATTENDEE_ID = 10;
	public static final int COL_EVENT_ATTENDEE_FIRSTNAME = 11;
	public static final int COL_EVENT_ATTENDEE_MIDDLENAME = 12;
	public static final int COL_EVENT_ATTENDEE_LASTNAME = 13;
	public static final int COL_EVENT_ATTENDEE_USERNAME = 14;
	public static final int COL_EVENT_ATEENDEE_COMPANY_NAME = 15;
	public static final int COL_EVENT_ATTENDEE_COUNTRY = 16;
	public static final int COL_EVENT_ATTENDEE_REG_TYPE = 17;
	public static final int COL_EVENT_ATTENDEE_ATTENDEE_CODE = 18;
	public static final int COL_EVENT_ATTENDEE_PHOTO = 19;
	public static final int COL_EVENT_HOME_PAGE = 20;
	public static final int COL_EVENT_WEBSITE = 21;
	public static final int COL_EVENT_SOCIAL_MATCHING_SEND_REQUEST = 22;
	public static final int COL_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST = 23;
	public static final int COL_EVENT_AR_FILE_ID = 24;
	public static final int COL_EVENT_AR_FILE_PATH = 25;
	public static final int COL_EVENT_AR_TIMESTAMP = 26;
	public static final int COL_EVENT_LONGITUDE = 27;
	public static final int COL_EVENT_LATITUDE = 28;
	public static final int COL_EVENT_PLACE_NAME = 29;
	public static final int COL_EVENT_THEME_COLOR = 30;
	public static final int COL_EVENT_BACKGROUND_IMAGE = 31;
	public static final int COL_EVENT_SOCIAL_MEDIA = 32;
	public static final int COL_EVENT_ASK_QUESTION_AS_ANONYMOUS = 33;
	public static final int COL_EVENT_ATTENDEE_BADGE_NAME = 34;
	
	/**
	 * Every info-table query uses this array as its projection, so its order fixes which index
	 * each COL_ constant reads from a cursor.
	 */
	public static final String[] ALL_KEYS = new String[] {
		KEY_ROWID, 
		KEY_EVENT_ID, 
		KEY_DETECT_IBEACON,
		KEY_IBEACON_RANGE_FREQ,
		KEY_EVENT_TITLE,
		KEY_EVENT_LOCATION,
		KEY_EVENT_START_DATE,
		KEY_EVENT_END_DATE,
		KEY_EVENT_ICON,
		KEY_EVENT_BANNER,
		KEY_EVENT_ATTENDEE_ID,
		KEY_EVENT_ATTENDEE_FIRSTNAME,
		KEY_EVENT_ATTENDEE_MIDDLENAME,
		KEY_EVENT_ATTENDEE_LASTNAME,
		KEY_EVENT_ATTENDEE_USERNAME,
		KEY_EVENT_ATEENDEE_COMPANY_NAME,
		KEY_EVENT_ATTENDEE_COUNTRY,
		KEY_EVENT_ATTENDEE_REG_TYPE,
		KEY_EVENT_ATTENDEE_ATTENDEE_CODE,
		KEY_EVENT_ATTENDEE_PHOTO,
		KEY_EVENT_HOME_PAGE,
		KEY_EVENT_WEBSITE,
		KEY_EVENT_SOCIAL_MATCHING_SEND_REQUEST,
		KEY_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST,
		KEY_EVENT_AR_FILE_ID,
		KEY_EVENT_AR_FILE_PATH,
		KEY_EVENT_AR_TIMESTAMP,
		KEY_EVENT_LONGITUDE,
		KEY_EVENT_LATITUDE,
		KEY_EVENT_PLACE_NAME,
		KEY_EVENT_THEME_COLOR,
		KEY_EVENT_BACKGROUND_IMAGE,
		KEY_EVENT_SOCIAL_MEDIA,
		KEY_EVENT_ASK_QUESTION_AS_ANONYMOUS,
		KEY_EVENT_ATTENDEE_BADGE_NAME
		};
	
	/**
	 * The row id column is named differently from the info table's _id, so the COL_DISABLE_MODULE_
	 * and COL_SPLASH_ indices only apply to cursors built with ALL_DISABLE_KEYS and
	 * ALL_SPLASH_KEYS.
	 */
	public static final String KEY_DISABLE_MODULE_ROWID = "_id_disable_module";
	public static final String KEY_DISABLE_MODULE_EVNET_ID = "disable_module_event_id";
	public static final String KEY_DISABLE_MODULE_ID = "disable_module_id";
	public static final String KEY_DISABLE_MODULE_NAME = "disable_module_name";
	
	public static final int COL_DISABLE_MODULE_ROWID = 0;
	public static final int COL_DISABLE_MODULE_EVNET_ID = 1;
	public static final int COL_DISABLE_MODULE_ID = 2;
	public static final int COL_DISABLE_MODULE_NAME = 3;
	
	public static final String[] ALL_DISABLE_KEYS = new String[] {KEY_DISABLE_MODULE_ROWID, KEY_DISABLE_MODULE_EVNET_ID, KEY_DISABLE_MODULE_ID, KEY_DISABLE_MODULE_NAME};
	
	public static final String KEY_SPLASH_ROWID = "_id_splash";
	public static final String KEY_SPLASH_BRANDING_ID = "branding_id";
	public static final String KEY_SPLASH_IMAGE_URL = "image_url";
	public static final String KEY_SPLASH_TIME_OUT = "time_out";
	
	public static final int COL_SPLASH_ROWID = 0;
	public static final int COL_SPLASH_BRANDING_ID = 1;
	public static final int COL_SPLASH_IMAGE_URL = 2;
	public static final int COL_SPLASH_TIME_OUT = 3;
	
	public static final String[] ALL_SPLASH_KEYS = new String[] {KEY_SPLASH_ROWID, KEY_SPLASH_BRANDING_ID, KEY_SPLASH_IMAGE_URL, KEY_SPLASH_TIME_OUT};
	
	public static final String EVENT_DISABLE_MODULE_TABLE = "eventDisableModuleTable";
	public static final String EVENT_SPLASH_TABLE = "eventSplashTable";
	
	public static final String EVENT_DB_INFO_TABLE = "EventInfoTable";
	
	private static final String TAG = "EventDBAdapter";
	
	public static final String EVENT_DB_NAME = "EventDb";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which wipes every table.
	 */
	public static final int EVENT_DB_VERSION = 11;
	/**
	 * Columns declared as "string" get NUMERIC affinity under SQLite's type rules, so text that
	 * looks like a number may be stored as a number. Every column is not null, so an insert or
	 * update that passes a null value is rejected.
	 */
	private static final String EVENT_DB_CREATE_SQL = 
		"create table " + EVENT_DB_INFO_TABLE 
		+ " (" + KEY_ROWID + " integer primary key autoincrement, "
		+ KEY_EVENT_ID + " text not null, "
		+ KEY_DETECT_IBEACON + " string not null, "
		+ KEY_IBEACON_RANGE_FREQ + " string not null, "
		+ KEY_EVENT_TITLE + " string not null, "
		+ KEY_EVENT_LOCATION + " string not null, "
		+ KEY_EVENT_START_DATE + " string not null, "
		+ KEY_EVENT_END_DATE + " string not null, "
		+ KEY_EVENT_ICON + " string not null, "
		+ KEY_EVENT_BANNER + " string not null, "
		+ KEY_EVENT_ATTENDEE_ID + " string not null, "
		+ KEY_EVENT_ATTENDEE_FIRSTNAME + " string not null, "
		+ KEY_EVENT_ATTENDEE_MIDDLENAME + " string not null, "
		+ KEY_EVENT_ATTENDEE_LASTNAME + " string not null, "
		+ KEY_EVENT_ATTENDEE_USERNAME + " string not null, "
		+ KEY_EVENT_ATEENDEE_COMPANY_NAME + " string not null, "
		+ KEY_EVENT_ATTENDEE_COUNTRY + " string not null, "
		+ KEY_EVENT_ATTENDEE_REG_TYPE + " string not null, "
		+ KEY_EVENT_ATTENDEE_ATTENDEE_CODE + " string not null, "
		+ KEY_EVENT_ATTENDEE_PHOTO + " string not null, "
		+ KEY_EVENT_HOME_PAGE + " string not null, "
		+ KEY_EVENT_WEBSITE + " string not null, "
		+ KEY_EVENT_SOCIAL_MATCHING_SEND_REQUEST + " string not null, "
		+ KEY_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST + " string not null, "
		+ KEY_EVENT_AR_FILE_ID + " string not null, "
		+ KEY_EVENT_AR_FILE_PATH + " string not null, "
		+ KEY_EVENT_AR_TIMESTAMP + " string not null, "
		+ KEY_EVENT_LONGITUDE + " string not null, "
		+ KEY_EVENT_LATITUDE + " string not null, "
		+ KEY_EVENT_PLACE_NAME + " string not null, "
		+ KEY_EVENT_THEME_COLOR + " string not null, "
		+ KEY_EVENT_BACKGROUND_IMAGE + " string not null, "
		+ KEY_EVENT_SOCIAL_MEDIA + " string not null, "
		+ KEY_EVENT_ASK_QUESTION_AS_ANONYMOUS + " string not null, "
		+ KEY_EVENT_ATTENDEE_BADGE_NAME + " string not null );";
	
	private static final String EVENT_DISABLE_MODULE_CREATE_SQL = "create table " + EVENT_DISABLE_MODULE_TABLE
		+ " (" + KEY_DISABLE_MODULE_ROWID + " integer primary key autoincrement, "
		+ KEY_DISABLE_MODULE_EVNET_ID + " text not null, "
		+ KEY_DISABLE_MODULE_ID + " string not null, "
		+ KEY_DISABLE_MODULE_NAME + " string not null );";
	
	/**
	 * The time_out column is declared integer and is filled from an int parameter, unlike the
	 * string-typed columns elsewhere.
	 */
	private static final String SPLASH_CREATE_SQL = "create table " + EVENT_SPLASH_TABLE
		+ " (" + KEY_SPLASH_ROWID + " integer primary key autoincrement, "
		+ KEY_SPLASH_BRANDING_ID + " text not null, "
		+ KEY_SPLASH_IMAGE_URL + " string not null, "
		+ KEY_SPLASH_TIME_OUT + " integer not null );";
	
	private DatabaseHelper eventDBHelper;
	/**
	 * This stays null until open() runs, so calling any data method before open() throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Building the helper does not touch the database file; SQLiteOpenHelper defers creating or
	 * upgrading it until getWritableDatabase is called in open().
	 */
	public EventDBAdapter(Context ctx)
	{
		eventDBHelper = new DatabaseHelper(ctx);
	}
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, EVENT_DB_NAME, null, EVENT_DB_VERSION);
		}

		/**
		 * Runs once, when the database file has no schema yet, and creates all three tables in a
		 * single pass.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db) 
		{
			_db.execSQL(EVENT_DB_CREATE_SQL);
			_db.execSQL(EVENT_DISABLE_MODULE_CREATE_SQL);
			_db.execSQL(SPLASH_CREATE_SQL);
		}
		
		/**
		 * Does not migrate step by step: whatever the old version was, all three tables are
		 * dropped and rebuilt from the current create SQL, so all stored rows are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) 
		{
			_db.execSQL("DROP TABLE IF EXISTS " + EVENT_DB_INFO_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + EVENT_DISABLE_MODULE_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + EVENT_SPLASH_TABLE);
			onCreate(_db);			
		}
	}
	/**
	 * May create or upgrade the database on first call, which runs onCreate or onUpgrade. Returns
	 * this so a caller can chain it onto the constructor.
	 */
	public EventDBAdapter open()
	{
		db = eventDBHelper.getWritableDatabase();
		return this;
	}
	/**
	 * Closes the helper's database. The db field keeps pointing at the closed handle, so open()
	 * must be called again before further use.
	 */
	public void close()
	{
		eventDBHelper.close();
	}
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example when any
	 * argument is null and breaks a not null constraint.
	 */
	public long insertRow(String event_id, String detect_ibeacon, String ibeacon_range_freq, String event_title, String event_location,
			String event_start_date, String event_end_date, String event_icon, String event_banner,
			String event_att_id, String event_att_first_name, String event_att_middle_name, String event_att_last_name,
			String event_att_username, String event_att_company_name, String event_att_country, String event_att_reg_type,
			String event_att_attCode, String event_home_page, String event_website, String event_social_media,
			String sendRequestInSocialMatching, String receiveRequestInSocialMatching,
			String ar_file_id, String ar_file_path, String ar_file_timestamp, String latitude, String longitude,
			String place_name, String themeColor, String backgroundImage, String event_attendee_photo, String badge_name)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EVENT_ID, event_id);
		initialValues.put(KEY_DETECT_IBEACON, detect_ibeacon);
		initialValues.put(KEY_IBEACON_RANGE_FREQ, ibeacon_range_freq);
		initialValues.put(KEY_EVENT_TITLE, event_title);
		initialValues.put(KEY_EVENT_LOCATION, event_location);
		initialValues.put(KEY_EVENT_START_DATE, event_start_date);
		initialValues.put(KEY_EVENT_END_DATE, event_end_date);
		initialValues.put(KEY_EVENT_ICON, event_icon);
		initialValues.put(KEY_EVENT_BANNER, event_banner);
		initialValues.put(KEY_EVENT_ATTENDEE_ID, event_att_id);
		initialValues.put(KEY_EVENT_ATTENDEE_FIRSTNAME, event_att_first_name);
		initialValues.put(KEY_EVENT_ATTENDEE_MIDDLENAME, event_att_middle_name);
		initialValues.put(KEY_EVENT_ATTENDEE_LASTNAME, event_att_last_name);
		initialValues.put(KEY_EVENT_ATTENDEE_USERNAME, event_att_username);
		initialValues.put(KEY_EVENT_ATEENDEE_COMPANY_NAME, event_att_company_name);
		initialValues.put(KEY_EVENT_ATTENDEE_COUNTRY, event_att_country);
		initialValues.put(KEY_EVENT_ATTENDEE_REG_TYPE, event_att_reg_type);
		initialValues.put(KEY_EVENT_ATTENDEE_ATTENDEE_CODE, event_att_attCode);
		initialValues.put(KEY_EVENT_HOME_PAGE, event_home_page);
		initialValues.put(KEY_EVENT_WEBSITE, event_website);
		initialValues.put(KEY_EVENT_SOCIAL_MATCHING_SEND_REQUEST, sendRequestInSocialMatching);
		initialValues.put(KEY_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST, receiveRequestInSocialMatching);
		initialValues.put(KEY_EVENT_AR_FILE_ID, ar_file_id);
		initialValues.put(KEY_EVENT_AR_FILE_PATH, ar_file_path);
		initialValues.put(KEY_EVENT_AR_TIMESTAMP, ar_file_timestamp);
		// The parameters come as latitude then longitude, but values are stored by key. ALL_KEYS
		// lists longitude first, so read them back through COL_EVENT_LATITUDE and
		// COL_EVENT_LONGITUDE, not by parameter order.
		initialValues.put(KEY_EVENT_LATITUDE, latitude);
		initialValues.put(KEY_EVENT_LONGITUDE, longitude);
		initialValues.put(KEY_EVENT_PLACE_NAME, place_name);
		initialValues.put(KEY_EVENT_THEME_COLOR, themeColor);
		initialValues.put(KEY_EVENT_BACKGROUND_IMAGE, backgroundImage);
		initialValues.put(KEY_EVENT_ATTENDEE_PHOTO, event_attendee_photo);
		initialValues.put(KEY_EVENT_SOCIAL_MEDIA, event_social_media);
		// The anonymous-question flag always starts as "no". updateRow leaves it alone, so only
		// updateQuestionAnonymousSelection changes it afterwards.
		initialValues.put(KEY_EVENT_ASK_QUESTION_AS_ANONYMOUS, "no");
		initialValues.put(KEY_EVENT_ATTENDEE_BADGE_NAME, badge_name);
		return db.insert(EVENT_DB_INFO_TABLE, null, initialValues);
	}
	public boolean deleteRow(long rowId)
	{
		// The id is a long, so it is concatenated without quoting. For example, rowId 7 gives the
		// clause "_id=7". Returns true when at least one row was removed.
		String where = KEY_ROWID + "=" + rowId;
		return db.delete(EVENT_DB_INFO_TABLE, where, null) != 0;
	}
	/**
	 * Clears the info and disable-module tables in one call but keeps the splash table.
	 */
	public void deleteAllItem()
	{
		db.delete(EVENT_DB_INFO_TABLE, null, null);
		db.delete(EVENT_DISABLE_MODULE_TABLE, null, null);
	}
	/**
	 * Empties only the info table, issuing one delete per row id taken from a cursor over all
	 * rows. The cursor is closed at the end.
	 */
	public void deleteAll()
	{
		Cursor c = getAllRows();
		// The column index is an int held in a long and cast back when it is read.
		long rowId = c.getColumnIndexOrThrow(KEY_ROWID);
		// getAllRows has already moved to the first row. moveToFirst returns false on an empty
		// table, so the loop is skipped.
		if(c.moveToFirst())
		{
			do
			{
				deleteRow(c.getLong((int) rowId));
			}while(c.moveToNext());
		}
		c.close();
	}
	/**
	 * DISTINCT has no effect here because _id is unique in each row. When the table is empty the
	 * cursor stays before the first row, so callers must check its count or position before
	 * reading.
	 */
	public Cursor getAllRows()
	{
		String where = null;
		Cursor c = db.query(true, EVENT_DB_INFO_TABLE, ALL_KEYS, where, null, null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	/**
	 * Matches at most one row because _id is the primary key. An unknown id gives an empty cursor
	 * rather than null.
	 */
	public Cursor getRow(long rowId)
	{
		String where = KEY_ROWID + "=" + rowId;
		Cursor cur = db.query(true, EVENT_DB_INFO_TABLE, ALL_KEYS, where, null, null, null, null, null);
		if(cur != null)
		{
			cur.moveToFirst();
		}
		return cur;
	}
	
	/**
	 * event_id has no unique constraint, so several rows can match. The cursor starts on the first
	 * one.
	 */
	public Cursor getRowByEventId(String eventId)
	{
		// bound as an argument; a null id matches nothing since the column is not null
		String where = eventId == null ? KEY_EVENT_ID + " IS NULL" : KEY_EVENT_ID + "=?";
		// The IS NULL clause has no placeholder, so no argument array is passed with it.
		String[] whereArgs = eventId == null ? null : new String[] {eventId};
		Cursor cur = db.query(true, EVENT_DB_INFO_TABLE, ALL_KEYS, where, whereArgs, null, null, null, null);
		if(cur != null)
		{
			cur.moveToFirst();
		}
		return cur;
	}
	
	/**
	 * Returns false when no row has this id. The new value is stored as given, with no check
	 * against "no" or any other set of values.
	 */
	public boolean updateQuestionAnonymousSelection(long rowId, String askAsAnonymous)
	{
		String where = KEY_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_EVENT_ASK_QUESTION_AS_ANONYMOUS, askAsAnonymous);
		return db.update(EVENT_DB_INFO_TABLE, newValues, where, null) != 0;
	}
	
	/**
	 * Overwrites every column except _id and the anonymous-question flag. The flag therefore
	 * survives updates. Returns false when no row has the given id.
	 */
	public boolean updateRow(long rowId, String event_id, String detect_ibeacon, String ibeacon_range_freq, String event_title, String event_location,
			String event_start_date, String event_end_date, String event_icon, String event_banner,
			String event_att_id, String event_att_first_name, String event_att_middle_name, String event_att_last_name,
			String event_att_username, String event_att_company_name, String event_att_country, String event_att_reg_type,
			String event_att_attCode, String event_home_page, String event_website, String event_social_media,
			String sendRequestInSocialMatching, String receiveRequestInSocialMatching, 
			String ar_file_id, String ar_file_path, String ar_file_timestamp,  String latitude, String longitude,
			String place_name, String themeColor, String backgroundImage, String event_attendee_photo, String badge_name)
	{
		String where = KEY_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_EVENT_ID, event_id);
		newValues.put(KEY_DETECT_IBEACON, detect_ibeacon);
		newValues.put(KEY_IBEACON_RANGE_FREQ, ibeacon_range_freq);
		newValues.put(KEY_EVENT_TITLE, event_title);
		newValues.put(KEY_EVENT_LOCATION, event_location);
		newValues.put(KEY_EVENT_START_DATE, event_start_date);
		newValues.put(KEY_EVENT_END_DATE, event_end_date);
		newValues.put(KEY_EVENT_ICON, event_icon);
		newValues.put(KEY_EVENT_BANNER, event_banner);
		newValues.put(KEY_EVENT_ATTENDEE_ID, event_att_id);
		newValues.put(KEY_EVENT_ATTENDEE_FIRSTNAME, event_att_first_name);
		newValues.put(KEY_EVENT_ATTENDEE_MIDDLENAME, event_att_middle_name);
		newValues.put(KEY_EVENT_ATTENDEE_LASTNAME, event_att_last_name);
		newValues.put(KEY_EVENT_ATTENDEE_USERNAME, event_att_username);
		newValues.put(KEY_EVENT_ATEENDEE_COMPANY_NAME, event_att_company_name);
		newValues.put(KEY_EVENT_ATTENDEE_COUNTRY, event_att_country);
		newValues.put(KEY_EVENT_ATTENDEE_REG_TYPE, event_att_reg_type);
		newValues.put(KEY_EVENT_ATTENDEE_ATTENDEE_CODE, event_att_attCode);
		newValues.put(KEY_EVENT_HOME_PAGE, event_home_page);
		newValues.put(KEY_EVENT_WEBSITE, event_website);
		newValues.put(KEY_EVENT_SOCIAL_MATCHING_SEND_REQUEST, sendRequestInSocialMatching);
		newValues.put(KEY_EVENT_SOCIAL_MATCHING_RECEIVE_REQUEST, receiveRequestInSocialMatching);
		newValues.put(KEY_EVENT_AR_FILE_ID, ar_file_id);
		newValues.put(KEY_EVENT_AR_FILE_PATH, ar_file_path);
		newValues.put(KEY_EVENT_AR_TIMESTAMP, ar_file_timestamp);
		newValues.put(KEY_EVENT_LATITUDE, latitude);
		newValues.put(KEY_EVENT_LONGITUDE, longitude);
		newValues.put(KEY_EVENT_PLACE_NAME, place_name);
		newValues.put(KEY_EVENT_THEME_COLOR, themeColor);
		newValues.put(KEY_EVENT_BACKGROUND_IMAGE, backgroundImage);
		newValues.put(KEY_EVENT_ATTENDEE_PHOTO, event_attendee_photo);
		newValues.put(KEY_EVENT_SOCIAL_MEDIA, event_social_media);
		newValues.put(KEY_EVENT_ATTENDEE_BADGE_NAME, badge_name);
		return db.update(EVENT_DB_INFO_TABLE, newValues, where, null) != 0;
	}

	
	
	
	
	//**********************************************************
	//Disable Module table
	public long insertDisableModuleRow(String event_id, String module_id, String module_name)
	{
		// Returns the new row id, or -1 if the insert fails. Nothing prevents the same module from
		// being inserted twice for one event.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DISABLE_MODULE_EVNET_ID, event_id);
		initialValues.put(KEY_DISABLE_MODULE_ID, module_id);
		initialValues.put(KEY_DISABLE_MODULE_NAME, module_name);
		return db.insert(EVENT_DISABLE_MODULE_TABLE, null, initialValues);
	}
	
	/**
	 * Same effect as a delete with no where clause, but execSQL reports no row count.
	 * deleteAllItem already clears this table along with the info table.
	 */
	public void deleteAllDisableModuleRecord()
	{
		db.execSQL("delete from " + EVENT_DISABLE_MODULE_TABLE);
	}
	
	public boolean deleteDisableModuleRow(long rowId)
	{
		String where = KEY_DISABLE_MODULE_ROWID + "=" + rowId;
		// Returns true when a row with this id existed and was removed.
		return db.delete(EVENT_DISABLE_MODULE_TABLE, where, null) != 0;
	}
	public Cursor getAllDisableModuleRows()
	{
		String where = null;
		// DISTINCT keeps every row, since the row id column is unique. The cursor is empty but not
		// null when no modules are stored.
		Cursor c = db.query(true, EVENT_DISABLE_MODULE_TABLE, ALL_DISABLE_KEYS, where, null, null, null, null, null);
		if(c != null)
		{
			c.moveToFirst();
		}
		return c;
	}
	public Cursor getDisableModuleRow(long rowId)
	{
		String where = KEY_DISABLE_MODULE_ROWID + "=" + rowId;
		Cursor cur = db.query(true, EVENT_DISABLE_MODULE_TABLE, ALL_DISABLE_KEYS, where, null, null, null, null, null);
		if(cur != null)
		{
			cur.moveToFirst();
		}
		return cur;
	}
	
	public Cursor getDisableModuleRowByEventId(String eventId)
	{
		// One row is stored per module, so a cursor for one event normally holds several rows.
		// Walk it from the first row with moveToNext.
		String where = eventId == null ? KEY_DISABLE_MODULE_EVNET_ID + " IS NULL" : KEY_DISABLE_MODULE_EVNET_ID + "=?";
		String[] whereArgs = eventId == null ? null : new String[] {eventId};
		Cursor cur = db.query(true, EVENT_DISABLE_MODULE_TABLE, ALL_DISABLE_KEYS, where, whereArgs, null, null, null, null);
		if(cur != null)
		{
			cur.moveToFirst();
		}
		return cur;
	}
	
	public boolean updateDisableModuleRow(long rowId, String event_id, String module_id, String module_name)
	{
		// Rewrites all three data columns of the row found by its id. Returns false if that id is
		// absent.
		String where = KEY_DISABLE_MODULE_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_DISABLE_MODULE_EVNET_ID, event_id);
		newValues.put(KEY_DISABLE_MODULE_ID, module_id);
		newValues.put(KEY_DISABLE_MODULE_NAME, module_name);
		return db.update(EVENT_DISABLE_MODULE_TABLE, newValues, where, null) != 0;
	}
	
	//**********************************************************
	//Splash table
	public long insertSplashRow(String brandingId, String imageURL, int timeOut)
	{
		// The timeout goes in as an integer column. No delete method exists for this table, and
		// deleteAllItem leaves it in place, so entries stay until a schema upgrade.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SPLASH_BRANDING_ID, brandingId);
		initialValues.put(KEY_SPLASH_IMAGE_URL, imageURL);
		initialValues.put(KEY_SPLASH_TIME_OUT, timeOut);
		return db.insert(EVENT_SPLASH_TABLE, null, initialValues);
	}
	public Cursor getSplashByBrandingId(String brandingId)
	{
		// branding_id is not unique, so inserting twice for one branding id leaves several rows.
		// The cursor starts on the first one.
		String where = brandingId == null ? KEY_SPLASH_BRANDING_ID + " IS NULL" : KEY_SPLASH_BRANDING_ID + "=?";
		String[] whereArgs = brandingId == null ? null : new String[] {brandingId};
		Cursor cur = db.query(true, EVENT_SPLASH_TABLE, ALL_SPLASH_KEYS, where, whereArgs, null, null, null, null);
		if(cur != null)
		{
			cur.moveToFirst();
		}
		return cur;
	}
	public boolean updateSplashRow(long rowId, String brandingId, String imageURL, int timeOut)
	{
		// Looks the row up by its own row id, read from a cursor at COL_SPLASH_ROWID, not by
		// branding id. Returns false when that id is absent.
		String where = KEY_SPLASH_ROWID + "=" + rowId;
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_SPLASH_BRANDING_ID, brandingId);
		newValues.put(KEY_SPLASH_IMAGE_URL, imageURL);
		newValues.put(KEY_SPLASH_TIME_OUT, timeOut);
		return db.update(EVENT_SPLASH_TABLE, newValues, where, null) != 0;
	}
}
