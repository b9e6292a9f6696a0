/*
 * Receives push intents on a background worker, keeps only those whose notification_source extra
 * matches the app's push key, and for the format without a message_type turns the payload into a
 * system notification about a stored event. onHandleIntent sets the context, opens the event
 * database adapter, then sends the extras to a notification builder based on message_type. Each
 * builder looks up the event row by id, saves the event and attendee ids to shared preferences,
 * and builds a back stack of event list then event detail that carries the row's fields as extras.
 * Each builder posts with id 1, so a new notification replaces the previous one.
 */
package com.quaverix.rcog.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quaverix.rcog.R;
import com.quaverix.rcog.activity.EventDetailActivity;
import com.quaverix.rcog.activity.EventListActivity;
import com.quaverix.rcog.storage.EventDBAdapter;

/**
 * IntentService runs onHandleIntent on a single worker thread, one queued intent at a time, so the
 * fields below are not touched by two intents at once.
 */
public class GCMMessageHandler extends IntentService {


    public static final int MESSAGE_NOTIFICATION_ID = 435345;
    /**
     * Set at the start of each onHandleIntent call; openDB and the preference writes read it, so
     * it must be assigned before either runs.
     */
    private Context mContext;
    private int messageNumber = 0;
    /**
     * Opened by openDB for every handled intent and queried by the notification builders through
     * getRowByEventId.
     */
    EventDBAdapter eventDB;

    public GCMMessageHandler() {
        // The string passed to super names the service's worker thread.
        super("GcmMessageHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Must come before openDB, which builds the adapter from this context.
        mContext = getApplicationContext();

        // The database is opened before any extras are read, so every branch below can query
        // eventDB.
        openDB();



        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);
        String notifykey = extras.getString("notification_source");

        // Intents with no notification_source, or with a different one, skip all handling and go
        // straight to completing the wakeful intent.
        if(notifykey != null) {
            if (notifykey.equals("com.quaverix.rcog.push_notification")) {

                String notification_type = extras.getString("message_type");

                // A missing message_type marks the title/body format, whose event id key is
                // "eventId"; the typed format below uses "event_id" instead.
                if(notification_type == null){

                    String notiTitle = extras.getString("title");
                    String notiMessage = extras.getString("body");

                    String event_id = extras.getString("eventId");
                    String b_type = extras.getString("type");
                    String profile_status = extras.getString("status");

                    // The notification text is built from the stored event row and the type/status
                    // pair, not from the title or body passed here.
                    createNotification(notiTitle,notiMessage, event_id,b_type,profile_status);
                }else {

                    if (notification_type.equals("notification")) {

                        String eventId = extras.getString("event_id");
                        String message = extras.getString("message");
                        createNotificationFromMessage(message, eventId);

                    } else if (notification_type.equals("updateData")) {

                        String eventId = extras.getString("event_id");
                        String message = extras.getString("message");

                        updateDataFromMessage(message, eventId);
                    }
                }
            }
        }
        // Reached for every intent, whether or not notification_source was present or matched the
        // push key above.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void updateDataFromMessage(String message,String envetId){

    }
    private void createNotificationFromMessage(String message,String envetId){

    }
    /**
     * Builds the same notification as the five-argument version but always targets function page
     * "12" with the default message text.
     */
    private void createNotification(String message,String subMessage,String eventId) {

        int notifyId = 1;
        messageNumber++;
        String eventFunctionPage= "12";
        // eventId must be non-null; an empty id or the literal text "null" returns before any
        // database read.
        if(eventId.equals("null") || eventId.equals("")){
            return;
        }
        // When no row matches, moveToFirst returns false and nothing is posted.
        Cursor results = eventDB.getRowByEventId(eventId);

        if(results.moveToFirst()) {


            // Columns are read by fixed index, so these numbers must follow EventDBAdapter's
            // column order; index 10 feeds both eventAttendeeId and attendeeId.
            String theme = results.getString(30);
            String background = results.getString(31);
            String eventTitle = results.getString(4);
            String eventIconURL = results.getString(8);
            String eventStartTime = results.getString(6);
            String eventEndTime =results.getString(7);
            String eventVenue =results.getString(5);
            String eventBanner =results.getString(9);


            String eventAttendeeCode =results.getString(18);
            String eventAttendeeFirstName =results.getString(11);
            String eventAttendeeMiddleName =results.getString(12);
            String eventAttendeeLastName =results.getString(13);
            String eventAttendeeId =results.getString(10);

            String eventHomePage =results.getString(20);
            String eventWebSite =results.getString(21);
            String attendeeId=results.getString(10);

            // A null theme or background is replaced with the text "null", so the detail activity
            // receives a string in place of a null extra.
            String event_theme_color = theme,event_background_image=background;
            if (event_theme_color == null)
                event_theme_color = "null";
            if (event_background_image == null)
                event_background_image = "null";

            // The preferences file and the key inside it are named by the same resource string;
            // apply writes the value asynchronously.
            SharedPreferences eventPref = mContext.getSharedPreferences(
                    mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor eventPrefEd = eventPref.edit();
            eventPrefEd.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),
                    eventId);
            eventPrefEd.apply();


            // Stores the attendee id from column 10 the same way, in a separate file named by its
            // own key string.
            SharedPreferences eventPref2 = mContext.getSharedPreferences(
                    mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor eventPrefEd2 = eventPref2.edit();
            eventPrefEd2.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),
                    eventAttendeeId);
            eventPrefEd2.apply();


