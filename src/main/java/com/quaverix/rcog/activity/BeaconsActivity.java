package com.quaverix.rcog.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.TextView;

import com.quaverix.rcog.R;

/**
 * Opened from a beacon's notification when the beacon carries an action. The action set on the
 * server is either a web address, which is opened in the browser, or a message, which is shown
 * here (addresses, e-mails and phone numbers in it are links).
 * EstimoteManager puts the notification id under "com.quaverix.event.BeaconKey" and the action
 * under that id.
 */
public class BeaconsActivity extends AppCompatActivity {

    static final String BEACON_KEY = "com.quaverix.event.BeaconKey";

    TextView textViewAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beacons_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        textViewAction = (TextView) findViewById(R.id.beacon_action_text_view);

        showAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showAction(intent);
    }

    private void showAction(Intent intent) {
        String notificationId = intent.getStringExtra(BEACON_KEY);
        String action = notificationId == null ? null : intent.getStringExtra(notificationId);

        if (action == null || action.trim().length() == 0 || action.equals("null")) {
            textViewAction.setText(R.string.beacon_no_action);
            return;
        }
        action = action.trim();

        if (isWebAddress(action)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action)));
                finish();
                return;
            } catch (ActivityNotFoundException e) {
                // no browser: the address is shown as a link instead
            }
        }
        textViewAction.setText(action);
    }

    static boolean isWebAddress(String action) {
        String lower = action.toLowerCase();
        return (lower.startsWith("http://") || lower.startsWith("https://"))
                && Patterns.WEB_URL.matcher(action).matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
