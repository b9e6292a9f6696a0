package com.quaverix.rcog.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Uploads the photo of a new activity feed post. The file at "feedMediaPath" goes as a
 * multipart/form-data request to {server URL}/uploadFeedMediaRequest together with the attendee id,
 * the feed id and the caption; the reply body is broadcast locally under
 * "com.miceapp.event.UPLOAD_FEED_MEDIA" in the extra "om.miceapp.event.REQUEST_RESULT" (the
 * spelling the caller reads).
 */
public class UploadFeedMedia extends IntentService {

    public static final String ACTION = "uploadFeedMediaRequest";
    public static final String REPLY_ACTION = "com.miceapp.event.UPLOAD_FEED_MEDIA";
    public static final String RESULT = "om.miceapp.event.REQUEST_RESULT";

    public UploadFeedMedia() {
        super("UploadFeedMedia");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        String result;
        if (LocalUtil.isNetworkAvailable(this)) {
            result = HttpRequestService.postMultipart(HttpRequestService.serverUrl(this) + "/" + ACTION,
                    intent.getStringExtra("feedMediaPath"),
                    "attendee_id", intent.getStringExtra("attendee_id"),
                    "feedId", intent.getStringExtra("feedId"),
                    "caption", intent.getStringExtra("caption"));
        } else {
            result = HttpRequestService.NO_NETWORK;
        }
        Intent broadcast = new Intent(REPLY_ACTION);
        broadcast.putExtra(RESULT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