            Context context = getApplicationContext();
            //Creates the notification to be displayed
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context);
            //Sets the title, text and icon of the notification
            mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(eventTitle)
                    .setContentText(eventTitle+" "+getResources().getString(R.string.default_notification_message))
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

            //Creates the intent needed to show the notification
            Intent resultIntent = new Intent(this, EventDetailActivity.class);

            // These extra keys must match exactly what EventDetailActivity reads, including the
            // spelling of each key.
            resultIntent.putExtra("com.quaverix.event.selectedEventId", eventId);
            resultIntent.putExtra("com.quaverix.event.selectedEventTitle", eventTitle);
            resultIntent.putExtra("com.quaverix.event.selectedEventIconURL", eventIconURL);
            resultIntent.putExtra("com.quaverix.event.selectedEventStartTime", eventStartTime);
            resultIntent.putExtra("com.quaverix.event.selectedEventEndTime", eventEndTime);
            resultIntent.putExtra("com.quaverix.event.selectedEventVenue", eventVenue);
            resultIntent.putExtra("com.quaverix.event.selectedEventBanner", eventBanner);
            resultIntent.putExtra("com.quaverix.event.selectedFunctionPage", eventFunctionPage);

            resultIntent.putExtra("attendeeCode", eventAttendeeCode);
            resultIntent.putExtra("firstName", eventAttendeeFirstName);
            resultIntent.putExtra("middleName", eventAttendeeMiddleName);
            resultIntent.putExtra("lastName", eventAttendeeLastName);
            resultIntent.putExtra("home_page", eventHomePage);
            resultIntent.putExtra("event_website", eventWebSite);
            resultIntent.putExtra("attendee_id", attendeeId);
            resultIntent.putExtra("event_theme_color", event_theme_color);
            resultIntent.putExtra("eevnt_background_image", event_background_image);


            Intent parentIntent = new Intent(this, EventListActivity.class);


            // Adding the list intent before the detail intent puts EventListActivity under
            // EventDetailActivity, so Back from the detail screen returns to the list.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(parentIntent);
            stackBuilder.addNextIntent(resultIntent);


            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras
            // instead of keeping the old ones.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);


            // The second setContentIntent replaces the first, so tapping opens the PendingIntent
            // with request code 1.
            resultPendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
            // Content Intent.
            mBuilder.setContentIntent(resultPendingIntent);


            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            // Auto-cancel removes the notification when the user taps it.
            mBuilder.setAutoCancel(true);


            //Fires off the notification
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // With the fixed id 1, posting again replaces any notification this service showed
            // earlier.
            mNotificationManager.notify(notifyId, mBuilder.build());
        }


    }

    /**
     * Chooses the function page and message text from type and status. For example, type
     * "match_making" with status "reject" gives page "11" and the reject text, while type "news"
     * gives page "12" and the text "<event title> " followed by the default message.
     */
    private void createNotification(String message,String subMessage,String eventId,String type,String status) {

        int notifyId = 1;
        messageNumber++;
        String eventFunctionPage= "12";

        // Calling equals on the literal means a null type does not throw and simply keeps page
        // "12".
        if("match_making".equals(type)){
            eventFunctionPage = "11";
        }

        // A non-null eventId is required here as well; an empty or "null" id posts nothing.
        if(eventId.equals("null") || eventId.equals("")){
            return;
        }
        Cursor results = eventDB.getRowByEventId(eventId);

        // The same column layout as the three-argument builder is assumed; a missing row skips
        // straight to closing the cursor.
        if(results.moveToFirst()) {


            String theme = results.getString(30);
            String background = results.getString(31);
            String eventTitle = results.getString(4);
            String eventIconURL = results.getString(8);
            String eventStartTime = results.getString(6);
            String eventEndTime =results.getString(7);
            String eventVenue =results.getString(5);
            String eventBanner =results.getString(9);


            String eventAttendeeCode =results.getString(18);
            String eventAttendeeFirstName =results.getString(11);
            String eventAttendeeMiddleName =results.getString(12);
            String eventAttendeeLastName =results.getString(13);
            String eventAttendeeId =results.getString(10);

            String eventHomePage =results.getString(20);
            String eventWebSite =results.getString(21);
            String attendeeId=results.getString(10);

            // Null theme and background values become the text "null" before they are put into the
            // detail intent.
            String event_theme_color = theme,event_background_image=background;
            if (event_theme_color == null)
                event_theme_color = "null";
            if (event_background_image == null)
                event_background_image = "null";

            // The selected event and attendee ids are saved before the notification is shown, in
            // the same two preference files as the other builder.
            SharedPreferences eventPref = mContext.getSharedPreferences(
                    mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor eventPrefEd = eventPref.edit();
            eventPrefEd.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),
                    eventId);
            eventPrefEd.apply();


            SharedPreferences eventPref2 = mContext.getSharedPreferences(
                    mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor eventPrefEd2 = eventPref2.edit();
            eventPrefEd2.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),
                    eventAttendeeId);
            eventPrefEd2.apply();


            Context context = getApplicationContext();
            //Creates the notification to be displayed
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context);
            //Sets the title, text and icon of the notification
            if(eventFunctionPage == "12") {

                mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(eventTitle)
                        .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            }else if(eventFunctionPage == "11"){

                // status must be non-null on the match_making path; any value other than the four
                // handled here gets the default event message.
                if(status.equals("accept")){
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(eventTitle)
                            .setContentText(getResources().getString(R.string.match_making_notification_message_approve))
                            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                }else if(status.equals("reject")){
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(eventTitle)
                            .setContentText(getResources().getString(R.string.match_making_notification_message_reject))
                            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                }else if(status.equals("appointment")){
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(eventTitle)
                            .setContentText(getResources().getString(R.string.match_making_notification_make_appointment))
                            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                }
                else if(status.equals("update_time_slot")){
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(eventTitle)
                            .setContentText(getResources().getString(R.string.match_making_notification_change_time_slot))
                            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                }else{
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(eventTitle)
                            .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                }
            }

            //Creates the intent needed to show the notification
            Intent resultIntent = new Intent(this, EventDetailActivity.class);

            resultIntent.putExtra("com.quaverix.event.selectedEventId", eventId);
            resultIntent.putExtra("com.quaverix.event.selectedEventTitle", eventTitle);
            resultIntent.putExtra("com.quaverix.event.selectedEventIconURL", eventIconURL);
            resultIntent.putExtra("com.quaverix.event.selectedEventStartTime", eventStartTime);
            resultIntent.putExtra("com.quaverix.event.selectedEventEndTime", eventEndTime);
            resultIntent.putExtra("com.quaverix.event.selectedEventVenue", eventVenue);
            resultIntent.putExtra("com.quaverix.event.selectedEventBanner", eventBanner);
            // Carries "11" or "12" so the detail activity can open the matching function page.
            resultIntent.putExtra("com.quaverix.event.selectedFunctionPage", eventFunctionPage);

            resultIntent.putExtra("attendeeCode", eventAttendeeCode);
            resultIntent.putExtra("firstName", eventAttendeeFirstName);
            resultIntent.putExtra("middleName", eventAttendeeMiddleName);
            resultIntent.putExtra("lastName", eventAttendeeLastName);
            resultIntent.putExtra("home_page", eventHomePage);
            resultIntent.putExtra("event_website", eventWebSite);
            resultIntent.putExtra("attendee_id", attendeeId);
            resultIntent.putExtra("event_theme_color", event_theme_color);
            resultIntent.putExtra("eevnt_background_image", event_background_image);


            Intent parentIntent = new Intent(this, EventListActivity.class);


            // The list activity sits below the detail activity in the back stack, as in the other
            // builder.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(parentIntent);
            stackBuilder.addNextIntent(resultIntent);


            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);


            // Only this request-code-1 PendingIntent stays attached as the content intent.
            resultPendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
            // Content Intent.
            mBuilder.setContentIntent(resultPendingIntent);


            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            mBuilder.setAutoCancel(true);


            //Fires off the notification
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Shares id 1 with the other builders, so notifications of every kind replace each
            // other.
            mNotificationManager.notify(notifyId, mBuilder.build());
        }
        // Closes the cursor whether or not a row was found.
        results.close();
    }
    /**
     * Creates a new adapter from mContext, so it depends on onHandleIntent having set mContext
     * first.
     */
    private void openDB() {

        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }
    /**
     * Shows the given title and message as they are, and on tap opens EventDetailActivity, with
     * the event list under it, without any event extras.
     */
    private void createMessageNotification(String notiTitle, String notiMessage) {
        int notifyId = 1;
        messageNumber++;
        // Uses the base context here, where the other builders use the application context.
        Context context = getBaseContext();
        //Creates the notification to be displayed
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        //Sets the title, text and icon of the notification
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notiTitle)
                .setContentText(notiMessage)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        //Creates the intent needed to show the notification
        Intent resultIntent = new Intent(this, EventDetailActivity.class);

        Intent parentIntent = new Intent(this, EventListActivity.class);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addNextIntent(parentIntent);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);


        // The PendingIntent with request code 1 replaces the code-0 one as the content intent.
        resultPendingIntent =
                stackBuilder.getPendingIntent(
                        1,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);


        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        mBuilder.setAutoCancel(true);
        //Fires off the notification
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id 1, so it also replaces any earlier notification from this service.
        mNotificationManager.notify(notifyId, mBuilder.build());
    }
}
