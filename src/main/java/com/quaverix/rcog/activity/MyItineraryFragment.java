/*
 * Shows one date's itinerary entries in a list and adds or removes entries in a local itinerary
 * database. onCreate reads the event, attendee, date, tab position and list type from the fragment
 * arguments. onCreateView then uses the date to pick entries from one of two tab hosts' static
 * collections and binds them to the matching adapter. The list view, adapters and entry lists are
 * static fields, so each new view overwrites them for every instance, and getFirstViewPos reads
 * whichever list was bound last. A scroll listener hides or shows the full-itinerary host's
 * refresh button depending on scroll direction.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.MyItineraryDBAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyItineraryFragment extends Fragment{

    private int selectedPos;
    private String selectedEventId;
    private String selectedAttendeeId;
    /**
     * selectedDate is the key used to fetch the entries. selectedType chooses the list and
     * adapter, and it must be non-null because onCreateView calls equals on it.
     */
    String selectedDate,selectedType;
    private Context mContext;
    /**
     * This is static and reassigned in every onCreateView, so it always refers to the most
     * recently created list. It stays null until a view exists.
     */
    public static ListView listView;
    public static MyItineraryAdapter myAdapter;
    public static FullItineraryAdapter fullAdapter;
    public static ArrayList<LocalVariable.myItineraryObj> myItineraryObjs;
    public static ArrayList<LocalVariable.fullItineraryObj> fullItineraryObjs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The application context is kept for the adapters and for the database helper.
        // getActivity must be non-null here, which holds while the fragment is attached.
        mContext = getActivity().getApplicationContext();
        // Grab arguments passed to fragment
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        selectedDate =args.getString("selectedDate");
        selectedPos = args.getInt("selectedTab");
        selectedType = args.getString("selectedType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_itinerary, container, false);

        listView =(ListView)rootView.findViewById(R.id.itinerary_list_view);

        // Any other type value leaves the list without an adapter, though the scroll listener
        // below is still attached.
        if(selectedType.equals("itinerarayFragment")){

            myItineraryObjs = MyItineraryFragmentWithTab.itineraryList.get(selectedDate);
            myAdapter = new MyItineraryAdapter(mContext,myItineraryObjs, getActivity(),selectedAttendeeId);
            // Only the my-itinerary adapter receives a callback from its tab host.
            myAdapter.setCallback(MyItineraryFragmentWithTab.fragmentInterface);
            listView.setAdapter(myAdapter);
        } else if(selectedType.equals("fullitineraryFragment")){

            fullItineraryObjs = FullItineraryFragmentWithTab.itineraryList.get(selectedDate);
            fullAdapter = new FullItineraryAdapter(mContext,fullItineraryObjs, getActivity(),selectedAttendeeId);
            listView.setAdapter(fullAdapter);
        }


        // Hide the refresh button while scrolling down, show it again when scrolling up
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // This starts at 0, so a first call with firstVisibleItem 0 neither hides nor shows
            // the button.
            private int mLastFirstVisibleItem;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // If the first visible row goes from 3 to 5 (scrolling down), the button hides;
                // going from 5 to 4 shows it again, and an unchanged value does nothing.
                if(mLastFirstVisibleItem<firstVisibleItem)
                {
                    if (FullItineraryFragmentWithTab.actionButtonRefresh!=null){
                        FullItineraryFragmentWithTab.actionButtonRefresh.hide();
                    }

                }
                if(mLastFirstVisibleItem>firstVisibleItem)
                {
                    if(FullItineraryFragmentWithTab.actionButtonRefresh!=null) {

                        FullItineraryFragmentWithTab.actionButtonRefresh.show();
                    }
                }
                // This is saved after both comparisons so the next call measures direction against
                // this position.
                mLastFirstVisibleItem=firstVisibleItem;
            }
        });

        return rootView;
    }

    /**
     * This throws a NullPointerException if called before any view has been created.
     */
    public static int getFirstViewPos(){
        return listView.getFirstVisiblePosition();
    }

    /**
     * Returns true only when an insert yields a positive row id or the delete reports success.
     * Only the object that matches from is read, so the other may be null; an unmatched from
     * writes nothing and returns false.
     */
    boolean addRemoveToMyItinerary(boolean add, String from, LocalVariable.fullItineraryObj fullItineraryObj, LocalVariable.myItineraryObj myItineraryObj){
        boolean result =false;
        // The helper is opened and closed within this call. A JSONException is caught inside the
        // branch, so close still runs.
        MyItineraryDBAdapter mydb = new MyItineraryDBAdapter(mContext);
        mydb.open();
        if(add){
            if(from.equals("fullitineraryFragment")){

                try{
                    JSONObject content = new JSONObject();
                    // Type id "2" fills session keys and "7" fills agenda keys; any other type id
                    // leaves content empty, so no row is inserted.
                    if(fullItineraryObj.itemTypeId.equals("2")) {
                        content.accumulate("session_id", fullItineraryObj.itemId);
                        content.accumulate("session_title", fullItineraryObj.itemTitle);
                        content.accumulate("session_start_time", fullItineraryObj.itemStartTime);
                        content.accumulate("session_end_time", fullItineraryObj.itemEndTime);
                    }else if (fullItineraryObj.itemTypeId.equals("7")) {
                        content.accumulate("agenda_id", fullItineraryObj.itemId);
                        content.accumulate("agenda_title", fullItineraryObj.itemTitle);
                        content.accumulate("agenda_start_time", fullItineraryObj.itemStartTime);
                        content.accumulate("agenda_end_time", fullItineraryObj.itemEndTime);
                    }

                    if(content.length()>0) {
                        long insertResult = mydb.insertMyItineraryRow(selectedAttendeeId, fullItineraryObj.itemId, fullItineraryObj.itemType,
                                fullItineraryObj.itemTypeId, content.toString());

                        if(insertResult>0)
                            result =true;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else if(from.equals("itinerarayFragment")){
                // Entries from the my-itinerary list already hold their stored string, which is
                // passed straight to the insert.
                result = mydb.insertMyItineraryRow(selectedAttendeeId, myItineraryObj.myItineraryId, myItineraryObj.myItineraryType,
                        myItineraryObj.myItineraryTypeId, myItineraryObj.myItineraryString) > 0;
            }
        }else{
            if(from.equals("fullitineraryFragment")){
                // A row is matched for removal by attendee, item id and type id together.
                result = mydb.deleteMyItineraryRowByItem(selectedAttendeeId,fullItineraryObj.itemId,fullItineraryObj.itemTypeId);
            }else if(from.equals("itinerarayFragment")){
                result = mydb.deleteMyItineraryRowByItem(selectedAttendeeId,myItineraryObj.myItineraryId,myItineraryObj.myItineraryTypeId);
            }

        }
        mydb.close();

        return result;
    }

}
