/*
 * Lists the itinerary entries passed in the fragment arguments and sends the viewer's accept or
 * reject decision on a social matching request to a background service. The adapter calls
 * submitSocialMatchingStatusInterface, which stores the choice and entry in fields and starts
 * HttpRequestService with the appointment id and status. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, waits for the reply. When the reply's data is "true", it
 * uses the stored choice to mark the entry accepted or remove it, then refreshes the adapter. Only
 * one pending choice is kept, so a second decision before a reply overwrites the first.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryFragment extends Fragment implements ItineraryFragmentInterface {
    ListView listView;
    private String selectedEventId, selectedAttendeeId;
    private Context mContext;
    ArrayList<LocalVariable.myItineraryObj2> itineraryObj2ArrayList;
    String selectedDate;
    private ResponseReceiver mResponseReceiver;
    ItineraryAdapter adapter;
    ItineraryFragmentInterface itineraryFragmentInterface;
    /**
     * Together with selection, holds the last decision until the service's broadcast arrives.
     */
    LocalVariable.myItineraryObj2 obj2;
    int selection;

    public ItineraryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used both to register and to unregister the receiver, so both
        // calls go to the same LocalBroadcastManager instance.
        mContext = getActivity().getApplicationContext();
        // Arguments must be present, and the "match_making" list must be non-null, because
        // createUI calls size on it.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        selectedDate = args.getString("selectedDate");
        itineraryObj2ArrayList = (ArrayList<LocalVariable.myItineraryObj2>) args.getSerializable("match_making");
        // Register Broadcast receiver
        IntentFilter mUpdateItinerarySocialMatchingFilter = new IntentFilter("com.micaepps.saceos.UPDATE_ITINERARY_SOCIAL_MATCHING");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mUpdateItinerarySocialMatchingFilter);
        // The fragment is its own callback, and this reference is handed to the adapter in
        // createUI.
        itineraryFragmentInterface = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.itinerary_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.itinerary_fragment_list_view);
        createUI();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered for the whole fragment lifetime, not just while its view
        // exists.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void createUI() {
        // With an empty list no adapter is set and adapter stays null; the receiver checks for
        // this before refreshing.
        if (itineraryObj2ArrayList.size() > 0) {
            adapter = new ItineraryAdapter(mContext, itineraryObj2ArrayList, selectedAttendeeId, getActivity());
            adapter.setCallback(itineraryFragmentInterface);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void submitSocialMatchingStatusInterface(int i, LocalVariable.myItineraryObj2 obj) {
        selection = i;
        obj2 = obj;
        submitsocialMatching(i, obj);
    }

    /**
     * A value of 1 sends "accepted"; any other value, including 2, sends "rejected".
     */
    private void submitsocialMatching(int i, LocalVariable.myItineraryObj2 obj) {
        Intent updateItinerarySocialMatchingIntent = new Intent(mContext, HttpRequestService.class);
        updateItinerarySocialMatchingIntent.setAction("update_social_matching_appointment_status");
        // The entry's typeId is sent as the appointment id.
        updateItinerarySocialMatchingIntent.putExtra("appointment_id", obj.typeId);
        if (i == 1) {
            updateItinerarySocialMatchingIntent.putExtra("status", "accepted");
        } else {
            updateItinerarySocialMatchingIntent.putExtra("status", "rejected");
        }
        mContext.startService(updateItinerarySocialMatchingIntent);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.micaepps.saceos.UPDATE_ITINERARY_SOCIAL_MATCHING")) {
                // The reply is a JSON string; JSONException from bad JSON or a missing "data" key
                // is caught and only logged, so the list stays unchanged.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    try {
                        // The list is updated only when "data" is the string "true".
                        if (object.getString("data").equals("true")) {
                            if (selection == 1) {
                                if (itineraryObj2ArrayList.contains(obj2)) {
                                    int pos = itineraryObj2ArrayList.indexOf(obj2);
                                    // The stored entry is changed in place and stored again at its
                                    // index, so the adapter redraws it as accepted.
                                    obj2.setMakingType("accepted");
                                    itineraryObj2ArrayList.set(pos, obj2);
                                    if (adapter != null) {
                                        adapter.setRefresh(itineraryObj2ArrayList);
                                    }
                                }
                            } else if (selection == 2) {
                                if (itineraryObj2ArrayList.contains(obj2)) {
                                    int pos = itineraryObj2ArrayList.indexOf(obj2);
                                    obj2.setMakingType("rejected");
                                    // A rejected entry is removed outright, because getView would
                                    // show any non-pending status as accepted.
                                    itineraryObj2ArrayList.remove(pos);
                                    if (adapter != null) {
                                        adapter.setRefresh(itineraryObj2ArrayList);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
