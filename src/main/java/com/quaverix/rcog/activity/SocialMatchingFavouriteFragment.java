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

/**
 * Shows the current attendee's favourite matches. Requests go out through HttpRequestService, and
 * the replies come back as local broadcasts handled by ResponseReceiver.
 */
public class SocialMatchingFavouriteFragment extends Fragment {
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * These are static so the static helpers below can read them without an instance. They hold
     * whatever the most recent onCreate of any instance stored.
     */
    static String mSelectedEventId, mSelectedEventAttendeeId;
    static TextView textViewEmptySocialMatchingFavourite;
    ProgressBar circularProgressViewSocialMatchingFavourite;
    RecyclerView recyclerViewSocialMatchingFavourite;
    RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    private Tracker mTracker;
    ResponseReceiver mResponseReceiver;
    SwipeRefreshLayout swipeRefreshLayoutSocialMatchingFavourite;
    /**
     * This list is replaced with a new one on every onCreate. The adapter shares this list rather
     * than holding its own copy.
     */
    public static ArrayList<LocalVariable.MatchingFavouriteAttendeeObj> matchingFavouriteObjs;
    Context mContext;
    public static SocialMatchingFavouriteAdapter matchingFavouriteAdapter;
    /**
     * Makes sure the first fetch happens once per instance, whether onCreateView or
     * setUserVisibleHint triggers it. The flag stays true when the view is recreated, and a rebuilt
     * view then fetches again from onCreateView.
     */
    boolean isGetDataCalled = false;
    Spinner menuSipnner;
    ArrayAdapter<String> spinneradapter;
    /**
     * Set only by a touch on the spinner. The programmatic setSelection and the spinner's initial
     * callback therefore do not navigate away.
     */
    private boolean userSelect = false;
    private final String mainList = "main";
    private final String archiveList = "archived";
    private final String timeSlot = "time slots";
    private final String appointment = "appointment";
    /**
     * Selected when the menu is built. userSelect is still false at that point, so this selection
     * does not replace the fragment.
     */
    final int menuSelectedPos = 1;

