package com.quaverix.rcog.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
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

    private static final String LINE_END = "\r\n";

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
            result = upload(HttpRequestService.serverUrl(this) + "/" + ACTION,
                    intent.getStringExtra("profilePicPath"),
                    intent.getStringExtra("attendee_id"));
        } else {
            result = HttpRequestService.NO_NETWORK;
        }
        Intent broadcast = new Intent(REPLY_ACTION);
        broadcast.putExtra(RESULT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    static String upload(String url, String filePath, String attendeeId) {
        String boundary = "----ProfilePic" + System.currentTimeMillis();
        try {
            File file = new File(filePath);
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            // The picture is stored under a .jpg name but may hold PNG bytes: name what it holds.
            String contentType = URLConnection.guessContentTypeFromStream(in);
            if (contentType == null) {
                contentType = "application/octet-stream";
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HttpRequestService.TIMEOUT_MS);
            connection.setReadTimeout(HttpRequestService.TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();

            StringBuilder part = new StringBuilder();
            part.append("--").append(boundary).append(LINE_END);
            part.append("Content-Disposition: form-data; name=\"attendee_id\"").append(LINE_END);
            part.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
            part.append(LINE_END);
            part.append(attendeeId == null ? "" : attendeeId).append(LINE_END);
            part.append("--").append(boundary).append(LINE_END);
            part.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(file.getName()).append("\"").append(LINE_END);
            part.append("Content-Type: ").append(contentType).append(LINE_END);
            part.append(LINE_END);
            out.write(part.toString().getBytes("UTF-8"));
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.close();

            InputStream reply = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = reply == null ? "" : HttpRequestService.read(reply);
            connection.disconnect();
            return body;
        } catch (SocketTimeoutException e) {
            return HttpRequestService.TIME_OUT;
        } catch (ConnectException e) {
            return HttpRequestService.NO_NETWORK;
        } catch (IOException e) {
            return HttpRequestService.TIME_OUT;
        }
    }
}
