/*
 * Shows the time slots of one event attendee for social matching, lets the user add a slot by
 * picking a date and then a time, and reloads the list on swipe. Requests go out as intents to
 * HttpRequestService, and replies come back as local broadcasts that ResponseReceiver handles
 * between onStart and onStop. The slot list, the two ids and the fetch flag are static, so the
 * static add and delete helpers can read them without an instance. onCreate must run before
 * onCreateView, because it reads the attendee id that every request needs. Adding a slot goes from
 * the button, to onDateSet, to onTimeSet, to MatchingAddTimeSlot, then to the add broadcast, which
 * calls getMatchingTimeSlot and finally attachData.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.scalified.fab.ActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself to both picker dialogs, so it receives the picked date in onDateSet
 * and then the picked time in onTimeSet.
 */
public class SocialMatchingTimeSlotFragment extends Fragment implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {
    private Context mContext;
    private ResponseReceiver mResponseReceiver;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Refilled by the get-slots branch of ResponseReceiver and read by the static
     * MatchingAddTimeSlot for its duplicate check. onCreate replaces it with a new empty list for
     * each new fragment.
     */
    private static ArrayList<LocalVariable.MatchingTimeSlotobj> matchingTimeSlotObjs;
    /**
     * Both ids are static so the static add and delete helpers can check them. They are set from
     * the fragment arguments in onCreate.
     */
    private static String mSelectedEventId ;
    private static String mSelectedEventAttendeeId;
    private TextView textViewEmptyTimeSlot;
    private ActionButton actionButtonAddTimeSlot;
    /**
     * Holds the date and time being built across the two pickers. It starts at the current moment,
     * and later adds start from the values last picked.
     */
    private Calendar calendar;

