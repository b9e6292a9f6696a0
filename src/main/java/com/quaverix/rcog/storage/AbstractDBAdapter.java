/*
 * Keeps a local SQLite database of abstracts, their authors, custom fields, institutions and
 * abstract-author-institution links in five tables, and offers insert, bulk insert, query, update
 * and delete calls on them. A caller builds the adapter with a Context, calls open() to fill the
 * db field with a writable database, uses the data methods, then calls close(); every data method
 * goes through db, so none works before open(). DatabaseHelper creates the five tables from the
 * *_CREATE_SQL strings on first use and drops and rebuilds all of them when the stored schema
 * version is older than ABSTRACT_DB_VERSION. Query methods hand back cursors already moved to
 * their first row, with columns in the order of the matching ALL_*_KEY array, which is what the
 * COL_* constants index into. Bulk methods write a whole list inside one transaction, and the four
 * insertUpdate methods use INSERT OR REPLACE with a subselect so a row whose key already exists is
 * overwritten rather than duplicated.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quaverix.rcog.LocalVariable;

import java.util.ArrayList;

/**
 * Holds one helper and the database handle it opens; the constants are shared with callers so they
 * can read cursor columns by position or by name.
 */
public class AbstractDBAdapter {

    private static final String TAG = "AbstractDBAdapter";
    /**
     * Positions of the abstract columns in cursors built with ALL_ABSTRACT_KEY as projection, for
     * example 0 for the row id and 12 for the event id; they only hold for cursors from this
     * class's abstract queries, and reordering that array shifts every value here.
     */
    public static final int COL_ABSTRACT_ROWID = 0;
    public static final int COL_ABSTRACT_ID = 1;
    public static final int COL_ABSTRACT_TITLE = 2;
    public static final int COL_ABSTRACT_TOPIC_ID = 3;
    public static final int COL_ABSTRACT_TOPIC_TITLE = 4;
    public static final int COL_ABSTRACT_THEME_ID = 5;
    public static final int COL_ABSTRACT_THEME_TITLE = 6;
    public static final int COL_ABSTRACT_TYPE = 7;
    public static final int COL_ABSTRACT_KEYWORD = 8;
    public static final int COL_ABSTRACT_MAIN_AUTHOR = 9;
    public static final int COL_ABSTRACT_CO_AUTHOR = 10;
    public static final int COL_ABSTRACT_PRESENTING_AUTHOR = 11;
    public static final int COL_ABSTRACT_EVENT_ID = 12;
    public static final int COL_ABSTRACT_START_TIME = 13;
    public static final int COL_ABSTRACT_END_TIME = 14;
    public static final int COL_ABSTRACT_VENUE = 15;
    public static final int COL_ABSTRACT_CODE = 16;
    public static final int COL_ABSTRACT_PRESENTATION_EQUIPMENT = 17;
    public static final int COL_ATTACHMENTS = 18;

    //Author
    public static final int COL_AUTHOR_ROWID = 0;
    /**
     * Positions in cursors built from ALL_AUTHOR_KEY, such as 1 for the author id and 7 for the
     * last name.
     */
    public static final int COL_AUTHOR_ID = 1;
    public static final int COL_AUTHOR_ABSTRACT_ID = 2;
    public static final int COL_AUTHOR_TYPE = 3;
    public static final int COL_AUTHOR_SALUTATION = 4;
    public static final int COL_AUTHOR_FIRSTNAME = 5;
    public static final int COL_AUTHOR_MIDDLENAME = 6;
    public static final int COL_AUTHOR_LASTNAME = 7;

    //Custom Field
    public static final int COL_ABSTRACT_CUSTOM_FIELD_ROWID = 0;
    /**
     * Positions in cursors built from ALL_ABSTRACT_CUSTOM_FIELD_KEY; index 5 is the content
     * column, which, unlike the other columns except the row id, can hold NULL.
     */
    public static final int COL_ABSTRACT_CUSTOM_FIELD_ID = 1;
    public static final int COL_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID = 2;
    public static final int COL_ABSTRACT_CUSTOM_FIELD_REQUIRED = 3;
    public static final int COL_ABSTRACT_CUSTOM_FIELD_TITLE = 4;
    public static final int COL_ABSTRACT_CUSTOM_FIELD_CONTENT = 5;

    //Institution
    public static final int COL_INSTITUTION_ROWID = 0;
    /**
     * Positions in cursors built from ALL_INSTITUTION_KEY.
     */
    public static final int COL_INSTITUTION_ID = 1;
    public static final int COL_INSTITUTION_NAME = 2;
    public static final int COL_INSTITUTION_DEPARTMENT = 3;
    public static final int COL_INSTITUTION_CITY = 4;
    public static final int COL_INSTITUTION_COUNTRY = 5;


    //Abstract_institution
    public static final int COL_ABSTRACT_INSTITUTION_ROWID = 0;
    /**
     * Positions in cursors built from ALL_ABSTRACT_INSTITUTION_KEY, where each row ties one
     * abstract id, one author id and one institution id together.
     */
    public static final int COL_ABSTRACT_INSTITUTION_ABSTRACT_ID = 1;
    public static final int COL_ABSTRACT_INSTITUTION_AUTHOR_ID = 2;
    public static final int COL_ABSTRACT_INSTITUTION_INSTITUTION_ID = 3;

    // Key name
    public static final String KEY_ABSTRACT_ROWID = "_id_abstract";
    /**
     * These strings are the real column names used in the CREATE statements, projections and WHERE
     * clauses; an installed database keeps the names it was created with, so changing one needs a
     * higher ABSTRACT_DB_VERSION for onUpgrade to rebuild the tables.
     */
    public static final String KEY_ABSTRACT_ID = "abstract_id";
    public static final String KEY_ABSTRACT_TITLE = "abstract_title";
    public static final String KEY_ABSTRACT_TOPIC_ID = "abstract_topic_id";
    public static final String KEY_ABSTRACT_TOPIC_TITLE = "abstract_topic_title";
    public static final String KEY_ABSTRACT_THEME_ID = "abstract_theme_id";
    public static final String KEY_ABSTRACT_THEME_TITLE = "abstract_theme_topic";
    public static final String KEY_ABSTRACT_TYPE = "abstract_type";
    public static final String KEY_ABSTRACT_KEYWORD = "abstract_keyword";
    public static final String KEY_ABSTRACT_MAIN_AUTHOR = "abstract_main_author";
    public static final String KEY_ABSTRACT_CO_AUTHOR = "abstract_co_author";
    public static final String KEY_ABSTRACT_PRESENTING_AUTHOR = "abstract_presenting_author";
    public static final String KEY_ABSTRACT_EVENT_ID = "abstract_event_id";
    public static final String KEY_ABSTRACT_START_TIME = "abstract_start_time";
    public static final String KEY_ABSTRACT_END_TIME = "abstract_end_time";
    public static final String KEY_ABSTRACT_VENUE = "abatract_venue";
    public static final String KEY_ABSTRACT_CODE = "abstract_code";
    public static final String KEY_ABSTRACT_PRESENTATION_EQUIPMENT = "abstract_presentation_equipment";
    public static final String KEY_ATTACHMENTS = "attachments";

