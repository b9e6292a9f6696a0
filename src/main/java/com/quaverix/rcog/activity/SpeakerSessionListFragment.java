/*
 * Shows the agenda items and sessions linked to one speaker in a RecyclerView, or an empty-state
 * message when there are none. onCreate reads the event and speaker ids from the fragment
 * arguments, and onCreateView then finds the views, picks a layout manager in setupUI and fills
 * the list in attachData. attachData queries the agenda and session tables, merges the matches
 * into one list with agenda entries first, and hands it to SpeakerSessionListAdapter together with
 * the event id.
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
import com.quaverix.rcog.storage.SessionDBAdapter;

import java.util.ArrayList;

public class SpeakerSessionListFragment extends Fragment {

    /**
     * Key under which the layout manager type is read back from the saved-instance bundle in
     * setupUI.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;
    TextView emptySessionTextView;
    RecyclerView recyclerView;
    String selectedEventId;
    Long selectedSpeakerId;
    Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The fragment must be created with an arguments bundle, since it is read here without a
        // null check; getLong yields 0 when the speaker key is absent.
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedSpeakerId = args.getLong("com.quaverix.event.selectedSpeakerId");

        // The application context is kept for the database adapters opened in attachData.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.speaker_session_list_recycle_view);
        emptySessionTextView = (TextView) rootView.findViewById(R.id.speaker_session_list_empty_text_view);

        // Runs after the views are found because setupUI and attachData both use recyclerView and
        // emptySessionTextView.
        setupUI(savedInstanceState);

        attachData();

        return rootView;
    }

    private void setupUI(Bundle savedInstanceState) {

        // Placeholder manager; setRecyclerViewLayoutManager always replaces it with a new
        // instance.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        // With no saved state, or no type stored under the key, the list starts as a linear list.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    /**
     * Installs a manager for the given type while keeping the scroll position, and also sets the
     * empty-state text.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast works for both types because GridLayoutManager extends LinearLayoutManager;
            // on the first call no manager is attached, so the position stays 0.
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
            // Any other value falls back to the linear layout.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);

        emptySessionTextView.setText(getString(R.string.empty_speaker_session_list));
    }

    /**
     * Builds the list with one lookup query per speaker link row, closes every cursor and both
     * adapters, then shows either the list or the empty text.
     */
    private void attachData() {
        ArrayList<LocalVariable.speakerAgendaSessionObj> speakerAgendaSessionObjs = new ArrayList<>();

        AgendaDBAdapter agendaDB = new AgendaDBAdapter(mContext);
        SessionDBAdapter sessionDB = new SessionDBAdapter(mContext);

        agendaDB.open();
        sessionDB.open();

        // Column 1 of each speaker link row holds the agenda id used for the follow-up lookup.
        Cursor newAgendaSpeakerCursor = agendaDB.getAgendaSpeakerRowBySpeakerId(selectedSpeakerId);
        if (newAgendaSpeakerCursor.moveToFirst()) {
            do {
                Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(newAgendaSpeakerCursor.getString(1));
                if (agendaCursor.moveToFirst()) {
                    // Uses the link row's id and tags the entry "agenda"; links whose agenda row
                    // is missing add nothing.
                    speakerAgendaSessionObjs.add(new LocalVariable.speakerAgendaSessionObj(
                            newAgendaSpeakerCursor.getString(1),
                            "agenda",
                            agendaCursor.getString(2),
                            agendaCursor.getString(5),
                            agendaCursor.getString(6),
                            agendaCursor.getString(4)
                    ));
                }
                // Closed whether or not a row matched, so each iteration releases its cursor.
                agendaCursor.close();
            } while (newAgendaSpeakerCursor.moveToNext());
        }
        newAgendaSpeakerCursor.close();

        Cursor newSessionSpeakerCursor = sessionDB.getSessionSpeakerRowBySpeakerId(selectedSpeakerId);
        if (newSessionSpeakerCursor.moveToFirst()) {
            do {
                Cursor sessionCursor = sessionDB.getSessionRowBySessionId(newSessionSpeakerCursor.getString(1));

                if (sessionCursor.moveToFirst()) {
                    // Session entries take their id from column 1 of the session row itself,
                    // tagged "session", and are appended after all agenda entries.
                    speakerAgendaSessionObjs.add(new LocalVariable.speakerAgendaSessionObj(
                            sessionCursor.getString(1),
                            "session",
                            sessionCursor.getString(2),
                            sessionCursor.getString(5),
                            sessionCursor.getString(6),
                            sessionCursor.getString(4)
                    ));
                }
                sessionCursor.close();
            } while (newSessionSpeakerCursor.moveToNext());
        }
        newSessionSpeakerCursor.close();

        agendaDB.close();
        sessionDB.close();

        // For example, two agenda links and one session link give three entries in the order
        // agenda, agenda, session; zero entries leaves no adapter set and shows the empty text.
        if (speakerAgendaSessionObjs.size() > 0) {
            emptySessionTextView.setVisibility(View.GONE);
            SpeakerSessionListAdapter adapter2 = new SpeakerSessionListAdapter(speakerAgendaSessionObjs, selectedEventId, getActivity());
            recyclerView.setAdapter(adapter2);
        } else {
            emptySessionTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only these two types exist; setRecyclerViewLayoutManager turns each into a manager instance.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
}
