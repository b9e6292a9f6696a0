/*
 * Shows the appointments whose status is "rejected", taken from the appointment list passed in the
 * fragment arguments, and lets a free time slot be fetched for an attendee. onCreate reads the
 * event id, attendee id and full list; onCreateView inflates the layout, sets the list's layout
 * manager, tints the spinner and calls setupData to filter the list. The static
 * SocialMatchingGetTimeSlot starts HttpRequestService, and the reply comes back as a local
 * broadcast that ResponseReceiver handles between onStart and onStop. The receiver collects the
 * free slots and showTimeSlot presents them in a dialog. Static fields (ids, rejected list,
 * adapter, dialog, spinner) are shared by all instances and read by the static method.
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

public class SocialMatchingAppointmentRejectedFragment extends Fragment{

    /**
     * Replaced in onCreate by the full appointment list from the arguments; setupData reads it to
     * pick out the rejected entries.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();
    IntentFilter mGetAttendeeTimeSlotIntentFilter;
    /**
     * A new receiver is created and registered in each onStart and unregistered in onStop, so only
     * the latest instance is live.
     */
    public static ResponseReceiver mResponseReceiver;
    /**
     * Set in onCreate; SocialMatchingGetTimeSlot calls equals on mSelectedEventAttendeeId, so an
     * onCreate must have run before that static method is used.
     */
    static String mSelectedEventId, mSelectedEventAttendeeId;
    RecyclerView recyclerViewMatchingAppointmentRejected;
    RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    public static SocialMatchingAppointmentRejectedAdapter mAdapter;
    /**
     * Static, so it is shared across instances; setupData clears and refills it each time a view
     * is created.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> rejectedAppointmentObjs = new ArrayList<>();
    /**
     * Holds the most recent time slot dialog built by showTimeSlot.
     */
    public static AlertDialog alertDialog;
    TextView textViewEmptyRejectedList;
    Context mContext;
    private Tracker mTracker;
    RecyclerView recyclerViewTimeSlotSelection;
    SocialMatchingRejectPopUPTimeSlotAdapter mTimeSlotAdapter;
    /**
     * Cleared on each time slot broadcast, then filled with the free slots only; the dialog
     * adapter is built over this same list.
     */
    ArrayList<LocalVariable.MatchingTimeSlotobj> availableTimeSlotObjs = new ArrayList<>();
    protected LayoutManagerType mTimeSlotLayoutManagerType;
    /**
     * Static so SocialMatchingGetTimeSlot can show it. It refers to the view from the latest
     * onCreateView, and is null once that view is destroyed.
     */
    static ProgressBar circularProgressViewGettingTimeSlot;

    public SocialMatchingAppointmentRejectedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for strings, toasts and the broadcast manager, and stays
        // valid after the activity goes away.
        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // Built over the shared rejected list before any view exists; setupData replaces it when
        // at least one rejected item is found.
        mAdapter = new SocialMatchingAppointmentRejectedAdapter(rejectedAppointmentObjs);
        Bundle args = getArguments();
        mSelectedEventId = args.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        // These keys must match the ones SocialMatchingAppointmentViewPagerAdapter.getItem puts
        // into the arguments.
        matchingAppointmentObjs = (ArrayList<LocalVariable.MatchingAppointmentObj>) args.getSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.social_matching_appointment_rejected_fragment, container, false);
        textViewEmptyRejectedList = (TextView) rootView.findViewById(R.id.empty_social_appointment_empty_rejected_list_tv);
        textViewEmptyRejectedList.setText(mContext.getString(R.string.empty_rejected_appointment_list));
        recyclerViewMatchingAppointmentRejected = (RecyclerView) rootView.findViewById(R.id.social_matching_appointment_rejected_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The saved type is read under the same string as KEY_LAYOUT_MANAGER; with no saved state,
        // or nothing stored under that key, the check below falls back to linear.
        if (savedInstanceState != null) {
            // Restore state
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable("layoutManager");
        }
        if (mCurrentLayoutManagerType == null) {
            //Set default mode to linear layout
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewGettingTimeSlot = (ProgressBar) rootView.findViewById(R.id.matching_rejected_get_time_slot_progress_view);
        // themeColor is compared with the text "null", so a missing colour arrives as that string;
        // any other value is passed to Color.parseColor and must be in a form it accepts, such as
        // "#RRGGBB".
        if (!EventDetailActivity.themeColor.equals("null")){
            circularProgressViewGettingTimeSlot.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }else{
            circularProgressViewGettingTimeSlot.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }

        // Runs last because it needs the recycler view and the empty-list text view found above.
        setupData();
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // This action must equal the one tested in ResponseReceiver.onReceive.
        mGetAttendeeTimeSlotIntentFilter = new IntentFilter("com.quaverix.event.MATCGHING_REJCT_GET_TIME_SLOT");
        mResponseReceiver = new ResponseReceiver();
        // Registration lasts only from onStart to onStop, so a time slot reply broadcast while the
        // fragment is stopped is not received.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetAttendeeTimeSlotIntentFilter);
    }

    @Override
    public void onResume(){
        super.onResume();
        mTracker.setScreenName("MatchingRejectedAppointmentFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Clears the static reference so SocialMatchingGetTimeSlot skips the spinner instead of
        // touching a destroyed view.
        circularProgressViewGettingTimeSlot = null;
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Stays 0 when no layout manager is set yet. The cast below holds for both types because
        // GridLayoutManager extends LinearLayoutManager.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewMatchingAppointmentRejected.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewMatchingAppointmentRejected.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Any type other than grid ends up linear.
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

        recyclerViewMatchingAppointmentRejected.setLayoutManager(mLayoutManager);
        recyclerViewMatchingAppointmentRejected.scrollToPosition(scrollPosition);
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setTimeSlotRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // recyclerViewTimeSlotSelection must already be assigned; showTimeSlot does this before
        // calling here.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewTimeSlotSelection.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewTimeSlotSelection.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // This writes the same mLayoutManager and mCurrentLayoutManagerType fields as the main
        // list setup, so after it runs they describe the time slot list.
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
     * The request goes out only when the static attendee id is non-empty and the network is up;
     * with no network a toast is shown instead. The result arrives later, through the broadcast
     * handled by ResponseReceiver.
     */
    public static void SocialMatchingGetTimeSlot(String attendeeId, Context mContext){
        if (!mSelectedEventAttendeeId.equals("")){
            if (LocalUtil.isNetworkAvailable(mContext)){
                Intent socialMatchingPendingGetTimeSlotIntent = new Intent(mContext, HttpRequestService.class);
                socialMatchingPendingGetTimeSlotIntent.setAction("matchingRejectGetTimeSlot");
                // The service reads the attendee to look up from this extra; note it is the
                // attendeeId argument, not the static selected id.
                socialMatchingPendingGetTimeSlotIntent.putExtra("event_attendee_id", attendeeId);
                mContext.startService(socialMatchingPendingGetTimeSlotIntent);
                if (circularProgressViewGettingTimeSlot != null) {
                    circularProgressViewGettingTimeSlot.setVisibility(View.VISIBLE);
                }
            }else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives the broadcast carrying the server's time slot response.
     */
    class ResponseReceiver extends BroadcastReceiver {
        /**
         * Inner, non-static, so it can fill availableTimeSlotObjs and call showTimeSlot on its
         * fragment.
         */
        private ResponseReceiver() {
        }

        //Response receiver when communicating with server. The result of all communication can be
        //obtained from the intent passed in the parameter as extra.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.MATCGHING_REJCT_GET_TIME_SLOT")) {
                // The server's JSON reply is carried as a string under this extra key.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // Cleared before parsing, so slots from an earlier reply never carry over.
                availableTimeSlotObjs.clear();
                try {
                    JSONObject resultObj = new JSONObject(result);
                    //When the request to the server is successful
                    if (resultObj.getString("code").equals("200")) {
                        try {
                            JSONArray dataArray = resultObj.getJSONArray("data");
                            if (dataArray.length() > 0 ){
                                for (int i = 0; i < dataArray.length(); i++){
                                    // Only entries whose timeslotStatus is exactly "free" are
                                    // kept; others are skipped.
                                    if (dataArray.getJSONObject(i).getString("timeslotStatus").equals("free")){
                                        String timeSlotId = dataArray.getJSONObject(i).getString("timeslotID");
                                        String timeSlotDateTime = dataArray.getJSONObject(i).getString("timeslotDateTime");
                                        // The date is the first 10 characters and the time starts
                                        // at index 11, skipping the separator; for a value shaped
                                        // like "YYYY-MM-DD hh:mm:ss" this gives "YYYY-MM-DD" and
                                        // "hh:mm:ss". The value needs at least 11 characters.
                                        String timeSlotDate = timeSlotDateTime.substring(0,10);
                                        String timeSlotTime = timeSlotDateTime.substring(11);
                                        String timeSlotStatus = dataArray.getJSONObject(i).getString("timeslotStatus");
                                        String attendeeId = dataArray.getJSONObject(i).getString("attendeeID");
                                        String attendeeFirstName = dataArray.getJSONObject(i).getString("attendeeFirstName");
                                        String attendeeMiddleName = dataArray.getJSONObject(i).getString("attendeeMiddleName");
                                        String attendeeLastName = dataArray.getJSONObject(i).getString("attendeeLastName");
                                        String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                        String attendeePosition = dataArray.getJSONObject(i).getString("attendeePosition");
                                        String attendeeCompanyName = dataArray.getJSONObject(i).getString("attendeeCompanyName");
                                        String attendeePhoto = dataArray.getJSONObject(i).getString("attendeePhoto");
                                        availableTimeSlotObjs.add(new LocalVariable.MatchingTimeSlotobj(timeSlotId, timeSlotDateTime, timeSlotDate, timeSlotTime, timeSlotStatus, attendeeId, attendeeFirstName, attendeeMiddleName, attendeeLastName, attendeeFullName, attendeePosition, attendeeCompanyName, attendeePhoto));
                                    }
                                }
                            }
                            // Called even when no free slot was found; showTimeSlot then does
                            // nothing, so an empty or fully booked reply shows neither a dialog
                            // nor a message.
                            showTimeSlot();
                        }catch (JSONException e){
                            // Reached when "data" or any field of an entry is missing; slots
                            // parsed before that entry stay in the list, but no dialog is shown.
                            Toast.makeText(mContext, mContext.getString(R.string.no_available_time_slot), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not valid JSON or has no "code" field.
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }
                // Hides the spinner after every reply with the matching action, whatever the
                // outcome.
                circularProgressViewGettingTimeSlot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method to initialize data.
     */
    private void setupData() {
        // Keeps only entries with status exactly "rejected"; for example 5 appointments with 2
        // rejected give an adapter over 2 rows, and 0 rejected (or an empty list) shows the
        // empty-list text instead.
        if (matchingAppointmentObjs.size() > 0){
            // The static list is cleared first so entries from an earlier view are not added
            // twice.
            rejectedAppointmentObjs.clear();
            for (int i = 0; i < matchingAppointmentObjs.size(); i++){
                if (matchingAppointmentObjs.get(i).status.equals("rejected")){
                    rejectedAppointmentObjs.add(matchingAppointmentObjs.get(i));
                }
            }
            if (rejectedAppointmentObjs.size() > 0){
                mAdapter = new SocialMatchingAppointmentRejectedAdapter(rejectedAppointmentObjs);
                recyclerViewMatchingAppointmentRejected.setAdapter(mAdapter);
            }else {
                textViewEmptyRejectedList.setVisibility(View.VISIBLE);
            }

        }else {
            textViewEmptyRejectedList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the dialog only when at least one free slot was collected. setCancelable(false) stops
     * the back key and outside taps from closing it, so the Cancel button is the only way out.
     */
    private void showTimeSlot(){
        if (availableTimeSlotObjs.size() > 0){
            LayoutInflater li = LayoutInflater.from(getActivity());
            // Inflated with a null parent because the dialog supplies its own container.
            View promptsView = li.inflate(R.layout.popup_social_matching_select_time_slot_layout, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            // set the time slot layout to the alert dialog builder
            alertDialogBuilder.setView(promptsView);
            recyclerViewTimeSlotSelection = (RecyclerView) promptsView.findViewById(R.id.social_matching_pop_up_select_time_slot_recycle_view);
            mTimeSlotLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            setTimeSlotRecyclerViewLayoutManager(mTimeSlotLayoutManagerType);

            // The adapter shares availableTimeSlotObjs with the receiver, so the next reply clears
            // the rows this dialog shows.
            mTimeSlotAdapter = new SocialMatchingRejectPopUPTimeSlotAdapter(availableTimeSlotObjs);
            recyclerViewTimeSlotSelection.setAdapter(mTimeSlotAdapter);

            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            // create alert dialog
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * The possible layout managers to use in this fragment.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
}
