package com.quaverix.rcog.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push intents (com.google.android.c2dm.intent.RECEIVE) and hands each one to
 * GCMMessageHandler while holding a wake lock; the handler releases it through the inherited
 * completeWakefulIntent(Intent) once the message is processed.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMMessageHandler.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        // GCM delivers its intents as ordered broadcasts: tell it the message was taken.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
