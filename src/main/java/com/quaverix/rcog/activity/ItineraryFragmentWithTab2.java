/*
 * Shows one attendee's itinerary for one event as a row of date tabs, with one page per date in a
 * view pager. onCreate registers a single local broadcast receiver for two actions. On first
 * display with a network, HttpRequestService is asked for the itinerary; a reply with code 200 is
 * handed to StorageService through LocalVariable.itineraryInfo, and a "store_success" reply makes
 * attachAdapter(false) rebuild the tabs from ItineraryDBAdapter2. A free-text note is added
 * through a chain of a text dialog, a date picker, a start-time picker and an end-time picker,
 * then written to the database. The rows grouped by date live in the static itineraryList, and the
 * last selected tab lives in LocalVariable.selectedItineraryTab.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.quaverix.rcog.service.StorageService;
import com.quaverix.rcog.storage.ItineraryDBAdapter2;
import com.quaverix.rcog.view.TimePickerFragment;
import com.scalified.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the TimePickerFragment listener so that both the start-time and end-time pickers
 * report back to onFinishEditDialog, which tells them apart by their title string.
 */
public class ItineraryFragmentWithTab2 extends Fragment implements TimePickerFragment.TimePickerDialogSetTimeListener{

    Context mContext;
    /**
     * Static, so every instance shares it; attachAdapter replaces it with a new empty list on each
     * rebuild.
     */
    private static ArrayList<LocalVariable.myItineraryObj> myItineraryObjs;
    public TabLayout tabLayout;
    CustomViewPager viewPager;
    ProgressBar circularProgressView;
    TextView emptyTextView;
    ActionButton actionButtonRefresh;
    ActionButton actionButtonAddNewText;
    /**
     * Maps a "yyyy-MM-dd" date key to that day's entries, re-sorted by start time after each
     * insert. It is static and public, and attachAdapter replaces it with a new map rather than
     * clearing it, so an adapter built earlier keeps the map from its own build. The keys are the
     * same strings as itineraryDateList.
     */
    public static HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryList = new HashMap<>();
    ItineraryFragmentWithTabAdapter2 adapter;
    private boolean userSelect = false;
    private Tracker mTracker;
    private String selectedEventId;
    private String selectedAttendeeId;
    private ResponseReceiver mResponseReceiver;
    private final int menuSelectedPos = 0;
    String editTextString;
    private final String myItinerary = "my itinerary";
    /**
     * The four time fields are filled by onFinishEditDialog, start first and end second, and
     * storeFreeText reads them once the end time arrives.
     */
    int startTimeHour;
    int startTimeMinute;
    int endTimeHour;
    int endTimeMinute;
    private boolean isDisable = false;
    /**
     * The tab titles in tab order: one entry per distinct date, sorted at the end of
     * attachAdapter, so tab i is the page for itineraryDateList.get(i).
     */
    List<String> itineraryDateList = new ArrayList<>();

    /**
     * mYear, mMonth and mDay carry the date chosen in SelectTimeDialog to storeFreeText; mMonth is
     * zero-based, as in Calendar.MONTH.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * event and attendee ids come from getArguments instead.
     */
    public ItineraryFragmentWithTab2() {

    }


