/*
 * Stores speakers, their links to events and their files in three tables of a local SQLite
 * database, and returns open cursors over them. A caller builds the adapter with a Context, calls
 * open before anything else so that the shared db handle is set, and calls close when finished.
 * Every query, insert, update and delete goes through that one handle. The private helper creates
 * the three tables on first open and drops and rebuilds them whenever the stored version differs.
 * Column names and their cursor indexes are public constants, so callers can read the rows the
 * getters return.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SpeakerDBAdapter {
	
	private static final String TAG = "SpeakerDBAdapter";
	
	/**
	 * Name of the database file the helper opens; all three tables below live inside it.
	 */
	public final static String SPEAKER_DB_NAME = "SpeakerDb";
	/**
	 * Holds one row per speaker with the thirty-one columns of SPEAKER_DB_CREATE_SQL.
	 */
	public final static String SPEAKER_DB_INFO_TABLE = "SpeakerInfoTable";
	public final static String SPEAKER_DB_SPEAKER_EVENT_TABLE = "speakerEventTable";
	public final static String SPEAKER_FILE_TABLE = "speakerFileTable";
	/**
	 * Raising this number makes the helper run onUpgrade on devices holding an older database,
	 * which drops all three tables and loses their rows. A lower number than the stored one falls
	 * to SQLiteOpenHelper's default downgrade handling, which throws.
	 */
	public final static int SPEAKER_DB_VERSION = 5;

	private final Context context; 
    
    /**
     * Created once in the constructor; it owns the connection that open hands to db and that close
     * shuts.
     */
    private DatabaseHelper speakerDBHelper;
    /**
     * Null until open runs, so any read or write before open throws a NullPointerException.
     */
    private SQLiteDatabase db;

    /**
     * with all column names as labels, here column index as value
     */
    public static final String KEY_SPEAKER_ROWID = "_id_speaker";
    /**
     * Each COL_ index is the position of its KEY_ name in ALL_SPEAKER_KEYS, so it is valid only on
     * cursors from this class's speaker getters. Adding or moving a column means changing the
     * create SQL, the key array and these indexes together.
     */
    public static final int COL_ROWID = 0;
    
    public static final String KEY_SPEAKER_ID = "speaker_id";
    public static final int COL_SPEAKER_ID = 1;
    
    public static final String KEY_GROUP_REGISTRATION_ID = "group_registration_id";
    public static final int COL_GROUP_REGISTRATION_ID = 2;
    
    public static final String KEY_EVENT_ID = "event_id";
    public static final int COL_EVENT_ID = 3;
    
    public static final String KEY_REGISTRATION_TYPE_ID = "registration_type_id";
    public static final int COL_REGISTRATION_TYPE_ID = 4;
    
    public static final String KEY_USERNAME = "username";
    public static final int COL_USERNAME = 5;
    
    public static final String KEY_PASSWORD = "password";
    public static final int COL_PASSWORD = 6;
    
    public static final String KEY_CODE = "code";
    public static final int COL_CODE = 7;
    
    public static final String KEY_SALUTATION = "salutation";
    public static final int COL_SALUTATION = 8;
    
    public static final String KEY_FIRST_NAME = "first_name";
    public static final int COL_FIRST_NAME = 9;
    
    public static final String KEY_MIDDLE_NAME = "middle_name";
    public static final int COL_MIDDLE_NAME = 10;
    
    public static final String KEY_LAST_NAME = "last_name";
    public static final int COL_LAST_NAME = 11;
    
    public static final String KEY_GENDER = "gender";
    public static final int COL_GENDER = 12;
    
    public static final String KEY_COUNTRY_ID = "country_id";
    public static final int COL_COUNTRY_ID = 13;
  
    public static final String KEY_BIO = "bio";
    public static final int COL_BIO = 14;
    
    public static final String KEY_COMPANY_NAME = "company_name";
    public static final int COL_COMPANY_NAME = 15;
    
    public static final String KEY_COMPANY_ADDRESS = "company_address";
    public static final int COL_COMPANY_ADDRESS = 16;
    
    public static final String KEY_SUB_INDUSTRY_ID = "sub_industry_id";
    public static final int COL_SUB_INDUSTRY_ID = 17;
    
    public static final String KEY_POSITION = "position";
    public static final int COL_POSITION = 18;
    
    public static final String KEY_EMAIL = "email";
    public static final int COL_EMAIL = 19;
    
    public static final String KEY_HOME_NUMBER = "home_number";
    public static final int COL_HOME_NUMBER = 20;
    
    public static final String KEY_WORK_NUMBER = "work_number";
    public static final int COL_WORK_NUMBER = 21;
    
    public static final String KEY_MOBILE_NUMBER = "mobile_number";
    public static final int COL_MOBILE_NUMBER = 22;
    
    public static final String KEY_FAX = "fax";
    public static final int COL_FAX = 23;
    
    public static final String KEY_PHOTO = "photo";
    public static final int COL_PHOTO = 24;
    
    public static final String KEY_BILLING_ADDRESS = "billing_address";
    public static final int COL_BILLING_ADDRESS = 25;
    
    public static final String KEY_BILLING_POSTAL_CODE = "billing_postal_code";
    public static final int COL_BILLING_POSTAL_CODE = 26;
    
    public static final String KEY_ALLOW_LOGIN = "allow_login";
    public static final int COL_ALLOW_LOGIN = 27;
    
    public static final String KEY_GROUP_VERIFICATION = "group_verification";
    public static final int COL_GROUP_VERIFICATION = 28;
    
    public static final String KEY_REG_DATE_TIME = "reg_date_time";
    public static final int COL_REG_DATE_TIME = 29;
    
    public static final String KEY_STATUS = "status";
    public static final int COL_STATUS = 30;
    
    /**
     * The event-link and file tables restart their indexes at 0, matching the order of
     * ALL_SPEAKER_EVENT_KEYS and ALL_SPEAKER_FILE_KEYS.
     */
    public static final String KEY_SPEAKER_EVENT_ROWID = "_id_speaker_event";
    public static final int COL_SPEAKER_EVENT_ROWID = 0;
    
    /**
     * Same column names as KEY_SPEAKER_ID and KEY_EVENT_ID, but in a different table, so the names
     * do not clash.
     */
    public static final String KEY_SPEAKER_EVENT_SPEAKER_ID = "speaker_id";
    public static final int COL_SPEAKER_EVENT_SPEAKER_ID = 1;
    
    public static final String KEY_SPEAKER_EVENT_EVENT_ID = "event_id";
    public static final int COL_SPEAKER_EVENT_EVENT_ID = 2;
    
    public static final String KEY_SPEAKER_FILE_ROWID = "_id_speaker_file";
    public static final int COL_SPEAKER_FILE_ROWID = 0;
    
    public static final String KEY_SPEAKER_FILE_SPEAKER_ID = "speaker_file_speaker_id";
    public static final int COL_SPEAKER_FILE_SPEAKER_ID = 1;
    
    public static final String KEY_SPEAKER_FILE_FILE_ID = "speaker_file_file_id";
    public static final int COL_SPEAKER_FILE_FILE_ID = 2;
    
    public static final String KEY_SPEAKER_FILE = "speaker_file";
    public static final int COL_SPEAKER_FILE = 3;
    
    public static final String KEY_SPEAKER_FILENAME = "speaker_filename";
    public static final int COL_SPEAKER_FILE_NAME = 4;