    //Author
    public static final String KEY_AUTHOR_ROWID = "_id_author";
    public static final String KEY_AUTHOR_ID = "author_id";
    public static final String KEY_AUTHOR_ABSTRACT_ID = "author_abstract_id";
    public static final String KEY_AUTHOR_TYPE = "author_type";
    public static final String KEY_AUTHOR_SALUTATION = "author_salutation";
    public static final String KEY_AUTHOR_FIRSTNAME = "author_firstname";
    public static final String KEY_AUTHOR_MIDDLENAME = "author_middlename";
    public static final String KEY_AUTHOR_LASTNAME = "author_lastname";

    //Custom Field
    public static final String KEY_ABSTRACT_CUSTOM_FIELD_ROWID = "_id_abstract_custom_field";
    public static final String KEY_ABSTRACT_CUSTOM_FIELD_ID = "abstract_custom_field_id";
    public static final String KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID = "abstract_custom_field_abstract_id";
    public static final String KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED = "abstract_custom_field_required";
    public static final String KEY_ABSTRACT_CUSTOM_FIELD_TITLE = "abstract_custom_field_title";
    public static final String KEY_ABSTRACT_CUSTOM_FIELD_CONTENT = "abstract_custom_field_content";

    //Abstract_institution
    public static final String ABS_INS_TABLE = "absInsTable";
    public static final String KEY_ABSTRACT_INSTITUTION_ROWID = "_id_abstract_institution";
    public static final String KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID = "abstract_institution_abstract_id";
    public static final String KEY_ABSTRACT_INSTITUTION_AUTHOR_ID = "abstract_institution_author_id";
    public static final String KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID = "abstract_institution_institution_id";

    //Institution
    public static final String INSTITUTION_TABLE = "institutionTable";
    /**
     * Same text as KEY_ABSTRACT_ROWID, but it names the primary key of institutionTable, a
     * different table, so the two never meet in one statement here.
     */
    public static final String KEY_INSTITUTION_ROWID = "_id_abstract";
    public static final String KEY_INSTITUTION_ID = "institution_id";
    public static final String KEY_INSTITUTION_NAME = "institution_name";
    public static final String KEY_INSTITUTION_DEPARTMENT = "institution_department";
    public static final String KEY_INSTITUTION_CITY = "institution_city";
    public static final String KEY_INSTITUTION_COUNTRY = "institution_country";

    /**
     * Projection for every abstract query; its order defines the COL_ABSTRACT_* indexes, so a
     * column added here must be added at the matching index and in the schema.
     */
    public static final String[] ALL_ABSTRACT_KEY = {KEY_ABSTRACT_ROWID, KEY_ABSTRACT_ID, KEY_ABSTRACT_TITLE, KEY_ABSTRACT_TOPIC_ID,
            KEY_ABSTRACT_TOPIC_TITLE, KEY_ABSTRACT_THEME_ID, KEY_ABSTRACT_THEME_TITLE, KEY_ABSTRACT_TYPE, KEY_ABSTRACT_KEYWORD,
            KEY_ABSTRACT_MAIN_AUTHOR, KEY_ABSTRACT_CO_AUTHOR, KEY_ABSTRACT_PRESENTING_AUTHOR, KEY_ABSTRACT_EVENT_ID,
            KEY_ABSTRACT_START_TIME, KEY_ABSTRACT_END_TIME, KEY_ABSTRACT_VENUE, KEY_ABSTRACT_CODE, KEY_ABSTRACT_PRESENTATION_EQUIPMENT,
            KEY_ATTACHMENTS};

    //Authors
    public static final String AUTHOR_TABLE = "authorTable";
    /**
     * Projection for author queries; order matches COL_AUTHOR_*.
     */
    public static final String[] ALL_AUTHOR_KEY = {KEY_AUTHOR_ROWID, KEY_AUTHOR_ID, KEY_AUTHOR_ABSTRACT_ID, KEY_AUTHOR_TYPE,
            KEY_AUTHOR_SALUTATION, KEY_AUTHOR_FIRSTNAME, KEY_AUTHOR_MIDDLENAME, KEY_AUTHOR_LASTNAME};

    //Custom Fileds
    public static final String ABSTRACT_CUSTOM_FIELD_TABLE = "abstractCustomFieldTable";
    /**
     * Projection for custom field queries; order matches COL_ABSTRACT_CUSTOM_FIELD_*.
     */
    public static final String[] ALL_ABSTRACT_CUSTOM_FIELD_KEY = {KEY_ABSTRACT_CUSTOM_FIELD_ROWID, KEY_ABSTRACT_CUSTOM_FIELD_ID,
            KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID, KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED, KEY_ABSTRACT_CUSTOM_FIELD_TITLE,
            KEY_ABSTRACT_CUSTOM_FIELD_CONTENT};

    //Institution
    public static final String[] ALL_INSTITUTION_KEY = {KEY_INSTITUTION_ROWID, KEY_INSTITUTION_ID, KEY_INSTITUTION_NAME,
            KEY_INSTITUTION_DEPARTMENT, KEY_INSTITUTION_CITY, KEY_INSTITUTION_COUNTRY};

    //Abstract Institution
    public static final String[] ALL_ABSTRACT_INSTITUTION_KEY = {KEY_ABSTRACT_INSTITUTION_ROWID, KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID,
            KEY_ABSTRACT_INSTITUTION_AUTHOR_ID, KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID};

    /**
     * Name of the database file the helper opens or creates in the app's database directory.
     */
    public static final String ABSTRACT_DB_NAME = "AbstractDb";
    public static final String ABSTRACT_TABLE = "abstractTable";
    /**
     * Raising this number makes the next open() run onUpgrade, which drops all five tables and
     * their rows before recreating them.
     */
    public static final int ABSTRACT_DB_VERSION = 6;

