/*
 * Watches beacon regions loaded from the local beacon table and posts rate-limited notifications
 * when the device enters a matching region. It also reports region entry and exit to a background
 * HTTP service. Create must run first: it rebuilds the parallel regions and beaconObjs lists
 * through registerRegions, registers a local broadcast receiver, replaces any earlier
 * BeaconManager, installs the monitoring listener and starts monitoring once the service connects.
 * On entry the listener finds the matching beaconObj, checks its status, push cap and interval,
 * then calls postNotificationIntent and updateNotificationSendTime to store the new send time and
 * count. All state is static and shared, and stop ends monitoring and unregisters the receiver.
 */
package com.quaverix.rcog.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.activity.BeaconsActivity;
import com.quaverix.rcog.activity.EventDetailActivity;
import com.quaverix.rcog.activity.EventListActivity;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.IBeaconsDBAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so the process holds one monitoring session at a time and each Create
 * call replaces it.
 */
public class EstimoteManager {

	/**
	 * Set by Create and used by the database adapters, notification building and startService, so
	 * the public helpers below need Create to have run first.
	 */
	private static Context currentContext;
	/**
	 * Create disconnects the previous manager before replacing it, so only the newest listener
	 * keeps receiving region events.
	 */
	private static BeaconManager beaconManager;

	/**
	 * Filled by registerRegions, which adds one Region and one beaconObj for each monitored row;
	 * the listener searches beaconObjs by UUID, major and minor to find the data for a region.
	 */
	private static ArrayList<Region> regions = new ArrayList<Region>();
	private static ArrayList<LocalVariable.beaconObj> beaconObjs = new ArrayList<LocalVariable.beaconObj>();

	private static NotificationManager notificationManager;

	static int notificationCount = 0;

	/**
	 * Sent to the HTTP service as the motion_state extra on region entry and exit.
	 */
	static final String beaconsMotionInside = "inside";
	static final String beaconsMotionOutside = "outside";

	/**
	 * Kept static so that a later Create or stop can unregister this same instance.
	 */
	static ResponseReceiver mResponseReceiver;
	static IntentFilter mUpdateBeaconStatusIntentFilter;