//  Database Creation SQL statement
	private static final String SPEAKER_DB_CREATE_SQL = 
		"create table " + SPEAKER_DB_INFO_TABLE + " ("
		+ KEY_SPEAKER_ROWID + " integer primary key autoincrement, "
		+ KEY_SPEAKER_ID + " text not null, "
		+ KEY_GROUP_REGISTRATION_ID + " text not null, "
		+ KEY_EVENT_ID + " string not null, "
		+ KEY_REGISTRATION_TYPE_ID + " string not null, "
		+ KEY_USERNAME + " string not null, "
		+ KEY_PASSWORD + " string not null, "
		+ KEY_CODE + " string not null, "
		+ KEY_SALUTATION + " string not null, "
		+ KEY_FIRST_NAME + " string not null, "
		+ KEY_MIDDLE_NAME + " string not null, "
		+ KEY_LAST_NAME + " string not null, "
		+ KEY_GENDER + " string not null, "
		+ KEY_COUNTRY_ID + " string not null, "
		+ KEY_BIO + " string not null, "
		+ KEY_COMPANY_NAME + " string not null, "
		+ KEY_COMPANY_ADDRESS + " string not null, "
		+ KEY_SUB_INDUSTRY_ID + " string not null, "
		+ KEY_POSITION + " string not null, "
		+ KEY_EMAIL + " string not null, "
		+ KEY_HOME_NUMBER + " text not null, "
		+ KEY_WORK_NUMBER + " text not null, "
		+ KEY_MOBILE_NUMBER + " text not null, "
		+ KEY_FAX + " text not null, "
		+ KEY_PHOTO +" string not null, "
		+ KEY_BILLING_ADDRESS + " string not null, "
		+ KEY_BILLING_POSTAL_CODE + " string not null, "
		+ KEY_ALLOW_LOGIN + " string not null, "
		+ KEY_GROUP_VERIFICATION + " string not null, "
		+ KEY_REG_DATE_TIME + " string not null, "
		+ KEY_STATUS + " string not null);";

	/**
	 * Links a speaker to an event, one row per pair. With no unique constraint, the same pair can
	 * be inserted more than once, and each copy gets its own row id.
	 */
	private static final String SPEAKER_DB_SPEAKER_EVENT_CREATE_SQL =
			"create table " + SPEAKER_DB_SPEAKER_EVENT_TABLE + " ("
			+ KEY_SPEAKER_EVENT_ROWID + " integer primary key autoincrement, "
			+ KEY_SPEAKER_EVENT_SPEAKER_ID + " long not null, "
			+ KEY_SPEAKER_EVENT_EVENT_ID + " long not null);";
	
	/**
	 * One row per speaker file: the speaker id, a file id, the stored path and a display name, all
	 * required.
	 */
	private static final String SPEAKER_FILE_CREATE_SQL =
			"create table " + SPEAKER_FILE_TABLE + " ("
			+ KEY_SPEAKER_FILE_ROWID + " integer primary key autoincrement, "
			+ KEY_SPEAKER_FILE_SPEAKER_ID + " string not null, "
			+ KEY_SPEAKER_FILE_FILE_ID + " string not null, "
			+ KEY_SPEAKER_FILE	+ " string not null, "
			+ KEY_SPEAKER_FILENAME + " string not null );";

        /**
         * Projection used by every speaker query; its order defines the COL_ indexes above. For
         * example, position 5 is username, so COL_USERNAME is 5.
         */
        public static final String[] ALL_SPEAKER_KEYS = 
            new String[] {KEY_SPEAKER_ROWID, KEY_SPEAKER_ID, KEY_GROUP_REGISTRATION_ID
        	, KEY_EVENT_ID, KEY_REGISTRATION_TYPE_ID, KEY_USERNAME
        	, KEY_PASSWORD, KEY_CODE, KEY_SALUTATION
        	, KEY_FIRST_NAME, KEY_MIDDLE_NAME, KEY_LAST_NAME
        	, KEY_GENDER, KEY_COUNTRY_ID, KEY_BIO
        	, KEY_COMPANY_NAME, KEY_COMPANY_ADDRESS, KEY_SUB_INDUSTRY_ID
        	, KEY_POSITION, KEY_EMAIL, KEY_HOME_NUMBER
        	, KEY_WORK_NUMBER, KEY_MOBILE_NUMBER, KEY_FAX
        	, KEY_PHOTO, KEY_BILLING_ADDRESS, KEY_BILLING_POSTAL_CODE
        	, KEY_ALLOW_LOGIN, KEY_GROUP_VERIFICATION, KEY_REG_DATE_TIME
        	, KEY_STATUS};

            public static final String[] ALL_SPEAKER_EVENT_KEYS =
                new String[] { KEY_SPEAKER_EVENT_ROWID, KEY_SPEAKER_EVENT_SPEAKER_ID, KEY_SPEAKER_EVENT_EVENT_ID};

                public static final String[] ALL_SPEAKER_FILE_KEYS = 
                        new String[] {KEY_SPEAKER_FILE_ROWID, KEY_SPEAKER_FILE_SPEAKER_ID, KEY_SPEAKER_FILE_FILE_ID,
                        		KEY_SPEAKER_FILE, KEY_SPEAKER_FILENAME};
    /**
     * constructor
     */
    public SpeakerDBAdapter(Context ctx) {
    	this.context = ctx;
    	// Building the helper does not touch the disk; the database is created or upgraded only
    	// when open first asks for it.
    	speakerDBHelper = new DatabaseHelper(context);
	}
    
    //Open the database connection.
    public SpeakerDBAdapter open() {
        // getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade
        // when the stored version differs, before returning the handle.
        db = speakerDBHelper.getWritableDatabase();
        return this;
    }
    
    //Close the database connection.
    public void close() {
        // Closing the helper also closes the handle held in db, so open must be called again
        // before further use.
        speakerDBHelper.close();
    }
    
        //Insert a new speaker event into the database.
        public long insertSpeakerEventRow(long speaker_event_speaker_id, String speaker_event_event_id) {
            // Returns the new row id, or -1 if the insert fails, for example when the event id is
            // null and the not null column rejects the row.
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_SPEAKER_EVENT_SPEAKER_ID, speaker_event_speaker_id);
            initialValues.put(KEY_SPEAKER_EVENT_EVENT_ID, speaker_event_event_id);
            return db.insert(SPEAKER_DB_SPEAKER_EVENT_TABLE, null, initialValues);
        }

        /**
         * Empties all three tables, one delete call each, not inside a transaction. A failure part
         * way leaves the earlier tables already cleared. A null where clause removes every row.
         */
        public void deleteAllItem() {

            db.delete(SPEAKER_DB_INFO_TABLE, null, null);
            db.delete(SPEAKER_DB_SPEAKER_EVENT_TABLE, null, null);
            db.delete(SPEAKER_FILE_TABLE, null, null);
        }
        
        //Delete a particular speaker event from the database.
        public boolean deleteSpeakerEventRow(long rowId) {
            String where = KEY_SPEAKER_EVENT_ROWID + "=" + rowId;
            // delete returns how many rows it removed, so true means a row with that id existed.
            return  db.delete(SPEAKER_DB_SPEAKER_EVENT_TABLE, where, null) != 0;
        }

        /**
         * Walks every event link and removes those whose event id matches, comparing the stored
         * value as text; speaker and file rows are left untouched.
         */
        public void deleteSpeakerByEventID(String event_id) {
            Cursor c = getAllSpeakerEventRows();
            // Index of the row id column, 0 here, kept in a long and cast back to int when read.
            long rowId = c.getColumnIndexOrThrow(KEY_SPEAKER_EVENT_ROWID);
            // The getter already moved the cursor, so calling moveToFirst again is harmless. On an
            // empty table it returns false and the loop is skipped.
            if (c.moveToFirst()) {
                do {
                    // Index 2 is COL_SPEAKER_EVENT_EVENT_ID. A null event_id makes equals return
                    // false rather than throw, and the not null column keeps getString from
                    // returning null.
                    if(c.getString(2).equals(event_id)){
                        deleteSpeakerEventRow(c.getLong((int) rowId));
                    }

                } while (c.moveToNext());
            }
            // The cursor was opened by getAllSpeakerEventRows and never leaves this method, so it
            // is closed here.
            c.close();
        }
        
        //Retrieves all the speaker event entries in the database.
        public Cursor getAllSpeakerEventRows() {
            String where = null;
            // The distinct flag does not merge anything, since each row carries its unique row id.
            // The returned cursor stays open and the caller must close it.
            Cursor c =  db.query(true, SPEAKER_DB_SPEAKER_EVENT_TABLE, ALL_SPEAKER_EVENT_KEYS,
                                 where, null, null, null, null, null);
            if (c != null) {
                // Puts the cursor on the first row so a caller can read it at once. On an empty
                // result moveToFirst returns false and the cursor stays before the first row.
                c.moveToFirst();
            }
            return c;
        }
        
        //Retrieve a particular speaker event based on input rowId.
        public Cursor getSpeakerEventRow(long rowId) {
            // Matches on the autoincrement key, so the cursor holds at most one row.
            String where = KEY_SPEAKER_EVENT_ROWID + "=" + rowId;
            Cursor c =  db.query(true, SPEAKER_DB_SPEAKER_EVENT_TABLE, ALL_SPEAKER_EVENT_KEYS,
                                 where, null, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
            }
            return c;
        }

        /**
         * Returns the event links for one event id, positioned on the first match.
         */
        public Cursor getSpeakerEventRowByEventId(String selectedEventId) {
            // bind the event id instead of concatenating it into the SQL
            String where = selectedEventId == null
                    ? KEY_SPEAKER_EVENT_EVENT_ID + "=null"
                    : KEY_SPEAKER_EVENT_EVENT_ID + "=?";
            // With a value, the id travels as a bound argument, so quotes or other SQL text in it
            // cannot change the clause. With null, no argument is bound and the clause compares
            // the column to the null literal.
            String[] whereArgs = selectedEventId == null ? null : new String[] {selectedEventId};
            Cursor c =  db.query(true, SPEAKER_DB_SPEAKER_EVENT_TABLE, ALL_SPEAKER_EVENT_KEYS,
                    where, whereArgs, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
            }
            return c;
        }
        
        //Update a particular speaker event based on input values.
        public boolean updateSpeakerEventRow(long speaker_event_rowId
                , long speaker_event_speaker_id
                , String speaker_event_event_id
                ) {
            // Overwrites both data columns of the matched row; returns true only if a row with
            // that id was changed.
            String where = KEY_SPEAKER_EVENT_ROWID + "=" + speaker_event_rowId;
            ContentValues newValues = new ContentValues();
            newValues.put(KEY_SPEAKER_EVENT_SPEAKER_ID, speaker_event_speaker_id);
            newValues.put(KEY_SPEAKER_EVENT_EVENT_ID, speaker_event_event_id);
            
            return db.update(SPEAKER_DB_SPEAKER_EVENT_TABLE, newValues, where, null) != 0;
        }
 //----------------------speaker-------------------------//       
    
    //Insert a new speaker into the database.
    public long insertSpeakerRow(long speaker_id, String group_registration_id, String event_id, String registration_type_id, String username, 
    		String password, String code, String salutation, String first_name, String middle_name, String last_name,
    		String gender, String country_id, String bio, String company_name, String company_address, 
    		String sub_industry_id, String position, String email, String home_number, String work_number,
    		String mobile_number, String fax, String photo, String billing_address, String billing_postal_code,
    		String allow_login, String group_verification, String reg_date_time, String status) {
    	
        // All thirty values fill not null columns, so a single null argument makes the insert
        // return -1. speaker_id is a long written into a text column.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SPEAKER_ID, speaker_id);
        initialValues.put(KEY_GROUP_REGISTRATION_ID, group_registration_id);
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_REGISTRATION_TYPE_ID, registration_type_id);
        initialValues.put(KEY_USERNAME, username);
        initialValues.put(KEY_PASSWORD, password);
        initialValues.put(KEY_CODE, code);
        initialValues.put(KEY_SALUTATION, salutation);
        initialValues.put(KEY_FIRST_NAME, first_name);
        initialValues.put(KEY_MIDDLE_NAME, middle_name);
        initialValues.put(KEY_LAST_NAME, last_name);
        initialValues.put(KEY_GENDER, gender);
        initialValues.put(KEY_COUNTRY_ID, country_id);
        initialValues.put(KEY_BIO, bio);
        initialValues.put(KEY_COMPANY_NAME, company_name);
        initialValues.put(KEY_COMPANY_ADDRESS, company_address);
        initialValues.put(KEY_SUB_INDUSTRY_ID, sub_industry_id);
        initialValues.put(KEY_POSITION, position);
        initialValues.put(KEY_EMAIL, email);
        initialValues.put(KEY_HOME_NUMBER, home_number);
        initialValues.put(KEY_WORK_NUMBER, work_number);
        initialValues.put(KEY_MOBILE_NUMBER, mobile_number);
        initialValues.put(KEY_FAX, fax);
        initialValues.put(KEY_PHOTO, photo);
        initialValues.put(KEY_BILLING_ADDRESS, billing_address);
        initialValues.put(KEY_BILLING_POSTAL_CODE, billing_postal_code);
        initialValues.put(KEY_ALLOW_LOGIN, allow_login);
        initialValues.put(KEY_GROUP_VERIFICATION, group_verification);
        initialValues.put(KEY_REG_DATE_TIME, reg_date_time);
        initialValues.put(KEY_STATUS, status);
        
        
        // Returns the new autoincrement row id, which is separate from the speaker id passed in.
        return db.insert(SPEAKER_DB_INFO_TABLE, null, initialValues);
    }
    
    //Delete a particular speaker from the database.
    public boolean deleteSpeakerRow(long rowId) {
        // Deletes by the local row id, not by speaker id.
        String where = KEY_SPEAKER_ROWID + "=" + rowId;
        return  db.delete(SPEAKER_DB_INFO_TABLE, where, null) != 0;
    }

    /**
     * Removes every speaker row one delete at a time through deleteSpeakerRow, leaving event links
     * and files in place. deleteAllItem clears all three tables instead.
     */
    public void deleteAllSpeaker() {
        Cursor c = getAllSpeakerRows();
        // Index 0 for the row id, read with getLong after the round trip through long and back to
        // int.
        long rowId = c.getColumnIndexOrThrow(KEY_SPEAKER_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteSpeakerRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        // Closes the cursor that getAllSpeakerRows opened, since it is not passed on.
        c.close();
    }
    
    //Retrieves all the speaker entries in the database.
    public Cursor getAllSpeakerRows() {
        String where = null;
        // Returns every speaker with all thirty-one columns in ALL_SPEAKER_KEYS order, so COL_
        // indexes apply directly.
        Cursor c =  db.query(true, SPEAKER_DB_INFO_TABLE, ALL_SPEAKER_KEYS,
                             where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    
    //Retrieve a particular speaker based on input rowId.
    public Cursor getSpeakerRow(long rowId) {
        // At most one row, because the row id is the primary key.
        String where = KEY_SPEAKER_ROWID + "=" + rowId;
        Cursor c =  db.query(true, SPEAKER_DB_INFO_TABLE, ALL_SPEAKER_KEYS,
                             where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    
    //Retrieve a particular speaker based on input speaker id.
    public Cursor getSpeakerRowBySpeakerId(long speaker_id) {
        // The long is written straight into the clause. Since speaker_id has no unique constraint,
        // the cursor may hold several rows if the same id was inserted more than once.
        String where = KEY_SPEAKER_ID + "=" + speaker_id;
        Cursor c =  db.query(true, SPEAKER_DB_INFO_TABLE, ALL_SPEAKER_KEYS,
                             where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    
    //Update a particular speaker based on input values.
    public boolean updateSpeakerRow(long rowId, long speaker_id, String group_registration_id, String event_id,
    		String registration_type_id, String username, String password, String code, String salutation, String first_name
    		, String middle_name, String last_name, String gender, String country_id, String bio 
    		, String company_name, String company_address, String sub_industry_id, String position, String email 
    		, String home_number, String work_number, String mobile_number, String fax, String photo 
    		, String billing_address, String billing_postal_code, String allow_login, String group_verification, String reg_date_time, String status
            ) {
        // Every column except the row id is replaced, so callers must pass current values for
        // fields they do not mean to change. Unlike insert, update throws rather than returning a
        // failure value if a null hits a not null column.
        String where = KEY_SPEAKER_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_SPEAKER_ID, speaker_id);
        newValues.put(KEY_GROUP_REGISTRATION_ID, group_registration_id);
        newValues.put(KEY_EVENT_ID, event_id);
        newValues.put(KEY_REGISTRATION_TYPE_ID, registration_type_id);
        newValues.put(KEY_USERNAME, username);
        newValues.put(KEY_PASSWORD, password);
        newValues.put(KEY_CODE, code);
        newValues.put(KEY_SALUTATION, salutation);
        newValues.put(KEY_FIRST_NAME, first_name);
        newValues.put(KEY_MIDDLE_NAME, middle_name);
        newValues.put(KEY_LAST_NAME, last_name);
        newValues.put(KEY_GENDER, gender);
        newValues.put(KEY_COUNTRY_ID, country_id);
        newValues.put(KEY_BIO, bio);
        newValues.put(KEY_COMPANY_NAME, company_name);
        newValues.put(KEY_COMPANY_ADDRESS, company_address);
        newValues.put(KEY_SUB_INDUSTRY_ID, sub_industry_id);
        newValues.put(KEY_POSITION, position);
        newValues.put(KEY_EMAIL, email);
        newValues.put(KEY_HOME_NUMBER, home_number);
        newValues.put(KEY_WORK_NUMBER, work_number);
        newValues.put(KEY_MOBILE_NUMBER, mobile_number);
        newValues.put(KEY_FAX, fax);
        newValues.put(KEY_PHOTO, photo);
        newValues.put(KEY_BILLING_ADDRESS, billing_address);
        newValues.put(KEY_BILLING_POSTAL_CODE, billing_postal_code);
        newValues.put(KEY_ALLOW_LOGIN, allow_login);
        newValues.put(KEY_GROUP_VERIFICATION, group_verification);
        newValues.put(KEY_REG_DATE_TIME, reg_date_time);
        newValues.put(KEY_STATUS, status);
        
        
        // True when a row with this row id was found and changed.
        return db.update(SPEAKER_DB_INFO_TABLE, newValues, where, null) != 0;
    }

    //-----------speakerFile.....
    
    //Insert a new speaker file into the database.
    public long insertSpeakerFileRow(long speaker_id, String file_id, String filePath, String filename) {
    	
        // speaker_id goes in as a long while the other three are strings. A null among the strings
        // makes the insert return -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SPEAKER_FILE_SPEAKER_ID, speaker_id);
        initialValues.put(KEY_SPEAKER_FILE_FILE_ID, file_id);
        initialValues.put(KEY_SPEAKER_FILE, filePath);
        initialValues.put(KEY_SPEAKER_FILENAME, filename);
        
        
        // Returns the new file row id, or -1 on failure.
        return db.insert(SPEAKER_FILE_TABLE, null, initialValues);
    }
    
    //Delete a particular speaker file from the database.
    public boolean deleteSpeakerFileRow(long rowId) {
        // Deletes by the file row id only, never by speaker.
        String where = KEY_SPEAKER_FILE_ROWID + "=" + rowId;
        return  db.delete(SPEAKER_FILE_TABLE, where, null) != 0;
    }

    
    /**
     * Same pattern as deleteAllSpeaker, clearing only the file table row by row and closing its
     * own cursor.
     */
    public void deleteAllSpeakerFile() {
        Cursor c = getAllSpeakerFileRows();
        long rowId = c.getColumnIndexOrThrow(KEY_SPEAKER_FILE_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteSpeakerFileRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }
    
    //Retrieves all the speaker file entries in the database.
    public Cursor getAllSpeakerFileRows() {
        String where = null;
        // Returns every file row in ALL_SPEAKER_FILE_KEYS order.
        Cursor c =  db.query(true, SPEAKER_FILE_TABLE, ALL_SPEAKER_FILE_KEYS,
                             where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    
    //Retrieve a particular speaker file based on input rowId.
    public Cursor getSpeakerFileRow(long rowId) {
        // At most one row, since it matches the file table's primary key.
        String where = KEY_SPEAKER_FILE_ROWID + "=" + rowId;
        Cursor c =  db.query(true, SPEAKER_FILE_TABLE, ALL_SPEAKER_FILE_KEYS,
                             where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getSpeakerFileBySpeakerId(long selectedSpeaker_id) {
        // Returns one row per file stored for that speaker; the cursor is empty when the speaker
        // has none.
        String where = KEY_SPEAKER_FILE_SPEAKER_ID + "=" + selectedSpeaker_id;
        Cursor c =  db.query(true, SPEAKER_FILE_TABLE, ALL_SPEAKER_FILE_KEYS,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    
    //Update a particular speaker file based on input values.
    public boolean updateSpeakerFileRow(long speaker_file_rowId, long speaker_id, String file_id
    		, String filePath, String filename 
    		) {
        // Replaces all four data columns of the matched file row; returns false when no row has
        // that id.
        String where = KEY_SPEAKER_FILE_ROWID + "=" + speaker_file_rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_SPEAKER_FILE_SPEAKER_ID, speaker_id);
        newValues.put(KEY_SPEAKER_FILE_FILE_ID, file_id);
        newValues.put(KEY_SPEAKER_FILE, filePath);
        newValues.put(KEY_SPEAKER_FILENAME, filename);
        
        
        return db.update(SPEAKER_FILE_TABLE, newValues, where, null) != 0;
    }
    
	/**
	 * Creates, and on any version change rebuilds, the three tables; the schema SQL strings are
	 * run only here.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

	    DatabaseHelper(Context context) {
	    	// The null argument selects the default cursor factory. The version passed here is the
	    	// one SQLiteOpenHelper compares with the version stored in the file.
	    	super(context, SPEAKER_DB_NAME, null, SPEAKER_DB_VERSION);
	    }

		
		@Override
		public void onCreate(SQLiteDatabase _db) {
			// Runs once, when the file has no tables yet. The three tables do not reference each
			// other, so their creation order does not matter.
			_db.execSQL(SPEAKER_DB_CREATE_SQL);
			_db.execSQL(SPEAKER_DB_SPEAKER_EVENT_CREATE_SQL);
			_db.execSQL(SPEAKER_FILE_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion,
		                                int newVersion) {
			// Ignores oldVersion and newVersion: every upgrade drops all three tables, losing
			// their rows, and recreates them empty through onCreate. IF EXISTS keeps a drop from
			// failing when a table is absent.
			_db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_DB_INFO_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_DB_SPEAKER_EVENT_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + SPEAKER_FILE_TABLE);
		        onCreate(_db);
		}

	}
}