    /**
     * The row id is INTEGER PRIMARY KEY AUTOINCREMENT, so inserting NULL or leaving it out assigns
     * a new id that is never reused even after deletes; every other column except attachments is
     * not null, so a row missing any of them is rejected.
     */
    private static final String ABSTRACT_CREATE_SQL = "create table "
            + ABSTRACT_TABLE
            + " ("
            + KEY_ABSTRACT_ROWID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_ABSTRACT_ID + " text not null, "
            + KEY_ABSTRACT_TITLE + " string not null, "
            + KEY_ABSTRACT_TOPIC_ID + " string not null, "
            + KEY_ABSTRACT_TOPIC_TITLE + " string not null, "
            + KEY_ABSTRACT_THEME_ID + " string not null, "
            + KEY_ABSTRACT_THEME_TITLE + " string not null, "
            + KEY_ABSTRACT_TYPE + " string not null, "
            + KEY_ABSTRACT_KEYWORD + " string not null, "
            + KEY_ABSTRACT_MAIN_AUTHOR + " string not null, "
            + KEY_ABSTRACT_CO_AUTHOR + " string not null, "
            + KEY_ABSTRACT_PRESENTING_AUTHOR + " string not null, "
            + KEY_ABSTRACT_EVENT_ID + " string not null, "
            + KEY_ABSTRACT_START_TIME + " string not null, "
            + KEY_ABSTRACT_END_TIME + " string not null, "
            + KEY_ABSTRACT_VENUE + " string not null, "
            + KEY_ABSTRACT_CODE + " string not null, "
            + KEY_ABSTRACT_PRESENTATION_EQUIPMENT + " string not null, "
            + KEY_ATTACHMENTS + " string "
            + ");";

    /**
     * Author rows carry their abstract id as plain text; nothing in the schema links it to
     * abstractTable or stops the same author id appearing twice.
     */
    private static final String AUTHOR_CREATE_SQL = "create table "
            + AUTHOR_TABLE
            + " ("
            + KEY_AUTHOR_ROWID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_AUTHOR_ID + " text not null, "
            + KEY_AUTHOR_ABSTRACT_ID + " string not null, "
            + KEY_AUTHOR_TYPE + " string not null, "
            + KEY_AUTHOR_SALUTATION + " string not null, "
            + KEY_AUTHOR_FIRSTNAME + " string not null, "
            + KEY_AUTHOR_MIDDLENAME + " string not null, "
            + KEY_AUTHOR_LASTNAME + " string not null "
            + ");";

    /**
     * Content is the only nullable data column here, so a custom field may be stored without
     * content.
     */
    private static final String ABSTRACT_CUSTOM_FIELD_CREATE_SQL = "create table "
            + ABSTRACT_CUSTOM_FIELD_TABLE
            + " ("
            + KEY_ABSTRACT_CUSTOM_FIELD_ROWID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_ABSTRACT_CUSTOM_FIELD_ID + " text not null, "
            + KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID + " string not null, "
            + KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED + " string not null, "
            + KEY_ABSTRACT_CUSTOM_FIELD_TITLE + " string not null, "
            + KEY_ABSTRACT_CUSTOM_FIELD_CONTENT + " text "
            + ");";

    /**
     * No unique constraint exists on the three id columns; duplicates are avoided only by the
     * subselect in insertUpdateAbstractInstitutionRelation.
     */
    private static final String ABSTRACT_INSTITUTION_CREATE_SQL = "create table "
            + ABS_INS_TABLE + " ("
            + KEY_ABSTRACT_INSTITUTION_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + " text not null, "
            + KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + " string not null, "
            + KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + " string not null"  + " );";

    /**
     * Institution rows are keyed in practice by institution id through insertUpdateInstitution,
     * although the schema itself allows repeats.
     */
    private static final String INSTITUTION_CREATE_SQL = "create table "
            + INSTITUTION_TABLE
            + " ("
            + KEY_INSTITUTION_ROWID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_INSTITUTION_ID + " text not null, "
            + KEY_INSTITUTION_NAME + " string not null, "
            + KEY_INSTITUTION_DEPARTMENT + " string not null, "
            + KEY_INSTITUTION_CITY + " string not null, "
            + KEY_INSTITUTION_COUNTRY + " string not null "
            + ");";



    /**
     * Owns the connection; open() and close() both go through it.
     */
    private DatabaseHelper abstractDBHelper;
    /**
     * Null until open() runs; every query, insert, update and delete dereferences it.
     */
    private SQLiteDatabase db;

    /**
     * Only builds the helper; no file is created or opened until open() calls getWritableDatabase.
     */
    public AbstractDBAdapter(Context ctx) {
        this.abstractDBHelper = new DatabaseHelper(ctx);
    }

