/*
 * Shows the current user's accepted matching appointments for one event and, on request, a pop-up
 * list of another attendee's free time slots. onCreate reads the event id, attendee id and full
 * appointment list from the fragment arguments. onCreateView builds the list, then attachData
 * keeps only "accepted" entries, sorts them and binds them through a new adapter. The static
 * SocialMatchingGetTimeSlot starts HttpRequestService and shows the progress bar. The
 * ResponseReceiver, registered from onStart to onStop, parses the broadcast reply and calls
 * showTimeSlot. Many fields are static, so their values are shared by every instance and can be
 * reached from other classes.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to show current user's accepted matching appointments
 */
public class SocialMatchingAppointmentAcceptedFragment extends Fragment {

    /**
     * Picks the list shape used by both layout-manager setters: a grid with SPAN_COUNT columns or
     * a single-column list.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Bundle key under which onCreateView looks for a saved LayoutManagerType.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    /**
     * Public and static, so it holds whichever receiver the most recent onStart of any instance
     * created.
     */
    public static ResponseReceiver mResponseReceiver;
    /**
     * The exact receiver this instance registered, kept so onStop unregisters that one even if the
     * static mResponseReceiver has since been replaced.
     */
    private ResponseReceiver mRegisteredReceiver;
    /**
     * Static, so it always refers to the adapter most recently built here; onCreate sets it, and
     * attachData replaces it when there is data.
     */
    public static SocialMatchingAppointmentAcceptedAdapter mAdapter;
    /**
     * Static list shared by every instance; attachData clears and refills it, and the adapters are
     * built on it.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> acceptedAppointmentObjs = new ArrayList<>();

    TextView textViewEmptyAppointmentAccepted;

    SocialMatchingUpdatePopUPTimeSlotAdapter mTimeSlotAdapter;

    /**
     * Static copies of the fragment arguments, so the static SocialMatchingGetTimeSlot can read
     * the selected attendee id without an instance.
     */
    static String mSelectedEventId;
    static String mSelectedEventAttendeeId;

    /**
     * Static so the static request method can show it; onDestroyView sets it to null, which is why
     * that method checks for null first.
     */
    static ProgressBar circularProgressView;

    RecyclerView recyclerViewMatchingAppointmentAccepted;
    RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * The time-slot pop-up built by showTimeSlot, held in a public static field.
     */
    public static AlertDialog alertDialog;

    Context mContext;

    /**
     * Unfiltered appointment list taken from the arguments; attachData copies its accepted entries
     * into acceptedAppointmentObjs.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();
    /**
     * Free time slots from the latest broadcast reply; cleared at the start of each reply and
     * shown by showTimeSlot.
     */
    ArrayList<LocalVariable.MatchingTimeSlotobj> availableTimeSlotObjs = new ArrayList<>();

    private Tracker mTracker;
    RecyclerView recyclerViewTimeSlotSelection;
    protected LayoutManagerType mTimeSlotLayoutManagerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, which outlives the activity, for strings, toasts and
        // LocalBroadcastManager.
        mContext = getActivity().getApplicationContext();

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        mAdapter = new SocialMatchingAppointmentAcceptedAdapter(acceptedAppointmentObjs);

