package com.quaverix.rcog.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs beacon monitoring in the background while Bluetooth is on. BeaconsReceiver starts it when
 * Bluetooth turns on and stops it when Bluetooth turns off; EstimoteManager does the monitoring
 * and posts the beacons' notifications.
 */
public class BeaconsServices extends Service {

    /** whether EstimoteManager is monitoring for this service */
    private boolean monitoring = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Further start commands carry nothing new, so monitoring is set up once per run.
        if (!monitoring) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            EstimoteManager.Create(notificationManager, getApplicationContext(), intent);
            monitoring = true;
        }
        // Restarted by the system if it is killed, so monitoring goes on while Bluetooth is on.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (monitoring) {
            EstimoteManager.stop(getApplicationContext());
            monitoring = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
