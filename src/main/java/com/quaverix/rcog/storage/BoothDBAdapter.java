/*
 * Keeps booth records in a local SQLite table and offers insert, bulk upsert, update, lookup and
 * delete on it. A nested SQLiteOpenHelper creates the table the first time the database is opened,
 * and drops and recreates it whenever BOOTH_DB_VERSION rises. Callers build the adapter, call
 * open() to get the writable database held in db, use the other methods, then call close(). Every
 * lookup returns a cursor already moved to its first row, whose columns are read by the COL_
 * indexes that mirror ALL_BOOTH_KEYS.
 */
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

public class BoothDBAdapter {

    /**
     * SQLiteOpenHelper opens the file lazily: onCreate or onUpgrade runs only inside
     * getWritableDatabase, which open() calls.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, BOOTH_DB_NAME, null, BOOTH_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(BOOTH_DB_CREATE_SQL);
        }

        /**
         * Runs when the stored version is below BOOTH_DB_VERSION (for example 4 to 5), so every
         * booth row kept on the device is lost and must be fetched again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading application's database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data!");
            // Destroy old database:
            _db.execSQL("DROP TABLE IF EXISTS "
                    + BOOTH_DB_BOOTH_INFO_TABLE);
            // Recreate new database:
            onCreate(_db);
        }
    }

    /**
     * Upserts every booth in the list inside one transaction, keyed by booth id, so the call
     * either stores the whole list or none of it. Requires open(); an empty list commits nothing.
     * bindString rejects null, so each of the ten fields must be non-null.
     */
    public void insertUpdateBooth(ArrayList<LocalVariable.boothObj> arrBooth) {
        db.beginTransaction();
        try {
            for (LocalVariable.boothObj bo : arrBooth) {
                // ?1 (the booth id) also looks up the existing row id so that the row is replaced in place
                final String query = "INSERT OR REPLACE INTO boothInfoTable (_id_booth,booth_id,exhibitor_id,event_id,booth_number,booth_size,booth_type,number_of_exhibitor,rental,cell_string,floor_plan_id) VALUES ( (SELECT _id_booth FROM boothInfoTable WHERE booth_id = ?1), ?1,?2,?3,?4,?5,?6,?7,?8,?9,?10);";
                SQLiteStatement stmt = db.compileStatement(query);
                try {
                    stmt.clearBindings();
                    stmt.bindString(1, bo.boothId);
                    stmt.bindString(2, bo.exhibitorId);
                    stmt.bindString(3, bo.eventId);
                    stmt.bindString(4, bo.boothNumber);
                    stmt.bindString(5, bo.boothSize);
                    stmt.bindString(6, bo.boothType);
                    stmt.bindString(7, bo.numberOfExhibitor);
                    stmt.bindString(8, bo.rental);
                    stmt.bindString(9, bo.cellString);
                    stmt.bindString(10, bo.floorPlanId);
                    stmt.execute();
                } finally {
                    stmt.close();
                }
            }
            // Only reached if every row succeeded; if any bind or execute throws, endTransaction
            // runs without this mark and rolls back all rows from this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static final String TAG = "BoothDBAdapter";

    public static final String KEY_BOOTH_ROWID = "_id_booth";
    public static final String KEY_BOOTH_ID = "booth_id";
    public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_BOOTH_NUMBER = "booth_number";
    public static final String KEY_BOOTH_SIZE = "booth_size";
    public static final String KEY_BOOTH_TYPE = "booth_type";
    public static final String KEY_NUMBER_OF_EXHIBITOR = "number_of_exhibitor";
    public static final String KEY_RENTAL = "rental";
    public static final String KEY_CELL_STRING = "cell_string";
    public static final String KEY_FLOOR_PLAN_ID = "floor_plan_id";

    /**
     * These indexes hold only because they match the order of ALL_BOOTH_KEYS, which every query
     * here uses as its projection; reorder both together.
     */
    public static final int COL_BOOTH_ROWID = 0;
    public static final int COL_BOOTH_ID = 1;
    public static final int COL_EXHIBITOR_ID = 2;
    public static final int COL_EVENT_ID = 3;
    public static final int COL_BOOTH_NUMBER = 4;
    public static final int COL_BOOTH_SIZE = 5;
    public static final int COL_BOOTH_TYPE = 6;
    public static final int COL_NUMBER_OF_EXHIBITOR = 7;
    public static final int COL_RENTAL = 8;
    public static final int COL_CELL_STRING = 9;
    public static final int COL_FLOOR_PLAN_ID = 10;

    public static final String[] ALL_BOOTH_KEYS = new String[]{KEY_BOOTH_ROWID,
            KEY_BOOTH_ID, KEY_EXHIBITOR_ID, KEY_EVENT_ID, KEY_BOOTH_NUMBER, KEY_BOOTH_SIZE, KEY_BOOTH_TYPE, KEY_NUMBER_OF_EXHIBITOR, KEY_RENTAL, KEY_CELL_STRING, KEY_FLOOR_PLAN_ID};

    public static final String BOOTH_DB_NAME = "boothDb";
    public static final String BOOTH_DB_BOOTH_INFO_TABLE = "boothInfoTable";
    /**
     * Raising this number triggers onUpgrade and wipes the table on the next open().
     */
    public static final int BOOTH_DB_VERSION = 5;

    private static final String BOOTH_DB_CREATE_SQL =
            "create table " + BOOTH_DB_BOOTH_INFO_TABLE
                    + " (" + KEY_BOOTH_ROWID
                    + " integer primary key autoincrement, "

                    + KEY_BOOTH_ID + " text not null, "
                    + KEY_EXHIBITOR_ID + " text not null, "
                    + KEY_EVENT_ID + " string not null, "
                    + KEY_BOOTH_NUMBER + " string not null, "
                    + KEY_BOOTH_SIZE + " string not null, "
                    + KEY_BOOTH_TYPE + " string not null, "
                    + KEY_NUMBER_OF_EXHIBITOR + " string not null, "
                    + KEY_RENTAL + " string not null, "
                    + KEY_CELL_STRING + " string not null, "
                    + KEY_FLOOR_PLAN_ID + " string not null "
                    + ");";

    private final Context context;

    private DatabaseHelper boothDBHelper;

    /**
     * Null until open() is called, so every read or write method needs open() first.
     */
    private SQLiteDatabase db;

    public BoothDBAdapter(Context ctx) {
        this.context = ctx;
        boothDBHelper = new DatabaseHelper(context);
    }

    public BoothDBAdapter open() {
        db = boothDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        boothDBHelper.close();
    }

    /**
     * Adds a new row even if the booth id already exists, unlike insertUpdateBooth. Returns the
     * new _id_booth, or -1 if SQLiteDatabase.insert fails, for example when a null value meets a
     * not null column.
     */
    public long insertBoothRow(String booth_id, String exhibitor_id, String event_id, String booth_number, String booth_size, String booth_type, String number_exhibitor, String rental, String cell_string, String floor_plan_id) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BOOTH_ID, booth_id);
        initialValues.put(KEY_EXHIBITOR_ID, exhibitor_id);
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_BOOTH_NUMBER, booth_number);
        initialValues.put(KEY_BOOTH_SIZE, booth_size);
        initialValues.put(KEY_BOOTH_TYPE, booth_type);
        initialValues.put(KEY_NUMBER_OF_EXHIBITOR, number_exhibitor);
        initialValues.put(KEY_RENTAL, rental);
        initialValues.put(KEY_CELL_STRING, cell_string);
        initialValues.put(KEY_FLOOR_PLAN_ID, floor_plan_id);

