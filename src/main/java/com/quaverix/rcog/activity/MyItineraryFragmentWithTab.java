/*
 * Shows the selected attendee's personal itinerary as one tab per calendar day, built from locally
 * stored rows and fetched over the network when none are cached. onCreate reads the arguments,
 * registers one receiver for three broadcasts, records whether live Q&A is disabled and loads
 * business-matching ratings. onCreateView then runs attachAdapter, which parses each row's JSON
 * times, collects day keys, fills the static itineraryList and rebuilds the pager. On a first load
 * with no cached rows, requestItinerary leads to a GET_ITINERARY broadcast, then storeItinerary,
 * then a STORE_ITINERARY_INFO broadcast, which triggers attachAdapter again.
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
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.BusinessMatchingDBAdapter;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.ItineraryDBAdapter;
import com.quaverix.rcog.storage.MyItineraryDBAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyItineraryFragmentWithTab extends Fragment implements FragmentInterface {

    Context mContext;
    
    private String selectedEventId;
    private String selectedAtendeeId;
    private boolean userSelect = false;
    
    CustomViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Day keys as "yyyy-MM-dd" strings, in the order they were first appended. Each load from the
     * database starts it afresh.
     */
    List<String> itineraryDateList = new ArrayList<String>();

    /**
     * Replaced by each setupViewPager call and set to null in onDestroy, but only by the instance
     * still registered in fragmentInterface.
     */
    static MyItineraryFragmentWithTabAdapter adapter;
    /**
     * Static, so it is shared by every instance: attachAdapter puts one list under each current
     * day key and replaces earlier lists for the same key.
     */
    public static HashMap<String, ArrayList<LocalVariable.myItineraryObj>> itineraryList = new HashMap<String, ArrayList<LocalVariable.myItineraryObj>>();
    /**
     * Rebuilt from the database at the start of every attachAdapter call.
     */
    private static ArrayList<LocalVariable.myItineraryObj> myItineraryObjs;

    TextView emptyTextView;
    ProgressBar circularProgressView;

    /**
     * Set in onCreate from the event's disabled-module rows; see checkIsLiveQuestionDisable.
     */
    public static boolean isLiveQandADisable = false;
    
    // Google analytics module
    private Tracker mTracker;
    private final int menuSelectedPos = 0;
    private final String agenda = "my session";

    /**
     * Compared with the type-id column of my-itinerary rows; in attachAdapter they choose which
     * JSON keys hold the start and end times, and whether an item covers a range of days or only
     * its start day.
     */
    public static final String FreeTextId = "1";
    public static final String SessionId = "2";
    public static final String FlightId = "3";
    public static final String TourId = "4";
    public static final String HotelId = "5";
    public static final String TransportationId = "6";
    public static final String AgendaId = "7";
    public static final String BusinessMakingId = "10";
    public static final String AbstractId="-1";
    /**
     * Holds the most recently created instance; onDestroy clears it only if it still points to
     * that instance.
     */
    public static FragmentInterface fragmentInterface;

    private Spinner menuSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    private boolean isDisable = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The same application context is passed to LocalBroadcastManager here and in onDestroy,
        // so unregistering reaches the manager the receiver was registered with.
        mContext = getActivity().getApplicationContext();

        // Google analytics
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Arguments are required: with no bundle, the getString calls below would throw.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAtendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        IntentFilter mGetItineraryIntentFilter = new IntentFilter("com.quaverix.event.GET_ITINERARY");
        IntentFilter mStoreItineraryFilter = new IntentFilter("com.quaverix.event.STORE_ITINERARY_INFO");
        IntentFilter mSubmitBusinessMatchRatingFilter = new IntentFilter("com.quaverix.event.SUBMIT_BUSINESS_MATCH_RATING");
        // One receiver handles all three actions, and onReceive tells them apart by action string.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetItineraryIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreItineraryFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mSubmitBusinessMatchRatingFilter);

        fragmentInterface = this;
        isLiveQandADisable = checkIsLiveQuestionDisable(selectedEventId);


        // Fills the static businessMatchingRatingObjs before any view exists.
        getBusinessMatchingRatingDetail();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.itinerary_fragment_with_tab, container, false);

        tabLayout = (TabLayout)rootView.findViewById(R.id.itinerary_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.itinerary_fragment_view_pager);

        circularProgressView = (ProgressBar)rootView.findViewById(R.id.itinerary_with_tab_progress_view);
        emptyTextView = (TextView)rootView.findViewById(R.id.empty_itinerary_with_tab_list_tv);


        //set UI
        setupUI();

        //load itinerary
        attachAdapter(true);

        // TabLayout function
        if (viewPager != null) {
            // Tabs are linked here only when the first attachAdapter found at least one day; on
            // the network path the list is still empty, and setupViewPager links the tabs later.
            if (itineraryDateList.size() > 0) {
                tabLayout.setupWithViewPager(viewPager);
                // Restores the last tab chosen in setupUI's page listener, resetting to the first
                // tab when the saved index no longer exists, for example a saved 4 with only 3 day
                // tabs.
                if (LocalVariable.selectedItineraryTab >= tabLayout.getTabCount()) {
                    LocalVariable.selectedItineraryTab = 0;
                }
                tabLayout.getTabAt(LocalVariable.selectedItineraryTab).select();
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
    public void onDestroy(){
        super.onDestroy();

        // Removes the receiver from all three actions registered in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still points here.
        if (fragmentInterface == this) {
            fragmentInterface = null;
            adapter = null;
        }

    }

    /**
     * Reloads from the database whenever the fragment becomes visible after its views exist;
     * passing false means an empty table shows the empty state instead of starting another network
     * request.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (viewPager != null) {
                attachAdapter(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return true;
    }



    void setupUI(){

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saved globally so that onCreateView can select the same day tab when the view is
                // rebuilt.
                LocalVariable.selectedItineraryTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // The literal "null" string marks a missing theme colour; any other value goes to
        // Color.parseColor, which throws on a string it cannot parse.
        if(!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }
        else
        {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }

        emptyTextView.setText(getString(R.string.empty_itinerary_list));
    }



    public void startIntent(LocalVariable.myItineraryObj myItineraryObj, String selectedAttendeeId) {
        myItineraryStartIntent(myItineraryObj, selectedAttendeeId);
    }

    /**
     * Opens the live question screen for the chosen item, passing its itinerary id as the session
     * id; the back stack entry lets Back return to these tabs.
     */
    @Override
    public void myItineraryStartIntent(LocalVariable.myItineraryObj myItineraryObj, String selectedAttendeeId) {
        Fragment liveQuestionFragment = new LiveQuestionFragment();
        Bundle argsForQuestionDetail = new Bundle();
        argsForQuestionDetail.putString("com.quaverix.event.selectedSessionId", myItineraryObj.myItineraryId);
        argsForQuestionDetail.putString("type", "myAgendaFragment");
        argsForQuestionDetail.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

        liveQuestionFragment.setArguments(argsForQuestionDetail);

        getActivity().getFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, liveQuestionFragment)
                .addToBackStack(null)
                .commit();
    }



    @Override
    public void fullItineraryStartIntent(LocalVariable.fullItineraryObj fullItineraryObj, String selectedAttendeeId) {

    }

    @Override
    public void sessionStartIntent(LocalVariable.sessionObj sessionObj) {

    }


    /**
     * Copies columns 1 to 5 of each business-matching row for the event; column 0 is not read, and
     * an empty cursor leaves an empty list.
     */
    private void getBusinessMatchingRatingDetail(){

        BusinessMatchingDBAdapter businessMatchingDBAdapter = new BusinessMatchingDBAdapter(mContext);
        businessMatchingDBAdapter.open();

        businessMatchingRatingObjs = new ArrayList<>();

        Cursor cursor = businessMatchingDBAdapter.getBMByEventId(selectedEventId);

        if(cursor.moveToFirst()) {
            do {
                businessMatchingRatingObjs.add(new LocalVariable.businessMatchingRatingObj(cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        businessMatchingDBAdapter.close();
    }


    /**
     * Static and replaced by every onCreate, so it reflects the event of the most recently created
     * instance.
     */
    public static ArrayList<LocalVariable.businessMatchingRatingObj> businessMatchingRatingObjs;

    private ResponseReceiver mResponseReceiver;
    private class ResponseReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {

            // A non-empty "data" object (one or more keys) is handed to storage; an empty one, or
            // a response that fails to parse, shows the empty-list message.
            if (intent.getAction().equals("com.quaverix.event.GET_ITINERARY")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject json = new JSONObject(result);

                    // get data reorganise data
                    JSONObject data = json.getJSONObject("data");

                    if(data.length() > 0) {
                        // Cleared first, then set again by storeItinerary to the full response
                        // string.
                        LocalVariable.itineraryInfo = "";
                        storeItinerary(result);
                    }else{
                        onRefreshComplete();
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onRefreshComplete();

                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);

                }


            }else if(intent.getAction().equals("com.quaverix.event.STORE_ITINERARY_INFO")){


                String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Only "store_success" reloads, and with isInitial false, so an empty result after
                // storage cannot start a new request and loop.
                if (result.equals("store_success")) {
                    attachAdapter(false);
                } else {
                    onRefreshComplete();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }

            }else if(intent.getAction().equals("com.quaverix.event.SUBMIT_BUSINESS_MATCH_RATING")){

                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jObject = new JSONObject(result);
                    // getString turns a JSON boolean into text, so both true and "true" count as
                    // success.
                    if(jObject.getString("data").equals("true")) {
                        Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_rating_submitted), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_rating_submission_error), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_rating_submission_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Sends the rating to HttpRequestService; the outcome comes back as the
     * SUBMIT_BUSINESS_MATCH_RATING broadcast handled in onReceive, which shows the second toast.
     */
    @Override
    public void submitItineraryBusinessMatchingRating(String scheduleId, String attendeeA, String attendeeB, String selectionId, String remark){
        Intent mSubmitSocialMatchRating = new Intent(mContext, HttpRequestService.class);
        mSubmitSocialMatchRating.setAction("submit_business_matching_rating");

        mSubmitSocialMatchRating.putExtra("attendee_a", attendeeA);
        mSubmitSocialMatchRating.putExtra("attendee_b", attendeeB);
        mSubmitSocialMatchRating.putExtra("event_business_matching_schedule_id", scheduleId);
        mSubmitSocialMatchRating.putExtra("event_matching_rating_id", selectionId);
        mSubmitSocialMatchRating.putExtra("remark", remark);
        mContext.startService(mSubmitSocialMatchRating);

        Toast.makeText(mContext, mContext.getString(R.string.business_match_pop_submitting_rating), Toast.LENGTH_SHORT).show();
    }

    private void onRefreshComplete() {

    }

    /**
     * The receiver expects the response on the GET_ITINERARY broadcast with the LOGIN_RESULT
     * extra.
     */
    private void requestItinerary() {

        Intent mRequestItineraryIntent = new Intent(mContext, HttpRequestService.class);
        mRequestItineraryIntent.setAction("com.quaverix.event.get_itinerary_request");
        mRequestItineraryIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAtendeeId);

        mContext.startService(mRequestItineraryIntent);

    }

    private void storeItinerary(String result) {

        Intent mStoreItineraryIntent = new Intent(mContext, StorageService.class);
        mStoreItineraryIntent.setAction("com.quaverix.event.storeItineraryInfo");
        // The response JSON travels in this static field, not in the intent, so it has to be
        // assigned before startService.
        LocalVariable.itineraryInfo = result;
        mStoreItineraryIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAtendeeId);
        mStoreItineraryIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);

        mContext.startService(mStoreItineraryIntent);

    }

    /**
     * The itinerary table only decides whether a first load must fetch; the tabs themselves are
     * built from the my-itinerary table. Items are parsed into times, grouped into day keys,
     * copied into itineraryList per day, and the pager is rebuilt.
     */
    private void attachAdapter(boolean isInitial) {
        emptyTextView.setVisibility(View.GONE);
        // Read All Contents
        // initial
        myItineraryObjs = new ArrayList<>();

        ItineraryDBAdapter itineraryDBAdapter = new ItineraryDBAdapter(mContext);
        itineraryDBAdapter.open();

        Cursor cursor = itineraryDBAdapter.getItineraryByAttendeeId(selectedAtendeeId);

        // Only the first call from onCreateView may go to the network; later calls fall through to
        // the database read even when no rows exist.
        if (cursor.getCount() == 0 && isInitial) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestItinerary();
            } else {
                onRefreshComplete();
                circularProgressView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            cursor.close();
            itineraryDBAdapter.close();
        } else {

            // Day keys are collected afresh each time, so removed days drop out of the tabs.
            itineraryDateList = new ArrayList<String>();
            // my_itinerary
            MyItineraryDBAdapter mMyItineraryDatabase = new MyItineraryDBAdapter(mContext);
            mMyItineraryDatabase.open();


            Cursor fullCursor = mMyItineraryDatabase.getMyItineraryByAttendeeId(
                    selectedAtendeeId);
            if (fullCursor.moveToFirst()) {
                do {
                    // Columns 2 to 5 hold the id, type name, type id and the JSON description.
                    String id = fullCursor.getString(2);
                    String type = fullCursor.getString(3);
                    String typeId = fullCursor.getString(4);
                    String description = fullCursor.getString(5);
                    // The string "null" marks a missing time. Hotel and transportation items never
                    // get an end time, and unknown type ids get neither time, although their
                    // description must still parse.
                    String startTime = "null";
                    String endTime = "null";
                    try {
                        JSONObject jsonObject = new JSONObject(description);

                        // A business-matching item joins its schedule date and time with a space,
                        // so date D and start time T become "D T", which keeps a date prefix like
                        // the other types.
                        switch (typeId) {
                            case FreeTextId:
                                startTime = jsonObject.getString("start_time");
                                endTime = jsonObject.getString("end_time");
                                break;

                            case SessionId:
                                startTime = jsonObject.getString("session_start_time");
                                endTime = jsonObject.getString("session_end_time");
                                break;

                            case FlightId:
                                startTime = jsonObject.getString("departure_datetime");
                                endTime = jsonObject.getString("arrival_datetime");
                                break;

                            case TourId:
                                startTime = jsonObject.getString("start_time");
                                endTime = jsonObject.getString("end_time");
                                break;

                            case HotelId:
                                startTime = jsonObject.getString("datetime");
                                break;

                            case TransportationId:
                                startTime = jsonObject.getString("pickup_date_time");
                                break;

                            case AgendaId:
                                startTime = jsonObject.getString("agenda_start_time");
                                endTime = jsonObject.getString("agenda_end_time");
                                break;

                            case AbstractId:
                                startTime=jsonObject.getString("event_start_date");
                                endTime=jsonObject.getString("event_end_date");
                                break;


                            case BusinessMakingId:
                                startTime = jsonObject.getJSONObject("EventBusinessMatchingSchedules")
                                        .getString("date") + " " +
                                        jsonObject.getJSONObject("EventBusinessMatchingSchedules").getString("start_time");
                                endTime = jsonObject.getJSONObject("EventBusinessMatchingSchedules")
                                        .getString("date") + " " +
                                        jsonObject.getJSONObject("EventBusinessMatchingSchedules").getString("end_time");
                                break;

                        }

                        myItineraryObjs.add(new LocalVariable
                                .myItineraryObj(id, type, typeId, description, startTime, endTime));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } while (fullCursor.moveToNext());
            }

            fullCursor.close();
            mMyItineraryDatabase.close();

            //add date with all different time to itinerary_date_list

            if(myItineraryObjs.size() > 0) {

                // sort item
                Collections.sort(myItineraryObjs, new LocalVariable.myItineraryObj.CompareMyItineraryTime(true));

                // First pass: collects distinct day keys in the order the sorted items produce
                // them; items whose start time is "null" add no day.
                for (int i = 0; i < myItineraryObjs.size(); i++) {

                    // skip items without a start time
                    if (!myItineraryObjs.get(i).myItineraryStartTime.equals("null")) {
                        // Keeps the leading ten characters, the yyyy-MM-dd part of the start time.
                        String itineraryStartDate = myItineraryObjs.get(i).myItineraryStartTime.substring(0, 10);

                        // if endTime not null
                        if (!myItineraryObjs.get(i).myItineraryEndTime.equals("null")) {

                            // if objects is not Free Text OR Session OR abstract
                            if (!myItineraryObjs.get(i).myItineraryTypeId.equals(FreeTextId) &&
                                    !myItineraryObjs.get(i).myItineraryTypeId.equals(SessionId) &&
                                    !myItineraryObjs.get(i).myItineraryTypeId.equals(TourId) &&
                                    !myItineraryObjs.get(i).myItineraryTypeId.equals(AgendaId) &&
                                    !myItineraryObjs.get(i).myItineraryTypeId.equals(AbstractId) &&
                                    !myItineraryObjs.get(i).myItineraryTypeId.equals(BusinessMakingId)
                                    ) {

                                // Among the known types, only a flight has an end time and reaches
                                // here, so a flight that lands the next day is listed under its
                                // departure day only.
                                if (!itineraryDateList.contains(itineraryStartDate)) {
                                    itineraryDateList.add(itineraryStartDate);
                                }

                            } else  // if objects is Free Text, session, abstract
                            {
                                // check between startTime and endTime, if larger 1 day then save all date
                                showOtherTimeDate(myItineraryObjs.get(i).myItineraryStartTime, myItineraryObjs.get(i).myItineraryEndTime);
                            }

                        } else  // means endTime is null
                        {
                            // save only the start date
                            if (!itineraryDateList.contains(itineraryStartDate)) {
                                itineraryDateList.add(itineraryStartDate);
                            }
                        }
                    }
                }

                // add item to itineraryList
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                // Second pass: for each day key, collects the items that belong on that day.
                for (int i = 0; i < itineraryDateList.size(); i++) {
                    ArrayList<LocalVariable.myItineraryObj> tempItineraryList = new ArrayList<>();
                    String ss = itineraryDateList.get(i);
                    // Range types appear on every day from their start day to their end day, so a
                    // session from day 3 to day 5 shows on three tabs. Other types appear only
                    // where their start time begins with the day key.
                    for (int ii = 0; ii < myItineraryObjs.size(); ii++) {

                        // if objects is Free Text, Session(OTHER), Abstract
                        if (myItineraryObjs.get(ii).myItineraryTypeId.equals(FreeTextId) ||
                                myItineraryObjs.get(ii).myItineraryTypeId.equals(SessionId) ||
                                myItineraryObjs.get(ii).myItineraryTypeId.equals(TourId) ||
                                myItineraryObjs.get(ii).myItineraryTypeId.equals(AgendaId) ||
                                myItineraryObjs.get(ii).myItineraryTypeId.equals(AbstractId) ||
                                myItineraryObjs.get(ii).myItineraryTypeId.equals(BusinessMakingId)
                                ) {

                            try {
                                // SimpleDateFormat.parse reads only the leading date and ignores
                                // the time that follows, so both sides compare as midnight of
                                // their day.
                                Date dateCompare1 = dateformat.parse(ss);
                                Date dateCompare2 = dateformat.parse(myItineraryObjs.get(ii).myItineraryStartTime);
                                // An end time of "null" is treated as ending on the start day.
                                Date dateCompare3 = dateformat.parse(myItineraryObjs.get(ii).myItineraryEndTime.equals("null")
                                        ? myItineraryObjs.get(ii).myItineraryStartTime
                                        : myItineraryObjs.get(ii).myItineraryEndTime);

                                if (dateCompare1.compareTo(dateCompare2) >= 0 &&
                                        dateCompare1.compareTo(dateCompare3) <= 0) {
                                    tempItineraryList.add(myItineraryObjs.get(ii));
                                }

                            } catch (ParseException e) {
                                // A start time of "null" fails to parse and leaves the item off
                                // this day.
                                e.printStackTrace();
                            }

                        } else if (myItineraryObjs.get(ii).myItineraryStartTime.startsWith(itineraryDateList.get(i))) {
                            tempItineraryList.add(myItineraryObjs.get(ii));
                        }

                    }
                    // Each day's list goes into the shared map under the same key the pager page
                    // uses.
                    itineraryList.put(itineraryDateList.get(i), tempItineraryList);
                }

                // A new adapter replaces the old one on every successful load.
                setupViewPager();

            }
            else{

                // With no parsed items, the pager is emptied, but existing entries in
                // itineraryList stay.
                emptyTextView.setVisibility(View.VISIBLE);
                viewPager.removeAllViews();
            }

            circularProgressView.setVisibility(View.GONE);

            // The itinerary cursor stays open through the whole read and is closed on both
            // branches.
            cursor.close();
            itineraryDBAdapter.close();


        }
    }

    /**
     * Only the date part of each time is parsed; if either fails to parse, no day is added.
     */
    void showOtherTimeDate(String start, String end){

        // check between startTime and endTime, if larger 1 day then save all date
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            Date startTime = dateformat.parse(start);
            Date endDate = dateformat.parse(end);

            addDates(startTime, endDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }



    // only day level, not with hours
    // startTime -> start time, endTime -> end time
    void addDates(Date startTime, Date endTime){

        // The do-while always adds the start day, even when the end comes before it. From day 3 to
        // day 5, it steps 3, 4, 5 and stops once day 6 is after the end.
        Date currentTime = startTime;
        ArrayList<Date> dateList = new ArrayList<>();
        do{
            dateList.add(currentTime);
            currentTime = addDays(currentTime, 1);

        }while(currentTime.before(endTime) || currentTime.equals(endTime));

        if(dateList.size() > 0){
            for (int i = 0; i < dateList.size(); i++) {

                Date date = dateList.get(i);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                String dateStr = dateFormat.format(date);

                // Skips days that another item already added, so the first-added order is kept.
                if(!itineraryDateList.contains(dateStr)) {
                    itineraryDateList.add(dateStr);
                }
            }

        }
    }

    // date
    public static Date addDays(Date date, int days)
    {

        // Calendar arithmetic in the default time zone rolls over month and year ends, so the last
        // day of a month plus one gives the first of the next.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }


    /**
     * Adds one page per day key, in list order, and titles each with its key, which matches a key
     * in itineraryList.
     */
    private void setupViewPager() {
        adapter = new MyItineraryFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAtendeeId);

        for (int i=0 ; i < itineraryDateList.size() ; i++){
            MyItineraryFragment fragment = new MyItineraryFragment();
            adapter.addFrag(fragment,itineraryDateList.get(i),"itinerarayFragment");
        }
        viewPager.setAdapter(adapter);
        // The tabs are linked again after the new adapter is set, so their titles follow the new
        // pages.
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Returns true as soon as any disabled-module row for the event has "Real Time Q&A" in column
     * 3; returns false when there are no rows.
     */
    private boolean checkIsLiveQuestionDisable(String selectedEventId){

        boolean isDisable = false;
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        Cursor disableCursor = eventDBAdapter.getDisableModuleRowByEventId(selectedEventId);
        if (disableCursor.moveToFirst()) {
            do {
                if (disableCursor.getString(3).equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }
            } while (disableCursor.moveToNext());
        }

        disableCursor.close();
        eventDBAdapter.close();
        return isDisable;
    }

}
