/*
 * Shows the push notification messages of the selected event from a local message table and
 * refreshes that table through a background HTTP service. On start, attachAdapter loads the local
 * rows, drops those marked "deleted", sorts them by timestamp and attaches a new adapter. It also
 * asks the service for fresh messages. The service answers with a local broadcast.
 * ResponseReceiver then rewrites the attendee's rows and calls attachAdapter(false) to redraw. A
 * left swipe deletes a message locally and reports "deleted" to the service, and the snackbar's
 * UNDO puts it back. The list, adapter and database adapters are static, so all instances and the
 * static updateAdapterStatus share them.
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
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.EventMessageDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationFragment extends Fragment {

	/**
	 * Backing list of the current adapter. Every attachAdapter call replaces it with a fresh list,
	 * and swipe and undo edit it in place.
	 */
	private static ArrayList<LocalVariable.pushNotificationObj> pushNotificationObjs;
	ResponseReceiver mResponseReceiver;
	protected RecyclerView pushNotificationRecyclerView;
	ProgressBar pushNotificationProgressView;
	/**
	 * These are static so the static helpers updateDB and updateAdapterStatus can reach them.
	 * openDB closes and replaces both on every call, so a reference kept elsewhere may point at a
	 * closed adapter.
	 */
	static EventMessageDBAdapter eventMessageDB;
	static EventDBAdapter eventDB;
	private String selectedEventId;
	private String selectedAttendeeId;
	private TextView textViewEmptyMessageList;
	protected LayoutManagerType mCurrentLayoutManagerType;
	protected RecyclerView.LayoutManager mLayoutManager;
	private static final int SPAN_COUNT = 2;
	private static final String KEY_LAYOUT_MANAGER = "layoutManager";
	protected SwipeRefreshLayout pushNotificationSwipeRefreshLayout;
	private Context mContext;
	private Tracker mTracker;
	private static PushNotificationAdapter mAdapter;
	private CoordinatorLayout coordinatorLayout;
	/**
	 * Position of the last swiped item, or -1 when there is nothing to undo. Only one deletion is
	 * remembered, so a second swipe overwrites the first.
	 */
	private int deletedPos = -1;
	private LocalVariable.pushNotificationObj deletedNotification;
	
	private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
	
	/**
	 * Reads the event id argument and registers one receiver for both service reply actions. It
	 * also opens the databases here because onCreateView reads eventDB before onStart runs. The
	 * receiver stays registered until onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getBaseContext();
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
		
        IntentFilter mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_EVENT_MESSAGE");
        IntentFilter mStatusIntentFilter2 = new IntentFilter("quaverix.com.miceapp.UPDATE_EVENT_MESSAGE");
        mResponseReceiver = new ResponseReceiver();
    	LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                mStatusIntentFilter);    // a local activity only sends broadcast messages to local receivers
        
    	LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                mStatusIntentFilter2);    // a local activity only sends broadcast messages to local receivers
    	
    	openDB(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.push_notification_fragment, container,
				false);
		
		coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
		
		
		// Column 10 of the event row is taken as the attendee id. If no row matches,
		// selectedAttendeeId stays null and service requests carry a null extra.
		Cursor eventCursor = eventDB.getRowByEventId(selectedEventId);
		if (eventCursor.moveToFirst()) {
			selectedAttendeeId = eventCursor.getString(10);
		}
		eventCursor.close();
		
		textViewEmptyMessageList = (TextView) rootView.findViewById(R.id.empty_push_notification_list_tv);
		textViewEmptyMessageList.setText(getResources().getString(R.string.empty_general_message,EventDetailActivity.messagePos));
		
		pushNotificationSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.push_notification_list_swipe_refresh);
		pushNotificationSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green,
				R.color.blue, R.color.orange);
		pushNotificationSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					// called when swipe list to refresh
		public void onRefresh() {
						// Without a network the spinner stops at once and a toast appears. With a
						// network it keeps spinning until ResponseReceiver calls
						// onRefreshComplete.
						if (LocalUtil.isNetworkAvailable(mContext)) {
							pushNotificationSwipeRefreshLayout.setRefreshing(true);
							textViewEmptyMessageList.setVisibility(View.GONE);
							requestEventMessage();
						} else {
							onRefreshComplete();
							Toast.makeText(
									mContext,
									getResources().getString(R.string.no_network),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		
		
		pushNotificationRecyclerView = (RecyclerView) rootView.findViewById(R.id.push_notification_recycle_view);

		mLayoutManager = new LinearLayoutManager(getActivity());

        // A saved layout type takes precedence; a missing entry falls back to the linear layout.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
		
		pushNotificationProgressView = (ProgressBar) rootView.findViewById(R.id.push_notification_progress_view);
		
		// themeColor holds the literal text "null" when no theme is set. Any other value goes to
		// Color.parseColor, which throws if it is not a color string it accepts.
		if (!EventDetailActivity.themeColor.equals("null")) {
			pushNotificationProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
		}
		else
			pushNotificationProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
	
		// Only left swipes are enabled, with drag flags 0, and onMove refuses every reorder.
		ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
		    @Override
		    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
		        return false;
		    }
		
		    @Override
		    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
		    	// The item and its position are stored for undo before the local row is deleted
		    	// and the list entry removed, because those steps discard them.
		    	deletedNotification = pushNotificationObjs.get(viewHolder.getAdapterPosition());
		    	deletedPos = viewHolder.getAdapterPosition();
		    	deleteNotificationMessage(pushNotificationObjs.get(viewHolder.getAdapterPosition()));
		    	pushNotificationObjs.remove(viewHolder.getAdapterPosition());
		    	
		    	mAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
		    	// UNDO works only while deletedPos and deletedNotification still hold this swipe's
		    	// values.
		    	Snackbar snackbar = Snackbar.make(coordinatorLayout, "Message is deleted", Snackbar.LENGTH_LONG)
		                .setAction("UNDO", new View.OnClickListener() {
		                    @Override
		                    public void onClick(View view) {
		                    	undoDelete();
		                    }
		                });

		        snackbar.show();
		    }
		};
		
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
		itemTouchHelper.attachToRecyclerView(pushNotificationRecyclerView);
		
		
		
		return rootView;
	}

	/**
	 * Puts the stored item back at its old index, writes its row again into the local table, and
	 * sends the service the item's saved status after the "deleted" update the swipe sent.
	 * Scrolling happens only at either end of the list. For example, with the list back to 5
	 * items, deletedPos 0 scrolls to the top, 4 scrolls to the end, and 3 does not scroll.
	 */
	private void undoDelete() {
		if (deletedPos != -1) {
			if (deletedNotification != null) {
				pushNotificationObjs.add(deletedPos, deletedNotification);
				
				mAdapter.notifyItemInserted(deletedPos);
				
				if (deletedPos == 0 || deletedPos == pushNotificationObjs.size() - 1) {
					pushNotificationRecyclerView.scrollToPosition(deletedPos);
				}
				
				// The static field points at a fresh adapter that is closed right after the
				// insert. Later database users reopen through openDB.
				eventMessageDB = new EventMessageDBAdapter(mContext);
		    	eventMessageDB.open();
		    	
		    	eventMessageDB.insertMessageRow(deletedNotification.notificationId, deletedNotification.title, deletedNotification.content, deletedNotification.status, deletedNotification.timestamp, selectedEventId, selectedAttendeeId);
		    	
		    	eventMessageDB.close();
		    	
		    	updateDatabase(deletedNotification.notificationId, deletedNotification.status, mContext);
		    	
		    	deletedPos = -1;
		    	deletedNotification = null;
			}
		}
	}
	
	
	/**
	 * Keeps the first fully visible item in view when the layout manager is swapped. The cast
	 * works for both types because GridLayoutManager extends LinearLayoutManager. On the first
	 * call no layout manager is set yet, so the list scrolls to 0.
	 */
	public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (pushNotificationRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) pushNotificationRecyclerView.getLayoutManager())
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

        pushNotificationRecyclerView.setLayoutManager(mLayoutManager);
        pushNotificationRecyclerView.scrollToPosition(scrollPosition);
    }
	
	
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved so onCreateView restores the same layout type after the fragment is recreated.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }
	
	public void onStart() {
		super.onStart();
		// Each start reloads from the database and, with isInitial true, also asks the service for
		// fresh messages.
		attachAdapter(true);
	}
	
	public void onResume() {
		super.onResume();
		
		mTracker.setScreenName("NotificationMessageFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public void onDestroy() {
		super.onDestroy();
		closeDB();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
	}

	/**
	 * Scans the cursor from its first row for a row whose column 1 equals messageId, and returns
	 * column 0 of the first match as the row id, or -1. For example, rows (7,"a") and (9,"b") give
	 * 9 for "b" and -1 for "c".
	 */
	private int checkMessage(Cursor c, String messageId) {
    	int result = -1;
    	if (c.moveToFirst()) {
    		do {
    			if (c.getString(1).equals(messageId)) {
    				result = c.getInt(0);
    				break;
    			}
    		} while (c.moveToNext());
    	}
    	return result;
    }
	
	/**
	 * The service replies later with the GET_EVENT_MESSAGE broadcast that ResponseReceiver
	 * handles.
	 */
	private void requestEventMessage() {
		Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
		mLoginRequestIntent.setAction("com.quaverix.event.requestEventMessage");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(mLoginRequestIntent);
	}

	/**
	 * Creates and opens new adapters on each call and puts them in the static fields; earlier
	 * instances are closed first.
	 */
	private static void openDB(Context mContext) {
		if (eventMessageDB != null) {
			eventMessageDB.close();
		}
		if (eventDB != null) {
			eventDB.close();
		}
		eventMessageDB = new EventMessageDBAdapter(mContext);
		eventMessageDB.open();
		eventDB = new EventDBAdapter(mContext);
		eventDB.open();
	}

	private void closeDB() {
		eventMessageDB.close();
		eventDB.close();
	}

	private void onRefreshComplete() {
		pushNotificationSwipeRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * Rebuilds the list from local rows on every call. If isInitial is true and the event has no
	 * local rows, it shows progress and requests from the network instead of building an adapter.
	 * When isInitial is false, after a reply, an empty table still yields an empty adapter and the
	 * empty-list text, so the load-and-request cycle cannot repeat.
	 */
	private void attachAdapter(boolean isInitial) {
		
		pushNotificationObjs = new ArrayList<LocalVariable.pushNotificationObj>();
		
		openDB(mContext);
		Cursor eventMessageCursor = eventMessageDB.getMessageByEventId(selectedEventId);
		// The cursor is closed here because this branch never reaches the close further down.
		if (eventMessageCursor.getCount() == 0 && isInitial) {
			eventMessageCursor.close();
			if (LocalUtil.isNetworkAvailable(mContext)) {
				pushNotificationProgressView.setVisibility(View.VISIBLE);
				pushNotificationSwipeRefreshLayout.setRefreshing(true);
				requestEventMessage();
			} else {
				onRefreshComplete();
				Toast.makeText(
						mContext,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();	
			}
			
		} else {
			if (eventMessageCursor.moveToFirst()) {
	    		do {
	    			String messageId = eventMessageCursor.getString(1);
	    			String messageTitle = eventMessageCursor.getString(2);
	    			String messageContent = eventMessageCursor.getString(3);
	    			String messageStatus = eventMessageCursor.getString(4);
	    			String messageTimeStamp = eventMessageCursor.getString(5);
	    			
	    			// Rows whose status is "deleted", as a swipe sends it, are hidden.
	    			if (!messageStatus.equals("deleted")) {
	    				pushNotificationObjs.add(new LocalVariable.pushNotificationObj(messageId, 
	    						messageTitle, messageContent, messageStatus, messageTimeStamp));
	    			}
	    		} while (eventMessageCursor.moveToNext());
	    	}
			
			// The adapter is always replaced; an empty result also shows the empty-list text.
			if (pushNotificationObjs.size() > 0) {
				Collections.sort(pushNotificationObjs, new LocalVariable.pushNotificationObj.CompareTimeStamp(true));
				mAdapter = new PushNotificationAdapter(pushNotificationObjs);
				pushNotificationRecyclerView.setAdapter(mAdapter);
				textViewEmptyMessageList.setVisibility(View.GONE);
			} else {
				mAdapter = new PushNotificationAdapter(pushNotificationObjs);
				pushNotificationRecyclerView.setAdapter(mAdapter);
				textViewEmptyMessageList.setVisibility(View.VISIBLE);
			}
	    	
			eventMessageCursor.close();
			
			// Only the first load triggers a background request. A reply-driven call must not, or
			// each reply would start another request.
			if (isInitial) {
				requestEventMessage();
			}
			
		}
	}

	/**
	 * Marks the item at pos as read in memory, in the local table and, through updateDB, on the
	 * service, then redraws that row. It is public and static so no fragment instance is needed,
	 * but it relies on mAdapter having been set by attachAdapter.
	 */
	public static void updateAdapterStatus(int pos, Context mContext) {
		LocalVariable.pushNotificationObj getObj = PushNotificationAdapter.getObject(pos);
		getObj.status = "read";
		updateDB(getObj.notificationId, "read", mContext);
		PushNotificationAdapter.updateAdapter(pos, getObj);
		mAdapter.notifyItemChanged(pos);
	}

	/**
	 * Rewrites the whole row, keeping every column except status. The service is told only when
	 * the local update reports success. If no row exists for the id, nothing is written or sent.
	 */
	private static void updateDB(String notificationId, String notificationStatus, Context mContext) {
		openDB(mContext);
		Cursor messageCursor = eventMessageDB.getMessageByMessageId(notificationId);
		if (messageCursor.moveToFirst()) {
			long info_rowId = messageCursor.getLong(0);
			String message_id = messageCursor.getString(1);
			String message_title = messageCursor.getString(2);
			String message_content = messageCursor.getString(3);
			String message_time_stamp = messageCursor.getString(5);
			String message_event_id = messageCursor.getString(6);
			String message_attendee_id = messageCursor.getString(7);
			boolean successUpdate = eventMessageDB.updateMessageRow(info_rowId, message_id, message_title, message_content, notificationStatus, message_time_stamp, message_event_id, message_attendee_id);
			if (successUpdate) {
				updateDatabase(notificationId, notificationStatus, mContext);
			}
		}
		messageCursor.close();
	}

	/**
	 * One-way request to HttpRequestService carrying the message id and its new status.
	 */
	private static void updateDatabase(String notificationId, String status, Context mContext) {
		Intent mLoginRequestIntent = new Intent(mContext, HttpRequestService.class);
		mLoginRequestIntent.setAction("com.quaverix.event.updateEventMessage");
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventMessageId", notificationId);
        mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventMessageStatus", status);
        mContext.startService(mLoginRequestIntent);
	}
	
	private class ResponseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The reply must be JSON with a "data" array of objects that each have id, title,
			// content, status and timestamp. A missing field throws mid-loop, which leaves the
			// rows written so far and skips closing the cursor.
			if (intent.getAction().equals("quaverix.com.miceapp.GET_EVENT_MESSAGE")) {
				String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
				try {
					JSONObject resultObj = new JSONObject(result);
					try {
						JSONArray dataArray = resultObj.getJSONArray("data");
						// An empty array leaves the local rows untouched. Otherwise all rows of
						// the attendee are removed first, then each message is inserted or
						// updated.
						if (dataArray.length() >0) {
							openDB(mContext);
							eventMessageDB.deleteMessageRowByAttendeeId(selectedAttendeeId);
							Cursor messageCursor = eventMessageDB
									.getAllMessageRows();
							for (int i = 0; i < dataArray.length(); i++) {
								String messageId = dataArray.getJSONObject(i).getString("id");
								String messageTitle = dataArray.getJSONObject(i).getString("title");
								String messageContent = dataArray.getJSONObject(i).getString("content");
								String messageStatus = dataArray.getJSONObject(i).getString("status");
								String messageTimeStamp = dataArray.getJSONObject(i).getString("timestamp");
								
								int checkMessageResult = checkMessage(messageCursor, messageId);
								
								
 								if (checkMessageResult == -1) {
									eventMessageDB.insertMessageRow(messageId, messageTitle, messageContent, messageStatus, messageTimeStamp, selectedEventId,selectedAttendeeId);
								} else {
									eventMessageDB.updateMessageRow(checkMessageResult, messageId, messageTitle, messageContent, messageStatus, messageTimeStamp, selectedEventId,selectedAttendeeId);
								}
									
							}
							
							messageCursor.close();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Runs after both success and parse failure, so the list always reloads from the
				// table and the spinner stops.
				pushNotificationProgressView.setVisibility(View.INVISIBLE);
				attachAdapter(false);
				onRefreshComplete();			
				
			} else if (intent.getAction().equals("quaverix.com.miceapp.UPDATE_EVENT_MESSAGE")) {
			}
		}
		
	}
	
	/**
	 * Deletes the local row found by message id, using column 0 as the row id, and reports
	 * "deleted" to the service. If no local row matches, the service is not told.
	 */
	private void deleteNotificationMessage(LocalVariable.pushNotificationObj pushNotificationObj) {
		String itemId = pushNotificationObj.notificationId;

    	openDB(mContext);
    	Cursor eventMessageCursor = eventMessageDB.getMessageByMessageId(itemId);
    	if (eventMessageCursor.moveToFirst()) {
    		eventMessageDB.deleteMessageRow(eventMessageCursor.getLong(0));
    		updateDatabase(itemId, "deleted", mContext);
    	}
    	eventMessageCursor.close();	
    	
	}
}