    public SocialMatchingFavouriteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host application must be an AnalyticsApplication, or this cast throws
        // ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mContext = getActivity().getApplicationContext();
        Bundle args = getArguments();
        // Arguments must be set before this runs. The same two keys are passed on to every
        // fragment the spinner can open.
        mSelectedEventId = args.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        matchingFavouriteObjs = new ArrayList<>();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.social_matching_favourite_fragment, container, false);
        setHasOptionsMenu(true);
        textViewEmptySocialMatchingFavourite = (TextView) rootView.findViewById(R.id.empty_social_matching_favourite_list_tv);
        textViewEmptySocialMatchingFavourite.setText(mContext.getString(R.string.empty_social_matching_favourite));
        swipeRefreshLayoutSocialMatchingFavourite = (SwipeRefreshLayout)
                rootView.findViewById(R.id.social_matching_favourite_list_swipe_refresh);
        swipeRefreshLayoutSocialMatchingFavourite.setColorSchemeResources(R.color.red, R.color.green, R.color.blue,
                R.color.orange);
        swipeRefreshLayoutSocialMatchingFavourite.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    // The refresh indicator is only kept on when a request is actually sent.
                    // Without a network the indicator is stopped straight away.
                    swipeRefreshLayoutSocialMatchingFavourite.setRefreshing(true);
                    // Hidden while reloading. attachData shows it again if the result is empty.
                    textViewEmptySocialMatchingFavourite.setVisibility(View.GONE);
                    getMatchingFavourite();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    onRefreshFinished();
                }
            }
        });

        recyclerViewSocialMatchingFavourite = (RecyclerView) rootView.findViewById(R.id.social_matching_favourite_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Falls back to a linear list when no layout type was restored.
        if (mCurrentLayoutManagerType == null) {

            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);


        circularProgressViewSocialMatchingFavourite = (ProgressBar) rootView.findViewById(R.id.social_matching_favourite_progress_view);
        // The string "null" means no theme colour is set. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException if the value is not a colour it
        // can parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressViewSocialMatchingFavourite.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressViewSocialMatchingFavourite.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        // Stays visible until attachData runs.
        circularProgressViewSocialMatchingFavourite.setVisibility(View.VISIBLE);
        if (!isGetDataCalled) {
            getMatchingFavourite();
            isGetDataCalled = true;
        } else {
            getMatchingFavourite();
        }
        return rootView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Fetches only when the fragment becomes visible after its view and context exist, and
            // only if no fetch has been made yet.
            if (textViewEmptySocialMatchingFavourite != null && !isGetDataCalled && mContext != null) {
                getMatchingFavourite();
                isGetDataCalled = true;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_matching_menu, menu);
        int count = 0;

        menuSipnner = (Spinner) menu.findItem(R.id.action_social_matching_spinner).getActionView();
        if (count == 0) {
            spinneradapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.social_matching_array)) {
                @Override
                @NonNull
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextColor(Color.WHITE);
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);

                    // Dropdown rows use the same "null" theme-colour rule as the progress bar, but
                    // fall back to forest_green.
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    }
                    ((TextView) v).setTextColor(Color.WHITE);
                    return v;
                }
            };
        }
        menuSipnner.setAdapter(spinneradapter);
        // Returning false lets the spinner still handle the touch and open its dropdown. The
        // listener only records that the user started the selection.
        menuSipnner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelect = true;
                return false;
            }
        });
        menuSipnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections not preceded by a touch are ignored, including the initial one caused
                // by setSelection.
                if (userSelect) {
                    Object obj = parent.getSelectedItem();

                    // Navigation happens only when the item text equals one of these constants
                    // exactly. Any other item text does nothing, apart from resetting userSelect.
                    if (obj.toString().equals(mainList)) {
                        Fragment socialMatchingFragment = new SocialMatchingFragment();
                        Bundle argsForSocialMatching = new Bundle();
                        argsForSocialMatching.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        argsForSocialMatching.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        socialMatchingFragment.setArguments(argsForSocialMatching);
                        // Replaces this fragment in the shared container without adding to the
                        // back stack.
                        getActivity().getFragmentManager().beginTransaction().replace(
                                R.id.event_detail_fragment_container, socialMatchingFragment).commit();
                    } else {
                        if (obj.toString().equals(archiveList)) {
                            Fragment socialMatchingArchiveFragment = new SocialMatchingArchiveFragment();
                            Bundle argsForSocialMatchingArchive = new Bundle();
                            argsForSocialMatchingArchive.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                            argsForSocialMatchingArchive.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                            socialMatchingArchiveFragment.setArguments(argsForSocialMatchingArchive);
                            getActivity().getFragmentManager().beginTransaction().replace(
                                    R.id.event_detail_fragment_container, socialMatchingArchiveFragment).commit();
                        } else {
                            if (obj.toString().equals(timeSlot)) {
                                Fragment timeSlotFragment = new SocialMatchingTimeSlotFragment();
                                Bundle argsForSocialMatchingTimeSlot = new Bundle();
                                argsForSocialMatchingTimeSlot.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                                argsForSocialMatchingTimeSlot.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                                timeSlotFragment.setArguments(argsForSocialMatchingTimeSlot);
                                getActivity().getFragmentManager().beginTransaction().replace(
                                        R.id.event_detail_fragment_container, timeSlotFragment).commit();
                            } else {
                                if (obj.toString().equals(appointment)) {
                                    Fragment appointmentFragment = new SocialMatchingAppointmentTabFragment();
                                    Bundle argsForSocialMatchingAppointment = new Bundle();
                                    argsForSocialMatchingAppointment.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                                    argsForSocialMatchingAppointment.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                                    appointmentFragment.setArguments(argsForSocialMatchingAppointment);
                                    getActivity().getFragmentManager().beginTransaction().replace(
                                            R.id.event_detail_fragment_container, appointmentFragment).commit();
                                }
                            }
                        }
                    }
                    // Reset so the next programmatic selection is ignored again.
                    userSelect = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Do nothing
            }
        });
        menuSipnner.setSelection(menuSelectedPos);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //do nothing

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true marks every menu item as handled, so the activity does not process them.
        return true;
    }

    /**
     * Receivers live only between onStart and onStop. A reply that arrives while the fragment is
     * stopped is not delivered to this fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter mGetFavouriteIntentFilter = new IntentFilter("com.quaverix.event.GET_MATCHING_FAVOURITE");
        IntentFilter mDeleteFavouriteIntentFilter = new IntentFilter("com.quaverix.event.DELETE_MATCHING_FAVOURITE");
        IntentFilter mMakeAppointmentIntentFilter = new IntentFilter("com.quaverix.event.MATCHING_FAVOURITE_MAKE_APPOINTMENT");

        // Instantiates a new ResponseReceiver
        mResponseReceiver = new ResponseReceiver();
        // Registers the ResponseReceiver and its intent filters
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetFavouriteIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mDeleteFavouriteIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mMakeAppointmentIntentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // One unregister call removes the receiver from all three filters.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onDestroyView() {
        if (getView() != null && textViewEmptySocialMatchingFavourite != null
                && getView().findViewById(R.id.empty_social_matching_favourite_list_tv) == textViewEmptySocialMatchingFavourite) {
            textViewEmptySocialMatchingFavourite = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is sent on every resume, not only the first time.
        mTracker.setScreenName("MatchingFavouriteFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Keeps the first fully visible item across the layout manager swap. The cast also works for
     * GridLayoutManager, because it extends LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (recyclerViewSocialMatchingFavourite.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewSocialMatchingFavourite.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Two columns (SPAN_COUNT).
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
                break;
        }
        recyclerViewSocialMatchingFavourite.setLayoutManager(mLayoutManager);
        recyclerViewSocialMatchingFavourite.scrollToPosition(scrollPosition);
    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    //[START] favourite function

    private void getMatchingFavourite() {
        // An empty attendee id sends no request.
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent matchingFavouriteRequestIntent = new Intent(mContext, HttpRequestService.class);
                matchingFavouriteRequestIntent.setAction("get_social_matching_favorite");
                matchingFavouriteRequestIntent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                // The reply arrives as the GET_MATCHING_FAVOURITE broadcast.
                mContext.startService(matchingFavouriteRequestIntent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                if (circularProgressViewSocialMatchingFavourite != null) {
                    attachData();
                }
            }
        } else if (circularProgressViewSocialMatchingFavourite != null) {
            attachData();
        }
    }

    /**
     * All three actions carry their JSON reply under the same extra key. Only the code "200" is
     * treated as success.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.GET_MATCHING_FAVOURITE")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // A reply with any other code leaves the list as it was; attachData below
                    // still hides the progress bar and the refresh indicator.
                    if (resultObj.getString("code").equals("200")) {
                        // The list is cleared before parsing. If one item lacks a key, parsing
                        // stops there but attachData still runs with the items read so far. For
                        // example, if the third of five items has no "attendeePhoto", the list
                        // shows the first two.
                        matchingFavouriteObjs.clear();
                        String favouriteId, attendeeId, attendeeFirstName, attendeeMiddleName, attendeeLastName,
                                attendeeFullName, attendeePosition, attendeeCompanyName, attendeePhoto;
                        try {
                            JSONArray dataArray = resultObj.getJSONArray("data");
                            // An empty "data" array leaves the list empty, so attachData shows the
                            // empty text.
                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    favouriteId = dataArray.getJSONObject(i).getString("favoriteID");
                                    attendeeId = dataArray.getJSONObject(i).getString("attendeeID");
                                    attendeeFirstName = dataArray.getJSONObject(i).getString("attendeeFirstName");
                                    attendeeMiddleName = dataArray.getJSONObject(i).getString("attendeeMiddleName");
                                    attendeeLastName = dataArray.getJSONObject(i).getString("attendeeLastName");
                                    // The full name is built from the three name parts by
                                    // SocialMatchingFragment.getFullName.
                                    attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                    attendeePosition = dataArray.getJSONObject(i).getString("attendeePosition");
                                    attendeeCompanyName = dataArray.getJSONObject(i).getString("attendeeCompanyName");
                                    attendeePhoto = dataArray.getJSONObject(i).getString("attendeePhoto");
                                    matchingFavouriteObjs.add(new LocalVariable.MatchingFavouriteAttendeeObj(favouriteId, attendeeId,
                                            attendeeFirstName, attendeeMiddleName, attendeeLastName, attendeeFullName, attendeePosition,
                                            attendeeCompanyName, attendeePhoto));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                attachData();

            } else {
                // The delete reply only produces a toast. The list is not reloaded here.
                if (intent.getAction().equals("com.quaverix.event.DELETE_MATCHING_FAVOURITE")) {
                    String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        if (resultObj.getString("code").equals("200")) {
                            Toast.makeText(mContext, mContext.getString(R.string.removed_favourite)
                                    , Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.error_remove_favourite)
                                    , Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (intent.getAction().equals("com.quaverix.event.MATCHING_FAVOURITE_MAKE_APPOINTMENT")) {
                        String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            if (resultObj.getString("code").equals("200")) {
                                Toast.makeText(mContext, mContext.getString(R.string.success_make_appointment)
                                        , Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.error_make_appointment)
                                        , Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Static so that callers without a fragment reference can use it. It sends the stored attendee
     * id as "attendee_a" and the removed favourite as "attendee_b". The reply comes back as
     * DELETE_MATCHING_FAVOURITE.
     */
    public static void matchingDeleteFavourite(String attendeeId, Context mContext) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent matchingDeleteFavouriteRequestIntent = new Intent(mContext, HttpRequestService.class);
                matchingDeleteFavouriteRequestIntent.setAction("matching_delete_favorite");
                matchingDeleteFavouriteRequestIntent.putExtra("attendee_a", mSelectedEventAttendeeId);
                matchingDeleteFavouriteRequestIntent.putExtra("attendee_b", attendeeId);
                mContext.startService(matchingDeleteFavouriteRequestIntent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The stored attendee id is sent as "requestor" and the chosen favourite as "receiver". The
     * reply comes back as MATCHING_FAVOURITE_MAKE_APPOINTMENT.
     */
    public static void MatchingFavouriteCreateAppointment(String attendeeId, String messageBody, Context mContext) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent matchingFavouriteCreateAppointmentIntent = new Intent(mContext, HttpRequestService.class);
                matchingFavouriteCreateAppointmentIntent.setAction("matching_favourite_make_appointment");
                matchingFavouriteCreateAppointmentIntent.putExtra("requestor", mSelectedEventAttendeeId);
                matchingFavouriteCreateAppointmentIntent.putExtra("receiver", attendeeId);
                matchingFavouriteCreateAppointmentIntent.putExtra("message", messageBody);
                mContext.startService(matchingFavouriteCreateAppointmentIntent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onRefreshFinished() {
        swipeRefreshLayoutSocialMatchingFavourite.setRefreshing(false);
    }

    /**
     * Runs after every reply, or when no request could be sent. Both branches hide the progress
     * bar and stop the refresh indicator.
     */
    private void attachData() {
        if (matchingFavouriteObjs.size() > 0) {
            // The list is sorted in place, so the shared static list changes order as well.
            Collections.sort(matchingFavouriteObjs, new LocalVariable.MatchingFavouriteAttendeeObj.CompareNameStamp(true));
            // A new adapter is built on each load, bound to the same list instance.
            matchingFavouriteAdapter = new SocialMatchingFavouriteAdapter(matchingFavouriteObjs);
            recyclerViewSocialMatchingFavourite.setAdapter(matchingFavouriteAdapter);
        } else {
            if (recyclerViewSocialMatchingFavourite.getAdapter() != null) {
                recyclerViewSocialMatchingFavourite.getAdapter().notifyDataSetChanged();
            }
            textViewEmptySocialMatchingFavourite.setVisibility(View.VISIBLE);
        }
        circularProgressViewSocialMatchingFavourite.setVisibility(View.GONE);
        onRefreshFinished();
    }

    //[END] favourite function
}
