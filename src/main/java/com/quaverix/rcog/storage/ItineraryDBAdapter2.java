/*
 * Keeps per-attendee itinerary records in an on-device SQLite database of seven tables: a plain
 * itinerary list, agenda items, sessions, free text entries, abstracts, matchmaking meetings and a
 * second matchmaking table with different requester and receiver fields. Public string constants
 * name the tables and columns, and parallel integer constants give each column's position in the
 * cursors that the getters return. A nested SQLiteOpenHelper builds the schema and, when the
 * version number rises, drops and rebuilds it. Callers construct the adapter, call open() to
 * obtain the writable handle, use the per-table insert, get, update and delete methods, and finish
 * with close(). Row-key methods address one row by its autoincrement key, while the other methods
 * filter by quoted string ids and may touch many rows.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds one helper and one database handle per instance; every insert, get, update and delete
 * method reads the db field, so open() must run before any of them or they throw a
 * NullPointerException.
 */
public class ItineraryDBAdapter2 {

    /**
     * File name handed to the helper; changing it makes the app start from a new, empty file,
     * because the helper opens or creates the database by this name only.
     */
    public static final String ITINERARY_DB_2_NAME = "ItineraryDb2";
    /**
     * Table names, used together in the create statements, in onUpgrade's drops, in deleteAllItem
     * and in every query; a rename must stay consistent across all of those.
     */
    public static final String ITINERARY_TABLE = "ItineraryTable";
    public static final String ITINERARY_AGENDA_TABLE = "ItineraryAgendaTable";
    public static final String ITINERARY_SESSION_TABLE = "ItinerarySessionTable";
    public static final String ITINERARY_TEXT_TABLE = "ItineraryTextTable";
    public static final String ITINERARY_ABSTRACT_TABLE = "ItineraryAbstractTable";
    public static final String ITINERARY_MATCHING_TABLE = "ItineraryMatchingTable";
    public static final String ITINERARY_S_MATCHING_TABLE = "ItinerarySMatchingTable";

    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the next open() on an older
     * install run onUpgrade, which drops all seven tables, so a device holding version 6 data
     * opens version 7 with every table empty.
     */
    public static final int ITINERARY_DB_VERSION = 7;

    /**
     * Itinerary columns: the row key is an autoincrement integer assigned by SQLite, while the
     * itinerary id and attendee id are caller-supplied strings.
     */
    public static final String KEY_ITINERARY_ROWID = "_id_itinerary";
    public static final String KEY_ITINERARY_ID = "itinerary_id";
    public static final String KEY_ITINERARY_ATTENDEE_ID = "itinerary_attendee_id";

    /**
     * Positions in ALL_ITINERARY_KEYS order; they are valid for cursors from this class only
     * because every itinerary getter projects exactly that array, so reordering the array means
     * renumbering these too.
     */
    public static final int COL_ITINERARY_ROWID = 0;
    public static final int COL_ITINERARY_ID = 1;
    public static final int COL_ITINERARY_ATTENDEE_ID = 2;

    /**
     * Projection used by both itinerary getters; its order is what COL_ITINERARY_ROWID,
     * COL_ITINERARY_ID and COL_ITINERARY_ATTENDEE_ID index into.
     */
    public static final String[] ALL_ITINERARY_KEYS = new String[] {KEY_ITINERARY_ROWID,
            KEY_ITINERARY_ID, KEY_ITINERARY_ATTENDEE_ID};


    /**
     * Agenda columns; agenda_id is an id supplied by the caller and is distinct from
     * _id_itinerary_agenda, the row key the database assigns on insert.
     */
    public static final String KEY_ITINERARY_AGENDA_ROWID = "_id_itinerary_agenda";
    public static final String KEY_ITINERARY_AGENDA_ID = "agenda_id";
    public static final String KEY_ITINERARY_AGENDA_EVENT_ID = "agenda_event_id";
    public static final String KEY_ITINERARY_AGENDA_TITLE = "agenda_title";
    public static final String KEY_ITINERARY_AGENDA_START_TIME = "agenda_start_time";
    public static final String KEY_ITINERARY_AGENDA_END_TIME = "agenda_end_time";
    public static final String KEY_ITINERARY_AGENDA_LOCATION = "agenda_location";
    public static final String KEY_ITINERARY_AGENDA_ATTENDEE_ID = "agenda_attendee_id";

    /**
     * Positions 0 to 7 in ALL_ITINERARY_AGENDA_KEYS order; for example
     * cursor.getString(COL_ITINERARY_AGENDA_TITLE) reads index 3, which the projection maps to
     * agenda_title.
     */
    public static final int COL_ITINERARY_AGENDA_ROWID = 0;
    public static final int COL_ITINERARY_AGENDA_ID = 1;
    public static final int COL_ITINERARY_AGENDA_EVENT_ID = 2;
    public static final int COL_ITINERARY_AGENDA_TITLE = 3;
    public static final int COL_ITINERARY_AGENDA_START_TIME = 4;
    public static final int COL_ITINERARY_AGENDA_END_TIME = 5;
    public static final int COL_ITINERARY_AGENDA_LOCATION = 6;
    public static final int COL_ITINERARY_AGENDA_ATTENDEE_ID = 7;

    /**
     * Lists all eight agenda columns in the same order as the create statement, so every agenda
     * getter returns whole rows.
     */
    public static final String[] ALL_ITINERARY_AGENDA_KEYS = new String[] {
            KEY_ITINERARY_AGENDA_ROWID,
            KEY_ITINERARY_AGENDA_ID,
            KEY_ITINERARY_AGENDA_EVENT_ID,
            KEY_ITINERARY_AGENDA_TITLE,
            KEY_ITINERARY_AGENDA_START_TIME,
            KEY_ITINERARY_AGENDA_END_TIME,
            KEY_ITINERARY_AGENDA_LOCATION,
            KEY_ITINERARY_AGENDA_ATTENDEE_ID
    };

    /**
     * Session columns; each session row also stores an agenda id and event id, which the getters
     * return but never filter on.
     */
    public static final String KEY_ITINERARY_SESSION_ROWID = "_id_itinerary_session";
    public static final String KEY_ITINERARY_SESSION_ID = "session_id";
    public static final String KEY_ITINERARY_SESSION_AGENDA_ID = "session_agenda_id";
    public static final String KEY_ITINERARY_SESSION_EVENT_ID = "session_event_id";
    public static final String KEY_ITINERARY_SESSION_TITLE = "session_title";
    public static final String KEY_ITINERARY_SESSION_START_TIME = "session_start_time";
    public static final String KEY_ITINERARY_SESSION_END_TIME = "session_end_time";
    public static final String KEY_ITINERARY_SESSION_LOCATION = "session_location";
    public static final String KEY_ITINERARY_SESSION_ATTENDEE_ID = "session_attendee_id";

    /**
     * Positions 0 to 8 in ALL_ITINERARY_SESSION_KEYS order, with the attendee id last at index 8.
     */
    public static final int COL_ITINERARY_SESSION_ROWID = 0;
    public static final int COL_ITINERARY_SESSION_ID = 1;
    public static final int COL_ITINERARY_SESSION_AGENDA_ID = 2;
    public static final int COL_ITINERARY_SESSION_EVENT_ID = 3;
    public static final int COL_ITINERARY_SESSION_TITLE = 4;
    public static final int COL_ITINERARY_SESSION_START_TIME = 5;
    public static final int COL_ITINERARY_SESSION_END_TIME = 6;
    public static final int COL_ITINERARY_SESSION_LOCATION = 7;
    public static final int COL_ITINERARY_SESSION_ATTENDEE_ID = 8;

    public static final String[] ALL_ITINERARY_SESSION_KEYS = new String[] {
            KEY_ITINERARY_SESSION_ROWID,
            KEY_ITINERARY_SESSION_ID,
            KEY_ITINERARY_SESSION_AGENDA_ID,
            KEY_ITINERARY_SESSION_EVENT_ID,
            KEY_ITINERARY_SESSION_TITLE,
            KEY_ITINERARY_SESSION_START_TIME,
            KEY_ITINERARY_SESSION_END_TIME,
            KEY_ITINERARY_SESSION_LOCATION,
            KEY_ITINERARY_SESSION_ATTENDEE_ID
    };

    /**
     * The text table has no caller-supplied id column, so its rows are found only by the
     * autoincrement row key or by attendee id.
     */
    public static final String KEY_ITINERARY_TEXT_ROWID = "_id_itinerary_text";
    public static final String KEY_ITINERARY_TEXT_CONTENT = "text_content";
    public static final String KEY_ITINERARY_TEXT_START_TIME = "text_start_time";
    public static final String KEY_ITINERARY_TEXT_END_TIME = "text_end_time";
    public static final String KEY_ITINERARY_TEXT_ATTENDEE_ID = "text_attendee_id";

