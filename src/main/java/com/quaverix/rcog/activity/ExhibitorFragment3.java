/*
 * Shows one event's exhibitors in a sticky-header list that is built from the local exhibitor
 * database. It also offers a name filter in the action bar and pull-to-refresh. On start it reads
 * the stored rows. When there are none, it starts a chain of service requests and handles the
 * broadcast replies in ResponseReceiver: fetched exhibitor JSON goes to a storage service, a
 * successful store triggers the appointment request, and the appointment reply is written to the
 * database before the list is rebuilt. The database adapters open in onCreate and close in
 * onDestroy, bracketing every read attachAdapter makes.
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
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Implements its own callback interface, so the adapter built in attachAdapter can report
 * exhibitor clicks back to this fragment.
 */
public class ExhibitorFragment3 extends Fragment implements ExhibitorFragmentInterface{

    private String selectedEventId;
    private FirebaseAnalytics firebaseAnalytics;
    ExhibitorAdapter2 mAdapter;
    boolean isSearchMode= false;
    /**
     * Full list read from the database; every search filter starts from this list, never from the
     * adapter's current contents.
     */
    ArrayList<LocalVariable.exhibitorObj> exhibitorObjs;
    SearchView searchView;
    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;
    /**
     * One instance is registered for all three actions in onCreate, and the single unregister in
     * onDestroy removes all three registrations.
     */
    ResponseReceiver mResponseReceiver;
    public static String result;
    /**
     * Static, so every instance sees the attendee id of the most recently created one; the
     * receiver passes it to the appointment request.
     */
    public static String selectedAttendeeId;
    private Tracker mTracker;
    private Context mContext;
    ExhibitorFragmentInterface exhibitorFragmentInterface;

    protected RecyclerView exhibitorRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;
    protected ProgressBar exhibitorLoadingProgress;
    private TextView textViewEmptyExhibitorList;

    protected LayoutManagerType mCurrentLayoutManagerType;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;


