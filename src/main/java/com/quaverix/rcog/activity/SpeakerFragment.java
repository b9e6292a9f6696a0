/*
 * Shows the speakers of one event in a searchable RecyclerView, loading them from the local
 * speaker database and fetching them over the network when none are stored. onStart calls
 * attachAdapter(true); if the database has no speaker rows for the event, it starts
 * HttpRequestService. ResponseReceiver hands a non-empty reply to StorageService and rebuilds the
 * list with attachAdapter(false) once storage reports success. The databases and the receiver are
 * set up in onCreate and released in onDestroy, so the reads in onStart and in the receiver run
 * while they are open. The search view filters the shared speakerObjs list by name and turns
 * pull-to-refresh off while searching.
 */
package com.quaverix.rcog.activity;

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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.quaverix.rcog.storage.SpeakerDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerFragment extends Fragment implements SpeakerFragmentInterface {
    /**
     * Base context of the host activity, taken in onCreate; it is used both to register and to
     * unregister with LocalBroadcastManager, so both calls reach the same manager.
     */
    private Context mContext;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * One receiver is registered for both the fetch reply and the storage reply, and onReceive
     * tells them apart by action.
     */
    private ResponseReceiver mResponseReceiver;

    /**
     * Read from the fragment arguments; it keys the database queries and is passed to both
     * services and to the adapter.
     */
    private String selectedEventId;
    private SpeakerDBAdapter speakerDB;
    private SessionDBAdapter sessionDB;
    private ProgressBar speakerLoadingProgress;
    private RecyclerView speakerRecyclerView;
    /**
     * Bundle key under which onSaveInstanceState stores the layout type for onCreateView to
     * restore.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Built in attachAdapter only when at least one speaker exists, so the search handlers check
     * it for null before filtering.
     */
    SpeakerAdapter mAdapter;
    SearchView searchView;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private LayoutManagerType mCurrentLayoutManagerType;
    private TextView textViewEmptySpeakerList;
    private RecyclerView.LayoutManager mLayoutManager;
    private SpeakerFragmentInterface speakerFragmentInterface;

    private Tracker mTracker;

    /**
     * Full sorted list, rebuilt on every attachAdapter call; search always filters this list, not
     * the adapter's current contents.
     */
    ArrayList<LocalVariable.speakerObj> speakerObjs;
    private SwipeRefreshLayout speakerSwipeRefreshLayout;
    /**
     * True from a click on the search icon until the search field loses focus; while true,
     * pull-to-refresh is disabled and text changes refilter the list.
     */
    boolean isSearchMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getBaseContext();

        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The fragment must be created with an arguments bundle, because getArguments() is
        // dereferenced directly.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        IntentFilter mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_SPEAKER");
        IntentFilter mStoreSpeakerIntentFilter = new IntentFilter("com.quaverix.event.STORE_SPEAKER_INFO");
        mResponseReceiver = new ResponseReceiver();
        // The receiver is registered twice, once per action; the single unregisterReceiver call in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreSpeakerIntentFilter);
        // The fragment itself is the callback handed to each SpeakerAdapter it builds.
        speakerFragmentInterface = this;
        // Both databases must be open before onStart, where attachAdapter queries speakerDB.
        openSpeakerDB();
        openSessionDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.speaker_fragment, container, false);
        setHasOptionsMenu(true);

        textViewEmptySpeakerList = (TextView) rootView.findViewById(R.id.empty_speaker_list_tv);
        // The empty-list message takes EventDetailActivity.speakerPos as its format argument; it
        // is made visible when a load ends with no speakers or fails.
        textViewEmptySpeakerList.setText(getResources().getString(R.string.empty_general_message,EventDetailActivity.speakerPos));

        speakerSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.speaker_list_swipe_refresh);
        speakerSwipeRefreshLayout.setColorSchemeResources(R.color.red,
                R.color.green, R.color.blue, R.color.orange);
        speakerSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network, a manual refresh stops the spinner at once and shows a toast.
                // With network, the empty message is hidden, and the reply broadcast later ends
                // the refresh.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    speakerSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptySpeakerList.setVisibility(View.GONE);
                    requestSpeaker();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });


        speakerRecyclerView = (RecyclerView) rootView.findViewById(R.id.speaker_recycle_view);

        // Replaced by setRecyclerViewLayoutManager below, which builds the manager that is
        // actually attached.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // On first creation, or when the saved state lacks the key, the layout falls back to
        // linear.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);


        speakerLoadingProgress = (ProgressBar) rootView.findViewById(R.id.speaker_progress_view);
        // themeColor is either a colour string for Color.parseColor, such as "#3F51B5", or the
        // literal text "null", in which case base_color tints the spinner.
        if (!(EventDetailActivity.themeColor.equals("null"))){
            speakerLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            speakerLoadingProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext,R.color.base_color), android.graphics.PorterDuff.Mode.SRC_IN);
        }


        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        // Entering search shows the full list again and scrolls to the top; swipe refresh is
        // disabled for as long as search mode lasts.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchMode = true;
                if (mAdapter != null) {
                    mAdapter.animateTo(speakerObjs);
                    speakerRecyclerView.scrollToPosition(0);
                    speakerSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes outside search mode are ignored.
                if (isSearchMode) {
                    if (mAdapter != null) {
                        final List<LocalVariable.speakerObj> filteredSpeakerList = filter(speakerObjs, newText);
                        mAdapter.animateTo(filteredSpeakerList);
                        speakerRecyclerView.scrollToPosition(0);
                    }
                }
                return true;
            }
        });

        // When the search field loses focus, the search item collapses, search mode ends and
        // pull-to-refresh is enabled again.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    isSearchMode = false;
                    speakerSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });
    }

    /**
     * Case-insensitive substring match on the built display name, kept in list order. The query
     * and the name are both lowercased and the name is trimmed, so a leading space left by a
     * missing salutation has no effect. For example, the query "AN" becomes "an" and matches "dr
     * ann lee". An empty query matches every speaker.
     */
    private List<LocalVariable.speakerObj> filter(List<LocalVariable.speakerObj> speakerObjs, String query) {
        query = query.toLowerCase();

        final List<LocalVariable.speakerObj> filteredSpeakerObjs = new ArrayList<>();
        for (LocalVariable.speakerObj speakerObj1 : speakerObjs) {
            final String speakerName = speakerObj1.speakerName.toLowerCase().trim();
            if (speakerName.contains(query)) {
                filteredSpeakerObjs.add(speakerObj1);
            }
        }
        return filteredSpeakerObjs;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search action is hidden while the EventDetailActivity navigation drawer is open.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, without any action being taken.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so a returning fragment re-reads the database;
        // a network request happens only when the database is empty and isInitial is true.
        attachAdapter(true);
    }

    @Override
    public void submitSelectedSpeakerStatusInterface(LocalVariable.speakerObj speakerObj) {
        Bundle params = new Bundle();
        params.putString("speaker_id", String.valueOf(speakerObj.speakerId));
        firebaseAnalytics.logEvent("speaker_click", params);
    }

    /**
     * Switches the layout while keeping the first fully visible item in view. The cast works for
     * both types because GridLayoutManager extends LinearLayoutManager. On the first call from
     * onCreateView no manager is attached yet, so the position stays 0.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (speakerRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) speakerRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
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

        speakerRecyclerView.setLayoutManager(mLayoutManager);
        speakerRecyclerView.scrollToPosition(scrollPosition);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit named "SpeakerFragment" to the Analytics tracker on every
        // resume.
        mTracker.setScreenName("SpeakerFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onCreate: both databases close and the receiver is removed, so replies that
        // arrive after this point no longer reach this fragment.
        closeSpeakerDB();
        closeSessionDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Starts HttpRequestService for this event. The reply is expected as a local broadcast with
     * action "quaverix.com.miceapp.GET_SPEAKER", with the JSON in the extra
     * "quaverix.com.miceapp.LOGIN_RESULT".
     */
    private void requestSpeaker() {
        Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
        mLoginRequestIntent.setAction("com.quaverix.event.get_speaker_request");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mLoginRequestIntent);
    }

    private void openSpeakerDB() {
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
    }

    private void closeSpeakerDB() {
        speakerDB.close();
    }

    private void openSessionDB() {
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    private void closeSessionDB() {
        sessionDB.close();
    }


    /**
     * Rebuilds speakerObjs from speakerDB. Each speaker-event row supplies a speaker id in column
     * 1, which is looked up in the speaker table, and the name parts, company, position and image
     * are read by column index. With isInitial true and no rows, it fetches from the network
     * instead. With isInitial false and no rows, it shows the empty message, so a reload after
     * storage does not start another fetch.
     */
    private void attachAdapter(boolean isInitial) {
        final Cursor speakerEventCursor;
        speakerObjs = new ArrayList<>();
        speakerEventCursor = speakerDB.getSpeakerEventRowByEventId(selectedEventId);
        if ((speakerEventCursor.getCount() == 0) && isInitial) {
            // This branch never reads the cursor, so it is closed here; the other branch closes it
            // after the loop.
            speakerEventCursor.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                speakerLoadingProgress.setVisibility(View.VISIBLE);
                speakerSwipeRefreshLayout.setRefreshing(true);
                requestSpeaker();
            } else {
                // Without network no load starts; the refresh indicator is stopped and a toast is
                // shown.
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            String tempName = "";
            String tempCompany = "";
            String tempPosition = "";
            String tempImage = "";
            String tempFirstName = "";
            String tempMiddleName = "";
            String tempLastName = "";
            long tempSpeakerId;

            Cursor speakerCursor;
            if (speakerEventCursor.moveToFirst()) {
                do {
                    tempSpeakerId = speakerEventCursor.getLong(1);
                    speakerCursor = speakerDB.getSpeakerRowBySpeakerId(tempSpeakerId);
                    if (speakerCursor.moveToFirst()) {
                        tempFirstName = speakerCursor.getString(9);
                        String tempSalutation = speakerCursor.getString(8);
                        tempMiddleName = speakerCursor.getString(10);
                        tempLastName = speakerCursor.getString(11);

                        // The name is reset for each row and built from the salutation, first,
                        // middle and last parts, skipping any that are empty or the text "null".
                        // Each part after the salutation gets a leading space: "Dr", "Ann",
                        // "null", "Lee" gives "Dr Ann Lee", while an empty salutation with "Ann"
                        // and "Lee" gives " Ann Lee".
                        tempName = "";
                        if (!tempSalutation.equals("") && !tempSalutation.equals("null")) {
                            tempName = tempSalutation;
                        }

                        if (!tempFirstName.equals("") && !tempFirstName.equals("null")) {
                            tempName = tempName + " " + tempFirstName;
                        }

                        if (!tempMiddleName.equals("") && !tempMiddleName.equals("null")) {
                            tempName = tempName + " " + tempMiddleName;
                        }

                        if (!tempLastName.equals("") && !tempLastName.equals("null")) {
                            tempName = tempName + " " + tempLastName;

                        }

                        tempCompany = speakerCursor.getString(15);
                        tempPosition = speakerCursor.getString(18);
                        tempImage = speakerCursor.getString(24);
                    }
                    // Each per-speaker cursor is closed inside the loop, so only one is open at a
                    // time.
                    speakerCursor.close();

                    speakerObjs.add(new LocalVariable.speakerObj(tempFirstName, tempMiddleName, tempLastName, tempName, tempCompany, tempPosition, tempSpeakerId, tempImage));
                } while (speakerEventCursor.moveToNext());
            }

            if (speakerObjs.size() > 0) {

                // The list is sorted with CompareLastName(false) before the adapter is built;
                // filter keeps this order because it walks the list in sequence.
                Collections.sort(speakerObjs, new LocalVariable.speakerObj.CompareLastName(false));
                mAdapter = new SpeakerAdapter(speakerObjs, selectedEventId);
                // The adapter reports selections back through submitSelectedSpeakerStatusInterface
                // on this fragment.
                mAdapter.setCallback(speakerFragmentInterface);
                speakerRecyclerView.setAdapter(mAdapter);
            } else {
                textViewEmptySpeakerList.setVisibility(View.VISIBLE);
            }
            speakerEventCursor.close();
        }
    }

    private void onRefreshComplete() {
        speakerSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The raw reply reaches StorageService through the static LocalVariable.speakerInfo, not
     * through an intent extra; only the event id travels in the intent. The outcome comes back
     * with action "com.quaverix.event.STORE_SPEAKER_INFO".
     */
    private void storeSpeakerDetail(String result) {

        Intent mStoreSpeakerInfoIntent = new Intent(mContext, StorageService.class);
        mStoreSpeakerInfoIntent.setAction("com.quaverix.event.storeSpeakerInfo");
        LocalVariable.speakerInfo = result;
        mStoreSpeakerInfoIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mStoreSpeakerInfoIntent);
    }


    /**
     * Handles the two stages of a network load; each ending path hides the progress bar and stops
     * the refresh indicator.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("quaverix.com.miceapp.GET_SPEAKER")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONArray ResultData;
                try {
                    JSONObject jsonpResult = new JSONObject(result);
                    ResultData = jsonpResult.getJSONArray("data");
                    // A reply is stored only if its "data" array has at least one element; an
                    // empty array or text that fails to parse ends the load with the empty
                    // message.
                    if (ResultData.length() > 0) {
                        LocalVariable.speakerInfo = "";
                        storeSpeakerDetail(result);
                    } else {
                        speakerLoadingProgress.setVisibility(View.INVISIBLE);
                        onRefreshComplete();
                        textViewEmptySpeakerList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    speakerLoadingProgress.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptySpeakerList.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.event.STORE_SPEAKER_INFO")) {
                String storageResult = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");
                // On "store_success" the list is rebuilt from the database with isInitial false,
                // so an empty result there shows the empty message instead of fetching again. Any
                // other storage result shows the empty message.
                if (storageResult.equals("store_success")) {
                    speakerLoadingProgress.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    attachAdapter(false);
                } else {
                    speakerLoadingProgress.setVisibility(View.INVISIBLE);
                    onRefreshComplete();
                    textViewEmptySpeakerList.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
