/*
 * Acts as the app's request channel: a caller starts it with an intent whose action names a
 * backend endpoint and whose extras are the form fields. onHandleIntent looks the action up in
 * REPLIES, posts once to the server URL plus "/" plus the action, and broadcasts the reply text
 * under every reply action paired with it. IntentService handles these intents one at a time on a
 * worker thread. Network trouble is reported in-band: the text becomes NO_NETWORK or TIME_OUT
 * instead of a server reply, so receivers must compare against these constants. postMultipart
 * uploads a file in the same way but returns the reply to its caller instead of broadcasting it.
 */
package com.quaverix.rcog.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.quaverix.rcog.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Sends one backend request per intent: the intent's extras go as form fields to
 * {server URL}/{action}, and the reply body is broadcast locally under the reply action that the
 * caller listens for, in the extra that it reads.
 */
public class HttpRequestService extends IntentService {

    /**
     * Private preferences that can override the built-in server address and the media addresses.
     */
    public static final String PREFS = "com.quaverix.rcog.server";
    public static final String PREF_SERVER_URL = "server_url";
    public static final String PREF_MEDIA_URL = "media_url";

    /**
     * Extra name under which every reply broadcast carries its text, whatever the reply action.
     */
    public static final String RESULT = "quaverix.com.miceapp.LOGIN_RESULT";
    /**
     * Sent in place of a reply when the device is offline or the connection is refused.
     */
    public static final String NO_NETWORK = "no_network_available";
    /**
     * Sent in place of a reply on a timeout or on any other I/O failure.
     */
    public static final String TIME_OUT = "request time out";

    /**
     * 30 seconds, applied separately to connecting and to reading.
     */
    static final int TIMEOUT_MS = 30000;

