/*
 * Shows the booths of one exhibitor as a scrolling list, or an empty-state message when none
 * qualify. onCreate reads the event and exhibitor ids from the argument bundle. onCreateView then
 * inflates the layout, installs a layout manager through setupUI and setRecyclerViewLayoutManager,
 * and runs attachData. attachData reads the exhibitor's booth rows and looks up each booth's floor
 * plan name. It parses the booth's cell JSON and reduces the cells to a centre point, then hands
 * the resulting booth objects to a BoothAdapter.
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
import com.quaverix.rcog.storage.BoothDBAdapter;
import com.quaverix.rcog.storage.FloorPlanDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class ExhibitorBoothListFragment extends Fragment {
    /**
     * Both ids are read from the argument bundle in onCreate; attachData filters booths by the
     * exhibitor id.
     */
    String selectedEventId;
    String selectedExhibitorId;

    TextView emptyBoothTextView;

    RecyclerView recyclerView;
    Context mContext;

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Resolved by setupUI, from saved instance state when present and otherwise defaulting to
     * linear.
     */
    private LayoutManagerType mCurrentLayoutManagerType;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid arrangement is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments has to return a bundle here, so the fragment must be created with one, as
        // the tab adapter does; a missing key just leaves that id null.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedExhibitorId = args.getString("com.quaverix.event.selectedExhibitorId");

        // The application context is what attachData hands to both database adapters.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.speaker_session_list_recycle_view);
        emptyBoothTextView = (TextView) rootView.findViewById(R.id.speaker_session_list_empty_text_view);

        // The layout manager has to be in place before attachData sets the adapter, and both run
        // on every view creation, so each new view re-queries the database.
        setupUI(savedInstanceState);
        attachData();

        return rootView;
    }

    private void setupUI(Bundle savedInstanceState) {
        mLayoutManager = new LinearLayoutManager(getActivity());

        // A restored type wins; with no saved state or no stored value the list falls back to a
        // single linear column.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        if (mCurrentLayoutManagerType == null) mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Stays 0 on the first call, because the freshly inflated RecyclerView has no layout
        // manager yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast also covers the grid case, since GridLayoutManager is a subclass of
            // LinearLayoutManager; keeping the first fully visible item lets a switch of
            // arrangement hold the reader's place.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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
                break;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);

        // Only the message text is set here; whether it is visible is decided at the end of
        // attachData.
        emptyBoothTextView.setText(getString(R.string.empty_booth));
    }

    private void attachData() {
        ArrayList<LocalVariable.boothObj> boothObjs = new ArrayList<>();

        // open booth db
        BoothDBAdapter boothDB = new BoothDBAdapter(mContext);
        boothDB.open();

        // get booth list by exhibitor id
        Cursor boothCursorResult = boothDB.getBoothByExhibitorId(selectedExhibitorId);

        // moveToFirst returns false for an empty result, so an exhibitor with no booths goes
        // straight to the empty-state branch.
        if (boothCursorResult.moveToFirst()) {
            do {
                // The literal string "null" stays as the floor plan name when no floor plan row
                // matches the booth's floor plan id.
                String floorPlanName = "null";
                ArrayList<LocalVariable.cellObj> cellObjs = new ArrayList<>();

                // get booth data
                String boothId = boothCursorResult.getString(1);
                String boothNumber = boothCursorResult.getString(4);
                String boothCells = boothCursorResult.getString(9);
                String boothFloorPlanId = boothCursorResult.getString(10);

                // A separate floor plan adapter is opened and closed for each booth row, giving
                // one lookup per booth.
                FloorPlanDBAdapter floorPlanDBAdapter = new FloorPlanDBAdapter(mContext);
                floorPlanDBAdapter.open();
                Cursor cursor = floorPlanDBAdapter.getFloorPlanByFloorPlanId(boothFloorPlanId);
                if (cursor.moveToFirst()) {
                    floorPlanName = cursor.getString(7);
                }

                cursor.close();
                floorPlanDBAdapter.close();

                // calculated middle location of the booth from cells location
                try {
                    JSONArray cellsArray = new JSONArray(boothCells);
                    for (int i = 0; i < cellsArray.length(); i++) {
                        // get cell data
                        String cellId = cellsArray.getJSONObject(i).getString("id");

                        // Cells whose id is the string "null" are skipped, so they never affect
                        // the centre calculation.
                        if (!cellId.equals("null")) {
                            String xPos = cellsArray.getJSONObject(i).getString("x");
                            String yPos = cellsArray.getJSONObject(i).getString("y");
                            String cellType = cellsArray.getJSONObject(i).getString("type");

                            cellObjs.add(new LocalVariable.cellObj(cellId, xPos, yPos, cellType));
                        }
                    }

                    // A booth with no usable cells is left out of the list, and if every booth is
                    // left out the empty message shows.
                    if (cellObjs.size() > 0) {
                        // calculated middle x from cells
                        Collections.sort(cellObjs, new LocalVariable.cellObj.CompareXPos(false));
                        // After sorting by x, the first and last cells are taken as the horizontal
                        // extremes and averaged with integer division; for cells at x 3, 5 and 8
                        // the centre is (3 + 8) / 2 = 5.
                        int xMinPos = Integer.parseInt(cellObjs.get(0).xPos);
                        int xMaxPos = Integer.parseInt(cellObjs.get(cellObjs.size() - 1).xPos);
                        int boothXPos = (xMinPos + xMaxPos) / 2;

                        // calculated middle y from cells
                        Collections.sort(cellObjs, new LocalVariable.cellObj.CompareYPos(false));
                        int yMinPos = Integer.parseInt(cellObjs.get(0).yPos);
                        int yMaxPos = Integer.parseInt(cellObjs.get(cellObjs.size() - 1).yPos);
                        int boothYPos = (yMinPos + yMaxPos) / 2;

                        boothObjs.add(new LocalVariable.boothObj(boothId, boothNumber, boothXPos, boothYPos, boothFloorPlanId, "null", "null", "null", "null", "null", "null", "null", floorPlanName));
                    }
                } catch (JSONException e) {
                    // Malformed cell JSON, or a cell missing id, x, y or type, drops only that
                    // booth; the loop moves on to the next row.
                    e.printStackTrace();
                }
            } while (boothCursorResult.moveToNext());
        }

        // The booth cursor and database are closed only once the loop has read every row.
        boothCursorResult.close();
        boothDB.close();

        if (boothObjs.size() > 0) {
            // show booth list and hide empty text view message
            emptyBoothTextView.setVisibility(View.GONE);

            BoothAdapter adapter = new BoothAdapter(boothObjs);
            recyclerView.setAdapter(adapter);
        } else {
            // show empty text view message
            emptyBoothTextView.setVisibility(View.VISIBLE);
        }
    }
}
