/*
 * Shows one event's information entries of a single type from the local EventInfoDBAdapter table
 * and refreshes them from the server. onStart calls attachAdapter(true), which with a network
 * connection starts HttpRequestService to fetch the list and then waits. ResponseReceiver,
 * registered for the fragment's lifetime, rewrites the table from the JSON reply and calls
 * attachAdapter(false) to build the list from the database. A swipe-to-refresh starts the same
 * request. The database stays open from onCreate to onDestroy and is shared by attachAdapter and
 * the receiver; a single entry opens straight in InformationDetailFragment.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.EventInfoDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment {

	Context mContext;
	/**
	 * Together with type, this selects the rows shown; it is also sent with each server request.
	 */
	private String selectedEventId;

	private static final int SPAN_COUNT = 2; // for grid view

	protected RecyclerView infoRecyclerView;
	protected SwipeRefreshLayout infoSwipeRefreshLayout;
	protected RecyclerView.LayoutManager mLayoutManager;

	private enum LayoutManagerType {
		GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER
	}

	/**
	 * Kept across recreation under KEY_LAYOUT_MANAGER; defaults to the linear list when nothing
	 * was saved.
	 */
	protected LayoutManagerType mCurrentLayoutManagerType;

	private static final String KEY_LAYOUT_MANAGER = "layoutManager";

	// Message handler
	IntentFilter mStatusIntentFilter;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	ResponseReceiver mResponseReceiver;

	public String type;

	/**
	 * Opened in onCreate and closed in onDestroy; attachAdapter and ResponseReceiver share this
	 * one connection.
	 */
	EventInfoDBAdapter eventInfoDB;
	ProgressBar infoProgressView;
	private TextView textViewEmptyInfoList;

	/**
	 * Rebuilt on every attachAdapter call; the new adapter holds this same list.
	 */
	ArrayList<LocalVariable.eventInfoObj> eventInfoObjs;
	private Tracker mTracker;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity().getBaseContext();
		setHasOptionsMenu(true);

		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();

		Bundle args = getArguments();
		selectedEventId = args.getString("com.quaverix.event.selectedEventId");
		type = args.getString("type");

		// Initialize a filter for the event info response
		mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_EVENT_INFO");
		// Instantiate a Broadcast Receiver
		mResponseReceiver = new ResponseReceiver();
		// LocalBroadcastManager delivers only broadcasts sent inside this app.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);

		openDB();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.information_fragment, container, false);

		infoSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.event_information_list_swipe_refresh);
		infoSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
		infoSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Offline, the spinner stops at once and a toast is shown. Online, the empty
				// message is hidden while the request runs, and ResponseReceiver stops the
				// spinner.
				if (LocalUtil.isNetworkAvailable(mContext)) {
					infoSwipeRefreshLayout.setRefreshing(true);
					textViewEmptyInfoList.setVisibility(View.GONE);
					requestInfo();
				} else {
					onRefreshComplete();
					Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});

		infoRecyclerView = (RecyclerView) rootView.findViewById(R.id.event_information_recycle_view);

		mLayoutManager = new LinearLayoutManager(getActivity());

		if (savedInstanceState != null) {
			// Restore saved layout manager type.
			mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
		}
		if (mCurrentLayoutManagerType == null) {
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}

		setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

		infoProgressView = (ProgressBar) rootView.findViewById(R.id.event_information_progress_view);
		// Skipped when the theme color is the literal "null"; any other value must be a color
		// string Color.parseColor accepts, or it throws IllegalArgumentException.
		if (!EventDetailActivity.themeColor.equals("null")) {
			infoProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
		}

		textViewEmptyInfoList = (TextView) rootView.findViewById(R.id.empty_event_information_list_tv);
		// type picks which section label from EventDetailActivity fills the empty-list message; an
		// unrecognized type uses the word "information".
		if (type.equals("award")) {
			textViewEmptyInfoList.setText(getString(R.string.empty_general_message, EventDetailActivity.awardPos));
		} else if (type.equals("info")) {
			textViewEmptyInfoList.setText(getString(R.string.empty_general_message, EventDetailActivity.informationPos));
		} else if (type.equals("social media")) {
			textViewEmptyInfoList.setText(getString(R.string.empty_general_message, EventDetailActivity.socialMediaPos));
		} else if (type.equals("travel")) {
			textViewEmptyInfoList.setText(getString(R.string.empty_general_message, EventDetailActivity.travelInformationPos));
		} else {
			textViewEmptyInfoList.setText(getString(R.string.empty_general_message, "information"));
		}

		return rootView;
	}

	public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
		int scrollPosition = 0;

		// On the first call the view has no manager yet, so the position stays 0. The cast holds
		// for both choices because GridLayoutManager extends LinearLayoutManager.
		if (infoRecyclerView.getLayoutManager() != null) {
			scrollPosition = ((LinearLayoutManager) infoRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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

		infoRecyclerView.setLayoutManager(mLayoutManager);
		// Restores the first fully visible item from the old manager so switching layouts keeps
		// the scroll place.
		infoRecyclerView.scrollToPosition(scrollPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save currently selected layout manager.
		savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including a return from another screen, so with a network the list
		// is requested again each time.
		attachAdapter(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName("InformationFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeDB();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
	}

	private void openDB() {
		eventInfoDB = new EventInfoDBAdapter(mContext);
		eventInfoDB.open();
	}

	private void closeDB() {
		eventInfoDB.close();
	}

	private void onRefreshComplete() {
		infoSwipeRefreshLayout.setRefreshing(false);
	}

	private void requestInfo() {

		// Only the action and the event id are sent; the reply can carry entries of any type, and
		// ResponseReceiver stores them all.
		Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);

		// Sets the service action to the event info request
		mLoginRequestIntent.setAction("com.quaverix.event.get_event_info_request");

		// Puts the selected event id in the Intent
		mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);

		// Starts the service
		mContext.startService(mLoginRequestIntent);
	}

	/* This method returns the row id of the same informationId otherwise returns -1 */
	private int checkInfo(Cursor cursor, String infoId) {
		// Scans from the first row and returns column 0 (the row id) of the first row whose column
		// 1 equals infoId; an empty cursor or no match gives -1. For rows (7,"a") and (9,"b"),
		// infoId "b" returns 9. Each call restarts at moveToFirst, so one cursor can serve many
		// calls.
		int result = -1;

		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(1).equals(infoId)) {
					result = cursor.getInt(0);
					break;
				}
			} while (cursor.moveToNext());
		}
		return result;
	}

	/**
	 * isInitial is true from onStart and false after a server reply. An initial call with a
	 * network always asks the server and returns without showing stored rows; the list appears
	 * when the reply calls back with false.
	 */
	private void attachAdapter(boolean isInitial) {
		eventInfoObjs = new ArrayList<>();

		// check local db for current event info
		Cursor eventInfoCursor = eventInfoDB.getEventInfoByEventIdAndType(selectedEventId, type);

		// Cases: empty and initial requests or toasts. Initial and online requests. Any other case
		// with rows builds the list, and any other case with an empty table shows the no-network
		// toast.
		if (eventInfoCursor.getCount() == 0 && isInitial) {
			// if data is not found locally and there is a network connection
			if (LocalUtil.isNetworkAvailable(mContext)) {
				infoProgressView.setVisibility(View.VISIBLE);
				infoSwipeRefreshLayout.setRefreshing(true);
				requestInfo();
			} else {
				onRefreshComplete();
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
			// Every path closes the cursor before leaving, since a new one is queried on each
			// call.
			eventInfoCursor.close();
		} else {
			// For example, starting online with 3 stored rows still goes to the server first,
			// while starting offline with 3 rows builds the list from them directly.
			if (LocalUtil.isNetworkAvailable(mContext)) {
				if (isInitial) {
					infoProgressView.setVisibility(View.VISIBLE);
					infoSwipeRefreshLayout.setRefreshing(true);
					requestInfo();
					eventInfoCursor.close();
					return;
				} else if (eventInfoCursor.getCount() == 0) { // after a swipe,
																// if data is
																// still empty
					onRefreshComplete();
					Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					eventInfoCursor.close();
					return;
				}
			} else if (eventInfoCursor.getCount() == 0) {
				onRefreshComplete();
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				eventInfoCursor.close();
				return;
			}

			// From here, there is data in db, with or without internet

			if (eventInfoCursor.moveToFirst()) {
				do {
					String eventInfoId = eventInfoCursor.getString(1);
					String eventInfoHeader = eventInfoCursor.getString(2);
					String eventInfoContent = eventInfoCursor.getString(3);
					String type = eventInfoCursor.getString(5);
					String order = eventInfoCursor.getString(6);
					// Keeps only rows whose column 5 matches this fragment's type; the local
					// variable shadows the field, so this.type is required here.
					if (type.equals(this.type)) {
						eventInfoObjs.add(new LocalVariable.eventInfoObj(eventInfoId, eventInfoHeader, eventInfoContent, order));
					}
				} while (eventInfoCursor.moveToNext());
			}

			if (eventInfoObjs.size() > 0) {
				// Sorted before the adapter gets it, so row positions and the adapter's click
				// lookups follow this order.
				Collections.sort(eventInfoObjs, new LocalVariable.eventInfoObj.CompareOrder(false));

				// A new adapter is set on each call, replacing the previous one.
				InformationAdapter mAdapter = new InformationAdapter(eventInfoObjs);
				infoRecyclerView.setAdapter(mAdapter);

				textViewEmptyInfoList.setVisibility(View.GONE);

				// A single item skips the list and opens its detail directly, in the list's place.
				if (eventInfoObjs.size() == 1) {
					String selectedInfoId = eventInfoObjs.get(0).informationId;
					Fragment infoDetailFragment = new InformationDetailFragment();
					Bundle args = new Bundle();
					args.putString("selectedInformationId", selectedInfoId);
					infoDetailFragment.setArguments(args);
					// Without addToBackStack, back does not return to this list.
					getActivity().getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, infoDetailFragment).commit();
				}

			} else {
				// An empty result after filtering shows the type-specific message set in
				// onCreateView.
				textViewEmptyInfoList.setVisibility(View.VISIBLE);
			}

			eventInfoCursor.close();

		}
	}

	private class ResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Cursor eventInfoCursor = null;
			// The JSON reply comes in the LOGIN_RESULT extra.
			if (intent.getAction().equals("quaverix.com.miceapp.GET_EVENT_INFO")) {
				String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

				try {
					// A malformed result, or one without a "data" array, throws JSONException and
					// jumps to the cleanup below.
					JSONObject resultObject = new JSONObject(result);
					JSONArray dataArray = resultObject.getJSONArray("data");
					// This event's rows are deleted only once the reply holds its list, so a
					// malformed or failed reply keeps the stored info.
					eventInfoDB.deleteEventInfoRowByEventId(selectedEventId);
					// Rows of all events are read once before the loop; checkInfo rescans this
					// cursor for each reply item.
					eventInfoCursor = eventInfoDB.getAllEventInfoRows();

					if (dataArray.length() > 0) {

						for (int i = 0; i < dataArray.length(); i++) {
							String informationId = dataArray.getJSONObject(i).getString("informationID");
							String informationHeader = dataArray.getJSONObject(i).getString("header");
							String informationContent = dataArray.getJSONObject(i).getString("content");
							String type = dataArray.getJSONObject(i).getString("mobile_display_type");
							String order = dataArray.getJSONObject(i).getString("order");

							// A stored row with the same informationId is updated in place by its
							// row id; otherwise a new row is inserted under this event. Example:
							// with reply ids "a" and "b" where only "b" is found as row 9, "a" is
							// inserted and row 9 is updated.
							int checkInfoResult = checkInfo(eventInfoCursor, informationId);

							if (checkInfoResult == -1) {
								eventInfoDB.insertEventInfoRow(informationId, informationHeader, informationContent, selectedEventId, type, order);
							} else {
								eventInfoDB.updateEventInfoRow(checkInfoResult, informationId, informationHeader, informationContent, selectedEventId, type, order);
							}
						}

					}

				} catch (JSONException e) {
					// JSON errors are only logged; the list is still rebuilt below from whatever
					// the database holds.
					e.printStackTrace();
				}

				if (eventInfoCursor != null) {
					eventInfoCursor.close();
				}
				infoProgressView.setVisibility(View.INVISIBLE);
				// Passing false means no new request: this shows the stored rows or the no-network
				// toast, so a reply never starts another fetch.
				attachAdapter(false);
				onRefreshComplete();

			}

		}
	}

}
