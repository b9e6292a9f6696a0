/*
 * Shows a Google map centred on one event's venue and marks the places of interest near it.
 * onCreate reads the event id from the arguments, registers a local broadcast receiver for the
 * GET_NEARBY_POI action and may ask for coarse location. onCreateView inflates the layout and asks
 * the nested MapFragment for its map. onMapReady stores the map, starts HttpRequestService to
 * fetch the places, then reads the venue row from the local database to move the camera.
 * ResponseReceiver later parses the JSON reply into markers on the stored map, which is already
 * set because the request is only sent from onMapReady.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.storage.EventDBAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPOI extends Fragment implements OnMapReadyCallback {
    MapFragment mapFragment;
    private View rootView;
    private Context mContext;
    /**
     * Zoom passed to newLatLngZoom when the camera first moves to the venue.
     */
    private static final Float zoomLevel = 14f;
    /**
     * Map received in onMapReady; ResponseReceiver adds the place markers to it.
     */
    private GoogleMap maps;
    /**
     * Event id taken from the fragment arguments; it keys both the places request and the venue
     * lookup in the database.
     */
    private String selectedEventId;
    /**
     * Registered in onCreate and unregistered in onDestroy, so replies are handled only while the
     * fragment exists.
     */
    private ResponseReceiver mResponseReceiver;


    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the broadcast manager, the service start, the
        // permission checks and the database adapter.
        mContext = getActivity().getApplicationContext();
        // The fragment must be created with arguments holding this key; getArguments returns null
        // when none were set, and this call then throws.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        IntentFilter mNearbyPOIIntentFilter = new IntentFilter("com.quaverix.event.GET_NEARBY_POI");
        mResponseReceiver = new ResponseReceiver();
        // Registered here, before the map is requested, so the receiver is already listening when
        // onMapReady sends the request.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mNearbyPOIIntentFilter);
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, no request is made here and the map opens without the
            // my-location layer. It is asked through this fragment, so that the answer comes to
            // onRequestPermissionsResult here.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Request code 3 is the one that onRequestPermissionsResult matches.
                FragmentCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        3);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // When the view is built again, the old view is detached from its previous parent so it
        // can still be returned if the inflation below fails.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // Inflating a layout that holds a map fragment a second time can throw InflateException;
        // the old, detached rootView is then returned instead.
        try {
            rootView = inflater.inflate(R.layout.nearby_poi_fragment, container,
                    false);
        } catch (InflateException e) {
            // map is already there, just return view as it is
            e.printStackTrace();
        }

        setHasOptionsMenu(true);
        // Before Lollipop the map fragment is looked up in the activity's fragment manager, from
        // Lollipop on in the child manager; onDestroy removes it from the same manager.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.nearby_poi_map);
        } else {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.nearby_poi_map);
        }
        mapFragment.getMapAsync(this);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the activity fragment
        // manager's back stack.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && mapFragment != null) {
                    // The map is asked for again only to turn the layer on, now that coarse location
                    // is granted; the places and the venue are not requested or added again.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            // Checked again inside the callback because setMyLocationEnabled needs
                            // the permission at the moment it is called.
                            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                                map.setMyLocationEnabled(true);
                            }
                        }
                    });
                    // Clears the back stack again, as onCreateView does.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        // The map fragment is removed from the manager it was found in; a commit after the
        // activity's state is saved throws IllegalStateException, which is caught so the receiver
        // below is still unregistered.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getFragmentManager().beginTransaction()
                        .remove(getFragmentManager().findFragmentById(R.id.nearby_poi_map)).commit();
            } else {
                getChildFragmentManager().beginTransaction()
                        .remove(getChildFragmentManager().findFragmentById(R.id.nearby_poi_map)).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Kept for ResponseReceiver, which adds markers when the reply arrives.
        maps = map;
        // The layer is turned on when coarse or fine location is granted; the fragment asks for
        // coarse.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        // The request runs in the service; its reply comes back later by broadcast, while the
        // venue is read synchronously below.
        getNearbyPOI(selectedEventId);
        LocalVariable.eventObj eventObj1 = getVenueInfo(selectedEventId);
        // Missing values are stored as the string "null"; the camera moves only when both
        // coordinates are present, and the marker also needs a place name. For example, latitude
        // "3.15" and longitude "101.7" give LatLng(3.15, 101.7) at zoom 14.
        if (!eventObj1.eventLatitude.equals("null") && !eventObj1.eventLongitude.equals("null")) {
            LatLng venue = new LatLng(Double.parseDouble(eventObj1.eventLatitude), Double.parseDouble(eventObj1.eventLongitude));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(venue, zoomLevel));
            if (!eventObj1.eventPlaceName.equals("null")) {
                map.addMarker(new MarkerOptions().position(venue).title(eventObj1.eventPlaceName));
            }
        }
    }

    private void getNearbyPOI(String selectedEventId) {

        Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);

        // The action selects the request inside HttpRequestService; the receiver registered in
        // onCreate listens for the GET_NEARBY_POI broadcast that carries the reply.
        mLoginRequestIntent.setAction("get_event_interest_places");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mLoginRequestIntent);
    }

    private LocalVariable.eventObj getVenueInfo(String selectedEventId) {
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();

        // The cursor is read at its current position with no moveToFirst here, so it must come
        // back already positioned on the row. The indexes are fixed column positions, and a change
        // to the table's column order changes what each constructor argument receives.
        Cursor cursor = eventDBAdapter.getRowByEventId(selectedEventId);
        LocalVariable.eventObj eventObj = new LocalVariable.eventObj(cursor.getString(4),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(1),
                cursor.getString(8),
                cursor.getString(5),
                cursor.getString(9),
                cursor.getString(18),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13),
                cursor.getString(20),
                cursor.getString(21),
                cursor.getString(10),
                cursor.getString(28),
                cursor.getString(27),
                cursor.getString(29),
                cursor.getString(30),
                cursor.getString(31)
        );
        // Cursor and adapter are closed before returning; the object keeps only the strings
        // already read.
        cursor.close();
        eventDBAdapter.close();
        return eventObj;
    }


    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.GET_NEARBY_POI")) {
                // The reply's JSON text is read from this extra key.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                JSONObject resultObj = null;
                try {
                    resultObj = new JSONObject(result);
                    // Only a code of "200" adds markers; any other code is ignored.
                    if (resultObj.getString("code").equals("200")) {
                        try {
                            JSONArray dataArray = resultObj.getJSONArray("data");
                            // Each element needs place, google_map_latitude and
                            // google_map_longitude; for example
                            // {"place":"Museum","google_map_latitude":"3.1","google_map_longitude":"101.6"}
                            // adds a "Museum" marker at (3.1, 101.6). A bad element ends the loop,
                            // but markers already added stay on the map.
                            for (int i = 0; i < dataArray.length(); i++) {
                                LatLng POI = new LatLng(Double.parseDouble(dataArray.getJSONObject(i).getString("google_map_latitude")),
                                        Double.parseDouble(dataArray.getJSONObject(i).getString("google_map_longitude")));
                                maps.addMarker(new MarkerOptions().position(POI).title(dataArray.getJSONObject(i).getString("place")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
