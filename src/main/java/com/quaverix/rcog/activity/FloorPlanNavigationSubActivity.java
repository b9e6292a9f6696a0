/*
 * Shows the booths on the same floor plan as the booth passed in the starting intent, read from
 * the exhibitor and booth tables for the selected event, and lets the user search them from the
 * action bar. Data must be loaded before setupRecycleView, which creates the adapter only when at
 * least one booth was found. Each text change filters the full booth list by booth number or
 * exhibitor name and passes the result to animateTo. A submitted search or a search intent only
 * shows the query in a toast.
 */
package com.quaverix.rcog.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.BoothDBAdapter;
import com.quaverix.rcog.storage.ExhibitorDBAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FloorPlanNavigationSubActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    RecyclerView recyclerView;

    FloorPlanNavAdapter mAdapter;
    Context mContext;
    String selectedEventId;

    ArrayList<LocalVariable.boothObj> boothObjs = new ArrayList<>();
    LocalVariable.boothObj selectedBooth;
    /**
     * Maps exhibitor id to name and is filled by getExhibitorName before booths are read; a later
     * row with the same id overwrites the earlier name.
     */
    Map<String, String> exhibitorList = new LinkedHashMap<>();


    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private RecyclerView.LayoutManager mLayoutManager;

    private LayoutManagerType mCurrentLayoutManagerType;
    private static final int SPAN_COUNT = 2;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.floor_plan_navigation_activity);

        Bundle intentBundle = getIntent().getExtras();
        // Both extras are needed: the booth's floor plan id decides which booths are listed, and
        // the event id scopes both database queries.
        selectedBooth = (LocalVariable.boothObj) intentBundle.getSerializable("selectedBooth");
        selectedEventId = intentBundle.getString("com.quaverix.event.selectedEventId");

        mContext = getApplicationContext();

        // Runs after mContext is set, because both database adapters are built from it, and before
        // setupRecycleView, which needs the filled booth list.
        getBoothAtSameFloor();
        recyclerView= (RecyclerView) findViewById(R.id.floor_plan_nav_search_recycle_view);

        mLayoutManager = new LinearLayoutManager(this);

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or no value under KEY_LAYOUT_MANAGER, the list falls back to a
        // single-column linear layout.
        if(mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);


        setupRecycleView();

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Toast toast = Toast.makeText(mContext, query, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        final List<LocalVariable.boothObj> filteredBoothList = filter(boothObjs, newText);
        // mAdapter stays null when the floor had no booths, so typing then changes nothing.
        if (mAdapter != null)
            mAdapter.animateTo(filteredBoothList);
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }

    private List<LocalVariable.boothObj> filter(List<LocalVariable.boothObj> boothObj, String query) {
        // Matching ignores case, and an empty query matches every booth because any string
        // contains the empty string. Example: "a1" keeps booth "A12" and any booth whose exhibitor
        // name contains "A1".
        query = query.toLowerCase();

        final List<LocalVariable.boothObj> filteredBoothList = new ArrayList<>();
        // Filtering always starts from the full sorted list, so results keep booth-number order
        // and deleting characters widens the results again.
        for (LocalVariable.boothObj boothObj1 : boothObj) {
            final String text = boothObj1.boothNumber.toLowerCase();
            // A booth with no known exhibitor name can match only on its booth number.
            final String text2 = boothObj1.exhibitorName == null ? "" : boothObj1.exhibitorName.toLowerCase();
            if (text.contains(query) || text2.contains(query)) {
                filteredBoothList.add(boothObj1);
            }
        }
        return filteredBoothList;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // The cast holds for both manager types, since GridLayoutManager extends
        // LinearLayoutManager; on the first call there is no manager yet, so the list starts at
        // position 0.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition =
                    ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    private void setupRecycleView()
    {
        if(boothObjs.size() > 0)
        {
            // Sorting is done in place before the adapter copies the list, so both the initial
            // rows and every filter result follow this order.
            Collections.sort(boothObjs, new LocalVariable.boothObj.CompareBoothNumber(false));
            mAdapter = new FloorPlanNavAdapter(boothObjs, this);
            recyclerView.setAdapter(mAdapter);
        }
    }

    private void getBoothAtSameFloor()
    {
        // The exhibitor map must be filled first, because each booth row looks up its exhibitor
        // name in it.
        getExhibitorName();
        BoothDBAdapter boothDBAdapter = new BoothDBAdapter(mContext);
        boothDBAdapter.open();
        Cursor boothCursor = boothDBAdapter.getBoothByEventId(selectedEventId);
        if(boothCursor.moveToFirst())
        {
            do
            {
                // Only rows whose column 10 equals the passed booth's floor plan id are kept, so
                // the list holds a single floor.
                if(boothCursor.getString(10).equals(selectedBooth.floorPlanId))
                {
                    // Column 9 holds the booth's cell JSON, which getBoothPoint reduces to one
                    // point.
                    Point point = getBoothPoint(boothCursor.getString(9));
                    LocalVariable.boothObj tempBooth = new LocalVariable.boothObj(
                            boothCursor.getString(1), boothCursor.getString(4), point.x, point.y,
                            boothCursor.getString(10), "null", "null", "null", "null", "null",
                            "null", "null", "null");

                    // Column 2 is looked up in exhibitorList; an id with no entry gives a null
                    // name, which filter treats as empty.
                    tempBooth.setExhibitorName(exhibitorList.get(boothCursor.getString(2)));
                    boothObjs.add(tempBooth);
                }
            }while(boothCursor.moveToNext());
        }

        boothCursor.close();
        boothDBAdapter.close();
    }

    private void getExhibitorName()
    {
        ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(mContext);
        exhibitorDBAdapter.open();
        Cursor cursor = exhibitorDBAdapter.getExhibitorEventRowByEventId(selectedEventId);
        if(cursor.moveToFirst())
        {
            do {
                // Column 1 of each event row is used as an exhibitor id for a second query, and
                // the inner cursor is closed on every pass so that no cursor is left open per
                // exhibitor.
                Cursor exhibitorCursor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(cursor.getString(1));
                if(exhibitorCursor.moveToFirst())
                {
                    exhibitorList.put(exhibitorCursor.getString(1), exhibitorCursor.getString(2));
                }
                exhibitorCursor.close();
            }while (cursor.moveToNext());
        }

        cursor.close();
        exhibitorDBAdapter.close();
    }

    /**
     * Picks the walkable cell with the smallest x from a JSON array of objects carrying type, x
     * and y. Collections.sort is stable, so among cells with equal x the first in the array wins.
     * Example: walkable cells (5, 2) and (3, 7) give (3, 7). If parsing fails, cells read before
     * the error still count, and with none found the result is (0, 0).
     */
    private Point getBoothPoint(String string)
    {
        Point point = new Point(0, 0);
        List<cellObj> cellObjs = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(string);
            for(int i = 0; i < jsonArray.length(); i++)
            {
                if(jsonArray.getJSONObject(i).getString("type").equals("walkable")) {
                    cellObjs.add(new cellObj(jsonArray.getJSONObject(i).getInt("x"), jsonArray.getJSONObject(i).getInt("y")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(cellObjs.size() > 0) {
            Collections.sort(cellObjs, new cellObj.CompareXPos(false));
            point.set(cellObjs.get(0).x, cellObjs.get(0).y);
        }

        return point;
    }

    public static class cellObj implements Serializable
    {
        public int x;
        public int y;

        cellObj(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        static class CompareXPos implements Comparator<cellObj> {

            private int mod = 1;

            CompareXPos(boolean desc) {
                if (desc) {
                    mod = -1;
                }
            }

            @Override
            public int compare(cellObj arg0, cellObj arg1) {

                // With desc false, mod is 1 and the result is arg0.x - arg1.x, which sorts
                // ascending; with desc true it is arg1.x - arg0.x, which sorts descending.
                if(mod == -1)
                    return arg1.x - arg0.x;
                else
                    return mod * arg0.x - arg1.x;
            }
        }
    }

}
