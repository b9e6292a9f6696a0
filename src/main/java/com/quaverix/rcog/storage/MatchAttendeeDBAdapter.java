/*
 * Keeps a matching feature's attendees, favourite values, appointments and time slots in a local
 * SQLite database of four tables, with every value passed in and out as a string. Column names,
 * projection arrays and the COL_ indexes into those arrays are public, so callers can read the
 * returned cursors by position. A caller constructs the adapter and calls open(), which gets the
 * writable database from the nested helper; the helper creates or rebuilds the tables at that
 * point. The caller then uses the insert, query, update and delete methods of each table and
 * finally calls close(). Query methods return cursors already moved to their first row, and the
 * caller must close them. The tables share no keys, so a delete in one never touches another; only
 * deleteAllItem empties all four.
 */
package com.quaverix.rcog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MatchAttendeeDBAdapter {

    /**
     * Attendee column names. Each COL_ value is that column's index in ALL_MATCH_ATTENDEE_KEYS,
     * and so its index in any cursor returned by the attendee queries, with the row id at 0. If a
     * key array and its COL_ constants are changed apart, cursor reads pick up the wrong column.
     */
    public static final String KEY_ATTENDEE_ID="attendee_id";
    public static final int COL_ATTENDEE_ID=1;

    public static final String KEY_EVENT_ID="event_id";
    public static final int COL_EVENT_ID=2;

    public static final String KEY_SALUTATION="salutation";
    public static final int COL_SALUTATION=3;

    public static final String KEY_FIRST_NAME="first_name";
    public static final int COL_FIRST_NAME=4;

    public static final String KEY_MIDDLE_NAME="middle_name";
    public static final int COL_MIDDLE_NAME=5;

    public static final String KEY_LAST_NAME="last_name";
    public static final int COL_LAST_NAME=6;

    public static final String KEY_COMPANY_NAME="company";
    public static final int COL_COMPANY_NAME=7;

    public static final String KEY_TITLE ="title";
    public static final int COL_TITLE =8;

    public static final String KEY_EMAIL ="email";
    public static final int COL_EMAIL =9;

    public static final String KEY_WORK_NUMBER="work_number";
    public static final int COL_WORK_NUMBER=10;

    public static final String KEY_MOBILE_NUMBER="mobile_number";
    public static final int COL_MOBILE_NUMBER=11;

    public static final String KEY_IS_RECEIVE_REQUEST="is_receive_request";
    public static final int COL_IS_RECEIVE_REQUEST=12;

    public static final String KEY_PHOTO_URL="photo_url";
    public static final int COL_PHOTO_URL=13;


    private static final String TAG="MatchAttendeeDBAdapter";
    /**
     * Database file name and schema version handed to the helper. Raising the version makes the
     * next open() run onUpgrade, which drops and recreates all four tables.
     */
    public static final String MATCH_ATTENDEE_DB_NAME="MatchAttendeeDb";
    public static final String MATCH_ATTENDEE_TABLE="MatchAttendeeTable";
    public static final String MATCH_FAV_TABLE="MatchFavTable";
    public static final int MATCH_ATTENDEE_DB_VERSION=2;

    /**
     * Each table has its own autoincrement row-id column. Its COL_ index is 0 because the row id
     * comes first in every projection array.
     */
    public static final String KEY_MATCH_ATTENDEE_ROW_ID ="_id_match_attendee";
    public static final int COL_MATCH_ATTENDEE_ROW_ID =0;

    public static final String KEY_MATCH_FAV_ROW_ID ="_id_match_attendee_fav";
    public static final int COL_MATCH_FAV_ROW_ID =0;

    /**
     * The favourite table uses the same column text, attendee_id, as KEY_ATTENDEE_ID, but in a
     * separate table with no key linking the two.
     */
    public static final String KEY_MATCH_FAV_ATTENDEE_ID="attendee_id";
    public static final int COL_MATCH_FAV_ATTENDEE_ID=1;

    public static final String KEY_MATCH_FAV_VALUE="value";
    public static final int COL_MATCH_FAV_VALUE=2;


    /**
     * Favourite table, with an attendee id and a value that are both required. No unique
     * constraint is declared, so one attendee id can have several rows.
     */
    private static final String MATCH_FAV_CREATE_SQL="create table " + MATCH_FAV_TABLE +
            " (" + KEY_MATCH_FAV_ROW_ID+" integer primary key autoincrement, "+
            KEY_MATCH_FAV_ATTENDEE_ID+" text not null, "+
            KEY_MATCH_FAV_VALUE+" string not null "+
            ");";

    /**
     * Projection for favourite queries, in the order the COL_MATCH_FAV_ indexes expect.
     */
    public static final String[]ALL_MATCH_FAV_KEYS=new String[]{
            KEY_MATCH_FAV_ROW_ID,
            KEY_MATCH_FAV_ATTENDEE_ID,
            KEY_MATCH_FAV_VALUE
    };


    /**
     * Every attendee column is not null, so an insert or update with a null argument breaks a
     * constraint. Under SQLite's affinity rules, columns declared string get numeric affinity and
     * columns declared text keep text affinity. A value such as "42" in a string column is
     * therefore stored as the integer 42, and getString still reads it back as "42".
     */
    private static final String MATCH_ATTENDEE_CREATE_SQL="create table " + MATCH_ATTENDEE_TABLE +
            " (" + KEY_MATCH_ATTENDEE_ROW_ID +" integer primary key autoincrement, "+
            KEY_ATTENDEE_ID+" text not null, "+
            KEY_EVENT_ID+" string not null, "+
            KEY_SALUTATION+" string not null, "+
            KEY_FIRST_NAME+" string not null, "+
            KEY_MIDDLE_NAME+ " string not null, "+
            KEY_LAST_NAME+" string not null, "+
            KEY_COMPANY_NAME+" string not null, "+
            KEY_TITLE+" string not null, "+
            KEY_EMAIL+" string not null, "+
            KEY_WORK_NUMBER+" text not null, "+
            KEY_MOBILE_NUMBER+ " text not null, "+
            KEY_IS_RECEIVE_REQUEST +" string not null, "+
            KEY_PHOTO_URL +" string not null "+
            ");";

    /**
     * Projection for attendee queries; its order defines the COL_ indexes above.
     */
    public static final String[]ALL_MATCH_ATTENDEE_KEYS=new String[]{
            KEY_MATCH_ATTENDEE_ROW_ID,
            KEY_ATTENDEE_ID,
            KEY_EVENT_ID,
            KEY_SALUTATION,
            KEY_FIRST_NAME,
            KEY_MIDDLE_NAME,
            KEY_LAST_NAME,
            KEY_COMPANY_NAME,
            KEY_TITLE,
            KEY_EMAIL,
            KEY_WORK_NUMBER ,
            KEY_MOBILE_NUMBER,
            KEY_IS_RECEIVE_REQUEST,
            KEY_PHOTO_URL
    };

    /**
     * Appointment columns. The column named receiver_id is filled from the attendeeId argument of
     * the insert and update methods.
     */
    public static final String KEY_MATCH_APPOINTMENT_ROW_ID ="_id_match_appointment";
    public static final int COL_MATCH_APPOINTMENT_ROW_ID =0;

    public static final String KEY_MATCH_APPOINTMENT_ID="appointment_id";
    public static final int COL_APPOINTMENT_ID=1;

    public static final String KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID="receiver_id";
    public static final int COL_MATCH_APPOINTMENT_OPP_ATTENDEE_ID=2;

    public static final String KEY_MATCH_APPOINTMENT_TYPE="appointment_type";
    public static final int COL_MATCH_APPOINTMENT_TYPE=3;

    public static final String KEY_MATCH_APPOINTMENT_STATUS="appointment_status";
    public static final int COL_MATCH_APPOINTMENT_STATUS=4;

    public static final String KEY_MATCH_APPOINTMENT_TIME_SLOT_ID="appointment_time_slot_id";
    public static final int COL_MATCH_APPOINTMENT_TIME_SLOT_ID=5;

    public static final String KEY_MATCH_APPOINTMENT_DIRECTION="appointment_direction";
    public static final int COL_MATCH_APPOINTMENT_DIRECTION=6;

    public static final String MATCH_APPOINTMENT_TABLE="MatchAppointmentTable";

    /**
     * Appointment table with every column required. The time slot id is only a stored string, not
     * a reference checked against the time slot table.
     */
    private static final String MATCH_APPOINTMENT_CREATE_SQL="create table " + MATCH_APPOINTMENT_TABLE +
            " (" + KEY_MATCH_APPOINTMENT_ROW_ID+" integer primary key autoincrement, "+
            KEY_MATCH_APPOINTMENT_ID+" text not null, "+
            KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID+" text not null, "+
            KEY_MATCH_APPOINTMENT_TYPE+" string not null, "+
            KEY_MATCH_APPOINTMENT_STATUS+" string not null, "+
            KEY_MATCH_APPOINTMENT_TIME_SLOT_ID+" string not null, "+
            KEY_MATCH_APPOINTMENT_DIRECTION+" string not null "+
            ");";
    /**
     * Projection for appointment queries, in the order the COL_ appointment indexes expect.
     */
    public static final String[]ALL_MATCH_APPOINTMENT_KEYS=new String[]{
            KEY_MATCH_APPOINTMENT_ROW_ID,
            KEY_MATCH_APPOINTMENT_ID,
            KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID,
            KEY_MATCH_APPOINTMENT_TYPE,
            KEY_MATCH_APPOINTMENT_STATUS,
            KEY_MATCH_APPOINTMENT_TIME_SLOT_ID,
            KEY_MATCH_APPOINTMENT_DIRECTION
    };

    /**
     * Time slot columns. time_slot_id is an id supplied by the caller and is separate from the
     * autoincrement row id.
     */
    public static final String KEY_MATCH_TIME_SLOT_ROW_ID ="_id_time_slot";
    public static final int COL_MATCH_TIME_SLOT_ROW_ID =0;

    public static final String KEY_MATCH_TIME_SLOT_ID="time_slot_id";
    public static final int COL_MATCH_TIME_SLOT_ID=1;

    public static final String KEY_MATCH_TIME_SLOT_EVENT_ID="time_slot_event_id";
    public static final int COL_MATCH_TIME_SLOT_EVENT_ID=2;

    public static final String KEY_MATCH_TIME_SLOT_DATE="time_slot_data";
    public static final int COL_MATCH_TIME_SLOT_DATE=3;

    public static final String KEY_MATCH_TIME_SLOT_START_TIME="time_slot_start_time";
    public static final int COL_MATCH_TIME_SLOT_START_TIME=4;

    public static final String KEY_MATCH_TIME_SLOT_END_TIME="time_slot_end_time";
    public static final int COL_MATCH_TIME_SLOT_END_TIME=5;

    public static final String KEY_MATCH_TIME_SLOT_DESCRIPTION="time_slot_description";
    public static final int COL_MATCH_TIME_SLOT_DESCRIPTION=6;

    public static final String KEY_MATCH_TIME_SLOT_STATUS="time_slot_status";
    public static final int COL_MATCH_TIME_SLOT_STATUS=7;

    public static final String MATCH_TIME_SLOT_TABLE="MatchTimeSlotTable";

    /**
     * Every time slot column is declared text, so dates and times are stored exactly as the
     * strings given, with no numeric conversion.
     */
    private static final String MATCH_TIME_SLOT_CREATE_SQL="create table " + MATCH_TIME_SLOT_TABLE +
            " (" + KEY_MATCH_TIME_SLOT_ROW_ID+" integer primary key autoincrement, "+
            KEY_MATCH_TIME_SLOT_ID+" text not null, "+
            KEY_MATCH_TIME_SLOT_EVENT_ID+" text not null, "+
            KEY_MATCH_TIME_SLOT_DATE+" text not null, "+
            KEY_MATCH_TIME_SLOT_START_TIME+" text not null, "+
            KEY_MATCH_TIME_SLOT_END_TIME+" text not null, "+
            KEY_MATCH_TIME_SLOT_DESCRIPTION+" text not null, "+
            KEY_MATCH_TIME_SLOT_STATUS+" text not null "+
            ");";
    /**
     * Projection for time slot queries, in the order the COL_ time slot indexes expect.
     */
    public static final String[]ALL_MATCH_TIME_SLOT_KEYS=new String[]{
            KEY_MATCH_TIME_SLOT_ROW_ID,
            KEY_MATCH_TIME_SLOT_ID,
            KEY_MATCH_TIME_SLOT_EVENT_ID,
            KEY_MATCH_TIME_SLOT_DATE,
            KEY_MATCH_TIME_SLOT_START_TIME,
            KEY_MATCH_TIME_SLOT_END_TIME,
            KEY_MATCH_TIME_SLOT_DESCRIPTION,
            KEY_MATCH_TIME_SLOT_STATUS
    };

    /**
     * The context is used only to build the helper.
     */
    private final Context context;
    private DatabaseHelper matchAttendeeDBHelper;
    /**
     * Null until open() assigns it; every data method reads it.
     */
    private SQLiteDatabase db;

    /**
     * Builds the helper only. No database file is opened or created until open().
     */
    public MatchAttendeeDBAdapter(Context ctx){
        this.context=ctx;
        matchAttendeeDBHelper=new DatabaseHelper(context);
    }

    /**
     * Gets the writable database through the helper. On the first call the file and tables are
     * created; if the stored version is below MATCH_ATTENDEE_DB_VERSION, onUpgrade runs first.
     * Every other method uses db, so each throws NullPointerException if called before this.
     * Returns this so construction and opening can be chained.
     */
    public MatchAttendeeDBAdapter open() {
        db=matchAttendeeDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database the helper opened. open() must be called again before any further reads
     * or writes.
     */
    public void close() {
        matchAttendeeDBHelper.close();
    }


    /**
     * Adds one attendee row and returns its new row id, or -1 when SQLiteDatabase.insert fails,
     * for example when a null argument breaks a not null column. Existing rows are not checked, so
     * inserting the same attendee id twice gives two rows.
     */
    public long insertMatchAttendeeRow (String attendeeId,
                                        String eventId,
                                        String salutation,
                                        String first_name,
                                        String middle_name,
                                        String last_name,
                                        String company,
                                        String title,
                                        String email,
                                        String work_number,
                                        String mobile_number,
                                        String isReceiveRequest,
                                        String photoURL) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ATTENDEE_ID, attendeeId);
        initialValues.put(KEY_EVENT_ID, eventId);
        initialValues.put(KEY_SALUTATION, salutation);
        initialValues.put(KEY_FIRST_NAME, first_name);
        initialValues.put(KEY_MIDDLE_NAME, middle_name);
        initialValues.put(KEY_LAST_NAME, last_name);
        initialValues.put(KEY_COMPANY_NAME, company);
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_EMAIL, email);
        initialValues.put(KEY_WORK_NUMBER, work_number);
        initialValues.put(KEY_MOBILE_NUMBER, mobile_number);
        initialValues.put(KEY_IS_RECEIVE_REQUEST,isReceiveRequest);
        initialValues.put(KEY_PHOTO_URL,photoURL);

        return db.insert(MATCH_ATTENDEE_TABLE, null, initialValues);
    }

    /**
     * The long row id is concatenated into the where clause. Returns true when at least one row
     * was removed and false when none matched.
     */
    public boolean deleteMatchAttendeetRow(long rowId) {
        String where = KEY_MATCH_ATTENDEE_ROW_ID + "=" + rowId;
        return db.delete(MATCH_ATTENDEE_TABLE, where, null) != 0;
    }

    /**
     * Removes every row carrying this attendee id, which can be more than one because the id is
     * not unique. The id is bound as a parameter.
     */
    public boolean deleteMatchAttendeetRowByAttendeeId(String attendeeId) {
        String where = KEY_ATTENDEE_ID + "=?";
        return db.delete(MATCH_ATTENDEE_TABLE, where, new String[]{attendeeId}) != 0;
    }

    /**
     * Removes all attendees of one event. Favourites and appointments for those attendees stay in
     * their own tables.
     */
    public boolean deleteMatchAttendeetRowByEventId(String eventId) {
        String where = KEY_EVENT_ID + "=?";
        return db.delete(MATCH_ATTENDEE_TABLE, where, new String[]{eventId}) != 0;
    }

    /**
     * Empties all four tables but keeps the schema. With AUTOINCREMENT, SQLite remembers the
     * highest id used, so new rows continue numbering after the deleted ones instead of restarting
     * at 1.
     */
    public void deleteAllItem(){
        db.delete(MATCH_ATTENDEE_TABLE,null,null);
        db.delete(MATCH_FAV_TABLE,null,null);
        db.delete(MATCH_APPOINTMENT_TABLE,null,null);
        db.delete(MATCH_TIME_SLOT_TABLE,null,null);
    }

    /**
     * Returns every attendee of the event with all columns, positioned on the first row. When
     * nothing matches, moveToFirst returns false and there is no row to read, so callers should
     * check getCount first.
     */
    public Cursor getMatchAttendeeRowByEventId(String selectedEventId){
        String where = KEY_EVENT_ID + "=?";
        // String.valueOf on a null String yields the text "null", so a null id searches for that
        // literal text instead of throwing.
        Cursor c	= 	db.query(true, MATCH_ATTENDEE_TABLE, ALL_MATCH_ATTENDEE_KEYS,
                where, new String[]{String.valueOf(selectedEventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Same pattern as the event query, but keyed on attendee id. Duplicate inserts show up as
     * several rows here.
     */
    public Cursor getMatchAttendeeRowByAttendeeId(String selectedAttendeeId){
        String where = KEY_ATTENDEE_ID + "=?";
        Cursor c	= 	db.query(true, MATCH_ATTENDEE_TABLE, ALL_MATCH_ATTENDEE_KEYS,
                where, new String[]{String.valueOf(selectedAttendeeId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Both the event id and the receive-request flag must match; each is bound as a string
     * parameter.
     */
    public Cursor getMatchAttendeeRowByEventIdAndIsReceiveRequest(String selectedEventId, String isReceiveRequest){
        String where = KEY_EVENT_ID + "=? AND "+ KEY_IS_RECEIVE_REQUEST +"=?";
        Cursor c	= 	db.query(true, MATCH_ATTENDEE_TABLE, ALL_MATCH_ATTENDEE_KEYS,
                where, new String[]{String.valueOf(selectedEventId), String.valueOf(isReceiveRequest)},
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Overwrites every data column of the row, so callers must pass the current value of any field
     * they are not changing. rowId normally comes from COL_MATCH_ATTENDEE_ROW_ID of a cursor.
     * Returns true when a row with that id existed. Unlike insert, update throws on a constraint
     * failure, such as a null argument for a not null column.
     */
    public boolean updateMatchAttendeeRow(long rowId,
                                          String attendeeId,
                                          String eventId,
                                          String salutation,
                                          String first_name,
                                          String middle_name,
                                          String last_name,
                                          String company,
                                          String title,
                                          String email,
                                          String work_number,
                                          String mobile_number,
                                          String isReceivedRequest,
                                          String photURL) {
        String where = KEY_MATCH_ATTENDEE_ROW_ID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_ATTENDEE_ID, attendeeId);
        newValues.put(KEY_EVENT_ID, eventId);
        newValues.put(KEY_SALUTATION, salutation);
        newValues.put(KEY_FIRST_NAME, first_name);
        newValues.put(KEY_MIDDLE_NAME, middle_name);
        newValues.put(KEY_LAST_NAME, last_name);
        newValues.put(KEY_COMPANY_NAME, company);
        newValues.put(KEY_TITLE, title);
        newValues.put(KEY_EMAIL, email);
        newValues.put(KEY_WORK_NUMBER, work_number);
        newValues.put(KEY_MOBILE_NUMBER, mobile_number);
        newValues.put(KEY_IS_RECEIVE_REQUEST,isReceivedRequest);
        newValues.put(KEY_PHOTO_URL,photURL);

        return db.update(MATCH_ATTENDEE_TABLE, newValues, where, null) != 0;
    }

    /**
     * Stores attendeeId in receiver_id and returns the new row id, or -1 on failure. No check is
     * made that the time slot or attendee exists.
     */
    public long insertMatchAppointmentRow (String appointmentId,
                                        String attendeeId,
                                        String type,
                                        String status,
                                        String timeSlotId,
                                        String direction) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MATCH_APPOINTMENT_ID, appointmentId);
        initialValues.put(KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID, attendeeId);
        initialValues.put(KEY_MATCH_APPOINTMENT_TYPE, type);
        initialValues.put(KEY_MATCH_APPOINTMENT_STATUS, status);
        initialValues.put(KEY_MATCH_APPOINTMENT_TIME_SLOT_ID, timeSlotId);
        initialValues.put(KEY_MATCH_APPOINTMENT_DIRECTION, direction);

        return db.insert(MATCH_APPOINTMENT_TABLE, null, initialValues);
    }
    /**
     * Returns true when a row with that row id was removed.
     */
    public boolean deleteMatchAppointmentRow(long rowId) {
        String where = KEY_MATCH_APPOINTMENT_ROW_ID + "=" + rowId;
        return db.delete(MATCH_APPOINTMENT_TABLE, where, null) != 0;
    }
    /**
     * Removes all appointments with this appointment id; the id is bound as a parameter.
     */
    public boolean deleteMatchAppointmentRowByAppointmentId(String appointmentId) {
        String where = KEY_MATCH_APPOINTMENT_ID + "=?";
        return db.delete(MATCH_APPOINTMENT_TABLE, where, new String[]{appointmentId}) != 0;
    }
    /**
     * Returns matching appointments positioned on the first row. With no match there is no row to
     * read, and the caller closes the cursor.
     */
    public Cursor getMatchAppointmentRowByAppointmentId(String appointmentId){
        String where = KEY_MATCH_APPOINTMENT_ID + "=?";
        Cursor c	= 	db.query(true,MATCH_APPOINTMENT_TABLE, ALL_MATCH_APPOINTMENT_KEYS,
                where, new String[]{String.valueOf(appointmentId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * Matches against receiver_id, the column filled from attendeeId on insert.
     */
    public Cursor getMatchAppointmentRowByAttendeeId(String attendeeId){
        String where = KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID + "=?";
        Cursor c	= 	db.query(true,MATCH_APPOINTMENT_TABLE, ALL_MATCH_APPOINTMENT_KEYS,
                where, new String[]{String.valueOf(attendeeId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Replaces every appointment column of the row identified by rowId. Returns false when no such
     * row exists.
     */
    public boolean updateMatchAppointmentRow(long rowId,
                                          String appointmentId,
                                          String attendeeId,
                                          String type,
                                          String status,
                                          String timeSlotId,
                                           String direction) {
        String where = KEY_MATCH_APPOINTMENT_ROW_ID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_MATCH_APPOINTMENT_ID, appointmentId);
        newValues.put(KEY_MATCH_APPOINTMENT_OPP_ATTENDEE_ID, attendeeId);
        newValues.put(KEY_MATCH_APPOINTMENT_TYPE, type);
        newValues.put(KEY_MATCH_APPOINTMENT_STATUS, status);
        newValues.put(KEY_MATCH_APPOINTMENT_TIME_SLOT_ID, timeSlotId);
        newValues.put(KEY_MATCH_APPOINTMENT_DIRECTION, direction);
        return db.update(MATCH_APPOINTMENT_TABLE, newValues, where, null) != 0;
    }

    /**
     * Adds a favourite row without checking for an existing one, so keeping one value per attendee
     * means updating or deleting first. Returns the row id, or -1 on failure.
     */
    public long insertMatchFavRow (String attendeeId,
                                        String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MATCH_FAV_ATTENDEE_ID, attendeeId);
        initialValues.put(KEY_MATCH_FAV_VALUE, value);

        return db.insert(MATCH_FAV_TABLE, null, initialValues);
    }
    /**
     * Returns true when a favourite row with that row id was removed.
     */
    public boolean deleteMatchFavRow(long rowId) {
        String where = KEY_MATCH_FAV_ROW_ID + "=" + rowId;
        return db.delete(MATCH_FAV_TABLE, where, null) != 0;
    }
    /**
     * Removes every favourite row for the attendee.
     */
    public boolean deleteMatchFavRowByAttendeeId(String attendeeId) {
        String where = KEY_MATCH_FAV_ATTENDEE_ID + "=?";
        return db.delete(MATCH_FAV_TABLE, where, new String[]{attendeeId}) != 0;
    }
    /**
     * Returns all favourite rows for the attendee, moved to the first. Read the value at
     * COL_MATCH_FAV_VALUE, and let the caller close the cursor.
     */
    public Cursor getMatchFavRowByAttendeeId(String selectedAttendeeId){
        String where = KEY_MATCH_FAV_ATTENDEE_ID + "=?";
        Cursor c	= 	db.query(true,MATCH_FAV_TABLE, ALL_MATCH_FAV_KEYS,
                where, new String[]{String.valueOf(selectedAttendeeId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Replaces both the attendee id and the value of the row found by rowId.
     */
    public boolean updateMatchFavRow(long rowId,
                                        String attendeeId,
                                        String value) {
        String where = KEY_MATCH_FAV_ROW_ID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_MATCH_FAV_ATTENDEE_ID, attendeeId);
        newValues.put(KEY_MATCH_FAV_VALUE, value);
        return db.update(MATCH_FAV_TABLE, newValues, where, null) != 0;
    }

    /**
     * The id argument goes into time_slot_id. Returns the new row id, or -1 on failure; duplicates
     * of the same slot id are allowed.
     */
    public long insertMatchTimeSlotRow (String id,
                                        String eventId,
                                        String date,
                                        String startTime,
                                        String endTime,
                                        String description,
                                        String status) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MATCH_TIME_SLOT_ID, id);
        initialValues.put(KEY_MATCH_TIME_SLOT_EVENT_ID, eventId);
        initialValues.put(KEY_MATCH_TIME_SLOT_DATE, date);
        initialValues.put(KEY_MATCH_TIME_SLOT_START_TIME, startTime);
        initialValues.put(KEY_MATCH_TIME_SLOT_END_TIME, endTime);
        initialValues.put(KEY_MATCH_TIME_SLOT_DESCRIPTION, description);
        initialValues.put(KEY_MATCH_TIME_SLOT_STATUS, status);

        return db.insert(MATCH_TIME_SLOT_TABLE, null, initialValues);
    }
    /**
     * Returns true when a time slot row with that row id was removed.
     */
    public boolean deleteMatchTimeSlotRow(long rowId) {
        String where = KEY_MATCH_TIME_SLOT_ROW_ID + "=" + rowId;
        return db.delete(MATCH_TIME_SLOT_TABLE, where, null) != 0;
    }
    /**
     * Removes every time slot of the event.
     */
    public boolean deleteMatchTimeSlotRowByEventId(String eventId) {
        String where = KEY_MATCH_TIME_SLOT_EVENT_ID + "=?";
        return db.delete(MATCH_TIME_SLOT_TABLE, where, new String[]{eventId}) != 0;
    }
    /**
     * Returns the event's time slots moved to the first row. Row order is whatever SQLite yields,
     * since no ordering is requested.
     */
    public Cursor getMatchTimeSlotRowByEventId(String eventId){
        String where = KEY_MATCH_TIME_SLOT_EVENT_ID + "=?";
        Cursor c	= 	db.query(true,MATCH_TIME_SLOT_TABLE, ALL_MATCH_TIME_SLOT_KEYS,
                where, new String[]{String.valueOf(eventId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * Finds slots by the caller-supplied slot id, not by row id.
     */
    public Cursor getMatchTimeSlotRowBySlotId(String slotId){
        String where = KEY_MATCH_TIME_SLOT_ID + "=?";
        Cursor c	= 	db.query(true,MATCH_TIME_SLOT_TABLE, ALL_MATCH_TIME_SLOT_KEYS,
                where, new String[]{String.valueOf(slotId)}, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    /**
     * Replaces every time slot column of the row identified by rowId. Returns false when no such
     * row exists.
     */
    public boolean updateMatchTimeSlotRow(long rowId,
                                          String id,
                                          String eventId,
                                          String date,
                                          String startTime,
                                          String endTime,
                                          String description,
                                          String status) {
        String where = KEY_MATCH_TIME_SLOT_ROW_ID + "=" + rowId;
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_MATCH_TIME_SLOT_ID, id);
        newValues.put(KEY_MATCH_TIME_SLOT_EVENT_ID, eventId);
        newValues.put(KEY_MATCH_TIME_SLOT_DATE, date);
        newValues.put(KEY_MATCH_TIME_SLOT_START_TIME, startTime);
        newValues.put(KEY_MATCH_TIME_SLOT_END_TIME, endTime);
        newValues.put(KEY_MATCH_TIME_SLOT_DESCRIPTION, description);
        newValues.put(KEY_MATCH_TIME_SLOT_STATUS, status);
        return db.update(MATCH_TIME_SLOT_TABLE, newValues, where, null) != 0;
    }

    /**
     * Opened through getWritableDatabase, which calls onCreate for a new file and onUpgrade when
     * the stored version is older than MATCH_ATTENDEE_DB_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context context) {
            super(context, MATCH_ATTENDEE_DB_NAME, null, MATCH_ATTENDEE_DB_VERSION);
        }


        /**
         * Runs only when the database file is new and creates all four tables in one pass.
         */
        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(MATCH_ATTENDEE_CREATE_SQL);
            _db.execSQL(MATCH_FAV_CREATE_SQL);
            _db.execSQL(MATCH_APPOINTMENT_CREATE_SQL);
            _db.execSQL(MATCH_TIME_SLOT_CREATE_SQL);
        }


        /**
         * Drops all four tables and recreates them, so every stored row is lost on any upgrade,
         * whatever oldVersion is. Going from version 1 to 2 ends with the same empty schema as a
         * fresh install. onCreate must come after the drops, or the tables would be missing
         * afterwards.
         */
        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            _db.execSQL("DROP TABLE IF EXISTS "+MATCH_ATTENDEE_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS "+MATCH_FAV_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS "+MATCH_APPOINTMENT_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS "+MATCH_TIME_SLOT_TABLE);
            onCreate(_db);
        }
    }

}
