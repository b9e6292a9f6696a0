// Stand-in for the GCM client (play-services-gcm is not served on the package registry): a plain
// stand-in for the push service. register() hands out a token made on this device; no message
// ever arrives from a server, so the code that drives the app delivers pushes itself, as the
// push service would, by sending GcmBroadcastReceiver its intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    public String register(String... senderIds) {
        return context.getPackageName() + ":" + senderIds[0] + ":" + UUID.randomUUID();
    }

    public String getMessageType(Intent intent) {
        return MESSAGE_TYPE_MESSAGE;
    }
}
