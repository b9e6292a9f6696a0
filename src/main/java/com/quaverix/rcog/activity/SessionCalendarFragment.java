/*
 * Shows one event's sessions on a scrollable week calendar, built from local agenda, session,
 * favourite and calendar tables, and lets the user open a session or add it to, edit it in, or
 * remove it from the device calendar. attachAdapter reads the agendas linked to the selected event
 * and then their sessions, turns each session into a WeekViewEvent and groups the events in
 * eventsMthMap under "yyyy-MM" keys, which the WeekView month listener reads back. When no agenda
 * rows exist on first load, requestAgenda starts HttpRequestService. ResponseReceiver takes its
 * GET_AGENDA broadcast and hands the JSON to StorageService through LocalVariable.agendaInfo; on a
 * "store_success" STORE_AGENDA_INFO broadcast it calls attachAdapter(false) to rebuild from the
 * tables. Tapping an event opens a bottom sheet that leads to the session detail screen or the
 * calendar dialog; the week view's scroll and zoom are saved first so setupWeekView can restore
 * them when the view is rebuilt.
 */
package com.quaverix.rcog.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.AgendaDBAdapter;
import com.quaverix.rcog.storage.CalendarDBAdapter;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.quaverix.rcog.view.CalendarView.MonthLoader;
import com.quaverix.rcog.view.CalendarView.WeekView;
import com.quaverix.rcog.view.CalendarView.WeekViewEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the loaded data in fields shared by the loading code, the week view callbacks and the
 * dialogs; it must be created with arguments carrying the selected event and attendee ids, which
 * onCreate reads.
 */
public class SessionCalendarFragment extends Fragment {

    Context mContext;
    WeekView weekView;
    /**
     * Events grouped by the "yyyy-MM" of their start time; attachAdapter rebuilds it and the month
     * change listener reads it, so a missing key shows as an empty month.
     */
    HashMap<String, List<WeekViewEvent>> eventsMthMap = new HashMap<>();
    HashMap<String, WeekViewEvent> eventsMap = new HashMap<>();
    /**
     * Every converted session, kept once as judged by WeekViewEvent.equals; the eventsMthMap
     * buckets are filled from this list.
     */
    List<WeekViewEvent> sessionEventList = new ArrayList<>();
    /**
     * Distinct "yyyy-MM" keys seen among session start times, one bucket per entry.
     */
    List<String> sessionYearMthList = new ArrayList<>();

    ProgressBar circularProgressView;
    TextView emptyTextView;

    private ResponseReceiver mResponseReceiver;

    String selectedEventId;
    String selectedAttendeeId;

    /**
     * Earliest and latest session day as Calendars, passed to the week view as its scroll bounds;
     * each is set only when minTime or maxTime is known.
     */
    Calendar startDateTime;
    Calendar endDateTime;
    /**
     * Earliest and latest session start days as "yyyy-MM-dd" strings. attachAdapter does not reset
     * them, so a reload can only widen the range.
     */
    String minTime;
    String maxTime;

    /**
     * Week view position captured by storeParam before another fragment replaces this one;
     * setupWeekView applies them when the view is built again, and null means use the defaults.
     */
    Integer hourHeightToStore;
    Double hourToStore;
    Calendar firstDayToStore;

    /**
     * Static, so readers see the value set by the most recently created instance; it comes from
     * the event's disabled-module rows in onCreate.
     */
    public static boolean isLiveQandADisable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The argument keys must match those the creating code puts in the bundle; getArguments()
        // must not be null here.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId");

        // The application context serves the databases, broadcasts and services, while dialogs and
        // inflation below use the activity.
        mContext = getActivity().getApplicationContext();

        // One receiver handles both actions: the network reply and the signal that storing has
        // finished.
        IntentFilter mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_AGENDA");
        IntentFilter mStoreAgendaIntentFilter = new IntentFilter("com.quaverix.event.STORE_AGENDA_INFO");

        mResponseReceiver = new ResponseReceiver();

        // Registration lasts from onCreate to onDestroy, not just while a view exists.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreAgendaIntentFilter);

