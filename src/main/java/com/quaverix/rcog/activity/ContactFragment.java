/*
 * Shows the contacts of one selected event by reading them from a local store and refreshing that
 * store from the network. On start it loads the event's stored rows. If there are none on that
 * first load, it starts HttpRequestService, whose reply comes back as a local broadcast carrying a
 * JSON string. The receiver writes the reply's "data" array into the store for this event and then
 * rebuilds the list from the store, so the list is always drawn from stored rows. The store stays
 * open and the receiver stays registered from onCreate until onDestroy.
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
import com.quaverix.rcog.storage.EventContactDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment {
    /**
     * Bundle key under which the current layout manager type survives a configuration change.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Static, so all instances of this fragment share one store adapter; each onCreate replaces it
     * with a newly opened one and each onDestroy closes whichever is current.
     */
    static EventContactDBAdapter eventContactDB;
    protected RecyclerView contactRecyclerView;
    protected SwipeRefreshLayout contactSwipeRefreshLayout;
    protected RecyclerView.LayoutManager mLayoutManager;
    Context mContext;
    ResponseReceiver mResponseReceiver;
    private Tracker mTracker;
    ArrayList<LocalVariable.contactObj> contactObjs;
    ProgressBar contactProgressView;
    protected LayoutManagerType mCurrentLayoutManagerType;
    private TextView textViewEmptyContactList;
    /**
     * Read straight from the fragment arguments, which must be present because getArguments() is
     * dereferenced without a check.
     */
    private String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base context is used for the broadcast manager, toasts, the service start and the
        // store, so registration here and removal in onDestroy reach the same
        // LocalBroadcastManager instance.
        mContext = getActivity().getBaseContext();
        setHasOptionsMenu(true);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        // Listen for contact results from the request service
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "quaverix.com.miceapp.GET_CONTACT");

        mResponseReceiver = new ResponseReceiver();

        // Registered in onCreate rather than onStart, so a reply that arrives while the fragment
        // is stopped still gets written to the store.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        // The store must be open before onStart, because attachAdapter queries it right away.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_fragment, container, false);

        contactSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.contact_list_swipe_refresh);
        contactSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        contactSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Without a network the spinner is turned off at once and a toast is shown, so the
                // pull gesture does not leave a spinner running.
                if (LocalUtil.isNetworkAvailable(mContext)) {

                    contactSwipeRefreshLayout.setRefreshing(true);
                    // The empty-list text is hidden while a fetch is in flight; attachAdapter
                    // shows it again if the reply leaves the event with no rows.
                    textViewEmptyContactList.setVisibility(View.GONE);
                    requestContact();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources()
                            .getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        contactRecyclerView = (RecyclerView) rootView.findViewById(R.id.contact_recycle_view);

        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // A type saved before a configuration change wins; on first creation, or when the bundle
        // held none, the list falls back to a single column.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        contactProgressView = (ProgressBar) rootView.findViewById(R.id.contact_progress_view);
        // The loading spinner takes the event theme color only when one is set; the literal text
        // "null" means no theme color.
        if (!EventDetailActivity.themeColor.equals("null")) {
            contactProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor),
                    PorterDuff.Mode.SRC_IN);
        }

        textViewEmptyContactList = (TextView) rootView.findViewById(R.id.empty_contact_list_tv);
        textViewEmptyContactList.setText(getString(R.string.empty_contact_list));

        return rootView;
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (contactRecyclerView.getLayoutManager() != null) {
            // GridLayoutManager extends LinearLayoutManager, so this cast holds for both types
            // this method installs. Keeping the first fully visible item keeps the list near the
            // same place across a switch. On a view with no manager yet, the position stays 0.
            scrollPosition = ((LinearLayoutManager) contactRecyclerView.getLayoutManager())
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

        contactRecyclerView.setLayoutManager(mLayoutManager);
        contactRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the layout type is saved; the contacts themselves are reread from the store when
        // the fragment starts again.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment rereads the store. Passing true allows
        // a network fetch when the store holds no rows for this event.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("ContactFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
        // Unregister the receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

    }

    private void openDB() {

        eventContactDB = new EventContactDBAdapter(mContext);
        eventContactDB.open();
    }

    private void closeDB() {
        eventContactDB.close();
    }

    private void onRefreshComplete() {
        contactSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The contacts are not returned here; HttpRequestService answers asynchronously through
     * ResponseReceiver.
     */
    private void requestContact() {

        Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
        mLoginRequestIntent.setAction("com.quaverix.event.get_contact_request");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mLoginRequestIntent);
    }

    /**
     * Scans the cursor from the first row, comparing column 1 with the contact id. It returns
     * column 0 of the first match, the value later passed to updateContactRow, or -1 when the
     * cursor is empty or nothing matches. For example, with rows (7, "A12") and (9, "B34"),
     * looking up "B34" returns 9. The scan moves the cursor, so callers cannot rely on its
     * position afterwards.
     */
    private int checkContact(Cursor cursor, String contactID) {
        int result = -1;
        if (cursor.moveToFirst()) {
            do {

                if (cursor.getString(1).equals(contactID)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    private void attachAdapter(boolean isInitial) {
        contactObjs = new ArrayList<>();
        Cursor eventContactCursor = eventContactDB.getEventContactRowByEventId(selectedEventId);

        // Only the initial load may start a fetch. A reload after a reply (isInitial false) that
        // finds no rows falls through and shows the empty-list text instead, so a server that
        // returns no contacts does not cause one request after another.
        if (eventContactCursor.getCount() == 0 && isInitial) {

            // Closed here because the close further down sits in the else branch and is never
            // reached on this path.
            eventContactCursor.close();

            if (LocalUtil.isNetworkAvailable(mContext)) {

                contactProgressView.setVisibility(View.VISIBLE);
                contactSwipeRefreshLayout.setRefreshing(true);
                requestContact();
            } else {
                // With no network on the first load, only the toast appears; the empty-list text
                // is not made visible in this case.
                onRefreshComplete();
                Toast.makeText(mContext, getResources()
                        .getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {

            if (eventContactCursor.moveToFirst()) {

                do {

                    // Column positions come from the store's query. Email is read from column 6
                    // and fax from column 7, the constructor takes fax before email, and the
                    // insert and update calls in ResponseReceiver pass email before fax.
                    String eventContactID = eventContactCursor.getString(1);
                    String eventContactType = eventContactCursor.getString(2);
                    String eventContactDescription = eventContactCursor.getString(3);
                    String eventContactPhoneNumber = eventContactCursor.getString(4);
                    String eventContactMobileNumber = eventContactCursor.getString(5);
                    String eventContactFax = eventContactCursor.getString(7);
                    String eventContactEmail = eventContactCursor.getString(6);
                    String eventContactAddr1 = eventContactCursor.getString(8);
                    String eventContactAddr2 = eventContactCursor.getString(9);
                    String eventContactCity = eventContactCursor.getString(10);
                    String eventContactPostalCode = eventContactCursor.getString(11);

                    contactObjs.add(new LocalVariable.contactObj(
                            eventContactID, eventContactType, eventContactDescription,
                            eventContactPhoneNumber, eventContactMobileNumber,
                            eventContactFax, eventContactEmail, eventContactAddr1,
                            eventContactAddr2, eventContactCity, eventContactPostalCode
                    ));

                } while (eventContactCursor.moveToNext());
            }

            if (contactObjs.size() > 0) {

                // Sorted with the contactObj comparator, so the display order does not depend on
                // the order in which rows were stored.
                Collections.sort(contactObjs, new LocalVariable.contactObj.CompareName(false));

                // A fresh adapter is built on every reload, which also replaces the static list
                // that ContactAdapter reads.
                ContactAdapter mAdapter = new ContactAdapter(contactObjs, mContext);
                contactRecyclerView.setAdapter(mAdapter);
            } else {

                // No stored rows for this event: clear the list and show the empty-list text.
                contactRecyclerView.setAdapter(null);
                textViewEmptyContactList.setVisibility(View.VISIBLE);
            }

            // Closed only after the loop, because every getString above reads from the cursor's
            // current row.
            eventContactCursor.close();
        }
    }

    // Broadcast receiver for receiving status updates from the IntentService
    private class ResponseReceiver extends BroadcastReceiver
    {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {

                // This event's rows are deleted and read only once the "data" array has been
                // parsed, so a malformed reply leaves the stored contacts in place.
                Cursor eventContactCursor = null;

            if(intent.getAction().equals("quaverix.com.miceapp.GET_CONTACT"))
            {
                // The reply must parse as a JSON object with a "data" array whose elements each
                // carry all eleven keys read below. getString throws JSONException on a missing
                // key, which ends the loop at that element.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                JSONObject contactResult;
                try {
                    contactResult = new JSONObject(result);
                    JSONArray dataArray = contactResult.getJSONArray("data");

                    // A JSONException inside the loop comes after this delete, so the event is
                    // then left holding only the elements written before the failing one.
                    eventContactDB.deleteAllEventContactByEventId(selectedEventId);
                    // Reads only this event's rows, so rows of other events are never reassigned.
                    eventContactCursor = eventContactDB.getEventContactRowByEventId(selectedEventId);

                    if (dataArray.length() > 0) {

                        for (int i = 0; i < dataArray.length(); i++) {
                            String contactID = dataArray.getJSONObject(i).getString("contactID");
                            String type = dataArray.getJSONObject(i).getString("type");
                            String description = dataArray.getJSONObject(i).getString("description");
                            String phoneNumber = dataArray.getJSONObject(i).getString("phoneNumber");
                            String mobileNumber = dataArray.getJSONObject(i).getString("mobileNumber");
                            String fax = dataArray.getJSONObject(i).getString("fax");
                            String email = dataArray.getJSONObject(i).getString("email");
                            String addr1 = dataArray.getJSONObject(i).getString("addr1");
                            String addr2 = dataArray.getJSONObject(i).getString("addr2");
                            String city = dataArray.getJSONObject(i).getString("city");
                            String postalCode = dataArray.getJSONObject(i).getString("postalCode");

                            // An element whose contact id the cursor already holds is updated in
                            // that row; any other element is inserted as a new row tied to this
                            // event.
                            int checkContactResult = checkContact(eventContactCursor, contactID);

                            if (checkContactResult == -1) {

                                eventContactDB.insertEventContactRow(contactID, type, description,
                                        phoneNumber, mobileNumber, email, fax, addr1, addr2,
                                        city, postalCode, selectedEventId);
                            } else {

                                eventContactDB.updateContactRow(
                                        checkContactResult, contactID, type, description,
                                        phoneNumber, mobileNumber, email, fax, addr1, addr2,
                                        city, postalCode, selectedEventId
                                );
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the steps below still run, so the spinner
                    // stops and the list is redrawn from whatever the store now holds.
                    e.printStackTrace();
                }

                if (eventContactCursor != null) {
                    eventContactCursor.close();
                }
                // INVISIBLE, unlike GONE, keeps the progress bar's space in the layout.
                contactProgressView.setVisibility(View.INVISIBLE);

                // Redraws from the store after every reply, whether or not it parsed.
                attachAdapter(false);
                onRefreshComplete();
            }
    }
    }
}