    // request action -> the reply action its caller listens for (the body goes in RESULT)
    static final String[][] REPLIES = {
            // core
            {"get_splash_screen", "com.quaverix.itbasia.SPLASH_SCEEN"},
            {"com.quaverix.event.login_request", "quaverix.com.miceapp.LOGIN"},
            {"validate_user_with_code_simple", "com.quaverix.event.LOGIN_WITH_CODE"},
            {"com.quaverix.event.updateAttendeeDevice", "quaverix.com.miceapp.UPDATE_ATTENDEE_DEVICE"},
            {"com.quaverix.event.forgetpassword", "quaverix.com.miceapp.FORGET_PASSWORD"},
            {"com.quaverix.event.updatePassword", "quaverix.com.miceapp.UPDATE_PASSWORD"},
            {"com.quaverix.event.get_event_advertisement", "quaverix.com.miceapp.GET_EVENT_ADVERTISEMENT"},
            {"com.quaverix.event.getFullPageAd", "com.micapps.event.GET_FULL_PAGE_AD"},
            {"get_twitter_feed_request", "com.quaverix.event.GET_TWITTER_FEED"},
            {"get_youtube_feed_request", "com.quaverix.event.GET_YOUTUBE_FEED"},
            {"get_instagram_feed_request", "com.quaverix.event.GET_INSTAGRAM_FEED"},
            {"com.quaverix.event.get_event_info_request", "quaverix.com.miceapp.GET_EVENT_INFO"},
            {"com.quaverix.event.requestEventMessage", "quaverix.com.miceapp.GET_EVENT_MESSAGE"},
            {"com.quaverix.event.updateEventMessage", "quaverix.com.miceapp.UPDATE_EVENT_MESSAGE"},
            {"com.quaverix.event.get_contact_request", "quaverix.com.miceapp.GET_CONTACT"},
            {"com.quaverix.event.getCertificate", "com.quaverix.event.GERTIFICATE"},
            {"submit_rating", "submit_rating"},
            // agenda/session
            {"com.quaverix.event.get_agenda_request", "quaverix.com.miceapp.GET_AGENDA"},
            // speaker/abstract
            {"com.quaverix.event.get_speaker_request", "quaverix.com.miceapp.GET_SPEAKER"},
            {"get_abstracts", "com.micaepps.event.GET_ABSTRACT_FOR_EVENT"},
            // itinerary/favourite/note
            {"com.quaverix.event.get_itinerary_request", "com.quaverix.event.GET_ITINERARY"},
            {"submit_business_matching_rating", "com.quaverix.event.SUBMIT_BUSINESS_MATCH_RATING"},
            {"com.quaverix.event.get_itinerary_full_list", "com.quaverix.event.GETITINERARY_FULL_LIST"},
            {"com.quaverix.event.getItineraryNewRequest", "com.micaepps.event.GET_ITINERARY_NEW"},
            {"update_social_matching_appointment_status", "com.micaepps.saceos.UPDATE_ITINERARY_SOCIAL_MATCHING"},
            {"add_remove_event_favorite", "add_remove_event_favorite"},
            // exhibitor/sponsor
            {"com.quaverix.event.get_event_exhibitor_with_booth_cells", "quaverix.com.miceapp.GET_EXHIBITOR"},
            {"com.quaverix.event.get_event_exhibitor_appointment", "com.quaverix.event.GET_EXHIBITOR_APPOINTMENT"},
            {"com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT", "com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT"},
            {"com.quaverix.event.get_event_sponsor_request", "quaverix.com.miceapp.GET_EVENT_SPONSOR"},
            // floor plan/nearby/beacons
            {"get_device_coordinate", "com.quaverix.event.GET_DEVICE_COORDINATE"},
            {"calculate_user_coordinate", "com.quaverix.event.CALCULATE_DEVICE_COORDINATE"},
            {"get_ibeacon_statistics", "com.quaverix.event.GET_BEACONS_ANALYTIC"},
            {"get_event_floorplan_blocked_cells", "com.quaverix.event.GET_FLOOR_PLAN_BLOCKED_CELL"},
            {"get_event_interest_places", "com.quaverix.event.GET_NEARBY_POI"},
            {"com.quaverix.event.UPDATE_BEACONS_STATUS", "com.quaverix.event.UPDATE_BEACONS_STATUS"},
            // activity feed
            {"get_activity_feed", "com.quaverix.event.GET_ACTIVITY_FEED_FIRST_TIME"},
            {"get_activity_feed_items_by_time", "com.quaverix.event.GET_FEED_BY_TIME"},
            {"get_older_feed", "com.quaverix.event.GET_OLDER_FEED_BY_TIME"},
            {"get_deleted_feed", "com.quaverix.event.GET_DELETED_FEED"},
            {"submit_activity_feed_comment", "com.quaverix.event.SUBMIT_FEED_COMMENT"},
            {"submit_activity_feed_favorite", "com.quaverix.event.SUBMIT_FEED_FAV"},
            {"submit_activity_feed", "com.quaverix.event.SUBMIT_FEED"},
            // polling/survey/live Q&A/engagement
            {"com.micapps.event.GET_POLLING_LIST_ACTION", "com.micapps.event.GET_POLLING_LIST"},
            {"com.micapps.event.GET_POLLING_DETAIL_ACTION", "com.quaverix.event.GET_POLLING_DETAIL"},
            {"com.quaverix.event.GET_POLLING_RESULT_ACTION", "com.quaverix.event.GET_POLLING_RESULT"},
            {"com.quaverix.event.SUBMIT_POLLING_ANSWER_ACTION", "com.quaverix.event.SUBMIT_POLLING_RESULT"},
            {"com.quaverix.event.get_survey_request", "quaverix.com.miceapp.GET_SURVEY"},
            {"submit_event_survey", "quaverix.com.miceapp.SUBMIT_SURVEY"},
            {"get_event_engagements", "com.miceappps.event.GET_EVENT_ENGAGEMENT"},
            {"com.quaverix.event.get_question_request", "quaverix.com.miceapp.GET_QUESTION"},
            {"com.quaverix.event.post_question_request", "quaverix.com.miceapp.POST_QUESTION"},
            {"com.quaverix.event.vote_question_request", "quaverix.com.miceapp.VOTE_QUESTION"},
            // social matching/match making
            {"get_social_matching_attendees", "com.quaverix.event.GET_SOCIAL_MATCHING_ATTENDEES"},
            {"make_social_matching_appointment", "com.quaverix.event.MAKE_APPOINTMENT"},
            {"submit_social_matching_appointment", "com.quaverix.saceos.SUBMIT_APPOINTMENT"},
            {"initialize_social_matching_time_slots", "com.quaverix.event.INITIALIZE_TIMESLOT"},
            {"add_social_matching_favorite", "com.quaverix.event.ADD_SOCIAL_MATCHING_FAVOURITE"},
            {"delete_social_matching_favorite", "com.quaverix.event.DELETE_SOCIAL_MATCHING_FAVOURITE"},
            {"add_social_matching_archive", "com.quaverix.event.ADD_SOCIAL_MATCHING_ARCHIVE"},
            {"get_social_matching_favorite", "com.quaverix.event.GET_MATCHING_FAVOURITE"},
            {"matching_delete_favorite", "com.quaverix.event.DELETE_MATCHING_FAVOURITE"},
            {"matching_favourite_make_appointment", "com.quaverix.event.MATCHING_FAVOURITE_MAKE_APPOINTMENT"},
            {"get_social_matching_archive", "com.quaverix.event.GET_MATCHING_ARCHIVE"},
            {"delete_social_matching_archive", "com.quaverix.event.DELETE_MATCHING_ARCHIVE"},
            {"matching_archive_make_appointment", "com.quaverix.event.MATCHING_ARCHIVE_MAKE_APPOINTMENT"},
            {"get_social_matching_time_slots", "com.quaverix.event.MATCHING_GET_TIME_SLOT"},
            {"delete_social_matching_time_slot", "com.quaverix.event.MATCHING_DELETE_TIME_SLOT"},
            {"add_social_matching_time_slots", "com.quaverix.event.MATCHING_ADD_TIME_SLOT"},
            {"get_social_matching_appoitments", "com.quaverix.event.MATCHING_GET_APPOINTMENT"},
            {"actionRejectSocialMatchingAppointment", "com.quaverix.event.MATCHING_REJECT_APPOINTMENT"},
            {"actionAcceptSocialMatchingAppointment", "com.quaverix.event.MATCHING_ACCEPT_APPOITMENT"},
            {"actionUpdateSocialMatchingAppointment", "com.quaverix.event.MATCHING_UPDATE_APPOINTMENT"},
            {"add_social_matching_rating", "com.quaverix.event.ADD_MATCHING_RATING"},
            {"update_social_matching_rating", "com.quaverix.event.UPDATE_MATCHING_RATING"},
            {"matchingPendingGetTImeSlot", "com.quaverix.event.MATCHING_PENDING_GET_TIME_SLOT"},
            {"matchingUpdateGetTImeSlot", "com.quaverix.event.MATCHING_ACCEPT_GET_TIME_SLOT"},
            {"matchingRejectGetTimeSlot", "com.quaverix.event.MATCGHING_REJCT_GET_TIME_SLOT"},
            {"get_match_making_attendee", "com.quaverix.event.GET_MATCH_AMKING_ATTENDEES"},
            {"get_common_free_time_slot", "com.quaverix.event.GET_COMMON_TIME_SLOT"},
            {"submit_match_making", "com.quaverix.event.SUBMIT_MATCH_MAKING_APPOINTMENT"},
    };