    /**
     * Supplies the schema to SQLiteOpenHelper, which calls onCreate when the file has no schema
     * yet and onUpgrade when its stored version is below ABSTRACT_DB_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // A null cursor factory gives the default cursors; the version passed here is what
            // SQLiteOpenHelper compares with the one stored in the file.
            super(context, ABSTRACT_DB_NAME, null, ABSTRACT_DB_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            // Runs once for a new database; the five tables have no foreign keys, so their
            // creation order does not matter.
            _db.execSQL(ABSTRACT_CREATE_SQL);
            _db.execSQL(AUTHOR_CREATE_SQL);
            _db.execSQL(ABSTRACT_CUSTOM_FIELD_CREATE_SQL);
            _db.execSQL(INSTITUTION_CREATE_SQL);
            _db.execSQL(ABSTRACT_INSTITUTION_CREATE_SQL);
        }

        /**
         * Ignores oldVersion and newVersion and drops all five tables, so any upgrade discards
         * every cached row; IF EXISTS keeps a missing table from failing the upgrade before
         * onCreate rebuilds the schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // Destroy old database:
            _db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + AUTHOR_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + ABSTRACT_CUSTOM_FIELD_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + INSTITUTION_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + ABS_INS_TABLE);
            // Recreate new database:
            onCreate(_db);
        }
    }

    //---opens the database---
    public AbstractDBAdapter open() {
        // getWritableDatabase creates or upgrades the file as needed and can throw if the database
        // cannot be opened; returning this allows new AbstractDBAdapter(ctx).open() in one
        // expression.
        db = abstractDBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close() {
        // Closes the helper's open database; db still points at it, so data calls after this fail
        // until open() is called again.
        abstractDBHelper.close();
    }

    //Abstract
    public long insertAbstractRow(String abstractId, String abstractTitle, String abstractTopicId, String abstractTopicTitle, String abstractThemeId, String abstractThemeTitle, String abstractType, String abstractKeyword, String mainAuthor, String CoAuthor, String presentingAuthor, String eventId, String startTime, String endTime, String venue, String abstractCode, String presentationEquipment, String attachments) {
        //Create the row of values
        ContentValues initialValues = new ContentValues();
        // Leaves the row id out so AUTOINCREMENT assigns it; db.insert returns that new id, or -1
        // when the insert fails, for example when a not-null value such as the title is null.
        initialValues.put(KEY_ABSTRACT_ID, abstractId);
        initialValues.put(KEY_ABSTRACT_TITLE, abstractTitle);
        initialValues.put(KEY_ABSTRACT_TOPIC_ID, abstractTopicId);
        initialValues.put(KEY_ABSTRACT_TOPIC_TITLE, abstractTopicTitle);
        initialValues.put(KEY_ABSTRACT_THEME_ID, abstractThemeId);
        initialValues.put(KEY_ABSTRACT_THEME_TITLE, abstractThemeTitle);
        initialValues.put(KEY_ABSTRACT_TYPE, abstractType);
        initialValues.put(KEY_ABSTRACT_KEYWORD, abstractKeyword);
        initialValues.put(KEY_ABSTRACT_MAIN_AUTHOR, mainAuthor);
        initialValues.put(KEY_ABSTRACT_CO_AUTHOR, CoAuthor);
        initialValues.put(KEY_ABSTRACT_PRESENTING_AUTHOR, presentingAuthor);
        initialValues.put(KEY_ABSTRACT_EVENT_ID, eventId);
        initialValues.put(KEY_ABSTRACT_START_TIME, startTime);
        initialValues.put(KEY_ABSTRACT_END_TIME, endTime);
        initialValues.put(KEY_ABSTRACT_VENUE, venue);
        initialValues.put(KEY_ABSTRACT_CODE, abstractCode);
        initialValues.put(KEY_ABSTRACT_PRESENTATION_EQUIPMENT, presentationEquipment);
        initialValues.put(KEY_ATTACHMENTS, attachments);
        //Insert it into the database
        return db.insert(ABSTRACT_TABLE, null, initialValues);
    }

    // inserts all abstracts in one transaction
    public void insertAbstractAll(ArrayList<LocalVariable.AbstractObj> al) {
        // Eighteen placeholders map to bind indexes 1 to 18 in column order; the row id is omitted
        // so each element gets a new one, and no check is made for an existing abstract id, so
        // inserting the same list twice stores every abstract twice.
        String sql = "INSERT INTO " + ABSTRACT_TABLE + " (" +
                KEY_ABSTRACT_ID + "," +
                KEY_ABSTRACT_TITLE + "," +
                KEY_ABSTRACT_TOPIC_ID + "," +
                KEY_ABSTRACT_TOPIC_TITLE + "," +
                KEY_ABSTRACT_THEME_ID + "," +
                KEY_ABSTRACT_THEME_TITLE + "," +
                KEY_ABSTRACT_TYPE + "," +
                KEY_ABSTRACT_KEYWORD + "," +
                KEY_ABSTRACT_MAIN_AUTHOR + "," +
                KEY_ABSTRACT_CO_AUTHOR + "," +
                KEY_ABSTRACT_PRESENTING_AUTHOR + "," +
                KEY_ABSTRACT_EVENT_ID + "," +
                KEY_ABSTRACT_START_TIME + "," +
                KEY_ABSTRACT_END_TIME + "," +
                KEY_ABSTRACT_VENUE + "," +
                KEY_ABSTRACT_CODE + "," +
                KEY_ABSTRACT_PRESENTATION_EQUIPMENT + "," +
                KEY_ATTACHMENTS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        // Compiled once and reused for each element, only the bound values changing between runs.
        SQLiteStatement stmt = db.compileStatement(sql);

        // One transaction for the whole list gives a single commit and all-or-nothing behavior: a
        // failure on the tenth element also undoes the first nine.
        db.beginTransaction();
        try {
        for (LocalVariable.AbstractObj i : al) {
            // Drops the previous element's values before binding the next one.
            stmt.clearBindings();
            // bindString throws IllegalArgumentException on a null value, which leaves the loop
            // before setTransactionSuccessful, so the finally block rolls back everything inserted
            // so far; this holds even for attachments, though its column accepts NULL.
            stmt.bindString(1, i.abstractId);
            stmt.bindString(2, i.abstractTitle);
            stmt.bindString(3, i.abstractTopicId);
            stmt.bindString(4, i.abstractTopicTitle);
            stmt.bindString(5, i.abstractThemeId);
            stmt.bindString(6, i.abstractThemeTitle);
            stmt.bindString(7, i.abstractType);
            stmt.bindString(8, i.abstractKeyword);
            stmt.bindString(9, i.mainAuthor);
            stmt.bindString(10, i.coAuthor);
            stmt.bindString(11, i.presentingAuthor);
            stmt.bindString(12, i.eventId);
            stmt.bindString(13, i.startDateTime);
            stmt.bindString(14, i.endDateTime);
            stmt.bindString(15, i.venue);
            stmt.bindString(16, i.code);
            stmt.bindString(17, i.presentationEquipment);
            stmt.bindString(18, i.attachments);
            stmt.execute();
        }
        // Reached only when every element executed without an exception, which marks the
        // transaction to be committed.
        db.setTransactionSuccessful();
        } finally {
            // Commits if marked successful, otherwise rolls back; the statement is closed either
            // way.
            db.endTransaction();
            stmt.close();
        }
    }

    /**
     * Empties all five tables with five separate deletes outside any transaction; the tables stay
     * in place, and the AUTOINCREMENT counters are not reset, so new rows continue after the
     * highest id ever used.
     */
    public void deleteAllItem() {
        db.delete(ABSTRACT_TABLE, null, null);
        db.delete(AUTHOR_TABLE, null, null);
        db.delete(ABSTRACT_CUSTOM_FIELD_TABLE, null, null);
        db.delete(INSTITUTION_TABLE, null, null);
        db.delete(ABS_INS_TABLE, null, null);
    }

    //---deletes a particular row---
    public boolean deleteAbstractRow(long rowId) {
        // A long always prints as plain digits, so it goes straight into the WHERE text; since the
        // row id is the primary key at most one row matches and the result is true only if it
        // existed.
        String where = KEY_ABSTRACT_ROWID + "=" + rowId;
        return db.delete(ABSTRACT_TABLE, where, null) != 0;
    }

