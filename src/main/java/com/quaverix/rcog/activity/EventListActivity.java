/*
 * Lists the events kept in the local event database as cards in a vertical RecyclerView, and
 * offers a menu item that opens the change-password screen. onCreate sets the layout once and
 * gives the list its layout manager. onStart then reads every stored row through getEvents and
 * sets a new EventAdapter, so the list is rebuilt each time the activity comes to the front.
 * getEvents opens the database, copies each row into an eventObj and closes it again before
 * returning.
 */
package com.quaverix.rcog.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.EventDBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendee's events, as stored by the login. A tap on a card opens the event.
 */
public class EventListActivity extends AppCompatActivity {

    // EventAdapter reads the dates after these labels: 12 and 10 characters long.
    static final String startDateLabel = "Start Date: ";
    static final String endDateLabel = "End Date: ";

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list_activity);
        recyclerView = (RecyclerView) findViewById(R.id.event_list_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new adapter is built on every start, not only in onCreate, so rows stored while
        // another screen was in front show up on return.
        recyclerView.setAdapter(new EventAdapter(getEvents()));
    }

    private List<LocalVariable.eventObj> getEvents() {
        List<LocalVariable.eventObj> events = new ArrayList<>();
        EventDBAdapter eventDB = new EventDBAdapter(this);
        eventDB.open();
        Cursor cursor = eventDB.getAllRows();
        // On an empty table moveToFirst returns false, the loop is skipped and the list shows no
        // cards.
        if (cursor.moveToFirst()) {
            do {
                // The arguments must follow the eventObj constructor's order. The two dates are
                // stored with their labels already in front, so the object holds labelled text
                // rather than the bare column value.
                events.add(new LocalVariable.eventObj(cursor.getString(EventDBAdapter.COL_EVENT_TITLE),
                        startDateLabel + cursor.getString(EventDBAdapter.COL_EVENT_START_DATE),
                        endDateLabel + cursor.getString(EventDBAdapter.COL_EVENT_END_DATE),
                        cursor.getString(EventDBAdapter.COL_EVENT_ID),
                        cursor.getString(EventDBAdapter.COL_EVENT_ICON),
                        cursor.getString(EventDBAdapter.COL_EVENT_LOCATION),
                        cursor.getString(EventDBAdapter.COL_EVENT_BANNER),
                        cursor.getString(EventDBAdapter.COL_EVENT_ATTENDEE_ATTENDEE_CODE),
                        cursor.getString(EventDBAdapter.COL_EVENT_ATTENDEE_FIRSTNAME),
                        cursor.getString(EventDBAdapter.COL_EVENT_ATTENDEE_MIDDLENAME),
                        cursor.getString(EventDBAdapter.COL_EVENT_ATTENDEE_LASTNAME),
                        cursor.getString(EventDBAdapter.COL_EVENT_HOME_PAGE),
                        cursor.getString(EventDBAdapter.COL_EVENT_WEBSITE),
                        cursor.getString(EventDBAdapter.COL_EVENT_ATTENDEE_ID),
                        cursor.getString(EventDBAdapter.COL_EVENT_LATITUDE),
                        cursor.getString(EventDBAdapter.COL_EVENT_LONGITUDE),
                        cursor.getString(EventDBAdapter.COL_EVENT_PLACE_NAME),
                        cursor.getString(EventDBAdapter.COL_EVENT_THEME_COLOR),
                        cursor.getString(EventDBAdapter.COL_EVENT_BACKGROUND_IMAGE)));
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database that produced it, and only after the last row
        // has been read.
        cursor.close();
        eventDB.close();
        return events;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_password) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
            return true;
        }
        // Items other than change password get the default handling.
        return super.onOptionsItemSelected(item);
    }
}