        // Asks for calendar write access up front, since the calendar dialog writes to the device
        // calendar; the request is made only when no rationale is due, so nothing is asked in the
        // case that calls for one.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_CALENDAR)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        2);

            }
        }

        isLiveQandADisable = checkIsModuleDisable(selectedEventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.session_calendar_fragment, container, false);

        // Needed for onCreateOptionsMenu to be called, which adds the refresh item.
        setHasOptionsMenu(true);

        // The views must be looked up before attachAdapter, which shows or hides them and may set
        // up the week view straight away.
        weekView = (WeekView) rootView.findViewById(R.id.session_calendar_view);
        circularProgressView = (ProgressBar) rootView.findViewById(R.id.session_progress_view);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_session_list_tv);

        setupUI(savedInstanceState);
        // true lets an empty agenda table start a network fetch; the broadcast path later calls
        // attachAdapter(false), so a table that is still empty only shows the empty message
        // instead of fetching again.
        attachAdapter(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations in onCreate; both actions use the one receiver, so a
        // single unregister covers them.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_session_calendar, menu);
        return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Refresh fetches again from the server; the reply arrives through ResponseReceiver, which
        // either hides the spinner or rebuilds the calendar.
        if (id == R.id.action_session_calendar_refresh) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestAgenda();
                circularProgressView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            } else {
                Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

        // Returns the superclass result even when the refresh item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_session_calendar_refresh).setVisible(!drawerOpen);
    }

    private void setupUI(Bundle savedInstanceState){

        // themeColor holds the literal string "null" when no theme color is set; any other value
        // must be a form Color.parseColor accepts, such as "#RRGGBB".
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }

        // The empty message is formatted with the activity's sessionPos value.
        emptyTextView.setText(getString(R.string.empty_general_message, EventDetailActivity.sessionPos));
    }

    /**
     * Applies the saved position or defaults, the date bounds and the listeners. attachAdapter
     * calls it only when there is at least one session, and it is the only place here that makes
     * the week view visible.
     */
    private void setupWeekView(){

        if(firstDayToStore != null){
            weekView.goToDate(firstDayToStore);
        }

        if(hourHeightToStore != null){
            weekView.setHourHeight(hourHeightToStore);
        }

        // With no stored hour the view opens at the current hour of the day, so at 14:35 it
        // scrolls to hour 14; otherwise it goes to the stored first visible hour.
        if(hourToStore == null){
            double currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            weekView.goToHour(currentHour);
        }else{
            if(hourHeightToStore == null){
                weekView.goToHour(hourToStore);
            }else{
                weekView.goToHour(hourToStore);
            }
        }

        weekView.setShowNowLine(true);
        weekView.setEventCornerRadius(15);

        weekView.setHorizontalFlingEnabled(false);
        weekView.setVerticalFlingEnabled(false);

        // The bounds come from the earliest and latest session days, so scrolling is limited to
        // that span.
        weekView.setMinDate(startDateTime);
        weekView.setMaxDate(endDateTime);

        weekView.setHorizontalFlingEnabled(false);
        weekView.setVerticalFlingEnabled(false);

        weekView.setScrollDuration(0);
        weekView.setXScrollingSpeed(2);

        // The week view asks for each month it shows; this returns a new list copied from that
        // month's bucket, or an empty list when there is no bucket.
        weekView.setMonthChangeListener(new MonthLoader.MonthChangeListener() {
            @Override
            public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {

                List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();

                String newYearMth;

                // Pads the month to two digits so the key matches the "yyyy-MM" form cut from
                // start times: month 3 gives "-03" and month 11 gives "-11". A lookup only hits
                // when newMonth is numbered the way those strings are, with 1 for January.
                if(newMonth < 10){
                    newYearMth = String.valueOf(newYear) + "-0" + String.valueOf(newMonth);
                }else{
                    newYearMth = String.valueOf(newYear) + "-" + String.valueOf(newMonth);
                }

                if(eventsMthMap.containsKey(newYearMth)){
                    for (int i = 0 ; i<eventsMthMap.get(newYearMth).size();i++){
                        events.add(eventsMthMap.get(newYearMth).get(i));
                    }
                }

                return events;
            }
        });

        weekView.setVisibility(View.VISIBLE);

        // Set listener to open bottom sheet
        weekView.setOnEventClickListener(new WeekView.EventClickListener() {

            @Override
            public void onEventClick(final WeekViewEvent event, RectF eventRect) {

                openBottomSheetEventDetail(event);

            }
        });
    }

    /**
     * Scans the event's disabled-module rows and returns true as soon as column 3 equals "Real
     * Time Q&A"; no rows or no match gives false.
     */
    private boolean checkIsModuleDisable(String selectedEventId) {
        boolean isDisable = false;

        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor eventCursor = eventDB.getDisableModuleRowByEventId(selectedEventId);

        // moveToFirst guards the empty cursor, so the do-while never reads a row that is not
        // there.
        if (eventCursor.moveToFirst()) {
            do{
                if(eventCursor.getString(3).equals("Real Time Q&A")){
                    isDisable = true;
                    break;
                }
            }while (eventCursor.moveToNext());
        }

        eventCursor.close();
        eventDB.close();
        return isDisable;
    }

    /**
     * Rebuilds all calendar data from the local tables: the agenda links for the event, each
     * agenda's row and favourite flag, then each agenda's sessions with their favourite and
     * device-calendar state. The collections are replaced at the start so nothing from a previous
     * load remains, apart from minTime and maxTime.
     */
    private void attachAdapter(boolean isInitial){
        ArrayList<LocalVariable.agendaObj> agendaObjs = new ArrayList<>();
        eventsMthMap = new HashMap<String, List<WeekViewEvent>>();
        sessionEventList = new ArrayList<>();
        sessionYearMthList = new ArrayList<>();

        AgendaDBAdapter agendaDB = new AgendaDBAdapter(mContext);

        agendaDB.open();
        Cursor agendaEventCursor = agendaDB.getAgendaEventRowByEventId(selectedEventId);

        // Only the first load fetches when the table is empty; a later call with no rows goes to
        // the else branch, finds no agendas and shows the empty message.
        if(agendaEventCursor.getCount() == 0 && isInitial){

            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestAgenda();
                circularProgressView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            } else {
                circularProgressView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            agendaEventCursor.close();
            agendaDB.close();

        }else {
            // The defaults use the literal "null" string, the marker the rest of this code tests
            // for, rather than Java null.
            String agendaTitle = "";
            String agendaStartTime = "";
            String agendaEndTime = "";
            String agendaColorCode = "null";
            String agendaVenue = "null";
            String agendaEnableQA = "true";

            FavouriteDBAdapter favDb = new FavouriteDBAdapter(mContext);
            favDb.open();
            Boolean isAgendaFav = false;

            if (agendaEventCursor.moveToFirst()) {
                do {
                    // Column 1 of the link row is the agenda id. An agenda id with no agenda row
                    // is skipped by the continue below, which in a do-while still goes through the
                    // moveToNext condition.
                    String agendaId = agendaEventCursor.getString(1);
                    Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(agendaId);

                    if (agendaCursor.moveToFirst()) {
                        agendaTitle = agendaCursor.getString(2);
                        agendaStartTime = agendaCursor.getString(5);
                        agendaEndTime = agendaCursor.getString(6);
                        agendaColorCode = agendaCursor.getString(7);
                        agendaVenue = agendaCursor.getString(4);
                        agendaEnableQA = agendaCursor.getString(8);
                    } else {
                        agendaCursor.close();
                        continue;
                    }

                    // Reset for each agenda so a favourite earlier in the loop does not mark later
                    // ones; any favourite row makes it true.
                    isAgendaFav = false;
                    Cursor agendaFavCursor = favDb.getAgendaFavRowByAgendaId(agendaId);
                    if (agendaFavCursor.moveToFirst()) {
                        isAgendaFav = true;
                    }
                    agendaFavCursor.close();

                    // agendaCursor is still open here because column 3 is read for the last
                    // argument; it is closed only afterwards.
                    agendaObjs.add(new LocalVariable.agendaObj(agendaTitle, agendaStartTime, agendaEndTime, agendaId, agendaColorCode, agendaVenue, isAgendaFav, agendaEnableQA, selectedEventId, agendaCursor.getString(3)));
                    agendaCursor.close();
                } while (agendaEventCursor.moveToNext());
            }
            favDb.close();

            // Sessions are looked up only when at least one agenda was found; otherwise the empty
            // message is shown.
            if (agendaObjs.size() > 0) {

                SessionDBAdapter sessionDB = new SessionDBAdapter(mContext);
                sessionDB.open();

                // These adapters stay open for the whole loop and are closed together after it.
                FavouriteDBAdapter favouriteDB = new FavouriteDBAdapter(mContext);
                CalendarDBAdapter calendarDB = new CalendarDBAdapter(mContext);

                calendarDB.open();
                favouriteDB.open();

                for (int i = 0; i < agendaObjs.size(); i++) {

                    String agendaId = agendaObjs.get(i).agendaId;
                    // Each agenda maps to zero or more sessions through link rows whose column 1
                    // is the session id.
                    Cursor sessionAgendaCursor = sessionDB.getSessionAgendaRowByAgendaId(agendaId);

                    if (sessionAgendaCursor.moveToFirst()) {
                        do {
                            String sessionId = sessionAgendaCursor.getString(1);
                            Cursor sessionCursor = sessionDB.getSessionRowBySessionId(sessionId);

                            if (sessionCursor.moveToFirst()) {
                                LocalVariable.sessionObj sessionObj = new LocalVariable.sessionObj(
                                        sessionCursor.getString(2), sessionCursor.getString(1), sessionCursor.getString(5), sessionCursor.getString(6), sessionCursor.getString(4),
                                        sessionCursor.getString(3), sessionCursor.getString(9), sessionCursor.getString(10), sessionCursor.getString(8), sessionCursor.getString(7), agendaId
                                );

                                Cursor sessionFavCursor = favouriteDB.getSessionFavRowBySessionId(sessionId);
                                Cursor sessionCalendarCursor = calendarDB.getSessionRowBySessionId(sessionId);

                                // Favourite and calendar state are passed on as a string from the
                                // matching row, or "null" when there is none;
                                // convertSessionObjToEvent turns each into a boolean by comparing
                                // it with "null".
                                if (sessionFavCursor.moveToFirst()) {
                                    sessionObj.setSessionFav(sessionFavCursor.getString(1));
                                } else {
                                    sessionObj.setSessionFav("null");
                                }

                                if (sessionCalendarCursor.moveToFirst()) {
                                    sessionObj.setSessionCalendar(sessionCalendarCursor.getString(2));
                                } else {
                                    sessionObj.setSessionCalendar("null");
                                }

                                sessionFavCursor.close();
                                sessionCalendarCursor.close();

                                // convertSessionObjToEvent returns a blank event when a time does
                                // not parse, and getYearMth returns "null" for a start time of
                                // seven characters or fewer.
                                WeekViewEvent event = convertSessionObjToEvent(sessionObj);
                                String eventYearMth = getYearMth(sessionObj);

                                // Duplicates as decided by WeekViewEvent.equals are dropped; a
                                // session reached through two agendas is kept once only if equals
                                // matches the two events.
                                if(!sessionEventList.contains(event)){
                                    sessionEventList.add(event);
                                }

                                if(!eventYearMth.equals("null") && !sessionYearMthList.contains(eventYearMth)){
                                    sessionYearMthList.add(eventYearMth);
                                }

                                // Takes the first ten characters as the day, so a start time other
                                // than "null" must begin with a "yyyy-MM-dd" date; a shorter
                                // string throws StringIndexOutOfBoundsException.
                                if(!sessionObj.sessionStartTime.equals("null")){
                                    String startDate = sessionObj.sessionStartTime.substring(0 , 10);

                                    // A running minimum and maximum over days: the first day seeds
                                    // both, then a later day replaces minTime only if earlier and
                                    // maxTime only if later. For days 12, 10 and 15 of one month,
                                    // minTime ends at day 10 and maxTime at day 15.
                                    if(minTime == null){
                                        minTime = startDate;
                                    }else{
                                        if(getIsNewDateMin(minTime, startDate)){
                                            minTime = startDate;
                                        }
                                    }

                                    if(maxTime == null){
                                        maxTime = startDate;
                                    }else{
                                        if(getIsNewDateMax(maxTime, startDate)){
                                            maxTime = startDate;
                                        }
                                    }
                                }
                            }

                            sessionCursor.close();
                        } while (sessionAgendaCursor.moveToNext());
                    }
                    sessionAgendaCursor.close();
                }

                sessionDB.close();
                favouriteDB.close();
                calendarDB.close();

                Calendar getMinCal = Calendar.getInstance();
                Calendar getMaxCal = Calendar.getInstance();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());

                // A day that fails to parse falls back to today as the bound instead of leaving it
                // unset.
                if(minTime != null){
                    try {
                        getMinCal.setTime(sdf.parse(minTime));
                        startDateTime = getMinCal;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        getMinCal.setTime(new Date());
                        startDateTime = getMinCal;
                    }
                }

                if(maxTime != null){
                    try {
                        getMaxCal.setTime(sdf.parse(maxTime));
                        endDateTime = getMaxCal;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        getMaxCal.setTime(new Date());
                        endDateTime = getMaxCal;
                    }
                }

                // With no events the week view is never set up and the empty message shows.
                if(sessionEventList.size() == 0){
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }else{

                    // Sorted with CompareTimeStampString(false) before the buckets are built; each
                    // key's bucket is filled on its own, so its contents do not depend on this
                    // order.
                    Collections.sort(sessionYearMthList, new LocalVariable.CompareTimeStampString(false));

                    // For each month key, every event is checked and kept when its start time
                    // formats to the same "yyyy-MM"; events whose start time is null are skipped.
                    // This takes months times events comparisons.
                    for(int i = 0 ; i < sessionYearMthList.size() ; i++){
                        ArrayList<WeekViewEvent> tempSessionEventList = new ArrayList<>();

                        for(int ii = 0 ; ii < sessionEventList.size() ; ii++){
                            Calendar cal = sessionEventList.get(ii).getStartTime();

                            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM", java.util.Locale.getDefault());

                            if(cal != null){
                                String  calString = format1.format(cal.getTime()) ;
                                if(sessionYearMthList.get(i).equals(calString)){
                                    tempSessionEventList.add(sessionEventList.get(ii));
                                }
                            }
                        }

                        // Every key gets a bucket, even an empty one.
                        eventsMthMap.put(sessionYearMthList.get(i),tempSessionEventList);
                    }

                    circularProgressView.setVisibility(View.GONE);
                    // setupWeekView runs only after the buckets and bounds are ready, because it
                    // installs the listener that reads them.
                    setupWeekView();
                }

            }else{
                circularProgressView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }

            // The outer cursor and adapter stay open through the session loop and are closed here,
            // at the end of this branch.
            agendaEventCursor.close();
            agendaDB.close();
        }
    }

    /**
     * Returns true when mNewDate is strictly before mOriDate, meaning it should become the new
     * minimum; equal days or a parse failure return false, so the current value is kept.
     */
    private boolean getIsNewDateMin(String mOriDate, String mNewDate){
        SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd", java.util.Locale.getDefault());
        Date oriDate;
        Date newDate;
        boolean returnVal = false;

        try {
            oriDate = formatter.parse(mOriDate);
            newDate = formatter.parse(mNewDate);

            if(oriDate.compareTo(newDate) > 0){
                returnVal = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * The mirror of getIsNewDateMin: true only when mNewDate is strictly after mOriDate, false on
     * equal days or a parse failure.
     */
    private boolean getIsNewDateMax(String mOriDate, String mNewDate){
        SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd", java.util.Locale.getDefault());
        Date oriDate;
        Date newDate;
        boolean returnVal = false;

        try {
            oriDate = formatter.parse(mOriDate);
            newDate = formatter.parse(mNewDate);

            if(oriDate.compareTo(newDate) < 0){
                returnVal = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * Builds the calendar event from the session's fields. The id comes from Long.parseLong of the
     * session id, so a non-numeric id throws NumberFormatException. A start or end time that does
     * not parse as "yyyy-MM-dd HH:mm:ss" returns a blank WeekViewEvent instead of a half-filled
     * one.
     */
    private WeekViewEvent convertSessionObjToEvent(LocalVariable.sessionObj sessionObj) {

        WeekViewEvent event = new WeekViewEvent();
        event.setId(Long.parseLong(sessionObj.sessionId));
        // The location stays unset when the venue is the "null" marker, and the bottom sheet then
        // hides the venue line.
        if(!sessionObj.sessionVenue.equals("null")){
            event.setLocation(sessionObj.sessionVenue);
        }
        event.setDescription(sessionObj.sessionDescription);
        // The color is derived from the title, so sessions with the same title share a color, and
        // the bottom sheet icon uses the same value.
        event.setColor(calculateColorBase(sessionObj.sessionTitle));

        event.setName(sessionObj.sessionTitle);

        if(!sessionObj.isFavourite.equals("null")){
            event.setIsFav(true);
        }else{
            event.setIsFav(false);
        }
        
        if(!sessionObj.isCalendar.equals("null")){
            event.setIsCalendar(true);
        }else{
            event.setIsCalendar(false);
        }

        Calendar calStartTime = Calendar.getInstance();
        Calendar calEndTime = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());

        try {
            calStartTime.setTime(sdf.parse(sessionObj.sessionStartTime));
            event.setStartTime(calStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return new WeekViewEvent();
        }

        try {
            calEndTime.setTime(sdf.parse(sessionObj.sessionEndTime));
            event.setEndTime(calEndTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return new WeekViewEvent();
        }

        return event;
    }

    /**
     * Returns the first seven characters, the "yyyy-MM" part, of a start time longer than seven
     * characters, else the "null" marker, which attachAdapter skips; a start time of "null" itself
     * gives "null".
     */
    private String getYearMth(LocalVariable.sessionObj sessionObj) {
        String yearMth = "null";
        if(sessionObj.sessionStartTime.length() > 7){
            yearMth = sessionObj.sessionStartTime.substring(0, 7);
        }
        return yearMth;
    }

    /**
     * Makes an opaque color from the title's hash. Masking with 0xeeeeee drops the top byte and
     * clears the lowest bit of each hex digit, so the result is a non-negative six-digit value
     * after the fixed "ff" alpha. For example "A" hashes to 65 (0x41), which masks to 0x40 and
     * gives "#ff000040".
     */
    private static int calculateColorBase(String text){
        String opacity = "#ff";
        String hexColor = String.format(opacity + "%06X", (0xeeeeee & text.hashCode()));
        return Color.parseColor(hexColor);
    }

    /**
     * Shows the session in a dialog along the bottom of the screen with a round letter icon, the
     * times, the venue and a calendar icon. The title must not be blank after trimming, since
     * substring(0, 1) on an empty string throws.
     */
    private void openBottomSheetEventDetail(final WeekViewEvent event){
        View view = getActivity().getLayoutInflater().inflate(R.layout.agenda_cv, null);

        ImageView icon = (ImageView) view.findViewById(R.id.agenda_icon);
        TextView textViewTitle = (TextView) view.findViewById(R.id.agenda_title);
        TextView textViewStartTime = (TextView) view.findViewById(R.id.agenda_start_time);
        TextView textViewEndTime = (TextView) view.findViewById(R.id.agenda_end_time);
        TextView textViewVenue = (TextView) view.findViewById(R.id.agenda_venue);

        String titleString = event.getName().trim();
        String firstChar = titleString.toUpperCase().substring(0, 1);

        int colorCode = calculateColorBase(event.getName());

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstChar, colorCode);

        icon.setImageDrawable(drawable);

        textViewTitle.setText(event.getName());

        // Start and end are shown in the same "yyyy-MM-dd HH:mm:ss" form the session times were
        // parsed from.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
        textViewStartTime.setText(formatter.format(event.getStartTime().getTime()));
        textViewEndTime.setText(formatter.format(event.getEndTime().getTime()));

        // The venue line is hidden both for a missing location and for the "null" marker.
        if(event.getLocation() != null){
            if(event.getLocation().equals("null")){
                textViewVenue.setVisibility(View.GONE);
            }else{
                textViewVenue.setVisibility(View.VISIBLE);
                textViewVenue.setText(event.getLocation());
            }
        }else{
            textViewVenue.setVisibility(View.GONE);
        }

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // Full width plus bottom gravity makes the dialog sit along the bottom edge of the screen.
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        // Tapping the sheet opens the session; its calendar icon adds it to the device calendar, or
        // changes or deletes the entry.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                goToSessionDetail(event.getId());
            }
        });
        ImageView calendarIcon = (ImageView) view.findViewById(R.id.agenda_calendar_icon);
        calendarIcon.setVisibility(View.VISIBLE);
        // The icon reflects the event's current calendar flag, which the calendar dialogs change
        // after an add or a delete.
        calendarIcon.setImageDrawable(ContextCompat.getDrawable(mContext, event.getIsCalendar()
                ? R.drawable.added_calendar : R.drawable.session_main_popup_add_to_calendar_unfilled));
        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Passes true, meaning add, when the session is not yet in the calendar, and
                // false, meaning edit or delete, when it is.
                dialogForCalendar(!event.getIsCalendar(), event);
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Captures the scroll position and zoom just before navigating away. With a back stack replace
     * the fragment instance, and so these fields, is kept while its view is destroyed, and
     * setupWeekView applies them again.
     */
    private void storeParam(){
        hourToStore = weekView.getFirstVisibleHour();
        firstDayToStore = weekView.getFirstVisibleDay();
        hourHeightToStore = weekView.getHourHeight();
    }

    /**
     * Replaces this fragment in the activity's container and adds the change to the back stack, so
     * back returns to the calendar at the saved position.
     */
    private void goToSessionDetail(long sessionId){

        storeParam();

        Fragment sessionDetailFragment = new SessionDetailFragment();
        Bundle argsForSessionDetail = new Bundle();

        argsForSessionDetail.putString("com.quaverix.event.selectedSessionId", String.valueOf(sessionId));
        argsForSessionDetail.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        sessionDetailFragment.setArguments(argsForSessionDetail);

        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, sessionDetailFragment).addToBackStack(null).commit();
    }

    /**
     * Same navigation as goToSessionDetail but to the live question screen, passing the session
     * id, the "session" type, the attendee id held by the activity and the event id.
     */
    private void goToLiveQandA(long sessionId){

        storeParam();

        // Going to Questions Page
        Fragment liveQuestionFragment = new LiveQuestionFragment();
        Bundle argsForQuestionDetail = new Bundle();

        argsForQuestionDetail.putString("com.quaverix.event.selectedSessionId", String.valueOf(sessionId));
        argsForQuestionDetail.putString("type", "session");
        argsForQuestionDetail.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
        argsForQuestionDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
        liveQuestionFragment.setArguments(argsForQuestionDetail);

        getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, liveQuestionFragment).addToBackStack(null).commit();
    }

    /**
     * Dialog state shared by dialogForCalendar, its listeners and addSessionToCalendar. -1 means
     * no device calendar event or local row is known, and notifySelection holds the text of the
     * chosen reminder button.
     */
    private long calendarEventId = -1;
    private Long calendarEventRowId = (long) -1;
    private String notifySelection = "0";
    private boolean isNotify = false;

    private void dialogForCalendar (final Boolean newAddToCalendar, final WeekViewEvent event){

        // Reset for every dialog so values from an earlier session's dialog cannot carry over into
        // this one.
        calendarEventId = -1;
        calendarEventRowId = (long) -1;
        isNotify = false;
        notifySelection = "0";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());

        final CalendarDBAdapter calendarDB = new CalendarDBAdapter(mContext);
        calendarDB.open();

        // The existing calendar row, if any, supplies the device event id, row id, saved title,
        // notify flag and reminder minutes for edit mode.
        Cursor calendarCursor = calendarDB.getSessionRowBySessionId(String.valueOf(event.getId()));

        final String sessionTitle = event.getName();
        final String sessionStartTime = formatter.format(event.getStartTime().getTime());
        final String sessionEndTime = formatter.format(event.getEndTime().getTime());
        final String sessionVenue = event.getLocation();

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.popup_calendar_layout, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setView(promptsView);

        // Records the text of whichever reminder button becomes checked; the OK handler maps that
        // text to minutes.
        final CompoundButton.OnCheckedChangeListener notificationCheck = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    notifySelection = buttonView.getText().toString();
                }
            }
        };

        final EditText calendarEventTitle = (EditText) promptsView.findViewById(R.id.calendar_event_title);
        final CheckBox calendarNotification = (CheckBox) promptsView.findViewById(R.id.calendar_add_notification_checkbox);
        final RadioButton notification5min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_5min);
        final RadioButton notification10min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_10min);
        final RadioButton notification20min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_20min);
        final RadioButton notification30min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_30min);

        // These listeners are attached before the saved reminder is restored below, so restoring a
        // checked button also sets notifySelection.
        notification5min.setOnCheckedChangeListener(notificationCheck);
        notification10min.setOnCheckedChangeListener(notificationCheck);
        notification20min.setOnCheckedChangeListener(notificationCheck);
        notification30min.setOnCheckedChangeListener(notificationCheck);

        if(newAddToCalendar){
            calendarEventTitle.setText(sessionTitle);
        }else if(calendarCursor.moveToFirst()){
            // Column 1 is the device calendar event id and column 0 the local row id; the later
            // update and delete need both.
            calendarEventId =(long) calendarCursor.getLong(1);
            calendarEventRowId = calendarCursor.getLong(0);
            calendarEventTitle.setText(calendarCursor.getString(4));

            // The notify checkbox listener is attached only after this block, so restoring the
            // check here does not fire it; isNotify and the enabled buttons are set by hand
            // instead.
            if(calendarCursor.getString(5).equals("true")){
                calendarNotification.setChecked(true);
                isNotify = true;

                notification5min.setEnabled(true);
                notification10min.setEnabled(true);
                notification20min.setEnabled(true);
                notification30min.setEnabled(true);
            }

            // Saved minutes other than 5, 10, 20 or 30, including 0, leave every reminder button
            // unchecked.
            switch (calendarCursor.getInt(6)){
                case 5 :
                    notification5min.setChecked(true);
                    break;
                case 10 :
                    notification10min.setChecked(true);
                    break;
                case 20 :
                    notification20min.setChecked(true);
                    break;
                case 30 :
                    notification30min.setChecked(true);
                    break;
            }
        }
        // The adapter is closed now and reopened inside each button handler that writes to it.
        calendarCursor.close();
        calendarDB.close();

        // Turning notification off disables the reminder buttons but keeps notifySelection, so the
        // saved minutes are still stored alongside a false notify flag.
        calendarNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                if(isChecked){
                    isNotify = true;
                    notification5min.setEnabled(true);
                    notification10min.setEnabled(true);
                    notification20min.setEnabled(true);
                    notification30min.setEnabled(true);
                }else{
                    isNotify = false;
                    notification5min.setEnabled(false);
                    notification10min.setEnabled(false);
                    notification20min.setEnabled(false);
                    notification30min.setEnabled(false);
                }
            }
        });


        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            // In add mode OK goes to addSessionToCalendar; in edit mode it updates
                            // the device event and then the local row with the edited title,
                            // notify flag and minutes.
                            public void onClick(DialogInterface dialog,int id) {

                                String sIsNotify = "false";
                                int reminderValue = 0;

                                if(newAddToCalendar){
                                    addSessionToCalendar(calendarEventId, calendarEventTitle.getText().toString(), sessionStartTime, sessionEndTime, sessionVenue, isNotify, notifySelection, event, calendarDB);
                                }else{

                                    if(isNotify){
                                        sIsNotify = "true";
                                    }else{
                                        sIsNotify = "false";
                                    }

                                    // Maps the reminder button text to minutes; the text must
                                    // equal one of these strings exactly, so any other text, or
                                    // the initial "0", gives 0 minutes.
                                    switch (notifySelection){
                                        case "5 minutes before" :
                                            reminderValue = 5;
                                            break;
                                        case "10 minutes before" :
                                            reminderValue = 10;
                                            break;
                                        case "20 minutes before" :
                                            reminderValue = 20;
                                            break;
                                        case "30 minutes before" :
                                            reminderValue = 30;
                                            break;
                                    }

                                    //call cal to edit the event with calendar id
                                    //change the content in the cal
                                    LocalUtil.updateAgendaToCalender(calendarEventId, calendarEventTitle.getText().toString(), isNotify, reminderValue ,mContext);

                                    //change the content in the db
                                    calendarDB.open();
                                    // The local row is rewritten using the row id and device event
                                    // id read when the dialog opened, keeping it in step with the
                                    // device calendar event.
                                    calendarDB.updateSessionRow(calendarEventRowId, calendarEventId, String.valueOf(event.getId()), selectedEventId, calendarEventTitle.getText().toString(), sIsNotify, reminderValue);
                                    calendarDB.close();
                                }
                            }
                        })

                .setNeutralButton("delete", new DialogInterface.OnClickListener() {
                    // Delete removes the device event and the local row, clears the event's flag
                    // and refreshes the month bucket so the icon shows as not added next time.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //call cal to delete
                        LocalUtil.deleteCalendarEvent(calendarEventId, mContext);
                        //change db content
                        calendarDB.open();
                        calendarDB.deleteSessionRowBySessionId(String.valueOf(event.getId()));
                        calendarDB.close();

                        event.setIsCalendar(false);

                        updateDataHashMap(event);
                    }
                })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        })
        ;


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        // The dialog's buttons exist only after show(), so the delete button can only be enabled
        // or disabled now; it is off in add mode, where no entry exists yet.
        if(newAddToCalendar){
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
        }else{
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
        }
    }

    /**
     * Converts the times and the reminder choice, then inserts a device calendar event and records
     * its id locally. A time that does not parse leaves its milliseconds at 0. The insert happens
     * only when calendarEventId is -1, which always holds on the add path because
     * dialogForCalendar resets it and only the edit path reads it from the cursor.
     */
    private void addSessionToCalendar(long calendarEventId, String calendarEventTitle, String calendarEventStartTime, String calendarEventEndTime, String Venue, boolean isnotify, String notifySelection, WeekViewEvent event, CalendarDBAdapter calendarDB){
        long startDateTimeMilliseconds = 0;
        long endDateTimeMilliseconds = 0;
        int reminderValue = 0;

        String sIsNotify = "false";

        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
            Date date = dateFormat.parse(calendarEventStartTime);
            startDateTimeMilliseconds = date.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
            Date date = dateFormat.parse(calendarEventEndTime);
            endDateTimeMilliseconds = date.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        switch (notifySelection){
            case "5 minutes before" :
                reminderValue = 5;
                break;
            case "10 minutes before" :
                reminderValue = 10;
                break;
            case "20 minutes before" :
                reminderValue = 20;
                break;
            case "30 minutes before" :
                reminderValue = 30;
                break;
        }

        if(isnotify){
            sIsNotify = "true";
        }else{
            sIsNotify = "false";
        }

        ContentResolver cr = mContext.getContentResolver();

        if(calendarEventId == -1){
            // The returned device event id is what the local row stores, so later edits and
            // deletes can find the device entry.
            long eventId = LocalUtil.addEventToCalender(cr, calendarEventTitle, "", Venue, 1, startDateTimeMilliseconds, endDateTimeMilliseconds, isnotify, reminderValue, false);

            calendarDB.open();
            calendarDB.insertSessionRow(eventId, String.valueOf(event.getId()), selectedEventId, calendarEventTitle, sIsNotify, reminderValue);
            calendarDB.close();

            // Marks the event as added and refreshes its month bucket so the bottom sheet icon
            // shows the added state.
            event.setIsCalendar(true);

            updateDataHashMap(event);
        }
    }

    /**
     * Copies the event's calendar flag onto the entry with the same id in the bucket for the month
     * of the first visible day, then redraws. Only that one bucket is searched, and nothing
     * happens when that month has no bucket.
     */
    private void updateDataHashMap(WeekViewEvent event){

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", java.util.Locale.getDefault());
        Calendar currentday = weekView.getFirstVisibleDay();
        String currentMonth = formatter.format(currentday.getTime());

        if(eventsMthMap.containsKey(currentMonth)){

            for(int i = 0 ; i < eventsMthMap.get(currentMonth).size(); i++){
                if(eventsMthMap.get(currentMonth).get(i).getId() == event.getId()){
                    eventsMthMap.get(currentMonth).get(i).setIsCalendar(event.getIsCalendar());
                    break;
                }
            }

            weekView.notifyDatasetChanged();
        }

    }

    /**
     * Starts HttpRequestService with the event and attendee ids; the reply comes back as a
     * GET_AGENDA broadcast to ResponseReceiver.
     */
    private void requestAgenda(){
        Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
        mLoginRequestIntent.setAction("com.quaverix.event.get_agenda_request");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

        mLoginRequestIntent.putExtra("branding_id", "5");
        mContext.startService(mLoginRequestIntent);
    }

    /**
     * Passes the raw JSON to StorageService through the static LocalVariable.agendaInfo rather
     * than the intent, so the field is set before the service starts; completion comes back as a
     * STORE_AGENDA_INFO broadcast.
     */
    private void storeAgendaInfo(String result){

        Intent mStoreAgendaInfoIntent = new Intent(mContext , StorageService.class);
        mStoreAgendaInfoIntent.setAction("com.quaverix.event.storeAgendaInfo");
        LocalVariable.agendaInfo = result;

        mStoreAgendaInfoIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mStoreAgendaInfoIntent);

    }

    /**
     * Handles the two steps of a fetch in turn: the server reply, then the storage result, each
     * shown on the same progress and empty views.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("quaverix.com.miceapp.GET_AGENDA")) {

                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    // A reply that is not a JSON object with a "data" array lands in the catch and
                    // shows the empty message; an empty array does the same without storing
                    // anything.
                    JSONArray agenda = new JSONObject(result).getJSONArray("data");

                    if (agenda.length() > 0) {
                        // Cleared first, then set again inside storeAgendaInfo.
                        LocalVariable.agendaInfo = "";
                        storeAgendaInfo(result);
                    } else {
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }else if (intent.getAction().equals("com.quaverix.event.STORE_AGENDA_INFO")) {

                String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");

                // Only "store_success" rebuilds, with isInitial false so an empty result cannot
                // start another fetch; any other result leaves the spinner as it is.
                if(result.equals("store_success")){
                    attachAdapter(false);
                }
            }
        }
    }
}
