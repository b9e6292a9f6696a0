/*
 * Gets a push registration id at most once per install and hands it to a handler. registerIfNeeded
 * first looks for an id saved in private preferences and, if one is there, reports it at once as
 * not new. Otherwise it registers with the project number on a background thread, saves the id,
 * and reports it as new, or passes the error text to onFailure.
 */
package com.quaverix.rcog.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers the device with the push service once, keeps the registration id, and hands it to
 * the caller's handler.
 */
public class GCMClientManager {

    private static final String PREFS = "com.quaverix.rcog.gcm";
    private static final String PROPERTY_REG_ID = "registration_id";

    private final Activity activity;
    private final String projectNumber;

    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        /**
         * Does nothing by default, so a handler may override only onSuccess.
         */
        public void onFailure(String ex) {
        }
    }

    public GCMClientManager(Activity activity, String projectNumber) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(PROPERTY_REG_ID, "");
        // The empty default means no id has been saved yet.
        if (!regId.isEmpty()) {
            handler.onSuccess(regId, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(activity).register(projectNumber);
                } catch (Exception e) {
                    // doInBackground can only return the id, so the error text is kept here and a
                    // null return signals failure to onPostExecute.
                    error = e.toString();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String regId) {
                if (regId == null) {
                    handler.onFailure(error);
                } else {
                    // Saved before onSuccess, so any later call finds the id and skips registering
                    // again.
                    prefs.edit().putString(PROPERTY_REG_ID, regId).apply();
                    handler.onSuccess(regId, true);
                }
            }
        }.execute();
    }
}
