/*
 * Lists the sessions of one date for one event and opens the session detail fragment on tap or the
 * adapter's favourite and survey popup on a long press. The event id, date and type come from the
 * fragment arguments in onCreate, which onCreateView needs. The session list is read from
 * SessionMainFragmentWithTab.sessionList under the selected date.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.ArrayList;

public class SessionMainFragment extends Fragment {
    public ListView listView;
    ArrayList<LocalVariable.sessionObj> sessionObjs;
    ArrayList<LocalVariable.agendaObj> agendaObjs;
    private Context mContext;
    String selectedDate;
    String selectedType;

    private String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this fragment; the activity is passed on separately
        // where dialogs or fragment transactions need it.
        mContext = getActivity().getApplicationContext();

        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedDate = args.getString("selectedDate");
        selectedType = args.getString("selectedType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.agenda_fragment_2, container, false);
        listView = (ListView) rootView.findViewById(R.id.agenda_2_list_view);

        // Both branches read the same map entry, keyed by the selected date.
        if(selectedType.equals("myAgendaFragment")){
            sessionObjs = SessionMainFragmentWithTab.sessionList.get(selectedDate);
        }else{
            sessionObjs = SessionMainFragmentWithTab.sessionList.get(selectedDate);
        }

        // The adapter gets the same list object, so isCalendar and isFavourite changes made in its
        // dialogs are visible here.
        SessionMainAdapter agendaAdapter = new SessionMainAdapter(mContext,sessionObjs, getActivity(), selectedEventId);
        listView.setAdapter(agendaAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String selectedSessionId = sessionObjs.get(position).sessionId;

                Fragment sessionDetailFragment = new SessionDetailFragment();
                Bundle argsForSessionDetail = new Bundle();
                argsForSessionDetail.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                argsForSessionDetail.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                sessionDetailFragment.setArguments(argsForSessionDetail);
                // The detail fragment replaces the event detail container and joins the back
                // stack, so Back returns to this list.
                getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container,sessionDetailFragment).addToBackStack(null).commit();
            }
        });

        // A long press offers the favourite and the session's survey.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                SessionMainAdapter.showDialog(view.getX(), view.getY(), mContext, getActivity(), sessionObjs.get(position), selectedEventId);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        return rootView;

    }

}
