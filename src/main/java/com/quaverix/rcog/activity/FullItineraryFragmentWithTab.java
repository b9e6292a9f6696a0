/*
 * Shows an attendee's purchased agenda items as tabs with one tab per start day, built from
 * itinerary JSON kept in the local database. onCreate reads the event and attendee ids from the
 * arguments, registers a local broadcast receiver and checks the event's disabled modules.
 * onCreateView wires the views, then attachAdapter parses the stored rows, groups items by day
 * into the static itineraryList map and builds a pager page for each day. The refresh button asks
 * HttpRequestService for the list, and ResponseReceiver writes the reply to the database and
 * rebuilds the tabs. A spinner in the options menu replaces this fragment with
 * MyItineraryFragmentWithTab.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.ItineraryDBAdapter;
import com.quaverix.rcog.storage.MyItineraryDBAdapter;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter, fullItineraryObj and itineraryList fields are static, so every instance of this
 * fragment shares them; the view fields are reassigned in each onCreateView.
 */
public class FullItineraryFragmentWithTab extends Fragment {

    TabLayout tabLayout;
    CustomViewPager viewPager;

    ProgressBar circularProgressView;
    TextView emptyTextView;
    static MyItineraryFragmentWithTabAdapter adapter;
    /**
     * Public and static, so it refers to the refresh button of the most recently created view.
     */
    public static ActionButton actionButtonRefresh;
    private Spinner menuSpinner;
    private ArrayAdapter<String> spinnerAdapter;

    private ResponseReceiver mResponseReceiver;
    Context mContext;
    private String selectedEventId;
    private String selectedAtendeeId;
    /**
     * Holds the distinct day keys of the loaded items, one per tab. It stays empty until
     * attachAdapter finds items, which is why onCreateView can skip tab selection.
     */
    List<String> itineraryDateList = new ArrayList<>();

    /**
     * Rebuilt from scratch on every attachAdapter call, then split by day into itineraryList.
     */
    private static ArrayList<LocalVariable.fullItineraryObj> fullItineraryObj;

    /**
     * Set once per onCreate from the event's disabled modules; public and static so it can be read
     * without a reference to this fragment.
     */
    public static boolean isLiveQuestionDisable = false;
    /**
     * The type names and ids are paired: sessions are tagged "Session"/"2" and agendas without
     * sessions are tagged "Agenda"/"7". The same ids are used when looking items up in the
     * my-itinerary table.
     */
    String agendaType = "Agenda";
    String agendaTypeId = "7";
    String sessionType = "Session";
    String sessionTypeId = "2";

    /**
     * Keyed by day string; attachAdapter puts an entry for each current day and never removes keys
     * here.
     */
    public static HashMap<String, ArrayList<LocalVariable.fullItineraryObj>> itineraryList = new HashMap<>();

    /**
     * Spinner row chosen when the menu is built; because it is set in code without a touch, it
     * does not trigger navigation.
     */
    private final int menuSelectedPos = 1;
    private final String myItinerary = "my itinerary";
    /**
     * Set true only by a touch on the spinner and cleared after a selection is handled, so
     * selections made in code are ignored.
     */
    private boolean userSelect=false;
    private Tracker mTracker;
    /**
     * When true, onCreateOptionsMenu adds no menu items.
     */
    private boolean isDisable=false;

    public FullItineraryFragmentWithTab() {
    }

    @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The application context outlives the activity; it is used for the broadcast manager,
            // the database adapters and the service starts.
            mContext = getActivity().getApplicationContext();
            // Requires the hosting activity's application to be an AnalyticsApplication, or the
            // cast throws.
            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            mTracker = application.getDefaultTracker();
            // The fragment must be created with arguments; if getArguments returns null, the next
            // line throws.
            Bundle args = getArguments();
            selectedEventId = args.getString("com.quaverix.event.selectedEventId");
            selectedAtendeeId = args.getString("com.quaverix.event.selectedAttendeeId");