        return db.insert(BOOTH_DB_BOOTH_INFO_TABLE, null,
                initialValues);
    }

    /**
     * Returns true when at least one row had this row id.
     */
    public boolean deleteBoothRow(long rowId) {
        String where = KEY_BOOTH_ROWID + "=" + rowId;
        return db.delete(BOOTH_DB_BOOTH_INFO_TABLE, where, null) != 0;
    }

    /**
     * Removes every booth of one event; the event id is bound as an argument rather than spliced
     * into the SQL.
     */
    public boolean deleteBoothByEventId(String event_id) {
        String where = KEY_EVENT_ID + "=?";
        return db.delete(BOOTH_DB_BOOTH_INFO_TABLE, where, new String[]{event_id}) != 0;
    }

    /**
     * Empties the table in a single delete statement.
     */
    public void deleteAllItem() {
        db.delete(BOOTH_DB_BOOTH_INFO_TABLE, null, null);
    }

    /**
     * Same end result as deleteAllItem, but reads every row id first and issues one delete per
     * row.
     */
    public void deleteAllBooth() {

        Cursor c = getAllBoothRows();
        long rowId = c.getColumnIndexOrThrow(KEY_BOOTH_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteBoothRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();

    }

    /**
     * The distinct flag changes nothing here, since the projection includes the unique row id. The
     * cursor is already on the first row; on an empty table moveToFirst returns false, so callers
     * should check getCount before reading. Callers must close the cursor.
     */
    public Cursor getAllBoothRows() {
        String where = null;
        Cursor c = db.query(true, BOOTH_DB_BOOTH_INFO_TABLE,
                ALL_BOOTH_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Yields at most one row, since _id_booth is the primary key.
     */
    public Cursor getBoothRow(long rowId) {
        String where = KEY_BOOTH_ROWID + "=" + rowId;
        Cursor c = db.query(true, BOOTH_DB_BOOTH_INFO_TABLE,
                ALL_BOOTH_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * booth_id has no unique constraint, so rows added through insertBoothRow can give this cursor
     * more than one row.
     */
    public Cursor getBoothByBoothId(String booth_id) {
        String where = KEY_BOOTH_ID + "=?";
        Cursor c = db.query(true, BOOTH_DB_BOOTH_INFO_TABLE,
                ALL_BOOTH_KEYS, where, new String[]{booth_id}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getBoothByExhibitorId(String exhibitor_id) {
        String where = KEY_EXHIBITOR_ID + "=?";
        Cursor c = db.query(true, BOOTH_DB_BOOTH_INFO_TABLE,
                ALL_BOOTH_KEYS, where, new String[]{exhibitor_id}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getBoothByEventId(String event_id) {
        String where = KEY_EVENT_ID + "=?";
        Cursor c = db.query(true, BOOTH_DB_BOOTH_INFO_TABLE,
                ALL_BOOTH_KEYS, where, new String[]{event_id}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Overwrites all ten data columns of the row, so callers must pass every field, not just the
     * changed ones. Returns true only if a row with that id existed.
     */
    public boolean updateBoothRow(long rowId, String booth_id, String exhibitor_id, String event_id, String booth_number, String booth_size, String booth_type, String number_of_exhibitor, String rental, String cell_string, String floor_plan_id) {
        String where = KEY_BOOTH_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_BOOTH_ID, booth_id);
        newValues.put(KEY_EXHIBITOR_ID, exhibitor_id);
        newValues.put(KEY_EVENT_ID, event_id);
        newValues.put(KEY_BOOTH_NUMBER, booth_number);
        newValues.put(KEY_BOOTH_SIZE, booth_size);
        newValues.put(KEY_BOOTH_TYPE, booth_type);
        newValues.put(KEY_NUMBER_OF_EXHIBITOR, number_of_exhibitor);
        newValues.put(KEY_RENTAL, rental);
        newValues.put(KEY_CELL_STRING, cell_string);
        newValues.put(KEY_FLOOR_PLAN_ID, floor_plan_id);

        return db.update(BOOTH_DB_BOOTH_INFO_TABLE, newValues, where, null) != 0;

    }
}