    /**
     * Positions 0 to 4 in ALL_ITINERARY_TEXT_KEYS order.
     */
    public static final int COL_ITINERARY_TEXT_ROWID = 0;
    public static final int COL_ITINERARY_TEXT_CONTENT = 1;
    public static final int COL_ITINERARY_TEXT_START_TIME = 2;
    public static final int COL_ITINERARY_TEXT_END_TIME = 3;
    public static final int COL_ITINERARY_TEXT_ATTENDEE_ID = 4;

    public static final String[] ALL_ITINERARY_TEXT_KEYS = new String[] {
            KEY_ITINERARY_TEXT_ROWID,
            KEY_ITINERARY_TEXT_CONTENT,
            KEY_ITINERARY_TEXT_START_TIME,
            KEY_ITINERARY_TEXT_END_TIME,
            KEY_ITINERARY_TEXT_ATTENDEE_ID
    };

    /**
     * Abstract columns; the attendee column is named abstract_attendee, without an _id suffix, and
     * every attendee filter on this table goes through KEY_ITINERARY_ABSTRACT_ATTENDEE.
     */
    public static final String KEY_ITINERARY_ABSTRACT_ROWID = "_id_itinerary_abstract";
    public static final String KEY_ITINERARY_ABSTRACT_ID = "abstract_id";
    public static final String KEY_ITINERARY_ABSTRACT_CODE = "abstract_code";
    public static final String KEY_ITINERARY_ABSTRACT_TITLE = "abstract_title";
    public static final String KEY_ITINERARY_ABSTRACT_START_TIME = "abstract_start_time";
    public static final String KEY_ITINERARY_ABSTRACT_END_TIME = "abstract_end_time";
    public static final String KEY_ITINERARY_ABSTRACT_VENUE = "abstract_venue";
    public static final String KEY_ITINERARY_ABSTRACT_ATTENDEE = "abstract_attendee";

    /**
     * Positions 0 to 7 in ALL_ITINERARY_ABSTRACT_KEYS order.
     */
    public static final int COL_ITINERARY_ABSTRACT_ROWID = 0;
    public static final int COL_ITINERARY_ABSTRACT_ID = 1;
    public static final int COL_ITINERARY_ABSTRACT_CODE = 2;
    public static final int COL_ITINERARY_ABSTRACT_TITLE = 3;
    public static final int COL_ITINERARY_ABSTRACT_START_TIME = 4;
    public static final int COL_ITINERARY_ABSTRACT_END_TIME = 5;
    public static final int COL_ITINERARY_ABSTRACT_VENUE = 6;
    public static final int COL_ITINERARY_ABSTRACT_ATTENDEE = 7;

    public static final String[] ALL_ITINERARY_ABSTRACT_KEYS = new String[] {
            KEY_ITINERARY_ABSTRACT_ROWID,
            KEY_ITINERARY_ABSTRACT_ID,
            KEY_ITINERARY_ABSTRACT_CODE,
            KEY_ITINERARY_ABSTRACT_TITLE,
            KEY_ITINERARY_ABSTRACT_START_TIME,
            KEY_ITINERARY_ABSTRACT_END_TIME,
            KEY_ITINERARY_ABSTRACT_VENUE,
            KEY_ITINERARY_ABSTRACT_ATTENDEE
    };

    /**
     * Matchmaking columns. Several names here, such as schedule_id, schedule_date,
     * schedule_start_time, schedule_attendee_id and status, are also the values of constants for
     * the second matchmaking table; that works because each table has its own columns, but any
     * query over both tables would need table-qualified names.
     */
    public static final String KEY_ITINERARY_MATCHING_ROWID = "_id_itinerary_matching";
    public static final String KEY_ITINERARY_MATCHING_ID = "matching_id";
    public static final String KEY_ITINERARY_REQUESTER_ID = "requester_id";
    public static final String KEY_ITINERARY_REQUESTER_FULL_NAME = "requester_full_name";
    public static final String KEY_ITINERARY_RECEIVER_ID = "receiver_id";
    public static final String KEY_ITINERARY_RECEIVER_FULL_NAME = "receiver_full_name";
    public static final String KEY_ITINERARY_SCHEDULE_ID = "schedule_id";
    public static final String KEY_ITINERARY_SCHEDULE_DATE = "schedule_date";
    public static final String KEY_ITINERARY_SCHEDULE_START_TIME = "schedule_start_time";
    public static final String KEY_ITINERARY_SCHEDULE_END_TIME = "schedule_end_time";
    public static final String KEY_ITINERARY_SCHEDULE_TYPE = "schedule_type";
    public static final String KEY_ITINERARY_SCHEDULE_STATUS = "schedule_status";
    /**
     * The attendee filter column for this table is stored under the name schedule_attendee_id; its
     * cursor position constant is COL_ITINERARY_SCHEDULE_ATTENDEE_ID, not a MATCHING-named one.
     */
    public static final String KEY_ITINERARY_MATCHING_ATTENDEE_ID = "schedule_attendee_id";
    public static final String KEY_ITINERARY_MATCHING_STATUS = "status";
    public static final String KEY_ITINERARY_REQUESTER_COMPANY = "requester_company";
    public static final String KEY_ITINERARY_REQUESTER_POSITION = "requester_position";
    public static final String KEY_ITINERARY_REQUESTER_PHOTO = "requester_photo";
    public static final String KEY_ITINERARY_RECEIVER_COMPANY = "receiver_company";
    public static final String KEY_ITINERARY_RECEIVER_POSITION = "receiver_position";
    public static final String KEY_ITINERARY_RECEIVER_PHOTO = "receiver_photo";

    /**
     * Positions 0 to 19 in ALL_ITINERARY_MATCHING_KEYS order; the twenty entries must stay aligned
     * with that array.
     */
    public static final int COL_ITINERARY_MATCHING_ROWID = 0;
    public static final int COL_ITINERARY_MATCHING_ID = 1;
    public static final int COL_ITINERARY_REQUESTER_ID = 2;
    public static final int COL_ITINERARY_REQUESTER_FULL_NAME = 3;
    public static final int COL_ITINERARY_RECEIVER_ID = 4;
    public static final int COL_ITINERARY_RECEIVER_FULL_NAME = 5;
    public static final int COL_ITINERARY_SCHEDULE_ID = 6;
    public static final int COL_ITINERARY_SCHEDULE_DATE = 7;
    public static final int COL_ITINERARY_SCHEDULE_START_TIME = 8;
    public static final int COL_ITINERARY_SCHEDULE_END_TIME = 9;
    public static final int COL_ITINERARY_SCHEDULE_TYPE = 10;
    public static final int COL_ITINERARY_SCHEDULE_STATUS = 11;
    /**
     * Index 12 is the column named by KEY_ITINERARY_MATCHING_ATTENDEE_ID, the thirteenth
     * projection entry.
     */
    public static final int COL_ITINERARY_SCHEDULE_ATTENDEE_ID = 12;
    public static final int COL_ITINERARY_MATCHING_STATUS = 13;
    public static final int COL_ITINERARY_REQUESTER_COMPANY = 14;
    public static final int COL_ITINERARY_REQUESTER_POSITION = 15;
    public static final int COL_ITINERARY_REQUESTER_PHOTO = 16;
    public static final int COL_ITINERARY_RECEIVER_COMPANY = 17;
    public static final int COL_ITINERARY_RECEIVER_POSITION = 18;
    public static final int COL_ITINERARY_RECEIVER_PHOTO = 19;

    /**
     * Twenty columns, the full row, in the same order as the create statement.
     */
    public static final String[] ALL_ITINERARY_MATCHING_KEYS = new String[] {
            KEY_ITINERARY_MATCHING_ROWID,
            KEY_ITINERARY_MATCHING_ID,
            KEY_ITINERARY_REQUESTER_ID,
            KEY_ITINERARY_REQUESTER_FULL_NAME,
            KEY_ITINERARY_RECEIVER_ID,
            KEY_ITINERARY_RECEIVER_FULL_NAME,
            KEY_ITINERARY_SCHEDULE_ID,
            KEY_ITINERARY_SCHEDULE_DATE,
            KEY_ITINERARY_SCHEDULE_START_TIME,
            KEY_ITINERARY_SCHEDULE_END_TIME,
            KEY_ITINERARY_SCHEDULE_TYPE,
            KEY_ITINERARY_SCHEDULE_STATUS,
            KEY_ITINERARY_MATCHING_ATTENDEE_ID,
            KEY_ITINERARY_MATCHING_STATUS,
            KEY_ITINERARY_REQUESTER_COMPANY,
            KEY_ITINERARY_REQUESTER_POSITION,
            KEY_ITINERARY_REQUESTER_PHOTO,
            KEY_ITINERARY_RECEIVER_COMPANY,
            KEY_ITINERARY_RECEIVER_POSITION,
            KEY_ITINERARY_RECEIVER_PHOTO
    };

