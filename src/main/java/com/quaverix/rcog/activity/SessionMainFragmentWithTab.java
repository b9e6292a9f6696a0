/*
 * Shows one event's sessions in date tabs, built from the local agenda, session, favourite and
 * calendar databases, and fetches the agenda from the server when none is stored. onCreate opens
 * the agenda and session databases and registers one receiver for two local broadcasts.
 * onCreateView calls setupUI and then attachAdapter(true), which either builds the tabs from
 * stored rows or starts HttpRequestService. A GET_AGENDA broadcast with a non-empty "data" array
 * passes the response to StorageService through LocalVariable.agendaInfo, and a later
 * STORE_AGENDA_INFO success rebuilds the tabs with attachAdapter(false). The databases and the
 * receiver stay open from onCreate to onDestroy, and sessionList is public static, so it outlives
 * any one instance.
 */
package com.quaverix.rcog.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.AgendaDBAdapter;
import com.quaverix.rcog.storage.CalendarDBAdapter;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.scalified.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionMainFragmentWithTab extends Fragment{


    /**
     * V A R I A B L E S
     * *****************
     */

    private Tracker mTracker;

    // String
    private String selectedEventId;

    //Array List
    private static ArrayList<LocalVariable.agendaObj> agendaObjs;
    /**
     * Replaced with a new list on every attachAdapter call. It holds the sessions of every agenda
     * of the event, sorted by CompareTimeStamp(false), including those whose start time is the
     * string "null".
     */
    private static ArrayList<LocalVariable.sessionObj> sessionObjs;
    List<String> agendaDateList = new ArrayList<>();
    /**
     * Distinct yyyy-MM-dd prefixes of session start times, in sorted order. Its order is the tab
     * order, and its size decides in onCreateView whether any tab exists to select.
     */
    List<String> sessionDateList = new ArrayList<>();

    //Hash Map
    public static HashMap<String, ArrayList<LocalVariable.agendaObj>> agendaList = new HashMap<>();
    public static HashMap<String, ArrayList<LocalVariable.sessionObj>> sessionList = new HashMap<>();

    //Context
    Context mContext;

    //Database
    private AgendaDBAdapter agendaDB;
    private SessionDBAdapter sessionDB;
    //Broadcast Receiver
    private ResponseReceiver mResponseReceiver;

    //Tab
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    SessionMainFragmentWithTabAdapter adapter;
    //Widget
    ProgressBar circularProgressView;
    ActionButton actionButtonRefresh;
    TextView emptyTextView;

    /**
     * Set in onCreate from the event's disabled-module rows. It is true when "Real Time Q&A" is
     * listed there, and it is static, so it keeps the last opened event's value.
     */
    public static boolean isLiveQandADisable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the databases, toasts, services and
        // LocalBroadcastManager, so none of them hold the activity.
        mContext = getActivity().getApplicationContext();

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The fragment must be given arguments before it is added, or getArguments() is null here.
        // This id keys every database lookup and is sent with the agenda request.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        //Intent Filter
        IntentFilter mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_AGENDA");
        // Both filters go to the same receiver instance, and ResponseReceiver.onReceive tells the
        // two apart by action.
        IntentFilter mStoreAgendaIntentFilter = new IntentFilter("com.quaverix.event.STORE_AGENDA_INFO");

        //Broadcast Receiver
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreAgendaIntentFilter);

        // The databases have to be open before onCreateView, because attachAdapter queries them
        // synchronously. They are closed again in onDestroy.
        openAgendaDB();
        openSessionDB();

        // WRITE_CALENDAR is requested with request code 2 only when it is not granted and no
        // rationale is due. When a rationale is due, nothing is shown or requested.
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_CALENDAR)) {

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        2);
            }
        }

        // This runs before onCreateView, so the flag is set before the session fragments are
        // created.
        isLiveQandADisable = checkIsModuleDisable(selectedEventId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.agenda_fragment_with_tab, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.agenda_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.agenda_fragment_view_pager);

        circularProgressView = (ProgressBar) rootView.findViewById(R.id.agenda_with_tab_progress_view);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_agenda_with_tab_list_tv);
        actionButtonRefresh = (ActionButton) rootView.findViewById(R.id.agenda_fragment_with_tab_refresh_action_button);

        // setupUI must run before attachAdapter, because attachAdapter changes the visibility of
        // the progress bar and the empty text that setupUI has styled.
        setupUI();

        // attachAdapter fills sessionDateList synchronously only when agenda rows are already
        // stored. After a network fetch, the tabs come later through the receiver, and the
        // today-tab selection below is not applied to them.
        attachAdapter(true);

        if( viewPager != null && sessionDateList.size() > 0){
            tabLayout.setupWithViewPager(viewPager);

            // Clamps the remembered tab index from an earlier screen. For example, an index of 4
            // left by an event with five dates becomes 0 for an event with three.
            if(LocalVariable.selectedSessionListTab >= tabLayout.getTabCount()){
                LocalVariable.selectedSessionListTab = 0;
            }

            Calendar c = Calendar.getInstance();
            // Locale.ENGLISH keeps ASCII digits, so the string can equal the 10-character prefixes
            // stored in sessionDateList.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String formattedDate = df.format(c.getTime());


            // If one of the tabs is today's date, it wins over the remembered tab. Otherwise the
            // remembered or clamped index is kept.
            for(int i = 0; i < sessionDateList.size(); i++){
                if(sessionDateList.get(i).equals(formattedDate)){
                    LocalVariable.selectedSessionListTab = i;
                    break;
                }
            }

            // Selecting the tab also moves the pager, which fires onPageSelected and stores the
            // same index again.
            tabLayout.getTabAt(LocalVariable.selectedSessionListTab).select();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends one screen-view hit on every resume, including a return from the back stack.
        mTracker.setScreenName("AgendaFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances onCreate: both adapters opened there are closed, and the receiver registered
        // there under both actions is removed.
        closeAgendaDB();
        closeSessionDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
        }
    }

    void setupUI() {

        // Only onPageSelected does work. It keeps the chosen tab in
        // LocalVariable.selectedSessionListTab, so onCreateView can restore it the next time this
        // screen is built.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LocalVariable.selectedSessionListTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The string "null" means no theme colour was set. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException if the string is not a colour it
        // recognises.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor(EventDetailActivity.themeColor),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(mContext, R.color.forest_green),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }

        emptyTextView.setText(getString(R.string.empty_agenda_list));

        actionButtonRefresh.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_cyan_500));
        actionButtonRefresh.setButtonColorPressed(ContextCompat.getColor(mContext,R.color.fab_material_cyan_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.refresh));

        // A refresh only starts the request. The tabs are rebuilt later when the GET_AGENDA and
        // STORE_AGENDA_INFO broadcasts arrive, and nothing happens without a network.
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LocalUtil.isNetworkAvailable(mContext)){
                    Toast.makeText(mContext,mContext.getString(R.string.agenda_refreshing),Toast.LENGTH_SHORT).show();
                    requestAgenda();
                }else{
                    Toast.makeText(mContext,getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }
            }
            });

    }

    private void onRefreshComplete() {
    }

    // Opening AgendaDB storage
    private void openAgendaDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
    }

    // Closing AgendaDB storage
    private void closeAgendaDB() {
        agendaDB.close();
    }

    // Opening SessionDB storage
    private void openSessionDB() {
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    // Closing SessionDB storage
    private void closeSessionDB() {
        sessionDB.close();
    }


    /**
     * Starts HttpRequestService for this event's agenda. Its reply is handled in ResponseReceiver
     * under the GET_AGENDA action.
     */
    private void requestAgenda(){
        //send get request to event server to get agenda;

        Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
        mLoginRequestIntent.setAction("com.quaverix.event.get_agenda_request");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId",selectedEventId);

        mContext.startService(mLoginRequestIntent);
    }

    private void storeAgendaInfo(String result){

        Intent mStoreAgendaInfoIntent = new Intent(mContext, StorageService.class);
        mStoreAgendaInfoIntent.setAction("com.quaverix.event.storeAgendaInfo");
        // The response body is passed through the static LocalVariable.agendaInfo, not as an
        // intent extra. It is set before startService, and only the event id goes in the intent.
        LocalVariable.agendaInfo = result;
        mStoreAgendaInfoIntent.putExtra("com.quaverix.event.selectedEventId",selectedEventId);
        mContext.startService(mStoreAgendaInfoIntent);
    }

    /*
    *
    * Builds the session lists from the stored agenda data.
    *
    * isInitial makes the agenda be requested only on the first call,
    * so an empty lookup by event id after storing does not request it again.
    *
    * */
    private void attachAdapter(boolean isInitial){

        // These two lists are replaced and sessionDateList is cleared on each call, and
        // sessionList entries are overwritten per date.
        agendaObjs = new ArrayList<>();
        sessionObjs = new ArrayList<>();
        sessionDateList.clear();

        // One row per agenda linked to the event, with the agenda id in column 1.
        Cursor agendaEventCursor = agendaDB.getAgendaEventRowByEventId(selectedEventId);

        // With no rows on the first call, the progress bar stays visible until a broadcast
        // arrives. With no rows on a later call, the else branch runs with an empty agendaObjs and
        // the empty text is shown.
        if (agendaEventCursor.getCount() == 0 && isInitial) {
            agendaEventCursor.close();
            if(LocalUtil.isNetworkAvailable(mContext)){
                requestAgenda();
            }else{
                onRefreshComplete();
                Toast.makeText(mContext,getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
        }else{
            // These are declared outside the loop. An agenda id with no agenda row therefore gets
            // the previous agenda's values, or these defaults if it is the first.
            String agendaTitle = "";
            String agendaDescription = "";
            String agendaStartTime = "";
            String agendaEndTime = "";
            String agendaColorCode = "null";
            String agendaVenue = "null";
            String enableQA = "true";

            FavouriteDBAdapter favDb = new FavouriteDBAdapter(mContext);
            favDb.open();
            Boolean isAgendaFav = false;
            if (agendaEventCursor.moveToFirst()) {
                do {
                    String agendaId = agendaEventCursor.getString(1);
                    Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(agendaId);

                    if (agendaCursor.moveToFirst()) {
                        // Column mapping: 2 title, 3 description, 4 venue, 5 start, 6 end, 7
                        // colour, 8 Q&A flag. A schema change has to be made here too.
                        agendaTitle = agendaCursor.getString(2);
                        agendaDescription = agendaCursor.getString(3);
                        agendaStartTime = agendaCursor.getString(5);
                        agendaEndTime = agendaCursor.getString(6);
                        agendaColorCode = agendaCursor.getString(7);
                        agendaVenue = agendaCursor.getString(4);
                        enableQA = agendaCursor.getString(8);
                    }

                    agendaCursor.close();

                    // This is reset for each agenda. Any favourite row for the agenda id marks it
                    // as a favourite.
                    isAgendaFav = false;
                    Cursor favAgendaCursor = favDb.getAgendaFavRowByAgendaId(agendaId);
                    if (favAgendaCursor.moveToFirst()) {
                        isAgendaFav = true;
                    }
                    favAgendaCursor.close();

                    agendaObjs.add(new LocalVariable.agendaObj(agendaTitle,agendaStartTime,agendaEndTime,agendaId,agendaColorCode,agendaVenue, isAgendaFav,enableQA,selectedEventId,agendaDescription));
                } while (agendaEventCursor.moveToNext());
            }
            favDb.close();

            if(agendaObjs.size() > 0) {

                FavouriteDBAdapter favouriteDB = new FavouriteDBAdapter(mContext);
                CalendarDBAdapter calendarDB = new CalendarDBAdapter(mContext);
                calendarDB.open();
                favouriteDB.open();

                for (int i = 0; i < agendaObjs.size(); i++) {
                    String agendaId =  agendaObjs.get(i).agendaId;

                    // Session-agenda link rows for this agenda, with the session id in column 1.
                    // Each linked session is loaded from the session table by that id.
                    Cursor sessionAgendaCursor = sessionDB.getSessionAgendaRowByAgendaId(agendaId);
                    if (sessionAgendaCursor.moveToFirst()) {
                        do {

                            String sessionId = sessionAgendaCursor.getString(1);

                            Cursor sessionCursor = sessionDB.getSessionRowBySessionId(sessionId);
                            if (sessionCursor.moveToFirst()) {

                                // The constructor takes the columns out of table order, for
                                // example 2 before 1. Any change to the session table needs both
                                // lists to stay aligned.
                                LocalVariable.sessionObj sessionObj1 = new LocalVariable.sessionObj(sessionCursor.getString(2),
                                        sessionCursor.getString(1),
                                        sessionCursor.getString(5),
                                        sessionCursor.getString(6),
                                        sessionCursor.getString(4),
                                        sessionCursor.getString(3),
                                        sessionCursor.getString(9),
                                        sessionCursor.getString(10),
                                        sessionCursor.getString(8),
                                        sessionCursor.getString(7),
                                        agendaId
                                );

                                Cursor sessionFavCursor = favouriteDB.getSessionFavRowBySessionId(sessionId);
                                Cursor sessionCalendarCursor = calendarDB.getSessionRowBySessionId(sessionId);

                                // When there is no favourite or calendar row, the string "null" is
                                // stored, the same marker used for missing values elsewhere in
                                // this file.
                                if(sessionFavCursor.moveToFirst()){
                                    sessionObj1.setSessionFav(sessionFavCursor.getString(1));
                                }else{
                                    sessionObj1.setSessionFav("null");
                                }

                                if(sessionCalendarCursor.moveToFirst()){
                                    sessionObj1.setSessionCalendar(sessionCalendarCursor.getString(2));
                                }else{
                                    sessionObj1.setSessionCalendar("null");
                                }

                                sessionFavCursor.close();
                                sessionCalendarCursor.close();

                                // A session linked to two agendas is added once only if
                                // sessionObj's equals treats the two copies as equal.
                                if(!sessionObjs.contains(sessionObj1))
                                    sessionObjs.add(sessionObj1);

                                // The first 10 characters of a start time such as "yyyy-MM-dd
                                // HH:mm" give the tab key. A "null" start time gives no tab, and a
                                // non-"null" string shorter than 10 characters makes substring
                                // throw.
                                if(!sessionObj1.sessionStartTime.equals("null")){
                                    String startDate = sessionObj1.sessionStartTime.substring(0, 10);
                                    if (!sessionDateList.contains(startDate))
                                        sessionDateList.add(startDate);
                                }
                            }

                            sessionCursor.close();

                        } while (sessionAgendaCursor.moveToNext());
                    }

                    sessionAgendaCursor.close();


                }

                // Sessions are sorted first so that each per-date list below keeps that order. The
                // dates are sorted so that the tabs appear in date order.
                Collections.sort(sessionObjs, new LocalVariable.sessionObj.CompareTimeStamp(false));
                Collections.sort(sessionDateList, new LocalVariable.CompareTimeStampString(false));

                // Groups the sessions by comparing each one's date prefix with each date. For
                // example, 3 dates and 20 sessions means 60 checks, and a session lands in exactly
                // one day's list.
                for (int i = 0; i < sessionDateList.size(); i++){

                    ArrayList<LocalVariable.sessionObj> tempSessionList = new ArrayList<>();

                    for (int ii = 0; ii < sessionObjs.size(); ii++){
                        if(!sessionObjs.get(ii).sessionStartTime.equals("null") && sessionDateList.get(i).equals(sessionObjs.get(ii).sessionStartTime.substring(0, 10))){
                            tempSessionList.add(sessionObjs.get(ii));
                        }
                    }

                    // put replaces the list for a date that is already present. Keys from earlier
                    // builds whose dates are not in sessionDateList stay in the map.
                    sessionList.put(sessionDateList.get(i),tempSessionList);

                }

                favouriteDB.close();
                calendarDB.close();

                emptyTextView.setVisibility(View.GONE);
                // Runs only when at least one agenda exists. If none of its sessions has a start
                // time, sessionDateList is empty and the pager gets an adapter with no pages.
                setupViewPagerSession();

            }else{
                emptyTextView.setVisibility(View.VISIBLE);
            }

            // This closes the cursor on the else path. The first-call path closed it earlier,
            // before making its request.
            agendaEventCursor.close();
            // The progress bar is hidden only here and on the receiver's failure paths. A pending
            // network fetch leaves it spinning.
            circularProgressView.setVisibility(View.GONE);
        }

    }

    private void setupViewPagerSession() {

        // A new adapter is built on each call, so a rebuild after storing replaces the pages.
        // There is one SessionMainFragment per date, titled with that date string.
        adapter = new SessionMainFragmentWithTabAdapter(getChildFragmentManager(),mContext,selectedEventId);

        for(int i = 0; i < sessionDateList.size(); i++){
            adapter.addFrag(new SessionMainFragment(),sessionDateList.get(i),"agendaFragment");
        }

        viewPager.setAdapter(adapter);
        // Links the tabs to the pages of the new adapter. This is how tabs appear after a fetch,
        // because onCreateView has already run by then.
        tabLayout.setupWithViewPager(viewPager);
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A non-empty "data" array starts storage. An empty array, a missing "data" key, or
            // text that is not valid JSON all end in the empty-state view.
            if (intent.getAction().equals("quaverix.com.miceapp.GET_AGENDA")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {

                    JSONObject jObj = new JSONObject(result);
                    JSONArray jArray = jObj.getJSONArray("data");

                    if (jArray.length() > 0) {

                        LocalVariable.agendaInfo = "";

                        storeAgendaInfo(result);

                    }else{

                        onRefreshComplete();
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    onRefreshComplete();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }

            }else if(intent.getAction().equals("com.quaverix.event.STORE_AGENDA_INFO")){
                String resultParse = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Only "store_success" triggers a rebuild. It passes false, so a store that still
                // leaves no agenda rows shows the empty text instead of requesting the agenda
                // again.
                if(resultParse.equals("store_success")){

                    attachAdapter(false);
                }
            }

        }
    }

    /**
     * Looks through the event's disabled-module rows for the exact name "Real Time Q&A" in column
     * 3 and stops at the first match. It returns false when there are no rows.
     */
    private boolean checkIsModuleDisable(String selectedEventId){
        boolean isDisable = false;

        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor eventCursor = eventDB.getDisableModuleRowByEventId(selectedEventId);
        if (eventCursor.moveToFirst()) {
            do {

                if(eventCursor.getString(3).equals("Real Time Q&A")){
                    isDisable = true;
                    break;
                }

            } while (eventCursor.moveToNext());
        }

        eventCursor.close();
        eventDB.close();

        return isDisable;
    }

}