        // Requires the arguments Bundle to be set with the three keys below; attachData calls
        // size() on the appointment list read here.
        Bundle args = getArguments();
        mSelectedEventId = args.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        matchingAppointmentObjs = (ArrayList<LocalVariable.MatchingAppointmentObj>) args.getSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.social_matching_appointment_accepted_fragment, container, false);

        textViewEmptyAppointmentAccepted = (TextView) rootView.findViewById(R.id.empty_social_appointment_empty_accepted_list_tv);
        textViewEmptyAppointmentAccepted.setText(mContext.getString(R.string.empty_accepted_appointment_list));

        recyclerViewMatchingAppointmentAccepted = (RecyclerView) rootView.findViewById(R.id.social_matching_appointment_accepted_recycle_view);
        // This manager is replaced at once by setRecyclerViewLayoutManager below, which also
        // records the type it chose.
        mLayoutManager = new LinearLayoutManager(getActivity());
        // A LayoutManagerType saved under KEY_LAYOUT_MANAGER is restored when the view is rebuilt.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        // With no saved type, the accepted list starts as a single-column list.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressView = (ProgressBar) rootView.findViewById(R.id.matching_accept_get_time_slot_progress_view);
        // themeColor holds the text "null" when there is no theme colour; any other value must be
        // a colour string that Color.parseColor accepts, because that method throws
        // IllegalArgumentException otherwise.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // Runs last because attachData needs the RecyclerView and the empty-list label found
        // above.
        attachData();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register mResponseReceiver to receive messages.
        IntentFilter mGetAttendeeTimeSlotIntentFilter = new IntentFilter("com.quaverix.event.MATCHING_ACCEPT_GET_TIME_SLOT");
        // A new receiver is created on each start and replaces the static reference, while
        // mRegisteredReceiver keeps this instance's copy.
        mResponseReceiver = new ResponseReceiver();
        mRegisteredReceiver = mResponseReceiver;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mRegisteredReceiver, mGetAttendeeTimeSlotIntentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("MatchingAcceptedAppointmentFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver gets broadcasts only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRegisteredReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the static field does not hold the destroyed view; later users must check for
        // null.
        circularProgressView = null;
    }

    /*
        Set accepted appointment list layout manager
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Stays 0 on the first call, when the RecyclerView has no layout manager yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingAppointmentAccepted.getLayoutManager() != null) {
            // The cast works for both types because GridLayoutManager extends LinearLayoutManager.
            // Example: if the third card is the first fully visible one, position 2 is kept and
            // scrolled back to after the swap.
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingAppointmentAccepted.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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

        // Swapping the manager resets scrolling, so the saved position is applied right after.
        recyclerViewMatchingAppointmentAccepted.setLayoutManager(mLayoutManager);
        recyclerViewMatchingAppointmentAccepted.scrollToPosition(scrollPosition);
    }

    /*
            Set time slot selection list layout manager
         */
    public void setTimeSlotRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Same steps as setRecyclerViewLayoutManager but for the pop-up list. It writes the shared
        // mLayoutManager and mCurrentLayoutManagerType fields, so after it runs they describe the
        // pop-up list and not the accepted-appointment list.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewTimeSlotSelection.getLayoutManager() != null) {
            // recyclerViewTimeSlotSelection must already be found; showTimeSlot sets it just
            // before calling this.
            scrollPosition = ((LinearLayoutManager) recyclerViewTimeSlotSelection.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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

        recyclerViewTimeSlotSelection.setLayoutManager(mLayoutManager);
        recyclerViewTimeSlotSelection.scrollToPosition(scrollPosition);
    }

    /**
     * Static, so callers can request time slots without a fragment instance. It needs
     * mSelectedEventAttendeeId, which onCreate sets.
     */
    public static void SocialMatchingGetTimeSlot(String attendeeId, Context mContext) {

        // The guard tests the selected attendee id from the arguments, not the attendeeId
        // parameter; when that id is empty, nothing happens and no message is shown.
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                // Request the attendee's time slots
                Intent socialMatchingPendingGetTimeSlotIntent = new Intent(mContext, HttpRequestService.class);
                // The service gets this action and the attendee id; this fragment's
                // ResponseReceiver only handles broadcasts with the action
                // MATCHING_ACCEPT_GET_TIME_SLOT.
                socialMatchingPendingGetTimeSlotIntent.setAction("matchingUpdateGetTImeSlot");
                socialMatchingPendingGetTimeSlotIntent.putExtra("event_attendee_id", attendeeId);
                mContext.startService(socialMatchingPendingGetTimeSlotIntent);

                // The spinner is shown only when the request is sent and the view still exists;
                // the receiver hides it again.
                if (circularProgressView != null) {
                    circularProgressView.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps only entries whose status is exactly "accepted". Example: three entries with statuses
     * pending, accepted and rejected leave one item. If the argument list is empty, the shared
     * list is not cleared and only the empty-list label is shown.
     */
    private void attachData() {
        if (matchingAppointmentObjs.size() > 0) {
            acceptedAppointmentObjs.clear();
            for (int i = 0; i < matchingAppointmentObjs.size(); i++) {
                if (matchingAppointmentObjs.get(i).status.equals("accepted")) {
                    acceptedAppointmentObjs.add(matchingAppointmentObjs.get(i));
                }
            }

            if (acceptedAppointmentObjs.size() > 0) {
                // Sorted with LocalVariable's CompareTimeStamp comparator before binding, so the
                // list shows in that comparator's order.
                Collections.sort(acceptedAppointmentObjs, new LocalVariable.MatchingAppointmentObj.CompareTimeStamp(true));

                // A fresh adapter replaces the static mAdapter, so that field refers to the
                // adapter actually attached to the list.
                mAdapter = new SocialMatchingAppointmentAcceptedAdapter(acceptedAppointmentObjs);
                recyclerViewMatchingAppointmentAccepted.setAdapter(mAdapter);
            } else {
                textViewEmptyAppointmentAccepted.setVisibility(View.VISIBLE);
            }

        } else {
            textViewEmptyAppointmentAccepted.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the time-slot reply into availableTimeSlotObjs and opens the selection dialog; it is
     * an inner class, so it writes this fragment's fields directly.
     */
    class ResponseReceiver extends BroadcastReceiver {
        // Prevents instantiation
        private ResponseReceiver() {
        }

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the time-slot action is handled; the filter in onStart registers just that
            // action.
            if (intent.getAction().equals("com.quaverix.event.MATCHING_ACCEPT_GET_TIME_SLOT")) {
                // The reply is read as JSON text from this extra.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                // Cleared first, so slots never build up across replies.
                availableTimeSlotObjs.clear();

                try {
                    JSONObject resultObj = new JSONObject(result);

                    // When code is not "200", no dialog or message appears; only the spinner is
                    // hidden below.
                    if (resultObj.getString("code").equals("200")) {
                        try {
                            JSONArray dataArray = resultObj.getJSONArray("data");

                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {

                                    // Only slots whose status is "free" are offered; all others
                                    // are skipped.
                                    if (dataArray.getJSONObject(i).getString("timeslotStatus").equals("free")) {

                                        String timeSlotId = dataArray.getJSONObject(i).getString("timeslotID");
                                        String timeSlotDateTime = dataArray.getJSONObject(i).getString("timeslotDateTime");
                                        // Splits the date-time text by position: the first ten
                                        // characters become the date, index 10 is skipped as the
                                        // separator, and the rest becomes the time. For example,
                                        // "YYYY-MM-DD hh:mm" gives "YYYY-MM-DD" and "hh:mm".
                                        String timeSlotDate = timeSlotDateTime.substring(0, 10);
                                        String timeSlotTime = timeSlotDateTime.substring(11);
                                        String timeSlotStatus = dataArray.getJSONObject(i).getString("timeslotStatus");
                                        String attendeeId = dataArray.getJSONObject(i).getString("attendeeID");

                                        String attendeeFirstName = dataArray.getJSONObject(i).getString("attendeeFirstName");
                                        String attendeeMiddleName = dataArray.getJSONObject(i).getString("attendeeMiddleName");
                                        String attendeeLastName = dataArray.getJSONObject(i).getString("attendeeLastName");
                                        // The display name comes from
                                        // SocialMatchingFragment.getFullName, built from the three
                                        // name parts.
                                        String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                        String attendeePosition = dataArray.getJSONObject(i).getString("attendeePosition");
                                        String attendeeCompanyName = dataArray.getJSONObject(i).getString("attendeeCompanyName");
                                        String attendeePhoto = dataArray.getJSONObject(i).getString("attendeePhoto");

                                        availableTimeSlotObjs.add(
                                                // Add object to local variable
                                                new LocalVariable.MatchingTimeSlotobj(
                                                        timeSlotId, timeSlotDateTime,
                                                        timeSlotDate, timeSlotTime,
                                                        timeSlotStatus, attendeeId,
                                                        attendeeFirstName, attendeeMiddleName, attendeeLastName,
                                                        attendeeFullName, attendeePosition, attendeeCompanyName,
                                                        attendeePhoto));
                                    }
                                }
                            }

                            // Called even when no slot is free; showTimeSlot then opens nothing.
                            showTimeSlot();

                        } catch (JSONException e) {
                            // Reached when "data" or a slot field is missing. Slots added before
                            // the failing one stay in the list, but no dialog opens.
                            Toast.makeText(mContext, mContext.getString(R.string.no_available_time_slot), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply is not valid JSON or lacks "code".
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }

                // Runs after success and after either caught JSONException.
                circularProgressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a dialog that lists availableTimeSlotObjs through
     * SocialMatchingUpdatePopUPTimeSlotAdapter; with an empty list it does nothing.
     */
    private void showTimeSlot() {
        if (availableTimeSlotObjs.size() > 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View promptsView = layoutInflater.inflate(R.layout.popup_social_matching_select_time_slot_layout, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(promptsView);

            recyclerViewTimeSlotSelection = (RecyclerView) promptsView.findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);

            // The pop-up list is always a single-column list.
            mTimeSlotLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            setTimeSlotRecyclerViewLayoutManager(mTimeSlotLayoutManagerType);

            mTimeSlotAdapter = new SocialMatchingUpdatePopUPTimeSlotAdapter(availableTimeSlotObjs);
            recyclerViewTimeSlotSelection.setAdapter(mTimeSlotAdapter);

            // Not cancelable, so back or outside taps do not close it; only the Cancel button
            // does.
            alertDialogBuilder.setCancelable(false).
                    setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );

            // Kept in the public static field, so code outside this instance can reach the open
            // dialog.
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