    private Tracker mTracker;
    private SwipeRefreshLayout swipeRefreshLayoutMatchingTimeSlot;
    private RecyclerView recyclerViewMatchingTimeSlot;
    /**
     * Key under which onCreateView looks for a saved layout manager type in the saved instance
     * state.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;
    private ProgressBar circularProgressViewMatchingTimeSlot;
    /**
     * Replaced with a new adapter each time attachData has at least one slot to show.
     */
    public static SocialMatchingTimeSlotAdapter matchingTimeSlotAdapter;
    private boolean userSelect = false;
    /**
     * This is shared by all instances. It is set after the first fetch and cleared whenever a
     * fragment is created or hidden, so the next time the fragment is shown it fetches again.
     */
    public static boolean isGetDataCalled = false;
    private final String mainList = "main";
    private final String favouriteList = "favourite";
    private final String archiveList = "archived";
    private final String appointment = "appointment";
    private final int menuSelectedPos = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for strings, toasts, broadcasts and starting the
        // service, so these calls do not hold on to the activity.
        mContext = getActivity().getApplicationContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        Bundle arguments = getArguments();
        // getArguments() is dereferenced directly, so the fragment has to be created with an
        // arguments bundle holding both keys. An empty attendee id makes every request helper do
        // nothing.
        mSelectedEventId = arguments.getString("com.quaverix.event.selectedEventId");
        mSelectedEventAttendeeId = arguments.getString("com.quaverix.event.selectedAttendeeId");
        // Resetting the shared list and flag here makes a new instance start with no slots and
        // fetch once in onCreateView.
        matchingTimeSlotObjs = new ArrayList<>();
        isGetDataCalled = false;
        calendar = Calendar.getInstance();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_matching_time_slot_fragment, container, false);
        textViewEmptyTimeSlot = (TextView)rootView.findViewById(R.id.empty_social_matching_time_slot_list_tv);
        textViewEmptyTimeSlot.setText(mContext.getString(R.string.empty_social_matching_time_slot));

        actionButtonAddTimeSlot = (ActionButton) rootView.findViewById(R.id.button_create_time_slot);
        actionButtonAddTimeSlot.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonAddTimeSlot.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        actionButtonAddTimeSlot.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_blue_500));
        actionButtonAddTimeSlot.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonAddTimeSlot.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));

        // Opens the date picker seeded with the calendar's current year, month and day. The flow
        // continues in onDateSet.
        actionButtonAddTimeSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.newInstance(SocialMatchingTimeSlotFragment.this,calendar.get(Calendar.YEAR)
                        ,calendar.get(Calendar.MONTH)
                        ,calendar.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "datePicker");
            }
        });
        swipeRefreshLayoutMatchingTimeSlot = (SwipeRefreshLayout) rootView.findViewById(R.id.social_matching_time_slot_swipe_refresh);
        swipeRefreshLayoutMatchingTimeSlot.setColorSchemeResources(R.color.red,R.color.green,R.color.blue,R.color.orange);
        // When offline, onRefreshFinished only stops the spinner and leaves the shown list
        // untouched. When online, the spinner keeps running until attachData stops it after the
        // reply.
        swipeRefreshLayoutMatchingTimeSlot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(LocalUtil.isNetworkAvailable(mContext))
                {
                    swipeRefreshLayoutMatchingTimeSlot.setRefreshing(true);
                    textViewEmptyTimeSlot.setVisibility(View.GONE);
                    getMatchingTimeSlot();
                }
                else
                {
                    Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                    onRefreshFinished();
                }
            }
        });
        recyclerViewMatchingTimeSlot = (RecyclerView)rootView.findViewById(R.id.social_matching_time_slot_recycle_view);
        // This manager is replaced by setRecyclerViewLayoutManager a few lines below.
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Restores the layout type from a previous instance state. The type falls back to linear
        // when nothing was saved.
        if (savedInstanceState != null) {
       mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
    }
    if (mCurrentLayoutManagerType == null) {
       mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
     }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // Scrolling down (dy > 0) hides the add button and scrolling up shows it again. A dy of
        // zero leaves the button as it is.
        recyclerViewMatchingTimeSlot.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0){
                    actionButtonAddTimeSlot.hide();
                }else if(dy < 0){
                    actionButtonAddTimeSlot.show();
                }
            }
        });
        circularProgressViewMatchingTimeSlot = (ProgressBar) rootView.findViewById(R.id.social_matching_time_slot_progress_view);
        // EventDetailActivity.themeColor is a static string in which the literal "null" means no
        // theme colour. Any other value goes to Color.parseColor, which throws
        // IllegalArgumentException if it cannot parse the string.
        if (!EventDetailActivity.themeColor.equals("null"))
        {
            circularProgressViewMatchingTimeSlot.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }
        else
        {
            circularProgressViewMatchingTimeSlot.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        // The progress bar stays visible until attachData hides it once data or an offline result
        // arrives.
        circularProgressViewMatchingTimeSlot.setVisibility(View.VISIBLE);
        // Fetches only while the shared flag is clear, then sets it so later view creations skip
        // the request until the flag is reset.
        if (!isGetDataCalled) {
            getMatchingTimeSlot();
            isGetDataCalled = true;
        }
        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // A null empty-text view means onCreateView has not run yet, so the fetch is left to
        // onCreateView. Becoming hidden clears the flag, so the next time the fragment is shown it
        // fetches again.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            if (!(textViewEmptyTimeSlot == null))
            {
                if ( !isGetDataCalled && !(mContext==null))
                {
                    getMatchingTimeSlot();
                    isGetDataCalled = true;
                }
            }
        }
        else
        {
            isGetDataCalled =false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // All three actions go to one receiver, and onReceive tells them apart by the intent
        // action.
        IntentFilter mGetTimeSlotIntentFilter = new IntentFilter("com.quaverix.event.MATCHING_GET_TIME_SLOT");
        IntentFilter mDeleteTimeSlotIntentFilter = new IntentFilter("com.quaverix.event.MATCHING_DELETE_TIME_SLOT");
        IntentFilter mAddTimeSlotIntentFilter = new IntentFilter("com.quaverix.event.MATCHING_ADD_TIME_SLOT");
        mResponseReceiver= new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,mGetTimeSlotIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,mAddTimeSlotIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,mDeleteTimeSlotIntentFilter);
    }
    @Override
    public void onStop()
    {
        super.onStop();
        // A single unregister call removes the receiver from all three filters registered in
        // onStart.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }
    @Override
    public void onResume() {
       super.onResume();
       // Sends a screen-view hit under this name each time the fragment resumes.
       mTracker.setScreenName("MatchingTimeSlotFragment");
       mTracker.send(new HitBuilders.ScreenViewBuilder().build());
   }
    /**
     * Keeps the first fully visible item position across a layout change. The cast to
     * LinearLayoutManager also works for the grid type, because GridLayoutManager extends
     * LinearLayoutManager.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        if (recyclerViewMatchingTimeSlot.getLayoutManager() != null) {
            scrollPosition =((LinearLayoutManager)recyclerViewMatchingTimeSlot.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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
        recyclerViewMatchingTimeSlot.setLayoutManager(mLayoutManager);
        recyclerViewMatchingTimeSlot.scrollToPosition(scrollPosition);
    }
    /**
     * Does nothing when the attendee id is empty. When online, it starts the get request, and the
     * reply is handled in the get branch of ResponseReceiver. When offline, it calls attachData on
     * the list already held, which also hides the progress bar and stops the refresh spinner.
     */
    private void getMatchingTimeSlot(){
        if(!mSelectedEventAttendeeId.equals("")){
            if(LocalUtil.isNetworkAvailable(mContext))
            {
                textViewEmptyTimeSlot.setVisibility(View.GONE);
                Intent matchingTimeSlotRequestIntent = new Intent(mContext, HttpRequestService.class);
                matchingTimeSlotRequestIntent.setAction("get_social_matching_time_slots");
                matchingTimeSlotRequestIntent.putExtra("event_attendee_id",mSelectedEventAttendeeId);
                mContext.startService(matchingTimeSlotRequestIntent);
            }
            else
            {
                Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                attachData();
            }
        }
    }

    /**
     * Static, so it can be called from outside the fragment with any context. It sends only the
     * time slot id. The delete reply shows a toast only and does not reload the list, so the
     * caller has to update the shown list itself.
     */
    public static void MatchingDeleteTimeSlot(String timeSlotId,Context mContext){
        if(!mSelectedEventAttendeeId.equals("")){
            if(LocalUtil.isNetworkAvailable(mContext))
            {
                Intent matchingDeleteTimeSlotIntent = new Intent(mContext, HttpRequestService.class);
                matchingDeleteTimeSlotIntent.setAction("delete_social_matching_time_slot");
                matchingDeleteTimeSlotIntent.putExtra("timeslot_id",timeSlotId);
                mContext.startService(matchingDeleteTimeSlotIntent);
            }
            else
            {
                Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rejects a slot whose formatted text matches an existing slot's timeSlotDateTime exactly, so
     * duplicates are caught only when the server uses the same yyyy-MM-dd HH:mm:ss layout.
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale is. For example, picking
     * 14:30 produces text ending in "14:30:00", because onTimeSet zeroes the seconds.
     */
    private static void MatchingAddTimeSlot(Calendar calendar,Context mContext){
        boolean isDateTimeFound = false;
        if(!mSelectedEventAttendeeId.equals("")){
            if(LocalUtil.isNetworkAvailable(mContext))
            {
                Date date = calendar.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String timeSlot = formatter.format(date);
                for (int i=0;i<matchingTimeSlotObjs.size();i++)
                {
                    if (timeSlot.equals(matchingTimeSlotObjs.get(i).timeSlotDateTime))
                    {
                        isDateTimeFound = true;
                        break;
                    }
                }
                if (isDateTimeFound)
                {
                    Toast.makeText(mContext,mContext.getString(R.string.duplicate_time_slot),Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent matchingAddTimeSlotIntent = new Intent(mContext, HttpRequestService.class);
                    matchingAddTimeSlotIntent.setAction("add_social_matching_time_slots");
                    matchingAddTimeSlotIntent.putExtra("event_attendee_id",mSelectedEventAttendeeId);
                    matchingAddTimeSlotIntent.putExtra("slot_date_time",timeSlot);
                    mContext.startService(matchingAddTimeSlotIntent);
                }
            }
            else
            {
                Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Handles the broadcast replies for get, delete and add. Each carries the response JSON as a
     * string under the same extra key.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.quaverix.event.MATCHING_GET_TIME_SLOT"))
            {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // Clearing before parsing means a reply that fails to parse, or whose code is not
                // "200", ends up as an empty list and shows the empty text.
                matchingTimeSlotObjs.clear();
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // The status code is compared as the string "200". Any other code leaves the
                    // list empty.
                    if (resultObj.getString("code").equals("200"))
                    {
                        //get data
                        try {
                            JSONArray dataArray = resultObj.getJSONArray("data");
                            // An empty data array adds nothing, so attachData shows the empty
                            // state.
                            if (dataArray.length()>0)
                            {
                                for (int i = 0; i< dataArray.length(); i++)
                                {
                                    String timeSlotId = dataArray.getJSONObject(i).getString("timeslotID");
                                    String timeSlotDateTime = dataArray.getJSONObject(i).getString("timeslotDateTime");
                                    // The date-time text is split by position: the first ten
                                    // characters are taken as the date, and everything after index
                                    // 11, past the separator, as the time. For a 19-character
                                    // value this gives a 10-character date and an 8-character
                                    // time.
                                    String timeSlotDate = timeSlotDateTime.substring(0,10);
                                    String timeSlotTime = timeSlotDateTime.substring(11);
                                    String timeSlitStatus = dataArray.getJSONObject(i).getString("timeslotStatus");
                                    String attendeeId = dataArray.getJSONObject(i).getString("attendeeID");
                                    String attendeeFirstName = dataArray.getJSONObject(i).getString("attendeeFirstName");
                                    String attendeeMiddleName = dataArray.getJSONObject(i).getString("attendeeMiddleName");
                                    String attendeeLastName = dataArray.getJSONObject(i).getString("attendeeLastName");
                                    // The displayed full name is built from the three name parts
                                    // by SocialMatchingFragment.getFullName.
                                    String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName,attendeeMiddleName,attendeeLastName);
                                    String attendeePosition = dataArray.getJSONObject(i).getString("attendeePosition");
                                    String attendeeCompanyName = dataArray.getJSONObject(i).getString("attendeeCompanyName");
                                    String attendeePhoto = dataArray.getJSONObject(i).getString("attendeePhoto");
                                    // If any key is missing in one element, the JSONException
                                    // stops the loop, and only the elements parsed before it are
                                    // kept.
                                    matchingTimeSlotObjs.add(new LocalVariable.MatchingTimeSlotobj(timeSlotId,timeSlotDateTime,timeSlotDate,timeSlotTime,timeSlitStatus,attendeeId,attendeeFirstName,attendeeMiddleName,attendeeLastName,attendeeFullName,attendeePosition,
                                            attendeeCompanyName,attendeePhoto));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every get reply, whether it succeeded or failed, so the progress bar
                // and refresh spinner always stop.
                attachData();
            }
            else if (intent.getAction().equals("com.quaverix.event.MATCHING_DELETE_TIME_SLOT"))
            {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // Only shows a success or error toast. The list is not reloaded here.
                    if (resultObj.getString("code").equals("200")) {
                        Toast.makeText(mContext,mContext.getString(R.string.success_delete_time_slot),Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(mContext,mContext.getString(R.string.error_delete_time_slot),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (intent.getAction().equals("com.quaverix.event.MATCHING_ADD_TIME_SLOT"))
            {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    if (resultObj.getString("code").equals("200")) {
                        Toast.makeText(mContext,mContext.getString(R.string.success_add_time_slot),Toast.LENGTH_SHORT).show();
                        // After a successful add, the whole list is fetched again, so the new slot
                        // appears through the get branch.
                        getMatchingTimeSlot();
                    }
                    else
                    {
                        Toast.makeText(mContext,mContext.getString(R.string.error_add_time_slot),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Stops the swipe-refresh spinner. attachData and the offline refresh path both call it.
     */
    private void onRefreshFinished(){
        swipeRefreshLayoutMatchingTimeSlot.setRefreshing(false);
    }
    private void attachData(){
        // A non-empty list is sorted with the CompareNameStamp comparator, wrapped in a new
        // adapter, and scrolled to the slot chosen by getAdapterPosition. An empty list removes
        // the adapter and shows the empty text. Both paths hide the progress bar and end the
        // refresh.
        if (matchingTimeSlotObjs.size()>0)
        {
            Collections.sort(matchingTimeSlotObjs, new LocalVariable.MatchingTimeSlotobj.CompareNameStamp(true));
            matchingTimeSlotAdapter = new SocialMatchingTimeSlotAdapter(matchingTimeSlotObjs);
            recyclerViewMatchingTimeSlot.setAdapter(matchingTimeSlotAdapter);
            int currentPos = getAdapterPosition();
            recyclerViewMatchingTimeSlot.scrollToPosition(currentPos);
        }
        else
        {
            recyclerViewMatchingTimeSlot.setAdapter(null);
            textViewEmptyTimeSlot.setVisibility(View.VISIBLE);
        }
        circularProgressViewMatchingTimeSlot.setVisibility(View.GONE);
        onRefreshFinished();
    }
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The month comes from the picker and goes straight into Calendar.set, which counts months
        // from zero. The hour and minute are left from the earlier value and used to seed the
        // 24-hour time picker.
        calendar.set(year,month,day);
        TimePickerDialog.newInstance(this,calendar.get(Calendar.HOUR_OF_DAY)
        ,+calendar.get(Calendar.MINUTE),true).show(getFragmentManager(), "timePicker");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
        // Zeroing the seconds makes the formatted slot end in ":00", so the duplicate check in
        // MatchingAddTimeSlot works at the level of minutes. Milliseconds are left as they are,
        // but the format does not print them.
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute);
        calendar.set(Calendar.SECOND,0);
        MatchingAddTimeSlot(calendar,mContext);
    }
    // Position of the first time slot that is not in the past
    private int getAdapterPosition() {
        // Stays 0 when every slot is in the past or the list is empty, so the list then scrolls to
        // the top. For example, with slots at 09:00, 11:00 and 13:00 today and the time now 10:15,
        // the loop stops at index 1.
        int pos = 0;
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        long currentDateMiliSecond = currentDate.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The loop stops at the first slot not before now, so the result depends on the order
        // attachData sorted the list into.
        for (int i = 0; i< matchingTimeSlotObjs.size(); i++) {
            String dateTime = matchingTimeSlotObjs.get(i).timeSlotDateTime;
            // If parsing fails, this Date was made after the current time was read, so it never
            // compares as past, and that slot's index is returned.
            Date convertedDate = new Date();
            try {
                convertedDate = formatter.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long timeSlotMiliSeconds = convertedDate.getTime();
            if(currentDateMiliSecond<= timeSlotMiliSeconds){
                pos = i;
                break;
            }
        }
        return pos;
    }
}
