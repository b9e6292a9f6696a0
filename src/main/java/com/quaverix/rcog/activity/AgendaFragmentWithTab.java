/*
 * Shows one event's agenda as date tabs, each day a page in a ViewPager, built from rows in the
 * local agenda database. When the view is created, attachAdapter(true) reads the agenda from the
 * database; if there are no rows, requestAgenda asks HttpRequestService to fetch them.
 * ResponseReceiver gets the JSON reply on one action and hands it to StorageService through
 * storeAgendaInfo. A second action then reports that the data is stored, and attachAdapter(false)
 * reloads from the database. The refresh button starts the same request and store cycle, and a
 * toolbar spinner can replace this screen with the personal agenda screen.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.scalified.fab.ActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaFragmentWithTab extends Fragment {

    /**
     * Linked to viewPager through setupWithViewPager, both in onCreateView and again each time
     * setupViewPager installs a new adapter.
     */
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    Context mContext;
    private ResponseReceiver mResponseReceiver;
    ActionButton actionButtonRefresh;
    ProgressBar circularProgressView;
    TextView emptyTextView;

    /**
     * Static, so every instance shares it; attachAdapter replaces it with a new list on each load
     * before filling it from the database.
     */
    private static ArrayList<LocalVariable.agendaObj> agendaObjs;
    /**
     * Public and static, keyed by "yyyy-MM-dd" day strings, and each value holds the sessions that
     * run on that day. attachAdapter assigns a fresh map on each load instead of clearing the old
     * one, so code holding the old map reference keeps the old contents.
     */
    public static HashMap<String, ArrayList<LocalVariable.agendaObj>> agendaList = new HashMap<>();
    AgendaFragmentWithTabAdapter adapter;

    //local db
    private AgendaDBAdapter agendaDB;
    private SessionDBAdapter sessionDB;

    /**
     * Both ids come from the fragment arguments in onCreate and are passed on to the service
     * request, the storage request and the tab adapter.
     */
    private String selectedEventId;
    private String selectedAttendeeId;

    //action bar menu
    private Spinner menuSpinner; //spinner
    private ArrayAdapter<String> spinnerAdapter; //spinner adapter
    /**
     * Set only by a touch on the spinner, so the setSelection call in onCreateOptionsMenu never
     * counts as a user choice.
     */
    private boolean userSelect = false; //for tracking user selection for spinner, because spinner will trigger onChange on setSelection
    /**
     * Final and zero, so the menuPos == 0 branch in onCreateOptionsMenu always builds the adapter
     * and the spinner always starts on its first entry.
     */
    private final int menuSelectedPos = 0; //for tracking spinner position
    /**
     * Compared with the spinner's selected item text; it must match the entry in
     * R.array.agenda_array exactly, including case.
     */
    private final String myAgenda = "my agenda";

    //disable options menu
    private boolean isDisable = false;

    private Tracker mTracker;

    /**
     * Cleared on each load, and the contains check keeps each day once.
     */
    List<String> agendaDateList = new ArrayList();

    public AgendaFragmentWithTab() {
        // required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        setHasOptionsMenu(true);

        //Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        //retrieve event id from arguments
        Bundle args = getArguments();
        // Needs an arguments bundle; a fragment created without setArguments makes args null and
        // this call throws.
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        //retrieve attendee id from arguments
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        //register receiver
        IntentFilter mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_AGENDA");
        IntentFilter mStoreAgendaIntentFilter = new IntentFilter("com.quaverix.event.STORE_AGENDA_INFO");
        // One receiver instance serves both filters, and onReceive tells the two actions apart. It
        // stays registered from onCreate until onDestroy, so replies can arrive while no view
        // exists.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreAgendaIntentFilter);

        //open db
        openAgendaDB();
        // Both adapters must be open before onCreateView, because attachAdapter queries agendaDB
        // at once.
        openSessionDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.agenda_fragment_with_tab, container, false);
        // setupUI, run next, uses these views directly, so they must be found first.
        tabLayout = (TabLayout) rootView.findViewById(R.id.agenda_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.agenda_fragment_view_pager);

        circularProgressView = (ProgressBar)rootView.findViewById(R.id.agenda_with_tab_progress_view);
        emptyTextView = (TextView)rootView.findViewById(R.id.empty_agenda_with_tab_list_tv);

        //setup ui
        setupUI();

        //set adapter from local db
        attachAdapter(true);

        //sync the selected tab
        if(null != viewPager && agendaDateList.size() > 0){
            // Runs only when attachAdapter found local data and built tabs. If the first load had
            // to go to the network, the tabs are linked later by setupViewPager.
            tabLayout.setupWithViewPager(viewPager);

            // selectedAgendaTab is a static index kept across screens. It is reset to 0 when the
            // new day list is shorter, so getTabAt never returns null. For example, a saved index
            // of 4 with three tabs becomes 0.
            if(LocalVariable.selectedAgendaTab >= tabLayout.getTabCount()){
                LocalVariable.selectedAgendaTab = 0;
            }

            tabLayout.getTabAt(LocalVariable.selectedAgendaTab).select();
        }

        //refresh button
        actionButtonRefresh = (ActionButton) rootView.findViewById(R.id.agenda_fragment_with_tab_refresh_action_button);
        actionButtonRefresh.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonRefresh.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Forces a new download even when local data exists; the reply then goes through
                // the store and reload cycle in ResponseReceiver.
                requestAgenda();

            }
        });

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();

        //Log the screen view in Google Analytics
        mTracker.setScreenName("AgendaFragment");
        // Every resume counts as one screen view, including a return from another app.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onStop(){
        super.onStop();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        //close db
        closeAgendaDB();
        // The receiver is unregistered after the databases close. A broadcast already in progress
        // could still call attachAdapter on a closed agendaDB.
        closeSessionDB();

        //unregister receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        //inflate menu
        super.onCreateOptionsMenu(menu, inflater);

        //for disabling options menu
        if(!isDisable) {
            //menu
            inflater.inflate(R.menu.menu_agenda, menu);

            //setup spinner
            //get menu position
            int menuPos = menuSelectedPos;

            //setup menu spinner
            menuSpinner = (Spinner) menu.findItem(R.id.action_agenda_spinner).getActionView();
            //populate spinner
            if (menuPos == 0) {
                // Closed text shows in white on the action bar. Dropdown rows use the event theme
                // colour, or forest green when themeColor holds the text "null".
                spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.agenda_array)){
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                        View v  = super.getView(position, convertView, parent);
                        ((TextView) v).setTextColor(Color.WHITE);

                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);

                        if (!EventDetailActivity.themeColor.equals("null")) {
                            // Color.parseColor accepts only a colour string it can parse, such as
                            // "#RRGGBB", and throws otherwise.
                            v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                        } else {
                            v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                        }
                        ((TextView) v).setTextColor(Color.WHITE);
                        return v;
                    }
                };
            }

            menuSpinner.setAdapter(spinnerAdapter);
            menuSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns false so the spinner still handles the touch and opens its dropdown.
                    userSelect = true;
                    return false;
                }
            });

            menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                    if (userSelect) {
                        Object obj = parent.getSelectedItem();
                        // Only the "my agenda" entry does anything. Picking any other entry just
                        // clears the flag.
                        if (obj.toString().equals(myAgenda)) {

                            //change to my agenda screen
                            Fragment myAgendaFragment = new MyAgendaFragmentWithTab();

                            //give event id to my agenda screen
                            Bundle argsForMyAgenda = new Bundle();
                            // Only the event id is passed; the attendee id is not forwarded to
                            // MyAgendaFragmentWithTab.
                            argsForMyAgenda.putString("com.quaverix.event.selectedEventId", selectedEventId);
                            myAgendaFragment.setArguments(argsForMyAgenda);

                            // Uses replace with no addToBackStack, so Back does not return to this
                            // screen from the personal agenda.
                            getActivity().getFragmentManager().beginTransaction()
                                    .replace(R.id.event_detail_fragment_container, myAgendaFragment)
                                    .commit();

                        }

                        //reset flag
                        userSelect = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //set default selection
            menuSpinner.setSelection(menuPos);
        }
    }

    /**
     * Returns true for every menu item without acting on it, so item clicks end here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    void setupUI() {

        // Each page change saves its index in the static LocalVariable.selectedAgendaTab, which
        // onCreateView reads to reopen the same day.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                LocalVariable.selectedAgendaTab = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The same "null" text check as the spinner dropdown decides whether the progress spinner
        // takes the event colour or forest green.
        if(!EventDetailActivity.themeColor.equals("null")){
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }else{
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }

        //set the empty text followed with navigation drawer's name
        emptyTextView.setText(getString(R.string.empty_general_message, EventDetailActivity.agendaPos));

    }

    private void onRefreshComplete() {

    }


    private void openAgendaDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
    }

    private void closeAgendaDB() {
        agendaDB.close();
    }

    private void openSessionDB() {
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    private void closeSessionDB() {
        sessionDB.close();
    }


    /**
     * The extras carry the event and attendee ids. The reply comes back on
     * "quaverix.com.miceapp.GET_AGENDA".
     */
    private void requestAgenda() {

        //invoke service to request agenda
        Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
        // The action string tells HttpRequestService which request to make. The reply must arrive
        // as "quaverix.com.miceapp.GET_AGENDA" with the JSON in the
        // "quaverix.com.miceapp.LOGIN_RESULT" extra.
        mLoginRequestIntent.setAction("com.quaverix.event.get_agenda_request");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        // Sent as a fixed string with every agenda request.
        mLoginRequestIntent.putExtra("branding_id", "5");
        mContext.startService(mLoginRequestIntent);
    }

    //store agenda info in local db
    private void storeAgendaInfo(String result) {
        // The JSON travels through LocalVariable.agendaInfo, not the intent, and only the event id
        // is sent as an extra. Completion is reported on "com.quaverix.event.STORE_AGENDA_INFO".
        Intent mStoreAgendaInfoIntent = new Intent(mContext, StorageService.class);
        mStoreAgendaInfoIntent.setAction("com.quaverix.event.storeAgendaInfo");
        // Must be set before startService, because StorageService reads the shared field, not an
        // extra.
        LocalVariable.agendaInfo = result;
        mStoreAgendaInfoIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mStoreAgendaInfoIntent);
    }

    //attach data to customized adapter
    private void attachAdapter(boolean isInitial) {

        //instantiate array
        agendaObjs = new ArrayList<>();
        // All three collections are reset before the database is read, so a reload after storing
        // never keeps days or sessions from an earlier load.
        agendaList = new HashMap<>();
        agendaDateList.clear();

        //get agenda event list from db
        Cursor agendaEventCursor = agendaDB.getAgendaEventRowByEventId(selectedEventId);
        //check whether any data in the local storage
        if (agendaEventCursor.getCount() == 0 && isInitial) {
            agendaEventCursor.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                //request agenda from server
                requestAgenda();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

        } else {
            //attach adapter
            String agendaTitle = "";
            String agendaStartTime = "";
            String agendaEndTime = "";
            String agendaId;
            String agendaColor = "null";
            String agendaVenue = "null";
            String agendaEnableQA = "false";
            String description = "null";
            Boolean agendaIsFav = false;

            //check agenda favourite db
            FavouriteDBAdapter favDb = new FavouriteDBAdapter(mContext);
            favDb.open();

            if (agendaEventCursor.moveToFirst()) {
                do {

                    // Each agenda-event row gives an agenda id in column 1. The full agenda row is
                    // then read by that id, using columns 2 to 8 for title, description, venue,
                    // start, end, colour and Q&A flag.
                    agendaId = agendaEventCursor.getString(1);

                    Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(agendaId);

                    if (agendaCursor.moveToFirst()) {
                        agendaTitle = agendaCursor.getString(2);
                        agendaStartTime = agendaCursor.getString(5);
                        agendaEndTime = agendaCursor.getString(6);
                        agendaColor = agendaCursor.getString(7);
                        agendaVenue = agendaCursor.getString(4);
                        agendaEnableQA = agendaCursor.getString(8);
                        description = agendaCursor.getString(3);

                        agendaCursor.getString(4);

                        //check favourite
                        Cursor cursorFav = favDb.getAgendaFavRowByAgendaId(agendaId);
                        // An agenda counts as a favourite when the favourites table has at least
                        // one row for its id.
                        agendaIsFav = cursorFav.moveToFirst();
                        cursorFav.close();

                        // Ids with no matching agenda row are skipped, so agendaObjs can be
                        // shorter than the event cursor.
                        agendaObjs.add(new LocalVariable.agendaObj(agendaTitle, agendaStartTime, agendaEndTime, agendaId, agendaColor, agendaVenue,agendaIsFav,agendaEnableQA,selectedEventId,description));
                    }

                    agendaCursor.close();

                }
                while (agendaEventCursor.moveToNext());

            }

            //close db
            favDb.close();

            //sort the array
            if (agendaObjs.size() > 0) {

                //sort by time
                Collections.sort(agendaObjs, new LocalVariable.agendaObj.CompareTimeStamp(false));

                //get list of date
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date startDate;
                Date endDate;
                for(int i=0; i<agendaObjs.size(); i++){
                    try {
                        String agendaStartDate = agendaObjs.get(i).agendaStartTime;
                        // The first 10 characters of the start and end times must be a
                        // "yyyy-MM-dd" date; any time of day after them is ignored.
                        agendaStartDate = agendaStartDate.substring(0, 10);
                        startDate = formatter.parse(agendaStartDate);

                        String agendaEndDate = agendaObjs.get(i).agendaEndTime;
                        agendaEndDate = agendaEndDate.substring(0, 10);
                        endDate = formatter.parse(agendaEndDate);

                        GregorianCalendar gcal = new GregorianCalendar();

                        gcal.setTime(startDate);
                        // Walks one calendar day at a time from the start date to the end date,
                        // inclusive. A session from day D to day D+2 adds three keys, and days
                        // already in the list are skipped. If the end date is before the start
                        // date, the loop adds nothing.
                        while (!gcal.getTime().after(endDate)) {
                            Date d = gcal.getTime();
                            String convertedDate = formatter.format(d);
                            if(!agendaDateList.contains(convertedDate)){
                                agendaDateList.add(convertedDate);
                            }
                            gcal.add(Calendar.DAY_OF_YEAR, 1);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                //we add into temporary array list in hashmap by specific key
                for (int i=0; i<agendaDateList.size(); i++){
                    ArrayList<LocalVariable.agendaObj> tempAgendaList = new ArrayList<>();
                    Date agendaListDate = null;
                    try {
                        agendaListDate = formatter.parse(agendaDateList.get(i));
                        for (int ii=0; ii<agendaObjs.size(); ii++){
                            Date agendaStartDate = formatter.parse(agendaObjs.get(ii).agendaStartTime.substring(0,10));
                            Date agendaEndDate = formatter.parse(agendaObjs.get(ii).agendaEndTime.substring(0,10));
                            // Both compareTo results are at most zero when the day lies between
                            // start and end inclusive, so their product is zero or positive. For a
                            // day strictly inside the range, both results are negative and the
                            // product is positive. For a day after the end, the second result is
                            // positive while the first is negative, so the product is negative and
                            // the session is left out.
                            if((agendaStartDate.compareTo(agendaListDate)*agendaListDate.compareTo(agendaEndDate))>=0){
                                tempAgendaList.add(agendaObjs.get(ii));
                            }
                        }
                        // Each day key gets its own list, so a session spanning several days
                        // appears in the list of each of those days.
                        agendaList.put(agendaDateList.get(i),tempAgendaList);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                emptyTextView.setVisibility(View.GONE);
                // Tabs are rebuilt only when at least one session exists. On an empty result, any
                // adapter already set on viewPager stays in place.
                setupViewPager();


            } else {
                //no agenda, show empty tv
                emptyTextView.setVisibility(View.VISIBLE);
            }

            //close cursor
            agendaEventCursor.close();

            //progress view
            circularProgressView.setVisibility(View.GONE);

        }

    }

    private void setupViewPager(){

        // A new adapter is built on each call, using the child fragment manager so the day pages
        // belong to this fragment.
        adapter = new AgendaFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId);
        for(int i=0; i<agendaDateList.size(); i++){
            // One AgendaFragment3 page per day key, in agendaDateList order. The day string is
            // passed as the page title.
            adapter.addFrag(new AgendaFragment3(), agendaDateList.get(i), "agendaFragment");
        }

        viewPager.setAdapter(adapter);
        // Needed again after each setAdapter so the tabs are rebuilt for the new day list.
        tabLayout.setupWithViewPager(viewPager);
    }

    /*
    * ResponseReceiver to receive json response from agenda request and storage result
    * */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // getAction() is assumed non-null; both registered filters supply an action.
            if (intent.getAction().equals("quaverix.com.miceapp.GET_AGENDA")) {

                //get json data
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                JSONObject json;
                JSONArray resultData;

                try {
                    // A reply with no "data" array, or with text that is not JSON, ends up in the
                    // JSONException branch below. A null result extra is treated the same way,
                    // because the JSONObject constructor throws JSONException.
                    json = new JSONObject(result);
                    //get agenda list
                    resultData = json.getJSONArray("data");

                    // An empty "data" array is not stored, so the local tables keep whatever they
                    // held before and only the empty message is shown.
                    if (resultData.length() > 0) {

                        //reset agenda info var, then start store agenda info to local global var
                        LocalVariable.agendaInfo = "";
                        // The full reply text, not just the "data" array, is handed to
                        // StorageService.
                        storeAgendaInfo(result);

                    } else {
                        onRefreshComplete();

                        //show no result
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    //invalid response

                    onRefreshComplete();

                    //show no result
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }

            } else if (intent.getAction().equals("com.quaverix.event.STORE_AGENDA_INFO")) {

                //get result from StorageService
                String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");

                // Any result other than "store_success" is ignored, leaving the progress view and
                // the current tabs unchanged.
                if (result.equals("store_success")) {

                    //reload from local db
                    attachAdapter(false);

                }
            }
        }
    }



}
