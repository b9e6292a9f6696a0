package com.quaverix.rcog.service;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one analytics tracker that every screen reports its name to.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker(getPackageName());
        }
        return mTracker;
    }
}
