/*
 * Stores floor plans and the blocked cells that belong to them in one local SQLite database,
 * through a thin adapter over SQLiteDatabase. A caller constructs the adapter, calls open() to
 * obtain the writable database held in db, runs inserts, queries, updates and deletes against the
 * two tables, and finally calls close(). Every data method uses db, so calling one before open()
 * fails with a NullPointerException. Rows are addressed either by the autoincrement row id or by
 * the text floor plan and event ids passed in by callers. The two tables are linked only by
 * matching floor plan id strings, not by any foreign key.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FloorPlanDBAdapter {

    public static final String KEY_FLOOR_PLAN_ROWID = "_id_floor_plan";
    public static final String KEY_FLOOR_PLAN_ID = "floor_plan_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_FLOOR_PLAN_URL = "floor_plan_url";
    public static final String KEY_ACTUAL_WIDTH = "actual_width";
    public static final String KEY_ACTUAL_HEIGHT = "actual_height";
    public static final String KEY_ORDER = "floor_plan_order";
    public static final String KEY_DISPLAY_NAME = "display_name";

    /**
     * Projection used by every floor plan query; its order defines the COL_ indexes below, so
     * adding or reordering a key means renumbering those constants to match, or cursor reads will
     * pick the wrong column.
     */
    public static final String[] ALL_FLOOR_PLAN_KEYS = {KEY_FLOOR_PLAN_ROWID, KEY_FLOOR_PLAN_ID, KEY_EVENT_ID, KEY_FLOOR_PLAN_URL, KEY_ACTUAL_WIDTH, KEY_ACTUAL_HEIGHT, KEY_ORDER, KEY_DISPLAY_NAME};

    public static final int COL_FLOOR_PLAN_ROWID = 0;
    public static final int COL_FLOOR_PLAN_ID = 1;
    public static final int COL_EVENT_ID = 2;
    public static final int COL_FLOOR_PLAN_URL = 3;
    public static final int COL_ACTUAL_WIDTH = 4;
    public static final int COL_ACTUAL_HEIGHT = 5;
    public static final int COL_ORDER = 6;
    public static final int COL_DISPLAY_NAME = 7;

    public static final String KEY_BLOCKED_CELL_ROWID = "_block_cell_row_id";
    public static final String KEY_BLOCKED_CELL_ID = "block_cell_id";
    /**
     * Shares the literal name floor_plan_id with KEY_FLOOR_PLAN_ID but lives in the blocked cell
     * table; it holds the floor plan's text id rather than its row id, which is how
     * getBlockedCellByFloorPlanId finds a plan's cells.
     */
    public static final String KEY_BLOCKED_CELL_FLOOR_PLAN_ID = "floor_plan_id";
    public static final String KEY_BLOCKED_CELL_EVENT_ID = "event_id";
    public static final String KEY_BLOCKED_CELL_X_POS = "bleck_cell_x";
    public static final String KEY_BLOCKED_CELL_Y_POS = "bleck_cell_y";

    /**
     * Projection for blocked cell queries; the COL_BLOCKED_CELL_ indexes below follow this order,
     * so for example the x position is read with getString(4).
     */
    public static final String[] ALL_BLOCKED_CELL_KEYS = {KEY_BLOCKED_CELL_ROWID, KEY_BLOCKED_CELL_ID, KEY_BLOCKED_CELL_FLOOR_PLAN_ID, KEY_BLOCKED_CELL_EVENT_ID, KEY_BLOCKED_CELL_X_POS, KEY_BLOCKED_CELL_Y_POS};

    public static final int COL_BLOCKED_CELL_ROWID = 0;
    public static final int COL_BLOCKED_CELL_ID = 1;
    public static final int COL_BLOCKED_CELL_FLOOR_PLAN_ID = 2;
    public static final int COL_BLOCKED_CELL_EVENT_ID = 3;
    public static final int COL_BLOCKED_CELL_X_POS = 4;
    public static final int COL_BLOCKED_CELL_Y_POS = 5;

    private static final String TAG = "FloorPlanDBAdapter";

    public static final String FLOOR_PLAN_DB_NAME = "FloorPlanDb";
    public static final String FLOOR_PLAN_TABLE = "FloorPlanTable";
    public static final String BLOCKED_CELL_TABLE = "BlockedCellTable";


    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on devices that already have the
     * database, which drops and recreates both tables, so every stored floor plan and cell is
     * lost.
     */
    public static final int FLOOR_PLAN_DB_VERSION = 1;

    /**
     * SQLite does not treat the declared type string as text, so those columns get numeric
     * affinity while the text columns keep text affinity; every column is NOT NULL, so inserting
     * any null value makes insert return -1.
     */
    private static final String FLOOR_PLAN_DB_CREATE_SQL = "create table " + FLOOR_PLAN_TABLE + " "
            + "("
            + KEY_FLOOR_PLAN_ROWID + " integer primary key autoincrement, "
            + KEY_FLOOR_PLAN_ID + " text not null, "
            + KEY_EVENT_ID + " text not null, "
            + KEY_FLOOR_PLAN_URL + " string not null, "
            + KEY_ACTUAL_WIDTH + " string not null, "
            + KEY_ACTUAL_HEIGHT + " string not null, "
            + KEY_ORDER + " string not null, "
            + KEY_DISPLAY_NAME + " string not null "
            + ");";

    private static final String BLOCKED_CELL_DB_CREATE_SQL = "create table " + BLOCKED_CELL_TABLE + " "
            + "("
            + KEY_BLOCKED_CELL_ROWID + " integer primary key autoincrement, "
            + KEY_BLOCKED_CELL_ID + " text not null, "
            + KEY_BLOCKED_CELL_FLOOR_PLAN_ID + " text not null, "
            + KEY_BLOCKED_CELL_EVENT_ID + " string not null, "
            + KEY_BLOCKED_CELL_X_POS + " string not null, "
            + KEY_BLOCKED_CELL_Y_POS + " string not null "
            + ");";

    private final Context context;

    private DatabaseHelper floorPlanDBHelper;
    private SQLiteDatabase db;

    /**
     * Only builds the helper; no database file is opened or created until open() is called.
     */
    public FloorPlanDBAdapter(Context ctx) {
        this.context = ctx;
        floorPlanDBHelper = new DatabaseHelper(context);
    }

    /**
     * Creates the schema the first time the database file is opened and replaces it whenever
     * FLOOR_PLAN_DB_VERSION is higher than the stored version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, FLOOR_PLAN_DB_NAME, null, FLOOR_PLAN_DB_VERSION);
        }

        /**
         * Runs once for a new database file; both tables must be created here because onUpgrade
         * calls it to rebuild them after dropping.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(FLOOR_PLAN_DB_CREATE_SQL);
            db.execSQL(BLOCKED_CELL_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


            // IF EXISTS lets the upgrade proceed even when a table is absent; the drop discards
            // every row whatever oldVersion and newVersion are.
            db.execSQL("DROP TABLE IF EXISTS " + FLOOR_PLAN_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + BLOCKED_CELL_TABLE);

            onCreate(db);
        }
    }

    //--- open --
    public FloorPlanDBAdapter open() {
        // getWritableDatabase creates the file and runs onCreate when needed, or onUpgrade on a
        // version change, so the first call does the schema work and throws if the database cannot
        // be opened.
        db = floorPlanDBHelper.getWritableDatabase();
        return this;
    }

    //-- close --
    public void close() {
        // Closes the helper's database; db still refers to the closed instance, so open() must be
        // called again before any further query or write.
        floorPlanDBHelper.close();
    }

    //-- insert --
    public long insertFloorPlanRow(String floorPlanId, String eventId, String url, String actualWidth, String actualHeight, String order, String displayName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FLOOR_PLAN_ID, floorPlanId);
        initialValues.put(KEY_EVENT_ID, eventId);
        initialValues.put(KEY_FLOOR_PLAN_URL, url);
        initialValues.put(KEY_ACTUAL_WIDTH, actualWidth);
        initialValues.put(KEY_ACTUAL_HEIGHT, actualHeight);
        initialValues.put(KEY_ORDER, order);
        initialValues.put(KEY_DISPLAY_NAME, displayName);

        // insert returns the new row id, or -1 if the row could not be written, for instance when
        // any argument is null and breaks a NOT NULL column.
        return db.insert(FLOOR_PLAN_TABLE, null, initialValues);
    }

    //-- delete --
    public boolean deleteFloorPlanRow(long rowId) {
        // The row id is a long concatenated into the clause, so it can only be a number; an id
        // that does not exist simply matches nothing.
        String where = KEY_FLOOR_PLAN_ROWID + "=" + rowId;
        // delete returns the number of rows removed; only the floor plan table is touched, so
        // blocked cells stored under this plan's id remain.
        return db.delete(FLOOR_PLAN_TABLE, where, null) != 0;
    }

    //-- delete all item --
    public void deleteAllItem() {
        // A null where clause deletes every row; both tables are cleared here, unlike the
        // single-row delete methods.
        db.delete(FLOOR_PLAN_TABLE, null, null);
        db.delete(BLOCKED_CELL_TABLE, null, null);
    }

    //-- show all items --
    public Cursor getAllFloorPlanRows() {
        String where = null;
        // distinct is true, but the unique row id is in the projection, so no rows are ever
        // merged. The cursor is moved to its first row before it is returned; on an empty table it
        // has no current row, and the caller owns it and must close it.
        Cursor c = db.query(true, FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS, where, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- show one row --
    public Cursor getFloorPlanRow(long rowId) {
        String where = KEY_FLOOR_PLAN_ROWID + "=" + rowId;
        Cursor c = db.query(true, FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS, where, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- show rows by event id --
    public Cursor getFloorPlanByEventId(String selectedEventId) {
        // Bound through a ? placeholder instead of being concatenated, so the event id is matched
        // as a literal value; String.valueOf turns a null id into the text null.
        String where = KEY_EVENT_ID + "=?";
        String[] whereArgs = {String.valueOf(selectedEventId)};
        Cursor c = db.query(true, FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS, where, whereArgs, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- show one row --
    public Cursor getFloorPlanByFloorPlanId(String selectedFloorPlanId) {
        // floor_plan_id is not declared unique, so this returns several rows if the same id was
        // inserted more than once; the cursor starts at the first of them.
        String where = KEY_FLOOR_PLAN_ID + "=?";
        String[] whereArgs = {String.valueOf(selectedFloorPlanId)};
        Cursor c = db.query(true, FLOOR_PLAN_TABLE, ALL_FLOOR_PLAN_KEYS, where, whereArgs, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- update --
    public boolean updateFloorPlanRow(long rowId, String floorPlanId, String eventId, String url, String actualWidth, String actualHeight, String order, String displayName) {
        // Every column except the row id is overwritten, so callers must pass the full record, not
        // only the changed fields; returns false when no row has that id.
        String where = KEY_FLOOR_PLAN_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_FLOOR_PLAN_ID, floorPlanId);
        newValues.put(KEY_EVENT_ID, eventId);
        newValues.put(KEY_FLOOR_PLAN_URL, url);
        newValues.put(KEY_ACTUAL_WIDTH, actualWidth);
        newValues.put(KEY_ACTUAL_HEIGHT, actualHeight);
        newValues.put(KEY_ORDER, order);
        newValues.put(KEY_DISPLAY_NAME, displayName);

        return db.update(FLOOR_PLAN_TABLE, newValues, where, null) != 0;
    }

    /**
     * Same contract as insertFloorPlanRow: returns the new row id or -1 on failure; the floor plan
     * id is stored as given and is not checked against the floor plan table.
     */
    public long insertBlockedCellRow(String cellId, String floorPlanId, String eventId, String xPos, String yPos) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BLOCKED_CELL_ID, cellId);
        initialValues.put(KEY_BLOCKED_CELL_FLOOR_PLAN_ID, floorPlanId);
        initialValues.put(KEY_BLOCKED_CELL_EVENT_ID, eventId);
        initialValues.put(KEY_BLOCKED_CELL_X_POS, xPos);
        initialValues.put(KEY_BLOCKED_CELL_Y_POS, yPos);

        return db.insert(BLOCKED_CELL_TABLE, null, initialValues);
    }

    //-- delete --
    public boolean deleteBlockedCellRow(long rowId) {
        // Removes one blocked cell by its autoincrement row id, not by block_cell_id; the result
        // is true only if a row was deleted.
        String where = KEY_BLOCKED_CELL_ROWID + "=" + rowId;
        return db.delete(BLOCKED_CELL_TABLE, where, null) != 0;
    }

    //-- show all items --
    public Cursor getAllBlockedCellRows() {
        String where = null;
        Cursor c = db.query(true, BLOCKED_CELL_TABLE, ALL_BLOCKED_CELL_KEYS, where, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- show one row --
    public Cursor getBlockedCellRow(long rowId) {
        String where = KEY_BLOCKED_CELL_ROWID + "=" + rowId;
        // Looks up by the row id returned from insertBlockedCellRow, so the cursor holds at most
        // one row.
        Cursor c = db.query(true, BLOCKED_CELL_TABLE, ALL_BLOCKED_CELL_KEYS, where, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- show rows by event id --
    public Cursor getBlockedCellByEventId(String selectedEventId) {
        String where = KEY_BLOCKED_CELL_EVENT_ID + "=?";
        String[] whereArgs = {String.valueOf(selectedEventId)};
        Cursor c = db.query(true, BLOCKED_CELL_TABLE, ALL_BLOCKED_CELL_KEYS, where, whereArgs, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- show rows by floor plan id --
    public Cursor getBlockedCellByFloorPlanId(String selectedFloorPlanId) {
        // Returns every cell whose stored floor plan id equals the argument, positioned on the
        // first match; an id with no cells gives an empty cursor.
        String where = KEY_BLOCKED_CELL_FLOOR_PLAN_ID + "=?";
        String[] whereArgs = {String.valueOf(selectedFloorPlanId)};
        Cursor c = db.query(true, BLOCKED_CELL_TABLE, ALL_BLOCKED_CELL_KEYS, where, whereArgs, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //-- update --
    public boolean updateBlockedCellRow(long rowId, String cellId, String floorPlanId, String eventId, String xPos, String yPos) {
        // Like updateFloorPlanRow, this replaces every field of the matching row and returns false
        // if the id matches nothing.
        String where = KEY_BLOCKED_CELL_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_BLOCKED_CELL_ID, cellId);
        newValues.put(KEY_BLOCKED_CELL_FLOOR_PLAN_ID, floorPlanId);
        newValues.put(KEY_BLOCKED_CELL_EVENT_ID, eventId);
        newValues.put(KEY_BLOCKED_CELL_X_POS, xPos);
        newValues.put(KEY_BLOCKED_CELL_Y_POS, yPos);

        return db.update(BLOCKED_CELL_TABLE, newValues, where, null) != 0;
    }
}
