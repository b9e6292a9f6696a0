/*
 * Shows the certificates stored for one event, refreshing them from the server when the device is
 * online. onCreate reads the event and attendee ids and registers a local broadcast receiver;
 * onStart calls attachAdapter(true), which, with network, shows the progress bar and starts
 * HttpRequestService with a getCertificate request instead of reading rows. The receiver parses
 * the JSON reply, inserts or updates one database row per certificate keyed by its name, then
 * calls attachAdapter(false), which reads the event's rows, sorts them and shows them through
 * CertificateAdapter. Offline, attachAdapter shows the stored rows, or only a toast if there are
 * none.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.CertificateDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeCertificateFragment extends Fragment {
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns, used only when the grid layout type is chosen.
     */
    private static final int SPAN_COUNT = 2;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER,
    }

    /**
     * Static, so it is reassigned by every onCreateView and is the bar that onRefreshComplete
     * hides.
     */
    public static ProgressBar certificateLoadingProgress;
    RecyclerView recyclerViewCertificate;
    private TextView textViewEmptyCertList;

    private Context mContext;
    private String selectedEventId, selectedAttendeeId;

    /**
     * Registered in onCreate and unregistered in onDestroy, so replies are handled across every
     * onStart and onStop of the same instance.
     */
    private ResponseReceiver mResponseReceiver;

    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This context is used for the receiver registration, the database adapters and starting
        // the service, and must be the same one in onDestroy for the unregister to match.
        mContext = getActivity().getBaseContext();

        /** Event and attendee information */
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");

        // The same action string that onReceive checks before reading the reply.
        IntentFilter mGetCertIntentFilter = new IntentFilter("com.quaverix.event.GERTIFICATE");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, mGetCertIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.attendee_certificate_fragment, container, false);

        certificateLoadingProgress = (ProgressBar)rootView.findViewById(R.id.cert_progress_view);
        textViewEmptyCertList = (TextView)rootView.findViewById(R.id.empty_cert_list_tv);
        textViewEmptyCertList.setText(mContext.getString(R.string.empty_certificate));
        recyclerViewCertificate = (RecyclerView)rootView.findViewById(R.id.attendee_certificate_recycle_view);

        // Replaced by setRecyclerViewLayoutManager a few lines below.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // The type comes back from the key written in onSaveInstanceState when the fragment is
        // recreated.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // A theme color of the literal text "null" means none; any other value is parsed as a
        // color and tints the loading spinner.
        if(!EventDetailActivity.themeColor.equals("null"))
            certificateLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);

        return rootView;
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // On the first call from onCreateView the view has no manager yet, so the position stays
        // 0; the cast below also holds for the grid type because GridLayoutManager extends
        // LinearLayoutManager.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewCertificate.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewCertificate.getLayoutManager())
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

        recyclerViewCertificate.setLayoutManager(mLayoutManager);

        // Scroll RecyclerView to previous position.
        recyclerViewCertificate.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);

        // The layout type is written before the superclass call so it is part of the saved state
        // handed back in onCreateView.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start passes true, so each return to the foreground while online sends a new
        // request rather than first showing the stored rows.
        attachAdapter(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void attachAdapter(boolean isInitial) {
        ArrayList<LocalVariable.certificateObj> certificateObjs = new ArrayList<>();
        LocalVariable.certificateObj mCertificate;

        String certIDString, certEventID, certName, certURL, certLocalPath;

        CertificateDBAdapter certificateDBAdapter = new CertificateDBAdapter(mContext);
        certificateDBAdapter.open();
        // The cursor is opened before the network check so the offline branch can test whether any
        // rows are stored.
        Cursor certCursor = certificateDBAdapter.getCertRowByEventId(selectedEventId);

        // Four cases: online and initial sends a request; online and not initial shows stored
        // rows; offline with no rows shows only a toast; offline with rows shows them.
        if(LocalUtil.isNetworkAvailable(mContext)){
            if(isInitial) {
                certCursor.close();
                certificateDBAdapter.close();
                certificateLoadingProgress.setVisibility(View.VISIBLE);
                // The progress bar stays visible until the reply reaches attachAdapter(false),
                // which ends in onRefreshComplete.
                requestCert();
                return;
            }
        }else{
            // Offline with nothing stored, the empty-list text is not made visible; the user sees
            // only the toast.
            if(certCursor.getCount() == 0){
                certCursor.close();
                certificateDBAdapter.close();
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if(certCursor.moveToFirst()){
            do{
                // Columns 1 to 5 are read in the same order as the values passed to insertCertRow
                // in the receiver.
                certIDString = certCursor.getString(1);
                certEventID = certCursor.getString(2);
                certName = certCursor.getString(3);
                certURL = certCursor.getString(4);
                certLocalPath = certCursor.getString(5);

                mCertificate = new LocalVariable.certificateObj(certIDString, certEventID, certName, certURL, certLocalPath);
                certificateObjs.add(mCertificate);
            }while(certCursor.moveToNext());
        }

        if (certificateObjs.size() > 0) {
            // Sorted with CompareName(false) so the display order does not depend on the order
            // rows come back from the database.
            Collections.sort(certificateObjs,new LocalVariable.certificateObj.CompareName(false));
            CertificateAdapter mAdapter= new CertificateAdapter(certificateObjs, getActivity());
            recyclerViewCertificate.setAdapter(mAdapter);
        } else {
            textViewEmptyCertList.setVisibility(View.VISIBLE);
        }

        // Reached on both the list and empty-message paths, so the progress bar is hidden either
        // way.
        onRefreshComplete();

        // Closed on this path as well as on both early returns above, so every call releases its
        // cursor and database.
        certCursor.close();
        certificateDBAdapter.close();
    }

    private void onRefreshComplete() {
        certificateLoadingProgress.setVisibility(View.GONE);
    }

    private void requestCert() {
        Intent mRequestCertIntent = new Intent(mContext, HttpRequestService.class);
        mRequestCertIntent.setAction("com.quaverix.event.getCertificate");
        mRequestCertIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mRequestCertIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(mRequestCertIntent);
    }

    /**
     * Rewinds the cursor and compares column 3 with the name; on a match the cursor is left on
     * that row, which the update in onReceive relies on when it reads column 5. Returns -1 when
     * nothing matches, including for an empty cursor.
     */
    private int checkCert(Cursor certCursor, String certificate_name){
        int id = -1;
        if (certCursor.moveToFirst()) {
            do {
                if (certCursor.getString(3).equals(certificate_name)) {
                    id = certCursor.getInt(0);
                    break;
                }
            } while (certCursor.moveToNext());
        }
        return id;
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again inside the receiver before reading the reply extra.
            if(intent.getAction().equals("com.quaverix.event.GERTIFICATE")){
                // The reply must be a JSON object with a "data" array; anything else throws
                // JSONException and falls to the catch below.
                String result= intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject mJsonResponse = new JSONObject(result);
                    JSONArray dataJsonArray = mJsonResponse.getJSONArray("data");

                    // An empty array writes nothing; attachAdapter(false) below still shows what
                    // is already stored.
                    if(dataJsonArray.length() > 0) {
                        CertificateDBAdapter certificateDBAdapter = new CertificateDBAdapter(mContext);
                        certificateDBAdapter.open();
                        // One cursor serves every checkCert call in the loop, each call rewinding
                        // it with moveToFirst.
                        Cursor cursor = certificateDBAdapter.getCertRowByEventId(selectedEventId);

                        try {
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            JSONObject dataJsonObj = dataJsonArray.getJSONObject(i);

                            // With stored rows A and B and a reply of A and C, A is updated in
                            // place keeping its local path, C is inserted with an empty path, and
                            // B is left as is, since rows missing from the reply are never
                            // deleted.
                            long id = checkCert(cursor, dataJsonObj.getString("certificate_name"));
                            if (id == -1) {
                                // Both insert and update store "0". An insert stores an empty
                                // local path; an update keeps the local path already stored for
                                // that certificate.
                                certificateDBAdapter.insertCertRow("0", selectedEventId,
                                        dataJsonObj.getString("certificate_name"), dataJsonObj.getString("certificate_URL"), "");
                            } else {
                                certificateDBAdapter.updateCertRow(id, "0", selectedEventId,
                                        dataJsonObj.getString("certificate_name"), dataJsonObj.getString("certificate_URL"), cursor.getString(5));
                            }
                        }
                        } finally {
                        // The finally block closes the cursor and database even when a field is
                        // missing partway through; rows written before that failure stay written.
                        cursor.close();
                        certificateDBAdapter.close();
                        }
                    }
                    // Passing false shows the stored rows without sending another request, which
                    // ends the request-reply cycle.
                    attachAdapter(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the stored rows are still shown and the progress bar
                    // hidden.
                    attachAdapter(false);
                }
            }
        }
    }
}