	/**
	 * Steps run in order: load regions, swap the broadcast receiver, then build and connect a new
	 * BeaconManager. An exception from registerRegions leaves Create before the manager is
	 * touched, while later exceptions are caught without action.
	 */
	public static void Create(NotificationManager notificationMngr, final Context context, Intent in) {

		// The lists are recreated before loading, so calling Create again does not duplicate
		// regions or beacon entries.
		regions = new ArrayList<Region>();
		beaconObjs = new ArrayList<LocalVariable.beaconObj>();

		registerRegions(context);

		mUpdateBeaconStatusIntentFilter = new IntentFilter("com.quaverix.event.UPDATE_BEACONS_STATUS");
		// Unregistering the old receiver first keeps repeated Create calls from leaving several
		// receivers registered for the same action.
		if (mResponseReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(mResponseReceiver);
		}
		mResponseReceiver = new ResponseReceiver();

		LocalBroadcastManager.getInstance(context).registerReceiver(mResponseReceiver, mUpdateBeaconStatusIntentFilter);

		try {

			notificationManager = notificationMngr;

			currentContext = context;

			if (beaconManager != null) {
				beaconManager.disconnect();
			}
			beaconManager = new BeaconManager(currentContext);
			// Background scans last one second with no wait between them.
			beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);

			beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
				@Override
				public void onEnteredRegion(Region region, List<com.estimote.sdk.Beacon> list) {
					region.getIdentifier();
					// Only regions built from non-main beacons carry a minor; they are matched
					// exactly on UUID, major and minor. The stored UUID is lowercased because
					// UUID.toString produces lowercase hex.
					if (region.getMinor() != null) {
						String regionUUID = region.getProximityUUID().toString();
						String regionMajor = region.getMajor().toString();
						String regionMinor = region.getMinor().toString();

						for (int i = 0; i < beaconObjs.size(); i++) {
							String beaconUUID = beaconObjs.get(i).beacon_uuid.toLowerCase();
							String beaconMajor = beaconObjs.get(i).beacon_major;
							String beaconMinor = beaconObjs.get(i).beaco_minor;

							String beaconTitle = beaconObjs.get(i).beacon_notify_title;
							String beaconDescription = beaconObjs.get(i).beacon_notify_detail;
							String beaconAction = beaconObjs.get(i).beacon_notify_action;
							String notificationId = beaconObjs.get(i).beacon_notify_id;

							String attendeeId = beaconObjs.get(i).attendee_id;
							String attendeeFullName = beaconObjs.get(i).attendee_fullname;

							String beaconId = beaconObjs.get(i).beacon_id;
							Long messageSentTime = beaconObjs.get(i).messageSendTime;

							String status = beaconObjs.get(i).status;
							String interval = beaconObjs.get(i).interval;
							String intervalType = beaconObjs.get(i).intervalType;

							String totalNumberToPush = beaconObjs.get(i).totalToPush;
							String totalNumberHasPushed = beaconObjs.get(i).totalHashPushed;
							String eventId = beaconObjs.get(i).eventId;

							// Only the first beaconObj matching the region is handled; the break
							// below stops the search.
							if (beaconUUID.equals(regionUUID) && beaconMajor.equals(regionMajor) && beaconMinor.equals(regionMinor)) {
								// The stored text "null" marks a beacon with no notification, so
								// its entry is still reported but nothing is posted.
								if (!notificationId.equals("null")) {

									if (status.equals("enable")) {

										// A cap of 0 means unlimited pushes; otherwise a push is
										// allowed while the count is below the cap. For example,
										// cap 3 with 2 pushed posts, and with 3 pushed it skips.
										if (Integer.parseInt(totalNumberToPush) == 0 || (Integer.parseInt(totalNumberToPush)) > (Integer.parseInt(totalNumberHasPushed))) {
											Long timeInMimis = System.currentTimeMillis();

											// The interval is scaled by its unit; any unit other
											// than hour or minute leaves the raw number as
											// milliseconds. For example, "2" with "hour" gives
											// 7,200,000 ms.
											Long intervalInMiliSec = Long.parseLong(interval);

											if (intervalType.equals("hour")) {
												intervalInMiliSec = intervalInMiliSec * 60 * 60 * 1000;
											} else if (intervalType.equals("minute")) {
												intervalInMiliSec = intervalInMiliSec * 60 * 1000;
											}

											// The elapsed time must be strictly greater than the
											// interval. A stored send time of 0 lets the first
											// entry through for any interval shorter than the
											// current epoch time.
											if ((timeInMimis) - messageSentTime > (intervalInMiliSec)) {
												postNotificationIntent(beaconTitle, beaconDescription, beaconAction, notificationId, attendeeFullName, eventId, currentContext);
												updateNotificationSendTime(beaconId, timeInMimis, (int)Integer.parseInt(totalNumberHasPushed));
												// The in-memory send time and count are updated
												// too, so later entries this session see them
												// without rereading the database.
												beaconObjs.get(i).messageSendTime = timeInMimis;
												beaconObjs.get(i).totalHashPushed = String.valueOf(Integer.parseInt(totalNumberHasPushed) + 1);
											}
										}
									}
								}
								// Entry is reported for every matched beacon, whether or not a
								// notification went out.
								updateIbeaconsStatistic(beaconsMotionInside, beaconId, attendeeId);
								break;
							}
						}

					} else {
						// Region without minor: match beacons by UUID only
						String regionUUID = region.getProximityUUID().toString();

						// This branch matches on UUID alone and also needs the stored minor to be
						// the text "null"; it reports no entry statistic.
						for (int i = 0; i < beaconObjs.size(); i++) {
							String beaconUUID = beaconObjs.get(i).beacon_uuid.toLowerCase();
							String beaconMinor = beaconObjs.get(i).beaco_minor;

							String beaconTitle = beaconObjs.get(i).beacon_notify_title;
							String beaconDescription = beaconObjs.get(i).beacon_notify_detail;
							String beaconAction = beaconObjs.get(i).beacon_notify_action;
							String notificationId = beaconObjs.get(i).beacon_notify_id;

							String attendeeId = beaconObjs.get(i).attendee_id;
							String attendeeFullName = beaconObjs.get(i).attendee_fullname;

							String beaconId = beaconObjs.get(i).beacon_id;
							Long messageSentTime = beaconObjs.get(i).messageSendTime;

							String status = beaconObjs.get(i).status;
							String interval = beaconObjs.get(i).interval;
							String intervalType = beaconObjs.get(i).intervalType;
							String totalNumberToPush = beaconObjs.get(i).totalToPush;
							String totalNumberHasPushed = beaconObjs.get(i).totalHashPushed;
							String eventId = beaconObjs.get(i).eventId;

							if (beaconUUID.equals(regionUUID) && beaconMinor.equals("null")) {
								if (!notificationId.equals("null")) {
									if (status.equals("enable")) {

										if (Integer.parseInt(totalNumberToPush) == 0 || Integer.parseInt(totalNumberToPush) > Integer.parseInt(totalNumberHasPushed)) {
											Long timeInMimis = System.currentTimeMillis();

											Long intervalInMiliSec = Long.parseLong(interval);
											if (intervalType.equals("hour")) {
												intervalInMiliSec = intervalInMiliSec * 60 * 60 * 1000;
											} else if (intervalType.equals("minute")) {
												intervalInMiliSec = intervalInMiliSec * 60 * 1000;
											}

											if ((timeInMimis) - messageSentTime > (intervalInMiliSec)) {
												// Uses the Context passed to Create; the exact-match
												// branch passes currentContext, which Create sets to
												// the same value.
												postNotificationIntent(beaconTitle, beaconDescription, beaconAction, notificationId, attendeeFullName, eventId, context);
												updateNotificationSendTime(beaconId, timeInMimis, Integer.parseInt(totalNumberHasPushed));
												beaconObjs.get(i).messageSendTime = timeInMimis;
												beaconObjs.get(i).totalHashPushed = String.valueOf(Integer.parseInt(totalNumberHasPushed) + 1);
											}
										}
									}

								}
								break;
							}
						}
					}

				}

				@Override
				public void onExitedRegion(Region region) {
					// Only regions with a minor report exit; UUID-only regions produce no exit
					// statistic.
					if (region.getMinor() != null) {
						String regionUUID = region.getProximityUUID().toString();
						String regionMajor = region.getMajor().toString();
						String regionMinor = region.getMinor().toString();

						for (int i = 0; i < beaconObjs.size(); i++) {
							String beaconUUID = beaconObjs.get(i).beacon_uuid.toLowerCase();
							String beaconMajor = beaconObjs.get(i).beacon_major;
							String beaconMinor = beaconObjs.get(i).beaco_minor;

							String beacon_notify_title = beaconObjs.get(i).beacon_notify_title;
							String beacon_notify_detail = beaconObjs.get(i).beacon_notify_detail;
							String beacon_notify_action = beaconObjs.get(i).beacon_notify_action;
							String beacon_notify_id = beaconObjs.get(i).beacon_notify_id;

							String attendeeId = beaconObjs.get(i).attendee_id;
							String attendee_fullname = beaconObjs.get(i).attendee_fullname;
							String beaconId = beaconObjs.get(i).beacon_id;
							if (beaconUUID.equals(regionUUID) && beaconMajor.equals(regionMajor) && beaconMinor.equals(regionMinor)) {
								updateIbeaconsStatistic(beaconsMotionOutside, beaconId, attendeeId);
								break;
							}

						}

					}

				}
			});

			// Connecting is asynchronous, so monitoring starts in the ready callback. It reads the
			// regions list at that moment, not when connect was called.
			beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
				@Override
				public void onServiceReady() {
					try {
						for (int i = 0; i < regions.size(); i++) {
							beaconManager.startMonitoring(regions.get(i));
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * Looks up the event row by eventId; when there is none, nothing is posted and only the cursor
	 * and database are closed. Otherwise it saves the event and attendee ids to shared
	 * preferences, then posts a notification whose tap target depends on the action.
	 * notificationId must parse as an int.
	 */
	public static void postNotificationIntent(String title, String msg, String action, String notificationId, String attendeeFullName, String eventId, Context mContext) {

		// The database uses currentContext while preferences and the notification service use
		// mContext, so both must be non-null.
		EventDBAdapter eventDB = new EventDBAdapter(currentContext);
		eventDB.open();

		Cursor eventCursor = eventDB.getRowByEventId(eventId);

		String themeColor;
		String backgroundImage;
		String eventTitle;
		String eventIconURL;
		String eventStartTime;
		String eventEndTime;
		String eventVenue;
		String eventBanner;
		String eventAttendeeCode;
		String eventAttendeeFirstName;
		String eventAttendeeMiddleName;
		String eventAttendeeLastName;
		String eventAttendeeId;
		String eventHomePage;
		String eventWebSite;
		String attendeeId;

		if (eventCursor.moveToFirst()) {
			themeColor = eventCursor.getString(30);// theme_color
			backgroundImage = eventCursor.getString(31);// background_image
			eventTitle = eventCursor.getString(4);
			eventIconURL = eventCursor.getString(8);
			eventStartTime = eventCursor.getString(6);
			eventEndTime = eventCursor.getString(7);
			eventVenue = eventCursor.getString(5);
			eventBanner = eventCursor.getString(9);
			eventAttendeeCode = eventCursor.getString(18);// attendee_code
			eventAttendeeFirstName = eventCursor.getString(11);// attendee_firstname
			eventAttendeeMiddleName = eventCursor.getString(12);// middlename
			eventAttendeeLastName = eventCursor.getString(13);// lastname
			eventAttendeeId = eventCursor.getString(10);// attendee_id
			eventHomePage = eventCursor.getString(20);// home_page
			eventWebSite = eventCursor.getString(21);// event_website
			attendeeId = eventCursor.getString(10);// attendee_id

			// A missing theme or background is sent as the text "null", matching how other absent
			// values are stored.
			if (themeColor == null) themeColor = "null";
			if (backgroundImage == null) backgroundImage = "null";

			// The preference file name and the key are the same string resource.
			SharedPreferences shpreselectedEventId = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
			SharedPreferences.Editor editorEventId = shpreselectedEventId.edit();
			editorEventId.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId);
			editorEventId.apply();

			SharedPreferences shprepref = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE);
			SharedPreferences.Editor editA = shprepref.edit();
			editA.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), eventAttendeeId);
			editA.apply();

			Bundle b = new Bundle();
			// The bundle maps the notification id to its action; it reaches BeaconsActivity
			// through getPendingIntent.
			b.putString(notificationId, action);

			// For example, name Ann, title Welcome and message Booth open give "Hi,
			// Ann\nWelcome\nBooth open".
			String msg2 = "Hi, " + attendeeFullName + "\n" + title + "\n" + msg;

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(currentContext).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setContentText(msg2).setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

			NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
			inboxStyle.setBigContentTitle(title);
			inboxStyle.bigText(msg2);

			mBuilder.setStyle(inboxStyle);

			mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			mBuilder.setAutoCancel(true);
			Intent resultIntent = new Intent(mContext, com.quaverix.rcog.activity.EventDetailActivity.class);
			resultIntent.putExtra("com.quaverix.event.selectedEventId", eventId);
			resultIntent.putExtra("com.quaverix.event.selectedEventTitle", eventTitle);
			resultIntent.putExtra("com.quaverix.event.selectedEventIconURL", eventIconURL);
			resultIntent.putExtra("com.quaverix.event.selectedEventStartTime", eventStartTime);
			resultIntent.putExtra("com.quaverix.event.selectedEventEndTime", eventEndTime);
			resultIntent.putExtra("com.quaverix.event.selectedEventVenue", eventVenue);
			resultIntent.putExtra("com.quaverix.event.selectedEventBanner", eventBanner);
			resultIntent.putExtra("com.quaverix.event.selectedFunctionPage", "0");
			resultIntent.putExtra("attendeeCode", eventAttendeeCode);
			resultIntent.putExtra("firstName", eventAttendeeFirstName);
			resultIntent.putExtra("middleName", eventAttendeeMiddleName);
			resultIntent.putExtra("lastName", eventAttendeeLastName);
			resultIntent.putExtra("home_page", eventHomePage);
			resultIntent.putExtra("event_website", eventWebSite);
			resultIntent.putExtra("attendee_id", attendeeId);
			resultIntent.putExtra("event_theme_color", themeColor);
			resultIntent.putExtra("eevnt_background_image", backgroundImage);

			// The list activity is placed beneath the detail activity, so going back from the
			// detail screen lands on the event list.
			Intent parentIntent = new Intent(mContext, com.quaverix.rcog.activity.EventListActivity.class);

			// Prepare parent stack
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

			stackBuilder.addNextIntent(parentIntent);
			stackBuilder.addNextIntent(resultIntent);

			// With an action, a tap opens BeaconsActivity with the action bundle; with the text
			// "null", it opens the event detail screen on top of the list.
			if (!action.equals("null")) {
				mBuilder.setContentIntent(getPendingIntent(b, Integer.parseInt(notificationId)));
			} else {
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
				mBuilder.setContentIntent(resultPendingIntent);
				// This second call, with the notification id as request code, replaces the pending
				// intent built just above, so only that code is attached. FLAG_UPDATE_CURRENT
				// overwrites extras only of notifications sharing an id.
				resultPendingIntent = stackBuilder.getPendingIntent(Integer.parseInt(notificationId), PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
			}

			mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			mBuilder.setAutoCancel(true);

			NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
			// The notification id is also the posting id, so a later post for the same beacon
			// replaces the earlier notification instead of adding one.
			mNotificationManager.notify(Integer.parseInt(notificationId), mBuilder.build());
		}

		eventCursor.close();
		eventDB.close();

	}

	/**
	 * The request code is the notification id, so different ids keep separate pending intents.
	 * FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same code. The id is also
	 * passed as text under BeaconKey.
	 */
	private static PendingIntent getPendingIntent(Bundle b, int rc) {
		Intent intent = new Intent(currentContext, BeaconsActivity.class);
		intent.putExtras(b);
		intent.putExtra("com.quaverix.event.BeaconKey", String.valueOf(rc));
		return PendingIntent.getActivity(currentContext, rc, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Manager errors are caught, including a null beaconManager when Create never ran, so receiver
	 * unregistration still runs. The receiver is only unregistered when mContext is non-null.
	 */
	public static void stop(Context mContext) {
		try {
			for (int i = 0; i < regions.size(); i++) {
				Region r = regions.get(i);
				beaconManager.stopMonitoring(r);
			}
			beaconManager.disconnect();
		} catch (Exception ex) {
		}

		if (mContext != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
		}
	}

	/**
	 * Reads every beacon row by fixed column index and keeps only rows whose need_monitoring text
	 * is "true". Each kept row adds a Region whose identifier is the beacon id, plus its
	 * beaconObj.
	 */
	private static void registerRegions(Context context) {
		IBeaconsDBAdapter beaconDB = new IBeaconsDBAdapter(context);
		beaconDB.open();
		Cursor beaconCursor = beaconDB.getAllBeaconRows();

		String beacon_id;
		String need_monitoring;
		String required_distance;
		String beacon_type;
		String uuid;
		String major;
		String minor;
		String beacon_co_x;
		String beacon_co_y;
		String notify_id;
		String notify_title;
		String notify_message;
		String notify_action;

		String attendeeId;
		String attendeeFullName;

		long lastMessageSentTime;

		String beaconStatus;
		String totalMessageToPush;
		String pushedMessage;
		String intervalType;
		String interval;

		String beaconEventId;

		try {
		if (beaconCursor.moveToFirst()) {
			do {
				beacon_id = beaconCursor.getString(2);
				need_monitoring = beaconCursor.getString(3);
				required_distance = beaconCursor.getString(4);
				beacon_type = beaconCursor.getString(5);
				uuid = beaconCursor.getString(6);
				major = beaconCursor.getString(7);
				minor = beaconCursor.getString(8);
				beacon_co_x = beaconCursor.getString(9);
				beacon_co_y = beaconCursor.getString(10);
				notify_id = beaconCursor.getString(11);
				notify_title = beaconCursor.getString(12);
				notify_message = beaconCursor.getString(13);
				notify_action = beaconCursor.getString(14);
				attendeeId = beaconCursor.getString(15);
				attendeeFullName = beaconCursor.getString(16);
				lastMessageSentTime = beaconCursor.getLong(17);
				beaconStatus = beaconCursor.getString(18);
				totalMessageToPush = beaconCursor.getString(19);
				// Interval is read from column 21 and interval type from column 20, and they are
				// passed to beaconObj in that order.
				interval = beaconCursor.getString(21);
				intervalType = beaconCursor.getString(20);
				pushedMessage = beaconCursor.getString(22);
				beaconEventId = beaconCursor.getString(1);
				if (need_monitoring.equals("true")) {
					// Non-main beacons need numeric major and minor; Integer.parseInt throws on
					// the text "null", and the exception leaves Create.
					if (!beacon_type.equals("mainBeacon")) {
						regions.add(new Region(beacon_id, UUID.fromString(uuid), Integer.valueOf(Integer.parseInt(major)), Integer.valueOf(Integer.parseInt(minor))));
					} else {
						// A main beacon may monitor by UUID and major, or by UUID alone when major
						// is the text "null"; in both cases the minor is null, which routes
						// entries to the UUID-only branch.
						if (!major.equals("null")) {
							regions.add(new Region(beacon_id, UUID.fromString(uuid), Integer.valueOf(Integer.parseInt(major)), null));
						} else {
							regions.add(new Region(beacon_id, UUID.fromString(uuid), null, null));
						}
					}

					// Added after the region so both lists stay aligned, one entry per monitored
					// row.
					beaconObjs.add(new LocalVariable.beaconObj(beacon_id, need_monitoring, required_distance, beacon_type, uuid, major, minor, beacon_co_x, beacon_co_y, notify_id, notify_title, notify_message, notify_action, attendeeId, attendeeFullName, lastMessageSentTime, beaconStatus, totalMessageToPush, interval, intervalType, pushedMessage, beaconEventId));
				}
			} while (beaconCursor.moveToNext());
		}

		} finally {
			// Closing here runs even when parsing throws, so a bad row does not leave the cursor
			// or database open.
			beaconCursor.close();
			beaconDB.close();
		}
	}

	/**
	 * Hands entry or exit to HttpRequestService with the beacon id, attendee id and motion state;
	 * needs currentContext from Create.
	 */
	public static void updateIbeaconsStatistic(String beaconMotion, String beaconId, String attendeeId) {
		Intent mUpdateBeaconStatusIntent = new Intent(currentContext, HttpRequestService.class);
		mUpdateBeaconStatusIntent.setAction("com.quaverix.event.UPDATE_BEACONS_STATUS");
		mUpdateBeaconStatusIntent.putExtra("beacon_id", beaconId);
		mUpdateBeaconStatusIntent.putExtra("event_attendee_id", attendeeId);
		mUpdateBeaconStatusIntent.putExtra("motion_state", beaconMotion);

		currentContext.startService(mUpdateBeaconStatusIntent);
	}

	/**
	 * Finds the row id for the beacon, then stores the send time and a push count one higher than
	 * given. For example, timeHasPushed 2 stores "3". When no row matches, -1 is passed to both
	 * updates.
	 */
	public static void updateNotificationSendTime(String selectedBeaconId, Long sendTime, int timeHasPushed) {
		IBeaconsDBAdapter iBeaconsDBAdapter = new IBeaconsDBAdapter(currentContext);
		iBeaconsDBAdapter.open();

		Cursor beaconCursor = iBeaconsDBAdapter.getBeaconRowByBeaconId(selectedBeaconId);

		int checkBeaconsResult = checkBeacons(beaconCursor, selectedBeaconId);

		iBeaconsDBAdapter.updateBeaconRowSentTime(checkBeaconsResult, sendTime);
		int current = timeHasPushed + 1;
		String totalHasPushed = String.valueOf(current);
		iBeaconsDBAdapter.updatePushedTime(checkBeaconsResult, totalHasPushed);

		beaconCursor.close();
		iBeaconsDBAdapter.close();
	}

	/**
	 * Walks the cursor and returns column 0 of the first row whose column 2 equals beaconsId, or
	 * -1 when the cursor is empty or nothing matches.
	 */
	private static int checkBeacons(Cursor beaconCursor, String beaconsId) {
		int rowId = -1;
		if (beaconCursor.moveToFirst()) {
			do {
				String beaconsIdFromDb = beaconCursor.getString(2);
				if (beaconsIdFromDb.equals(beaconsId)) {
					return beaconCursor.getInt(0);
				}
			} while (beaconCursor.moveToNext());
		}
		return rowId;
	}

	/**
	 * Registered in Create for the beacon status action; onReceive checks the action again before
	 * reading the result extra.
	 */
	private static class ResponseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.quaverix.event.UPDATE_BEACONS_STATUS")) {
				intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
			}
		}
	}

}