    private static enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        AnalyticsApplication application = (AnalyticsApplication) this.getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Arguments must be set; the event id and attendee id read here drive every request and
        // database query below.
        Bundle args = getArguments();

        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("attendee_id");
        IntentFilter mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_EXHIBITOR");
        final IntentFilter mStoreExhibitorIntentFilter = new IntentFilter("com.quaverix.event.STORE_EXHIBITOR_INFO");
        final IntentFilter mGetAppointmentFilter = new IntentFilter("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT");
        mResponseReceiver = new ResponseReceiver();
        // Registered through the application context in onCreate, so replies are handled from
        // creation until onDestroy, not only while the view is visible.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreExhibitorIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetAppointmentFilter);
        exhibitorFragmentInterface = this;
        // Opened here because onStart calls attachAdapter, which queries exhibitorDB before any
        // reply can arrive.
        openDB();
    }
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView =
                (SearchView) searchItem.getActionView();
        // Entering search resets the adapter to the full list, scrolls to the top and disables
        // pull-to-refresh while filtering.
        searchView.setOnSearchClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isSearchMode = true;
                        // mAdapter stays null when no stored exhibitors were found; then only the
                        // mode flag changes.
                        if (mAdapter != null) {
                            mAdapter.setExhibitors(exhibitorObjs);
                            exhibitorRecyclerView.scrollToPosition(0);
                            exhibitorSwipeRefreshLayout.setEnabled(!isSearchMode);
                        }
                    }
                });
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit handling to the SearchView, since
                        // filtering already happens on every text change.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each change filters the full exhibitorObjs, so deleting characters
                        // widens the result again; an empty query keeps every exhibitor because
                        // every string contains the empty string.
                        if (isSearchMode && mAdapter != null) {
                            List<LocalVariable.exhibitorObj> filteredExhibitorList = filter(exhibitorObjs, newText);
                            mAdapter.setExhibitors(filteredExhibitorList);
                            exhibitorRecyclerView.scrollToPosition(0);
                        }
                        return true;
                    }
                });
        searchView.setOnQueryTextFocusChangeListener(
                new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // through the item kept above: once another page replaces this
                            // one, the menu no longer holds it
                            searchItem.collapseActionView();
                            // Leaving search turns pull-to-refresh back on; the adapter keeps its
                            // last filtered list until the next search click resets it.
                            isSearchMode = false;
                            exhibitorSwipeRefreshLayout.setEnabled(!isSearchMode);
                        }
                    }
                });
    }
    /**
     * Case-insensitive substring match that keeps input order. For example, query "MED" becomes
     * "med" and keeps " Acme Medical " (compared as "acme medical") but drops "Globex". Only the
     * name is trimmed, not the query, so "med " would not match "acme medical".
     */
    private List<LocalVariable.exhibitorObj> filter(List<LocalVariable.exhibitorObj> exhibitorObjs, String query) {
        query = query.toLowerCase();
        final List<LocalVariable.exhibitorObj> filteredExhibitorObjs = new ArrayList<>();
        for (LocalVariable.exhibitorObj exhibitorObj1 : exhibitorObjs) {
            final String name = exhibitorObj1.exhibitorName.toLowerCase().trim();
            if (name.contains(query)) {
                filteredExhibitorObjs.add(exhibitorObj1);
            }
        }
        return filteredExhibitorObjs;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search action while the navigation drawer is open, reading
        // EventDetailActivity's static drawer fields.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the views that attachAdapter touches already exist; true
        // allows a network fetch when nothing is stored.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends one screen-view hit under this fixed name.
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
    public void submitSelectedExhibitorStatusInterface(LocalVariable.exhibitorObj e) {
        Bundle params = new Bundle();
        params.putString("exhibitor_id", e.exhibitorId);

        firebaseAnalytics.logEvent("exhibitor_click", params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exhibitor_fragment, container, false);
        // Without this, onCreateOptionsMenu is never called and the search action does not appear.
        setHasOptionsMenu(true);
        textViewEmptyExhibitorList = (TextView) rootView.findViewById(R.id.empty_exhibitor_list_tv);
        // The placeholder in the empty-list text is filled from EventDetailActivity.exhibitorPos.
        textViewEmptyExhibitorList.setText(getResources().getString(R.string.empty_general_message, EventDetailActivity.exhibitorPos));

        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        exhibitorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // With a network, the spinner stays on until a receiver branch calls
                // onRefreshComplete; without one it stops at once and a toast explains why.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    exhibitorSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptyExhibitorList.setVisibility(View.GONE);
                    requestExhibitor(mContext, selectedEventId);
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

            }
        });
        exhibitorRecyclerView = (RecyclerView) rootView.findViewById(R.id.exhibitor_recycle_view);
        exhibitorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());

        exhibitorLoadingProgress = (ProgressBar) rootView.findViewById(R.id.exhibitor_progress_view);
        // The text "null" is skipped; any other value is parsed as a colour and used to tint the
        // loading spinner.
        if (!EventDetailActivity.themeColor.equals("null")) {
            exhibitorLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }


        return rootView;
    }

    /**
     * Static and needs only a context and an event id; it starts HttpRequestService with the
     * exhibitor fetch action and returns at once, without waiting for any reply.
     */
    static void requestExhibitor(Context mContext, String selectedEventId) {
        Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
        mLoginRequestIntent.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mLoginRequestIntent);
    }

    /**
     * Both adapters stay open for the fragment's whole life; closeDB in onDestroy is the matching
     * call.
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

    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds exhibitorObjs from the database. Each event row gives an exhibitor id (column 1),
     * which is looked up for its company columns; the list is then sorted and handed to a new
     * adapter. True lets an empty table trigger a fetch. False, used after the appointment reply,
     * shows the empty message instead, so an event with no stored exhibitors does not loop through
     * requests.
     */
    private void attachAdapter(boolean initialAttach) {
        exhibitorObjs = new ArrayList<LocalVariable.exhibitorObj>();
        Cursor exhibitorEventCursor = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);
        // Request exhibitors if none are stored yet
        if (exhibitorEventCursor.getCount() == 0 && initialAttach) {
            // Closed here because this branch skips the else branch, which closes the cursor at
            // its end.
            exhibitorEventCursor.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                exhibitorLoadingProgress.setVisibility(View.VISIBLE);
                exhibitorSwipeRefreshLayout.setRefreshing(true);
                requestExhibitor(mContext, selectedEventId);
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            // These keep the previous row's values between iterations, but a row is only added
            // after they are overwritten, because a missing exhibitor row skips the add.
            String companyName = "";
            String companyDescription = "";
            String companyId = "";
            String companyLogo = "";
            String appointmentTime = "";
            String type = "";
            String typeId = "";
            String typeOrder = "";
            if (exhibitorEventCursor.moveToFirst()) {
                do {
                    String exhibitorId = exhibitorEventCursor.getString(1);
                    Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
                    if (exhibitorCursor.moveToFirst()) {
                        companyName = exhibitorCursor.getString(2);
                        companyDescription = exhibitorCursor.getString(3);
                        companyId = exhibitorCursor.getString(1);
                        companyLogo = exhibitorCursor.getString(4);
                        appointmentTime = exhibitorCursor.getString(11);
                        type = exhibitorCursor.getString(13);
                        // A stored type of the text "null" is shown under the "Exhibitors"
                        // heading.
                        if(type.equals("null")){
                            type="Exhibitors";
                        }
                        typeId = exhibitorCursor.getString(14);
                        typeOrder = exhibitorCursor.getString(15);
                    } else {
                        exhibitorCursor.close();
                        // In a do-while, continue still evaluates moveToNext, so the loop advances
                        // past the missing exhibitor.
                        continue;
                    }
                    exhibitorCursor.close();
                    // The trailing eight arguments get the text "null", the same marker tested for
                    // the type above.
                    exhibitorObjs.add(new LocalVariable.exhibitorObj(companyName, companyDescription, companyId, companyLogo,appointmentTime,type,typeId,typeOrder,"null","null","null","null","null","null","null","null"));
                }
                while (exhibitorEventCursor.moveToNext());
            }
            if (exhibitorObjs.size() > 0) {
                // by name within each type order, as the adapter groups neighbouring types only
                Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareExhibitorName(false));
                // Collections.sort is stable, so this second pass keeps the first pass's name
                // order among entries with equal type order.
                Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareTypeOrder(false));
                // A new adapter is built and attached on every rebuild instead of updating
                // mAdapter.
                mAdapter = new ExhibitorAdapter2();
                mAdapter.setCallback(exhibitorFragmentInterface);
                mAdapter.setExhibitors(exhibitorObjs);
                mAdapter.setmContext(mContext);
                mAdapter.setSelectedEventId(selectedEventId);
                mAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
                exhibitorRecyclerView.setAdapter(mAdapter);
            } else {
                textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
            }
            exhibitorEventCursor.close();
        }

    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Exhibitor fetch reply. Text that is not JSON shows a time-out toast. JSON without a
            // "data" object, or with an empty one, shows the empty-list message. Otherwise the
            // reply is passed on to be stored and the spinner keeps running.
            if (intent.getAction().equals("quaverix.com.miceapp.GET_EXHIBITOR")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // Cleared before parsing, so a failed reply leaves no earlier exhibitor JSON
                    // in the shared static field.
                    LocalVariable.exhibitorInfo = "";
                    JSONObject object = new JSONObject(result);
                    // exhibitor may be empty
                    try {
                        JSONObject JSONdata = object.getJSONObject("data");
                        if (JSONdata.length() > 0) {
                            storeExhibitorInfo(mContext, selectedEventId, result);
                        } else {
                            onRefreshComplete();
                            exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e1) {
                        onRefreshComplete();
                        exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e2) {
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.event.STORE_EXHIBITOR_INFO")) {
                // Only the exact result "store_success" continues to the appointment request; any
                // other value ends the refresh with the empty message.
                if (intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT").equals("store_success")) {
                    getAppointmentInfo(mContext, selectedEventId, selectedAttendeeId);
                } else {
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT")) {
                // The appointment reply is written to the database before attachAdapter(false)
                // reads it, so the rebuilt list carries appointment dates; false prevents another
                // fetch if the table is still empty.
                storeAppointmentInfo(mContext, intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT"));

                attachAdapter(false);
                onRefreshComplete();
                exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The reply text goes into the static LocalVariable.exhibitorInfo rather than into the intent;
     * only the event id and a type string travel as extras.
     */
    static void storeExhibitorInfo(Context mContext, String selectedEventId, String result) {
        Intent mStoreExhibitorInfoIntent = new Intent(mContext, StorageService.class);
        mStoreExhibitorInfoIntent.setAction("com.quaverix.event.storeExhibitorInfo");
        LocalVariable.exhibitorInfo = result;
        mStoreExhibitorInfoIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mStoreExhibitorInfoIntent.putExtra("type", "com.quaverix.event.storeExhibitorInfo");
        mContext.startService(mStoreExhibitorInfoIntent);
    }

    //keeps each appointment's date on its exhibitor's stored row
    static void storeAppointmentInfo(Context mContext, String result) {
        try{
            // Text that is not JSON is logged and nothing else happens; no adapter is opened.
            JSONObject object = new JSONObject(result);
            // A separate adapter is opened for the appointment update and closed once
            // the reply has been processed.
            ExhibitorDBAdapter exhibitorDBAdapter= new ExhibitorDBAdapter(mContext);
            exhibitorDBAdapter.open();
            try {
                // A reply without a "data" array, or an entry missing a field, is logged; updates
                // already made are kept and the adapter is still closed below.
                JSONArray dataArray = object.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    String exhibitorId = dataArray.getJSONObject(i).getString("event_exhibitor_id");
                    String date_time = dataArray.getJSONObject(i).getString("date_time");
                    // Entries whose event_exhibitor_id has no stored row are skipped; otherwise
                    // the row id from column 0 keys the update.
                    Cursor cursor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(exhibitorId);
                    if (cursor.moveToFirst()){
                        long rowId = cursor.getLong(0);
                        exhibitorDBAdapter.updateExhibitorAppointDate(rowId,date_time);
                    }
                    cursor.close();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            exhibitorDBAdapter.close();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the appointment fetch for the event and attendee; like requestExhibitor, it returns
     * without waiting.
     */
    static void getAppointmentInfo(Context mContext, String selectedEventId, String selectedAttendeeId) {
        Intent mRequestAppointmentIntent = new Intent(mContext, HttpRequestService.class);
        mRequestAppointmentIntent.setAction("com.quaverix.event.get_event_exhibitor_appointment");
        mRequestAppointmentIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mRequestAppointmentIntent.putExtra("attendee_id", selectedAttendeeId);
        mContext.startService(mRequestAppointmentIntent);
    }

}
