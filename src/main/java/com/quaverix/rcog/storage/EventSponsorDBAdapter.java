/*
 * Stores event sponsor data in a local SQLite database of three tables: sponsor types, sponsors,
 * and link rows that pair a type id with a sponsor value. A nested SQLiteOpenHelper creates the
 * tables on first use and drops and recreates all three when the schema version rises. Callers
 * construct the adapter, call open() to set the writable database held in the db field, use the
 * insert, query, update and delete methods, then call close(). Every query projects the full
 * ALL_*_KEYS array, so the COL_* constants index the returned cursors. The cascading deletes walk
 * those cursors row by row.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Each instance holds one helper, and the database handle is set only by open(). Calling any
 * method other than close() before open() dereferences a null db.
 */
public class EventSponsorDBAdapter {

    // TABLE 1
    public static final String EVENT_SPONSOR_TYPE_TABLE = "EventSponsorTypeTable";

    public static final String KEY_SPONSOR_TYPE_ROWID = "_id_sponsor_type";
    public static final String KEY_SPONSOR_TYPE_ID = "sponsor_type_id";
    public static final String KEY_SPONSOR_TYPE_PRICE = "sponsor_type_price";
    public static final String KEY_SPONSOR_TYPE_HIGHLIGHT = "sponsor_type_highlight";
    public static final String KEY_SPONSOR_TYPE_DESCRIPTION = "sponsor_type_description";
    public static final String KEY_SPONSOR_TYPE_TYPE = "sponsor_type_type";
    public static final String KEY_SPONSOR_TYPE_TYPE_ORDER = "sponsor_type__type_order";

    /**
     * These are positions in ALL_SPONSOR_TYPE_KEYS, and so in every cursor this class returns for
     * the type table. For example, COL_SPONSOR_TYPE_TYPE_ORDER is 6 because its key is the seventh
     * entry of the array.
     */
    public static final int COL_SPONSOR_TYPE_ROWID = 0;
    public static final int COL_SPONSOR_TYPE_ID = 1;
    public static final int COL_SPONSOR_TYPE_PRICE = 2;
    public static final int COL_SPONSOR_TYPE_HIGHLIGHT = 3;
    public static final int COL_SPONSOR_TYPE_DESCRIPTION = 4;
    public static final int COL_SPONSOR_TYPE_TYPE = 5;
    public static final int COL_SPONSOR_TYPE_TYPE_ORDER = 6;

    /**
     * This array is the projection of every type-table query, so reordering it shifts every
     * COL_SPONSOR_TYPE_* index with it.
     */
    public static final String[] ALL_SPONSOR_TYPE_KEYS = new String[] { KEY_SPONSOR_TYPE_ROWID, KEY_SPONSOR_TYPE_ID,
            KEY_SPONSOR_TYPE_PRICE, KEY_SPONSOR_TYPE_HIGHLIGHT, KEY_SPONSOR_TYPE_DESCRIPTION, KEY_SPONSOR_TYPE_TYPE,
            KEY_SPONSOR_TYPE_TYPE_ORDER};

    // TABLE 2
    public static final String EVENT_SPONSOR_TABLE = "EventSponsorTable";

    public static final String KEY_SPONSOR_ROWID = "_id_sponsor";
    public static final String KEY_SPONSOR_ID = "sponsor_id";
    public static final String KEY_SPONSOR_NAME = "sponsor_name";
    public static final String KEY_SPONSOR_COMPANY_DESCRIPTION = "sponsor_company_description";
    public static final String KEY_SPONSOR_ADDR1 = "sponsor_addr1";
    public static final String KEY_SPONSOR_ADDR2 = "sponsor_addr2";
    public static final String KEY_SPONSOR_CITY = "sponsor_city";
    public static final String KEY_SPONSOR_COUNTRY = "sponsor_country";
    public static final String KEY_SPONSOR_POSTAL_CODE = "sponsor_postal_code";
    public static final String KEY_SPONSOR_WEBSITE = "sponsor_website";
    public static final String KEY_SPONSOR_EMAIL = "sponsor_email";
    public static final String KEY_SPONSOR_PHONE_NUMBER = "sponsor_phone_number";
    public static final String KEY_SPONSOR_FAX = "sponsor_fax";
    public static final String KEY_SPONSOR_LOGO = "sponsor_logo";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_SPONSOR_ORDER = "sponsor_order";
    public static final String KEY_SPONSOR_TYPE = "sponsor_type";
    public static final String KEY_SPONSOR_TYPE_ORDER = "sponsor_type_order";
    public static final String KEY_SPONSOR_ATTACHMENTS = "sponsor_attachments";