    /**
     * The name is given to the service's worker thread.
     */
    public HttpRequestService() {
        super("HttpRequestService");
    }

    /**
     * Returns the saved override if there is one, otherwise the address from resources.
     * onHandleIntent appends "/" and the action, e.g. "{server}/get_abstracts", so the stored
     * value should not end in a slash.
     */
    public static String serverUrl(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(PREF_SERVER_URL, context.getString(R.string.server_url));
    }

    //where the media that the code addresses at a fixed host is fetched from: the given address
    //unless the setting points elsewhere
    public static String mediaUrl(Context context, String address) {
        // When the setting is present, its value replaces the given address entirely, whatever
        // address was passed in.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_MEDIA_URL, address);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null action or one missing from REPLIES matches no entry. Nothing is then posted or
        // broadcast, and the caller gets no reply.
        String action = intent.getAction();
        String result = null;
        for (String[] reply : REPLIES) {
            if (reply[0].equals(action)) {
                // The reply is kept after the first match. An action paired with several reply
                // actions is therefore posted only once, and every listener gets the same text.
                if (result == null) {
                    // Checking connectivity first avoids a connection attempt that would only
                    // fail.
                    result = LocalUtil.isNetworkAvailable(this)
                            ? post(serverUrl(this) + "/" + action, intent.getExtras()) : NO_NETWORK;
                }
                // One broadcast goes out for each matching pair in the table.
                Intent broadcast = new Intent(reply[1]);
                broadcast.putExtra(RESULT, result);
                // Local broadcasts stay inside this app's process, so only its own receivers see
                // the reply.
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
            }
        }
    }

