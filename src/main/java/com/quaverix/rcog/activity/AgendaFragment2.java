/*
 * Shows one day of an event's agendas as a list and opens an agenda's tabbed detail page when a
 * row is tapped. onCreate reads the event id, the day and the screen type from the arguments,
 * under the same keys AgendaFragmentWithTabAdapter.addFrag writes. onCreateView then takes that
 * day's list from the static agendaList map of one of two tab hosts, binds it to AgendaAdapter2
 * and wires the tap. The chosen map must already hold its days when the view is built.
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

/**
 * One day's agendas as a plain list. In my agenda ("myAgendaFragment") the day's list comes from
 * MyAgendaFragmentWithTab.agendaList, otherwise from AgendaFragmentWithTab.agendaList. A tap opens
 * the agenda's detail screen.
 */
public class AgendaFragment2 extends Fragment {
    public ListView listView;
    ArrayList<LocalVariable.agendaObj> agendaObjs;
    private Context mContext;
    String selectedDate;
    String selectedType;

    private String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept, so the adapter built from it holds no reference to the
        // activity.
        mContext = getActivity().getApplicationContext();

        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        // The day string is the key into the agendaList maps.
        selectedDate = args.getString("selectedDate");
        selectedType = args.getString("selectedType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.agenda_fragment_2, container, false);
        listView = (ListView) rootView.findViewById(R.id.agenda_2_list_view);

        // The literal comes first, so a null type falls through to the general agenda list.
        if ("myAgendaFragment".equals(selectedType)) {
            agendaObjs = MyAgendaFragmentWithTab.agendaList.get(selectedDate);
        } else {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        }
        // A day missing from the map shows an empty list.
        if (agendaObjs == null) {
            agendaObjs = new ArrayList<>();
        }

        AgendaAdapter2 agendaAdapter = new AgendaAdapter2(mContext, agendaObjs);
        listView.setAdapter(agendaAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes agendaObjs, the same list the adapter was built from, so
                // the tapped row and the agenda id match.
                String selectedAgendaId = agendaObjs.get(position).agendaId;

                Fragment agendaDetailFragment = new AgendaDetailFragmentWithTab();
                Bundle argsForAgendaDetail = new Bundle();
                argsForAgendaDetail.putString("com.quaverix.event.selectedAgendaId", selectedAgendaId);
                argsForAgendaDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
                // The attendee id comes from EventDetailActivity's static field, not from this
                // fragment's own arguments.
                argsForAgendaDetail.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                // The arguments are set before the transaction, because they cannot be replaced
                // once the fragment is active.
                agendaDetailFragment.setArguments(argsForAgendaDetail);
                // Added to the back stack so Back returns to this list.
                getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, agendaDetailFragment).addToBackStack(null).commit();
            }
        });

        return rootView;
    }

}
