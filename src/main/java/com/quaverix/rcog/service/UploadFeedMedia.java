package com.quaverix.rcog.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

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

    private static final String LINE_END = "\r\n";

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
            result = upload(HttpRequestService.serverUrl(this) + "/" + ACTION,
                    intent.getStringExtra("feedMediaPath"),
                    intent.getStringExtra("attendee_id"),
                    intent.getStringExtra("feedId"),
                    intent.getStringExtra("caption"));
        } else {
            result = HttpRequestService.NO_NETWORK;
        }
        Intent broadcast = new Intent(REPLY_ACTION);
        broadcast.putExtra(RESULT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    static String upload(String url, String filePath, String attendeeId, String feedId, String caption) {
        String boundary = "----FeedMedia" + System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HttpRequestService.TIMEOUT_MS);
            connection.setReadTimeout(HttpRequestService.TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            writeField(out, boundary, "attendee_id", attendeeId);
            writeField(out, boundary, "feedId", feedId);
            writeField(out, boundary, "caption", caption);
            writeFile(out, boundary, "file", filePath);
            out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : HttpRequestService.read(in);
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

    private static void writeField(OutputStream out, String boundary, String name, String value) throws IOException {
        StringBuilder part = new StringBuilder();
        part.append("--").append(boundary).append(LINE_END);
        part.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
        part.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
        part.append(LINE_END);
        part.append(value == null ? "" : value).append(LINE_END);
        out.write(part.toString().getBytes("UTF-8"));
    }

    private static void writeFile(OutputStream out, String boundary, String name, String filePath) throws IOException {
        File file = new File(filePath);
        StringBuilder head = new StringBuilder();
        head.append("--").append(boundary).append(LINE_END);
        head.append("Content-Disposition: form-data; name=\"").append(name)
                .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
        head.append("Content-Type: image/jpeg").append(LINE_END);
        head.append(LINE_END);
        out.write(head.toString().getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.write(LINE_END.getBytes("UTF-8"));
    }
}