    /**
     * Reads every abstract row and deletes, one statement per row, those whose event id exactly
     * equals the argument (case-sensitive Java comparison); a null argument matches nothing
     * because equals(null) is false.
     */
    public void deleteAbstractByEventId (String eventId) {
        Cursor cursor = getAllAbstract();
        // Resolves to 0 because the row id is first in ALL_ABSTRACT_KEY; it is stored as a long
        // and cast back to int for getLong.
        long rowId = cursor.getColumnIndexOrThrow(KEY_ABSTRACT_ROWID);
        // getAllAbstract already moved to the first row; moving again is harmless, and on an empty
        // table it returns false so the loop never runs.
        if (cursor.moveToFirst()) {
            do {
                // Event id is a not-null column, so getString here never returns null for rows
                // written through this class.
                if (cursor.getString(COL_ABSTRACT_EVENT_ID).equals(eventId))
                    deleteAbstractRow(cursor.getLong((int) rowId));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Same result as deleteAbstractByEventId, but the WHERE clause in getAbstractByEventId filters
     * in SQL, so only matching rows are read; the equals check repeats that filter and every
     * returned row passes it.
     */
    public void deleteAbstractByEventId2 (String eventId) {
        Cursor cursor = getAbstractByEventId(eventId);
        long rowId = cursor.getColumnIndexOrThrow(KEY_ABSTRACT_ROWID);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(COL_ABSTRACT_EVENT_ID).equals(eventId))
                    deleteAbstractRow(cursor.getLong((int) rowId));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //---retrieves all the rows---
    public Cursor getAllAbstract() {
        // A null selection returns every row; DISTINCT cannot merge rows because the unique row id
        // is in the projection, and with no ORDER BY the row order is whatever SQLite produces.
        String where = null;
        Cursor c = 	db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
                where, null, null, null, null, null);
        // moveToFirst returns false and leaves the cursor before the first row when the table is
        // empty, so callers must check getCount or the move result; closing the cursor is the
        // caller's job.
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves abstract by its topic id---
    public Cursor getAbstractByTopicId(String selectedTopicId) {
        // The id is passed as a bound argument rather than joined into the SQL; String.valueOf
        // turns a null id into the text "null", which matches only a row that stores that text.
        String where = KEY_ABSTRACT_TOPIC_ID + "=?";
        Cursor c = 	db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
                where, new String[]{String.valueOf(selectedTopicId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves abstract by its theme id---
    public Cursor getAbstractByTypeId(String selectedTypeId) {
        // Filters on the theme id column, comparing the argument as text.
        String where = KEY_ABSTRACT_THEME_ID + "=?";
        Cursor c = 	db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
                where, new String[]{String.valueOf(selectedTypeId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves abstract by its abstract id---
    public Cursor getAbstractByAbstractId(String selectedAbstractId) {
        // Abstract id has no unique constraint, so the cursor can hold several rows when the same
        // abstract was inserted more than once.
        String where = KEY_ABSTRACT_ID + "=?";
        Cursor c = 	db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
                where, new String[]{String.valueOf(selectedAbstractId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves abstract by its event id---
    public Cursor getAbstractByEventId(String selectedEventId) {
        // Returns every abstract of one event; used by deleteAbstractByEventId2 to choose the rows
        // to delete.
        String where = KEY_ABSTRACT_EVENT_ID + "=?";
        Cursor c = 	db.query(true, ABSTRACT_TABLE, ALL_ABSTRACT_KEY,
                where, new String[]{String.valueOf(selectedEventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---updates a record---
    public boolean updateAbstractRow(long info_rowId,
                             String abstractId, String abstractTitle, String abstractTopicId, String abstractTopicTitle,
                             String abstractThemeId, String abstractThemeTitle, String abstractType, String abstractKeyword, String mainAuthor, String CoAuthor, String presentingAuthor,
                             String eventId, String startTime, String endTime, String venue, String abstractCode, String presentationEquipment, String attachments) {
        // Overwrites all eighteen data columns of the row with this row id, keeping the id itself;
        // returns true when a row was changed, and a null for a not-null column makes SQLite
        // reject the update.
        String where = KEY_ABSTRACT_ROWID + "=" + info_rowId;
        ContentValues newValues = new ContentValues();
        //Create row's data:
        newValues.put(KEY_ABSTRACT_ID, abstractId);
        newValues.put(KEY_ABSTRACT_TITLE, abstractTitle);
        newValues.put(KEY_ABSTRACT_TOPIC_ID, abstractTopicId);
        newValues.put(KEY_ABSTRACT_TOPIC_TITLE, abstractTopicTitle);
        newValues.put(KEY_ABSTRACT_THEME_ID, abstractThemeId);
        newValues.put(KEY_ABSTRACT_THEME_TITLE, abstractThemeTitle);
        newValues.put(KEY_ABSTRACT_TYPE, abstractType);
        newValues.put(KEY_ABSTRACT_KEYWORD, abstractKeyword);
        newValues.put(KEY_ABSTRACT_MAIN_AUTHOR, mainAuthor);
        newValues.put(KEY_ABSTRACT_CO_AUTHOR, CoAuthor);
        newValues.put(KEY_ABSTRACT_PRESENTING_AUTHOR, presentingAuthor);
        newValues.put(KEY_ABSTRACT_EVENT_ID, eventId);
        newValues.put(KEY_ABSTRACT_START_TIME, startTime);
        newValues.put(KEY_ABSTRACT_END_TIME, endTime);
        newValues.put(KEY_ABSTRACT_VENUE, venue);
        newValues.put(KEY_ABSTRACT_CODE, abstractCode);
        newValues.put(KEY_ABSTRACT_PRESENTATION_EQUIPMENT, presentationEquipment);
        newValues.put(KEY_ATTACHMENTS, attachments);
        //Update it in the database:
        return db.update(ABSTRACT_TABLE, newValues, where, null) != 0;
    }

    //Author
    // inserts authors, replacing the row that has the same author id
    public void insertUpdateAuthor(ArrayList<LocalVariable.AbstractAuthorObj> al) {
        // All authors are written in one transaction, so an exception on any element rolls back
        // the whole list.
        db.beginTransaction();
        try {
        for (LocalVariable.AbstractAuthorObj i : al) {
            // The subselect looks up the row id of an existing row with the same author id: if
            // found, the row id conflicts with it and REPLACE overwrites that row in place; if
            // not, it yields NULL and AUTOINCREMENT gives a new id. Example: author "A7" already
            // at row 3 keeps row 3 with new values, while an unseen "A9" gets a fresh id.
            String sql = "INSERT OR REPLACE INTO " + AUTHOR_TABLE + " (" +
                    KEY_AUTHOR_ROWID + "," +
                    KEY_AUTHOR_ID + "," +
                    KEY_AUTHOR_ABSTRACT_ID + "," +
                    KEY_AUTHOR_TYPE + "," +
                    KEY_AUTHOR_SALUTATION + "," +
                    KEY_AUTHOR_FIRSTNAME + "," +
                    KEY_AUTHOR_MIDDLENAME + "," +
                    KEY_AUTHOR_LASTNAME + ") VALUES ( " +
                    "(SELECT " + KEY_AUTHOR_ROWID +
                    " FROM " + AUTHOR_TABLE +
                    " WHERE " + KEY_AUTHOR_ID + " = ?1), ?1,?2,?3,?4,?5,?6,?7);";

            SQLiteStatement stmt = db.compileStatement(sql);

            // Seven bindings fill eight values because ?1 appears twice, once in the subselect and
            // once as the author id column.
            stmt.clearBindings();
            stmt.bindString(1, i.authorId);
            stmt.bindString(2, i.abstractId);
            stmt.bindString(3, i.authorType);
            stmt.bindString(4, i.authorSalutation);
            stmt.bindString(5, i.authorFirstName);
            stmt.bindString(6, i.authorMiddleName);
            stmt.bindString(7, i.authorLastName);
            stmt.execute();
            stmt.close();
        }
        // Marks the transaction for commit only after every author was written.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    //---insert a row---
    public long insertAuthorRow(String authorId, String author_abstract_id, String author_type, String author_salutation, String author_firstName, String author_middleName, String authorLastName) {
        //Create the row of values
        ContentValues initialValues = new ContentValues();
        // Unlike insertUpdateAuthor, never looks for an existing author id, so the same id can end
        // up in several rows; returns the new row id or -1 on failure.
        initialValues.put(KEY_AUTHOR_ID, authorId);
        initialValues.put(KEY_AUTHOR_ABSTRACT_ID, author_abstract_id);
        initialValues.put(KEY_AUTHOR_TYPE, author_type);
        initialValues.put(KEY_AUTHOR_SALUTATION, author_salutation);
        initialValues.put(KEY_AUTHOR_FIRSTNAME, author_firstName);
        initialValues.put(KEY_AUTHOR_MIDDLENAME, author_middleName);
        initialValues.put(KEY_AUTHOR_LASTNAME, authorLastName);
        //Insert it into the database
        return db.insert(AUTHOR_TABLE, null, initialValues);
    }
    //---deletes a particular row---
    public boolean deleteAuthorRow(long rowId) {
        // Row id is the primary key, so at most one row goes; true only if it existed.
        String where = KEY_AUTHOR_ROWID + "=" + rowId;
        return db.delete(AUTHOR_TABLE, where, null) != 0;
    }

    /**
     * Deletes every author one row at a time, each as its own statement outside a transaction; the
     * end state matches the single author delete in deleteAllItem.
     */
    public void deleteAllAuthor() {
        Cursor cursor = getAllAuthor();
        // Resolves to 0 since the row id leads ALL_AUTHOR_KEY.
        long rowId = cursor.getColumnIndexOrThrow(KEY_AUTHOR_ROWID);
        if (cursor.moveToFirst()) {
            do {
                deleteAuthorRow(cursor.getLong((int) rowId));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //---retrieves all the rows---
    public Cursor getAllAuthor() {
        // Every author row, cursor moved to the first row and to be closed by the caller.
        String where = null;
        Cursor c = 	db.query(true, AUTHOR_TABLE, ALL_AUTHOR_KEY,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves authors by their abstract id---
    public Cursor getAuthorByAbstractId(String selectedAbstractId) {
        // One abstract can have several authors, so expect more than one row.
        String where = KEY_AUTHOR_ABSTRACT_ID + "=?";
        Cursor c = 	db.query(true, AUTHOR_TABLE, ALL_AUTHOR_KEY,
                where, new String[]{String.valueOf(selectedAbstractId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves author by its author id---
    public Cursor getAuthorByAuthorId(String authorId) {
        // Usually one row when authors are written through insertUpdateAuthor, more if
        // insertAuthorRow added duplicates.
        String where = KEY_AUTHOR_ID + "=?";
        Cursor c = 	db.query(true, AUTHOR_TABLE, ALL_AUTHOR_KEY,
                where, new String[]{String.valueOf(authorId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---updates a record---
    public boolean updateAuthorRow(long info_rowId,
                             String authorId, String author_abstract_id, String author_type, String author_salutation, String author_firstName, String author_middleName, String authorLastName) {
        // Rewrites all seven data columns of the row with this row id; true if that row existed.
        String where = KEY_AUTHOR_ROWID + "=" + info_rowId;
        ContentValues newValues = new ContentValues();
        //Create row's data:
        newValues.put(KEY_AUTHOR_ID, authorId);
        newValues.put(KEY_AUTHOR_ABSTRACT_ID, author_abstract_id);
        newValues.put(KEY_AUTHOR_TYPE, author_type);
        newValues.put(KEY_AUTHOR_SALUTATION, author_salutation);
        newValues.put(KEY_AUTHOR_FIRSTNAME, author_firstName);
        newValues.put(KEY_AUTHOR_MIDDLENAME, author_middleName);
        newValues.put(KEY_AUTHOR_LASTNAME, authorLastName);
        //Update it in the database:
        return db.update(AUTHOR_TABLE, newValues, where, null) != 0;
    }

    //Custom Field
    public void insertUpdateAbstractCustomField(ArrayList<LocalVariable.abstractCustomFieldObj> al) {
        // Upserts custom fields keyed by custom field id, all in one transaction with a commit
        // only if every element succeeds.
        db.beginTransaction();
        try {
        for (LocalVariable.abstractCustomFieldObj i : al) {
            // Same pattern as the author upsert: the subselect returns the row id of an existing
            // row with this custom field id, or NULL for a new one, and ?1 fills both the lookup
            // and the id column.
            String sql = "INSERT OR REPLACE INTO " + ABSTRACT_CUSTOM_FIELD_TABLE + " (" +
                    KEY_ABSTRACT_CUSTOM_FIELD_ROWID + "," +
                    KEY_ABSTRACT_CUSTOM_FIELD_ID + "," +
                    KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID + "," +
                    KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED + "," +
                    KEY_ABSTRACT_CUSTOM_FIELD_TITLE + "," +
                    KEY_ABSTRACT_CUSTOM_FIELD_CONTENT + ") VALUES ( " +
                    "(SELECT " + KEY_ABSTRACT_CUSTOM_FIELD_ROWID +
                    " FROM " + ABSTRACT_CUSTOM_FIELD_TABLE +
                    " WHERE " + KEY_ABSTRACT_CUSTOM_FIELD_ID + " = ?1),?1,?2,?3,?4,?5);";

            SQLiteStatement stmt = db.compileStatement(sql);

            stmt.clearBindings();
            // Numbered parameters place each value by index, so binding content first changes
            // nothing; bindString rejects a null content even though the column allows NULL.
            stmt.bindString(5, i.content);
            stmt.bindString(1, i.customFieldId);
            stmt.bindString(2, i.abstractId);
            stmt.bindString(3, i.customFieldRequired);
            stmt.bindString(4, i.customFieldTitle);
            stmt.execute();
            stmt.close();
        }
        // Commit is requested only after the loop finished for the whole list.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //---insert a row---
    public long insertAbstractCustomRow(String abstractCustomId,
                                                String abstractCustomAbstractId, String abstractCustomRequired,
                                                String abstractCustomTitle, String abstractCustomContent) {
        // Passing null content through ContentValues stores NULL, which the schema allows for this
        // column only; null in the other columns makes insert return -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ID, abstractCustomId);
        initialValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID, abstractCustomAbstractId);
        initialValues.put(KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED, abstractCustomRequired);
        initialValues.put(KEY_ABSTRACT_CUSTOM_FIELD_TITLE, abstractCustomTitle);
        initialValues.put(KEY_ABSTRACT_CUSTOM_FIELD_CONTENT, abstractCustomContent);
        return db.insert(ABSTRACT_CUSTOM_FIELD_TABLE, null, initialValues);
    }
    //---deletes a particular row---
    public boolean deleteAbstractCustomRow(long rowId) {
        // Removes the single custom field row with this primary key; true if it existed.
        String where = KEY_ABSTRACT_CUSTOM_FIELD_ROWID + "=" + rowId;
        return db.delete(ABSTRACT_CUSTOM_FIELD_TABLE, where, null) != 0;
    }
    public void deleteAllAbstractCustom() {
        // Row by row delete of every custom field, each a separate statement; the row id column
        // resolves to index 0.
        Cursor cursor = getAllAbstractCustom();
        long rowId = cursor.getColumnIndexOrThrow(KEY_ABSTRACT_CUSTOM_FIELD_ROWID);
        if (cursor.moveToFirst()) {
            do {
                deleteAbstractCustomRow(cursor.getLong((int) rowId));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //---retrieves all the rows---
    public Cursor getAllAbstractCustom() {
        // Every custom field row, positioned on the first one; an empty table gives a cursor with
        // no current row.
        String where = null;
        Cursor c = 	db.query(true, ABSTRACT_CUSTOM_FIELD_TABLE,
                ALL_ABSTRACT_CUSTOM_FIELD_KEY,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves custom fields by their abstract id---
    public Cursor getAbstractCustomByAbstractId(String selectedAbstractId) {
        // All custom fields of one abstract, matched by exact text of its abstract id.
        String where = KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID + "=?";
        Cursor c = 	db.query(true, ABSTRACT_CUSTOM_FIELD_TABLE,
                ALL_ABSTRACT_CUSTOM_FIELD_KEY,
                where, new String[]{String.valueOf(selectedAbstractId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves custom field by its custom field id---
    public Cursor getAbstractCustomByCustomId(String customId) {
        // Normally a single row when fields come from insertUpdateAbstractCustomField, which keeps
        // one row per custom field id.
        String where = KEY_ABSTRACT_CUSTOM_FIELD_ID + "=?";
        Cursor c = 	db.query(true, ABSTRACT_CUSTOM_FIELD_TABLE,
                ALL_ABSTRACT_CUSTOM_FIELD_KEY,
                where, new String[]{String.valueOf(customId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---updates a record---
    public boolean updateAbstractCustomRow(long info_rowId,
                                    String abstractCustomId, String abstractCustomAbstractId,
                                    String abstractCustomRequired, String abstractCustomTitle, String abstractCustomContent) {
        // Rewrites every data column, content included, of the row with this row id; true if that
        // row existed.
        String where = KEY_ABSTRACT_CUSTOM_FIELD_ROWID + "=" + info_rowId;
        ContentValues newValues = new ContentValues();
        //Create row's data:
        newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ID, abstractCustomId);
        newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_ABSTRACT_ID, abstractCustomAbstractId);
        newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_REQUIRED, abstractCustomRequired);
        newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_TITLE, abstractCustomTitle);
        newValues.put(KEY_ABSTRACT_CUSTOM_FIELD_CONTENT, abstractCustomContent);
        //Update it in the database:
        return db.update(ABSTRACT_CUSTOM_FIELD_TABLE, newValues, where, null) != 0;
    }

    //Institution
    public void insertUpdateInstitution(ArrayList<LocalVariable.abstractInstitutionObj> al) {
        // Upserts institutions keyed by institution id in one transaction, so a repeated id in the
        // list updates the row written earlier in the same call.
        db.beginTransaction();
        try {
        for (LocalVariable.abstractInstitutionObj i : al) {
            // The subselect finds the existing row id for this institution id, making REPLACE
            // overwrite that row; for a new id it is NULL and a new row id is assigned.
            String sql = "INSERT OR REPLACE INTO " + INSTITUTION_TABLE + " (" +
                    KEY_INSTITUTION_ROWID + "," +
                    KEY_INSTITUTION_ID + "," +
                    KEY_INSTITUTION_NAME + "," +
                    KEY_INSTITUTION_DEPARTMENT + "," +
                    KEY_INSTITUTION_CITY + "," +
                    KEY_INSTITUTION_COUNTRY + ") VALUES ( " +
                    "(SELECT " + KEY_INSTITUTION_ROWID +
                    " FROM " + INSTITUTION_TABLE +
                    " WHERE " + KEY_INSTITUTION_ID + " = ?1), ?1,?2,?3,?4,?5);";

            SQLiteStatement stmt = db.compileStatement(sql);

            stmt.clearBindings();
            // Five bindings cover six values because ?1 serves both the lookup and the id column.
            stmt.bindString(1, i.id);
            stmt.bindString(2, i.name);
            stmt.bindString(3, i.department);
            stmt.bindString(4, i.city);
            stmt.bindString(5, i.country);
            stmt.execute();
            stmt.close();
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //---insert a row---
    public long insertInstitutionRow(String id, String name, String department, String city, String country) {
        // Plain insert with no lookup of an existing institution id; returns the new row id or -1
        // on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_INSTITUTION_ID, id);
        initialValues.put(KEY_INSTITUTION_NAME, name);
        initialValues.put(KEY_INSTITUTION_DEPARTMENT, department);
        initialValues.put(KEY_INSTITUTION_CITY, city);
        initialValues.put(KEY_INSTITUTION_COUNTRY, country);
        return db.insert(INSTITUTION_TABLE, null, initialValues);
    }
    //---retrieves all the rows---
    public Cursor getAllInstitution() {
        // Every institution row, cursor already on the first row.
        String where = null;
        Cursor c = 	db.query(true, INSTITUTION_TABLE,
                ALL_INSTITUTION_KEY,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves institution by its institution id---
    public Cursor getInstitutionById(String institutionId) {
        // Matches the institution id as exact text.
        String where = KEY_INSTITUTION_ID + "=?";
        Cursor c = 	db.query(true, INSTITUTION_TABLE,
                ALL_INSTITUTION_KEY,
                where, new String[]{String.valueOf(institutionId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---updates a record---
    public boolean updateInstitutionRow(long rowId, String id, String name, String department, String city, String country) {
        // Rewrites all five data columns of the row with this row id; true if that row existed.
        String where = KEY_INSTITUTION_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        //Create row's data:
        newValues.put(KEY_INSTITUTION_ID, id);
        newValues.put(KEY_INSTITUTION_NAME, name);
        newValues.put(KEY_INSTITUTION_DEPARTMENT, department);
        newValues.put(KEY_INSTITUTION_CITY, city);
        newValues.put(KEY_INSTITUTION_COUNTRY, country);
        //Update it in the database:
        return db.update(INSTITUTION_TABLE, newValues, where, null) != 0;
    }

    //Abstract_Institution
    public void insertUpdateAbstractInstitutionRelation(ArrayList<LocalVariable.abstractInstitutionRelationObj> al) {
        // Writes the abstract-author-institution links in one transaction; the key is the whole
        // triple rather than a single id.
        db.beginTransaction();
        try {
        for (LocalVariable.abstractInstitutionRelationObj i : al) {
            // The subselect matches all three ids at once: an existing triple gives its row id and
            // REPLACE rewrites the row with the same values, so repeats leave one row; a new
            // triple gets NULL and a new row id. Example: ("A1","U2","I3") sent twice yields one
            // row.
            String sql = "INSERT OR REPLACE INTO " + ABS_INS_TABLE + " (" +
                    KEY_ABSTRACT_INSTITUTION_ROWID + "," +
                    KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + "," +
                    KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + "," +
                    KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + ") VALUES ( " +
                    "(SELECT " + KEY_ABSTRACT_INSTITUTION_ROWID +
                    " FROM " + ABS_INS_TABLE +
                    " WHERE " + KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + " = ?1" +
                    " AND " + KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + " = ?2" +
                    " AND " + KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + " = ?3" + "), ?1,?2,?3);";

            SQLiteStatement stmt = db.compileStatement(sql);

            stmt.clearBindings();
            // Three bindings fill six places because ?1, ?2 and ?3 each appear in both the
            // subselect and the values.
            stmt.bindString(1, i.abstractId);
            stmt.bindString(2, i.authorId);
            stmt.bindString(3, i.institutionId);
            stmt.execute();
            stmt.close();
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //---insert a row---
    public long insertAbsInsRow(String abstractId, String authorId, String institutionId) {
        // Adds a link without checking for the same triple, so repeated calls store duplicates;
        // returns the new row id or -1.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID, abstractId);
        initialValues.put(KEY_ABSTRACT_INSTITUTION_AUTHOR_ID, authorId);
        initialValues.put(KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID, institutionId);
        return db.insert(ABS_INS_TABLE, null, initialValues);
    }

    //---retrieves all the rows---
    public Cursor getAllAbsIns() {
        // Every link row, positioned on the first one.
        String where = null;
        Cursor c = 	db.query(true, ABS_INS_TABLE,ALL_ABSTRACT_INSTITUTION_KEY,
                where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //---retrieves relations by their abstract id---
    public Cursor getAbsInsByAbstractId(String abstractId) {
        // All links for one abstract, across its authors and institutions.
        String where = KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + "=?";
        Cursor c = 	db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
                where, new String[]{String.valueOf(abstractId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //---retrieves relations by their author id---
    public Cursor getAbsInsByAuthorId(String authorId) {
        // All links for one author, possibly across several abstracts.
        String where = KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + "=?";
        Cursor c = 	db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
                where, new String[]{String.valueOf(authorId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    //---retrieves relations by their institution id---
    public Cursor getAbsInsByInstitutionId(String institutionId) {
        // All links pointing at one institution.
        String where = KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + "=?";
        Cursor c = 	db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
                where, new String[]{String.valueOf(institutionId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves relations by abstract id and authorId---
    public Cursor getAbsInsByAbstractIdAuthorId(String abstractId, String authorId) {
        // Both conditions must hold; the two arguments bind in order, abstract id first, then
        // author id.
        String where = KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + "=?" +
                " AND " + KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + "=?";
        Cursor c = 	db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
                where, new String[]{String.valueOf(abstractId), String.valueOf(authorId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---retrieves relations by abstract id, authorId, and institutionId---
    public Cursor getAbsInsByAbstractAuthorInstitutionId(String abstractId, String authorId, String institutionId) {
        // With all three ids given, normally one row when links come from
        // insertUpdateAbstractInstitutionRelation, more if insertAbsInsRow stored duplicates.
        String where = KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID + "=?" +
                " AND " + KEY_ABSTRACT_INSTITUTION_AUTHOR_ID + "=?" +
                " AND " + KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID + "=?";
        Cursor c = 	db.query(true, ABS_INS_TABLE, ALL_ABSTRACT_INSTITUTION_KEY,
                where, new String[]{String.valueOf(abstractId), String.valueOf(authorId), String.valueOf(institutionId)},
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    //---updates a row---
    public boolean updateAbsIntRow(long rowId, String abstractId, String authorId, String institutionId) {
        // Rewrites the three ids of the link row with this row id; true if that row existed.
        String where = KEY_ABSTRACT_INSTITUTION_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        //Create row's data:
        newValues.put(KEY_ABSTRACT_INSTITUTION_ABSTRACT_ID, abstractId);
        newValues.put(KEY_ABSTRACT_INSTITUTION_AUTHOR_ID, authorId);
        newValues.put(KEY_ABSTRACT_INSTITUTION_INSTITUTION_ID, institutionId);
        //Update it in the database:
        return db.update(ABS_INS_TABLE, newValues, where, null) != 0;
    }
}
