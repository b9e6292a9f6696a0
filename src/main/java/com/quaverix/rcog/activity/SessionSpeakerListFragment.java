/*
 * Shows the speakers of one session in a RecyclerView, or an empty-list message when there are
 * none. onCreate reads the event and session ids from the fragment arguments; onCreateView
 * inflates the layout, then setupUI picks the layout manager and attachData loads rows from the
 * two database adapters and installs a SpeakerAdapter. The chosen layout manager type is kept in
 * mCurrentLayoutManagerType and can be restored from the saved instance state bundle.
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
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.quaverix.rcog.storage.SpeakerDBAdapter;

import java.util.ArrayList;

public class SessionSpeakerListFragment extends Fragment {

    /**
     * Number of columns used when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;
    Context mContext;
    // Layout Manager type - this will define whether it is list view or grid view
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Bundle key under which setupUI looks for a saved LayoutManagerType; the stored value must be
     * a LayoutManagerType or the cast in setupUI fails.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    // Layout manager for recycler view
    private RecyclerView.LayoutManager mLayoutManager;
    // Member layout manager type
    private LayoutManagerType mCurrentLayoutManagerType;

    RecyclerView recyclerView;
    TextView emptySpeakerTextView;
    /**
     * Both ids are read in onCreate; selectedSessionId drives the database query and
     * selectedEventId is handed to the SpeakerAdapter.
     */
    String selectedEventId, selectedSessionId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set before this fragment is created, otherwise getString is
        // called on null.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedSessionId = args.getString("com.quaverix.event.selectedSessionId");
        // The database adapters opened in attachData are given the application context rather than
        // the activity.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.speaker_session_list_recycle_view);
        emptySpeakerTextView = (TextView) rootView.findViewById(R.id.speaker_session_list_empty_text_view);

        // Both views must be looked up first because setupUI and attachData use them; setupUI runs
        // first so a layout manager is in place before the adapter is set.
        setupUI(savedInstanceState);
        attachData();

        return rootView;
    }

    private void setupUI(Bundle savedInstanceState) {
        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        mLayoutManager = new LinearLayoutManager(getActivity());
        // On a fresh start the bundle is null and the field keeps its current value, which the
        // next check turns into the linear default.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if(mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast holds for both managers this method installs, since GridLayoutManager
            // extends LinearLayoutManager; the position is reapplied below so a switch keeps the
            // first fully visible row in view.
            scrollPosition =
                    ((LinearLayoutManager) recyclerView.getLayoutManager())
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
        // The empty-message text is set here, but whether it shows is decided later in attachData.
        emptySpeakerTextView.setText(getString(R.string.empty_speaker_list));
    }

    /**
     * Runs on each onCreateView and queries the databases on the calling thread.
     */
    private void attachData() {
        SessionDBAdapter sessionDB = new SessionDBAdapter(mContext);
        SpeakerDBAdapter speakerDB = new SpeakerDBAdapter(mContext);
        sessionDB.open();
        speakerDB.open();
        // Column 2 of each session-speaker row is taken as the speaker id for the per-speaker
        // lookup.
        Cursor newSessionSpeakerCursor = sessionDB.getSessionSpeakerRowBySessionId(selectedSessionId);
        ArrayList<LocalVariable.speakerObj> speakerObjs = new ArrayList<>();
        // The loop reads the cursor's current row before its first moveToNext and stops when
        // moveToNext returns false, so each row from there to the end is visited once.
        if(newSessionSpeakerCursor.getCount() > 0){
            do {
                Cursor newSpeakerCursor = speakerDB.getSpeakerRowBySpeakerId(newSessionSpeakerCursor.getLong(2));
                // create full name
                String fullName = "";
                String salutation, firstName, middleName, lastName, company, position, photoData;
                salutation = newSpeakerCursor.getString(8);
                firstName = newSpeakerCursor.getString(9);
                middleName = newSpeakerCursor.getString(10);
                lastName = newSpeakerCursor.getString(11);
                // A name part is skipped when it is empty or the literal text "null". Example:
                // salutation "Dr", first "Ann", middle "", last "Lee" gives "Dr Ann Lee"; with no
                // salutation the result starts with a space, " Ann Lee".
                if(!salutation.equals("") && !salutation.equals("null")) fullName = salutation;
                if(!firstName.equals("") && !firstName.equals("null")) fullName = fullName+" "+firstName;
                if(!middleName.equals("") && !middleName.equals("null")) fullName = fullName+" "+middleName;
                if(!lastName.equals("") && !lastName.equals("null")) fullName = fullName+" "+lastName;
                company = newSpeakerCursor.getString(15);
                position = newSpeakerCursor.getString(18);
                long speakerId = newSpeakerCursor.getLong(1);
                photoData = newSpeakerCursor.getString(24);
                // Each speaker cursor is closed right after its fields are read, so only one is
                // open at a time.
                newSpeakerCursor.close();
                LocalVariable.speakerObj thisSpeakerObj = new LocalVariable.speakerObj(firstName, middleName, lastName, fullName, company, position, speakerId, photoData);
                speakerObjs.add(thisSpeakerObj);
            } while (newSessionSpeakerCursor.moveToNext());
        }
        // Cursors are closed before their adapters, and both adapters are closed before any view
        // is changed.
        newSessionSpeakerCursor.close();
        speakerDB.close();
        sessionDB.close();

        // The adapter is set only when at least one speaker was found; otherwise the recycler view
        // keeps its current adapter and the empty message is shown.
        if(speakerObjs.size() > 0){
            emptySpeakerTextView.setVisibility(View.GONE);

            // create an adapter from the above dataset and its details
            RecyclerView.Adapter mAdapter = new SpeakerAdapter(speakerObjs, selectedEventId);
            recyclerView.setAdapter(mAdapter);
        }
        else emptySpeakerTextView.setVisibility(View.VISIBLE);
    }
}