    /**
     * Needs an arguments bundle holding both id keys; with no bundle, args.getString throws a
     * NullPointerException. The single receiver is registered for two actions here and removed in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application context is kept for the broadcast manager, the resources, the toasts and
        // every ItineraryDBAdapter2 this fragment opens; onDestroy must unregister through the
        // same context.
        mContext = getActivity().getApplicationContext();
        // The cast assumes the app's Application class is AnalyticsApplication; any other class
        // throws ClassCastException here.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        // The filter matches only this exact action string, and ResponseReceiver compares against
        // the same literal, so a sender must broadcast it character for character.
        IntentFilter mGetItineraryIntentFilter = new IntentFilter("com.micaepps.event.GET_ITINERARY_NEW");
        IntentFilter mStoreItineraryIntentFilter = new IntentFilter("com.quaverix.event.STORE_ITINERARY_INFO");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetItineraryIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStoreItineraryIntentFilter);
    }

    /**
     * Inflates the layout, looks up the views, styles them in setupUI and starts loading; on the
     * offline path it also restores the previously selected tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.itinerary_fragment_with_tab_2, container, false);

        tabLayout = (TabLayout) rootView
                .findViewById(R.id.itinerary_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView
                .findViewById(R.id.itinerary_fragment_view_pager);
        circularProgressView = rootView.findViewById(R.id.itinerary_with_tab_progress_view);
        emptyTextView = rootView.findViewById(R.id.empty_itinerary_with_tab_list_tv);
        actionButtonRefresh = rootView.findViewById(R.id.itinerary_fragment_with_tab_2_refresh_action_button);
        actionButtonAddNewText = rootView.findViewById(R.id.itinerary_fragment_with_tab_2_new_note_action_button);
        // Must run after every findViewById above, because setupUI dereferences all of these
        // views.
        setupUI();
        // With true and a network, attachAdapter only starts the request and leaves the date list
        // empty; tabs are built when the STORE_ITINERARY_INFO broadcast reports success and
        // attachAdapter(false) reads the database. Without a network it reads the database now.
        attachAdapter(true);
        // The date list is non-empty here only when attachAdapter read the database synchronously;
        // on the network path it is still empty, so tab restoring is skipped.
        if (viewPager != null && itineraryDateList.size() > 0) {
                tabLayout.setupWithViewPager(viewPager);
            // A stored index can outlive a rebuild with fewer dates: with a saved index of 3 and
            // only 3 tabs (0 to 2), getTabAt would return null and select() would throw, so the
            // index falls back to 0.
            if (LocalVariable.selectedItineraryTab >= tabLayout.getTabCount()){
                LocalVariable.selectedItineraryTab = 0;
            }
            tabLayout.getTabAt(LocalVariable.selectedItineraryTab).select();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sends a screen-view hit to the analytics tracker each time the fragment resumes, not only on
     * its first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("ItineraryFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unregistering once removes the receiver from both filters registered in onCreate, since the
     * same receiver instance was used for both.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Persists the selected page in the static LocalVariable.selectedItineraryTab, which
     * onCreateView reads back. It also tints the progress spinner and wires the refresh and
     * add-note buttons.
     */
    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                LocalVariable.selectedItineraryTab =  position;
            }

            public void onPageScrollStateChanged(int state) {

            }
        });
        // Compares against the literal text "null", not a null reference; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException on a malformed color string.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor(EventDetailActivity.themeColor),
                            PorterDuff.Mode.SRC_IN);
        } else {
            circularProgressView.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(mContext,R.color.forest_green),
                            PorterDuff.Mode.SRC_IN);
        }
        // The empty-state message is a format string that takes EventDetailActivity.itineraryPos
        // as its argument.
        emptyTextView.setText(getString(R.string.empty_general_message,EventDetailActivity.itineraryPos));
        actionButtonRefresh.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_blue_500));
        actionButtonRefresh.setButtonColorPressed(ContextCompat.getColor(mContext,R.color.fab_material_blue_900));
        actionButtonRefresh.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.refresh));
        // Refreshing goes through the same request, broadcast, store and rebuild sequence as the
        // first network load; attachAdapter(false) then rebuilds the tabs when storage succeeds.
        actionButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestItinerary();
            }
        });

        actionButtonAddNewText.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_purple_500));
        actionButtonAddNewText.setButtonColorPressed(ContextCompat.getColor(mContext,R.color.fab_material_purple_900));
        actionButtonAddNewText.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.add_new_time_slot));
        actionButtonAddNewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewText();
            }
        });
    }

    /**
     * Step one of the note flow. The "next" layout starts disabled and grey, and it becomes
     * clickable only while the trimmed text is non-empty: "   " keeps it disabled, while " a"
     * enables it. A click keeps the untrimmed text and opens the date picker.
     */
    private void addNewText(){
        // Cleared at the start of each new note; it is assigned again only when the next layout is
        // clicked.
        editTextString = "";

        View promptsView = LayoutInflater.from(getActivity())
                .inflate(R.layout.pop_itinerary_new_text, null);

        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(true);

        // create alert dialog
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        final EditText editText = (EditText) promptsView.findViewById(R.id.itinerary_create_new_text_edittext);
        final LinearLayout linearLayout = (LinearLayout) promptsView.findViewById(R.id.itinerary_create_new_next_layout);
        // A disabled view does not deliver click events, so the listener set below cannot fire
        // until onTextChanged enables the layout.
        linearLayout.setEnabled(false);
        linearLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.dark_grey_1));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(editText.getText().toString().trim().length() > 0){
                    linearLayout.setEnabled(true);
                    // Uses the same "null" literal test as setupUI, falling back to
                    // R.color.base_color.
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        linearLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        linearLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.base_color));
                    }
                }else{
                    linearLayout.setEnabled(false);
                    linearLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.dark_grey_1));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The text is read before the picker chain starts, because the dialog and its
                // EditText are gone once it is dismissed.
                editTextString = editText.getText().toString();
                SelectTimeDialog(getActivity());
            }
        });

        // show it
        alertDialog.show();
    }

    /**
     * Builds the start and end strings from the picked date and the two picked times, inserts a
     * text row with "0" as its first argument, and rebuilds the tabs only if the insert succeeds.
     */
    private void storeFreeText(){
        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();
        Calendar c = Calendar.getInstance();
        // Calendar.set takes a zero-based month, matching what the picker returned; at 9:05 the
        // start formats as "yyyy-MM-dd 09:05".
        c.set(mYear, mMonth, mDay, startTimeHour, startTimeMinute);
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String startDate = ft.format(c.getTime());
        // Reusing the same Calendar works because set overwrites every field that the format
        // prints.
        c.set(mYear, mMonth, mDay, endTimeHour, endTimeMinute);
        String endDate = ft.format(c.getTime());
        long id = itineraryDBAdapter2.insertTextRow("0",editTextString,startDate,endDate,selectedAttendeeId);
        // A return value of -1 marks a failed insert; in that case the tabs are left as they were.
        if (id != -1) {
            attachAdapter(false);
        }
        // attachAdapter opens its own ItineraryDBAdapter2, so this one is closed only after the
        // rebuild returns.
        itineraryDBAdapter2.close();
    }

    /**
     * Opens the date picker on today's date. Its callback first shows the start-time picker and
     * then records the chosen date. That order is harmless, because the date fields are read only
     * in storeFreeText, after both time pickers have answered.
     */
    private void SelectTimeDialog(final Activity activity){
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // These defaults only preset the picker; the callback overwrites all three with the user's
        // choice.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        getTimePicker(activity);
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Shows the start-time picker with request code 300 and this fragment as its target. The title
     * argument is the only thing onFinishEditDialog uses to recognize the start step, so it must
     * match R.string.itinerary_free_text_start_time exactly.
     */
    private void getTimePicker(Activity activity){
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        Bundle arg = new Bundle();
        arg.putString("title", mContext.getString(R.string.itinerary_free_text_start_time));
        timePickerFragment.setArguments(arg);
        timePickerFragment.setTargetFragment(this,300);
        timePickerFragment.show(getFragmentManager(), "Start Time Picker");
    }

    /**
     * Routes each picker result by its title. The start result is stored and opens the end picker
     * (request code 301); the end result is stored and triggers storeFreeText. A title matching
     * neither string is ignored.
     */
    @Override
    public void onFinishEditDialog(int hour, int minute, String title) {
        // If the two title resources held the same text, this branch would catch both results, and
        // the end branch would never run.
        if (title.equals(mContext.getString(R.string.itinerary_free_text_start_time))) {
            startTimeHour = hour;
            startTimeMinute = minute;
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            Bundle arg = new Bundle();
            arg.putString("title", mContext.getString(R.string.itinerary_free_text_end_time));
            timePickerFragment.setArguments(arg);
            timePickerFragment.setTargetFragment(this,301);
            timePickerFragment.show(getFragmentManager(), "End Time Picker");
        }else if (title.equals(mContext.getString(R.string.itinerary_free_text_end_time))){
            endTimeHour = hour;
            endTimeMinute = minute;
            storeFreeText();
        }
    }

    /**
     * Starts HttpRequestService with both ids; this fragment handles the result in
     * ResponseReceiver under the GET_ITINERARY_NEW action registered in onCreate.
     */
    private void requestItinerary() {
        Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
        mLoginRequestIntent.setAction("com.quaverix.event.getItineraryNewRequest");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(mLoginRequestIntent);
    }

    /**
     * The raw JSON goes to StorageService through the static LocalVariable.itineraryInfo instead
     * of an intent extra; completion comes back as the STORE_ITINERARY_INFO broadcast.
     */
    private void storeItineraryInfo(String result) {
        Intent mStoreItineraryIntent = new Intent(mContext, StorageService.class);
        mStoreItineraryIntent.setAction("com.quaverix.event.storeItineraryNewInfo");
        LocalVariable.itineraryInfo = result;
        mStoreItineraryIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mStoreItineraryIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(mStoreItineraryIntent);
    }

    /**
     * Rebuilds the date list and the per-date map from six database queries: agenda, session, free
     * text, abstract, match making and social matching. With isInitial and a network, it only
     * fires a request and leaves the views and spinner untouched. Otherwise it finishes with the
     * tabs or with the empty message, and hides the spinner either way.
     */
    private void attachAdapter(boolean isInitial) {
        // All three collections are replaced first, so entries from a previous build never mix
        // with this one.
        myItineraryObjs = new ArrayList<>();
        itineraryList = new HashMap<>();
        itineraryDateList = new ArrayList<>();
        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(mContext);
        itineraryDBAdapter2.open();
        // This cursor only serves as a gate: when it has no rows, none of the six queries runs and
        // the empty message is shown.
        Cursor itineraryCursor = itineraryDBAdapter2.getItineraryByAttendeeId(selectedAttendeeId);

        if(isInitial && LocalUtil.isNetworkAvailable(mContext)){
            itineraryCursor.close();
            itineraryDBAdapter2.close();
            requestItinerary();
        }else{
            if (isInitial) {
                // Reached only on the first load with no network, so the user learns that the tabs
                // come from stored data.
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            if (itineraryCursor.moveToFirst()) {
                // Load Agenda Itinerary List View
                Cursor agendaItineraryCursor = itineraryDBAdapter2.getAgendaByAttendeeId(selectedAttendeeId);
                if (agendaItineraryCursor.moveToFirst()) {
                    do {
                        // Start times are expected as "yyyy-MM-dd HH:mm"-style text; substring(0,
                        // 10) keeps the "yyyy-MM-dd" date key. A value shorter than 10 characters
                        // throws StringIndexOutOfBoundsException.
                        String startDate = agendaItineraryCursor.getString(4).substring(0, 10);
                        if(!itineraryDateList.contains(startDate)){
                            itineraryDateList.add(startDate);
                        }
                        if(!itineraryList.containsKey(startDate)){
                            itineraryList.put(startDate,new ArrayList<LocalVariable.myItineraryObj2>());
                        }
                        String id = agendaItineraryCursor.getString(1);
                        String title = agendaItineraryCursor.getString(3);
                        String startTime = agendaItineraryCursor.getString(4);
                        String endTime = agendaItineraryCursor.getString(5);
                        String venue = agendaItineraryCursor.getString(6);
                        LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();
                        myItineraryObj2.setTypeId(id);
                        myItineraryObj2.setTypeTitle(title);
                        myItineraryObj2.setDate(startDate);
                        myItineraryObj2.setStartTime(startTime);
                        myItineraryObj2.setEndTime(endTime);
                        myItineraryObj2.setVenue(venue);
                        myItineraryObj2.setType("agenda");

                        ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2ArrayList = itineraryList.get(startDate);
                        myItineraryObj2ArrayList.add(myItineraryObj2);
                        // The whole day list is re-sorted after every insert, so it is in
                        // start-time order once the loops end, whichever query added each entry.
                        Collections.sort(myItineraryObj2ArrayList,
                                new LocalVariable.myItineraryObj2.CompareStartTime(true));
                        itineraryList.put(startDate,myItineraryObj2ArrayList);
                    } while (agendaItineraryCursor.moveToNext());
                }
                agendaItineraryCursor.close();

                Cursor sessionItineraryCursor = itineraryDBAdapter2.getSessionByAttendeeId(selectedAttendeeId);
                if (sessionItineraryCursor.moveToFirst()) {
                    do {
                        // Sessions keep their start time in column 5, not column 4 as in the
                        // agenda query, so each query's column indices are specific to it.
                        String startDate = sessionItineraryCursor.getString(5).substring(0, 10);
                        if(!itineraryDateList.contains(startDate)){
                            itineraryDateList.add(startDate);
                        }
                        if(!itineraryList.containsKey(startDate)){
                            itineraryList.put(startDate,new ArrayList<LocalVariable.myItineraryObj2>());
                        }
                        String id = sessionItineraryCursor.getString(1);
                        String title = sessionItineraryCursor.getString(4);
                        String startTime = sessionItineraryCursor.getString(5);
                        String endTime = sessionItineraryCursor.getString(6);
                        String venue = sessionItineraryCursor.getString(7);
                        LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();
                        myItineraryObj2.setType("session");
                        myItineraryObj2.setTypeId(id);
                        myItineraryObj2.setTypeTitle(title);
                        myItineraryObj2.setStartTime(startTime);
                        myItineraryObj2.setEndTime(endTime);
                        myItineraryObj2.setVenue(venue);
                        // startDate is already 10 characters long, so this substring returns it
                        // unchanged.
                        myItineraryObj2.setDate(startDate.substring(0, 10));
                        ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2ArrayList = itineraryList.get(startDate);
                        myItineraryObj2ArrayList.add(myItineraryObj2);
                        Collections.sort(myItineraryObj2ArrayList,
                                new LocalVariable.myItineraryObj2.CompareStartTime(true));
                        itineraryList.put(startDate,myItineraryObj2ArrayList);
                    } while (sessionItineraryCursor.moveToNext());
                }
                sessionItineraryCursor.close();

                Cursor freeTextItineraryCursor = itineraryDBAdapter2.getTextByAttendeeId(selectedAttendeeId);
                if (freeTextItineraryCursor.moveToFirst()) {
                    do {
                        // Free-text rows keep their start time in column 2 and carry no id, venue
                        // or title; their content goes into setText instead.
                        String startDate = freeTextItineraryCursor.getString(2).substring(0, 10);
                        if(!itineraryDateList.contains(startDate)){
                            itineraryDateList.add(startDate);
                        }
                        if(!itineraryList.containsKey(startDate)){
                            itineraryList.put(startDate,new ArrayList<LocalVariable.myItineraryObj2>());
                        }
                        String content = freeTextItineraryCursor.getString(1);
                        String startTime = freeTextItineraryCursor.getString(2);
                        String endTime = freeTextItineraryCursor.getString(3);
                        LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();
                        myItineraryObj2.setDate(startDate);
                        myItineraryObj2.setStartTime(startTime);
                        myItineraryObj2.setEndTime(endTime);
                        myItineraryObj2.setText(content);
                        myItineraryObj2.setType("Free Text");
                        ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2ArrayList = itineraryList.get(startDate);
                        myItineraryObj2ArrayList.add(myItineraryObj2);
                        Collections.sort(myItineraryObj2ArrayList,
                                new LocalVariable.myItineraryObj2.CompareStartTime(true));
                        itineraryList.put(startDate,myItineraryObj2ArrayList);
                    } while (freeTextItineraryCursor.moveToNext());
                }
                freeTextItineraryCursor.close();

                Cursor abstractItineraryCursor = itineraryDBAdapter2.getAbstractByAttendeeId(selectedAttendeeId);
                if (abstractItineraryCursor.moveToFirst()) {
                    do {
                        // Abstracts use column 4 for the start, as agenda does, and also carry a
                        // code from column 2.
                        String startDate = abstractItineraryCursor.getString(4).substring(0, 10);
                        if(!itineraryDateList.contains(startDate)){
                            itineraryDateList.add(startDate);
                        }
                        if(!itineraryList.containsKey(startDate)){
                            itineraryList.put(startDate,new ArrayList<LocalVariable.myItineraryObj2>());
                        }
                        String id = abstractItineraryCursor.getString(1);
                        String venue = abstractItineraryCursor.getString(6);
                        String startTime = abstractItineraryCursor.getString(4);
                        String endTime = abstractItineraryCursor.getString(5);
                        String code = abstractItineraryCursor.getString(2);
                        String title = abstractItineraryCursor.getString(3);
                        LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();
                        myItineraryObj2.setTypeId(id);
                        myItineraryObj2.setDate(startDate);
                        myItineraryObj2.setStartTime(startTime);
                        myItineraryObj2.setEndTime(endTime);
                        myItineraryObj2.setVenue(venue);
                        myItineraryObj2.setTypeCode(code);
                        myItineraryObj2.setTypeTitle(title);
                        myItineraryObj2.setType("abstract");
                        ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2ArrayList = itineraryList.get(startDate);
                        myItineraryObj2ArrayList.add(myItineraryObj2);
                        Collections.sort(myItineraryObj2ArrayList,
                                new LocalVariable.myItineraryObj2.CompareStartTime(true));
                        itineraryList.put(startDate,myItineraryObj2ArrayList);
                    } while (abstractItineraryCursor.moveToNext());
                }
                abstractItineraryCursor.close();

                Cursor matchMakingItineraryCursor = itineraryDBAdapter2.getMatchingByAttendeeId(selectedAttendeeId);
                if (matchMakingItineraryCursor.moveToFirst()) {
                    do {
                        // Column 7 is used as the date key as it stands, without truncation, so it
                        // must already hold only "yyyy-MM-dd" to share a tab with the other kinds.
                        String startDate = matchMakingItineraryCursor.getString(7);
                        if(!itineraryDateList.contains(startDate)){
                            itineraryDateList.add(startDate);
                        }
                        if(!itineraryList.containsKey(startDate)){
                            itineraryList.put(startDate,new ArrayList<LocalVariable.myItineraryObj2>());
                        }
                        String id = matchMakingItineraryCursor.getString(1);
                        String receiverId = matchMakingItineraryCursor.getString(4);
                        String receiverFullName = matchMakingItineraryCursor.getString(5);
                        String requesterId = matchMakingItineraryCursor.getString(2);
                        String requesterFullName = matchMakingItineraryCursor.getString(3);
                        // The start and end are rebuilt as the date, a space and the time columns
                        // 8 and 9, giving the same date-then-time shape that the other kinds store
                        // whole.
                        String startTime = startDate + " " + matchMakingItineraryCursor.getString(8);
                        String endTime = startDate + " " + matchMakingItineraryCursor.getString(9);
                        String matchMakingType = matchMakingItineraryCursor.getString(13);
                        LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();
                        myItineraryObj2.setTypeId(id);
                        myItineraryObj2.setReceiverId(receiverId);
                        myItineraryObj2.setReceiverName(receiverFullName);
                        myItineraryObj2.setRequesterId(requesterId);
                        myItineraryObj2.setRequesterName(requesterFullName);
                        myItineraryObj2.setStartTime(startTime);
                        myItineraryObj2.setEndTime(endTime);
                        myItineraryObj2.setMakingType(matchMakingType);
                        myItineraryObj2.setType("Match Making");
                        ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2ArrayList = itineraryList.get(startDate);
                        myItineraryObj2ArrayList.add(myItineraryObj2);
                        Collections.sort(myItineraryObj2ArrayList,
                                new LocalVariable.myItineraryObj2.CompareStartTime(true));
                        itineraryList.put(startDate,myItineraryObj2ArrayList);
                    } while (matchMakingItineraryCursor.moveToNext());
                }
                matchMakingItineraryCursor.close();

                Cursor socialMatchingItineraryCursor = itineraryDBAdapter2.getSocialMatchingByAttendeeId(selectedAttendeeId);
                if (socialMatchingItineraryCursor.moveToFirst()) {
                    do {
                        // Social matching reads the date from column 7 and the start from column 8
                        // as stored, without joining them, and sets no end time.
                        String startDate = socialMatchingItineraryCursor.getString(7);
                        String id = socialMatchingItineraryCursor.getString(1);
                        String receiverId = socialMatchingItineraryCursor.getString(4);
                        String receiverFullName = socialMatchingItineraryCursor.getString(5);
                        String requesterId = socialMatchingItineraryCursor.getString(2);
                        String requesterFullName = socialMatchingItineraryCursor.getString(3);
                        String startTime = socialMatchingItineraryCursor.getString(8);
                        String matchMakingType = socialMatchingItineraryCursor.getString(10);
                        String requesterCompany = socialMatchingItineraryCursor.getString(11);
                        String requesterPosition = socialMatchingItineraryCursor.getString(12);
                        String requesterPhoto = socialMatchingItineraryCursor.getString(13);
                        String requestMessage = socialMatchingItineraryCursor.getString(14);
                        // Columns 15 and 16 are read, but their values are not kept.
                        socialMatchingItineraryCursor.getString(15);
                        socialMatchingItineraryCursor.getString(16);
                        String receiverPhoto = socialMatchingItineraryCursor.getString(17);
                        String requesterFirstName = socialMatchingItineraryCursor.getString(18);
                        String requesterLastName = socialMatchingItineraryCursor.getString(19);
                        String requesterCountry = socialMatchingItineraryCursor.getString(21);
                        String receiverCountry = socialMatchingItineraryCursor.getString(20);
                        // Rejected requests get no entry, and because the date is added inside
                        // this check, a date whose only rows are rejected gets no tab. A null type
                        // throws a NullPointerException on equals.
                        if(!matchMakingType.equals("rejected")){
                            if (!itineraryDateList.contains(startDate)) {
                                itineraryDateList.add(startDate);
                            }
                            if (!itineraryList.containsKey(startDate)) {
                                itineraryList.put(startDate, new ArrayList<LocalVariable.myItineraryObj2>());
                            }
                            LocalVariable.myItineraryObj2 myItineraryObj2 = new LocalVariable.myItineraryObj2();
                            myItineraryObj2.setTypeId(id);
                            myItineraryObj2.setReceiverId(receiverId);
                            myItineraryObj2.setReceiverName(receiverFullName);
                            myItineraryObj2.setRequesterId(requesterId);
                            myItineraryObj2.setRequesterName(requesterFullName);
                            myItineraryObj2.setStartTime(startTime);
                            myItineraryObj2.setMakingType(matchMakingType);
                            myItineraryObj2.setType("Social Matching");
                            myItineraryObj2.setReceiverPhoto(receiverPhoto);
                            myItineraryObj2.setReceiverCountry(receiverCountry);
                            myItineraryObj2.setRequesterCountry(requesterCountry);
                            myItineraryObj2.setRequesterCompany(requesterCompany);
                            myItineraryObj2.setRequesterPosition(requesterPosition);
                            myItineraryObj2.setRequesterPhoto(requesterPhoto);
                            myItineraryObj2.setRequesterMessage(requestMessage);
                            myItineraryObj2.setRequesterFirstName(requesterFirstName);
                            myItineraryObj2.setRequesterLastName(requesterLastName);
                            ArrayList<LocalVariable.myItineraryObj2> myItineraryObj2ArrayList = itineraryList.get(startDate);
                            myItineraryObj2ArrayList.add(myItineraryObj2);
                            Collections.sort(myItineraryObj2ArrayList,
                                    new LocalVariable.myItineraryObj2.CompareStartTime(true));
                            itineraryList.put(startDate, myItineraryObj2ArrayList);
                        }
                    } while (socialMatchingItineraryCursor.moveToNext());
                }
                socialMatchingItineraryCursor.close();
            }
            itineraryCursor.close();
            itineraryDBAdapter2.close();
            // The sort runs on the list of tab titles, so its comparator decides the order of the
            // tabs left to right.
            Collections.sort(itineraryDateList,
                    new LocalVariable.CompareTimeStampString(false));
            // Checking the map is the same as checking the date list, because every branch adds a
            // date to both together.
            if (itineraryList.size() > 0) {
                emptyTextView.setVisibility(View.GONE);
                setupViewPager();
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
            }
            circularProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter around the current map and adds one ItineraryFragment per date, titled
     * with that date and in itineraryDateList order. setupWithViewPager then creates the tabs from
     * those titles.
     */
    private void setupViewPager() {
        adapter = new ItineraryFragmentWithTabAdapter2(
                getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId, itineraryList);
        for(int i = 0;i<itineraryDateList.size();i++){
            adapter.addFrag(new ItineraryFragment(), itineraryDateList.get(i));
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Handles both registered actions. A network reply with code 200 moves on to storage, and a
     * "store_success" storage reply rebuilds the tabs from the database. Any other code, an
     * unparsable reply, or another storage result hides the spinner and shows the empty message.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.micaepps.event.GET_ITINERARY_NEW")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // Only JSONException is caught; a reply without the result extra passes null
                    // here and is not handled by the catch below.
                    JSONObject resultJSONObject = new JSONObject(result);
                    String code = resultJSONObject.getString("code");
                    if (code.equals("200")) {
                        // Cleared before storeItineraryInfo sets it again to the full reply.
                        LocalVariable.itineraryInfo = "";
                        storeItineraryInfo(result);
                    } else {
                        circularProgressView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.event.STORE_ITINERARY_INFO")) {
                // getStringExtra returns null when the extra is missing, and calling equals on
                // that throws a NullPointerException.
                if (intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT").equals("store_success")) {
                    attachAdapter(false);
                } else {
                    circularProgressView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