    /**
     * These index ALL_SPONSOR_KEYS. COL_EVENT_ID is 14 because KEY_EVENT_ID is the fifteenth key,
     * and deleteSponsorEventByEventId reads the event id through it.
     */
    public static final int COL_SPONSOR_ROWID = 0;
    public static final int COL_SPONSOR_ID = 1;
    public static final int COL_SPONSOR_NAME = 2;
    public static final int COL_SPONSOR_COMPANY_DESCRIPTION = 3;
    public static final int COL_SPONSOR_ADDR1 = 4;
    public static final int COL_SPONSOR_ADDR2 = 5;
    public static final int COL_SPONSOR_CITY = 6;
    public static final int COL_SPONSOR_COUNTRY = 7;
    public static final int COL_SPONSOR_POSTAL_CODE = 8;
    public static final int COL_SPONSOR_WEBSITE = 9;
    public static final int COL_SPONSOR_EMAIL = 10;
    public static final int COL_SPONSOR_PHONE_NUMBER = 11;
    public static final int COL_SPONSOR_FAX = 12;
    public static final int COL_SPONSOR_LOGO = 13;
    public static final int COL_EVENT_ID = 14;
    public static final int COL_SPONSOR_ORDER = 15;
    public static final int COL_SPONSOR_TYPE = 16;
    public static final int COL_SPONSOR_TYPE_ORDER = 17;
    public static final int COL_SPONSOR_ATTACHMENTS = 18;

    /**
     * This is the projection for every sponsor-table query, so its order and the COL_SPONSOR_*
     * values must change together.
     */
    public static final String[] ALL_SPONSOR_KEYS = new String[] { KEY_SPONSOR_ROWID, KEY_SPONSOR_ID,
            KEY_SPONSOR_NAME, KEY_SPONSOR_COMPANY_DESCRIPTION, KEY_SPONSOR_ADDR1, KEY_SPONSOR_ADDR2, KEY_SPONSOR_CITY,
            KEY_SPONSOR_COUNTRY, KEY_SPONSOR_POSTAL_CODE, KEY_SPONSOR_WEBSITE, KEY_SPONSOR_EMAIL,
            KEY_SPONSOR_PHONE_NUMBER, KEY_SPONSOR_FAX, KEY_SPONSOR_LOGO, KEY_EVENT_ID, KEY_SPONSOR_ORDER,
            KEY_SPONSOR_TYPE, KEY_SPONSOR_TYPE_ORDER, KEY_SPONSOR_ATTACHMENTS};

    // TABLE 3
    public static final String SPONSOR_RELATIVE_TABLE = "SponsorRelativeTable";

    public static final String KEY_SPONSOR_RELATIVE_ROWID = "_id_sponsor_relative";
    public static final String KEY_SPONSOR_RELATIVE_TYPE_ID = "sponsor_relative_type_id";
    public static final String KEY_SPONSOR_RELATIVE_SPONSOR_ID = "sponsor_relative_sponsor_id";

    /**
     * These index ALL_SPONSOR_RELATIVE_KEYS. deleteSponsorRelativeBySponsorId reads each link's
     * sponsor value through COL_SPONSOR_RELATIVE_SPONSOR_ID.
     */
    public static final int COL_SPONSOR_RELATIVE_ROWID = 0;
    public static final int COL_SPONSOR_RELATIVE_TYPE_ID = 1;
    public static final int COL_SPONSOR_RELATIVE_SPONSOR_ID = 2;

    public static final String[] ALL_SPONSOR_RELATIVE_KEYS = new String[] { KEY_SPONSOR_RELATIVE_ROWID,
            KEY_SPONSOR_RELATIVE_TYPE_ID, KEY_SPONSOR_RELATIVE_SPONSOR_ID};

    private static final String TAG = "EventSponsorDBAdapter";

    /**
     * This is the file name the helper opens, so every adapter instance works on the same database
     * file.
     */
    public static final String EVENT_SPONSOR_DB_NAME = "EventSponsorDb";