    /**
     * Columns of the second matchmaking table: ids and names carry an s_ prefix, while the
     * schedule fields and status reuse the unprefixed names of the first table. Compared with that
     * table it has no schedule end time, type or schedule status, and adds a requester message,
     * requester first and last names, and two country columns.
     */
    public static final String KEY_ITINERARY_S_MATCHING_ROWID = "_id_itinerary_s_matching";
    public static final String KEY_ITINERARY_S_MATCHING_ID = "s_matching_id";
    public static final String KEY_ITINERARY_S_REQUESTER_ID = "s_requester_id";
    public static final String KEY_ITINERARY_S_REQUESTER_FULL_NAME = "s_requester_full_name";
    public static final String KEY_ITINERARY_S_RECEIVER_ID = "s_receiver_id";
    public static final String KEY_ITINERARY_S_RECEIVER_FULL_NAME = "s_receiver_full_name";
    public static final String KEY_ITINERARY_S_SCHEDULE_ID = "schedule_id";
    /**
     * The lower-case s is part of the constant's Java name, which is case-sensitive, so callers
     * must use this exact spelling; its value equals KEY_ITINERARY_SCHEDULE_DATE.
     */
    public static final String KEY_ITINERARY_s_SCHEDULE_DATE = "schedule_date";
    public static final String KEY_ITINERARY_S_SCHEDULE_START_TIME = "schedule_start_time";
    public static final String KEY_ITINERARY_S_MATCHING_ATTENDEE_ID = "schedule_attendee_id";
    public static final String KEY_ITINERARY_S_MATCHING_STATUS = "status";
    public static final String KEY_ITINERARY_S_REQUESTER_COMPANY = "requester_s_company";
    public static final String KEY_ITINERARY_S_REQUESTER_POSITION = "requester_s_position";
    public static final String KEY_ITINERARY_S_REQUESTER_PHOTO = "requester_s_photo";
    public static final String KEY_ITINERARY_S_REQUESTER_MESSAGE = "requester_message";
    public static final String KEY_ITINERARY_S_RECEIVER_COMPANY = "receiver_s_company";
    public static final String KEY_ITINERARY_S_RECEIVER_POSITION = "receiver_s_position";
    public static final String KEY_ITINERARY_S_RECEIVER_PHOTO = "receiver_s_photo";
    public static final String KEY_ITINERARY_S_REQUESTER_FIRST_NAME = "requester_firstname";
    public static final String KEY_ITINERARY_S_REQUESTER_LAST_NAME = "requester_lastname";
    public static final String KEY_ITINERARY_S_RECEIVER_COUNTRY = "receiver_country";
    public static final String KEY_ITINERARY_S_REQUESTER_COUNTRY = "requester_country";

    /**
     * Positions 0 to 21 in ALL_ITINERARY_S_MATCHING_KEYS order; the attendee id sits at index 9
     * here, while in the first matchmaking table it sits at 12, so the two sets of constants are
     * not interchangeable.
     */
    public static final int COL_ITINERARY_S_MATCHING_ROWID = 0;
    public static final int COL_ITINERARY_S_MATCHING_ID = 1;
    public static final int COL_ITINERARY_S_REQUESTER_ID = 2;
    public static final int COL_ITINERARY_S_REQUESTER_FULL_NAME = 3;
    public static final int COL_ITINERARY_S_RECEIVER_ID = 4;
    public static final int COL_ITINERARY_S_RECEIVER_FULL_NAME = 5;
    public static final int COL_ITINERARY_S_SCHEDULE_ID = 6;
    public static final int COL_ITINERARY_S_SCHEDULE_DATE = 7;
    public static final int COL_ITINERARY_S_SCHEDULE_START_TIME = 8;
    public static final int COL_ITINERARY_S_MATCHING_ATTENDEE_ID = 9;
    public static final int COL_ITINERARY_S_MATCHING_STATUS = 10;
    public static final int COL_ITINERARY_S_REQUESTER_COMPANY = 11;
    public static final int COL_ITINERARY_S_REQUESTER_POSITION = 12;
    public static final int COL_ITINERARY_S_REQUESTER_PHOTO = 13;
    public static final int COL_ITINERARY_S_REQUESTER_MESSAGE = 14;
    public static final int COL_ITINERARY_S_RECEIVER_COMPANY = 15;
    public static final int COL_ITINERARY_S_RECEIVER_POSITION = 16;
    public static final int COL_ITINERARY_S_RECEIVER_PHOTO = 17;
    public static final int COL_ITINERARY_S_REQUESTER_FIRST_NAME = 18;
    public static final int COL_ITINERARY_S_REQUESTER_LAST_NAME = 19;
    public static final int COL_ITINERARY_S_RECEIVER_COUNTRY = 20;
    public static final int COL_ITINERARY_S_REQUESTER_COUNTRY = 21;

    /**
     * Twenty-two columns, the full row, matching the create statement order.
     */
    public static final String[] ALL_ITINERARY_S_MATCHING_KEYS = new String[] {
            KEY_ITINERARY_S_MATCHING_ROWID,
            KEY_ITINERARY_S_MATCHING_ID,
            KEY_ITINERARY_S_REQUESTER_ID,
            KEY_ITINERARY_S_REQUESTER_FULL_NAME,
            KEY_ITINERARY_S_RECEIVER_ID,
            KEY_ITINERARY_S_RECEIVER_FULL_NAME,
            KEY_ITINERARY_S_SCHEDULE_ID,
            KEY_ITINERARY_s_SCHEDULE_DATE,
            KEY_ITINERARY_S_SCHEDULE_START_TIME,
            KEY_ITINERARY_S_MATCHING_ATTENDEE_ID,
            KEY_ITINERARY_S_MATCHING_STATUS,
            KEY_ITINERARY_S_REQUESTER_COMPANY,
            KEY_ITINERARY_S_REQUESTER_POSITION,
            KEY_ITINERARY_S_REQUESTER_PHOTO,
            KEY_ITINERARY_S_REQUESTER_MESSAGE,
            KEY_ITINERARY_S_RECEIVER_COMPANY,
            KEY_ITINERARY_S_RECEIVER_POSITION,
            KEY_ITINERARY_S_RECEIVER_PHOTO,
            KEY_ITINERARY_S_REQUESTER_FIRST_NAME,
            KEY_ITINERARY_S_REQUESTER_LAST_NAME,
            KEY_ITINERARY_S_RECEIVER_COUNTRY,
            KEY_ITINERARY_S_REQUESTER_COUNTRY
    };

    private static final String TAG = "ItineraryDBAdapter2";

    /**
     * Created once in the constructor; it owns the connection, and close() releases it.
     */
    private DatabaseHelper itineraryDBHelper;
    /**
     * Null until open() assigns the helper's writable handle; shared by all data methods of this
     * instance.
     */
    private SQLiteDatabase db;
    private final Context context;

    /**
     * Each row key is declared integer primary key autoincrement, which makes it an alias of
     * SQLite's rowid and keeps SQLite from reusing ids of deleted rows. Every other column in all
     * seven tables is NOT NULL, so a null value for any of them rejects the row.
     */
    private static final String ITINERARY_DB_CREATE_SQL =
            "create table " + ITINERARY_TABLE + " ("
                    + KEY_ITINERARY_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_ID + " text not null, "
                    + KEY_ITINERARY_ATTENDEE_ID + " string not null "
                    + ");";

    /**
     * Eight agenda columns; the column list must match ALL_ITINERARY_AGENDA_KEYS, or the agenda
     * getters fail on an unknown column.
     */
    private static final String ITINERARY_AGENDA_DB_CREATE_SQL =
            "create table " + ITINERARY_AGENDA_TABLE + " ("
                    + KEY_ITINERARY_AGENDA_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_AGENDA_ID + " text not null, "
                    + KEY_ITINERARY_AGENDA_EVENT_ID + " string not null, "
                    + KEY_ITINERARY_AGENDA_TITLE + " string not null, "
                    + KEY_ITINERARY_AGENDA_START_TIME + " string not null, "
                    + KEY_ITINERARY_AGENDA_END_TIME + " string not null, "
                    + KEY_ITINERARY_AGENDA_LOCATION + " string not null, "
                    + KEY_ITINERARY_AGENDA_ATTENDEE_ID + " string not null "
                    + ");";

    /**
     * Nine session columns, in the order ALL_ITINERARY_SESSION_KEYS projects them.
     */
    private static final String ITINERARY_SESSION_DB_CREATE_SQL =
            "create table " + ITINERARY_SESSION_TABLE + " ("
                    + KEY_ITINERARY_SESSION_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_SESSION_ID + " text not null, "
                    + KEY_ITINERARY_SESSION_AGENDA_ID + " string not null, "
                    + KEY_ITINERARY_SESSION_EVENT_ID + " string not null, "
                    + KEY_ITINERARY_SESSION_TITLE + " string not null, "
                    + KEY_ITINERARY_SESSION_START_TIME + " string not null, "
                    + KEY_ITINERARY_SESSION_END_TIME + " string not null, "
                    + KEY_ITINERARY_SESSION_LOCATION + " string not null, "
                    + KEY_ITINERARY_SESSION_ATTENDEE_ID + " string not null "
                    + ");";

