/*
 * Shows an event attendee's archived social-matching entries in a pull-to-refresh list, and lets
 * the options-menu spinner switch to the other social-matching screens. To load,
 * getMatchingArchive starts HttpRequestService with the attendee id. The reply returns as a local
 * broadcast, which ResponseReceiver parses into the static matchingArchiveObjs list; attachData
 * then sorts that list and binds a new adapter. The static delete and appointment helpers send
 * their own service requests, and their replies are only reported as toasts. The receiver is
 * registered in onStart and unregistered in onStop, so replies that arrive while the fragment is
 * stopped are not seen. Static fields are shared by every instance of this fragment.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingArchiveFragment extends Fragment {

    Context mContext;
    protected LayoutManagerType mCurrentLayoutManagerType;
    RecyclerView.LayoutManager mLayoutManager;
    SwipeRefreshLayout swipeRefreshLayoutMatchingArchive;
    RecyclerView recyclerViewMatchingArchive;
    /**
     * Replaced by a new adapter on each non-empty load. An empty load detaches the adapter from
     * the RecyclerView but leaves this field pointing at the previous one.
     */
    public static SocialMatchingArchiveAdapter matchingArchiveAdapter;
    ProgressBar circularProgressViewSocialMatchingArchive;
    Spinner menuSipnner;
    ArrayAdapter<String> spinneradapter;
    /**
     * Static, but tied to the current view: set in onCreateView and cleared in onDestroyView.
     * setUserVisibleHint treats a non-null value as proof that the view exists.
     */
    static TextView textViewEmptyMatchingArchive;
    ResponseReceiver mResponseReceiver;
    private Tracker mTracker;
    /**
     * Recreated in every onCreate, then cleared and refilled by each successful archive reply, so
     * all instances read and write the same list.
     */
    public static ArrayList<LocalVariable.MatchingArchiveAttendeeObj> matchingArchiveObjs;
    /**
     * Both ids are copied from the arguments in onCreate. The static helpers below call equals on
     * the attendee id, so onCreate must have run before they are used.
     */
    static String mSelectedEventId;
    static String mSelectedEventAttendeeId;
    /**
     * Makes the first load happen once per instance, from whichever of onCreateView or
     * setUserVisibleHint gets there first. It is not reset when the view is destroyed, so a
     * rebuilt view does not reload on its own.
     */
    private boolean isGetDataCalled = false;
    /**
     * Set by the spinner's touch listener and cleared after a touch-driven selection is handled.
     * This separates user choices from the setSelection call made while the menu is built.
     */
    private boolean userSelect = false;
    /**
     * These four values are compared with the selected spinner text. They must match entries of
     * R.array.social_matching_array exactly, or choosing that entry navigates nowhere.
     */
    private final String mainList = "main";
    private final String favouriteList = "favourite";
    private final String timeSlot = "time slots";
    private final String appointment = "appointment";
    /**
     * Passed to setSelection at the end of onCreateOptionsMenu.
     */
    final int menuSelectedPos = 2;

    /**
     * Only two layouts exist; the chosen one is read back from the saved state under
     * KEY_LAYOUT_MANAGER in onCreateView.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity. It is used for toasts, strings, the
        // broadcast manager and starting the service, including from the static helpers.
        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Expects arguments carrying both id keys. The spinner navigation below passes the same
        // two keys on to the sibling fragments.
        Bundle args = getArguments();
        mSelectedEventId = args.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        // A fresh list replaces the static one. Any adapter built by an earlier instance keeps a
        // reference to the old list.
        matchingArchiveObjs = new ArrayList<LocalVariable.MatchingArchiveAttendeeObj>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_matching_archive_fragment, container, false);
        // Without this call, onCreateOptionsMenu would never run and the navigation spinner would
        // not appear.
        setHasOptionsMenu(true);
        textViewEmptyMatchingArchive = (TextView) rootView.findViewById(R.id.empty_social_matching_archive_list_tv);
        textViewEmptyMatchingArchive.setText(mContext.getString(R.string.empty_social_matching_archive));
        swipeRefreshLayoutMatchingArchive = (SwipeRefreshLayout) rootView.findViewById(R.id.social_matching_archive_list_swipe_refresh);
        swipeRefreshLayoutMatchingArchive.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        // When online, the refresh indicator keeps spinning until the reply reaches attachData.
        // When offline, no reply will come, so the indicator is stopped at once.
        swipeRefreshLayoutMatchingArchive.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    getMatchingArchive();
                    textViewEmptyMatchingArchive.setVisibility(View.GONE);
                }
                else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    onRefreshFinished();
                }
            }
        });

        recyclerViewMatchingArchive = (RecyclerView) rootView.findViewById(R.id.social_matching_archive_recycle_view);
        // Temporary; setRecyclerViewLayoutManager below replaces it with a manager of the chosen
        // type.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Covers the first creation and a saved bundle that has no layout entry: both fall back to
        // the linear list.
        if (mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewSocialMatchingArchive = (ProgressBar) rootView.findViewById(R.id.social_matching_archive_progress_view);
        // themeColor is a string in which the literal "null" means no theme colour. Any other
        // value goes through Color.parseColor, which throws IllegalArgumentException for a string
        // it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressViewSocialMatchingArchive.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN );
        }
        else {
            circularProgressViewSocialMatchingArchive.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN );
        }
        // Stays visible until attachData hides it, or until getMatchingArchive hides it when there
        // is no network.
        circularProgressViewSocialMatchingArchive.setVisibility(View.VISIBLE);

        // Covers the case where the fragment is shown without setUserVisibleHint having loaded
        // first.
        if (!isGetDataCalled) {
            getMatchingArchive();
            isGetDataCalled = true;
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreate or onCreateView. The two null checks
        // make sure the context and views exist before a request is started.
        if (isVisibleToUser && textViewEmptyMatchingArchive != null  && !isGetDataCalled && mContext != null) {
            getMatchingArchive();
            isGetDataCalled = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Creates a new IntentFilter instance
        IntentFilter mGetArchiveIntentFilter = new IntentFilter("com.quaverix.event.GET_MATCHING_ARCHIVE");
        IntentFilter mDeleteArchiveIntentFilter = new IntentFilter("com.quaverix.event.DELETE_MATCHING_ARCHIVE");
        IntentFilter mMakeAppointmentIntentFilter = new IntentFilter("com.quaverix.event.MATCHING_ARCHIVE_MAKE_APPOINTMENT");

        // Registers the ResponseReceiver and its intent filters
        mResponseReceiver = new ResponseReceiver();
        // One receiver object handles all three actions, and onReceive tells them apart by action
        // string. Each onStart creates a new receiver, which the matching onStop unregisters.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetArchiveIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mDeleteArchiveIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mMakeAppointmentIntentFilter);
    }

    @Override
    public void onStop() {
        // Replies broadcast between this call and the next onStart are not delivered to this
        // fragment.
        super.onStop();
        // Unregisters the listener
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static reference lets setUserVisibleHint see that no view exists, and keeps
        // the destroyed view from being held.
        textViewEmptyMatchingArchive = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume, in case the fragment has been attached to a new activity since
        // onCreate.
        mContext = getActivity().getApplicationContext();
        // Each resume sends one screen-view hit to the analytics tracker under this name.
        mTracker.setScreenName("MatchingArchivedFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_matching_menu, menu);
        int count = 0;

        menuSipnner = (Spinner) menu.findItem(R.id.action_social_matching_spinner).getActionView();
        if(count == 0){
            // Fills the spinner from the string array. The collapsed view gets white text, and the
            // dropdown rows get white text on the theme colour, or on forest_green when the theme
            // colour is "null".
            spinneradapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.social_matching_array)) {
                @Override
                @NonNull
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    // The cast to TextView relies on simple_spinner_dropdown_item having a
                    // TextView as its root view.
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextColor(Color.WHITE);
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                    }
                    else {
                        v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    }
                    ((TextView) v).setTextColor(Color.WHITE);
                    return v;
                }
            };
        }
        menuSipnner.setAdapter(spinneradapter);

        // Only react to selections made by touch, not to the programmatic initial selection
        menuSipnner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the spinner still handle the touch and open its dropdown.
                // The flag is set on any touch, not only one that ends in a selection.
                userSelect = true;

                return false;
            }
        });
        menuSipnner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(
                        AdapterView<?> parent, View view, int position, long id) {
                    // The setSelection call at the end of onCreateOptionsMenu also fires this
                    // callback, but with no touch userSelect is false, so it is ignored.
                    if(userSelect){

                        // All four branches pass the same two ids and replace whatever is in
                        // event_detail_fragment_container, which removes this fragment. Text
                        // matching none of the constants does nothing except reset the flag.
                        Object obj = parent.getSelectedItem();

                        if(obj.toString().equals(mainList)){
                            Fragment socialMatchingFragment = new SocialMatchingFragment();
                            Bundle argsForSocialMatching = new Bundle();
                            argsForSocialMatching.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                            argsForSocialMatching.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                            socialMatchingFragment.setArguments(argsForSocialMatching);
                            getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, socialMatchingFragment).commit();
                        }
                        else if(obj.toString().equals(favouriteList)){
                            Fragment favouriteFragment = new SocialMatchingFavouriteFragment();
                            Bundle argsForSocialMatchingFavourite = new Bundle();
                            argsForSocialMatchingFavourite.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                            argsForSocialMatchingFavourite.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                            favouriteFragment.setArguments(argsForSocialMatchingFavourite);
                            getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, favouriteFragment).commit();
                        }
                        else if(obj.toString().equals(timeSlot)){
                            Fragment timeSlotFragment = new SocialMatchingTimeSlotFragment();
                            Bundle argsForSocialMatchingTimeSlot = new Bundle();
                            argsForSocialMatchingTimeSlot.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                            argsForSocialMatchingTimeSlot.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                            timeSlotFragment.setArguments(argsForSocialMatchingTimeSlot);
                            getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, timeSlotFragment).commit();
                        }
                        else if(obj.toString().equals(appointment)){
                            Fragment appointmentFragment = new SocialMatchingAppointmentTabFragment();
                            Bundle argsForSocialMatchingAppointment = new Bundle();
                            argsForSocialMatchingAppointment.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                            argsForSocialMatchingAppointment.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                            appointmentFragment.setArguments(argsForSocialMatchingAppointment);
                            getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, appointmentFragment).commit();
                        }



                        // Reset so the next selection without a touch is not mistaken for a user
                        // choice.
                        userSelect = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            }
        );

        // Called after the listener is attached; it only sets what the spinner displays, because
        // userSelect is still false at this point.
        menuSipnner.setSelection(menuSelectedPos);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Every menu item is reported as handled, and none of them triggers an action here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    /**
     * Keeps the scroll position across a layout change. The cast works for both types because
     * GridLayoutManager extends LinearLayoutManager. For example, if item 5 is the first fully
     * visible item, the new manager scrolls to 5.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingArchive.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingArchive.getLayoutManager())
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
            // Neither enum constant reaches this branch; it uses the same linear fallback as
            // LINEAR_LAYOUT_MANAGER.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewMatchingArchive.setLayoutManager(mLayoutManager);
        recyclerViewMatchingArchive.scrollToPosition(scrollPosition);
    }

    private void getMatchingArchive() {
        // An empty attendee id sends no request and touches neither the progress bar nor the
        // refresh indicator.
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent matchingArchiveRequestIntent = new Intent(mContext, HttpRequestService.class);
                matchingArchiveRequestIntent.setAction("get_social_matching_archive");
                matchingArchiveRequestIntent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                // The result is not returned here. It arrives later as a GET_MATCHING_ARCHIVE
                // broadcast handled by ResponseReceiver.
                mContext.startService(matchingArchiveRequestIntent);
            } else {
                // Offline, only the progress bar is hidden. A pull-to-refresh that reaches this
                // point has already been stopped by its own offline branch.
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                if (circularProgressViewSocialMatchingArchive != null) {
                    circularProgressViewSocialMatchingArchive.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Static, so it can be called without a fragment instance. It uses the shared attendee id as
     * requestor, so onCreate must have run first. The reply is handled as a
     * MATCHING_ARCHIVE_MAKE_APPOINTMENT broadcast while a fragment is started.
     */
    public static void MatchingArchiveCreateAppointment(String attendeeId, String messageBody, Context mContext) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent matchingArchiveCreateQuestionIntent = new Intent(mContext, HttpRequestService.class);
                matchingArchiveCreateQuestionIntent.setAction("matching_archive_make_appointment");
                matchingArchiveCreateQuestionIntent.putExtra("requestor", mSelectedEventAttendeeId);
                matchingArchiveCreateQuestionIntent.putExtra("receiver", attendeeId);
                matchingArchiveCreateQuestionIntent.putExtra("message", messageBody);
                mContext.startService(matchingArchiveCreateQuestionIntent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * The reply to a delete only produces a toast; the list is not reloaded here, so the row stays
     * until the next load or refresh.
     */
    public static void matchingDeleteArchive(String archiveId, Context mContext) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent matchingDeleteArchiveRequestIntent = new Intent(mContext, HttpRequestService.class);
                matchingDeleteArchiveRequestIntent.setAction("delete_social_matching_archive");
                matchingDeleteArchiveRequestIntent.putExtra("archive_id", archiveId);
                mContext.startService(matchingDeleteArchiveRequestIntent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

        }
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.GET_MATCHING_ARCHIVE")) {
                // All three replies carry a JSON string under this same extra key, holding at
                // least a "code" field.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String locResultCode = resultObj.getString("code");
                    // The code is compared as a string. With any code other than "200", the list
                    // is not cleared, and attachData re-binds the rows from the previous load.
                    if (locResultCode.equals("200")) {
                        try {
                            JSONArray dataArray= resultObj.getJSONArray("data");
                            // Cleared before refilling, so a refresh replaces the rows instead
                            // of adding duplicates. An empty data array leaves the list empty,
                            // and attachData then shows the empty text.
                            matchingArchiveObjs.clear();
                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // Each element must have every field read below. If one is
                                    // missing, the inner catch stops the loop, and the rows added
                                    // before it are kept and still shown by attachData.
                                    String archiveId = dataArray.getJSONObject(i).getString("archiveID");
                                    String attendeeId = dataArray.getJSONObject(i).getString("attendeeID");
                                    String attendeeFirstName = dataArray.getJSONObject(i).getString("attendeeFirstName");
                                    String attendeeMiddleName = dataArray.getJSONObject(i).getString("attendeeMiddleName");
                                    String attendeeLastName = dataArray.getJSONObject(i).getString("attendeeLastName");
                                    String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                    String attendeePosition = dataArray.getJSONObject(i).getString("attendeePosition");
                                    String attendeeCompanyName = dataArray.getJSONObject(i).getString("attendeeCompanyName");
                                    String attendeePhoto = dataArray.getJSONObject(i).getString("attendeePhoto");
                                    matchingArchiveObjs.add(new LocalVariable.MatchingArchiveAttendeeObj(
                                            archiveId,
                                            attendeeId,
                                            attendeeFirstName,
                                            attendeeMiddleName,
                                            attendeeLastName,
                                            attendeeFullName,
                                            attendeePosition,
                                            attendeeCompanyName,
                                            attendeePhoto));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every reply reaches attachData. That is the only place here that hides the
                // progress bar after a load.
                attachData();
            }
            else if (intent.getAction().equals("com.quaverix.event.DELETE_MATCHING_ARCHIVE")) {
                // A reply that is not valid JSON is only logged, and no toast is shown.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String locResultCode = resultObj.getString("code");
                    if (locResultCode.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.removed_archive), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_remove_archive), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (intent.getAction().equals("com.quaverix.event.MATCHING_ARCHIVE_MAKE_APPOINTMENT")) {
                // As with delete, the outcome is shown only as a toast; the archive list is left
                // unchanged.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String locResultCode = resultObj.getString("code");
                    if (locResultCode.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_make_appointment), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_make_appointment), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void attachData() {
        // Sorts the shared list in place before binding, and builds a fresh adapter each time
        // instead of notifying the old one.
        if(matchingArchiveObjs.size() > 0) {
            Collections.sort(matchingArchiveObjs, new LocalVariable.MatchingArchiveAttendeeObj.CompareNameStamp(true));
            matchingArchiveAdapter = new SocialMatchingArchiveAdapter(matchingArchiveObjs);
            recyclerViewMatchingArchive.setAdapter(matchingArchiveAdapter);
        } else {
            // Detaching the adapter removes rows left over from an earlier load before the empty
            // text is shown.
            recyclerViewMatchingArchive.setAdapter(null);
            textViewEmptyMatchingArchive.setVisibility(View.VISIBLE);
        }
        // Both outcomes end here: the progress bar is hidden and any pull-to-refresh indicator is
        // stopped.
        circularProgressViewSocialMatchingArchive.setVisibility(View.GONE);
        onRefreshFinished();
    }

    /**
     * Called from attachData after a reply, and directly from the refresh listener when offline.
     */
    private void onRefreshFinished() {
        swipeRefreshLayoutMatchingArchive.setRefreshing(false);
    }

}
