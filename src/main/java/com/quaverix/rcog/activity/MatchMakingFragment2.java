/*
 * Shows the attendees of one event for match making and lets the user ask one of them for a common
 * free time slot and an appointment. Attendees are read from the local database in attachAdapter.
 * When that table is empty on start, a request goes to HttpRequestService, whose reply arrives as
 * a local broadcast and is handed to StorageService; the storage reply then triggers a second read
 * from the database. Time slot replies are grouped by date into a dialog with a pager and dot
 * indicator. Static fields share the dialog's send button, the dots and the chosen slot and
 * attendee with static methods that can be called without an instance.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quaverix.rcog.storage.MatchAttendeeDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers its broadcast receiver for the whole fragment lifetime, from onCreate to onDestroy, so
 * replies to requests are caught even when the view is being rebuilt.
 */
public class MatchMakingFragment2 extends Fragment {

    /**
     * Column count used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Bundle key under which the layout manager type is saved in onSaveInstanceState and read back
     * in setupUI.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    /**
     * Holds the application context rather than the activity, and is static so updateSendLayout
     * can reach it without an instance.
     */
    static Context mContext;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    TextView textViewEmptyAttendee;
    ProgressBar progressBar;
    MatchMakingMainAdapter adapter;
    SearchView searchView;
    /**
     * Set each time the time slot dialog is built, disabled there, enabled by updateSendLayout and
     * cleared in onDestroy; updateSendLayout needs it non-null.
     */
    static LinearLayout sendLayout;
    /**
     * Number of indicator dots, equal to the number of distinct dates in the last time slot reply.
     */
    private static int dotsCount;
    /**
     * One dot per date, indexed by pager position; rebuilt by setupIndicator and cleared in
     * onDestroy.
     */
    private static ImageView[] dots;
    /**
     * True from the search icon click until the search view loses focus; while true, typing
     * filters the list and pull to refresh is disabled.
     */
    boolean isSearchMode = false;

    /**
     * Full sorted list from the database; filtering always starts from it, so removing characters
     * from the query widens the result again.
     */
    private ArrayList<LocalVariable.matchMakingAttendeeObj> matchMakingAttendeeObjs;

    /**
     * Both ids come from the fragment arguments; the event id keys the database query and every
     * request, and the attendee id is sent as the requester.
     */
    String selectedEventId;
    String selectedAttendeeId;

    private ResponseReceiver mResponseReceiver;
    /**
     * Not assigned in this class; the send button only acts when it is non-null.
     */
    public static LocalVariable.matchMakingCommonTimeSlot selectedTimeSlot;
    /**
     * Not assigned in this class; createNewAppointment sends nothing while it is null.
     */
    public static LocalVariable.matchMakingAttendeeObj selectedMatchMakingAttendeeObj;

    private Tracker mTracker;

    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;

