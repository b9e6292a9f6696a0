/*
 * Shows one day of an event's agenda as an expandable list. Each agenda for the selected date is a
 * group, and its children are that agenda's sessions starting on the same date, sorted by time.
 * onCreate reads the event, date, tab, type and attendee from the arguments and checks whether
 * live Q&A is disabled. onCreateView takes the day's agendas from
 * AgendaFragmentWithTab.agendaList, builds the session map from the session and favourite
 * databases, and passes both to AgendaAdapter3. The fragment registers itself as the adapter's
 * callback and logs agenda and session selections to Firebase Analytics.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.SessionDBAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class AgendaFragment3 extends Fragment implements AgendaFragmentInterface{

    AgendaAdapter3 adapter3;
    ExpandableListView expandableListViewAgenda;
    ArrayList<LocalVariable.agendaObj> agendaObjs;
    HashMap<String, List<LocalVariable.sessionObj>> agendaSessionData;
    private String selectedEventId;
    String selectedDate,selectedType,selectedAttendeeId;

    private Context mContext;
    private int selectedPos;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Because it is static, one scroll position is shared by every instance of this fragment, and
     * onResume restores the list selection from it.
     */
    static int scrollY = 0;
    private boolean isDisable = false;

    AgendaFragmentInterface agendaFragmentInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedDate = args.getString("selectedDate");
        selectedPos = args.getInt("selectedTab");
        selectedType = args.getString("selectedType");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        // This must run after mContext is set, because the event database is opened with that
        // context.
        isDisable = checkIsModuleDisable(selectedEventId);
        // The fragment itself becomes the adapter's callback, so selections are routed to the two
        // logging methods below.
        agendaFragmentInterface = AgendaFragment3.this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.agenda_fragment_3, container, false);
        expandableListViewAgenda   = (ExpandableListView)rootView.findViewById(R.id.expand_agenda);

        if(selectedType.equals("myAgendaFragment")){
            // Both branches read the shared map keyed by the selected date string. The result must
            // not be null, because prepareListData calls size() on it.
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        }
        else{
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        }

        prepareListData();

        adapter3 = new AgendaAdapter3(getActivity(), agendaObjs, agendaSessionData, expandableListViewAgenda,selectedEventId,isDisable,selectedAttendeeId);
        adapter3.setCallback(agendaFragmentInterface);
        expandableListViewAgenda.setAdapter(adapter3);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        expandableListViewAgenda.setSelection(scrollY);
    }

    /**
     * Logs an "agenda_click" event whose only parameter is the agenda id. The session method below
     * does the same with "session_click" and the session id.
     */
    @Override
    public void submitSelectedAgendaStatusInterface(LocalVariable.agendaObj selectedObj) {
        Bundle agenda_bundle = new Bundle();
        agenda_bundle.putString("agenda_id",selectedObj.agendaId);
        firebaseAnalytics.logEvent("agenda_click", agenda_bundle);
    }

    @Override
    public void submitSelectedSessionAStatusInterface(LocalVariable.sessionObj selectedObj) {
        Bundle session_bundle = new Bundle();
        session_bundle.putString("session_id",selectedObj.sessionId);
        firebaseAnalytics.logEvent("session_click", session_bundle);
    }

    /**
     * Fills agendaSessionData with one entry per agenda, keyed by agenda id, so every group has a
     * child list even when it is empty. For each agenda it walks the session-agenda rows, loads
     * each session by the id in column 1, and keeps the session only if its start date in column 5
     * falls on selectedDate.
     */
    private void prepareListData(){
        agendaSessionData = new HashMap<>();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        DateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        // When there are no agendas, neither database is opened and the map stays empty.
        if(agendaObjs.size()>0){
            SessionDBAdapter sessionDb = new SessionDBAdapter(mContext);
            sessionDb.open();

            FavouriteDBAdapter favDb = new FavouriteDBAdapter(mContext);
            favDb.open();

            for(LocalVariable.agendaObj eachSg: agendaObjs){
                String agendaId = "";
                try {
                    agendaId = eachSg.agendaId;
                    // Both dates use the yyyy-MM-dd pattern. parse stops after the date part, so
                    // if a session value has time text after the date, that text is ignored and
                    // sessions are matched by day.
                    Date selectedSg= sdf.parse(selectedDate);

                    Cursor sessionAgendaCursor = sessionDb.getSessionAgendaRowByAgendaId(agendaId);

                    if(sessionAgendaCursor.moveToFirst()){
                        ArrayList<LocalVariable.sessionObj> childSgArrayList = new ArrayList<>();
                        do{
                            String sessionId = sessionAgendaCursor.getString(1);
                            Cursor sessionCursor = sessionDb.getSessionRowBySessionId(sessionId);

                            if(sessionCursor.moveToFirst()){

                                String sDate = sessionCursor.getString(5);

                                Date  startSessionDate = sdf.parse(sDate);

                                // Date.equals compares exact milliseconds. It works as a day match
                                // here because both values were parsed from date-only text, so
                                // each falls at midnight of its day.
                                if(selectedSg.equals(startSessionDate)){
                                    String isFav = "false";
                                    // A session counts as a favourite when any favourite row
                                    // exists for its id. The flag is stored as the string "true"
                                    // or "false".
                                    Cursor favCursor = favDb.getSessionFavRowBySessionId(sessionCursor.getString(1));

                                    if(favCursor.moveToFirst()){
                                        isFav = "true";
                                    }
                                    favCursor.close();
                                    // The constructor arguments are not in cursor column order, so
                                    // any schema change must be matched here column by column.
                                    LocalVariable.sessionObj childObj = new LocalVariable.sessionObj(sessionCursor.getString(2),
                                            sessionCursor.getString(1), sessionCursor.getString(5),
                                            sessionCursor.getString(6), sessionCursor.getString(4),
                                            sessionCursor.getString(3), sessionCursor.getString(9),
                                            sessionCursor.getString(10), sessionCursor.getString(8),
                                            sessionCursor.getString(7), agendaId);

                                    childObj.setSessionFav(isFav);
                                    childSgArrayList.add(childObj);

                                }

                            }
                            sessionCursor.close();
                        }while (sessionAgendaCursor.moveToNext());
                        // The list is sorted once, after all matching sessions are collected, so
                        // the adapter shows the children in CompareTimeStamp(false) order.
                        Collections.sort(childSgArrayList,new LocalVariable.sessionObj.CompareTimeStamp(false));

                        agendaSessionData.put(agendaId,childSgArrayList);

                        sessionAgendaCursor.close();
                    }
                    else{
                        agendaSessionData.put(agendaId,new ArrayList<LocalVariable.sessionObj>());
                        sessionAgendaCursor.close();
                    }

                } catch (ParseException e) {
                    // If any date fails to parse, whether selectedDate or a session's date, that
                    // agenda's collected sessions are dropped and it gets an empty list. The loop
                    // then moves on to the next agenda.
                    e.printStackTrace();
                    agendaId = eachSg.agendaId;
                    agendaSessionData.put(agendaId,new ArrayList<LocalVariable.sessionObj>());
                }
            }
            sessionDb.close();
            favDb.close();
        }

    }

    /**
     * Returns true when the event's disabled-module rows include one whose column 3 is exactly
     * "Real Time Q&A", stopping at the first match. If there are no rows, or only other modules,
     * it returns false.
     */
    private boolean checkIsModuleDisable(String selectedEventId){

        boolean  isDisable = false;

        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();

        Cursor moduleCursor = eventDBAdapter.getDisableModuleRowByEventId(selectedEventId);

        if(moduleCursor.moveToFirst()){
            do {
                String moduleName = moduleCursor.getString(3);
                if(moduleName.equals("Real Time Q&A")){
                    isDisable = true;
                    break;
                }

            }while (moduleCursor.moveToNext());

        }
        moduleCursor.close();
        eventDBAdapter.close();;
        return isDisable;
    }

}
