/*
 * Shows one attendee's social-matching appointments for an event in a tabbed view pager, and uses
 * a spinner in the options menu to swap the event detail container to other social-matching lists.
 * The event and attendee ids come from the fragment arguments and are kept in static fields, so
 * the static request methods can be called from other classes. Each request method checks the
 * network and starts HttpRequestService with an action and extras. ResponseReceiver, registered in
 * onStart and removed in onStop, handles six local broadcast actions whose JSON replies either
 * fill the static appointment list, which attachData turns into tabs, or only produce a toast.
 * Rating replies also write the new rating id into this list and into the accepted tab's list.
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
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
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

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingAppointmentTabFragment extends Fragment {

    /**
     * Application context set in onCreate and used for toasts, string lookups, the broadcast
     * manager and service starts. It is null until onCreate runs, which setUserVisibleHint checks.
     */
    Context mContext;
    /**
     * One receiver instance is registered for all six actions in onStart, and the same reference
     * is passed to unregisterReceiver in onStop, so it must not be replaced between the two.
     */
    ResponseReceiver mResponseReceiver;

    //Static Variable
    static String mSelectedEventId;
    /**
     * Both ids are static so the static request methods and the menu navigation can read them
     * without an instance; the onCreate of any newer instance overwrites them for every caller.
     * Each request method does nothing when the attendee id is the empty string.
     */
    static String mSelectedEventAttendeeId;

    //Global Views
    private Spinner menuSpinner;

    //Adapter
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Created only in attachData, and only when at least one appointment was parsed.
     */
    SocialMatchingAppointmentViewPagerAdapter socialMatchingAppointmentViewPagerAdapter;

    //Local Views
    ViewPager viewPager;
    /**
     * Made visible in onCreateView while the list request runs, and hidden by attachData on every
     * path of the list reply, parse failures included.
     */
    ProgressBar circularProgressView;
    TabLayout tabLayout;

    /**
     * Static and public so other classes can read the parsed appointments. It is replaced in
     * onCreate, cleared at the start of each list reply before refilling, and searched by time
     * slot id when an add-rating reply arrives.
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs;

    /**
     * Ensures that onCreateView and setUserVisibleHint together send the list request at most once
     * per fragment instance.
     */
    private boolean isGetDataCalled = false;
    /**
     * Set by a touch on the spinner and cleared after a selection is handled, so that selections
     * made in code, such as setSelection at the end of onCreateOptionsMenu, don't replace the
     * fragment.
     */
    private boolean userSelect = false;

    //Constant variable
    private final String mainList = "main";
    /**
     * These texts are compared with the spinner's selected item, so they must equal entries of the
     * social_matching_array resource exactly, case included.
     */
    private final String favouriteList = "favourite";
    private final String archiveList = "archived";
    private final String timeSlot = "time slots";
    /**
     * Spinner index shown while this screen is open; 4 selects the fifth entry of
     * social_matching_array.
     */
    final int menuSelectedPos = 4;

    /**
     * Reads both ids from the arguments under the same keys that the menu navigation uses when it
     * builds the other fragments; a missing argument leaves the id null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        Bundle args = getArguments();
        mSelectedEventId = args.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        // Replaces the shared static list, so appointments left over from an earlier instance are
        // dropped.
        matchingAppointmentObjs = new ArrayList<>();
    }

    /**
     * Inflates the layout, enables the options menu so that onCreateOptionsMenu runs, tints the
     * loading bar and sends the list request. The pager stays empty until the reply reaches
     * ResponseReceiver and attachData.
     */
    @android.support.annotation.Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {

        //Set View
        View rootView = inflater.inflate(R.layout.social_matching_appointment_with_tab, container, false);
        setHasOptionsMenu(true);

        //Set View
        tabLayout = (TabLayout) rootView.findViewById(R.id.social_matching_appointment_tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.social_matching_appointment_view_pager);
        circularProgressView = (ProgressBar) rootView.findViewById(R.id.social_matching_appointment_progress_view);

        //Set Theme
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        //Show loading
        circularProgressView.setVisibility(View.VISIBLE);

        // Request the appointments only once
        if (!isGetDataCalled) {
            // The request is sent even if the tab is not yet visible; setUserVisibleHint then
            // finds the flag set and sends nothing.
            getSocialMatchingAppointment(mContext);
            isGetDataCalled = true;
        }
        return rootView;
    }

    /**
     * Sends the list request when a pager marks this fragment visible, if it was not sent before.
     * If the hint arrives before onCreate, mContext is null and nothing is sent; the flag then
     * stays false, so onCreateView still sends the request later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mSelectedEventAttendeeId != null && !isGetDataCalled) {
            if (mContext != null) {
                getSocialMatchingAppointment(mContext);
                isGetDataCalled = true;
            }

        }
    }

    /**
     * Inflates the menu, turns its spinner item into a recoloured list of social-matching views,
     * wires the listeners that navigate on user picks, and finally selects this screen's own
     * entry.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_matching_menu, menu);

        // One layout serves both the closed spinner and its drop-down rows. The overrides below
        // cast each row to TextView, which holds because this platform layout's root is a
        // CheckedTextView.
        final int layoutId = android.R.layout.simple_spinner_dropdown_item;
        final int count = 0;

        //Get Spinner
        menuSpinner = (Spinner) menu.findItem(R.id.action_social_matching_spinner).getActionView();

        //Store Selected Menu List
        if (count == 0) {
            // getView paints the closed spinner's text white for the action bar. getDropDownView
            // paints each open row's text white on the theme colour, falling back to forest_green.
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), layoutId, mContext.getResources().getStringArray(R.array.social_matching_array)) {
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

                    // Same "null" check as in onCreateView, but the fallback here is forest_green
                    // rather than base_color.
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

        // Link Spinner with ArrayAdapter
        menuSpinner.setAdapter(spinnerAdapter);

        //Set Listener
        menuSpinner.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the touch to the spinner, so it still opens normally; the
            // flag only records that the next selection comes from the user.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelect = true;
                return false;
            }
        });

        //Chose Event On click here
        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            // Called for user picks and for setSelection alike; only when userSelect is set does
            // it read the selected text and replace the event_detail_fragment_container with the
            // list that text names. The two ids are passed on under the same keys that onCreate
            // reads. Text that matches none of the four constants, such as this screen's own
            // entry, changes nothing but still clears the flag.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (userSelect) {
                    Object obj = parent.getSelectedItem();
                    if (obj.toString().equals(mainList)) {
                        Fragment socialMatchingFragment = new SocialMatchingFragment();
                        Bundle argsForSocialMatching = new Bundle();
                        argsForSocialMatching.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        argsForSocialMatching.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        socialMatchingFragment.setArguments(argsForSocialMatching);
                        // The transaction is not added to the back stack, so Back does not return
                        // to this screen. Replacing this fragment also runs its onStop, which
                        // unregisters the receivers.
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, socialMatchingFragment)
                                .commit();

                    } else if (obj.toString().equals(favouriteList)) {
                        Fragment favouriteFragment = new SocialMatchingFavouriteFragment();
                        Bundle argsForSocialMatchingFavourite = new Bundle();
                        argsForSocialMatchingFavourite.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        argsForSocialMatchingFavourite.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        favouriteFragment.setArguments(argsForSocialMatchingFavourite);
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, favouriteFragment)
                                .commit();

                    } else if (obj.toString().equals(archiveList)) {

                        Fragment archiveFragment = new SocialMatchingArchiveFragment();
                        Bundle argsForSocialMatchingArchive = new Bundle();
                        argsForSocialMatchingArchive.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        argsForSocialMatchingArchive.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        archiveFragment.setArguments(argsForSocialMatchingArchive);
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, archiveFragment)
                                .commit();
                    } else if (obj.toString().equals(timeSlot)) {

                        Fragment timeSlotFragment = new SocialMatchingTimeSlotFragment();
                        Bundle argsForSocialMatchingTimeSlot = new Bundle();
                        argsForSocialMatchingTimeSlot.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                        argsForSocialMatchingTimeSlot.putString("com.quaverix.event.selectedAttendeeId", mSelectedEventAttendeeId);
                        timeSlotFragment.setArguments(argsForSocialMatchingTimeSlot);
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, timeSlotFragment)
                                .commit();
                    }

                    // Cleared so the next selection made in code, such as the one after the menu
                    // is rebuilt, is ignored until the user touches the spinner again.
                    userSelect = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        //Start default first spinner items position
        menuSpinner.setSelection(menuSelectedPos);

    }

    /**
     * Left empty, so the menu built in onCreateOptionsMenu is shown unchanged.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Returning true marks every menu item as handled without doing anything; choices reach this
     * screen only through the spinner listener.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Registers ResponseReceiver for each reply action, one filter per action. The action strings
     * must match the broadcasting side exactly as written here, or the replies never arrive.
     */
    @Override
    public void onStart() {
        super.onStart();
        //Intent Filter
        IntentFilter mGetAppointIntentFilter = new IntentFilter(
                "com.quaverix.event.MATCHING_GET_APPOINTMENT");

        IntentFilter mRejectAppointStatusIntentFiter = new IntentFilter(
                "com.quaverix.event.MATCHING_REJECT_APPOINTMENT");

        IntentFilter mAcceptAppointStatusIntentFilter = new IntentFilter(
                "com.quaverix.event.MATCHING_ACCEPT_APPOITMENT");

        IntentFilter mUpdateAppointmentStatusIntentFIlter = new IntentFilter(
                "com.quaverix.event.MATCHING_UPDATE_APPOINTMENT");

        IntentFilter mAddMatchingRating = new IntentFilter(
                "com.quaverix.event.ADD_MATCHING_RATING");

        IntentFilter mUpdateMatchingRating = new IntentFilter(
                "com.quaverix.event.UPDATE_MATCHING_RATING");


        // A new receiver is created on each start. Because LocalBroadcastManager removes every
        // registration of a receiver in one unregisterReceiver call, onStop removes it from all
        // six filters at once.
        mResponseReceiver = new ResponseReceiver();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mGetAppointIntentFilter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mRejectAppointStatusIntentFiter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mAcceptAppointStatusIntentFilter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mUpdateAppointmentStatusIntentFIlter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mAddMatchingRating);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mUpdateMatchingRating);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        // Also unregisters the static receivers held by the pending, accepted and rejected
        // fragments, so their registrations end when this screen stops.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentPendingFragment.mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentAcceptedFragment.mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentRejectedFragment.mResponseReceiver);
    }

    //Http Request Service
    public static void getSocialMatchingAppointment(Context mContext) {

        // Static, so tabs and other classes can ask for a refresh with any context. Requests are
        // skipped when no attendee id is known; without a network only a toast appears and the
        // service is not started.
        if (!mSelectedEventAttendeeId.equals("")) {
            //Check network Connection
            if (LocalUtil.isNetworkAvailable(mContext)) {
                // The service gets only the action and event_attendee_id. ResponseReceiver handles
                // the reply under MATCHING_GET_APPOINTMENT and rebuilds the list and tabs.
                Intent socialMatchingAppointmentRequestIntent = new Intent(
                        mContext, HttpRequestService.class);
                socialMatchingAppointmentRequestIntent
                        .setAction("get_social_matching_appoitments");
                socialMatchingAppointmentRequestIntent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                mContext.startService(socialMatchingAppointmentRequestIntent);

            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.no_network), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    //Reject Social Matching Appointment
    public static void RejectSocialMatchingAppointment(String appointmentId, String timeSlotId, Context mContext) {

        // Same guard and network check as the list request. The attendee id is checked but not
        // sent; the request carries only the appointment and time slot ids, and the outcome is
        // reported by a toast in ResponseReceiver.
        if (!mSelectedEventAttendeeId.equals("")) {
            //Check network Connection
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent socialMatchingAppointmentRequestIntent = new Intent(
                        mContext, HttpRequestService.class);
                socialMatchingAppointmentRequestIntent
                        .setAction("actionRejectSocialMatchingAppointment");
                socialMatchingAppointmentRequestIntent.putExtra("appointment_id", appointmentId);
                socialMatchingAppointmentRequestIntent.putExtra("timeslot_id", timeSlotId);
                mContext.startService(socialMatchingAppointmentRequestIntent);

            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.no_network), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    //Accept Social Matching Appointment
    public static void AcceptSocialMatchingAppointment(String appointmentId, String timeSlotId, Context mContext) {

        // Same pattern as the reject request, with the accept action; the reply is handled under
        // MATCHING_ACCEPT_APPOITMENT.
        if (!mSelectedEventAttendeeId.equals("")) {
            //Check network Connection
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent socialMatchingAppointmentRequestIntent = new Intent(
                        mContext, HttpRequestService.class);
                socialMatchingAppointmentRequestIntent
                        .setAction("actionAcceptSocialMatchingAppointment");
                socialMatchingAppointmentRequestIntent.putExtra("appointment_id", appointmentId);
                socialMatchingAppointmentRequestIntent.putExtra("timeslot_id", timeSlotId);
                mContext.startService(socialMatchingAppointmentRequestIntent);

            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.no_network), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    //Update Social Matching Appointment
    public static void UpdateSocialMatchingAppointment(String appointmentId, String oldTimeSlotId, String newTimeSlotId, Context mContext) {

        // Sends the appointment id with both its current and its new time slot id; the reply only
        // produces a toast, and the list is not reloaded here.
        if (!mSelectedEventAttendeeId.equals("")) {
            //Check network Connection
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent socialMatchingAppointmentRequestIntent = new Intent(
                        mContext, HttpRequestService.class);
                socialMatchingAppointmentRequestIntent
                        .setAction("actionUpdateSocialMatchingAppointment");
                socialMatchingAppointmentRequestIntent.putExtra("appointment_id", appointmentId);
                socialMatchingAppointmentRequestIntent.putExtra("old_timeslot_id", oldTimeSlotId);
                socialMatchingAppointmentRequestIntent.putExtra("new_timeslot_id", newTimeSlotId);
                mContext.startService(socialMatchingAppointmentRequestIntent);

            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.no_network), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    //Add Social Matching Rating
    public static void AddSocialMatchingRating(String attendeeA, String attendeeB,String timeSlotId, String rateValue,String eventId,String appointmentId, Context mContext) {

        // All six values are passed as strings, including the rating. The reply's social_rating_id
        // is written back into the matching appointment by ResponseReceiver, so that a later
        // change can go through UpdateSocialMatchingRating with that id.
        if (!mSelectedEventAttendeeId.equals("")) {
            //Check network Connection
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent addRatingIntent = new Intent(
                        mContext, HttpRequestService.class);
                addRatingIntent
                        .setAction("add_social_matching_rating");

                addRatingIntent.putExtra("attendee_a", attendeeA);
                addRatingIntent.putExtra("attendee_b", attendeeB);
                addRatingIntent.putExtra("social_matching_time_slot_id", timeSlotId);
                addRatingIntent.putExtra("rate", rateValue);
                addRatingIntent.putExtra("event_id", eventId);
                addRatingIntent.putExtra("appointment_id", appointmentId);

                mContext.startService(addRatingIntent);

            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.no_network), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }



    //Update Social Matching Rating
    public static void UpdateSocialMatchingRating(String ratingId, String ratingValue,String appointmentId, Context mContext) {

        // Changes an existing rating by its id; ResponseReceiver treats a reply whose data reads
        // "true" as success.
        if (!mSelectedEventAttendeeId.equals("")) {
            //Check network Connection
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent updateRatingIntent = new Intent(
                        mContext, HttpRequestService.class);
                updateRatingIntent
                        .setAction("update_social_matching_rating");

                updateRatingIntent.putExtra("social_matching_rating_id", ratingId);
                updateRatingIntent.putExtra("rating_value", ratingValue);
                updateRatingIntent.putExtra("appointment_id", appointmentId);

                mContext.startService(updateRatingIntent);

            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.no_network), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Inner class, so it reads the fragment's mContext and the static list directly. Every reply
     * carries its JSON text in the same LOGIN_RESULT extra whatever the action, and the action
     * string alone chooses the branch.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            //Parsing data http request from service
            if (intent.getAction().equals("com.quaverix.event.MATCHING_GET_APPOINTMENT")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                // Cleared before parsing, so a failed or non-200 reply leaves an empty list
                // instead of stale entries.
                matchingAppointmentObjs.clear();

                try {
                    // If the result is not JSON or lacks "code", the outer catch runs, shows a
                    // message and calls attachData, which hides the progress bar.
                    JSONObject resultObj = new JSONObject(result);
                    // A code other than "200" skips parsing but still reaches attachData, which
                    // then only hides the loading bar because the list is empty.
                    if (resultObj.getString("code").equals("200")) {
                        try {
                            // A missing data array or a missing key in any element throws into the
                            // inner catch, which shows the empty-appointment toast. Elements
                            // parsed before the failure stay in the list and are still shown; for
                            // example, if the third of five elements lacks ratingValue, two
                            // appointments reach the tabs.
                            JSONArray dataArray = resultObj.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {


                                    // Each field is read with getString, so every element needs
                                    // all eighteen keys for the parse to go on.
                                    String attendeeId = dataArray.getJSONObject(i).getString("attendeeID");
                                    String attendeeFirstName = dataArray.getJSONObject(i).getString("attendeeFirstName");
                                    String attendeeMiddleName = dataArray.getJSONObject(i).getString("attendeeMiddleName");
                                    String attendeeLastName = dataArray.getJSONObject(i).getString("attendeeLastName");
                                    // The display name is built by
                                    // SocialMatchingFragment.getFullName and stored next to the
                                    // three name parts.
                                    String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                    String attendeePosition = dataArray.getJSONObject(i).getString("attendeePosition");
                                    String attendeeCompanyName = dataArray.getJSONObject(i).getString("attendeeCompanyName");
                                    String attendeePhoto = dataArray.getJSONObject(i).getString("attendeePhoto");
                                    String timeSlotId = dataArray.getJSONObject(i).getString("timeslotID");
                                    String timeslotDateTime = dataArray.getJSONObject(i).getString("timeslotDateTime");
                                    String appointmentID = dataArray.getJSONObject(i).getString("appointmentID");
                                    String requestorMessage = dataArray.getJSONObject(i).getString("requestorMessage");
                                    String status = dataArray.getJSONObject(i).getString("status");
                                    String requestDateTime = dataArray.getJSONObject(i).getString("requestDateTime");
                                    String lastUpdateDateTime = dataArray.getJSONObject(i).getString("lastUpdateDateTime");
                                    String direction = dataArray.getJSONObject(i).getString("direction");
                                    String ratingId = dataArray.getJSONObject(i).getString("socialRatingId");
                                    String ratingValue = dataArray.getJSONObject(i).getString("ratingValue");



                                    // The arguments must follow the constructor's order; since all
                                    // are strings, two swapped fields would still compile and
                                    // would only show up as wrong data.
                                    matchingAppointmentObjs.add(new LocalVariable.MatchingAppointmentObj(attendeeId,
                                            attendeeFirstName,
                                            attendeeMiddleName,
                                            attendeeLastName,
                                            attendeeFullName,
                                            attendeePosition,
                                            attendeeCompanyName,
                                            attendeePhoto,
                                            timeSlotId,
                                            timeslotDateTime,
                                            appointmentID,
                                            requestorMessage,
                                            status,
                                            requestDateTime,
                                            lastUpdateDateTime,
                                            direction,
                                            ratingId,
                                            ratingValue
                                    ));
                                }
                            }


                        } catch (JSONException e) {
                            //Error JSON Array
                            Toast.makeText(mContext, mContext.getString(R.string.empty_appointment), Toast.LENGTH_SHORT).show();

                        }
                    }
                    // Reached after success and after the inner catch, so the tabs show whatever
                    // was parsed.
                    attachData();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    attachData();
                }

            } else if (intent.getAction().equals("com.quaverix.event.MATCHING_REJECT_APPOINTMENT")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);

                    // Only a toast reports the result; the list and tabs are not changed here. A
                    // reply that is not JSON or lacks code is only logged, with no toast.
                    if (resultObj.getString("code").equals("200")) {

                        Toast.makeText(mContext, mContext.getString(R.string.success_reject_appointment), Toast.LENGTH_SHORT).show();


                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_reject_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.quaverix.event.MATCHING_ACCEPT_APPOITMENT")) {
                // Handled like the reject reply: a toast for the code, and only a log entry when
                // parsing fails.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);

                    if (resultObj.getString("code").equals("200")) {

                        Toast.makeText(mContext, mContext.getString(R.string.success_accept_appintment), Toast.LENGTH_SHORT).show();


                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_acceprt_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.quaverix.event.MATCHING_UPDATE_APPOINTMENT")) {
                // Handled like the reject reply, with the update messages.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);

                    if (resultObj.getString("code").equals("200")) {

                        Toast.makeText(mContext, mContext.getString(R.string.success_update_appointment), Toast.LENGTH_SHORT).show();


                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_update_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.quaverix.event.ADD_MATCHING_RATING")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // The add reply must carry a data object with social_rating_id and time_slot;
                    // a missing key goes to the catch, which shows the error toast.
                    JSONObject dataObj = resultObj.getJSONObject("data");

                    String ratingId = dataObj.getString("social_rating_id");
                    String timeSlotId = dataObj.getString("time_slot");

                    //Update value rating id in accepted tab
                    for (int i = 0;i < matchingAppointmentObjs.size();i++){
                        if (matchingAppointmentObjs.get(i).timeSlotId.equals(timeSlotId)){

                            // indexOf looks for the same appointment in the accepted tab's static
                            // list using MatchingAppointmentObj's equals; it returns -1 when the
                            // appointment is absent, which the check below skips.
                            int pos = SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.indexOf(
                                    matchingAppointmentObjs.get(i));

                            if (pos >= 0){
                                SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.get(pos)
                                .ratingId = ratingId;
                            }

                            //Update ratingId in Matching appointment obj
                            matchingAppointmentObjs.get(i).ratingId = ratingId;
                            break;

                        }
                    }


                    // This getString belongs to the fragment and needs it attached; the receiver
                    // is registered only between onStart and onStop.
                    Toast.makeText(mContext, getString(R.string.success_update_matching_rating), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.error_update_matching_rating), Toast.LENGTH_SHORT).show();

                }
            }  else if (intent.getAction().equals("com.quaverix.event.UPDATE_MATCHING_RATING")) {

                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // The update reply's data is read as text; any value other than "true" shows
                    // the error toast, and a reply that fails to parse is only logged.
                    String data = resultObj.getString("data");
                    if (data.equals("true")){
                        Toast.makeText(mContext, getString(R.string.success_update_matching_rating), Toast.LENGTH_SHORT).show();

                    }else {
                        Toast.makeText(mContext, getString(R.string.error_update_matching_rating), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new pager adapter over the shared list with the child fragment manager, because the
     * tab pages are nested inside this fragment, and links the tabs to the pager. Called from the
     * receiver, which LocalBroadcastManager runs on the main thread, so views are changed
     * directly.
     */
    private void attachData() {
        if (matchingAppointmentObjs.size() > 0) {

            socialMatchingAppointmentViewPagerAdapter = new SocialMatchingAppointmentViewPagerAdapter(getChildFragmentManager(), mSelectedEventId, mSelectedEventAttendeeId, matchingAppointmentObjs);
            viewPager.setAdapter(socialMatchingAppointmentViewPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }

        // Runs for empty and filled lists alike, so the loading bar never stays visible after a
        // list reply.
        circularProgressView.setVisibility(View.GONE);

    }

}