    /**
     * Five text columns; content, times and attendee are all required.
     */
    private static final String ITINERARY_TEXT_DB_CREATE_SQL =
            "create table " + ITINERARY_TEXT_TABLE + " ("
                    + KEY_ITINERARY_TEXT_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_TEXT_CONTENT + " string not null, "
                    + KEY_ITINERARY_TEXT_START_TIME + " string not null, "
                    + KEY_ITINERARY_TEXT_END_TIME + " string not null, "
                    + KEY_ITINERARY_TEXT_ATTENDEE_ID + " string not null "
                    + ");";

    /**
     * Eight abstract columns, with abstract_attendee as the attendee filter column.
     */
    private static final String ITINERARY_ABSTRACT_DB_CREATE_SQL =
            "create table " + ITINERARY_ABSTRACT_TABLE + " ("
                    + KEY_ITINERARY_ABSTRACT_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_ABSTRACT_ID + " text not null, "
                    + KEY_ITINERARY_ABSTRACT_CODE + " string not null, "
                    + KEY_ITINERARY_ABSTRACT_TITLE + " string not null, "
                    + KEY_ITINERARY_ABSTRACT_START_TIME + " string not null, "
                    + KEY_ITINERARY_ABSTRACT_END_TIME + " string not null, "
                    + KEY_ITINERARY_ABSTRACT_VENUE + " string not null, "
                    + KEY_ITINERARY_ABSTRACT_ATTENDEE + " string not null "
                    + ");";

    /**
     * Twenty matchmaking columns; a row is accepted only when all nineteen caller-supplied values
     * are non-null.
     */
    private static final String ITINERARY_MATCH_MAKING_DB_CREATE_SQL =
            "create table " + ITINERARY_MATCHING_TABLE + " ("
                    + KEY_ITINERARY_MATCHING_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_MATCHING_ID + " text not null, "
                    + KEY_ITINERARY_REQUESTER_ID + " text not null, "
                    + KEY_ITINERARY_REQUESTER_FULL_NAME + " string not null, "
                    + KEY_ITINERARY_RECEIVER_ID + " string not null, "
                    + KEY_ITINERARY_RECEIVER_FULL_NAME + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_ID + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_DATE+ " string not null, "
                    + KEY_ITINERARY_SCHEDULE_START_TIME + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_END_TIME + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_TYPE + " string not null, "
                    + KEY_ITINERARY_SCHEDULE_STATUS + " string not null, "
                    + KEY_ITINERARY_MATCHING_ATTENDEE_ID + " string not null, "
                    + KEY_ITINERARY_MATCHING_STATUS + " string not null, "
                    + KEY_ITINERARY_REQUESTER_COMPANY + " string not null, "
                    + KEY_ITINERARY_REQUESTER_POSITION + " string not null, "
                    + KEY_ITINERARY_REQUESTER_PHOTO + " string not null, "
                    + KEY_ITINERARY_RECEIVER_COMPANY + " string not null, "
                    + KEY_ITINERARY_RECEIVER_POSITION + " string not null, "
                    + KEY_ITINERARY_RECEIVER_PHOTO + " string not null "
                    + ");";

    /**
     * Twenty-two columns for the second matchmaking table; its insert and update must supply all
     * twenty-one non-key values.
     */
    private static final String ITINERARY_S_MATCH_MAKING_DB_CREATE_SQL =
            "create table " + ITINERARY_S_MATCHING_TABLE + " ("
                    + KEY_ITINERARY_S_MATCHING_ROWID + " integer primary key autoincrement, "
                    + KEY_ITINERARY_S_MATCHING_ID + " text not null, "
                    + KEY_ITINERARY_S_REQUESTER_ID + " text not null, "
                    + KEY_ITINERARY_S_REQUESTER_FULL_NAME + " string not null, "
                    + KEY_ITINERARY_S_RECEIVER_ID + " string not null, "
                    + KEY_ITINERARY_S_RECEIVER_FULL_NAME + " string not null, "
                    + KEY_ITINERARY_S_SCHEDULE_ID + " string not null, "
                    + KEY_ITINERARY_s_SCHEDULE_DATE+ " string not null, "
                    + KEY_ITINERARY_S_SCHEDULE_START_TIME + " string not null, "
                    + KEY_ITINERARY_S_MATCHING_ATTENDEE_ID + " string not null, "
                    + KEY_ITINERARY_S_MATCHING_STATUS + " string not null, "
                    + KEY_ITINERARY_S_REQUESTER_COMPANY + " string not null, "
                    + KEY_ITINERARY_S_REQUESTER_POSITION + " string not null, "
                    + KEY_ITINERARY_S_REQUESTER_PHOTO + " string not null, "
                    + KEY_ITINERARY_S_REQUESTER_MESSAGE + " string not null, "
                    + KEY_ITINERARY_S_RECEIVER_COMPANY + " string not null, "
                    + KEY_ITINERARY_S_RECEIVER_POSITION + " string not null, "
                    + KEY_ITINERARY_S_RECEIVER_PHOTO + " string not null, "
                    + KEY_ITINERARY_S_REQUESTER_FIRST_NAME + " string not null, "
                    + KEY_ITINERARY_S_REQUESTER_LAST_NAME + " string not null, "
                    + KEY_ITINERARY_S_RECEIVER_COUNTRY + " string not null, "
                    + KEY_ITINERARY_S_REQUESTER_COUNTRY + " string not null "
                    + ");";

    /**
     * SQLiteOpenHelper subclass: the framework calls onCreate when the file has no schema yet and
     * onUpgrade when the stored version is lower than ITINERARY_DB_VERSION, in each case inside a
     * transaction it opens around the callback.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null cursor factory makes the framework use its default cursors.
            super(context, ITINERARY_DB_2_NAME, null, ITINERARY_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            // Creates all seven tables; the order does not matter because no table references
            // another. They run in the helper's transaction, so if one statement throws, none of
            // the tables and no version number are committed, and the next open() tries again.
            _db.execSQL(ITINERARY_DB_CREATE_SQL);
            _db.execSQL(ITINERARY_AGENDA_DB_CREATE_SQL);
            _db.execSQL(ITINERARY_SESSION_DB_CREATE_SQL);
            _db.execSQL(ITINERARY_TEXT_DB_CREATE_SQL);
            _db.execSQL(ITINERARY_ABSTRACT_DB_CREATE_SQL);
            _db.execSQL(ITINERARY_MATCH_MAKING_DB_CREATE_SQL);
            _db.execSQL(ITINERARY_S_MATCH_MAKING_DB_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            // IF EXISTS keeps the drop from failing on an install whose older schema lacked some
            // of these tables. The drops ignore oldVersion, so an upgrade from 3 to 7 does exactly
            // what one from 6 to 7 does.
            _db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_AGENDA_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_SESSION_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_TEXT_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_ABSTRACT_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_MATCHING_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + ITINERARY_S_MATCHING_TABLE);
            // Rebuilds the empty schema in the same transaction, so after an upgrade the file
            // holds all seven tables with no rows.
            onCreate(_db);
        }

    }

    /**
     * Only builds the helper; nothing on disk is opened or created until open() is called.
     */
    public ItineraryDBAdapter2(Context ctx) {
        context = ctx;
        itineraryDBHelper = new DatabaseHelper(context);
    }

