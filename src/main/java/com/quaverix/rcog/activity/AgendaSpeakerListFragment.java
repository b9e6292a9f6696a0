/*
 * Shows the speakers linked to one agenda item in a RecyclerView, or a text message in place of
 * the list when none are found. onCreate reads the event and agenda ids from the fragment
 * arguments, then onCreateView binds the views, installs a layout manager through setupUI and
 * fills the list through attachData. attachData walks the agenda-speaker links for the agenda,
 * loads each linked speaker row, builds a display name from its name parts and hands the collected
 * speakers, with the event id, to SpeakerAdapter.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.AgendaDBAdapter;
import com.quaverix.rcog.storage.SpeakerDBAdapter;

import java.util.ArrayList;

public class AgendaSpeakerListFragment extends Fragment {
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns, used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER,
    }

    RecyclerView recyclerView;
    TextView emptySpeakerTextView;

    Context mContext;

    String selectedEventId, selectedAgendaId;

    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments must return a bundle or this line throws; selectedAgendaId drives the
        // database query, while selectedEventId is only passed on to SpeakerAdapter.
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAgendaId = args.getString("com.quaverix.event.selectedAgendaId");

        // The application context outlives the activity and is what the database adapters in
        // attachData are built with.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.speaker_session_list_recycle_view);
        emptySpeakerTextView = (TextView) rootView.findViewById(R.id.speaker_session_list_empty_text_view);

        // setupUI installs the layout manager and the empty-list text first; attachData then
        // decides whether the list or that message is visible.
        setupUI(savedInstanceState);

        attachData();

        return rootView;
    }

    private void setupUI(Bundle savedInstanceState) {
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        // With no saved state, or a saved state without this key, the list falls back to a
        // single-column linear layout.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast also holds for the grid type because GridLayoutManager extends
            // LinearLayoutManager; on the first call from setupUI the view has no manager yet, so
            // the position stays 0.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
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

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
        emptySpeakerTextView.setText(getString(R.string.empty_speaker_list));
    }

    private void attachData() {
        // Both stores stay open for the whole loop, since every link needs a speaker lookup, and
        // are closed before the views are touched.
        AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(mContext);
        SpeakerDBAdapter speakerDBAdapter = new SpeakerDBAdapter(mContext);
        agendaDBAdapter.open();
        speakerDBAdapter.open();

        ArrayList<LocalVariable.speakerObj> speakerObjs = new ArrayList<>();
        LocalVariable.speakerObj mSpeakerObj;

        // Each row of this cursor is one agenda-speaker link, and column 2 holds the speaker id
        // passed to getSpeakerRowBySpeakerId.
        Cursor agendaSpeakerCursor = agendaDBAdapter.getAgendaSpeakerRowByAgendaId(selectedAgendaId);
        if(agendaSpeakerCursor.moveToFirst()){
            do{
                Cursor speakerCursor = speakerDBAdapter.getSpeakerRowBySpeakerId(agendaSpeakerCursor.getLong(2));
                // Only the first matching speaker row is used; a link whose speaker has no row is
                // skipped, so the list can be shorter than the number of links.
                if(speakerCursor.moveToFirst()){
                    String firstName, middleName, lastName, fullName = "", speakerPhoto, salutation,
                            company, position;
                    long id;

                    salutation = speakerCursor.getString(8);
                    firstName = speakerCursor.getString(9);
                    middleName = speakerCursor.getString(10);
                    lastName = speakerCursor.getString(11);

                    // A name part is left out when it is empty or the literal text "null"; for
                    // example "Dr", "Ann", "", "Lee" gives "Dr Ann Lee", while an empty salutation
                    // with "Ann" and "Lee" gives " Ann Lee" with a leading space.
                    if (!salutation.equals("") && !salutation.equals("null")) {
                        fullName = salutation;
                    }

                    if (!firstName.equals("") && !firstName.equals("null")) {
                        fullName += " " + firstName;
                    }

                    if (!middleName.equals("") && !middleName.equals("null")) {
                        fullName += " " + middleName;
                    }

                    if (!lastName.equals("") && !lastName.equals("null")) {
                        fullName += " " + lastName;
                    }

                    // Column positions follow the order of the speaker query: 15 company, 18
                    // position, 1 id, 24 photo.
                    company = speakerCursor.getString(15);
                    position = speakerCursor.getString(18);
                    id = speakerCursor.getLong(1);
                    speakerPhoto = speakerCursor.getString(24);

                    mSpeakerObj = new LocalVariable.speakerObj(firstName, middleName, lastName, fullName, company, position, id, speakerPhoto);
                    speakerObjs.add(mSpeakerObj);
                }
                // Closed for every link, whether or not a speaker row was found.
                speakerCursor.close();
            }while(agendaSpeakerCursor.moveToNext());
        }
        agendaSpeakerCursor.close();

        agendaDBAdapter.close();
        speakerDBAdapter.close();

        // Only a non-empty list gets an adapter; when nothing was found the RecyclerView is left
        // without one and the message is shown instead.
        if (speakerObjs.size() > 0) {
            emptySpeakerTextView.setVisibility(View.GONE);
            SpeakerAdapter mAdapter = new SpeakerAdapter(speakerObjs, selectedEventId);
            recyclerView.setAdapter(mAdapter);
        } else {
            emptySpeakerTextView.setVisibility(View.VISIBLE);
        }
    }
}