    /**
     * Saved in the instance state bundle, so the chosen layout survives recreation.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * The arguments must carry both ids under these keys; one receiver is registered for all four
     * actions and onReceive tells them apart by action.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        IntentFilter mStatusIntentFilter = new IntentFilter("com.quaverix.event.GET_MATCH_AMKING_ATTENDEES");
        IntentFilter mGetCommonTimeSlotFilter = new IntentFilter("com.quaverix.event.GET_COMMON_TIME_SLOT");
        IntentFilter mStoreSpeakerIntentFilter = new IntentFilter("com.quaverix.event.STORE_MATCH_MAKING_ATTENDEES_INFO");
        IntentFilter mSubmitAppointmentFilter = new IntentFilter("com.quaverix.event.SUBMIT_MATCH_MAKING_APPOINTMENT");
        // One instance for every filter, so the single unregister call in onDestroy removes all
        // four registrations.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mStoreSpeakerIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mGetCommonTimeSlotFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mSubmitAppointmentFilter);
    }

    /**
     * The views must be looked up before setupUI runs, because it tints the progress bar and
     * configures the refresh layout and recycler view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.match_making_fragment_2,
                container, false);

        // Without this call onCreateOptionsMenu is never invoked and the search item does not
        // appear.
        setHasOptionsMenu(true);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.match_making_2_swipe_refresh);
        progressBar = (ProgressBar) rootView.findViewById(R.id.match_making_2_progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.match_making_2_recycle_view);
        textViewEmptyAttendee = (TextView) rootView.findViewById(R.id.match_making_2_empty_attendee_text_view);

        setupUI(savedInstanceState);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // Opening search shows the full list again, scrolls to the top and turns off pull to
        // refresh, which would otherwise reload and replace the list being filtered.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isSearchMode = true;
                if(adapter != null) {
                    adapter.animateTo(matchMakingAttendeeObjs);
                    recyclerView.scrollToPosition(0);
                    refreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

        // Returning false leaves submit to the default handling; filtering happens on each text
        // change instead.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters the whole stored list, not the previous result; for
                // example typing "an" and then deleting the "n" goes back to every attendee
                // matching "a".
                if(isSearchMode) {
                    if(adapter != null) {
                        final List<LocalVariable.matchMakingAttendeeObj> filteredList = filter(matchMakingAttendeeObjs, newText);
                        adapter.animateTo(filteredList);
                        recyclerView.scrollToPosition(0);
                    }
                }
                return true;
            }
        });

        // Losing focus ends search mode, collapses the search field and turns pull to refresh back
        // on.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    isSearchMode = false;
                    searchItem.collapseActionView();
                    refreshLayout.setEnabled(!isSearchMode);
                }
            }
        });
    }

    /**
     * Hides the search item while the navigation drawer is open; it reads static fields of
     * EventDetailActivity, which must already be set.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Lowercases the query and each attendee's full name, company and title, and keeps attendees
     * in input order when any of the three contains it. An empty query matches every field, so it
     * returns everyone except attendees whose three fields all read "null".
     */
    private List<LocalVariable.matchMakingAttendeeObj> filter(List<LocalVariable.matchMakingAttendeeObj> matchMakingAttendeeObjList, String query) {
        query = query.toLowerCase();

        final List<LocalVariable.matchMakingAttendeeObj> filteredAttendeeList = new ArrayList<>();
        for (LocalVariable.matchMakingAttendeeObj matchMakingAttendeeObj: matchMakingAttendeeObjList) {
            final String attendeeName = LocalUtil.getFullName(matchMakingAttendeeObj.salutation, matchMakingAttendeeObj.firstName, matchMakingAttendeeObj.middleName, matchMakingAttendeeObj.lastName).toLowerCase().trim();
            final String attendeeCompany = matchMakingAttendeeObj.companyName.toLowerCase().trim();
            final String attendeePosition = matchMakingAttendeeObj.title.toLowerCase().trim();

            if(checkContainString(query, attendeeName, attendeeCompany, attendeePosition)) {
                filteredAttendeeList.add(matchMakingAttendeeObj);
            }
        }
        return filteredAttendeeList;
    }

    /**
     * A field whose text is exactly "null" is skipped, so the query "nu" does not match an
     * attendee only because the company reads "null".
     */
    private boolean checkContainString(String query, String attendeeName, String attendeeCompany, String attendeePosition) {
        return (!attendeeName.equals("null") && attendeeName.contains(query)) ||
                (!attendeeCompany.equals("null") && attendeeCompany.contains(query)) ||
                (!attendeePosition.equals("null") && attendeePosition.contains(query));
    }

