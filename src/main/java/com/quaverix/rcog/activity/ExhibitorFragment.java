/*
 * Shows the exhibitors of one event in a sticky-header list built from the local database, and
 * fetches them over the network when none are stored or the user pulls to refresh. A fetch runs in
 * three steps, chained through one broadcast receiver: the exhibitor request reply is handed to
 * the storage service, a successful store starts the appointment request, and the appointment
 * reply updates stored dates before the list is rebuilt. The two database adapters are opened in
 * onCreate and closed in onDestroy, and every list build reads through them. The receiver is
 * registered for all three actions in onCreate and removed in onDestroy.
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

public class ExhibitorFragment  extends Fragment {
    private final static String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    protected RecyclerView exhibitorRecyclerView;
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;
    protected ProgressBar exhibitorLoadingProgress;
    private TextView textViewEmptyExhibitorList;
    private String selectedEventId;
    private Context mContext;
    private Tracker mTracker;
    ResponseReceiver mResponseReceiver;
    /**
     * selectedAttendeeId is static, so it is shared by every instance: getAppointmentInfo sends
     * whatever value the most recently created fragment stored in onCreate.
     */
    public static String result, selectedAttendeeId;
    /**
     * Both database adapters are opened by openDB in onCreate and closed by closeDB in onDestroy,
     * so attachAdapter can only read them between those two calls.
     */
    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for starting services, showing toasts and opening the
        // databases, and the same context is used again in onDestroy to unregister the receiver.
        mContext = getActivity().getApplicationContext();
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        Bundle args = getArguments();
        // getArguments() is used without a null check, so this fragment must be created with an
        // arguments Bundle or onCreate throws a NullPointerException.
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("attendee_id");

        // Create intent filters that respond to the exhibitor request, storage and appointment services
        IntentFilter mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_EXHIBITOR");
        // One receiver listens on all three actions and tells them apart by action name in
        // onReceive; the single unregister call in onDestroy removes it from every filter.
        IntentFilter mStoreExhibitorIntentFilter = new IntentFilter("com.quaverix.event.STORE_EXHIBITOR_INFO");
        IntentFilter mGetAppointmentFilter = new IntentFilter("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT");
        // Instantiate a new ResponseReceiver
        mResponseReceiver = new ResponseReceiver();
        // Register ResponseReceiver
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreExhibitorIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetAppointmentFilter);

        //init database
        openDB();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start with initialAttach true, so each return to the foreground with no
        // stored exhibitors for the event starts a new network fetch.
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
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exhibitor_fragment, container, false);
        //create textview while empty list
        textViewEmptyExhibitorList = (TextView) rootView.findViewById(R.id.empty_exhibitor_list_tv);
        textViewEmptyExhibitorList.setText(getResources().getString(R.string.empty_exhibitor_list));

        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        exhibitorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // check the internet connection available or not
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    // call swipe refresh
                    exhibitorSwipeRefreshLayout.setRefreshing(true);
                    // The empty-list message is hidden while loading; the receiver shows it again
                    // if the reply turns out to be empty or unusable.
                    textViewEmptyExhibitorList.setVisibility(View.GONE);
                    // The spinner started above is stopped only when the broadcast chain finishes
                    // or fails in ResponseReceiver.
                    requestExhibitor();
                } else {
                    // no network
                    // complete refresh animation
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Get the RecyclerView and give it a sticky header layout manager
        exhibitorRecyclerView = (RecyclerView) rootView.findViewById(R.id.exhibitor_recycle_view);
        // The layout manager is set here but the adapter only arrives later, when attachAdapter
        // finds at least one exhibitor.
        exhibitorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        //progress bar on loading
        exhibitorLoadingProgress = (ProgressBar) rootView.findViewById(R.id.exhibitor_progress_view);
        // The string "null" marks that no theme colour is set; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException if it is not a colour string
        // such as "#RRGGBB".
        if (!EventDetailActivity.themeColor.equals("null")) {
            exhibitorLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);

        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The reply is not returned here; it arrives later as a GET_EXHIBITOR broadcast and is handled
     * in ResponseReceiver.
     */
    private void requestExhibitor() {
        // start service to request exhibitor info
        Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
        mLoginRequestIntent.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mLoginRequestIntent);
    }


    /**
     * Called once from onCreate; each open must be matched by the close in closeDB.
     */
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

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Stops only the swipe spinner; callers hide the separate loading progress bar themselves
     * where needed.
     */
    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * With initialAttach true and no stored rows, this starts a fetch instead of building a list;
     * with initialAttach false it never fetches. For example, after an appointment reply with zero
     * stored rows, the else branch runs, collects nothing and shows the empty-list message.
     */
    private void attachAdapter(boolean initialAttach) {
        // exhibitor list for the adapter
        ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<LocalVariable.exhibitorObj>();
        // get the exhibitor rows of the selected event
        Cursor exhibitorEventCursor = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);
        // The event cursor is closed here in the fetch branch and at the end of the else branch,
        // so each path closes it exactly once.
        if ((exhibitorEventCursor.getCount() == 0) && initialAttach) {
            exhibitorEventCursor.close();
            // check the internet connection available or not
            if (LocalUtil.isNetworkAvailable(mContext)) {
                exhibitorLoadingProgress.setVisibility(View.VISIBLE);
                exhibitorSwipeRefreshLayout.setRefreshing(true);
                requestExhibitor();
            } else {
                // no network
                // complete refresh animation
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Every variable is reassigned from the current row before each add, so values never
            // carry over from one exhibitor to the next.
            String companyName = "";
            String companyDescription = "";
            String companyId = "";
            String companyLogo = "";
            String appointmentTime = "";
            //get exhibitor type info
            String type = "";
            String typeId = "";
            String typeOrder = "";
            String country = "null";
            String address = "null";
            String phoneNumber = "null";
            String fax = "null";
            String email = "null";
            String postCode = "null";
            String attachment = "null";

            if (exhibitorEventCursor.moveToFirst()) {
                do {
                    // Column 1 of the event-exhibitor row holds the exhibitor id, which is the key
                    // into the exhibitor table.
                    String exhibitorId = exhibitorEventCursor.getString(1);
                    //get the exhibitor info by exhibitor id
                    Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
                    // Event rows with no matching exhibitor row are skipped without any message,
                    // so the list can be shorter than the event cursor.
                    if (exhibitorCursor.moveToFirst()) {
                        // Column positions are fixed: 1 id, 2 name, 3 description, 4 logo, 5 to 10
                        // country through post code, 11 appointment time, 12 attachment, 13 to 15
                        // type, type id and type order. Changing the table's column order would
                        // silently move these values into the wrong fields.
                        companyName = exhibitorCursor.getString(2);
                        companyDescription = exhibitorCursor.getString(3);
                        companyId = exhibitorCursor.getString(1);
                        companyLogo = exhibitorCursor.getString(4);
                        appointmentTime = exhibitorCursor.getString(11);
                        type = exhibitorCursor.getString(13);
                        typeId = exhibitorCursor.getString(14);
                        typeOrder = exhibitorCursor.getString(15);
                        country = exhibitorCursor.getString(5);
                        address = exhibitorCursor.getString(6);
                        phoneNumber = exhibitorCursor.getString(7);
                        fax = exhibitorCursor.getString(8);
                        email = exhibitorCursor.getString(9);
                        postCode = exhibitorCursor.getString(10);
                        attachment = exhibitorCursor.getString(12);
                        exhibitorObjs.add(new LocalVariable.exhibitorObj(companyName, companyDescription, companyId, companyLogo, appointmentTime, type, typeId, typeOrder, country, address, phoneNumber, fax, email, postCode, attachment, selectedEventId));
                    }
                    exhibitorCursor.close();
                } while (exhibitorEventCursor.moveToNext());
            }
            if (exhibitorObjs.size() > 0) {
                // Sorting with the CompareTypeOrder comparator happens before the adapter gets the
                // list, so the adapter sees the exhibitors in comparator order.
                Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareTypeOrder(false));

                // Set the adapter
                ExhibitorAdapter2 mAdapter = new ExhibitorAdapter2();
                mAdapter.setExhibitors(exhibitorObjs);
                mAdapter.setmContext(mContext);
                mAdapter.setSelectedEventId(selectedEventId);
                if (!EventDetailActivity.themeColor.equals("null")) {
                    mAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
                }
                exhibitorRecyclerView.setAdapter(mAdapter);
            } else {
                textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
            }
            exhibitorEventCursor.close();
        }
    }


    /**
     * Handles the three replies of the fetch chain in order: exhibitor data, storage result, then
     * appointment dates. Every failure path stops the swipe spinner.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("quaverix.com.miceapp.GET_EXHIBITOR")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // Transition the string into JSON object
                    LocalVariable.exhibitorInfo = "";
                    JSONObject object = new JSONObject(result);
                    try {
                        // The outer catch covers a reply that is not JSON at all and is shown as a
                        // time-out toast. The inner catch covers a missing or non-object "data".
                        // For example, {"data":{}} has length 0 and shows the empty message, while
                        // {"data":[]} makes getJSONObject throw and reaches the inner catch with
                        // the same result.
                        JSONObject JSONdata = object.getJSONObject("data");
                        if (JSONdata.length() > 0) {
                            // store the received exhibitor info to db
                            storeExhibitorInfo(result);
                        } else {
                            onRefreshComplete();
                            exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // no exhibitor data in the response
                        //complete refresh animation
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
                String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Only the exact string "store_success" continues the chain; any other storage
                // result ends it with the empty-list message.
                if (result.equals("store_success")) {
                    //request exhibitor appointment
                    getAppointmentInfo();

                } else {
                    //complete refresh animation
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT")) {
                // The appointment reply is read from the same extra key as the exhibitor reply.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject object = new JSONObject(result);
                    // A separate adapter is opened for the appointment updates and closed once
                    // the reply has been processed.
                    ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(mContext);
                    exhibitorDBAdapter.open();
                    try {
                        JSONArray dataArray = object.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Each array element must have "event_exhibitor_id" and "date_time".
                            // If one lacks either key, the exception stops the loop at that
                            // element, but updates already made to earlier elements stay in the
                            // database.
                            String exhibitorId = dataArray.getJSONObject(i).getString("event_exhibitor_id");
                            String date_time = dataArray.getJSONObject(i).getString("date_time");
                            //update local database
                            Cursor cursor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(exhibitorId);
                            if (cursor.moveToFirst()) {
                                // Column 0 is the table row id, which updateExhibitorAppointDate
                                // uses to find the row.
                                long rowId = cursor.getLong(0);
                                exhibitorDBAdapter.updateExhibitorAppointDate(rowId, date_time);
                            }
                            cursor.close();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached whether or not the array parse failed. If the reply itself is not
                    // JSON, the adapter is never opened, because the outer catch fires first.
                    exhibitorDBAdapter.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //refresh exhibitor list
                attachAdapter(false);
                //complete refresh animation
                onRefreshComplete();
                // This branch always ends by rebuilding the list with attachAdapter(false), which
                // cannot start another fetch, and then stopping both the spinner and the progress
                // bar, even when the reply failed to parse.
                exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The raw reply is kept in the static LocalVariable.exhibitorInfo and also sent under the
     * "type" extra. The storage outcome comes back as a STORE_EXHIBITOR_INFO broadcast.
     */
    private void storeExhibitorInfo(String result) {
        Intent mStoreExhibitorInfoIntent = new Intent(mContext, StorageService.class);
        mStoreExhibitorInfoIntent.setAction("com.quaverix.event.storeExhibitorInfo");
        LocalVariable.exhibitorInfo = result;
        mStoreExhibitorInfoIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mStoreExhibitorInfoIntent.putExtra("type", LocalVariable.exhibitorInfo);
        mContext.startService(mStoreExhibitorInfoIntent);
    }

    /**
     * Sends the event id and the static attendee id; the reply arrives as a
     * GET_EXHIBITOR_APPOINTMENT broadcast, which updates stored dates and rebuilds the list.
     */
    private void getAppointmentInfo() {
        //start service to get appointment date
        Intent mRequestAppointmentIntent = new Intent(mContext, HttpRequestService.class);
        mRequestAppointmentIntent.setAction("com.quaverix.event.get_event_exhibitor_appointment");
        mRequestAppointmentIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mRequestAppointmentIntent.putExtra("attendee_id", selectedAttendeeId);
        mContext.startService(mRequestAppointmentIntent);
    }

}