    // Quotes a value as an SQL string literal; null stays the SQL literal null.
    private static String sqlValue(String value) {
        // Example: sqlValue("A'1") returns 'A''1', so the clause built by a caller reads
        // agenda_id='A''1'. A null argument yields agenda_attendee_id=null, which SQL never
        // evaluates as true, so such a lookup finds no rows and such a delete removes none.
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    public ItineraryDBAdapter2 open() {
        // The first call on a new or outdated file runs onCreate or onUpgrade before returning;
        // getWritableDatabase throws if the file cannot be opened for writing. Returning this
        // allows new ItineraryDBAdapter2(ctx).open() in one expression.
        db = itineraryDBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes the connection the helper opened; db still points at it, so data calls made after
        // close() fail until open() assigns a fresh handle.
        itineraryDBHelper.close();
    }

    public void deleteAllItem() {
        // Empties all seven tables but keeps the schema. Each delete commits on its own, and
        // AUTOINCREMENT keeps its counter, so if the highest agenda row key was 40, the next
        // agenda insert gets 41, not 1.
        db.delete(ITINERARY_TABLE, null, null);
        db.delete(ITINERARY_AGENDA_TABLE, null, null);
        db.delete(ITINERARY_SESSION_TABLE, null, null);
        db.delete(ITINERARY_TEXT_TABLE, null, null);
        db.delete(ITINERARY_ABSTRACT_TABLE, null, null);
        db.delete(ITINERARY_MATCHING_TABLE, null, null);
        db.delete(ITINERARY_S_MATCHING_TABLE, null, null);
    }

    public void deleteAllItineraryByAttendeeId(String attendeeId) {
        // Removes one attendee's rows from six tables; rows in the plain itinerary table are not
        // deleted by this method. The boolean from each call is ignored, so a table without rows
        // for the attendee does not stop the rest, and with no transaction the earlier deletes
        // stay done if a later one throws.
        deleteAbstractByAttendeeId(attendeeId);
        deleteAgendaByAttendeeId(attendeeId);
        deleteMatchmakingByAttendeeId(attendeeId);
        deleteSessionByAttendeeId(attendeeId);
        deleteSocialMatchingByAttendeeId(attendeeId);
        deleteTextByAttendeeId(attendeeId);
    }

    //********** ITINERARY TABLE ********** //
    public long insertItineraryRow(String id, String attendeeId) {
        // The row key is left out so SQLite assigns it.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ITINERARY_ID, id);
        initialValues.put(KEY_ITINERARY_ATTENDEE_ID, attendeeId);
        // Returns the new row key, or -1 when the insert fails, for example when either value is
        // null and breaks a NOT NULL constraint; the platform's insert catches that error instead
        // of throwing.
        return db.insert(ITINERARY_TABLE, null, initialValues);
    }

    public boolean deleteItineraryRow(long rowId) {
        // The long row key is concatenated unquoted, so rowId 12 gives _id_itinerary=12; the key
        // is unique, so at most one row matches.
        String where = KEY_ITINERARY_ROWID + "=" +  rowId;
        // delete returns the count of removed rows, so this is true only when a row with that key
        // existed.
        return db.delete(ITINERARY_TABLE, where, null) != 0;
    }

    public Cursor getItineraryRow(long rowId) {
        String where = KEY_ITINERARY_ROWID + "=" + rowId;
        // The distinct flag changes nothing here because the projection includes the unique row
        // key, so no two result rows can be equal.
        Cursor c =  db.query(true, ITINERARY_TABLE, ALL_ITINERARY_KEYS,
                where, null, null, null, null, null);
        // moveToFirst puts the cursor on the first row so callers can read columns at once; with
        // no match it returns false and leaves the cursor before the first row, so callers must
        // check getCount() before reading. The caller owns the returned cursor and must close it.
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getItineraryByAttendeeId(String selectedAttendeeId) {
        // May match several rows, one for each itinerary entry stored for the attendee, in no
        // defined order because no ORDER BY is passed.
        String where = KEY_ITINERARY_ATTENDEE_ID + "=" + sqlValue(selectedAttendeeId);
        Cursor c =  db.query(true, ITINERARY_TABLE, ALL_ITINERARY_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public boolean updateItineraryRow(long rowId, String id, String attendeeId) {
        // Only the row with this key is changed; its key itself stays the same.
        String where = KEY_ITINERARY_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_ITINERARY_ID, id);
        newValues.put(KEY_ITINERARY_ATTENDEE_ID, attendeeId);
        // True when a row with rowId existed. A null argument makes update throw a constraint
        // exception rather than return false, because update does not catch SQL errors the way
        // insert does.
        return db.update(ITINERARY_TABLE, newValues, where, null) != 0;
    }

    //********** ITINERARY AGENDA TABLE ********** //
    public long insertAgendaRow(String agendaId, String eventId, String title, String startTime,
                                String endTime, String location, String attendeeId) {
        // The agenda row key is assigned by SQLite; the seven caller-supplied values fill the
        // remaining NOT NULL columns.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ITINERARY_AGENDA_ID, agendaId);
        initialValues.put(KEY_ITINERARY_AGENDA_EVENT_ID, eventId);
        initialValues.put(KEY_ITINERARY_AGENDA_TITLE, title);
        initialValues.put(KEY_ITINERARY_AGENDA_START_TIME, startTime);
        initialValues.put(KEY_ITINERARY_AGENDA_END_TIME, endTime);
        initialValues.put(KEY_ITINERARY_AGENDA_LOCATION, location);
        initialValues.put(KEY_ITINERARY_AGENDA_ATTENDEE_ID, attendeeId);
        // Returns the new row key, or -1 if any argument is null or the insert otherwise fails.
        return db.insert(ITINERARY_AGENDA_TABLE, null, initialValues);
    }

    public boolean deleteAgendaRow(long rowId) {
        // Unquoted numeric key; removes at most one agenda row.
        String where = KEY_ITINERARY_AGENDA_ROWID + "=" +  rowId;
        return db.delete(ITINERARY_AGENDA_TABLE, where, null) != 0;
    }

    public boolean deleteAgendaByAttendeeId(String attendeeId) {
        // Removes every agenda row for the attendee and returns true when at least one was
        // removed, false when none matched or attendeeId is null.
        String where = KEY_ITINERARY_AGENDA_ATTENDEE_ID + "=" +  sqlValue(attendeeId);
        return db.delete(ITINERARY_AGENDA_TABLE, where, null) != 0;
    }

    public boolean deleteAgendaByAgendaId(String agendaId) {
        // Filters on the agenda id alone, so rows with that id are removed for all attendees, not
        // only one.
        String where = KEY_ITINERARY_AGENDA_ID + "=" +  sqlValue(agendaId);
        return db.delete(ITINERARY_AGENDA_TABLE, where, null) != 0;
    }

    public Cursor getAgendaRow(long rowId) {
        // Single-row lookup by the autoincrement key; an unknown key gives an empty cursor, not
        // null.
        String where = KEY_ITINERARY_AGENDA_ROWID + "=" + rowId;
        Cursor c =  db.query(true, ITINERARY_AGENDA_TABLE, ALL_ITINERARY_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getAgendaByAgendaId(String selectedAgendaId) {
        // Agenda ids carry no unique constraint, so this can return rows from several attendees
        // that share the same agenda id.
        String where = KEY_ITINERARY_AGENDA_ID + "=" + sqlValue(selectedAgendaId);
        Cursor c =  db.query(true, ITINERARY_AGENDA_TABLE, ALL_ITINERARY_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getAgendaByAttendeeId(String selectedAttendeeId) {
        // Returns every agenda row for the attendee, in no defined order.
        String where = KEY_ITINERARY_AGENDA_ATTENDEE_ID + "=" + sqlValue(selectedAttendeeId);
        Cursor c =  db.query(true, ITINERARY_AGENDA_TABLE, ALL_ITINERARY_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getAgendaByAttendeeIdAgendaId(String selectedAttendeeId, String agendaId) {
        // Both conditions must hold, e.g. agenda_attendee_id='7' AND agenda_id='A1'; inserting the
        // same pair twice makes this return two rows, since nothing in the schema prevents
        // duplicates.
        String where = KEY_ITINERARY_AGENDA_ATTENDEE_ID + "=" + sqlValue(selectedAttendeeId) + " AND " +
                    KEY_ITINERARY_AGENDA_ID + "=" + sqlValue(agendaId);
        Cursor c =  db.query(true, ITINERARY_AGENDA_TABLE, ALL_ITINERARY_AGENDA_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public boolean updateAgendaRow(long contact_rowId, String agendaId, String eventId, String title, String startTime,
                                     String endTime, String location, String attendeeId) {
        // contact_rowId is the agenda row key; the update rewrites all seven data columns of that
        // row.
        String where = KEY_ITINERARY_AGENDA_ROWID + "=" + contact_rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_ITINERARY_AGENDA_ID, agendaId);
        newValues.put(KEY_ITINERARY_AGENDA_EVENT_ID, eventId);
        newValues.put(KEY_ITINERARY_AGENDA_TITLE, title);
        newValues.put(KEY_ITINERARY_AGENDA_START_TIME, startTime);
        newValues.put(KEY_ITINERARY_AGENDA_END_TIME, endTime);
        newValues.put(KEY_ITINERARY_AGENDA_LOCATION, location);
        newValues.put(KEY_ITINERARY_AGENDA_ATTENDEE_ID, attendeeId);
        // True when a row with that key existed; null arguments throw rather than return false.
        return db.update(ITINERARY_AGENDA_TABLE, newValues, where, null) != 0;
    }

    //********** ITINERARY SESSION TABLE ********** //
    public long insertSessionRow(String sessionId, String agendaId, String eventId, String title, String startTime,
                               String endTime, String location, String attendeeId) {
        // Eight caller-supplied values; the session row key is assigned by SQLite.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ITINERARY_SESSION_ID, sessionId);
        initialValues.put(KEY_ITINERARY_SESSION_AGENDA_ID, agendaId);
        initialValues.put(KEY_ITINERARY_SESSION_EVENT_ID, eventId);
        initialValues.put(KEY_ITINERARY_SESSION_TITLE, title);
        initialValues.put(KEY_ITINERARY_SESSION_START_TIME, startTime);
        initialValues.put(KEY_ITINERARY_SESSION_END_TIME, endTime);
        initialValues.put(KEY_ITINERARY_SESSION_LOCATION, location);
        initialValues.put(KEY_ITINERARY_SESSION_ATTENDEE_ID, attendeeId);
        // Returns the new row key, or -1 on failure such as a null argument.
        return db.insert(ITINERARY_SESSION_TABLE, null, initialValues);
    }

    public boolean deleteSessionRow(long rowId) {
        // Removes at most one session row by its unique key.
        String where = KEY_ITINERARY_SESSION_ROWID + "=" +  rowId;
        return db.delete(ITINERARY_SESSION_TABLE, where, null) != 0;
    }

    public boolean deleteSessionBySessionId(String sessionId) {
        // Matches by session id across all attendees.
        String where = KEY_ITINERARY_SESSION_ID + "=" +  sqlValue(sessionId);
        return db.delete(ITINERARY_SESSION_TABLE, where, null) != 0;
    }

    public boolean deleteSessionByAttendeeId(String attendeeId) {
        // Removes every session row for the attendee; false when none matched.
        String where = KEY_ITINERARY_SESSION_ATTENDEE_ID + "=" +  sqlValue(attendeeId);
        return db.delete(ITINERARY_SESSION_TABLE, where, null) != 0;
    }

    public Cursor getSessionRow(long rowId) {
        // Single-row lookup by key; an empty cursor when the key does not exist.
        String where = KEY_ITINERARY_SESSION_ROWID + "=" + rowId;
        Cursor c =  db.query(true, ITINERARY_SESSION_TABLE, ALL_ITINERARY_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getSessionBySessionId(String selectedSessionId) {
        // Session ids are not unique in the schema, so several rows may come back.
        String where = KEY_ITINERARY_SESSION_ID + "=" + sqlValue(selectedSessionId);
        Cursor c =  db.query(true, ITINERARY_SESSION_TABLE, ALL_ITINERARY_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getSessionByAttendeeId(String selectedAttendeeId) {
        // Every session row for the attendee, in no defined order.
        String where = KEY_ITINERARY_SESSION_ATTENDEE_ID + "=" + sqlValue(selectedAttendeeId);
        Cursor c =  db.query(true, ITINERARY_SESSION_TABLE, ALL_ITINERARY_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getSessionByAttendeeIdSessionId(String selectedAttendeeId, String sessionId) {
        // Both the attendee id and the session id must match; the result is empty when either
        // argument is null, because sqlValue turns null into a comparison that is never true.
        String where = KEY_ITINERARY_SESSION_ATTENDEE_ID + "=" + sqlValue(selectedAttendeeId) + " AND " +
                KEY_ITINERARY_SESSION_ID + "=" + sqlValue(sessionId);
        Cursor c =  db.query(true, ITINERARY_SESSION_TABLE, ALL_ITINERARY_SESSION_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public boolean updateSessionRow(long contact_rowId, String sessionId, String agendaId, String eventId, String title,
                                   String startTime, String endTime, String location, String attendeeId) {
        // Rewrites all eight data columns of the session row with key contact_rowId.
        String where = KEY_ITINERARY_SESSION_ROWID + "=" + contact_rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_ITINERARY_SESSION_ID, sessionId);
        newValues.put(KEY_ITINERARY_SESSION_AGENDA_ID, agendaId);
        newValues.put(KEY_ITINERARY_SESSION_EVENT_ID, eventId);
        newValues.put(KEY_ITINERARY_SESSION_TITLE, title);
        newValues.put(KEY_ITINERARY_SESSION_START_TIME, startTime);
        newValues.put(KEY_ITINERARY_SESSION_END_TIME, endTime);
        newValues.put(KEY_ITINERARY_SESSION_LOCATION, location);
        newValues.put(KEY_ITINERARY_SESSION_ATTENDEE_ID, attendeeId);
        // True when the row existed; a null argument throws a constraint exception.
        return db.update(ITINERARY_SESSION_TABLE, newValues, where, null) != 0;
    }

    //********** ITINERARY TEXT TABLE ********** //
    public long insertTextRow(String textId, String content, String startTime, String endTime, String attendeeId) {
        // The database assigns the row key; content, start time, end time and attendee id fill the
        // four NOT NULL columns.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ITINERARY_TEXT_CONTENT, content);
        initialValues.put(KEY_ITINERARY_TEXT_START_TIME, startTime);
        initialValues.put(KEY_ITINERARY_TEXT_END_TIME, endTime);
        initialValues.put(KEY_ITINERARY_TEXT_ATTENDEE_ID, attendeeId);
        // Returns the new row key, or -1 on failure.
        return db.insert(ITINERARY_TEXT_TABLE, null, initialValues);
    }

    public boolean deleteTextRow(long rowId) {
        // Removes at most one text row by its unique key.
        String where = KEY_ITINERARY_TEXT_ROWID + "=" +  rowId;
        return db.delete(ITINERARY_TEXT_TABLE, where, null) != 0;
    }

    public boolean deleteTextByAttendeeId(String attendeeId) {
        // Removes every text row for the attendee; text rows have no other id to filter on.
        String where = KEY_ITINERARY_TEXT_ATTENDEE_ID + "=" +  sqlValue(attendeeId);
        return db.delete(ITINERARY_TEXT_TABLE, where, null) != 0;
    }

    public Cursor getTextRow(long rowId) {
        // Single-row lookup by key; an empty cursor when the key does not exist.
        String where = KEY_ITINERARY_TEXT_ROWID + "=" + rowId;
        Cursor c =  db.query(true, ITINERARY_TEXT_TABLE, ALL_ITINERARY_TEXT_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getTextByAttendeeId(String selectedAttendeeId) {
        // Every text row stored for the attendee, in no defined order.
        String where = KEY_ITINERARY_TEXT_ATTENDEE_ID + "=" + sqlValue(selectedAttendeeId);
        Cursor c =  db.query(true, ITINERARY_TEXT_TABLE, ALL_ITINERARY_TEXT_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public boolean updateTextRow(long rowId, String textId, String content, String startTime,
                                  String endTime, String attendeeId) {
        // The row key selects the row to change; the four data columns are overwritten.
        String where = KEY_ITINERARY_TEXT_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_ITINERARY_TEXT_CONTENT, content);
        newValues.put(KEY_ITINERARY_TEXT_START_TIME, startTime);
        newValues.put(KEY_ITINERARY_TEXT_END_TIME, endTime);
        newValues.put(KEY_ITINERARY_TEXT_ATTENDEE_ID, attendeeId);
        // True when the row existed; a null argument throws a constraint exception.
        return db.update(ITINERARY_TEXT_TABLE, newValues, where, null) != 0;
    }

    //********** ITINERARY ABSTRACT TABLE ********** //
    public long insertAbstractRow(String abstractId, String code, String title, String startTime,
                                String endTime, String venue, String attendeeId) {
        // The attendee id is written to abstract_attendee; the database assigns the row key.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ITINERARY_ABSTRACT_ID, abstractId);
        initialValues.put(KEY_ITINERARY_ABSTRACT_CODE, code);
        initialValues.put(KEY_ITINERARY_ABSTRACT_TITLE, title);
        initialValues.put(KEY_ITINERARY_ABSTRACT_START_TIME, startTime);
        initialValues.put(KEY_ITINERARY_ABSTRACT_END_TIME, endTime);
        initialValues.put(KEY_ITINERARY_ABSTRACT_VENUE, venue);
        initialValues.put(KEY_ITINERARY_ABSTRACT_ATTENDEE, attendeeId);
        // Returns the new row key, or -1 on failure such as a null argument.
        return db.insert(ITINERARY_ABSTRACT_TABLE, null, initialValues);
    }

    public boolean deleteAbstractRow(long rowId) {
        // Removes at most one abstract row by its unique key.
        String where = KEY_ITINERARY_ABSTRACT_ROWID + "=" +  rowId;
        return db.delete(ITINERARY_ABSTRACT_TABLE, where, null) != 0;
    }

    public boolean deleteAbstractByAbstractId(String abstractId) {
        // Matches by abstract id across all attendees.
        String where = KEY_ITINERARY_ABSTRACT_ID + "=" +  sqlValue(abstractId);
        return db.delete(ITINERARY_ABSTRACT_TABLE, where, null) != 0;
    }

    public boolean deleteAbstractByAttendeeId(String attendeeId) {
        // Removes every abstract row whose abstract_attendee equals the quoted id.
        String where = KEY_ITINERARY_ABSTRACT_ATTENDEE + "=" +  sqlValue(attendeeId);
        return db.delete(ITINERARY_ABSTRACT_TABLE, where, null) != 0;
    }

    public Cursor getAbstractRow(long rowId) {
        // Single-row lookup by key; an empty cursor when the key does not exist.
        String where = KEY_ITINERARY_ABSTRACT_ROWID + "=" + rowId;
        Cursor c =  db.query(true, ITINERARY_ABSTRACT_TABLE, ALL_ITINERARY_ABSTRACT_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getAbstractByAttendeeId(String selectedAttendeeId) {
        // Every abstract row for the attendee, in no defined order.
        String where = KEY_ITINERARY_ABSTRACT_ATTENDEE + "=" + sqlValue(selectedAttendeeId);
        Cursor c =  db.query(true, ITINERARY_ABSTRACT_TABLE, ALL_ITINERARY_ABSTRACT_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getAbstractByAbstractId(String selectedAbstractId) {
        // Abstract ids carry no unique constraint, so rows from several attendees may be returned.
        String where = KEY_ITINERARY_ABSTRACT_ID + "=" + sqlValue(selectedAbstractId);
        Cursor c =  db.query(true, ITINERARY_ABSTRACT_TABLE, ALL_ITINERARY_ABSTRACT_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getAbstractByAttendeeIdAbstractId(String selectedAttendeeId, String abstractId) {
        // Both conditions must match; duplicates of the same pair all come back.
        String where = KEY_ITINERARY_ABSTRACT_ATTENDEE + "=" + sqlValue(selectedAttendeeId) + " AND " +
                KEY_ITINERARY_ABSTRACT_ID + "=" + sqlValue(abstractId);
        Cursor c =  db.query(true, ITINERARY_ABSTRACT_TABLE, ALL_ITINERARY_ABSTRACT_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public boolean updateAbstractRow(long rowId, String abstractId, String code, String title,
                                  String startTime, String endTime, String venue, String attendeeId) {
        // Rewrites all seven data columns of the abstract row with this key.
        String where = KEY_ITINERARY_ABSTRACT_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_ITINERARY_ABSTRACT_ID, abstractId);
        newValues.put(KEY_ITINERARY_ABSTRACT_CODE, code);
        newValues.put(KEY_ITINERARY_ABSTRACT_TITLE, title);
        newValues.put(KEY_ITINERARY_ABSTRACT_START_TIME, startTime);
        newValues.put(KEY_ITINERARY_ABSTRACT_END_TIME, endTime);
        newValues.put(KEY_ITINERARY_ABSTRACT_VENUE, venue);
        newValues.put(KEY_ITINERARY_ABSTRACT_ATTENDEE, attendeeId);
        // True when the row existed; null arguments throw rather than return false.
        return db.update(ITINERARY_ABSTRACT_TABLE, newValues, where, null) != 0;
    }

    //********** ITINERARY MATCH MAKING TABLE ********** //
    public long insertMatchingRow(String matchingId, String requesterId, String requesterName, String receiverId,
                                String receiverName, String scheduleId, String scheduleDate, String scheduleStartTime,
                                String scheduleEndTime, String scheduleType, String scheduleStatus, String attendeeId,
                                String status, String requesterCompany, String requesterPosition, String requesterPhoto,
                                String receiverCompany, String receiverPosition, String receiverPhoto) {
        // Builds one matchmaking row from nineteen caller-supplied values; the attendee id goes to
        // the schedule_attendee_id column.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ITINERARY_MATCHING_ID, matchingId);
        initialValues.put(KEY_ITINERARY_REQUESTER_ID, requesterId);
        initialValues.put(KEY_ITINERARY_REQUESTER_FULL_NAME, requesterName);
        initialValues.put(KEY_ITINERARY_RECEIVER_ID, receiverId);
        initialValues.put(KEY_ITINERARY_RECEIVER_FULL_NAME, receiverName);
        initialValues.put(KEY_ITINERARY_SCHEDULE_ID, scheduleId);
        initialValues.put(KEY_ITINERARY_SCHEDULE_DATE, scheduleDate);
        initialValues.put(KEY_ITINERARY_SCHEDULE_START_TIME, scheduleStartTime);
        initialValues.put(KEY_ITINERARY_SCHEDULE_END_TIME, scheduleEndTime);
        initialValues.put(KEY_ITINERARY_SCHEDULE_TYPE, scheduleType);
        initialValues.put(KEY_ITINERARY_SCHEDULE_STATUS, scheduleStatus);
        initialValues.put(KEY_ITINERARY_MATCHING_ATTENDEE_ID, attendeeId);
        initialValues.put(KEY_ITINERARY_MATCHING_STATUS, status);
        initialValues.put(KEY_ITINERARY_REQUESTER_COMPANY, requesterCompany);
        initialValues.put(KEY_ITINERARY_REQUESTER_POSITION, requesterPosition);
        initialValues.put(KEY_ITINERARY_REQUESTER_PHOTO, requesterPhoto);
        initialValues.put(KEY_ITINERARY_RECEIVER_COMPANY, receiverCompany);
        initialValues.put(KEY_ITINERARY_RECEIVER_POSITION, receiverPosition);
        initialValues.put(KEY_ITINERARY_RECEIVER_PHOTO, receiverPhoto);
        initialValues.put(KEY_ITINERARY_RECEIVER_POSITION, receiverPosition);
        initialValues.put(KEY_ITINERARY_RECEIVER_PHOTO, receiverPhoto);
        // Returns the new row key, or -1 if any NOT NULL column received null or the insert
        // otherwise fails.
        return db.insert(ITINERARY_MATCHING_TABLE, null, initialValues);
    }

    public boolean deleteMatchingRow(long rowId) {
        // Removes at most one matchmaking row by its unique key.
        String where = KEY_ITINERARY_MATCHING_ROWID + "=" +  rowId;
        return db.delete(ITINERARY_MATCHING_TABLE, where, null) != 0;
    }

    public boolean deleteMatchmakingByAttendeeId(String attendeeId) {
        // Filters on schedule_attendee_id and removes every matchmaking row for that attendee.
        String where = KEY_ITINERARY_MATCHING_ATTENDEE_ID + "=" +  sqlValue(attendeeId);
        return db.delete(ITINERARY_MATCHING_TABLE, where, null) != 0;
    }

    public Cursor getMatchingRow(long rowId) {
        // Single-row lookup by key; an empty cursor when the key does not exist.
        String where = KEY_ITINERARY_MATCHING_ROWID + "=" + rowId;
        Cursor c =  db.query(true, ITINERARY_MATCHING_TABLE, ALL_ITINERARY_MATCHING_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getMatchingByAttendeeId(String selectedAttendeeId) {
        // Every matchmaking row for the attendee, read with COL_ITINERARY_* positions 0 to 19.
        String where = KEY_ITINERARY_MATCHING_ATTENDEE_ID + "=" + sqlValue(selectedAttendeeId);
        Cursor c =  db.query(true, ITINERARY_MATCHING_TABLE, ALL_ITINERARY_MATCHING_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getMatchingByAttendeeIdMatchingId(String selectedAttendeeId, String matchingId) {
        // Both the attendee id and the matching id must match; the schema allows duplicate pairs,
        // so more than one row can come back.
        String where = KEY_ITINERARY_MATCHING_ATTENDEE_ID + "=" + sqlValue(selectedAttendeeId) + " AND " +
                KEY_ITINERARY_MATCHING_ID + "=" + sqlValue(matchingId);
        Cursor c =  db.query(true, ITINERARY_MATCHING_TABLE, ALL_ITINERARY_MATCHING_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public boolean updateMatchingRow(long rowId, String matchingId, String requesterId, String requesterName,
                                     String receiverId, String receiverName, String scheduleId, String scheduleDate,
                                     String scheduleStartTime, String scheduleEndTime, String scheduleType,
                                     String scheduleStatus, String attendeeId, String status, String requesterCompany,
                                     String requesterPosition, String requesterPhoto, String receiverCompany,
                                     String receiverPosition, String receiverPhoto) {
        // Rewrites all nineteen data columns of the matchmaking row with this key.
        String where = KEY_ITINERARY_MATCHING_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_ITINERARY_MATCHING_ID, matchingId);
        newValues.put(KEY_ITINERARY_REQUESTER_ID, requesterId);
        newValues.put(KEY_ITINERARY_REQUESTER_FULL_NAME, requesterName);
        newValues.put(KEY_ITINERARY_RECEIVER_ID, receiverId);
        newValues.put(KEY_ITINERARY_RECEIVER_FULL_NAME, receiverName);
        newValues.put(KEY_ITINERARY_SCHEDULE_ID, scheduleId);
        newValues.put(KEY_ITINERARY_SCHEDULE_DATE, scheduleDate);
        newValues.put(KEY_ITINERARY_SCHEDULE_START_TIME, scheduleStartTime);
        newValues.put(KEY_ITINERARY_SCHEDULE_END_TIME, scheduleEndTime);
        newValues.put(KEY_ITINERARY_SCHEDULE_TYPE, scheduleType);
        newValues.put(KEY_ITINERARY_SCHEDULE_STATUS, scheduleStatus);
        newValues.put(KEY_ITINERARY_MATCHING_ATTENDEE_ID, attendeeId);
        newValues.put(KEY_ITINERARY_MATCHING_STATUS, status);
        newValues.put(KEY_ITINERARY_REQUESTER_COMPANY, requesterCompany);
        newValues.put(KEY_ITINERARY_REQUESTER_POSITION, requesterPosition);
        newValues.put(KEY_ITINERARY_REQUESTER_PHOTO, requesterPhoto);
        newValues.put(KEY_ITINERARY_RECEIVER_COMPANY, receiverCompany);
        newValues.put(KEY_ITINERARY_RECEIVER_POSITION, receiverPosition);
        newValues.put(KEY_ITINERARY_RECEIVER_PHOTO, receiverPhoto);
        // True when the row existed; a null argument throws a constraint exception.
        return db.update(ITINERARY_MATCHING_TABLE, newValues, where, null) != 0;
    }

    //********** ITINERARY SOCIAL MATCH MAKING TABLE ********** //
    public long insertSocialMatchingRow(String matchingId, String requesterId, String requesterName, String receiverId,
                                  String receiverName, String scheduleId, String scheduleDate, String scheduleStartTime,
                                  String attendeeId, String status, String requesterCompany, String requesterPosition,
                                  String requesterPhoto, String requesterMessage, String receiverCompany,
                                  String receiverPosition, String receiverPhoto, String requesterFirstName,
                                  String requesterLastName, String receiverCountry, String requesterCountry) {
        // Builds one row of the second matchmaking table from twenty-one values; the schedule and
        // status values go to the unprefixed column names this table shares with the first
        // matchmaking table.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ITINERARY_S_MATCHING_ID, matchingId);
        initialValues.put(KEY_ITINERARY_S_REQUESTER_ID, requesterId);
        initialValues.put(KEY_ITINERARY_S_REQUESTER_FULL_NAME, requesterName);
        initialValues.put(KEY_ITINERARY_S_RECEIVER_ID, receiverId);
        initialValues.put(KEY_ITINERARY_S_RECEIVER_FULL_NAME, receiverName);
        initialValues.put(KEY_ITINERARY_S_SCHEDULE_ID, scheduleId);
        initialValues.put(KEY_ITINERARY_s_SCHEDULE_DATE, scheduleDate);
        initialValues.put(KEY_ITINERARY_S_SCHEDULE_START_TIME, scheduleStartTime);
        initialValues.put(KEY_ITINERARY_S_MATCHING_ATTENDEE_ID, attendeeId);
        initialValues.put(KEY_ITINERARY_S_MATCHING_STATUS, status);
        initialValues.put(KEY_ITINERARY_S_REQUESTER_COMPANY, requesterCompany);
        initialValues.put(KEY_ITINERARY_S_REQUESTER_POSITION, requesterPosition);
        initialValues.put(KEY_ITINERARY_S_REQUESTER_PHOTO, requesterPhoto);
        initialValues.put(KEY_ITINERARY_S_REQUESTER_MESSAGE, requesterMessage);
        initialValues.put(KEY_ITINERARY_S_RECEIVER_COMPANY, receiverCompany);
        initialValues.put(KEY_ITINERARY_S_RECEIVER_POSITION, receiverPosition);
        initialValues.put(KEY_ITINERARY_S_RECEIVER_PHOTO, receiverPhoto);
        initialValues.put(KEY_ITINERARY_S_REQUESTER_FIRST_NAME, requesterFirstName);
        initialValues.put(KEY_ITINERARY_S_REQUESTER_LAST_NAME, requesterLastName);
        initialValues.put(KEY_ITINERARY_S_RECEIVER_COUNTRY, receiverCountry);
        initialValues.put(KEY_ITINERARY_S_REQUESTER_COUNTRY, requesterCountry);
        // Returns the new row key, or -1 if any argument is null or the insert otherwise fails.
        return db.insert(ITINERARY_S_MATCHING_TABLE, null, initialValues);
    }

    public boolean deleteSocialMatchingRow(long rowId) {
        // Removes at most one row by its unique key.
        String where = KEY_ITINERARY_S_MATCHING_ROWID + "=" +  rowId;
        return db.delete(ITINERARY_S_MATCHING_TABLE, where, null) != 0;
    }

    public boolean deleteSocialMatchingByAttendeeId(String attendeeId) {
        // Removes every row whose schedule_attendee_id in this table equals the quoted id; rows in
        // the first matchmaking table are not touched.
        String where = KEY_ITINERARY_S_MATCHING_ATTENDEE_ID + "=" +  sqlValue(attendeeId);
        return db.delete(ITINERARY_S_MATCHING_TABLE, where, null) != 0;
    }

    public Cursor getSocialMatchingRow(long rowId) {
        // Single-row lookup by key; an empty cursor when the key does not exist.
        String where = KEY_ITINERARY_S_MATCHING_ROWID + "=" + rowId;
        Cursor c =  db.query(true, ITINERARY_S_MATCHING_TABLE, ALL_ITINERARY_S_MATCHING_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getSocialMatchingByAttendeeId(String selectedAttendeeId) {
        // Every row for the attendee, read with COL_ITINERARY_S_* positions 0 to 21.
        String where = KEY_ITINERARY_S_MATCHING_ATTENDEE_ID + "=" + sqlValue(selectedAttendeeId);
        Cursor c =  db.query(true, ITINERARY_S_MATCHING_TABLE, ALL_ITINERARY_S_MATCHING_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public Cursor getSocialMatchingByAttendeeIdSocialMatchingId(String selectedAttendeeId, String socialMatchingId) {
        // Matches on s_matching_id together with the attendee id; a null in either argument gives
        // an empty result.
        String where = KEY_ITINERARY_S_MATCHING_ATTENDEE_ID + "=" + sqlValue(selectedAttendeeId) + " AND " +
                KEY_ITINERARY_S_MATCHING_ID + "=" + sqlValue(socialMatchingId);
        Cursor c =  db.query(true, ITINERARY_S_MATCHING_TABLE, ALL_ITINERARY_S_MATCHING_KEYS,
                where, null, null, null, null, null);
        if (c != null) { c.moveToFirst(); }
        return c;
    }

    public boolean updateSocialMatchingRow(long rowId, String matchingId, String requesterId, String requesterName,
                                     String receiverId, String receiverName, String scheduleId, String scheduleDate,
                                     String scheduleStartTime, String attendeeId, String status,
                                     String requesterCompany, String requesterPosition, String requesterPhoto,
                                     String requesterMessage, String receiverCompany, String receiverPosition,
                                     String receiverPhoto, String requesterFirstName, String requesterLastName,
                                     String receiverCountry, String requesterCountry) {
        // Rewrites all twenty-one data columns of the row with this key.
        String where = KEY_ITINERARY_S_MATCHING_ROWID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_ITINERARY_S_MATCHING_ID, matchingId);
        newValues.put(KEY_ITINERARY_S_REQUESTER_ID, requesterId);
        newValues.put(KEY_ITINERARY_S_REQUESTER_FULL_NAME, requesterName);
        newValues.put(KEY_ITINERARY_S_RECEIVER_ID, receiverId);
        newValues.put(KEY_ITINERARY_S_RECEIVER_FULL_NAME, receiverName);
        newValues.put(KEY_ITINERARY_S_SCHEDULE_ID, scheduleId);
        newValues.put(KEY_ITINERARY_s_SCHEDULE_DATE, scheduleDate);
        newValues.put(KEY_ITINERARY_S_SCHEDULE_START_TIME, scheduleStartTime);
        newValues.put(KEY_ITINERARY_S_MATCHING_ATTENDEE_ID, attendeeId);
        newValues.put(KEY_ITINERARY_S_MATCHING_STATUS, status);
        newValues.put(KEY_ITINERARY_S_REQUESTER_COMPANY, requesterCompany);
        newValues.put(KEY_ITINERARY_S_REQUESTER_POSITION, requesterPosition);
        newValues.put(KEY_ITINERARY_S_REQUESTER_PHOTO, requesterPhoto);
        newValues.put(KEY_ITINERARY_S_REQUESTER_MESSAGE, requesterMessage);
        newValues.put(KEY_ITINERARY_S_RECEIVER_COMPANY, receiverCompany);
        newValues.put(KEY_ITINERARY_S_RECEIVER_POSITION, receiverPosition);
        newValues.put(KEY_ITINERARY_S_RECEIVER_PHOTO, receiverPhoto);
        newValues.put(KEY_ITINERARY_S_REQUESTER_FIRST_NAME, requesterFirstName);
        newValues.put(KEY_ITINERARY_S_REQUESTER_LAST_NAME, requesterLastName);
        newValues.put(KEY_ITINERARY_S_RECEIVER_COUNTRY, receiverCountry);
        newValues.put(KEY_ITINERARY_S_REQUESTER_COUNTRY, requesterCountry);
        // True when the row existed; null arguments throw rather than return false.
        return db.update(ITINERARY_S_MATCHING_TABLE, newValues, where, null) != 0;
    }
}
