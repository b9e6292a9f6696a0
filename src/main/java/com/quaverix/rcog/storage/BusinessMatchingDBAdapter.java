/*
 * Keeps business-matching entries, each with an id, event id, rating, value and order, in a local
 * SQLite table, with insert, update, lookup and delete methods. A nested SQLiteOpenHelper creates
 * the table on first open and drops and recreates it when BM_DB_VERSION rises. Callers must call
 * open() before any other method, since db stays null until then, and close() when done. Lookups
 * return cursors moved to their first row, read through the COL_ indexes.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BusinessMatchingDBAdapter {

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, BM_DB_NAME, null, BM_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(BM_DB_CREATE_SQL);
        }

        /**
         * Drops the table without saving rows, so raising BM_DB_VERSION deletes every stored
         * entry.
         */
        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // Destroy old database:
            _db.execSQL("DROP TABLE IF EXISTS "
                    + BM_DB_BOOTH_INFO_TABLE);
            // Recreate new database:
            onCreate(_db);
        }
    }

    private static final String TAG = "BMDBAdapter";

    /**
     * The column name strings stand as written; queries and ContentValues must use these constants
     * rather than literal names.
     */
    public static final String KEY_BM_ROWID = "_id_bm";
    public static final String KEY_BM_ID = "booth_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_RATING = "booth_number";
    public static final String KEY_VALUE = "booth_size";
    public static final String KEY_ORDER = "booth_type";

    /**
     * These indexes match the order of ALL_BM_KEYS, the projection of every query here; change
     * both together.
     */
    public static final int COL_BM_ROWID = 0;
    public static final int COL_BM_ID = 1;
    public static final int COL_EVENT_ID = 2;
    public static final int COL_RATING = 3;
    public static final int COL_VALUE = 4;
    public static final int COL_ORDER = 5;

    public static final String[] ALL_BM_KEYS = new String[]{KEY_BM_ROWID,
            KEY_BM_ID, KEY_EVENT_ID, KEY_RATING, KEY_VALUE, KEY_ORDER};

    /**
     * Database table
     */
    public static final String BM_DB_NAME = "bmDb";
    public static final String BM_DB_BOOTH_INFO_TABLE = "bmTable";
    public static final int BM_DB_VERSION = 1;

    private static final String BM_DB_CREATE_SQL =
            "create table " + BM_DB_BOOTH_INFO_TABLE
                    + " (" + KEY_BM_ROWID
                    + " integer primary key autoincrement, "

                    + KEY_BM_ID + " text not null, "
                    + KEY_EVENT_ID + " text not null, "
                    + KEY_RATING + " string not null, "
                    + KEY_VALUE + " string not null, "
                    + KEY_ORDER + " string not null "
                    + ");";

    private final Context context;

    private DatabaseHelper bmDBHelper;
    private SQLiteDatabase db;

    public BusinessMatchingDBAdapter(Context ctx) {
        this.context = ctx;
        bmDBHelper = new DatabaseHelper(context);
    }

    public BusinessMatchingDBAdapter open() {
        db = bmDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        bmDBHelper.close();
    }

    /**
     * Returns the new row id, or -1 if the insert fails, for example on a null value in a not null
     * column. No uniqueness is enforced on the id.
     */
    public long insertBMRow(String id, String event_id, String rating, String value, String order) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BM_ID, id);
        initialValues.put(KEY_EVENT_ID, event_id);
        initialValues.put(KEY_RATING, rating);
        initialValues.put(KEY_VALUE, value);
        initialValues.put(KEY_ORDER, order);

        return db.insert(BM_DB_BOOTH_INFO_TABLE, null,
                initialValues);
    }

    /**
     * True only if a row with this row id was removed.
     */
    public boolean deleteBMRow(long rowId) {
        String where = KEY_BM_ROWID + "=" + rowId;
        return db.delete(BM_DB_BOOTH_INFO_TABLE, where, null) != 0;
    }

    public void deleteAllItem() {
        db.delete(BM_DB_BOOTH_INFO_TABLE, null, null);
    }

    /**
     * Reaches the same empty table as deleteAllItem, one delete per row read from the cursor.
     */
    public void deleteAllBM() {
        Cursor c = getAllBMRows();
        long rowId = c.getColumnIndexOrThrow(KEY_BM_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteBMRow(c.getLong((int) rowId));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * The cursor is positioned on its first row; an empty result leaves getCount at 0, which
     * callers should check. Callers close it.
     */
    public Cursor getAllBMRows() {
        String where = null;
        Cursor c = db.query(true, BM_DB_BOOTH_INFO_TABLE,
                ALL_BM_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getBMRow(long rowId) {
        String where = KEY_BM_ROWID + "=" + rowId;
        Cursor c = db.query(true, BM_DB_BOOTH_INFO_TABLE,
                ALL_BM_KEYS, where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * The id is bound as an argument; several rows may match, since the id column is not unique.
     */
    public Cursor getBMByBMId(String id) {
        String where = KEY_BM_ID + "=?";
        Cursor c = db.query(true, BM_DB_BOOTH_INFO_TABLE,
                ALL_BM_KEYS, where, new String[]{id}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getBMByEventId(String id) {
        String where = KEY_EVENT_ID + "=?";
        Cursor c = db.query(true, BM_DB_BOOTH_INFO_TABLE,
                ALL_BM_KEYS, where, new String[]{id}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Overwrites all five data columns of the given row; returns true if that row id existed.
     */
    public boolean updateBMRow(long rowId, String id, String event_id, String rating, String value, String order) {

        String where = KEY_BM_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_BM_ID, id);
        newValues.put(KEY_EVENT_ID, event_id);
        newValues.put(KEY_RATING, rating);
        newValues.put(KEY_VALUE, value);
        newValues.put(KEY_ORDER, order);

        return db.update(BM_DB_BOOTH_INFO_TABLE, newValues, where, null) != 0;

    }
}
