/*
 * Loads the sessions of one agenda from the local database, sorts them, groups them by the date
 * part of their start time and shows one tab per date. onCreate reads the agenda id and stores
 * this fragment in the static fragmentInterface. onCreateView binds the views, then setupUI adds a
 * listener that saves the selected page to LocalVariable.selectedSessionListTab. attachData then
 * queries the database, builds the per-date lists and, if any sessions remain, calls
 * setupViewPager to add one SessionListFragment per date. The sorted list and the per-date map are
 * static, so other classes read them directly.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.SessionDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SessionListFragmentWithTab extends Fragment implements FragmentInterface {

    public static List<LocalVariable.sessionObj> sessionObjs;
    /**
     * Keyed by the first ten characters of a start time. put replaces the list for a date that is
     * already present.
     */
    public static HashMap<String, ArrayList<LocalVariable.sessionObj>> sessionList = new HashMap<>();
    public static FragmentInterface fragmentInterface;
    /**
     * Dates are in first-seen order after sorting, which is also the tab order.
     */
    List<String> sessionDateList = new ArrayList<>();
    Context mContext;
    String selectedAgendaId;
    TabLayout tabLayout;
    CustomViewPager viewPager;
    SessionListFragmentWithTabAdapter adapter;
    TextView textViewEmptySession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept, so the database adapter and tab adapter do not hold the
        // activity.
        mContext = getActivity().getApplicationContext();
        // getArguments must include this key; a missing bundle would throw here.
        selectedAgendaId = getArguments().getString("com.quaverix.event.selectedAgendaId");


        fragmentInterface = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.session_list_fragment_with_tab, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.session_list_fragment_tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.session_list_fragment_view_pager);
        textViewEmptySession = (TextView) rootView.findViewById(R.id.empty_session_with_tab_list_tv);

        setupUI();

        attachData();

        return rootView;
    }


    @Override
    public void myItineraryStartIntent(LocalVariable.myItineraryObj myItineraryObj, String selectedAttendeeId) {

    }

    @Override
    public void fullItineraryStartIntent(LocalVariable.fullItineraryObj fullItineraryObj, String selectedAttendeeId) {

    }

    @Override
    public void sessionStartIntent(LocalVariable.sessionObj sessionObj) {

    }

    @Override
    public void submitItineraryBusinessMatchingRating(String scheduleId, String attendeeA, String attendeeB,
            String selectionId, String remark) {

    }

    /**
     * Runs before attachData, so the listener is in place before the adapter is set.
     */
    void setupUI() {

        /*
         * remember the selected tab
         */

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LocalVariable.selectedSessionListTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        textViewEmptySession
                .setText(getString(R.string.empty_session_list));
    }

    void attachData() {
        sessionObjs = new ArrayList<>();
        // Hidden first, then shown below if the agenda has no rows or no session survives
        // filtering.
        textViewEmptySession.setVisibility(View.GONE);

        SessionDBAdapter sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();

        // Column 1 of each agenda row holds the session id that is looked up below.
        Cursor c = sessionDB.getSessionAgendaRowByAgendaId(selectedAgendaId);

        if (c.moveToFirst()) {
            do {
                /*
                 * look up the session linked to each row of the selected agenda
                 */

                Cursor cursorSession = sessionDB.getSessionRowBySessionId(c.getString(1));

                // An agenda row with no matching session row is skipped.
                if (cursorSession.moveToFirst()) {
                    /*
                     * here all the properties of a session are extracted
                     */

                    String sessionId = cursorSession.getString(1);
                    String sessionTitle = cursorSession.getString(2);
                    String sessionDescription = cursorSession.getString(3);
                    String sessionVenue = cursorSession.getString(4);
                    String sessionStartTime = cursorSession.getString(5);
                    String sessionEndTime = cursorSession.getString(6);
                    String sessionColorCode = cursorSession.getString(9);
                    String sessionEnableQA = cursorSession.getString(10);

                    // Sessions whose start time is the string "null" are dropped, because later
                    // steps take substring(0, 10) of every start time.
                    if (!sessionStartTime.equals("null")) {
                        sessionObjs.add(new LocalVariable.sessionObj(sessionTitle, sessionId,
                                sessionStartTime, sessionEndTime, sessionVenue, sessionDescription, sessionColorCode,
                                sessionEnableQA, cursorSession.getString(8), cursorSession.getString(7), selectedAgendaId));
                    }
                }
                // Each iteration opens its own session cursor, so it is closed here before the
                // next row.
                cursorSession.close();
            } while (c.moveToNext());
        } else {
            textViewEmptySession
                    .setVisibility(View.VISIBLE);
        }
        c.close();
        sessionDB.close();

        if (sessionObjs.size() > 0) {
            // Sorting comes before grouping, so both the date list and each per-date list follow
            // the comparator's order.
            Collections.sort(sessionObjs, new LocalVariable.sessionObj.CompareTimeStamp(false));


//        Extract date list
            for (int i = 0; i < sessionObjs.size(); i++) {
                // The first ten characters of the start time serve as the date key. A start time
                // shorter than ten characters throws.
                if (!sessionDateList.contains(sessionObjs.get(i).sessionStartTime.substring(0, 10))) {
                    sessionDateList.add(sessionObjs.get(i).sessionStartTime.substring(0, 10));
                }
            }

//        Create Array for tab
            for (int i = 0; i < sessionDateList.size(); i++) {
                ArrayList<LocalVariable.sessionObj> tempSessionList = new ArrayList<>();
                for (int ii = 0; ii < sessionObjs.size(); ii++) {
                    if (sessionDateList.get(i).equals(sessionObjs.get(ii).sessionStartTime.substring(0, 10))) {
                        tempSessionList.add(sessionObjs.get(ii));
                    }
                }
                sessionList.put(sessionDateList.get(i), tempSessionList);
            }

            // Reached only when at least one session was kept, so at least one tab exists.
            setupViewPager();

        } else {
            textViewEmptySession
                    .setVisibility(View.VISIBLE);
        }

    }

    private void setupViewPager() {

        // The adapter receives the whole sorted list; each tab fragment is added with its date
        // string as the title.
        adapter = new SessionListFragmentWithTabAdapter(getChildFragmentManager(), mContext, sessionObjs);
        for (int i = 0; i < sessionDateList.size(); i++) {
            adapter.addFrag(new SessionListFragment(), sessionDateList.get(i));
        }
        viewPager.setAdapter(adapter);
        // The tabs take their titles from the adapter's page titles, so each tab shows its date
        // key.
        tabLayout.setupWithViewPager(viewPager);

    }
}
