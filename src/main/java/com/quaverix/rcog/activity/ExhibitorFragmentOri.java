/*
 * Shows the exhibitors of one event from the local database, grouped under sticky headers, and
 * fills that database from the network when it has nothing for the event. A download runs as a
 * chain: requestExhibitor starts HttpRequestService, the receiver's GET_EXHIBITOR branch hands the
 * response to StorageService, the STORE_EXHIBITOR_INFO branch then requests appointments, and the
 * GET_EXHIBITOR_APPOINTMENT branch writes appointment times to the database and rebuilds the list.
 * Pull-to-refresh starts the same chain. The two database adapters and the receiver live from
 * onCreate to onDestroy, and onStart reads the database, so onCreate must run first.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.quaverix.rcog.storage.BoothDBAdapter;
import com.quaverix.rcog.storage.ExhibitorDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class ExhibitorFragmentOri extends Fragment {

    public static String result;
    /**
     * Static, so it is shared by every instance; it is set from the arguments in onCreate and sent
     * with the appointment request.
     */
    public static String selectedAttendeeId;
    protected RecyclerView exhibitorRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected ProgressBar exhibitorLoadingProgress;
    /**
     * Assigned only in setRecyclerViewLayoutManager, so it stays null until that method is called.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;
    /**
     * One receiver serves all three broadcast actions and tells them apart by action string.
     */
    ResponseReceiver mResponseReceiver;
    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    private String selectedEventId;
    private TextView textViewEmptyExhibitorList;
    private Context mContext;
    private Tracker mTracker;

    public ExhibitorFragmentOri() {
        // Required empty public constructor
    }


    /**
     * The two layouts that setRecyclerViewLayoutManager can install.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the broadcast manager, the services and the database
        // adapters, and the same context must be given when unregistering in onDestroy.
        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The fragment must be created with an arguments bundle; if it is null, the next line
        // throws.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("attendee_id");
        // Filters for the request and storage results
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "quaverix.com.miceapp.GET_EXHIBITOR");
        IntentFilter mStoreExhibitorIntentFilter = new IntentFilter(
                "com.quaverix.event.STORE_EXHIBITOR_INFO");
        IntentFilter mGetAppointmentFilter = new IntentFilter(
                "com.quaverix.event.GET_EXHIBITOR_APPOINTMENT");
        mResponseReceiver = new ResponseReceiver();

        // Register the broadcast receiver
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mStoreExhibitorIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver,
                mGetAppointmentFilter);

        // Opened here so the adapters already exist when onStart calls attachAdapter.
        openDB();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: with an empty table it starts a download, otherwise it rebuilds the
        // list from the database.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("ExhibitorFragmentOri");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, the adapters are closed and no broadcast reaches this fragment, so a
        // download finishing later updates the database but not this list.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.exhibitor_fragment, container, false);
        textViewEmptyExhibitorList = (TextView) rootView.findViewById(R.id.empty_exhibitor_list_tv);
        textViewEmptyExhibitorList.setText(getResources().getString(R.string.empty_exhibitor_list));
        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        exhibitorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is attempted only with a network; without one the spinner is stopped
                // at once and a toast explains why.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    exhibitorSwipeRefreshLayout.setRefreshing(true);
                    // The empty-list message is hidden while downloading; each failure branch in
                    // the receiver shows it again.
                    textViewEmptyExhibitorList.setVisibility(View.GONE);
                    requestExhibitor();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        exhibitorRecyclerView = (RecyclerView) rootView.findViewById(R.id.exhibitor_recycle_view);
        // The sticky-header manager is set directly here, not through
        // setRecyclerViewLayoutManager.
        exhibitorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());

        exhibitorLoadingProgress = (ProgressBar) rootView.findViewById(R.id.exhibitor_progress_view);
        // The theme color is a string, and the literal "null" means no color is set; any other
        // value must be a format Color.parseColor accepts, or it throws.
        if (!EventDetailActivity.themeColor.equals("null")) {
            exhibitorLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        return rootView;
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Defaults to the top when no manager is set yet, so the new manager starts at item 0.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (exhibitorRecyclerView.getLayoutManager() != null) {
            // The cast works for both managers this method installs, because GridLayoutManager
            // extends LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) exhibitorRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // SPAN_COUNT gives a two-column grid.
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Not reached with the two enum values; it keeps mLayoutManager assigned if another
            // value is ever added.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        exhibitorRecyclerView.setLayoutManager(mLayoutManager);
        exhibitorRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void requestExhibitor() {
        // Starts the first step of the download chain; the result comes back as a GET_EXHIBITOR
        // broadcast.
        Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
        mLoginRequestIntent.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mLoginRequestIntent);
    }

    private void openDB() {
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
    }

    private void closeDB() {
        exhibitorDB.close();
        boothDB.close();
    }

    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds the list by reading the event's exhibitor link rows and then looking up each
     * exhibitor row by its id. initialAttach true is used from onStart so that an empty table
     * starts a download; the receiver passes false after a download so an empty table shows the
     * empty message instead of requesting again. For example, zero link rows with initialAttach
     * false skip the loop, leave the list empty and show the empty text.
     */
    private void attachAdapter(boolean initialAttach) {
        ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();
        Cursor exhibitorEventCursor = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);
        if (exhibitorEventCursor.getCount() == 0 && initialAttach) {
            // Closed here because this branch never reads the cursor; the else branch closes it
            // after its loop.
            exhibitorEventCursor.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                exhibitorLoadingProgress.setVisibility(View.VISIBLE);
                exhibitorSwipeRefreshLayout.setRefreshing(true);
                requestExhibitor();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            // These locals are overwritten for each exhibitor found, so every object gets values
            // from its own row.
            String companyName = "", companyDescription = "", companyId = "", companyLogo = "", appointmentTime = "", type = "", typeId = "", typeOrder = "";
            if (exhibitorEventCursor.moveToFirst()) {
                do {
                    // Column 1 of a link row holds the exhibitor id used for the lookup.
                    String exhibitorId = exhibitorEventCursor.getString(1);
                    Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
                    // A link row with no matching exhibitor row is skipped without any message.
                    if (exhibitorCursor.moveToFirst()) {
                        // The column indices follow the exhibitor table's column order: 1 id, 2
                        // name, 3 description, 4 logo, 11 appointment time, 13 type, 14 type id,
                        // 15 type order. A change to that order breaks these reads.
                        companyName = exhibitorCursor.getString(2);
                        companyDescription = exhibitorCursor.getString(3);
                        companyId = exhibitorCursor.getString(1);
                        companyLogo = exhibitorCursor.getString(4);
                        appointmentTime = exhibitorCursor.getString(11);
                        type = exhibitorCursor.getString(13);
                        typeId = exhibitorCursor.getString(14);
                        typeOrder = exhibitorCursor.getString(15);
                        // The last eight arguments are the literal string "null", not Java null.
                        exhibitorObjs.add(new LocalVariable.exhibitorObj(companyName, companyDescription, companyId, companyLogo,
                                appointmentTime, type, typeId, typeOrder, "null", "null", "null", "null",
                                "null", "null", "null", "null"));
                    }
                    exhibitorCursor.close();
                } while (exhibitorEventCursor.moveToNext());
            }
            if (exhibitorObjs.size() > 0) {
                // Sorted by company name before display, whatever order the database returns.
                Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareExhibitorName(false));
                // Each call builds a new adapter and replaces the previous one, so a refresh
                // redraws the whole list.
                ExhibitorAdapter2 mAdapter = new ExhibitorAdapter2();
                mAdapter.setExhibitors(exhibitorObjs);
                mAdapter.setmContext(mContext);
                mAdapter.setSelectedEventId(selectedEventId);
                exhibitorRecyclerView.setAdapter(mAdapter);
            } else {
                // The empty message is shown but not hidden on the non-empty path; the refresh
                // listener hides it when a download starts.
                textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
            }
            // The cursor is closed here on this branch; the download branch above closes it first.
            exhibitorEventCursor.close();
        }
    }

    private void storeExhibitorInfo(String result) {
        Intent mStoreExhibitorInfoIntent = new Intent(mContext, StorageService.class);
        mStoreExhibitorInfoIntent.setAction("com.quaverix.event.storeExhibitorInfo");
        // The full response is kept in the static LocalVariable.exhibitorInfo and is also sent to
        // StorageService as the "type" extra.
        LocalVariable.exhibitorInfo = result;
        mStoreExhibitorInfoIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mStoreExhibitorInfoIntent.putExtra("type", LocalVariable.exhibitorInfo);
        mContext.startService(mStoreExhibitorInfoIntent);
    }

    private void getAppointmentInfo() {
        Intent mRequestAppointmentIntent = new Intent(mContext, HttpRequestService.class);
        mRequestAppointmentIntent.setAction("com.quaverix.event.get_event_exhibitor_appointment");
        mRequestAppointmentIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mRequestAppointmentIntent.putExtra("attendee_id", selectedAttendeeId);
        mContext.startService(mRequestAppointmentIntent);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the three registered actions, in the order the download chain produces
            // them.
            if (intent.getAction().equals("quaverix.com.miceapp.GET_EXHIBITOR")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // Cleared before parsing, so a failed parse leaves no earlier response behind.
                    LocalVariable.exhibitorInfo = "";
                    // The outer catch handles a response that is not JSON and reports it as a
                    // timeout; the inner catch handles valid JSON with no "data" object and shows
                    // the empty-list message.
                    JSONObject object = new JSONObject(result);
                    try {
                        JSONObject JSONdata = object.getJSONObject("data");
                        // An empty "data" object ends the chain here, while a non-empty one goes
                        // on to storage and keeps the spinner running.
                        if (JSONdata.length() > 0) {
                            storeExhibitorInfo(result);
                        } else {
                            onRefreshComplete();
                            exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        onRefreshComplete();
                        exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.event.STORE_EXHIBITOR_INFO")) {
                String storingResult = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Only the exact string "store_success" moves on to the appointment request; any
                // other value ends the chain with the empty message.
                if (storingResult.equals("store_success")) {
                    getAppointmentInfo();
                } else {
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject object = new JSONObject(result);
                    // A separate adapter instance is opened for these updates and closed after the
                    // loop, apart from the fragment's exhibitorDB.
                    ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(mContext);
                    exhibitorDBAdapter.open();
                    try {
                        // Each entry gives an exhibitor id and an appointment time; the matching
                        // row is found by that id and updated by its row id in column 0.
                        JSONArray dataArray = object.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            String exhibitorId = dataArray.getJSONObject(i).getString("event_exhibitor_id");
                            String date_time = dataArray.getJSONObject(i).getString("date_time");
                            Cursor cursor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(exhibitorId);
                            if (cursor.moveToFirst()) {
                                long rowId = cursor.getLong(0);
                                exhibitorDBAdapter.updateExhibitorAppointDate(rowId, date_time);
                            }
                            cursor.close();
                        }
                    } catch (JSONException e) {
                        // A parse error partway through leaves the updates from earlier entries in
                        // place.
                        e.printStackTrace();
                    }
                    exhibitorDBAdapter.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after JSON errors, so the list shows whatever was stored; passing
                // false stops an empty table from starting another download.
                attachAdapter(false);
                onRefreshComplete();
                exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
            }
        }
    }
}
