package com.quaverix.rcog.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Uploads the attendee's profile picture. The file at "profilePicPath" goes as a
 * multipart/form-data request to {server URL}/uploadProfilePicRequest together with the attendee
 * id; the reply body (the new photo's URL in "status") is broadcast locally under
 * "com.miceapp.event.UPLOAD_PROFILE_PIC" in the extra "om.miceapp.event.REQUEST_RESULT" (the
 * spelling the caller reads).
 */
public class UploadProfilePic extends IntentService {

    public static final String ACTION = "uploadProfilePicRequest";
    public static final String REPLY_ACTION = "com.miceapp.event.UPLOAD_PROFILE_PIC";
    public static final String RESULT = "om.miceapp.event.REQUEST_RESULT";

    public UploadProfilePic() {
        super("UploadProfilePic");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        String result;
        if (LocalUtil.isNetworkAvailable(this)) {
            result = HttpRequestService.postMultipart(HttpRequestService.serverUrl(this) + "/" + ACTION,
                    intent.getStringExtra("profilePicPath"),
                    "attendee_id", intent.getStringExtra("attendee_id"));
        } else {
            result = HttpRequestService.NO_NETWORK;
        }
        Intent broadcast = new Intent(REPLY_ACTION);
        broadcast.putExtra(RESULT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