    /**
     * Posts the extras form-encoded and returns the reply text, or NO_NETWORK or TIME_OUT on
     * failure.
     */
    static String post(String url, Bundle extras) {
        try {
            StringBuilder form = new StringBuilder();
            // Null extras post an empty form.
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Any extra type is turned into text with String.valueOf, and a null value
                    // becomes "null". For example, eventId 12 and name "A B" encode as
                    // "eventId=12&name=A+B", in the order the key set gives.
                    Object value = extras.get(key);
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
            // A malformed address raises MalformedURLException, an IOException, so it comes back
            // as TIME_OUT.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // For status 400 and above, the server's error body is returned as the reply.
            // getErrorStream can be null, which yields an empty reply.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            connection.disconnect();
            return body;
        } catch (SocketTimeoutException e) {
            return TIME_OUT;
        } catch (ConnectException e) {
            return NO_NETWORK;
        } catch (IOException e) {
            return TIME_OUT;
        }
    }

    //sends the fields (name, value, name, value, ...) and the file as multipart/form-data, the file
    //in the part "file"; returns the reply body, or the no-network or time-out text
    static String postMultipart(String url, String filePath, String... fields) {
        // The boundary must not occur in the content. Adding the current time in milliseconds
        // gives, e.g., "----Upload" followed by a 13-digit number.
        String boundary = "----Upload" + System.currentTimeMillis();
        try {
            File file = new File(filePath);
            // BufferedInputStream supports mark and reset, which guessContentTypeFromStream needs
            // to peek at the first bytes and rewind, so the whole file is still uploaded
            // afterwards.
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                // name what the file holds: the profile picture is stored under a .jpg name but holds PNG bytes
                String contentType = URLConnection.guessContentTypeFromStream(in);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                StringBuilder parts = new StringBuilder();
                // Fields must come in name/value pairs; an odd count makes fields[i + 1] run past
                // the end. A null value is sent as an empty part.
                for (int i = 0; i < fields.length; i += 2) {
                    parts.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
                            .append(fields[i + 1] == null ? "" : fields[i + 1]).append("\r\n");
                }
                // The file part comes last: its headers here, then its raw bytes below. If the
                // type can't be guessed, it falls back to application/octet-stream.
                parts.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(contentType == null ? "application/octet-stream" : contentType).append("\r\n\r\n");
                out.write(parts.toString().getBytes("UTF-8"));
                byte[] buffer = new byte[8192];
                int n;
                // The file is streamed in 8 KB chunks, so it is never held in memory whole.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The boundary followed by "--" marks the end of the multipart body.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
                InputStream reply = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = reply == null ? "" : read(reply);
                connection.disconnect();
                return body;
            } finally {
                // The file is closed whether the upload succeeded or threw.
                in.close();
            }
        } catch (SocketTimeoutException e) {
            return TIME_OUT;
        } catch (ConnectException e) {
            return NO_NETWORK;
        } catch (IOException e) {
            return TIME_OUT;
        }
    }

    /**
     * Reads the stream to its end, closes it, and decodes the collected bytes as UTF-8.
     */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
