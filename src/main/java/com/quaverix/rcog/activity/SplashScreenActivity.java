/*
 * Shows a splash image and then opens LoginActivity after a delay. onCreate registers a local
 * broadcast receiver, and getSplashImage shows the image URL cached for branding id "5" in
 * EventDBAdapter, applies the cached timeout and calls requestSplashImage. When the network is
 * available that starts HttpRequestService, and its broadcast reply is parsed by ResponseReceiver,
 * which stores the new URL and timeout for the next launch before scheduling the login screen.
 * When offline, the login screen is scheduled straight away.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.widget.ImageView;

import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.util.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

    ImageView imageView;
    ImageLoader imageLoader;
    String imageURL;
    Context mContext;
    IntentFilter mGetSplashImageAndTimingIntentFilter;
    ResponseReceiver mResponseReceiver;

    /**
     * Delay in milliseconds before the login screen opens; 3000 applies only when no cached row
     * exists and no server value has arrived.
     */
    int splash_timeout = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);

        mContext = getApplicationContext();

        imageView = (ImageView) findViewById(R.id.splash_screen_image_view);

        imageLoader = new ImageLoader(mContext);

        //set intent filter for receiver
        mGetSplashImageAndTimingIntentFilter = new IntentFilter("com.quaverix.itbasia.SPLASH_SCEEN");
        //instantiate event receiver
        mResponseReceiver = new ResponseReceiver();
        // Registers the receiver and its intent filter
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mResponseReceiver,
                mGetSplashImageAndTimingIntentFilter
        );


        getSplashImage();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the local broadcast manager stops holding
        // this receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mResponseReceiver);
        super.onDestroy();
    }

    //invoke webservice to request splash screen image
    private void requestSplashImage() {
        // Offline, no request is made and the login screen is scheduled with the cached or default
        // timeout.
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent mRequestSplashIntent = new Intent(getBaseContext(), HttpRequestService.class);
            mRequestSplashIntent.setAction("get_splash_screen");
            // Same branding id as the local splash lookups.
            mRequestSplashIntent.putExtra("branding_id", "5");
            getApplicationContext().startService(mRequestSplashIntent);
        } else {
            displaySplashImage();
        }
    }

    //save new image uri for next launch
    private void storeImageAndTimeOut(String imageURL, int timeOut) {
        // Skips storing when the URL is the text "null", which org.json getString returns for a
        // JSON null value.
        if (!imageURL.equals("null")) {
            EventDBAdapter eventDB = new EventDBAdapter(mContext);
            eventDB.open();
            Cursor cursor = eventDB.getSplashByBrandingId("5");
            // Updates the existing row by the id in column 0, otherwise inserts one, so at most
            // one row per call is written for this branding id.
            if (cursor.moveToFirst()) {
                eventDB.updateSplashRow(cursor.getLong(0), "5", imageURL, timeOut);
            } else {
                eventDB.insertSplashRow("5", imageURL, timeOut);
            }
            cursor.close();
            eventDB.close();
        }
    }

    //load splash screen image url and timeout for the branding id from local DB, then request a fresh one
    private void getSplashImage() {
        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor cursor = eventDB.getSplashByBrandingId("5");
        if (cursor.moveToFirst()) {
            imageURL = cursor.getString(2);
            // The stored timeout is already in milliseconds because the receiver multiplies by
            // 1000 before storing.
            splash_timeout = cursor.getInt(3);
        }
        cursor.close();
        eventDB.close();

        // Only a URL cached by an earlier launch is shown here; the fresh URL from the server is
        // only stored for the next launch.
        if (imageURL != null)
            imageLoader.DisplaySplashImage(
                    imageURL,
                    imageView,
                    4096,
                    mContext,
                    R.drawable.splash_image
            );

        // Runs after the cached values are applied, so the offline path waits the cached timeout.
        requestSplashImage();

    }

    //open the login screen after the splash timeout
    private void displaySplashImage() {
        // splash_timeout is read when this is called, so in the receiver path the server value
        // applies at once; a server value of 5 gives a 5000 ms wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes the splash screen, so Back from login does not return to it.
                finish();
            }
        }, splash_timeout);
    }

    //receiver for webservice response

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.quaverix.itbasia.SPLASH_SCEEN")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // A no-network result skips parsing but still falls through to schedule the login
                // screen.
                if (!result.equals("no_network_available")) {
                    try {
                        if (new JSONObject(result).getString("code").equals("200")) {
                            String imageUrl = new JSONObject(result).getJSONArray("data").getJSONObject(0).getString("splash_image_url");
                            // Server time is in seconds; converting here means both the delay and
                            // the stored value are in milliseconds.
                            splash_timeout = new JSONObject(result).getJSONArray("data").getJSONObject(0).getInt("splash_time_out") * 1000;

                            storeImageAndTimeOut(imageUrl, splash_timeout);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached after success, failure or a JSON error alike, so the login screen opens once
            // the reply is handled.
            displaySplashImage();
        }
    }
}
