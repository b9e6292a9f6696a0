/*
 * Lists the pending matching appointments passed in the fragment arguments and lets the user pick
 * a free time slot for an attendee. onCreate reads the event id, the attendee id and the full
 * appointment list from the arguments. onCreateView builds the views, and attacheData copies the
 * entries whose status is "pending" into the static pendingAppointmentObjs and binds them, or
 * shows an empty-list message. The static SocialMatchingGetTimeSlot starts HttpRequestService and
 * shows a spinner; it needs no fragment reference. The reply arrives as a local broadcast to
 * ResponseReceiver, which is registered from onStart to onStop; it keeps the "free" slots and
 * opens a dialog listing them. Many fields are static, so they are shared by every instance and
 * outlive the view.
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
import android.graphics.PorterDuff;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingAppointmentPendingFragment extends Fragment{

    // Shows the pending matching appointments
    static String mSelectedEventId;
    /**
     * Both ids are static and set in onCreate; the static SocialMatchingGetTimeSlot reads this one
     * to decide whether to send a request at all.
     */
    static String mSelectedEventAttendeeId;
    RecyclerView recyclerViewMatchingAppointmentPending;
    TextView textViewEmptyAppointmentPending;
    /**
     * Every appointment from the arguments, of any status; replaced in onCreate and filtered by
     * attacheData.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();
    /**
     * Holds only the entries whose status is "pending"; attacheData clears and refills this same
     * list object, which the adapters are built over.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> pendingAppointmentObjs = new ArrayList<>();
    private static final int SPAN_COUNT = 2;
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected LayoutManagerType mTimeSlotLayoutManagerType;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Created in onCreate and replaced in attacheData whenever at least one pending entry exists.
     */
    public static SocialMatchingAppointmentPendingAdapter mAdapter;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * A new receiver is created on every onStart and unregistered in onStop.
     */
    public static ResponseReceiver mResponseReceiver;
    /**
     * Holds the time-slot dialog built by showTimeSlot.
     */
    public static AlertDialog alertDialog;

    private Tracker mTracker;
    RecyclerView recyclerViewTimeSlotSelection;
    Context mContext;
    /**
     * Static so the static request method can show it; onDestroyView sets it to null, and
     * SocialMatchingGetTimeSlot checks for that.
     */
    static ProgressBar circularProgressViewGettingTimeSlot;

    SocialMatchingPopUPTimeSlotAdapter mTimeSlotAdapter;

    /**
     * Free slots from the latest reply; the receiver clears it before parsing, and the dialog
     * adapter is built over this list.
     */
    ArrayList<LocalVariable.MatchingTimeSlotobj> availableTimeSlotObjs = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for the broadcast manager, string lookups and toasts.
        mContext = getActivity().getApplicationContext();

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // Built before any view exists; attacheData may swap in a new adapter over the same list.
        mAdapter = new SocialMatchingAppointmentPendingAdapter(pendingAppointmentObjs);
        Bundle args = getArguments();
        // The arguments Bundle is used without a null check, so the fragment must be created with
        // one carrying these three keys.
        mSelectedEventId = args.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        // Unchecked cast of the serialized list; attacheData calls size() on it, so the list must
        // be present.
        matchingAppointmentObjs = (ArrayList<LocalVariable.MatchingAppointmentObj>) args.getSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.social_matching_appointment_pending_fragment, container, false);
        textViewEmptyAppointmentPending = (TextView) rootView.findViewById(R.id.empty_social_appointment_empty_list_tv);
        textViewEmptyAppointmentPending.setText(mContext.getString(R.string.empty_pending_appointment_list));
        recyclerViewMatchingAppointmentPending = (RecyclerView) rootView.findViewById(R.id.social_matching_appointment_pending_recycle_view);



        // Replaced right away by setRecyclerViewLayoutManager below.
        mLayoutManager = new LinearLayoutManager(getActivity());



        // When the state bundle holds a type under KEY_LAYOUT_MANAGER, that type is used instead
        // of the default.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER; // Default layout manager


        // On a freshly inflated view the RecyclerView has no manager yet, so the scroll position
        // used there stays 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType); // Set the layout manager for the recycle view

        circularProgressViewGettingTimeSlot=(ProgressBar) rootView.findViewById(R.id.matching_pending_get_time_slot_progress_view);

        // Any theme color other than the text "null" is parsed with Color.parseColor, for example
        // "#RRGGBB"; otherwise forest green is used. SRC_IN tints the spinner while keeping its
        // shape.
        if (!EventDetailActivity.themeColor.equals("null")){
            circularProgressViewGettingTimeSlot.getIndeterminateDrawable().
                    setColorFilter(Color.parseColor(EventDetailActivity.themeColor), android.graphics.PorterDuff.Mode.SRC_IN);
        }else {
            circularProgressViewGettingTimeSlot.getIndeterminateDrawable().
                    setColorFilter(ContextCompat.getColor(mContext,R.color.forest_green), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        // Runs after both list views are looked up, because it either sets the adapter or shows
        // the empty-state text.
        attacheData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This intent receiver for getting the result after other functions
        IntentFilter mGetAttendeeTimeSlotIntentFilter = new IntentFilter("com.quaverix.event.MATCHING_PENDING_GET_TIME_SLOT");

        mResponseReceiver = new SocialMatchingAppointmentPendingFragment.ResponseReceiver();

        // LocalBroadcastManager delivers only broadcasts sent inside this app process; this
        // registration must pair with the unregister in onStop.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                mGetAttendeeTimeSlotIntentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name must be set before send, because the view hit is reported under the name
        // the tracker holds at that moment.
        mTracker.setScreenName("MatchingPendingAppointmentFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();

        // After this, replies that arrive while the fragment is stopped are not received, so no
        // dialog opens for them.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the static request method no longer shows a spinner from a destroyed layout.
        circularProgressViewGettingTimeSlot = null;
    }

    // Set Recycle View layout manager
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Stays 0 when the list has no layout manager yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingAppointmentPending.getLayoutManager() != null) {
            // The cast holds for both types because GridLayoutManager extends LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingAppointmentPending.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // The default branch repeats the linear case.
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
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewMatchingAppointmentPending.setLayoutManager(mLayoutManager);
        recyclerViewMatchingAppointmentPending.scrollToPosition(scrollPosition);
    }

    /**
     * Follows the same steps as setRecyclerViewLayoutManager, but for the dialog's list. It writes
     * the shared mLayoutManager and mCurrentLayoutManagerType fields, so after the dialog opens
     * those fields describe the dialog list.
     */
    public void setTimeSlotRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewTimeSlotSelection.getLayoutManager() != null) {
            // showTimeSlot inflates a fresh list each time, so this branch is skipped there and
            // the scroll position stays 0.
            scrollPosition = ((LinearLayoutManager)recyclerViewTimeSlotSelection.getLayoutManager())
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

        recyclerViewTimeSlotSelection.setLayoutManager(mLayoutManager);
        recyclerViewTimeSlotSelection.scrollToPosition(scrollPosition);
    }

    // A function to get time slot for attendee
    public static void SocialMatchingGetTimeSlot (String attendeeId, Context mContext){

        // The guard tests the static attendee id from the fragment arguments, not the attendeeId
        // parameter. When that id is empty, nothing happens and no toast is shown.
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent socialMatchingPendingGetTimeSlotIntent = new Intent(mContext, HttpRequestService.class);
                // The action string selects the request inside HttpRequestService; the receiver
                // registered in onStart listens for the MATCHING_PENDING_GET_TIME_SLOT broadcast.
                socialMatchingPendingGetTimeSlotIntent.setAction("matchingPendingGetTImeSlot");
                socialMatchingPendingGetTimeSlotIntent.putExtra("event_attendee_id", attendeeId);
                mContext.startService(socialMatchingPendingGetTimeSlotIntent);
                // Null after onDestroyView, so the request can still be sent without a visible
                // spinner.
                if (circularProgressViewGettingTimeSlot != null) {
                    circularProgressViewGettingTimeSlot.setVisibility(View.VISIBLE);
                }

            } else
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    // Attach data to Recycleview
    private void attacheData() {
        // An empty argument list and a list with no pending entries both end with the empty-state
        // text.
        if (matchingAppointmentObjs.size()>0){
            // Cleared first so building the view again does not duplicate entries in the shared
            // static list.
            pendingAppointmentObjs.clear();
            for (int i=0;i<matchingAppointmentObjs.size();i++){
                // Exact, case-sensitive match; any other status, such as "Pending", is left out.
                if (matchingAppointmentObjs.get(i).status.equals("pending")){
                    pendingAppointmentObjs.add(matchingAppointmentObjs.get(i));
                }
            }
            if (pendingAppointmentObjs.size()>0) {
                // A fresh adapter over the same static list, so earlier adapters see the same
                // contents.
                mAdapter = new SocialMatchingAppointmentPendingAdapter(pendingAppointmentObjs); // Initiate the adapter
                recyclerViewMatchingAppointmentPending.setAdapter(mAdapter);
            }else {
                // No adapter is set on this path, so the list stays blank and only the message
                // shows.
                textViewEmptyAppointmentPending.setVisibility(View.VISIBLE);
            }
        }else {
           textViewEmptyAppointmentPending.setVisibility(View.VISIBLE);
        }
    }
    // show time slot for attendee
    private void showTimeSlot(){
        // With no free slot, no dialog is built; the receiver still hides the spinner.
        if (availableTimeSlotObjs.size()>0) {
            LayoutInflater li = LayoutInflater.from(getActivity());
            // Inflated with no parent, because the dialog supplies the container when it shows the
            // view.
            View promptsView = li.inflate(R.layout.popup_social_matching_select_time_slot_layout, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());

            // set the time slot view to the alert dialog builder
            alertDialogBuilder.setView(promptsView);
            recyclerViewTimeSlotSelection = (RecyclerView) promptsView.findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);
            // LinearLayoutManager of RecyclerView
            mTimeSlotLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            setTimeSlotRecyclerViewLayoutManager(mTimeSlotLayoutManagerType); // Set the layout manager for the recycle view

            // The adapter takes the same list the receiver fills, so it reflects the latest reply.
            mTimeSlotAdapter = new SocialMatchingPopUPTimeSlotAdapter(availableTimeSlotObjs); // Initiate the adapter
            recyclerViewTimeSlotSelection.setAdapter(mTimeSlotAdapter);



            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                // setCancelable(false) stops Back and outside taps from closing
                                // the dialog, so this button closes it; cancel also dismisses it.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * An inner, non-static class, so onReceive can reach this fragment's fields and showTimeSlot.
     */
    class ResponseReceiver extends BroadcastReceiver
    {
        private ResponseReceiver() {
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.MATCHING_PENDING_GET_TIME_SLOT")) {
                // The reply body is a JSON string read from this extra; a missing extra makes the
                // JSONObject constructor throw, which the outer catch handles.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                // Cleared before parsing so a dialog never lists slots from an earlier reply.
                availableTimeSlotObjs.clear();
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String responseCode = resultObj.getString("code");

                    // The code is compared as text; any other code shows neither a dialog nor a
                    // toast, and only the spinner is hidden.
                    if (responseCode.equals("200")) {
                        try {
                            JSONArray dataArray = resultObj.getJSONArray("data");

                            if (dataArray.length()>0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    String availableStatus = dataArray.getJSONObject(i).getString("timeslotStatus");
                                    // Only slots whose status is exactly "free" are kept; others
                                    // are skipped silently.
                                    if (availableStatus.equals("free")) {
                                        String timeSlotId = dataArray.getJSONObject(i).getString("timeslotID");
                                        String timeSlotDateTime = dataArray.getJSONObject(i).getString("timeslotDateTime");
                                        // The date-time is split by position: for "YYYY-MM-DD
                                        // hh:mm" the date is characters 0 to 9 and the time starts
                                        // at index 11, skipping the separator at index 10.
                                        String timeSlotDate = timeSlotDateTime.substring(0, 10);
                                        String timeSlotTime = timeSlotDateTime.substring(11);
                                        String timeSlotStatus = dataArray.getJSONObject(i).getString("timeslotStatus");
                                        String attendeeId = dataArray.getJSONObject(i).getString("attendeeID");
                                        String attendeeFirstName = dataArray.getJSONObject(i).getString("attendeeFirstName");
                                        String attendeeMiddleName = dataArray.getJSONObject(i).getString("attendeeMiddleName");
                                        String attendeeLastName = dataArray.getJSONObject(i).getString("attendeeLastName");
                                        // The display name is built from the three name parts by
                                        // SocialMatchingFragment.getFullName.
                                        String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                        String attendeePosition = dataArray.getJSONObject(i).getString("attendeePosition");
                                        String attendeeCompanyName = dataArray.getJSONObject(i).getString("attendeeCompanyName");
                                        String attendeePhoto = dataArray.getJSONObject(i).getString("attendeePhoto");


                                        availableTimeSlotObjs.add(new LocalVariable.MatchingTimeSlotobj(timeSlotId, timeSlotDateTime, timeSlotDate, timeSlotTime, timeSlotStatus, attendeeId, attendeeFirstName,
                                                attendeeMiddleName, attendeeLastName, attendeeFullName, attendeePosition, attendeeCompanyName, attendeePhoto));
                                    }
                                }
                            }
                            // Show timeslot pop up selection
                            showTimeSlot();

                        } catch (JSONException e) {

                            // A missing data array, or an entry missing a key, lands here. Slots
                            // parsed before that entry stay in the list, but no dialog opens.
                            Toast.makeText(mContext, mContext.getString(R.string.no_available_time_slot), Toast.LENGTH_SHORT).show();

                        }

                    }


                } catch (JSONException e) {
                    // Unparseable JSON, or JSON without "code", is logged and a message is shown.
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }

                // Reached after a successful parse, a non-200 code, or either caught exception.
                circularProgressViewGettingTimeSlot.setVisibility(View.GONE);

            }
        }

    }
}
