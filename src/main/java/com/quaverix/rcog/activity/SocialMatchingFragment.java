/*
 * Shows the attendees of one event for matchmaking, and lets the user search them, filter them by
 * country, mark favourites, archive them and request appointments. onCreate reads the event id
 * from the arguments and opens EventDBAdapter. It then looks up the current attendee id in the
 * event row; every server request needs that id. onCreateView builds the list, progress bar,
 * pull-to-refresh and filter button, then starts the attendee fetch through HttpRequestService.
 * ResponseReceiver handles each reply as a local broadcast while the fragment is started
 * (registered in onStart, removed in onStop). It rebuilds socialMatchingAttendeesObjs and the
 * option lists, then attachData installs the shared static adapter. Search and the country dialog
 * both derive subsets from that full list and pass them to the adapter's animateTo. The static
 * helpers read the static attendee id, so they rely on onCreate having run first.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.quaverix.rcog.storage.EventDBAdapter;
import com.scalified.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMatchingFragment extends Fragment implements SocialMatchingInterface {

    /**
     * Number of columns used only when the grid layout type is chosen in
     * setRecyclerViewLayoutManager.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Bundle key from which onCreateView restores the LayoutManagerType; enums are Serializable,
     * so the value round-trips through getSerializable.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private TextView textViewEmptySocialList;
    SearchView searchView;
    /**
     * Reset to showAllItems on each successful pull-to-refresh, together with its position field
     * below; no shown filter path reads it.
     */
    String selectedCompany;
    String selectedRegType;
    /**
     * Set by the country spinner in the filter dialog. It stays null until the user picks an item,
     * and the Okay handler then falls back to showAllItems.
     */
    String selectedCountry;
    private Context mContext;
    private EventDBAdapter eventDB;
    /**
     * Static so the static request helpers can read it without an instance. getEventAttendeeInfo
     * writes it from the event row, and every fragment instance shares it.
     */
    private static String mEventAttendeeId;
    /**
     * Static copy of the event id taken from the fragment arguments; the appointment and time-slot
     * requests send it as "event_id".
     */
    private static String mSelectedEventId;
    private RecyclerView socialMatchingRecyclerView;
    private SwipeRefreshLayout socialMatchingSwipeRefreshLayout;
    private ProgressBar circularProgressViewSocialMatching;
    /**
     * Public and static so code outside this fragment can reach the current adapter. onDestroy
     * clears it only while it is still attached to this fragment's RecyclerView, so a newer
     * instance's adapter is left alone.
     */
    public static SocialMatchingSelectTimeAdapter matchingAdapter;
    private ResponseReceiver mResponseReceiver;
    /**
     * Full, unfiltered attendee list for the latest fetch. Search and the country filter always
     * derive from this list rather than from what is displayed. The GET reply clears and refills
     * it in place instead of replacing it.
     */
    private ArrayList<LocalVariable.SocialMatchingAttendeesObj> socialMatchingAttendeesObjs;
    private ActionButton actionButtonMainFilter;
    /**
     * Option lists built from each GET reply: showAllItems at index 0, then each distinct
     * non-"null" value in arrival order. countryList is the only one bound to a spinner.
     */
    private ArrayList<String> companyList;
    private ArrayList<String> regTypeList;
    private ArrayList<String> countryList;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Choice of RecyclerView layout; a value is kept in mCurrentLayoutManagerType so it can be
     * restored through the saved-state Bundle.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Sentinel first entry of every option list. The filters compare against it after lower-casing
     * and trimming, and treat a match as "no filter on this field".
     */
    final String showAllItems = "Show All";
    /**
     * Spinner positions. Only selectedCountryPos is read back, to preselect the country when the
     * dialog reopens; the other two are just reset on refresh.
     */
    int selectedCompanyPos = 0;
    int selectedRegTypePos = 0;
    int selectedCountryPos = 0;
    /**
     * True from the search icon click until the search field loses focus. onQueryTextChange
     * filters only while it is true.
     */
    boolean isSearchMode = false;
    private Tracker mTracker;
    /**
     * Points to this fragment; attachData hands it to each new adapter as the callback for
     * appointment and favourite actions.
     */
    private SocialMatchingInterface socialMatchingInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the application context, not the activity. Every toast, service start and
        // LocalBroadcastManager registration in this class goes through it.
        mContext = getActivity().getApplicationContext();
        // The arguments must exist and carry this key; a missing Bundle would throw here before
        // anything else is set up.
        mSelectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Order matters: the database must be open before getEventAttendeeInfo queries the event
        // row.
        OpenDB();
        getEventAttendeeInfo();
        // Lists start empty, so a filter dialog opened before the first reply shows an empty
        // spinner. In that case selectedCountry stays null, and Okay shows the full list through
        // the showAllItems fallback.
        companyList = new ArrayList<>();
        regTypeList = new ArrayList<>();
        countryList = new ArrayList<>();

        socialMatchingInterface = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_matching_fragment, container, false);

        // Registers for onCreateOptionsMenu, which installs the search action.
        setHasOptionsMenu(true);
        // A fresh list per view creation; the GET reply fills it later.
        socialMatchingAttendeesObjs = new ArrayList<LocalVariable.SocialMatchingAttendeesObj>();

        textViewEmptySocialList = (TextView) rootView.findViewById(R.id.empty_social_matching_list_tv);
        // The empty-state text is formatted with EventDetailActivity.matchmakingPos;
        // getSocialMatchingAttendee may replace it with the unknown-error text.
        textViewEmptySocialList.setText(getResources().getString(R.string.empty_general_message, EventDetailActivity.matchmakingPos));

        socialMatchingSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.social_matching_list_swipe_refresh);
        socialMatchingSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        socialMatchingSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh runs only with a network connection. It hides the empty message while
                // reloading and resets the company and registration-type choices to showAllItems;
                // the country choice is kept.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    socialMatchingSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptySocialList.setVisibility(View.GONE);
                    getSocialMatchingAttendee();

                    selectedCompany = showAllItems;
                    selectedCompanyPos = 0;

                    selectedRegType = showAllItems;
                    selectedRegTypePos = 0;
                } else {
                    // Without network the spinner is stopped at once, because no reply broadcast
                    // will arrive to stop it.
                    onRefreshFinished();
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        socialMatchingRecyclerView = (RecyclerView) rootView.findViewById(R.id.social_matching_recycle_view);
        // Placeholder only: setRecyclerViewLayoutManager below always builds and installs a new
        // manager.
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Restores the layout type saved under KEY_LAYOUT_MANAGER. If nothing was saved, the null
        // check below falls back to the linear list.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        circularProgressViewSocialMatching = (ProgressBar) rootView.findViewById(R.id.social_matching_progress_view);
        // themeColor is compared with the literal text "null", the form used for absent values.
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressViewSocialMatching.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }
        // The progress bar stays visible until a reply or a failure path in
        // getSocialMatchingAttendee or ResponseReceiver hides it.
        circularProgressViewSocialMatching.setVisibility(View.VISIBLE);

        actionButtonMainFilter = (ActionButton) rootView.findViewById(R.id.social_matching_filter_main_action_button);
        //setup action button
        setupUI();

        // Starts the fetch at once. The result only reaches the screen through ResponseReceiver,
        // which is registered later, in onStart.
        getSocialMatchingAttendee();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each action string must match exactly what HttpRequestService broadcasts for the
        // matching request action; one receiver serves all eight.
        IntentFilter mStatusIntentFilter = new IntentFilter("com.quaverix.event.GET_SOCIAL_MATCHING_ATTENDEES");
        IntentFilter mAddFavouriteIntentFilter = new IntentFilter("com.quaverix.event.ADD_SOCIAL_MATCHING_FAVOURITE");
        IntentFilter mDeleteFavouriteIntentFilter = new IntentFilter("com.quaverix.event.DELETE_SOCIAL_MATCHING_FAVOURITE");
        IntentFilter mMakeAppointmentFilter = new IntentFilter("com.quaverix.event.MAKE_APPOINTMENT");
        IntentFilter mAddArchiveIntentFilter = new IntentFilter("com.quaverix.event.ADD_SOCIAL_MATCHING_ARCHIVE");
        IntentFilter mDeleteArchiveIntentFilter = new IntentFilter("com.quaverix.event.DELETE_SOCIAL_MATCHING_ARCHIVE");
        IntentFilter mInitializeTimeSlotIntentFilter = new IntentFilter("com.quaverix.event.INITIALIZE_TIMESLOT");
        mResponseReceiver = new ResponseReceiver();

        // Uses a different prefix from the other actions; the receiver compares it character for
        // character, so it must stay in step with the sender.
        IntentFilter mSubmitAppointment = new IntentFilter("com.quaverix.saceos.SUBMIT_APPOINTMENT");

        // Registers the same receiver instance once per filter. The single unregisterReceiver call
        // in onStop removes every one of these registrations.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mAddFavouriteIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mDeleteFavouriteIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mAddArchiveIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mDeleteArchiveIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mMakeAppointmentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mInitializeTimeSlotIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mSubmitAppointment);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Replies that arrive while the fragment is stopped are not delivered here, so their
        // results are not shown until the next fetch.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view to the analytics tracker on every resume, not only on first
        // display.
        mTracker.setScreenName("MatchingMainFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate. The static request helpers never touch the
        // database, so they keep working afterwards.
        closeDB();
        // Clears the shared adapter only if it is the one shown in this fragment's RecyclerView.
        if (matchingAdapter != null && socialMatchingRecyclerView != null && socialMatchingRecyclerView.getAdapter() == matchingAdapter) {
            matchingAdapter = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast needs R.menu.menu_search to declare the support-library SearchView as this
        // item's action view.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering search first resets the adapter to the full list, so any country filter
                // applied before is dropped from the display. All of this runs only once an
                // adapter exists.
                isSearchMode = true;
                if (matchingAdapter != null) {
                    matchingAdapter.animateTo(socialMatchingAttendeesObjs);
                    socialMatchingRecyclerView.scrollToPosition(0);
                    // Pull-to-refresh is disabled while searching, so a reload cannot rebuild the
                    // list under an active query. The tab bar is hidden through
                    // SocialMatchingFragmentWithTab's static tabLayout.
                    socialMatchingSwipeRefreshLayout.setEnabled(isSearchMode ? false : true);

                    SocialMatchingFragmentWithTab.tabLayout.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters the full list, not the currently shown subset. Deleting
                // characters therefore brings back attendees that an earlier, longer query had
                // removed.
                if (isSearchMode) {
                    if (matchingAdapter != null) {
                        final List<LocalVariable.SocialMatchingAttendeesObj> filteredAttendeeList = filter(socialMatchingAttendeesObjs, newText);
                        matchingAdapter.animateTo(filteredAttendeeList);
                        socialMatchingRecyclerView.scrollToPosition(0);
                    }
                }
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends search mode, collapses the action view and re-enables refresh.
                // The flag is cleared first, so any text change during collapse does not re-filter
                // the list.
                if (!hasFocus) {
                    isSearchMode = false;
                    searchItem.collapseActionView();
                    socialMatchingSwipeRefreshLayout.setEnabled(!isSearchMode);

                    SocialMatchingFragmentWithTab.tabLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void submitAppointmentInterface(int year, int month, int day, int hour, int minute, LocalVariable.SocialMatchingAttendeesObj obj, String message) {
        // Called by the adapter through the callback that attachData installs.
        SubmitAppointment(year, month, day, hour, minute, obj, message);
    }

    @Override
    public void submitFavoriteAttendeeInterface(LocalVariable.SocialMatchingAttendeesObj obj, boolean status) {
        submitFavoriteAttendee(obj, status);
    }

    private void submitFavoriteAttendee(LocalVariable.SocialMatchingAttendeesObj obj, boolean status) {

    }

    private void SubmitAppointment(int year, int month, int day, int hour, int minute, LocalVariable.SocialMatchingAttendeesObj obj, String message) {
        // Calendar.set takes a zero-based month, so the caller must pass 0 for January. Seconds
        // are forced to 0, and the formatter below drops milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, 0);

        // Locale.US keeps ASCII digits whatever the device locale. For example, hour 14 and minute
        // 5 end in "14:05:00".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String calendarString = formatter.format(calendar.getTime());

        // The service's reply comes back as the SUBMIT_APPOINTMENT broadcast. There, an "error"
        // field selects a failure toast and a "data" object selects the success toast.
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent socialMatchingAttendeeRequestIntent = new Intent(mContext, HttpRequestService.class);
            socialMatchingAttendeeRequestIntent.setAction("submit_social_matching_appointment");
            socialMatchingAttendeeRequestIntent.putExtra("requestor", mEventAttendeeId);
            socialMatchingAttendeeRequestIntent.putExtra("receiver", obj.attendeeId);
            socialMatchingAttendeeRequestIntent.putExtra("time_slot", calendarString);
            socialMatchingAttendeeRequestIntent.putExtra("message", message);
            socialMatchingAttendeeRequestIntent.putExtra("event_id", mSelectedEventId);
            mContext.startService(socialMatchingAttendeeRequestIntent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupUI() {
        actionButtonMainFilter.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonMainFilter.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonMainFilter.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
        // The floating button is the only way into the country filter dialog.
        actionButtonMainFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });
    }

    private void showFilterDialog() {
        // Reuses the abstract-filter layout. Only its theme spinner and title are used, relabelled
        // for country; the other three spinners and their labels are hidden below.
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.popup_filter_abstract_layout, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                getActivity());

        final Spinner spinnerTheme = (Spinner) promptsView.findViewById(R.id.abstract_filter_theme_title_spinner);
        final Spinner spinnerTopic = (Spinner) promptsView.findViewById(R.id.abstract_filter_topic_title_spinner);
        Spinner spinnerType = (Spinner) promptsView.findViewById(R.id.abstract_filter_type_spinner);
        Spinner spinnerDate = (Spinner) promptsView.findViewById(R.id.abstract_filter_date_spinner);

        TextView textViewThemeTitle = (TextView) promptsView.findViewById(R.id.abstract_theme_title);
        TextView textViewTopic = (TextView) promptsView.findViewById(R.id.abstract_filter_topic_text_view);
        TextView textViewType = (TextView) promptsView.findViewById(R.id.abstract_filter_type_text_view);
        TextView dateTextView = (TextView) promptsView.findViewById(R.id.abstract_filter_date_text_view);

        spinnerTopic.setVisibility(View.GONE);
        spinnerDate.setVisibility(View.GONE);
        spinnerType.setVisibility(View.GONE);
        dateTextView.setVisibility(View.GONE);
        textViewTopic.setVisibility(View.GONE);
        textViewType.setVisibility(View.GONE);

        textViewThemeTitle.setText(mContext.getString(R.string.attendee_contact_organisation_country));

        // Binds the spinner to the countryList object current when the dialog is built. Items are
        // drawn in gray, both in the closed view and in the drop-down.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, countryList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The cast relies on the framework's simple_spinner_dropdown_item layout having a
                // TextView as its root view.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.GRAY);
                return v;
            }
        };

        spinnerTheme.setAdapter(countryAdapter);
        // Restores the previous choice. Positions refer to the rebuilt countryList, whose entries
        // are sorted after showAllItems on each reply.
        spinnerTheme.setSelection(selectedCountryPos);
        spinnerTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection is stored as soon as it changes, so Cancel closes the dialog
                // without undoing a new choice.
                selectedCountry = countryList.get(i);
                selectedCountryPos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Filters the full list by country alone, ignoring any search text. The
                        // null fallback makes an untouched spinner mean "Show All".
                        final List<LocalVariable.SocialMatchingAttendeesObj> filtedMatchingAttendeeObjs = filterCountry(socialMatchingAttendeesObjs, selectedCountry != null ? selectedCountry : showAllItems);
                        if (matchingAdapter != null) {
                            matchingAdapter.animateTo(filtedMatchingAttendeeObjs);
                        }
                        socialMatchingRecyclerView.scrollToPosition(0);
                        // An empty result shows the empty-state message instead of a blank list;
                        // any non-empty result hides it again.
                        if (filtedMatchingAttendeeObjs.size() == 0) {
                            textViewEmptySocialList.setVisibility(View.VISIBLE);
                        } else {
                            textViewEmptySocialList.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Each selector is lower-cased and trimmed, and showAllItems on a side means that field is not
     * checked. The four branches cover both open, only registration type set, only company set,
     * and both set. For example, company "Acme" with regType "Show All" keeps every attendee whose
     * trimmed, lower-cased company is "acme", such as " ACME ".
     */
    private List<LocalVariable.SocialMatchingAttendeesObj> filterCompanyAndRegType(List<LocalVariable.SocialMatchingAttendeesObj> socialMatchingAttendeesObjs, String selectedCompanyName, String selectedRegType) {
        selectedCompanyName = selectedCompanyName.toLowerCase().trim();
        selectedRegType = selectedRegType.toLowerCase().trim();

        List<LocalVariable.SocialMatchingAttendeesObj> filteredSocialAttendees = new ArrayList<>();

        if (selectedCompanyName.equals(showAllItems.toLowerCase().trim()) && selectedRegType.equals(showAllItems.toLowerCase().trim())) {
            // With no restriction, the caller gets back the very list it passed in, not a new
            // list.
            filteredSocialAttendees = socialMatchingAttendeesObjs;
        } else if (selectedCompanyName.equals(showAllItems.toLowerCase().trim())) {
            for (LocalVariable.SocialMatchingAttendeesObj socialMatchingAttendeesObj : socialMatchingAttendeesObjs) {
                // The contains check skips an object that was already added. The two-criterion
                // branch below has no such check, so it keeps repeated input entries.
                if (selectedRegType.equals(socialMatchingAttendeesObj.regType.toLowerCase().trim()) && !filteredSocialAttendees.contains(socialMatchingAttendeesObj)) {
                    filteredSocialAttendees.add(socialMatchingAttendeesObj);
                }
            }
        } else if (selectedRegType.equals(showAllItems.toLowerCase().trim())) {
            for (LocalVariable.SocialMatchingAttendeesObj socialMatchingAttendeesObj : socialMatchingAttendeesObjs) {
                if (selectedCompanyName.equals(socialMatchingAttendeesObj.attendeeCompanyName.toLowerCase().trim()) && !filteredSocialAttendees.contains(socialMatchingAttendeesObj)) {
                    filteredSocialAttendees.add(socialMatchingAttendeesObj);
                }
            }
        } else {
            for (LocalVariable.SocialMatchingAttendeesObj socialMatchingAttendeesObj : socialMatchingAttendeesObjs) {
                if (selectedCompanyName.equals(socialMatchingAttendeesObj.attendeeCompanyName.toLowerCase().trim()) && selectedRegType.equals(socialMatchingAttendeesObj.regType.toLowerCase().trim())) {
                    filteredSocialAttendees.add(socialMatchingAttendeesObj);
                }
            }
        }

        return filteredSocialAttendees;
    }

    /**
     * Same matching as above for the country field: case-insensitive and trimmed on both sides,
     * with showAllItems returning the input list itself.
     */
    private List<LocalVariable.SocialMatchingAttendeesObj> filterCountry(List<LocalVariable.SocialMatchingAttendeesObj> socialMatchingAttendeesObjs, String selectedCountry) {
        selectedCountry = selectedCountry.toLowerCase().trim();

        List<LocalVariable.SocialMatchingAttendeesObj> filteredSocialAttendees = new ArrayList<>();

        if (selectedCountry.equals(showAllItems.toLowerCase().trim())) {
            filteredSocialAttendees = socialMatchingAttendeesObjs;
        } else {
            for (LocalVariable.SocialMatchingAttendeesObj socialMatchingAttendeesObj : socialMatchingAttendeesObjs) {
                // Every attendee's country must be a non-null string, or toLowerCase throws.
                if (selectedCountry.equals(socialMatchingAttendeesObj.country.toLowerCase().trim())) {
                    filteredSocialAttendees.add(socialMatchingAttendeesObj);
                }
            }
        }

        return filteredSocialAttendees;
    }

    private List<LocalVariable.SocialMatchingAttendeesObj> filter(List<LocalVariable.SocialMatchingAttendeesObj> socialMatchingAttendeesObjList, String query) {
        // The query is lower-cased but not trimmed, while the fields are trimmed. A trailing space
        // in the query therefore only matches text that has a space inside it.
        query = query.toLowerCase();

        final List<LocalVariable.SocialMatchingAttendeesObj> filteredAttendeeList = new ArrayList<>();
        for (LocalVariable.SocialMatchingAttendeesObj socialMatchingAttendeesObj : socialMatchingAttendeesObjList) {
            String attendeeName = socialMatchingAttendeesObj.attendeeFullName.toLowerCase().trim();
            String attendeeBadge = socialMatchingAttendeesObj.badgeName.toLowerCase().trim();
            String attendeeCompany = socialMatchingAttendeesObj.attendeeCompanyName.toLowerCase().trim();
            String attendeePosition = socialMatchingAttendeesObj.attendeePosition.toLowerCase().trim();

            // Keeps an attendee if any of name, badge name, company or position contains the
            // query. For example, "eng" matches a position of "Senior Engineer". An empty query
            // matches every attendee with at least one field that is not "null".
            if (checkContainString(query, attendeeName, attendeeBadge, attendeeCompany, attendeePosition)) {
                filteredAttendeeList.add(socialMatchingAttendeesObj);
            }
        }

        return filteredAttendeeList;
    }

    /**
     * A field holding the literal text "null" counts as absent, so a query such as "nul" does not
     * match it.
     */
    private boolean checkContainString(String query, String attendeeName, String attendeeBadge, String attendeeCompany, String attendeePosition) {
        return ((!attendeeName.equals("null") && attendeeName.contains(query))
                || (!attendeeBadge.equals("null") && attendeeBadge.contains(query))
                || (!attendeeCompany.equals("null") && attendeeCompany.contains(query))
                || (!attendeePosition.equals("null") && attendeePosition.contains(query)));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search action while EventDetailActivity's static navigation drawer is open.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled.
        return true;
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (socialMatchingRecyclerView.getLayoutManager() != null) {
            // The cast also holds for the grid case, because GridLayoutManager extends
            // LinearLayoutManager. A value of -1 (no fully visible item) is passed on to
            // scrollToPosition unchanged.
            scrollPosition = ((LinearLayoutManager) socialMatchingRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // The switch sets both the manager and mCurrentLayoutManagerType, so the saved
                // type always matches what is on screen.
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

        // A manager must be set before the scroll, which applies the position read from the old
        // manager.
        socialMatchingRecyclerView.setLayoutManager(mLayoutManager);
        socialMatchingRecyclerView.scrollToPosition(scrollPosition);
    }

    private void OpenDB() {
        // The adapter stays open for the fragment's lifetime; onDestroy closes it.
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB() {
        eventDB.close();
    }

    private void getSocialMatchingAttendee() {
        // Without an attendee id no request is sent. The unknown-error text replaces the
        // empty-state message, and both the progress bar and refresh indicator are stopped.
        if (mEventAttendeeId != null && !mEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent socialMatchingAttendeeRequestIntent = new Intent(mContext, HttpRequestService.class);
                socialMatchingAttendeeRequestIntent.setAction("get_social_matching_attendees");
                socialMatchingAttendeeRequestIntent.putExtra("event_attendee_id", mEventAttendeeId);
                mContext.startService(socialMatchingAttendeeRequestIntent);
            } else {
                // On the no-network path the progress bar is hidden here, because no reply will
                // arrive to hide it.
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                circularProgressViewSocialMatching.setVisibility(View.GONE);
            }
        } else {
            textViewEmptySocialList.setText(mContext.getString(R.string.unknown_error));
            textViewEmptySocialList.setVisibility(View.VISIBLE);
            circularProgressViewSocialMatching.setVisibility(View.GONE);
            onRefreshFinished();
        }
    }

    /**
     * Static so other screens can send an appointment request using the attendee id cached by the
     * last onCreate. The reply arrives as MAKE_APPOINTMENT and is turned into a toast only while a
     * fragment is started.
     */
    public static void SocialMatchingCreateAppointment(String receiverId, String messageBody, Context mContext) {
        if (!mEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent socialMatchingCreateAppointmentIntent = new Intent(mContext, HttpRequestService.class);
                socialMatchingCreateAppointmentIntent.setAction("make_social_matching_appointment");
                socialMatchingCreateAppointmentIntent.putExtra("requestor", mEventAttendeeId);
                socialMatchingCreateAppointmentIntent.putExtra("receiver", receiverId);
                socialMatchingCreateAppointmentIntent.putExtra("message", messageBody);
                mContext.startService(socialMatchingCreateAppointmentIntent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getEventAttendeeInfo() {
        // Reads the row for the selected event. If a row exists, column index 10 becomes the
        // attendee id; if not, the id keeps its previous static value.
        Cursor selectedEventCursor = eventDB.getRowByEventId(mSelectedEventId);
        if (selectedEventCursor.moveToFirst()) {
            mEventAttendeeId = selectedEventCursor.getString(10);
            selectedEventCursor.getString(22);
        }
        // The cursor is closed whether or not a row was found.
        selectedEventCursor.close();
    }

    private void onRefreshFinished() {
        // Make sure the progress indicator is hidden
        socialMatchingSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * One receiver handles every reply action. Each reply carries its payload in the
     * "quaverix.com.miceapp.LOGIN_RESULT" extra. LocalBroadcastManager delivers on the main
     * thread, so views can be updated directly.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A GET reply always rebuilds the three option lists with showAllItems first, even
            // when parsing fails later. After a failure the dialog offers only "Show All".
            if (intent.getAction().equals("com.quaverix.event.GET_SOCIAL_MATCHING_ATTENDEES")) {
                companyList = new ArrayList<String>();
                regTypeList = new ArrayList<String>();
                countryList = new ArrayList<String>();

                companyList.add(showAllItems);
                regTypeList.add(showAllItems);
                countryList.add(showAllItems);

                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // The service sends the plain text "no_network_available" instead of JSON when it
                // had no connection; any other text is parsed as JSON.
                if (!result.equals("no_network_available")) {
                    // Cleared in place before parsing. If parsing fails, the old attendees are
                    // already gone.
                    socialMatchingAttendeesObjs.clear();

                    try {
                        JSONObject resultObj = new JSONObject(result);
                        String resultCode = resultObj.getString("code");
                        // The code is compared as text; getString also turns a numeric 200 into
                        // "200".
                        if (resultCode.equals("200")) {
                            try {
                                // The inner catch keeps whatever attendees were parsed before a
                                // bad entry and still calls attachData. A missing key in item 3,
                                // for example, keeps items 0 to 2.
                                JSONArray dataArray = resultObj.getJSONArray("data");
                                if (dataArray.length() > 0) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        String attendeeId = dataArray.getJSONObject(i).getString("attendeeID");

                                        String attendeeFirstName = dataArray.getJSONObject(i).getString("attendeeFirstName");
                                        String attendeeMiddleName = dataArray.getJSONObject(i).getString("attendeeMiddleName");
                                        String attendeeLastName = dataArray.getJSONObject(i).getString("attendeeLastName");
                                        String attendeeFullName = getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);

                                        String attendeePhoto = dataArray.getJSONObject(i).getString("attendeePhoto");
                                        String attendeePosition = dataArray.getJSONObject(i).getString("attendeePosition");
                                        String attendeeCompanyName = dataArray.getJSONObject(i).getString("attendeeCompanyName");

                                        String attendeeSendRequestInSocialMatching = dataArray.getJSONObject(i).getString("attendeeSendRequestInSocialMatching");
                                        String attendeeReceiveRequestInSocialMatching = dataArray.getJSONObject(i).getString("attendeeReceiveRequestInSocialMatching");

                                        String attendeeFavorited = dataArray.getJSONObject(i).getString("attendeeFavorited");
                                        String attendeeArchived = dataArray.getJSONObject(i).getString("attendeeArchived");

                                        String country = dataArray.getJSONObject(i).getString("attendeeCountryName");

                                        String attendeeExhibitor;
                                        try {
                                            // The exhibitor value may be a JSON object, stored as
                                            // its JSON text, or a plain value; the fallback reads
                                            // it as a string when getJSONObject throws.
                                            attendeeExhibitor = dataArray.getJSONObject(i).getJSONObject("attendeeExhibitor").toString();
                                        } catch (JSONException e) {
                                            attendeeExhibitor = dataArray.getJSONObject(i).getString("attendeeExhibitor");
                                        }

                                        String attendeeEmail = dataArray.getJSONObject(i).getString("attendeeEmail");
                                        String badgeName = dataArray.getJSONObject(i).getString("attendeeBadgeName");
                                        // The reply key is matched exactly as written; a different
                                        // spelling from the server throws and ends the loop.
                                        String regType = dataArray.getJSONObject(i).getString("attedeeRegType");

                                        // Adds each value once, in first-seen order, and skips the
                                        // literal "null".
                                        if (!attendeeCompanyName.equals("null") && !companyList.contains(attendeeCompanyName)) {
                                            companyList.add(attendeeCompanyName);
                                        }

                                        if (!regType.equals("null") && !regTypeList.contains(regType)) {
                                            regTypeList.add(regType);
                                        }

                                        if (!country.equals("null") && !countryList.contains(country)) {
                                            countryList.add(country);
                                        }

                                        // Each entry keeps every raw field, including the "null"
                                        // text for absent values; the filters and getFullName
                                        // interpret that text later.
                                        socialMatchingAttendeesObjs.add(new LocalVariable.SocialMatchingAttendeesObj(attendeeId, attendeeFirstName, attendeeMiddleName, attendeeLastName, attendeeFullName, attendeePhoto, attendeePosition, attendeeCompanyName, attendeeSendRequestInSocialMatching, attendeeReceiveRequestInSocialMatching, attendeeFavorited, attendeeArchived, attendeeExhibitor, attendeeEmail, badgeName, regType, country));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even when the data array is empty; attachData then shows the
                            // empty-state message.
                            attachData();
                        } else {
                            // A non-200 code shows the empty-state message and stops both
                            // indicators without building an adapter.
                            textViewEmptySocialList.setVisibility(View.VISIBLE);
                            circularProgressViewSocialMatching.setVisibility(View.GONE);
                            onRefreshFinished();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        textViewEmptySocialList.setVisibility(View.VISIBLE);
                        circularProgressViewSocialMatching.setVisibility(View.GONE);
                        onRefreshFinished();
                    }
                } else {
                    // The no-network reply leaves the list and adapter unchanged apart from
                    // stopping the indicators.
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    circularProgressViewSocialMatching.setVisibility(View.GONE);
                    onRefreshFinished();
                }
                // This uses natural String order for the country names, keeping "Show All"
                // first. It runs even when nothing was loaded, leaving just
                // "Show All". Company and registration type lists keep their arrival order.
                Collections.sort(countryList.subList(1, countryList.size()));
            } else if (intent.getAction().equals("com.quaverix.event.ADD_SOCIAL_MATCHING_FAVOURITE")) {
                // The favourite and archive replies only show a toast; the list is not reloaded
                // here. A reply that is not valid JSON is only logged.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String resultCode = resultObj.getString("code");
                    if (resultCode.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.added_favourte), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_added_favourite), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.DELETE_SOCIAL_MATCHING_FAVOURITE")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String resultCode = resultObj.getString("code");
                    if (resultCode.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.removed_favourite), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_remove_favourite), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.ADD_SOCIAL_MATCHING_ARCHIVE")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String resultCode = resultObj.getString("code");
                    if (resultCode.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.added_archive), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_add_archive), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.DELETE_SOCIAL_MATCHING_ARCHIVE")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String resultCode = resultObj.getString("code");
                    if (resultCode.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.removed_archive), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_remove_archive), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.MAKE_APPOINTMENT")) {
                // Reply to SocialMatchingCreateAppointment: code "200" gives the success toast,
                // and any other code gives the failure toast.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String resultCode = resultObj.getString("code");
                    if (resultCode.equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_make_appointment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_make_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.INITIALIZE_TIMESLOT")) {
                intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
            } else if (intent.getAction().equals("com.quaverix.saceos.SUBMIT_APPOINTMENT")) {
                // A reply that is not valid JSON is logged and dropped, without any toast.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject resultObj;
                try {
                    resultObj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // An "error" field means the request failed; otherwise "data" holds the created appointment
                try {
                    // Three server error texts are told apart, but only "time slot is occupied"
                    // gets its own message. The other two, and any other text, all show the same
                    // create-appointment error.
                    String error = resultObj.getString("error");
                    if (error.equals("time slot is occupied")) {
                        Toast.makeText(mContext, mContext.getString(R.string.time_slot_not_free), Toast.LENGTH_SHORT).show();
                    } else if (error.equals("error create appointment")) {
                        Toast.makeText(mContext, mContext.getString(R.string.create_appoint_error), Toast.LENGTH_SHORT).show();
                    } else if (error.equals("error create time slot")) {
                        Toast.makeText(mContext, mContext.getString(R.string.create_appoint_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.create_appoint_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached when getString("error") throws, which means the key is absent. The
                    // success toast appears only if "data" holds both ids; otherwise nothing is
                    // shown.
                    try {
                        JSONObject dataObj = resultObj.getJSONObject("data");
                        dataObj.getString("time_slot_id");
                        dataObj.getString("appointment_id");
                        Toast.makeText(mContext, mContext.getString(R.string.appointment_sent), Toast.LENGTH_SHORT).show();
                    } catch (JSONException ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Joins the parts with single spaces, skipping any that are "null" or "-", then trims.
     * Example: "X", "-", "Y" gives "X Y". "null", "M", "L" first builds " M L" and trims to "M L".
     * All three absent gives "". None of the arguments may be Java null.
     */
    public static String getFullName(String firstName, String middleName, String lastName) {
        String fullName = "";
        String nullItem = "null";

        if (!firstName.equals(nullItem) && !firstName.equals("-")) {
            fullName = firstName;
        }

        if (!middleName.equals(nullItem) && !middleName.equals("-")) {
            fullName += " " + middleName + "";
        }

        if (!lastName.equals(nullItem) && !lastName.equals("-")) {
            fullName += " " + lastName + "";
        }

        fullName = fullName.trim();
        return fullName;
    }

    private void attachData() {
        if (socialMatchingAttendeesObjs.size() > 0) {
            // Sorts the full list in place with LocalVariable's CompareNameStamp comparator, so
            // later filters keep that order.
            Collections.sort(socialMatchingAttendeesObjs, new LocalVariable.SocialMatchingAttendeesObj.CompareNameStamp(true));
            // A new adapter replaces the shared static one on each successful reply, and gets this
            // fragment as its callback before it is attached.
            matchingAdapter = new SocialMatchingSelectTimeAdapter(socialMatchingAttendeesObjs);
            matchingAdapter.setCallback(socialMatchingInterface);
            socialMatchingRecyclerView.setAdapter(matchingAdapter);
        } else {
            textViewEmptySocialList.setVisibility(View.VISIBLE);
        }
        // Runs on both paths, so the progress bar and refresh indicator always stop once a reply
        // is handled.
        circularProgressViewSocialMatching.setVisibility(View.GONE);
        onRefreshFinished();
    }

    private void initializeTimeSlot() {
        // Sends the attendee and event ids; the reply comes back under the INITIALIZE_TIMESLOT
        // action.
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent initialTimeSlotIntent = new Intent(mContext, HttpRequestService.class);
            initialTimeSlotIntent.setAction("initialize_social_matching_time_slots");
            initialTimeSlotIntent.putExtra("event_attendee_id", mEventAttendeeId);
            initialTimeSlotIntent.putExtra("event_id", mSelectedEventId);
            mContext.startService(initialTimeSlotIntent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the current attendee as "attendee_a" and the target as "attendee_b". Unlike the
     * appointment helpers, it does not check the network first. The reply is handled only while a
     * fragment is started.
     */
    public static void addSocialMatchingFavourite(String attendeeId, Context mContext) {
        Intent socialMatchingAttendeeRequestIntent = new Intent(mContext, HttpRequestService.class);
        socialMatchingAttendeeRequestIntent.setAction("add_social_matching_favorite");
        socialMatchingAttendeeRequestIntent.putExtra("attendee_a", mEventAttendeeId);
        socialMatchingAttendeeRequestIntent.putExtra("attendee_b", attendeeId);
        mContext.startService(socialMatchingAttendeeRequestIntent);
    }

    /**
     * Same request shape as addSocialMatchingFavourite, with the delete action. Its reply picks
     * between the removed and error-remove toasts.
     */
    public static void removeSocialMatchingFavourite(String attendeeId, Context mContext) {
        Intent socialMatchingAttendeeRequestIntent = new Intent(mContext, HttpRequestService.class);
        socialMatchingAttendeeRequestIntent.setAction("delete_social_matching_favorite");
        socialMatchingAttendeeRequestIntent.putExtra("attendee_a", mEventAttendeeId);
        socialMatchingAttendeeRequestIntent.putExtra("attendee_b", attendeeId);
        mContext.startService(socialMatchingAttendeeRequestIntent);
    }

    /**
     * Same request shape again with the archive action. The receiver turns its
     * ADD_SOCIAL_MATCHING_ARCHIVE reply into a toast.
     */
    public static void AddSocialMatchingArchive(String attendeeId, Context mContext) {
        Intent socialMatchingAttendeeRequestIntent = new Intent(mContext, HttpRequestService.class);
        socialMatchingAttendeeRequestIntent.setAction("add_social_matching_archive");
        socialMatchingAttendeeRequestIntent.putExtra("attendee_a", mEventAttendeeId);
        socialMatchingAttendeeRequestIntent.putExtra("attendee_b", attendeeId);
        mContext.startService(socialMatchingAttendeeRequestIntent);
    }
}
