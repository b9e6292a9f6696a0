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

/**
 * One day's sessions of an agenda (SessionListFragmentWithTab.sessionList of its day) as a plain
 * list. A tap opens the session's detail screen.
 */
public class SessionListFragment extends Fragment {
    public ListView listView;
    ArrayList<LocalVariable.sessionObj> sessionObjs;
    private Context mContext;
    String selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        Bundle args = getArguments();
        selectedDate = args.getString("selectedDate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.agenda_fragment_2, container, false);
        listView = (ListView) rootView.findViewById(R.id.agenda_2_list_view);

        sessionObjs = SessionListFragmentWithTab.sessionList.get(selectedDate);
        // A day missing from the map shows an empty list.
        if (sessionObjs == null) {
            sessionObjs = new ArrayList<>();
        }

        SessionListAdapter sessionListAdapter = new SessionListAdapter(mContext, sessionObjs, getActivity());
        sessionListAdapter.setCallback(SessionListFragmentWithTab.fragmentInterface);
        listView.setAdapter(sessionListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String selectedSessionId = sessionObjs.get(position).sessionId;

                // The detail host falls back to the stored event id and the signed-in attendee.
                Fragment sessionDetailFragment = new SessionDetailFragmentWithTab();
                Bundle argsForSessionDetail = new Bundle();
                argsForSessionDetail.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                sessionDetailFragment.setArguments(argsForSessionDetail);
                // Added to the back stack so Back returns to this list.
                getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, sessionDetailFragment).addToBackStack(null).commit();
            }
        });

        return rootView;
    }

}