    /**
     * Stores the current layout type so setupUI can restore grid or linear after the fragment is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs on every start, so returning to the screen re-reads the database; the network is only
     * asked when the table is empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        attachAdapter(true);
    }

    /**
     * Sends a screen view hit with a fixed screen name on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("MatchMakingFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Unregisters the receiver from all four actions and drops the static dialog views so they no
     * longer point into this fragment's dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mResponseReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        }
        sendLayout = null;
        dots = null;
    }

    /**
     * Tints the progress bar with the activity's theme color unless that text is "null";
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
     * color without "#".
     */
    private void setupUI(Bundle savedInstanceState) {
        if(!EventDetailActivity.themeColor.equals("null")) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(mContext, R.color.base_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        refreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        // With a network, hides the empty text and starts a request; the spinner keeps running
        // until the receiver calls onRefreshComplete. Without one, it stops the spinner at once
        // and shows a toast.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    refreshLayout.setRefreshing(true);
                    textViewEmptyAttendee.setVisibility(View.GONE);
                    requestMatchMakingAttendee();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Replaced right after by setRecyclerViewLayoutManager, which builds the manager for the
        // restored type.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // A fresh start has no saved state, so the type falls back to linear.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    /**
     * Carries the first fully visible position over to the new manager; the cast works for both
     * types because GridLayoutManager extends LinearLayoutManager. The first call finds no manager
     * and scrolls to 0.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {

        int scrollPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Only stops the swipe spinner; the separate progress bar is hidden by the receiver.
     */
    private void onRefreshComplete() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * isInitial is true only from onStart. After a storage success it is false, so an empty table
     * then shows the empty text instead of sending a new request, which would otherwise repeat the
     * fetch, store and reload loop.
     */
    private void attachAdapter(boolean isInitial) {
        //retrieve attendee
        MatchAttendeeDBAdapter matchAttendeeDBAdapter = new MatchAttendeeDBAdapter(mContext);
        matchAttendeeDBAdapter.open();

        matchMakingAttendeeObjs = new ArrayList<>();
        final Cursor matchAttendeeCursor = matchAttendeeDBAdapter.getMatchAttendeeRowByEventId(selectedEventId);
        // On an empty table at start no adapter is set here; the list appears after the store and
        // reload round trip.
        if(matchAttendeeCursor.getCount() == 0 && isInitial) {
            if(LocalUtil.isNetworkAvailable(mContext)) {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                requestMatchMakingAttendee();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if(matchAttendeeCursor.moveToFirst()) {
                do {
                    // Column 9 is passed second and columns 3 to 8 follow, so this order must
                    // track both the table's column order and the constructor's parameter order.
                    final LocalVariable.matchMakingAttendeeObj matchMakingAttendeeObj = new LocalVariable.matchMakingAttendeeObj(
                            matchAttendeeCursor.getString(1),
                            matchAttendeeCursor.getString(9),
                            matchAttendeeCursor.getString(3),
                            matchAttendeeCursor.getString(4),
                            matchAttendeeCursor.getString(5),
                            matchAttendeeCursor.getString(6),
                            matchAttendeeCursor.getString(7),
                            matchAttendeeCursor.getString(8),
                            matchAttendeeCursor.getString(10),
                            matchAttendeeCursor.getString(11),
                            matchAttendeeCursor.getString(12),
                            matchAttendeeCursor.getString(13));

                    matchMakingAttendeeObjs.add(matchMakingAttendeeObj);
                } while(matchAttendeeCursor.moveToNext());
            }

            // A new adapter replaces any earlier one each time, and the search listeners use
            // whichever adapter is current.
            if(matchMakingAttendeeObjs.size() > 0) {
                Collections.sort(matchMakingAttendeeObjs, new LocalVariable.matchMakingAttendeeObj.CompareName(true));
                adapter = new MatchMakingMainAdapter(matchMakingAttendeeObjs, selectedEventId, getActivity(), selectedAttendeeId);
                recyclerView.setAdapter(adapter);
            } else {
                textViewEmptyAttendee.setVisibility(View.VISIBLE);
            }

        }
        // The cursor and the database are closed on every path, including the network branch where
        // no rows were read.
        matchAttendeeCursor.close();
        matchAttendeeDBAdapter.close();
    }

    /**
     * Fire and forget; the reply comes back as the attendee broadcast handled in ResponseReceiver.
     */
    private void requestMatchMakingAttendee() {
        final Intent mRequestIntent = new Intent(mContext, HttpRequestService.class);
        mRequestIntent.setAction("get_match_making_attendee");

        mRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mRequestIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

        mContext.startService(mRequestIntent);
    }

    /**
     * The reply text goes to StorageService through the static LocalVariable.matchMakingInfo
     * rather than an intent extra, so that field must still hold it when the service runs; the
     * outcome returns as the store broadcast.
     */
    private void storeMatchMakingAttendeeDetail(String result) {

        Intent mStoreMatchMakingInfoIntent = new Intent(mContext, StorageService.class);
        mStoreMatchMakingInfoIntent.setAction("com.micapps.event.storeMatchMakingAttendee");

        LocalVariable.matchMakingInfo = result;

        mStoreMatchMakingInfoIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mStoreMatchMakingInfoIntent);
    }

    /**
     * Static and given the caller's context, which shadows the field, so it can be used without a
     * fragment instance. The reply arrives as the time slot broadcast and is handled by whichever
     * receiver is registered.
     */
    public static void matchMakingGetTimeSlot(String requesterId, String receiverId, String eventId, Context mContext) {

        if(LocalUtil.isNetworkAvailable(mContext)) {
            final Intent matchMakingGetTimeSlotIntent = new Intent(mContext, HttpRequestService.class);
            matchMakingGetTimeSlotIntent.setAction("get_common_free_time_slot");

            matchMakingGetTimeSlotIntent.putExtra("requestor", requesterId);
            matchMakingGetTimeSlotIntent.putExtra("receiver", receiverId);
            matchMakingGetTimeSlotIntent.putExtra("event_id", eventId);

            mContext.startService(matchMakingGetTimeSlotIntent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts the reply only when "code" reads "200"; org.json's getString turns a numeric 200
     * into the same text. Slots are grouped by date, and dateList keeps each date once in first
     * seen order. For example dates A, B, A give dateList [A, B], with two slots under A and one
     * under B. A missing key throws JSONException, which is caught and logged without a dialog or
     * toast.
     */
    private void showCommonTimeSlot(String result) {

        HashMap<String,  ArrayList<LocalVariable.matchMakingCommonTimeSlot>> timeSlotMap = new HashMap<>();
        ArrayList<String> dateList = new ArrayList<>();

        try {
            JSONObject resultObj = new JSONObject(result);
            if(resultObj.getString("code").equals("200")) {
                JSONArray dataArray = resultObj.getJSONArray("data");

                for (int i = 0; i < dataArray.length(); i++) {
                    if(!timeSlotMap.containsKey(dataArray.getJSONObject(i).getString("date"))) {
                        timeSlotMap.put(dataArray.getJSONObject(i).getString("date"), new ArrayList<LocalVariable.matchMakingCommonTimeSlot>());
                    }

                    if(!dateList.contains(dataArray.getJSONObject(i).getString("date"))) {
                        dateList.add(dataArray.getJSONObject(i).getString("date"));
                    }

                    LocalVariable.matchMakingCommonTimeSlot matchMakingCommonTimeSlot = new LocalVariable.matchMakingCommonTimeSlot(
                            dataArray.getJSONObject(i).getString("id"),
                            dataArray.getJSONObject(i).getString("event_id"),
                            dataArray.getJSONObject(i).getString("date"),
                            dataArray.getJSONObject(i).getString("start_time"),
                            dataArray.getJSONObject(i).getString("end_time"),
                            dataArray.getJSONObject(i).getString("description"),
                            dataArray.getJSONObject(i).getString("status")
                    );

                    if(timeSlotMap.containsKey(matchMakingCommonTimeSlot.date)) {
                        ArrayList<LocalVariable.matchMakingCommonTimeSlot> timeSlots = timeSlotMap.get(matchMakingCommonTimeSlot.date);
                        timeSlots.add(matchMakingCommonTimeSlot);
                        timeSlotMap.put(matchMakingCommonTimeSlot.date, timeSlots);
                    }
                }

                displayTimeSlotPopUp(timeSlotMap, dateList);

            } else {
                Toast.makeText(mContext, mContext.getString(R.string.error_get_common_time_slot),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The send button starts disabled and the indicator gets one dot per date. The send click only
     * acts once selectedTimeSlot is set, and then submits and closes the dialog.
     */
    private void displayTimeSlotPopUp(final HashMap<String,  ArrayList<LocalVariable.matchMakingCommonTimeSlot>> timeSlotMap, final ArrayList<String> dateList) {

        final View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_social_matching_time_slot_detail, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);

        sendLayout = (LinearLayout) promptsView.findViewById(R.id.pop_match_time_slot_action_layout);
        sendLayout.setEnabled(false);

        LinearLayout linearLayoutDot = (LinearLayout) promptsView.findViewById(R.id.match_making_view_pager_count_dots);
        ViewPager viewPager = (ViewPager) promptsView.findViewById(R.id.match_making_time_slot_pager);
        MatchMakingTimeSlotPopUpPagerAdapter adapter = new MatchMakingTimeSlotPopUpPagerAdapter(mContext, timeSlotMap, dateList, getActivity());
        // Rebuilds the static dots array for this dialog, with the first dot already highlighted.
        setupIndicator(linearLayoutDot, dateList, mContext);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                // Resets every dot and then highlights the selected one; position must be below
                // dotsCount, so the pager must not have more pages than dateList has dates.
                for(int i = 0; i < dotsCount; i++){
                    dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonselecteditem_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The click listener is attached after create so it can dismiss this exact dialog.
        alertDialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedTimeSlot != null) {
                    createNewAppointment();
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Needs both static selections; selectedTimeSlot is already checked by the send click. The
     * reply comes as the submit broadcast.
     */
    private void createNewAppointment() {

        if(selectedMatchMakingAttendeeObj != null) {

            final Intent mRequestIntent = new Intent(mContext, HttpRequestService.class);
            mRequestIntent.setAction("submit_match_making");

            mRequestIntent.putExtra("requestor_id", selectedAttendeeId);
            mRequestIntent.putExtra("receiver_id", selectedMatchMakingAttendeeObj.id);
            mRequestIntent.putExtra("schedule_id", selectedTimeSlot.timeSlotId);
            mRequestIntent.putExtra("type", "online-diary");
            mRequestIntent.putExtra("event_id", selectedEventId);

            mContext.startService(mRequestIntent);
        }
    }

    /**
     * Static so other code can enable the dialog's send button; it needs a dialog built since the
     * last onDestroy, or sendLayout is null. The theme color applies unless it reads "null",
     * otherwise forest green.
     */
    public static void updateSendLayout() {
        if(!EventDetailActivity.themeColor.equals("null")) {
            sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
        }

        sendLayout.setEnabled(true);
    }

    /**
     * For three dates it adds three dots with 4 pixel side margins and highlights the first; with
     * no dates it adds none and the length check skips the highlight.
     */
    private static void setupIndicator(LinearLayout pager_indicator, ArrayList<String> dateList, Context mContext){

        dotsCount = dateList.size();
        dots = new ImageView[dotsCount];

        for(int i = 0; i < dotsCount; i++){
            dots[i] = new ImageView(mContext);
            dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        if(dots.length > 0)
            dots[0].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selecteditem_dot));
    }

    /**
     * Inner class, so each branch works directly on this fragment's views and methods.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A "no_network_available" reply stops both spinners and shows a toast; any other
            // reply clears the shared info and is passed to storage.
            if(intent.getAction().equals("com.quaverix.event.GET_MATCH_AMKING_ATTENDEES")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                if(result.equals("no_network_available")) {
                    progressBar.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    Toast.makeText(mContext, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    LocalVariable.matchMakingInfo = "";
                    storeMatchMakingAttendeeDetail(result);
                }
            } else if(intent.getAction().equals("com.quaverix.event.STORE_MATCH_MAKING_ATTENDEES_INFO")) {
                // On "store_success" the table is re-read with isInitial false; any other result
                // hides the spinners and shows the empty text.
                String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");

                if(result.equals("store_success")) {
                    progressBar.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    attachAdapter(false);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptyAttendee.setVisibility(View.VISIBLE);
                }
            } else if(intent.getAction().equals("com.quaverix.event.GET_COMMON_TIME_SLOT")) {
                // Time slot replies other than "no_network_available" go to showCommonTimeSlot,
                // which builds and shows the dialog.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                if(result.equals("no_network_available")) {
                    Toast.makeText(mContext, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    showCommonTimeSlot(result);
                }
            } else if(intent.getAction().equals("com.quaverix.event.SUBMIT_MATCH_MAKING_APPOINTMENT")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
            }
        }
    }
}