    /**
     * Raising this value makes the helper run onUpgrade on the next open, which erases all three
     * tables. Lowering it makes SQLiteOpenHelper's default downgrade handling throw.
     */
    public static final int EVENT_SPONSOR_DB_VERSION = 6;

    /**
     * Columns declared "string" get NUMERIC affinity in SQLite, unlike the "text" id, phone
     * and fax columns.
     * Numeric-looking values may be stored as numbers and read back in numeric form, for example
     * "1.0" comes back as "1".
     */
    private static final String EVENT_SPONSOR_TYPE_CREATE_SQL =
            "create table " + EVENT_SPONSOR_TYPE_TABLE
                    + " (" + KEY_SPONSOR_TYPE_ROWID + " integer primary key autoincrement, "
                    + KEY_SPONSOR_TYPE_ID + " text not null, "
                    + KEY_SPONSOR_TYPE_PRICE + " string not null, "
                    + KEY_SPONSOR_TYPE_HIGHLIGHT + " string not null, "
                    + KEY_SPONSOR_TYPE_DESCRIPTION + " string not null, "
                    + KEY_SPONSOR_TYPE_TYPE + " string not null, "
                    + KEY_SPONSOR_TYPE_TYPE_ORDER + " string not null );";

    /**
     * Sponsor rows keep the event id, order, type and attachments in NUMERIC-affinity columns. An
     * event id such as "12" is therefore stored as the integer 12, and getString reads it back as
     * "12".
     */
    private static final String EVENT_SPONSOR_CREATE_SQL =
            "create table " + EVENT_SPONSOR_TABLE
                    + " (" + KEY_SPONSOR_ROWID + " integer primary key autoincrement, "
                    + KEY_SPONSOR_ID + " text not null, "
                    + KEY_SPONSOR_NAME + " string not null, "
                    + KEY_SPONSOR_COMPANY_DESCRIPTION + " string not null, "
                    + KEY_SPONSOR_ADDR1 + " string not null, "
                    + KEY_SPONSOR_ADDR2 + " string not null, "
                    + KEY_SPONSOR_CITY + " string not null, "
                    + KEY_SPONSOR_COUNTRY + " string not null, "
                    + KEY_SPONSOR_POSTAL_CODE + " string not null, "
                    + KEY_SPONSOR_WEBSITE + " string not null, "
                    + KEY_SPONSOR_EMAIL + " string not null, "
                    + KEY_SPONSOR_PHONE_NUMBER + " text not null, "
                    + KEY_SPONSOR_FAX + " text not null, "
                    + KEY_SPONSOR_LOGO + " string not null, "
                    + KEY_EVENT_ID + " string not null, "
                    + KEY_SPONSOR_ORDER + " string not null, "
                    + KEY_SPONSOR_TYPE + " string not null, "
                    + KEY_SPONSOR_TYPE_ORDER + " string not null, "
                    + KEY_SPONSOR_ATTACHMENTS + " string not null );";

    /**
     * Each link row pairs a type id stored as text with a sponsor value in a NUMERIC-affinity
     * column. A numeric sponsor value such as "7" is stored as an integer that getLong reads back
     * as 7.
     */
    private static final String SPONSOR_RELATIVE_CREATE_SQL =
            "create table " + SPONSOR_RELATIVE_TABLE
                    + " (" + KEY_SPONSOR_RELATIVE_ROWID + " integer primary key autoincrement, "
                    + KEY_SPONSOR_RELATIVE_TYPE_ID + " text not null, "
                    + KEY_SPONSOR_RELATIVE_SPONSOR_ID + " string not null );";

    private final Context context;

    private DatabaseHelper contactDBHelper;
    /**
     * This is the writable database from open() and is null until then. Every query, insert,
     * update and delete goes through it.
     */
    private SQLiteDatabase db;

    /**
     * The constructor only builds the helper; no database file is created or opened until open()
     * is called.
     */
    public EventSponsorDBAdapter(Context ctx) {
        this.context = ctx;
        contactDBHelper = new DatabaseHelper(context);
    }

