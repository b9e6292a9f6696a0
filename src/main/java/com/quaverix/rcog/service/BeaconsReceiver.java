/*
 * Starts the BeaconsServices service when the Bluetooth adapter turns on and stops it as the
 * adapter turns off, acting only on adapter state-change broadcasts. The static intent records
 * whether a service is running, so repeated ON broadcasts start it once.
 */
package com.quaverix.rcog.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BeaconsReceiver extends BroadcastReceiver {

    Context mContext;
    /**
     * Static so the value outlives a single receiver instance; null means no service has been
     * started here.
     */
    public static Intent estimoteServiceIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        BeaconsIntent (intent, "bluetooth");
    }


    private void BeaconsIntent (Intent intent, String tag) {

        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra yields ERROR, which matches no case below and is ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    // Below API 18 the service is never started or stopped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (estimoteServiceIntent != null) {
                            mContext.stopService(estimoteServiceIntent);
                            // Clearing it lets the next STATE_ON start the service again.
                            estimoteServiceIntent = null;
                        }
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (estimoteServiceIntent == null) {
                            estimoteServiceIntent = new Intent(mContext, BeaconsServices.class);
                            mContext.startService(estimoteServiceIntent);
                        }
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
            }
        }
    }

}
