/*
 * Shows one event's polls in a searchable, pull-to-refresh list. Online, it asks
 * HttpRequestService for the list, hands a non-empty JSON reply to StorageService through the
 * static LocalVariable.pollingInfo, and after storage reports success reads the visible polls from
 * the local database into a fresh PollingAdapter; offline it reads the database directly. Both
 * service replies reach one local broadcast receiver, registered in onCreate and removed in
 * onDestroy. Search filters the fragment's full list by title and passes the result to the
 * adapter's animateTo.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.PollingDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingFragment extends Fragment {
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final String KEY_LAYOUT_SCROLL_POS = "layout_scroll_pos";

    /**
     * Application context, used for broadcasts, services, the database and toasts; layout managers
     * and the adapter get the activity instead.
     */
    Context mContext;
    ProgressBar progressView;
    TextView textViewEmptyPolling;

    /**
     * True from the search icon tap until the query field loses focus; query changes outside that
     * window do not filter.
     */
    boolean isSearchMode = false;
    int scrollPosition;

    String selectedEventId;
    String selectedAttendeeId;

    SwipeRefreshLayout swipeRefreshLayout;
    PollingAdapter adapter;

    /**
     * Full list from the last database read and the source of every search; the adapter keeps its
     * own copy.
     */
    private ArrayList<LocalVariable.pollingObj> pollingObjs;

    protected RecyclerView mRecyclerView;
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // Requires an arguments bundle; these two ids are also what PollingAdapter forwards to the
        // detail screen.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        // The list reply and the storage reply use different actions but share one receiver, which
        // tells them apart by action.
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.micapps.event.GET_POLLING_LIST");
        IntentFilter mStatusStoreInfoFilter = new IntentFilter(
                "com.quaverix.event.STORE_POLLING_INFO");

        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mStatusStoreInfoFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.polling_fragment, container, false);

        // Reset for each new view, so a rebuilt view holds no stale items before data arrives.
        this.pollingObjs = new ArrayList<>();

        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);

        progressView = (ProgressBar) rootView.findViewById(R.id.polling_progress_view);

        textViewEmptyPolling = (TextView) rootView.findViewById(R.id.empty_polling_text_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.polling_swipe_refresh_view);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.polling_recycle_view);

        setupUI(savedInstanceState);

        attachAdapter(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One call removes the receiver from both filters registered in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mResponseReceiver);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        // Entering search first restores the full list, replacing whatever the adapter last
        // showed.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchMode = true;
                if (adapter != null) {
                    adapter.animateTo(pollingObjs);
                    mRecyclerView.scrollToPosition(0);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering is live on each change, so submit is left to the SearchView's default
                // handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Example: with "Final Vote" and "Q&A", typing "vo" keeps only "Final Vote";
                // clearing the field keeps all, as every title contains "".
                if (isSearchMode && adapter != null) {
                    // Filter to show the ones that only matches
                    final List<LocalVariable.pollingObj> filteredPollingList = filter(pollingObjs, newText);
                    adapter.animateTo(filteredPollingList);
                    mRecyclerView.scrollToPosition(0);
                }
                return true;
            }
        });


        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Collapsing here ends search mode, so later text changes stop filtering.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    isSearchMode = false;
                }
            }
        });

    }

    void setupUI(Bundle savedInstanceState) {
        // The text "null" means no theme colour; any other value goes to Color.parseColor, which
        // throws on a string it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null"))
            progressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        else
            progressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);


        textViewEmptyPolling.setText(getString(R.string.empty_general_message, EventDetailActivity.polling));

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Offline, the spinner is stopped at once, since no broadcast will come to stop
                // it; the list is left as is.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    swipeRefreshLayout.setRefreshing(true);
                    textViewEmptyPolling.setVisibility(View.GONE);
                    requestPolling();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        // Only saved state restores the type and scroll position; on first creation the scroll
        // position is 0 and the type falls back to linear.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);

            scrollPosition = savedInstanceState.getInt(KEY_LAYOUT_SCROLL_POS);
        }
        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // GridLayoutManager extends LinearLayoutManager, so this cast covers both types; the first
        // fully visible position is kept so switching managers keeps the place in the list.
        if (mRecyclerView.getLayoutManager() != null)
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(),SPAN_COUNT);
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

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    private void onRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }


    private ResponseReceiver mResponseReceiver;

    /**
     * Keeps only rows whose column 3 is the text "true", reading columns 1, 2, 3, 4, 6 and 7 as
     * id, title, visibility, status, order and access code, so these indexes must follow the
     * table's column order.
     */
    private void getLocalData() {
        PollingDBAdapter pollingDB = new PollingDBAdapter(mContext);
        pollingDB.open();
        pollingObjs = new ArrayList<>();
        Cursor pollingCursor = pollingDB.getPollingByEventId(selectedEventId);
        // moveToFirst is false on an empty cursor, which skips the do-while that would otherwise
        // read a row before any check.
        if (pollingCursor.moveToFirst()) {
            do {
                if (pollingCursor.getString(3).equals("true")) {
                    LocalVariable.pollingObj pollingObj = new LocalVariable.pollingObj();
                    pollingObj.setId(pollingCursor.getString(1));
                    pollingObj.setTitle(pollingCursor.getString(2));
                    pollingObj.setIsVisible(pollingCursor.getString(3));
                    pollingObj.setStatus(pollingCursor.getString(4));
                    pollingObj.setOrder(pollingCursor.getString(6));
                    pollingObj.setAccessCode(pollingCursor.getString(7));
                    pollingObjs.add(pollingObj);
                }
            } while (pollingCursor.moveToNext());
        }

        // A new adapter is set on every non-empty load; with no visible rows any earlier adapter
        // stays attached and only the empty message is added.
        if (pollingObjs.size() > 0) {
            Collections.sort(pollingObjs, new LocalVariable.pollingObj.ComparePollingOrder(true));
            adapter = new PollingAdapter(pollingObjs, selectedEventId, selectedAttendeeId, getActivity());
            mRecyclerView.setAdapter(adapter);
        }else
            textViewEmptyPolling.setVisibility(View.VISIBLE);

        // Both loading indicators end here whichever branch ran, since this is also where the
        // online path finishes.
        pollingCursor.close();
        pollingDB.close();
        onRefreshComplete();
        progressView.setVisibility(View.GONE);
    }

    /**
     * true is the first load: online, the server round trip; offline, stored polls. false follows
     * a successful store and only reads the database.
     */
    private void attachAdapter(boolean isInitial){

        if (isInitial) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                progressView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(true);
                requestPolling();
            } else {
                getLocalData();
                // Offline with nothing stored, the toast tells why the list is empty.
                if (pollingObjs.size() == 0) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            getLocalData();
        }
    }

    /**
     * Returns at once; the reply arrives later as a GET_POLLING_LIST broadcast to
     * ResponseReceiver.
     */
    void requestPolling() {
        Intent mRequestPollingIntent = new Intent(mContext,
                HttpRequestService.class);
        mRequestPollingIntent
                .setAction("com.micapps.event.GET_POLLING_LIST_ACTION");
        mRequestPollingIntent.putExtra(
                "com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mRequestPollingIntent);
    }

    void storePollingDetail(String result) {
        Intent mStoreSpeakerInfoIntent = new Intent(mContext,
                StorageService.class);
        mStoreSpeakerInfoIntent
                .setAction("com.quaverix.event.storePollingInfo");
        // The JSON goes through the static LocalVariable.pollingInfo, set before the service
        // starts, while the intent carries only the event id; the answer returns as
        // STORE_POLLING_INFO.
        LocalVariable.pollingInfo = result;
        mStoreSpeakerInfoIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mStoreSpeakerInfoIntent);
    }


    /**
     * Case-insensitive substring match on the trimmed title, keeping input order; the query itself
     * is not trimmed, so "vote " does not match "Final Vote".
     */
    private List<LocalVariable.pollingObj> filter(List<LocalVariable.pollingObj> newPollingObjs, String query) {
        query = query.toLowerCase();

        final List<LocalVariable.pollingObj> filteredPollingList = new ArrayList<>();
        for (LocalVariable.pollingObj pollingObj : newPollingObjs) {
            final String pollingTitle = pollingObj.title.toLowerCase().trim();
            if (pollingTitle.contains(query)) {
                filteredPollingList.add(pollingObj);
            }
        }
        return filteredPollingList;
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.micapps.event.GET_POLLING_LIST")) {

                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject reader = new JSONObject(result);

                    // A missing data array makes getJSONArray throw, which ends in the same empty
                    // state as an empty array.
                    JSONArray dataArray = reader.getJSONArray("data");

                    // A non-empty list is stored first and shown only after the storage broadcast,
                    // so the spinner stays on until getLocalData clears it.
                    if (dataArray.length() > 0) {
                        LocalVariable.pollingInfo = "";
                        storePollingDetail(result);
                    } else {
                        progressView.setVisibility(View.INVISIBLE); //set to invisible
                        onRefreshComplete();
                        textViewEmptyPolling.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {

                    progressView.setVisibility(View.INVISIBLE); //set to invisible
                    onRefreshComplete();
                    textViewEmptyPolling.setVisibility(View.VISIBLE);

                }

            } else if (intent.getAction().equals("com.quaverix.event.STORE_POLLING_INFO")) {

                String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // Any result other than "store_success" shows the empty message and stops the
                // spinners, leaving any polls already listed in place.
                if (result.equals("store_success")) {
                    attachAdapter(false);
                } else {
                    progressView.setVisibility(View.INVISIBLE); //set to invisible
                    onRefreshComplete();
                    textViewEmptyPolling.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