    /**
     * The helper owns creation and versioning of the database file named EVENT_SPONSOR_DB_NAME at
     * version EVENT_SPONSOR_DB_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, EVENT_SPONSOR_DB_NAME, null, EVENT_SPONSOR_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // This runs when the database file is first created, and again from onUpgrade after
            // the drops below.
            db.execSQL(EVENT_SPONSOR_TYPE_CREATE_SQL);
            db.execSQL(EVENT_SPONSOR_CREATE_SQL);
            db.execSQL(SPONSOR_RELATIVE_CREATE_SQL);
        }

        // This method will be called when the version
        // of the database is changed. For our purposes,
        // we simply drop the table and recreate it.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading application's database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data!");

            // IF EXISTS lets the drops succeed even when a table is absent, so onCreate below
            // starts from a schema without these three tables.
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_SPONSOR_TYPE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_SPONSOR_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SPONSOR_RELATIVE_TABLE);

            // The three tables are recreated empty, so no rows are carried across versions.
            onCreate(db);
        }
    }

    // Opens the database
    public EventSponsorDBAdapter open() {
        // The first call creates the file and tables, or runs onUpgrade if the stored version is
        // lower. It returns this adapter so calls can be chained, as in new
        // EventSponsorDBAdapter(ctx).open().
        db = contactDBHelper.getWritableDatabase();

        return this;
    }

    // Close the database
    public void close() {
        // This closes the helper's database, but the db field still references it, so further use
        // needs another open().
        contactDBHelper.close();
    }

    // Insert a new sponsor type
    public long insertSponsorTypeRow(String sponsor_type_id, String sponsor_type_price, String sponsor_type_highlight,
                                     String sponsor_type_description, String type_type, String type_type_order) {
        // Every column is NOT NULL, so a null argument makes SQLiteDatabase.insert fail and return
        // -1. Otherwise it returns the new _id_sponsor_type value.
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_SPONSOR_TYPE_ID, sponsor_type_id);
        initialValues.put(KEY_SPONSOR_TYPE_PRICE, sponsor_type_price);
        initialValues.put(KEY_SPONSOR_TYPE_HIGHLIGHT, sponsor_type_highlight);
        initialValues.put(KEY_SPONSOR_TYPE_DESCRIPTION, sponsor_type_description);
        initialValues.put(KEY_SPONSOR_TYPE_TYPE, type_type);
        initialValues.put(KEY_SPONSOR_TYPE_TYPE_ORDER, type_type_order);

        return db.insert(EVENT_SPONSOR_TYPE_TABLE, null, initialValues);
    }

    /**
     * Writes all eighteen data columns and leaves the row id to AUTOINCREMENT. Returns the new row
     * id, or -1 when any argument is null, since every column is NOT NULL.
     */
    public long insertSponsorRow(String sponsor_id, String sponsor_name, String sponsor_company_description,
                                 String sponsor_addr1, String sponsor_addr2, String sponsor_city, String sponsor_country,
                                 String sponsor_postal_code, String sponsor_website, String sponsor_email,
                                 String sponsor_phone_number, String sponsor_fax, String sponsor_logo, String event_id,
                                 String order, String type, String type_order, String attachments) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SPONSOR_ID, sponsor_id);
        initialValues.put(KEY_SPONSOR_NAME, sponsor_name);
        initialValues.put(KEY_SPONSOR_COMPANY_DESCRIPTION, sponsor_company_description);
        initialValues.put(KEY_SPONSOR_ADDR1, sponsor_addr1);
        initialValues.put(KEY_SPONSOR_ADDR2, sponsor_addr2);
        initialValues.put(KEY_SPONSOR_CITY, sponsor_city);
        initialValues.put(KEY_SPONSOR_COUNTRY, sponsor_country);
        initialValues.put(KEY_SPONSOR_POSTAL_CODE, sponsor_postal_code);
        initialValues.put(KEY_SPONSOR_WEBSITE, sponsor_website);
        initialValues.put(KEY_SPONSOR_EMAIL, sponsor_email);
        initialValues.put(KEY_SPONSOR_PHONE_NUMBER, sponsor_phone_number);
        initialValues.put(KEY_SPONSOR_FAX, sponsor_fax);
        initialValues.put(KEY_SPONSOR_LOGO, sponsor_logo);
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_SPONSOR_ORDER, order);
        initialValues.put(KEY_SPONSOR_TYPE, type);
        initialValues.put(KEY_SPONSOR_TYPE_ORDER, type_order);
        initialValues.put(KEY_SPONSOR_ATTACHMENTS, attachments);

        return db.insert(EVENT_SPONSOR_TABLE, null, initialValues);
    }

    /**
     * Adds one link between a type id and a sponsor value. Returns the new row id, or -1 on
     * failure such as a null argument.
     */
    public long insertSponsorRelativeRow(String sponsor_relative_type_id, String sponsor_relative_sponsor_id) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_SPONSOR_RELATIVE_TYPE_ID, sponsor_relative_type_id);
        initialValues.put(KEY_SPONSOR_RELATIVE_SPONSOR_ID, sponsor_relative_sponsor_id);

        return db.insert(SPONSOR_RELATIVE_TABLE, null, initialValues);
    }

    /**
     * Empties all three tables with one delete each. AUTOINCREMENT keeps its counters, so rows
     * inserted afterwards get ids above the deleted ones.
     */
    public void deleteAllItem() {
        db.delete(EVENT_SPONSOR_TABLE, null, null);
        db.delete(SPONSOR_RELATIVE_TABLE, null, null);
        db.delete(EVENT_SPONSOR_TYPE_TABLE, null, null);
    }

    public boolean deleteSponsorTypeRow(long rowId) {
        // rowId is a long, so concatenating it yields a clause such as "_id_sponsor_type=5". The
        // result is true when at least one row was removed and false for an unknown id.
        String where = KEY_SPONSOR_TYPE_ROWID + "=" + rowId;

        return db.delete(EVENT_SPONSOR_TYPE_TABLE, where, null) != 0;
    }

    /**
     * Removes one sponsor by its local row id only; link rows pointing at it stay, unlike in
     * deleteSponsorEventByEventId.
     */
    public boolean deleteSponsorRow(long rowId) {
        String where = KEY_SPONSOR_ROWID + "=" + rowId;

        return db.delete(EVENT_SPONSOR_TABLE, where, null) != 0;
    }

    /**
     * Removes one link row by its primary key and reports whether any row matched.
     */
    public boolean deleteSponsorRelativeRow(long rowId) {
        String where = KEY_SPONSOR_RELATIVE_ROWID + "=" + rowId;

        return db.delete(SPONSOR_RELATIVE_TABLE, where, null) != 0;
    }

    /**
     * Deletes every sponsor type one row at a time, reading each row id from a full-table cursor.
     * The type table ends up empty while the other two tables are left untouched.
     */
    public void deleteAllSponsorTypeEvent() {
        Cursor c = getAllSponsorTypeRows();

        // Looked up by name, this resolves to 0, the first projected column. The long is narrowed
        // back to int for getLong.
        long rowId = c.getColumnIndexOrThrow(KEY_SPONSOR_TYPE_ROWID);
        // moveToFirst returns false on an empty table, so the loop body is skipped and the cursor
        // is still closed below.
        if (c.moveToFirst()) {
            do {
                deleteSponsorTypeRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Removes every sponsor whose stored event id reads back as a string equal to eventId,
     * together with the link rows whose sponsor value equals that sponsor's local row id. A null
     * eventId matches nothing, since equals(null) is false.
     */
    public void deleteSponsorEventByEventId(String eventId) {
        Cursor c = getAllSponsorRows();

        long rowId = c.getColumnIndexOrThrow(KEY_SPONSOR_ROWID);
        if (c.moveToFirst()) {
            do {
                // The event id column is NOT NULL, so getString returns a real string here and
                // equals is safe to call on it.
                if (c.getString(COL_EVENT_ID).equals(eventId)) {
                    // Column 0 is _id_sponsor, the local row id, not KEY_SPONSOR_ID, so link rows
                    // are matched against that number. They are removed before the sponsor row
                    // itself.
                    deleteSponsorRelativeBySponsorId(c.getLong(0));
                    deleteSponsorRow(c.getLong((int) rowId));
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Scans every link row and deletes each one whose sponsor column, read as a long, equals
     * sponsorId, each by its own delete call. For example, with sponsorId 7, a link inserted with
     * "7" is removed while one inserted with "17" is kept.
     */
    public void deleteSponsorRelativeBySponsorId(long sponsorId) {
        Cursor c = getAllSponsorRelativeRows();

        long rowId = c.getColumnIndexOrThrow(KEY_SPONSOR_RELATIVE_ROWID);
        if (c.moveToFirst()) {
            do {
                if (c.getLong(COL_SPONSOR_RELATIVE_SPONSOR_ID) == sponsorId) {
                    deleteSponsorRelativeRow(c.getLong((int) rowId));
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Returns every type row with all projected columns, already moved to the first row. An empty
     * table gives a zero-row cursor whose moveToFirst returned false. The distinct flag changes
     * nothing here, because the row id makes each row unique. The caller must close the cursor.
     */
    public Cursor getAllSponsorTypeRows() {
        String where = null;
        Cursor c = db.query(true, EVENT_SPONSOR_TYPE_TABLE, ALL_SPONSOR_TYPE_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * deleteSponsorEventByEventId uses this cursor. Its columns follow ALL_SPONSOR_KEYS, so the
     * COL_SPONSOR_* constants address them.
     */
    public Cursor getAllSponsorRows() {
        String where = null;
        Cursor c = db.query(true, EVENT_SPONSOR_TABLE, ALL_SPONSOR_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * deleteSponsorRelativeBySponsorId uses this cursor and reads COL_SPONSOR_RELATIVE_SPONSOR_ID
     * from it.
     */
    public Cursor getAllSponsorRelativeRows() {
        String where = null;
        Cursor c = db.query(true, SPONSOR_RELATIVE_TABLE, ALL_SPONSOR_RELATIVE_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Fetches at most one row, since _id_sponsor_type is the primary key. For an unknown id the
     * cursor is empty and getCount() is 0, so check it before reading columns.
     */
    public Cursor getSponsorTypeRow(long rowId) {
        String where = KEY_SPONSOR_TYPE_ROWID + "=" + rowId;
        Cursor c = db.query(true, EVENT_SPONSOR_TYPE_TABLE, ALL_SPONSOR_TYPE_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Same single-row lookup for sponsors, keyed by the local row id rather than KEY_SPONSOR_ID.
     */
    public Cursor getSponsorRow(long rowId) {
        String where = KEY_SPONSOR_ROWID + "=" + rowId;
        Cursor c = db.query(true, EVENT_SPONSOR_TABLE, ALL_SPONSOR_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Same single-row lookup for link rows by their primary key.
     */
    public Cursor getSponsorRelativeRow(long rowId) {
        String where = KEY_SPONSOR_RELATIVE_ROWID + "=" + rowId;
        Cursor c = db.query(true, SPONSOR_RELATIVE_TABLE, ALL_SPONSOR_RELATIVE_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * The id is bound as an argument, so any characters in it are matched literally. The type id
     * column has text affinity, so the match is an exact text comparison.
     */
    public Cursor getSponsorTypeByTypeId(String selectedTypeId) {
        // A null id matches no row, as the columns are not null
        String where = KEY_SPONSOR_TYPE_ID + (selectedTypeId == null ? " IS NULL" : "=?");
        String[] whereArgs = selectedTypeId == null ? null : new String[] { selectedTypeId };
        Cursor c = db.query(true, EVENT_SPONSOR_TYPE_TABLE, ALL_SPONSOR_TYPE_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * The event id column has NUMERIC affinity, so SQLite applies that affinity to the bound
     * string before comparing. Passing "12" therefore finds rows stored as the integer 12.
     */
    public Cursor getSponsorByEventId(String selectedEventId) {
        String where = KEY_EVENT_ID + (selectedEventId == null ? " IS NULL" : "=?");
        String[] whereArgs = selectedEventId == null ? null : new String[] { selectedEventId };
        Cursor c = db.query(true, EVENT_SPONSOR_TABLE, ALL_SPONSOR_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * The sponsor id column is text, so "12" matches only the exact stored text "12". Several rows
     * may come back, because the schema does not make this column unique.
     */
    public Cursor getSponsorBySponsorId(String selectedSponsorId) {
        String where = KEY_SPONSOR_ID + (selectedSponsorId == null ? " IS NULL" : "=?");
        String[] whereArgs = selectedSponsorId == null ? null : new String[] { selectedSponsorId };
        Cursor c = db.query(true, EVENT_SPONSOR_TABLE, ALL_SPONSOR_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Returns all link rows for one type id, matched as text against the text-affinity type id
     * column.
     */
    public Cursor getSponsorRelativeByTypeId(String selectedTypeId) {
        String where = KEY_SPONSOR_RELATIVE_TYPE_ID + (selectedTypeId == null ? " IS NULL" : "=?");
        String[] whereArgs = selectedTypeId == null ? null : new String[] { selectedTypeId };
        Cursor c = db.query(true, SPONSOR_RELATIVE_TABLE, ALL_SPONSOR_RELATIVE_KEYS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Overwrites all six data columns of the row with the given primary key and returns true if a
     * row changed. Unlike insert, SQLiteDatabase.update does not catch constraint errors, so a
     * null argument throws instead of returning false.
     */
    public boolean updateSponsorTypeRow(long info_rowId, String sponsor_type_id, String sponsor_type_price,
                                        String sponsor_type_highlight, String sponsor_type_description, String type_type,
                                        String type_type_order) {
        String where = KEY_SPONSOR_TYPE_ROWID + "=" + info_rowId;
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SPONSOR_TYPE_ID, sponsor_type_id);
        newValues.put(KEY_SPONSOR_TYPE_PRICE, sponsor_type_price);
        newValues.put(KEY_SPONSOR_TYPE_HIGHLIGHT, sponsor_type_highlight);
        newValues.put(KEY_SPONSOR_TYPE_DESCRIPTION, sponsor_type_description);
        newValues.put(KEY_SPONSOR_TYPE_TYPE, type_type);
        newValues.put(KEY_SPONSOR_TYPE_TYPE_ORDER, type_type_order);

        return db.update(EVENT_SPONSOR_TYPE_TABLE, newValues, where, null) != 0;
    }

    /**
     * Replaces every sponsor column, including event id and type, so the current values must be
     * passed for fields that should stay unchanged. A null argument throws, as every column is NOT
     * NULL.
     */
    public boolean updateSponsorRow(long info_rowId, String sponsor_id, String sponsor_name,
                                    String sponsor_company_description, String sponsor_addr1, String sponsor_addr2,
                                    String sponsor_city, String sponsor_country, String sponsor_postal_code,
                                    String sponsor_website, String sponsor_email, String sponsor_phone_number,
                                    String sponsor_fax, String sponsor_logo, String event_id, String order, String type,
                                    String typeOrder, String attachments) {
        String where = KEY_SPONSOR_ROWID + "=" + info_rowId;
        ContentValues newValues = new ContentValues();

        newValues.put(KEY_SPONSOR_ID, sponsor_id);
        newValues.put(KEY_SPONSOR_NAME, sponsor_name);
        newValues.put(KEY_SPONSOR_COMPANY_DESCRIPTION, sponsor_company_description);
        newValues.put(KEY_SPONSOR_ADDR1, sponsor_addr1);
        newValues.put(KEY_SPONSOR_ADDR2, sponsor_addr2);
        newValues.put(KEY_SPONSOR_CITY, sponsor_city);
        newValues.put(KEY_SPONSOR_COUNTRY, sponsor_country);
        newValues.put(KEY_SPONSOR_POSTAL_CODE, sponsor_postal_code);
        newValues.put(KEY_SPONSOR_WEBSITE, sponsor_website);
        newValues.put(KEY_SPONSOR_EMAIL, sponsor_email);
        newValues.put(KEY_SPONSOR_PHONE_NUMBER, sponsor_phone_number);
        newValues.put(KEY_SPONSOR_FAX, sponsor_fax);
        newValues.put(KEY_SPONSOR_LOGO, sponsor_logo);
        newValues.put(KEY_EVENT_ID, event_id);
        newValues.put(KEY_SPONSOR_ORDER, order);
        newValues.put(KEY_SPONSOR_TYPE, type);
        newValues.put(KEY_SPONSOR_TYPE_ORDER, typeOrder);
        newValues.put(KEY_SPONSOR_ATTACHMENTS, attachments);

        return db.update(EVENT_SPONSOR_TABLE, newValues, where, null) != 0;
    }

    /**
     * Re-points one link row to a new type id and sponsor value; false means no row has that row
     * id.
     */
    public boolean updateSponsorRelativeRow(long rowId, String sponsor_relative_type_id, String sponsor_relative_sponsor_id) {
        String where = KEY_SPONSOR_RELATIVE_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_SPONSOR_RELATIVE_TYPE_ID, sponsor_relative_type_id);
        newValues.put(KEY_SPONSOR_RELATIVE_SPONSOR_ID, sponsor_relative_sponsor_id);

        return db.update(SPONSOR_RELATIVE_TABLE, newValues, where, null) != 0;
    }

}
