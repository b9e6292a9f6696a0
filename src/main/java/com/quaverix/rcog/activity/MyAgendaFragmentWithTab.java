/*
 * Shows the attendee's own agenda items, one tab per start date, and lets the user switch back to
 * the full session view through a spinner in the action bar. onCreate opens four database
 * adapters, and onDestroy closes the same four. onCreateView calls attachAdapter, which reads the
 * attendee's itinerary rows, loads each agenda row and its favourite flag, sorts the items and
 * groups them by date into agendaDateList and the static agendaList. setupViewPager then adds one
 * AgendaFragment2 per date, and the tab layout is linked to the pager. The tab last shown is kept
 * in LocalVariable.selectedAgendaTab across pager changes.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.storage.AgendaDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.ItineraryDBAdapter2;
import com.quaverix.rcog.storage.SessionDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MyAgendaFragmentWithTab extends Fragment {

    private Tracker mTracker;

    /**
     * Filled by attachAdapter, keyed by each date string, with the agenda items starting on that
     * date.
     */
    public static HashMap<String,ArrayList<LocalVariable.agendaObj>> agendaList = new HashMap<>();
    public static TabLayout tabLayout;
    CustomViewPager viewPager;
    Context mContext;
    private AgendaDBAdapter agendaDB;
    private ArrayList<LocalVariable.agendaObj> agendaObjs;
    SessionMainFragmentWithTabAdapter adapter;
    private FavouriteDBAdapter favouriteDB;
    private SessionDBAdapter sessionDB;
    private ItineraryDBAdapter2 itineraryDB;
    private String selectedEventId;
    private Spinner menuSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Set only by a touch on the spinner, so selections made in code with setSelection do not
     * trigger navigation.
     */
    private boolean userSelect = false;
    /**
     * The spinner position re-selected every time the options menu is prepared.
     */
    private final int menuSelectedPos = 1;
    /**
     * Spinner item text that triggers the switch to the session fragment.
     */
    private final String agenda = "agenda";
    private boolean isDisable = false;

    /**
     * Distinct start dates in the order they first appear after sorting; each entry becomes one
     * tab.
     */
    List<String> agendaDateList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The fragment must be created with an arguments Bundle; the event id read here is passed
        // on to the pager adapter and to the session fragment.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");

        // Opened before onCreateView because attachAdapter queries the itinerary and agenda tables.
        // All four are closed in onDestroy.
        openAgendaDB();
        openSessionDB();
        openFavouriteDB();
        openCalendarDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.agenda_fragment_with_tab, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.agenda_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.agenda_fragment_view_pager);
        // The progress view and refresh button are hidden; the tabs are built synchronously from
        // the local tables in the next call.
        rootView.findViewById(R.id.agenda_with_tab_progress_view).setVisibility(View.GONE);
        rootView.findViewById(R.id.agenda_fragment_with_tab_refresh_action_button).setVisibility(View.GONE);

        // Fills agendaDateList and sets the pager adapter; this must happen before the tabs are
        // linked to the pager.
        attachAdapter();

        // With no dates there are no pages, so the tabs are left unlinked and no tab is selected.
        if (viewPager != null && agendaDateList.size() > 0) {
            tabLayout.setupWithViewPager(viewPager);

            // The stored index can come from an earlier list with more dates. For example, a
            // stored index of 4 with only 3 tabs is reset to 0 before getTabAt, which would
            // otherwise return null.
            if (LocalVariable.selectedAgendaTab >= tabLayout.getTabCount()) {
                LocalVariable.selectedAgendaTab = 0;
            }
            tabLayout.getTabAt(LocalVariable.selectedAgendaTab).select();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page so that the next onCreateView re-selects the same tab.
                LocalVariable.selectedAgendaTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name is set on the tracker first, so the screen view hit sent next carries
        // it.
        mTracker.setScreenName("AgendaFragment");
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the four adapters that onCreate opened.
        closeAgendaDB();
        closeSessionDB();
        closeFavouriteDB();
        closeCalendarDB();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // When isDisable is true, no menu is inflated and the spinner fields stay unset.
        if (!isDisable) {
            inflater.inflate(R.menu.menu_agenda, menu);
            MenuItem menuSpinnerItem = menu.findItem(R.id.action_agenda_spinner);
            menuSpinner = (Spinner) menuSpinnerItem.getActionView();

            int i = 0;
            // initialize spinner menu
            if (i == 0) {
                // The spinner entries come from a string array resource; one of them must equal
                // the agenda field for navigation to happen.
                String [] spinnerList = mContext.getResources().getStringArray(R.array.agenda_array);
                spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerList) {
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextColor(0xFFFFFFFF);
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        // A theme colour of "null" means none is set, and the dropdown falls back
                        // to forest green. Any other value must be a string that Color.parseColor
                        // accepts, such as "#336699".
                        if (!EventDetailActivity.themeColor.equals("null")) {
                            v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                        } else {
                            v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                        }
                        ((TextView) v).setTextColor(0xFFFFFFFF);
                        return v;
                    }
                };
            }
            menuSpinner.setAdapter(spinnerAdapter);

            menuSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    userSelect = true;
                    // Returning false lets the spinner still handle the touch and open normally.
                    return false;
                }
            });

            menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // onItemSelected also fires for the setSelection calls here and in
                    // onPrepareOptionsMenu; the flag restricts navigation to selections that
                    // followed a touch.
                    if (userSelect) {
                        Object item = parent.getSelectedItem();
                        if (item.toString().equals(agenda)) {
                            // Replaces this fragment in the activity's container with the session
                            // fragment, passing along the same event id.
                            SessionMainFragmentWithTab fragment = new SessionMainFragmentWithTab();
                            Bundle args = new Bundle();
                            args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                            fragment.setArguments(args);

                            getActivity().getFragmentManager().beginTransaction()
                                    .replace(R.id.event_detail_fragment_container, fragment)
                                    .commit();
                        }

                        // Cleared after every handled selection, so the next programmatic
                        // selection is ignored.
                        userSelect = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // onPrepareOptionsMenu later moves the selection to menuSelectedPos.
            menuSpinner.setSelection(0);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The spinner is hidden while the navigation drawer is open.
        boolean drawer_open = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        if (!isDisable) {
            // Resets the spinner to position 1 each time the menu is prepared, without setting
            // userSelect.
            menuSpinner.setSelection(menuSelectedPos);
            menu.findItem(R.id.action_agenda_spinner).setVisible(!drawer_open);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled.
        return true;
    }

    private void openAgendaDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
    }

    private void closeAgendaDB() {
        agendaDB.close();
    }

    private void openSessionDB() {
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    private void closeSessionDB() {
        sessionDB.close();
    }

    private void openFavouriteDB() {
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
    }

    private void closeFavouriteDB() {
        favouriteDB.close();
    }

    private void openCalendarDB() {
        itineraryDB = new ItineraryDBAdapter2(mContext);
        itineraryDB.open();
    }

    private void closeCalendarDB() {
        itineraryDB.close();
    }

    /**
     * Builds the agenda item list from the attendee's itinerary and groups it by date; it ends by
     * building the pager.
     */
    private void attachAdapter() {
        agendaObjs = new ArrayList<>();

        // A separate favourites adapter is opened here and closed at the end of this method.
        FavouriteDBAdapter favDb = new FavouriteDBAdapter(mContext);
        favDb.open();

        // The attendee's own agendas are the ones added to the itinerary from the agenda detail.
        Cursor calendarAgendaCursor = itineraryDB.getAgendaByAttendeeId(EventDetailActivity.selectedEventAttendeeId);
        // With no itinerary rows, no dates are collected, and setupViewPager still runs with an
        // empty adapter.
        if (calendarAgendaCursor.moveToFirst()) {
            do {
                // Column 1 of the itinerary row holds the agenda id used to look up the agenda row.
                Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(calendarAgendaCursor.getString(1));
                // Agenda row columns: 1 id, 2 title, 3 detail, 4 venue, 5 start, 6 end, 7 colour
                // code, 8 Q&A flag. The cursor is closed as soon as they are read, so only one
                // agenda cursor is open at a time.
                String agendaId = agendaCursor.getString(1);
                String agendaTitle = agendaCursor.getString(2);
                String agendaStartTime = agendaCursor.getString(5);
                String agendaEndTime = agendaCursor.getString(6);
                String agendaColorCode = agendaCursor.getString(7);
                String agendaVenue = agendaCursor.getString(4);
                String enableQA = agendaCursor.getString(8);
                String agendaDetail = agendaCursor.getString(3);
                agendaCursor.close();

                // The agenda counts as a favourite if the favourites table has at least one row
                // for its id.
                Boolean isAgandaFav = false;
                Cursor cursorFav = favDb.getAgendaFavRowByAgendaId(agendaId);
                if (cursorFav.moveToFirst()) {
                    isAgandaFav = true;
                }
                cursorFav.close();

                agendaObjs.add(new LocalVariable.agendaObj(agendaTitle, agendaStartTime, agendaEndTime, agendaId, agendaColorCode, agendaVenue, isAgandaFav, enableQA, selectedEventId, agendaDetail));
            } while (calendarAgendaCursor.moveToNext());

            if (agendaObjs.size() > 0) {
                // Sorting happens before the dates are collected, so the tab order follows the
                // comparator's order of items.
                Collections.sort(agendaObjs, new LocalVariable.agendaObj.CompareTimeStamp(false));
                for (int i = 0; i < agendaObjs.size(); i++) {
                    // The first ten characters of the start time are the date key, so two items
                    // whose start times share those ten characters land in the same tab.
                    String agendaStartDate = agendaObjs.get(i).agendaStartTime.substring(0,10);
                    if (!agendaDateList.contains(agendaStartDate)) {
                        agendaDateList.add(agendaStartDate);
                    }
                }

                // For each date, every item is scanned and the matches are copied into a new list,
                // which replaces any earlier entry for that key in agendaList.
                for (int i = 0; i < agendaDateList.size(); i ++) {
                    ArrayList<LocalVariable.agendaObj> tempAgendaList = new ArrayList<>();
                    for (int ii = 0; ii < agendaObjs.size(); ii ++) {
                        if (agendaDateList.get(i).equals(agendaObjs.get(ii).agendaStartTime.substring(0,10))) {
                            tempAgendaList.add(agendaObjs.get(ii));
                        }
                    }
                    agendaList.put(agendaDateList.get(i), tempAgendaList);
                }
            }
        }

        // Closed whether or not any rows were found.
        calendarAgendaCursor.close();
        favDb.close();

        setupViewPager();
    }

    /**
     * Adds one AgendaFragment2 per date, titled with the date string and tagged
     * "myAgendaFragment", then sets the adapter on the pager. The tab titles come from these date
     * strings once the tabs are linked in onCreateView.
     */
    private void setupViewPager() {
        adapter = new SessionMainFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId);

        for (int i = 0; i < agendaDateList.size(); i++) {
            adapter.addFrag(new AgendaFragment2(), agendaDateList.get(i), "myAgendaFragment");
        }

        viewPager.setAdapter(adapter);
    }
}
