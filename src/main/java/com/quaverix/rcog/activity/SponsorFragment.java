/*
 * Shows the sponsors of one event, read from a local database cache, and refreshes that cache from
 * the network. On start, attachAdapter reads the event's cached sponsors; if there are none on
 * that first read and the device is online, it asks HttpRequestService for them instead.
 * ResponseReceiver takes the reply from a local broadcast, upserts sponsor types, sponsors and
 * type-sponsor links into the database, and calls attachAdapter again, which this time shows
 * either the list or an empty message. Swipe refresh repeats the request, and the search view
 * filters the in-memory list by name. The database and the receiver are opened and registered in
 * onCreate and released in onDestroy, so every step in between can use them.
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
import com.quaverix.rcog.storage.EventSponsorDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Implements SponsorFragmentInterface itself, so the adapter's callback set in attachAdapter lands
 * in submitSelectedSponsorStatusInterface below.
 */
public class SponsorFragment extends Fragment implements SponsorFragmentInterface{

    private Context mContext;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private LayoutManagerType mCurrentLayoutManagerType;

    private RecyclerView sponsorRecyclerView;
    private ProgressBar sponsorProgressView;
    /**
     * Null whenever the last attachAdapter call found no sponsors; the search listeners test for
     * null before they touch it.
     */
    SponsorAdapter2 mAdapter;
    SearchView searchView;
    RecyclerView.LayoutManager mLayoutManager;
    private SponsorFragmentInterface sponsorFragmentInterface;

    private EventSponsorDBAdapter eventSponsorDB;
    /**
     * The full, sorted list that attachAdapter builds. Search filters always start from this list,
     * so the adapter may show a subset while this keeps every sponsor.
     */
    private ArrayList<LocalVariable.eventSponsorObj> eventSponsorObjs;
    private TextView textViewEmptySponsorList;
    private ResponseReceiver mResponseReceiver;

    private SwipeRefreshLayout sponsorSwipeRefreshLayout;
    private String selectedEventId;
    private Tracker mTracker;
    private FirebaseAnalytics firebaseAnalytics;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * True from the moment the search view opens until it loses focus. Query changes filter only
     * while it is true, and swipe refresh is disabled for that time.
     */
    boolean isSearchMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one context serves the database, the broadcast manager, service starts and toasts
        // for the whole life of the fragment.
        mContext = getActivity().getBaseContext();

        setHasOptionsMenu(true);

        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle intentBundle = this.getArguments();
        // The fragment must be created with arguments holding the event id; every query, request
        // and cache row below is keyed by this value.
        selectedEventId = intentBundle.getString("com.quaverix.event.selectedEventId");

        IntentFilter mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_EVENT_SPONSOR");
        mResponseReceiver = new ResponseReceiver();

        // Stays registered until onDestroy; only broadcasts with the filter's action reach
        // ResponseReceiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,mStatusIntentFilter);

        sponsorFragmentInterface = this;

        // Opened here so the database is ready before onStart calls attachAdapter, and closed
        // again only in onDestroy.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.sponsor_fragment, container, false);

        sponsorSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sponsor_list_swipe_refresh);
        sponsorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        sponsorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once and a toast is shown, so the
                // list keeps whatever the cache holds.
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    sponsorSwipeRefreshLayout.setRefreshing(true);
                    // Hidden while the request runs; attachAdapter makes it visible again if the
                    // reply leaves the event with no sponsors.
                    textViewEmptySponsorList.setVisibility(View.GONE);
                    requestSponsor();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        sponsorRecyclerView = (RecyclerView) rootView.findViewById(R.id.sponsor_recycle_view);
        sponsorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());

        sponsorProgressView = (ProgressBar) rootView.findViewById(R.id.sponsor_progress_view);
        // The theme color is a string in which "null" marks its absence. Any other value must be
        // parseable by Color.parseColor, for example "#3366CC", or that call throws.
        if(!EventDetailActivity.themeColor.equals("null")) {
            sponsorProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            sponsorProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);

        }

        textViewEmptySponsorList = (TextView) rootView.findViewById(R.id.empty_sponsor_list_tv);
        textViewEmptySponsorList.setText(getString(R.string.empty_general_message, EventDetailActivity.sponsorPos));

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // search stuff
        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView)searchItem.getActionView();

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search always resets the adapter to the full list first, so a new
                // search never starts from an old filtered subset.
                isSearchMode = true;
                if(mAdapter != null) {
                    mAdapter.setSponsorObjs(eventSponsorObjs);
                    sponsorRecyclerView.scrollToPosition(0);
                    // Refresh is turned off during search so a reply cannot rebuild the list under
                    // an active filter.
                    sponsorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; the list is
                // already filtered on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each change filters the full list again, so deleting characters widens the
                // result as well as narrowing it.
                if (isSearchMode && mAdapter != null) {
                    final List<LocalVariable.eventSponsorObj> filteredSponsorList = filter(eventSponsorObjs, query);
                    mAdapter.setSponsorObjs(filteredSponsorList);
                    sponsorRecyclerView.scrollToPosition(0);
                }

                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    // through the item kept above: once another page replaces this one, the
                    // menu no longer holds it
                    searchItem.collapseActionView();
                    isSearchMode = false;
                    sponsorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });
    }

    /**
     * Case-insensitive substring match on the trimmed sponsor name that keeps the input order, so
     * the sorted grouping survives. An empty query matches every sponsor. Example: query "Ab"
     * becomes "ab", which matches a stored name " Abbot Labs " because the trimmed, lowered text
     * "abbot labs" contains it.
     */
    private List<LocalVariable.eventSponsorObj> filter(List<LocalVariable.eventSponsorObj> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<LocalVariable.eventSponsorObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.eventSponsorObj model : models) {
            final String text = model.name.toLowerCase().trim();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The search item is hidden while the navigation drawer is open. This reads static fields
        // of EventDetailActivity, so that activity's drawer must already be set up.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled without acting on it.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save currently selected layout manager.
        outState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Called with true on every start, so the cache is read again each time, and only an empty
        // cache on this call leads to a network fetch.
        attachAdapter(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view hit is sent on each resume, including returns from other screens.
        mTracker.setScreenName("SponsorFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing may query the database after this; the receiver is removed right after, so no
        // later reply reaches the closed adapter.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void submitSelectedSponsorStatusInterface(LocalVariable.eventSponsorObj obj) {
        Bundle bundle = new Bundle();
        bundle.putString("sponsor_id",obj.id);
        // Each selection is logged as a "sponsor_click" analytics event carrying only the sponsor
        // id.
        firebaseAnalytics.logEvent("sponsor_click", bundle);
    }


    private void openDB () {

        eventSponsorDB = new EventSponsorDBAdapter(mContext);
        // Must run before any cursor query in this class; every later query goes through this one
        // adapter.
        eventSponsorDB.open();
    }
    private void closeDB(){
        eventSponsorDB.close();
    }
    private void onRefreshComplete() {
        sponsorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Only starts the request and returns at once; the list is rebuilt later, when
     * ResponseReceiver handles the matching broadcast.
     */
    private void requestSponsor () {
        Intent mLoginRequestIntent = new Intent(mContext,HttpRequestService.class);
        mLoginRequestIntent.setAction("com.quaverix.event.get_event_sponsor_request");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId",selectedEventId);

        mContext.startService(mLoginRequestIntent);
    }

    /**
     * An inner class, so it writes the fragment's cache, list and views directly on each reply.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            // This event's cached sponsors are deleted first, when the reply carries a sponsor
            // list. The lookup cursors are opened after the delete, so the upserts below see the
            // reduced table.
            eventSponsorObjs = new ArrayList<>();

            try {
                // Parsing here only tests whether the reply has a "data" array. If it does not,
                // getJSONArray throws before the delete, so a malformed or error reply leaves the
                // cached sponsors in place.
                new JSONObject(intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT")).getJSONArray("data");
                eventSponsorDB.deleteSponsorEventByEventId(selectedEventId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These three cursors stay open for the whole reply. Each lookup below rewinds one of
            // them and scans it from the start, so the work grows with rows times reply entries.
            Cursor dbSponsorTypeCursor = eventSponsorDB.getAllSponsorTypeRows();
            Cursor dbSponsorCursor = eventSponsorDB.getAllSponsorRows();
            Cursor dbSponsorRelativeCursor = eventSponsorDB.getAllSponsorRelativeRows();
            String typeID = "";
            String typePrice;
            String typeHighlight;
            String typeDescription;
            String type;
            String typeOrder;

            String sponsorID ;
            String sponsorName;
            String sponsorDescription;
            String sponsorAddr1;
            String sponsorAddr2;
            String sponsorCity;
            String sponsorCountry;
            String sponsorPostalCode;
            String sponsorWebsite;
            String sponsorEmail;
            String sponsorPhoneNumber;
            String sponsorFax;
            String sponsorLogo;
            String sponsorOrder;
            String attachments;

            // Other actions skip the parsing but still fall through to attachAdapter(false) and
            // the cleanup at the end.
            if (intent.getAction().equals("quaverix.com.miceapp.GET_EVENT_SPONSOR")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject respondObj = new JSONObject(result);
                    JSONArray respondDataArray = respondObj.getJSONArray("data");

                    if (respondDataArray.length()>0) {
                        for (int i = 0; i < respondDataArray.length(); i++) {
                            typeID = respondDataArray.getJSONObject(i).getString("typeID");
                            typePrice = respondDataArray.getJSONObject(i).getString("price");
                            typeHighlight = respondDataArray.getJSONObject(i).getString("highlight");
                            typeDescription = respondDataArray.getJSONObject(i).getString("description");
                            type = respondDataArray.getJSONObject(i).getString("type");
                            typeOrder = respondDataArray.getJSONObject(i).getString("order");

                            int result_sponsorType;

                            // Upsert keyed on the type id: -1 means no stored row, so a new row is
                            // inserted; otherwise the found row id is updated.
                            result_sponsorType = checkSponsorType(dbSponsorTypeCursor, typeID);
                            if (result_sponsorType == -1) {
                                eventSponsorDB.insertSponsorTypeRow(typeID,typePrice,typeHighlight,typeDescription,type,typeOrder);
                            } else {
                                eventSponsorDB.updateSponsorTypeRow(result_sponsorType,typeID,typePrice,typeHighlight,typeDescription,type,typeOrder);
                            }

                            JSONArray sponsorDataArray;
                            try {
                                // A type without a "sponsors" array throws into the inner catch.
                                // That skips only this type's sponsors, because its type row is
                                // already saved and the outer loop goes on to the next type.
                                sponsorDataArray = respondDataArray.getJSONObject(i).getJSONArray("sponsors");

                                if (sponsorDataArray.length() > 0) {
                                    for (int s = 0; s < sponsorDataArray.length(); s++) {
                                        // getString throws when a field is missing, which ends
                                        // this type's remaining sponsors in the inner catch;
                                        // sponsors handled before it stay saved.
                                        sponsorID = sponsorDataArray.getJSONObject(s).getString("sponsorID");
                                        sponsorName = sponsorDataArray.getJSONObject(s).getString("name");
                                        sponsorDescription = sponsorDataArray.getJSONObject(s).getString("companyDescription");
                                        sponsorAddr1 = sponsorDataArray.getJSONObject(s).getString("addr1");
                                        sponsorAddr2 = sponsorDataArray.getJSONObject(s).getString("addr2");
                                        sponsorCity = sponsorDataArray.getJSONObject(s).getString("city");
                                        sponsorCountry = sponsorDataArray.getJSONObject(s).getString("country");
                                        sponsorPostalCode = sponsorDataArray.getJSONObject(s).getString("postalCode");
                                        sponsorWebsite = sponsorDataArray.getJSONObject(s).getString("website");
                                        sponsorEmail = sponsorDataArray.getJSONObject(s).getString("email");
                                        sponsorPhoneNumber = sponsorDataArray.getJSONObject(s).getString("phoneNumber");
                                        sponsorFax = sponsorDataArray.getJSONObject(s).getString("fax");
                                        sponsorLogo = sponsorDataArray.getJSONObject(s).getString("logo");
                                        sponsorOrder = sponsorDataArray.getJSONObject(s).getString("order");
                                        // Attachments are optional; keep "null" when absent
                                        attachments = "null";
                                        try {
                                            // Stored as the array's JSON text; a missing or
                                            // non-array value leaves the "null" set above.
                                            attachments = sponsorDataArray.getJSONObject(s).getJSONArray("attachments").toString();

                                        } catch (JSONException ignored) {
                                        }

                                        // The lookup matches the event id as well as the sponsor
                                        // id, so the same sponsor listed in two events gets one
                                        // row per event. Each row also carries the enclosing
                                        // type's name and order, which attachAdapter later reads
                                        // for grouping.
                                        int result_sponsor = checkSponsor(dbSponsorCursor, sponsorID);
                                        if (result_sponsor == -1) {
                                            eventSponsorDB.insertSponsorRow(sponsorID, sponsorName, sponsorDescription, sponsorAddr1, sponsorAddr2, sponsorCity, sponsorCountry, sponsorPostalCode, sponsorWebsite, sponsorEmail, sponsorPhoneNumber, sponsorFax, sponsorLogo,selectedEventId,sponsorOrder, type, typeOrder,attachments);
                                        } else {
                                            eventSponsorDB.updateSponsorRow(result_sponsor, sponsorID, sponsorName, sponsorDescription, sponsorAddr1, sponsorAddr2, sponsorCity, sponsorCountry, sponsorPostalCode, sponsorWebsite, sponsorEmail, sponsorPhoneNumber, sponsorFax, sponsorLogo,selectedEventId,sponsorOrder, type, typeOrder,attachments);
                                        }

                                        // Links are keyed by the (type id, sponsor id) pair alone,
                                        // without the event, so a pair that two events share maps
                                        // to one link row.
                                        int result_sponsorRelative = checkSponsorRelative(dbSponsorRelativeCursor, typeID, sponsorID);
                                        if (result_sponsorRelative == -1) {
                                            eventSponsorDB.insertSponsorRelativeRow(typeID, sponsorID);
                                        } else {
                                            eventSponsorDB.updateSponsorRelativeRow(result_sponsorRelative, typeID, sponsorID);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Passing false makes an empty result show the empty message rather than start another
            // request, so an event with no sponsors cannot cause a fetch loop.
            attachAdapter(false);
            sponsorProgressView.setVisibility(View.INVISIBLE);
            onRefreshComplete();

            // The cursors are closed only after every lookup, because all three are reused across
            // the loops.
            dbSponsorTypeCursor.close();
            dbSponsorCursor.close();
            dbSponsorRelativeCursor.close();
        }
    }

    // Returns the row id of the sponsor type with the given id, or -1 if not stored
    private int checkSponsorType (Cursor cursor, String typeId) {
        // Column 0 holds the row id and column 1 the type id. The first match wins, and an empty
        // cursor fails moveToFirst and returns -1.
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(typeId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    // Returns the row id of the sponsor with the given id, or -1 if not stored
    private int checkSponsor (Cursor cursor, String sponsorId) {
        // Same linear scan as checkSponsorType, with column 1 holding the sponsor id and column
        // 14 the event id.
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                // Comparing selectedEventId against the column puts the known non-null value on
                // the left.
                if (cursor.getString(1).equals(sponsorId) && selectedEventId.equals(cursor.getString(14))) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    // Returns the row id of the type/sponsor link, or -1 if not stored
    private int checkSponsorRelative (Cursor cursor, String typeId, String sponsorId) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                // Column 1 holds the type id and column 2 the sponsor id; both must match, so the
                // same sponsor under another type counts as a different link.
                if (cursor.getString(2).equals(sponsorId) && cursor.getString(1).equals(typeId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Rebuilds the list from this event's cached rows. With rows present, or when isInitial is
     * false, it shows them or the empty message; only an initial call that finds no rows turns to
     * the network. Example: the first onStart finds 0 rows while online, so it shows progress and
     * requests; the reply then calls this with false, and 0 rows now shows the empty message.
     */
    private void attachAdapter (boolean isInitial) {
        eventSponsorObjs = new ArrayList<>();
        Cursor dbSponsorCursor = eventSponsorDB.getSponsorByEventId(selectedEventId);

        if (dbSponsorCursor.getCount() != 0 || !isInitial) {
            if (dbSponsorCursor.moveToFirst()) {
                do {
                    String id = dbSponsorCursor.getString(1);
                    String name = dbSponsorCursor.getString(2);
                    String companyDescription = dbSponsorCursor.getString(3);
                    String addr1 = dbSponsorCursor.getString(4);
                    String addr2 = dbSponsorCursor.getString(5);
                    String city = dbSponsorCursor.getString(6);
                    String country = dbSponsorCursor.getString(7);
                    String postalCode = dbSponsorCursor.getString(8);
                    String website = dbSponsorCursor.getString(9);
                    String email = dbSponsorCursor.getString(10);
                    String phoneNumber = dbSponsorCursor.getString(11);
                    String fax = dbSponsorCursor.getString(12);
                    String logo = dbSponsorCursor.getString(13);
                    // Column 14 holds the event id that checkSponsor compares and is skipped here;
                    // attachments are not loaded into the list objects.
                    String order = dbSponsorCursor.getString(15);
                    String type = dbSponsorCursor.getString(16);
                    String typeOrder = dbSponsorCursor.getString(17);


                    eventSponsorObjs.add(new LocalVariable.eventSponsorObj(id,name,companyDescription,addr1,addr2,city,country,postalCode,website,email,phoneNumber,fax,logo,order,type,typeOrder));

                } while (dbSponsorCursor.moveToNext());
            }

            if (eventSponsorObjs.size()>0) {
                // Collections.sort is stable, so the second sort by type order keeps the first
                // sort's sponsor order inside each type group. The list ends up grouped by type
                // order and ordered by sponsor order within each group.
                Collections.sort(eventSponsorObjs,new LocalVariable.eventSponsorObj.CompareOrder(false));
                Collections.sort(eventSponsorObjs, new LocalVariable.eventSponsorObj.CompareTypeOrder(false));

                // A new adapter replaces any earlier one on each call, with the full list, so an
                // active search filter is dropped after a refresh.
                mAdapter = new SponsorAdapter2();
                mAdapter.setCallback(sponsorFragmentInterface);
                mAdapter.setSponsorObjs(eventSponsorObjs);
                mAdapter.setmContext(mContext);
                mAdapter.setSelectedEventId(selectedEventId);
                // The header color is set only when a theme color exists; otherwise the adapter
                // keeps its own default.
                if(!EventDetailActivity.themeColor.equals("null")) {
                    mAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
                }
                sponsorRecyclerView.setAdapter(mAdapter);
            } else {
                // Clearing mAdapter stops the search listeners from filtering a list that is no
                // longer shown.
                mAdapter = null;
                sponsorRecyclerView.setAdapter(null);
                textViewEmptySponsorList.setVisibility(View.VISIBLE);
            }
        } else {
            // The progress bar appears only on this first-load path; ResponseReceiver hides it
            // again when the reply arrives.
            if (LocalUtil.isNetworkAvailable(mContext)) {
                sponsorProgressView.setVisibility(View.VISIBLE);
                sponsorSwipeRefreshLayout.setRefreshing(true);
                requestSponsor();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();

            }
        }

        // Closed on every branch, including the one that only starts a network request.
        dbSponsorCursor.close();
    }

}