        // One receiver serves both actions and onReceive branches on the action. It is registered
        // here and unregistered in onDestroy, so it covers the fragment's whole life rather than
        // just its view.
        IntentFilter mGetItineraryFullListIntentFilter = new IntentFilter("com.quaverix.event.GETITINERARY_FULL_LIST");
        IntentFilter mStoreAgendaListIntentFilter = new IntentFilter("com.quaverix.event.STORE_AGENDA_LIST_INFO");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetItineraryFullListIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreAgendaListIntentFilter);
        isLiveQuestionDisable = checkIsLiveQuestionDisable(selectedEventId);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.full_itinerary_fragment_with_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.full_itinerary_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.full_itinerary_fragment_view_pager);
        circularProgressView = (ProgressBar) rootView.findViewById(R.id.full_itinerary_with_tab_progress_view);
        emptyTextView = (TextView) rootView.findViewById(R.id.empty_full_itinerary_with_tab_list_tv);
        actionButtonRefresh = (ActionButton) rootView.findViewById(R.id.full_itinerary_with_tab_action_button);


        // setupUI must run before attachAdapter, because it styles the progress and empty views
        // and adds the page listener that attachAdapter's pager relies on.
        setupUI();
        // Passing true means that an empty table only shows a no-network toast when offline, and
        // the tabs and progress view are left as they are.
        attachAdapter(true);

        if (viewPager != null) {
            // Tabs are linked and a tab restored only when attachAdapter found at least one day.
            if (itineraryDateList.size()>0) {

                tabLayout.setupWithViewPager(viewPager);
                // The stored tab may be out of range when fewer dates are shown now
                if (LocalVariable.selectedFullItineraryTab >= tabLayout.getTabCount()) {
                    LocalVariable.selectedFullItineraryTab = 0;
                }
                // For example, if tab 3 was stored and only two days load now, the check above
                // resets it to 0 before it is selected.
                tabLayout.getTabAt(LocalVariable.selectedFullItineraryTab).select();

            }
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
        // The screen name is set on every resume, so each return to this screen sends its own
        // screen-view hit.
        mTracker.setScreenName("FullItineraryFragment");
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
        // Unregisters with the same context and receiver used in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Diff in setUserVisibleHint and setMenuVisibility:
     * setUserVisibleHint used with ViewPager
     * setMenuVisibility is used for single fragment
     * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads from the database each time the fragment becomes visible in a pager. viewPager
        // is null until onCreateView has run, so earlier calls do nothing.
        if(isVisibleToUser) {
            if(viewPager!=null) {
                // With false, an empty table takes the parsing branch, which ends by showing the
                // empty text and hiding the progress view.
                attachAdapter(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if(!isDisable) {

            inflater.inflate(R.menu.menu_itinerary, menu);
            int count = 0;
            // menu_itinerary must contain action_itinerary_spinner with a Spinner as its action
            // view, or the cast or lookup fails.
            menuSpinner = (Spinner) menu.findItem(R.id.action_itinerary_spinner).getActionView();
            if (count == 0) {
                // The rows come from the itinerary_menu_array resource; only the row whose text
                // equals myItinerary causes navigation.
                spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.itinerary_menu_array)) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextColor(Color.WHITE);
                        return v;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);

                        // The string "null" marks a missing theme color; any other value goes to
                        // Color.parseColor, which throws on an unrecognised format.
                        if (!EventDetailActivity.themeColor.equals("null")) {
                            v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                        } else {
                            v.setBackgroundColor(getResources().getColor(R.color.forest_green));
                        }
                        ((TextView) v).setTextColor(Color.WHITE);
                        return v;
                    }
                };
            }
            menuSpinner.setAdapter(spinnerAdapter);
            // Returning false lets the touch still reach the spinner so it opens normally; the
            // flag only marks the next selection as the user's.
            menuSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    userSelect = true;
                    return false;
                }
            });

            menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (userSelect) {
                        Object obj = parent.getSelectedItem();
                        // Matching is done on the item's text; any other row just clears the flag.
                        if (obj.toString().equals(myItinerary)) {
                            Fragment myItineraryFragment = new MyItineraryFragmentWithTab();
                            Bundle argsForItinerary = new Bundle();
                            argsForItinerary.putString("com.quaverix.event.selectedEventId", selectedEventId);
                            argsForItinerary.putString("com.quaverix.event.selectedAttendeeId", selectedAtendeeId);
                            myItineraryFragment.setArguments(argsForItinerary);

                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // Replaces this fragment in the activity container without adding the
                            // transaction to the back stack, so Back does not return here.
                            fragmentTransaction.replace(R.id.event_detail_fragment_container, myItineraryFragment).commit();
                        }
                        userSelect = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // This call happens without a touch, so the listener sees userSelect false and does
            // not navigate.
            menuSpinner.setSelection(menuSelectedPos);
        }

    }


    /*
     * Called when invalidateOptionsMenu() is triggered
     * */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled.
        return true;
    }

    void setupUI() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page index so that a later onCreateView can reselect the same tab.
                LocalVariable.selectedFullItineraryTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Uses the same theme rule as the spinner dropdown: parse themeColor unless it is "null",
        // otherwise fall back to forest green.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }

        emptyTextView.setText(getString(R.string.empty_itinerary_agenda_list));

        actionButtonRefresh.setButtonColor(getResources().getColor(R.color.fab_material_cyan_500));
        actionButtonRefresh.setButtonColorPressed(getResources().getColor(R.color.fab_material_cyan_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.refresh));
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only starts the request; the list changes when ResponseReceiver gets the result
                // broadcast.
                requestItinerary();
            }
        });

        actionButtonRefresh.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonRefresh.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);

    }

    private void onRefreshComplete() {
    }


    private void requestItinerary() {
        // Hides the empty text while the request runs. The progress view is not shown again here.
        emptyTextView.setVisibility(View.GONE);
        Intent mRequestItineraryIntent = new Intent(mContext, HttpRequestService.class);
        mRequestItineraryIntent.setAction("com.quaverix.event.get_itinerary_full_list");
        mRequestItineraryIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAtendeeId);
        mContext.startService(mRequestItineraryIntent);
    }

    private void storeItinerary(String result) {
        Intent mStoreItineraryIntent = new Intent(mContext, StorageService.class);
        mStoreItineraryIntent.setAction("com.quaverix.event.storeItineraryInfo");
        // The result is passed through the static LocalVariable.itineraryInfo field; only the
        // attendee id goes in the intent extras.
        LocalVariable.itineraryInfo = result;
        mStoreItineraryIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAtendeeId);
        mContext.startService(mStoreItineraryIntent);
    }


    private void attachAdapter(boolean isInitial) {
        // Reads every stored itinerary row for the attendee, flattens purchased agendas into
        // items, sorts them, and groups them by day before building the pager.
        fullItineraryObj = new ArrayList<LocalVariable.fullItineraryObj>();
        ItineraryDBAdapter itineraryDB = new ItineraryDBAdapter(mContext);
        itineraryDB.open();
        Cursor itineraryCursor = itineraryDB.getItineraryByAttendeeId(selectedAtendeeId);
        // The parsing branch is skipped only when no row exists and this is the first load.
        if (itineraryCursor.getCount() == 0 && isInitial) {

            if (!LocalUtil.isNetworkAvailable(mContext)) {
                onRefreshComplete();
                Toast.makeText(mContext, this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            itineraryCursor.close();
            itineraryDB.close();
        } else {
            // Reset so that days from an earlier load do not remain as tabs.
            itineraryDateList = new ArrayList<>();
            if (itineraryCursor.moveToFirst()) {
                do {
                    // Column 4 is parsed as a JSON array of agenda objects.
                    String fullList = itineraryCursor.getString(4);

                    try {
                        JSONArray fullListArray = new JSONArray(fullList);

                        for (int i = 0; i < fullListArray.length(); i++) {
                            // Each agenda has its own try block, so an agenda that is missing any
                            // of the six keys is skipped while the rest are still read.
                            try {
                                String isPurchased = fullListArray.getJSONObject(i).getString("is_purchased");
                                String agendaTitle = fullListArray.getJSONObject(i).getString("agenda_title");
                                String agendaId = fullListArray.getJSONObject(i).getString("agenda_id");
                                String agendaStartTime = fullListArray.getJSONObject(i).getString("agenda_start_date_time");
                                String agendaEndTime = fullListArray.getJSONObject(i).getString("agenda_end_date_time");
                                String agendaVanue = fullListArray.getJSONObject(i).getString("agenda_venue");

                                // Only the exact string "true" counts; agendas that are not
                                // purchased add no items.
                                if (isPurchased.equals("true")) {
                                    try {
                                        // Each session becomes its own item, with the agenda title
                                        // as its parent. An agenda with no sessions or no
                                        // agenda_sessions key becomes one "Agenda" item whose
                                        // parent is "null". If a session lacks a key partway
                                        // through, the sessions already added stay and the agenda
                                        // item is added as well.
                                        JSONArray sessionArray = fullListArray.getJSONObject(i).getJSONArray("agenda_sessions");
                                        if (sessionArray.length() > 0) {
                                            for (int ii = 0; ii < sessionArray.length(); ii++) {
                                                String sessionId = sessionArray.getJSONObject(ii).getString("id");
                                                String sessionTitle = sessionArray.getJSONObject(ii).getString("title");
                                                String sessionStartTime = sessionArray.getJSONObject(ii).getString("start_date_time");
                                                String sessionEndTime = sessionArray.getJSONObject(ii).getString("end_date_time");
                                                // Opens and closes the my-itinerary database for
                                                // every item, once per session or agenda.
                                                boolean isAdded = checkIsAddedToMyItinerary(selectedAtendeeId, sessionId, sessionTypeId);

                                                fullItineraryObj.add(new LocalVariable.fullItineraryObj(sessionId, sessionType, sessionTypeId, sessionTitle, agendaTitle, sessionStartTime, sessionEndTime, isAdded, isPurchased, agendaVanue));
                                            }
                                        } else {
                                            boolean isAdded = checkIsAddedToMyItinerary(selectedAtendeeId, agendaId, agendaTypeId);
                                            fullItineraryObj.add(new LocalVariable.fullItineraryObj(agendaId, agendaType, agendaTypeId, agendaTitle, "null", agendaStartTime, agendaEndTime, isAdded, isPurchased, agendaVanue));
                                        }
                                    } catch (JSONException e) {
                                        boolean isAdded = checkIsAddedToMyItinerary(selectedAtendeeId, agendaId, agendaTypeId);
                                        fullItineraryObj.add(new LocalVariable.fullItineraryObj(agendaId, agendaType, agendaTypeId, agendaTitle, "null", agendaStartTime, agendaEndTime, isAdded, isPurchased, agendaVanue));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } while (itineraryCursor.moveToNext());
            }



            boolean isListShow = true;
            if (fullItineraryObj.size() > 0) {
                // Sorting happens before the days are collected, so the tab order follows the
                // comparator's item order.
                Collections.sort(fullItineraryObj, new LocalVariable.fullItineraryObj.CompareFullItineraryTime(isListShow));

                for (int i = 0; i < fullItineraryObj.size(); i++) {
                    // Items whose start time is "null" get no day, so they appear in no tab.
                    if (!fullItineraryObj.get(i).itemStartTime.equals("null")) {
                        // The first ten characters of the start time are the day key; start times
                        // must therefore be at least ten characters long.
                        String itineraryStartDate = fullItineraryObj.get(i).itemStartTime.substring(0, 10);
                        // Keeps first-seen order without duplicates: items on days A, A, B give
                        // the two tabs A and B.
                        if (!itineraryDateList.contains(itineraryStartDate)) {
                            itineraryDateList.add(itineraryStartDate);
                        }
                    }
                }

                // Each day rescans the full item list, so three days with twenty items make sixty
                // comparisons.
                for (int i = 0; i < itineraryDateList.size(); i++) {
                    ArrayList<LocalVariable.fullItineraryObj> tempItineraryList = new ArrayList<>();

                    for (int ii = 0; ii < fullItineraryObj.size(); ii++) {
                        if (!fullItineraryObj.get(ii).itemStartTime.equals("null")
                                && itineraryDateList.get(i).equals(fullItineraryObj.get(ii).itemStartTime.substring(0, 10))) {
                            tempItineraryList.add(fullItineraryObj.get(ii));
                        }
                    }
                    // Overwrites the entry for this day in the shared static map.
                    itineraryList.put(itineraryDateList.get(i), tempItineraryList);
                }
                emptyTextView.setVisibility(View.GONE);
                // Builds a fresh adapter on every load, replacing the pages shown before.
                setupViewPager();

            } else {
                emptyTextView.setVisibility(View.VISIBLE);
            }

            // Reached on every path through this branch, so the spinner stops after both full and
            // empty loads.
            circularProgressView.setVisibility(View.GONE);
            itineraryCursor.close();
            itineraryDB.close();
        }

    }

    boolean checkIsAddedToMyItinerary(String selectedAtendeeId, String itemId, String typeId) {
        MyItineraryDBAdapter myItineraryDB = new MyItineraryDBAdapter(mContext);
        myItineraryDB.open();
        Cursor cursor = myItineraryDB.getMyItineraryRowByItem(selectedAtendeeId, itemId, typeId);
        // Any matching row, even a duplicate, counts as added.
        boolean isAdded = cursor.getCount() > 0 ? true : false;
        cursor.close();
        myItineraryDB.close();
        return isAdded;
    }


    private void setupViewPager() {
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        adapter = new MyItineraryFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAtendeeId);
        for (int i = 0; i < itineraryDateList.size(); i++) {
            // Each day gets a new MyItineraryFragment, titled with the day key and given the
            // "fullitineraryFragment" tag.
            adapter.addFrag(new MyItineraryFragment(), itineraryDateList.get(i), "fullitineraryFragment");
        }

        viewPager.setAdapter(adapter);
        // Relinks the tabs so their titles follow the new adapter.
        tabLayout.setupWithViewPager(viewPager);

    }

    /*
     * Use broadcastReceiver for thread communication for the result receiving.
     * */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.GETITINERARY_FULL_LIST")) {
                // Both actions carry their payload under the same extra key.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jObject = new JSONObject(result);
                    JSONObject resultData = jObject.getJSONObject("data");
                    // An empty data object leads straight to the empty state without touching the
                    // database.
                    if (resultData.length() > 0) {
                        String itineraryId = resultData.getString("event_attendee_itinerary_id");
                        String fullAgendaList = resultData.getJSONArray("full_agenda_list").toString();

                        ItineraryDBAdapter itineraryDB = new ItineraryDBAdapter(mContext);
                        itineraryDB.open();
                        Cursor cursor = itineraryDB.getItineraryByAttendeeId(selectedAtendeeId);
                        // Used as the id of the row to update. A result of -1 means no stored row
                        // matched, so nothing is written and the empty state is shown.
                        long checkResult = StorageService.checkItinerary(cursor, itineraryId);
                        // Closed before the update, since only the returned id is needed from here
                        // on.
                        cursor.close();
                        if (checkResult != -1) {
                            itineraryDB.updateItineraryFullList(checkResult, fullAgendaList);
                            itineraryDB.close();
                            // Rebuilds the tabs from the updated row; false keeps the no-network
                            // toast from appearing.
                            attachAdapter(false);
                        } else {
                            itineraryDB.close();
                            onRefreshComplete();
                            circularProgressView.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        onRefreshComplete();
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key shows the empty state instead of failing.
                    e.printStackTrace();
                    onRefreshComplete();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.event.STORE_AGENDA_LIST_INFO")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // The stored data has changed, so the tabs are rebuilt from the database.
                attachAdapter(false);
            }
        }
    }


    /**
     * Returns true when any disabled-module row for the event has "Real Time Q&A" in column 3. An
     * empty cursor leaves the result false.
     */
    private boolean checkIsLiveQuestionDisable(String selectedEventId) {
        boolean isDisable=false;

        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor eventCursor = eventDB.getDisableModuleRowByEventId(selectedEventId);

        if (eventCursor.moveToFirst()) {
            do {
                String moduleType = eventCursor.getString(3);
                if (moduleType.equals("Real Time Q&A")) {
                    isDisable=true;
                    // Stops at the first match, because one row is enough to decide.
                    break;
                }
            } while (eventCursor.moveToNext());
        }
        eventCursor.close();
        eventDB.close();
        return isDisable;
    }

}
