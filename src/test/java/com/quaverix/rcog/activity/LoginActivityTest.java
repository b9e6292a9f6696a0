/*
 * Tests the login flow under Robolectric against a new Backend for each test: typed credentials,
 * wrong credentials, auto-login, badge QR login, password reset, sign-up and password change.
 * typeAndLogIn launches LoginActivity, fills both fields, clicks and settles. stored reads a saved
 * preference, and count reads and closes a cursor. Assertions check whether the activity is
 * finishing, the next started intent, the local databases, the preferences and the backend's JSON
 * store.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;
import com.quaverix.rcog.storage.BusinessMatchingDBAdapter;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.EventReplacementMenuDBAdapter;
import com.quaverix.rcog.storage.FloorPlanDBAdapter;
import com.quaverix.rcog.storage.IBeaconsDBAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    Backend backend;
    Host host;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        host = new Host(backend.url());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the launched activity after settle, so callers can check toasts or whether it is
     * finishing, or follow it to the next activity.
     */
    LoginActivity typeAndLogIn(String user, String password) {
        LoginActivity login = host.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        host.settle();
        return login;
    }

    /**
     * One string resource names both the preferences file and the key inside it; a missing value
     * reads as "", which is what the wiped-password check compares against.
     */
    String stored(int key) {
        String name = host.app.getString(key);
        return host.app.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
    }

    /**
     * Closes the cursor after counting, so each database query can be checked in one line.
     */
    int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void logsInStoresTheEventsAndListsThem() throws Exception {
        LoginActivity login = host.launch(LoginActivity.class, new Intent());
        View loginButton = login.findViewById(R.id.button_login);
        ((EditText) login.findViewById(R.id.edit_username)).setText("ann.lee@example.org");
        // The login button stays INVISIBLE with only the username typed and turns VISIBLE once the
        // password is typed too.
        assertEquals(View.INVISIBLE, loginButton.getVisibility());
        ((EditText) login.findViewById(R.id.edit_password)).setText("demo1234");
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        loginButton.performClick();
        host.settle();

        assertTrue(login.isFinishing());
        // The successful login saved both credentials, which the auto-login test later relies on.
        assertEquals("ann.lee@example.org", stored(R.string.quaverix_com_miceapp_username));
        assertEquals("demo1234", stored(R.string.quaverix_com_miceapp_password));
        // Login stores the attendee's two events and their related tables locally; each count is
        // checked against the backend's data.
        EventDBAdapter eventDB = new EventDBAdapter(host.app).open();
        assertEquals(2, count(eventDB.getAllRows()));
        assertEquals(1, count(eventDB.getDisableModuleRowByEventId("102")));
        eventDB.close();
        assertEquals(2, count(new FloorPlanDBAdapter(host.app).open().getAllFloorPlanRows()));
        assertEquals(5, count(new IBeaconsDBAdapter(host.app).open().getAllBeaconRows()));
        assertEquals(1, count(new EventReplacementMenuDBAdapter(host.app).open().getAllTextRows()));
        assertEquals(2, count(new BusinessMatchingDBAdapter(host.app).open().getAllBMRows()));
        // the device is registered with the push token for each event
        assertEquals(2, backend.store().getJSONArray("attendees").getJSONObject(0).getJSONArray("devices").length());

        // follow returns the activity the login started, which must be the event list.
        Activity list = host.follow();
        assertTrue(list instanceof EventListActivity);
        RecyclerView events = (RecyclerView) list.findViewById(R.id.event_list_recycle_view);
        // Robolectric runs no layout pass, so the RecyclerView is measured and laid out by hand at
        // 1080 by 1920 before its children exist.
        events.measure(0, 0);
        events.layout(0, 0, 1080, 1920);
        assertEquals(2, events.getAdapter().getItemCount());
        View first = events.getChildAt(0);
        assertEquals("Demo Congress 2030", ((TextView) first.findViewById(R.id.event_title)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.event_start_time)).getText().toString().contains("2030"));

        first.findViewById(R.id.event_cv).performClick();
        // Clicking the first card starts EventDetailActivity with the event id, attendee id and
        // theme color as extras.
        Intent hub = shadowOf(host.app).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("101", hub.getStringExtra("com.quaverix.event.selectedEventId"));
        assertEquals("5001", hub.getStringExtra("attendee_id"));
        assertEquals("#1565C0", hub.getStringExtra("event_theme_color"));
    }

    @Test
    public void wrongPasswordOrUnknownUserWipesTheStoredCredentials() {
        // A wrong password shows the error toast and clears the stored password to "".
        typeAndLogIn("ann.lee@example.org", "wrong");
        assertEquals(host.app.getString(R.string.wrong_username_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", stored(R.string.quaverix_com_miceapp_password));

        typeAndLogIn("nobody@example.org", "demo1234");
        assertEquals(host.app.getString(R.string.wrong_username_password), ShadowToast.getTextOfLatestToast());
        // An unknown user gets the same toast and starts no activity.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void autoLoginWithStoredCredentialsHidesTheForm() {
        typeAndLogIn("ann.lee@example.org", "demo1234");
        // Clears the start recorded by the first login, so the later check sees only the one made
        // by auto-login.
        shadowOf(host.app).clearNextStartedActivities();

        // setup runs the activity's start lifecycle; with stored credentials the form is already
        // hidden before any server reply.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.edit_username).getVisibility());
        // The activity finishes and starts the event list only after settle.
        host.settle();
        assertTrue(again.isFinishing());
        assertEquals(EventListActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeQrCodeLogsIn() {
        LoginActivity login = host.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_with_qr_code_layout).performClick();
        // The QR option starts ScanBarCodeActivity for a result.
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ScanBarCodeActivity.class.getName(), scan.getComponent().getClassName());

        // the camera reads the badge
        Barcode badge = new Barcode();
        badge.displayValue = "ATT-5002";
        // Delivers SUCCESS with a Barcode extra, whose displayValue the app stores as the badge
        // code before moving on to the event list.
        shadowOf(login).receiveResult(scan, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", badge));
        host.settle();
        assertTrue(login.isFinishing());
        assertEquals("ATT-5002", stored(R.string.quaverix_com_miceapp_badge_code));
        assertEquals(EventListActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordAsksTheServer() throws Exception {
        LoginActivity login = host.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.button_forget_password).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forget_pwd_edit_text)).setText("ann.lee@example.org");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(host.app.getString(R.string.reset_pwd_success), ShadowToast.getTextOfLatestToast());
        // A known email sets password_reset_requested on the backend's attendee and shows the
        // success toast, while an unknown one shows the failure text.
        assertTrue(backend.store().getJSONArray("attendees").getJSONObject(0).getBoolean("password_reset_requested"));

        login.findViewById(R.id.button_forget_password).performClick();
        dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forget_pwd_edit_text)).setText("nobody@example.org");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(host.app.getString(R.string.reset_pwd_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpOpensTheBrowser() {
        LoginActivity login = host.launch(LoginActivity.class, new Intent());
        // Sign-up starts ACTION_VIEW with a data URI rather than an in-app screen.
        login.findViewById(R.id.button_sign_up).performClick();
        Intent browser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertNotNull(browser.getData());
    }

    @Test
    public void changesThePasswordFromTheEventList() throws Exception {
        typeAndLogIn("ann.lee@example.org", "demo1234");
        EventListActivity list = (EventListActivity) host.follow();
        // The change screen is reached from the event list's menu after a normal login, and
        // NavUtils confirms that its declared parent, where Up leads, is EventListActivity.
        shadowOf(list).clickMenuItem(R.id.action_change_password);
        ChangePasswordActivity change = (ChangePasswordActivity) host.follow();
        // Up returns to the event list
        assertEquals(EventListActivity.class.getName(), android.support.v4.app.NavUtils.getParentActivityName(change));

        EditText current = (EditText) change.findViewById(R.id.change_password_current_pwd_et);
        EditText fresh = (EditText) change.findViewById(R.id.change_password_new_pwd_et);
        EditText again = (EditText) change.findViewById(R.id.change_password_reenter_pwd_et);
        View button = change.findViewById(R.id.button_change_pwd);
        current.setText("wrong");
        fresh.setText("newpass1");
        again.setText("newpass1");
        button.performClick();
        // A wrong current password gives its own error toast.
        assertEquals(host.app.getString(R.string.change_pwd_error_current_pwd), ShadowToast.getTextOfLatestToast());
        current.setText("demo1234");
        again.setText("newpass2");
        button.performClick();
        // A correct current password with differing new entries gives a different error toast.
        assertEquals(host.app.getString(R.string.change_pwd_error_new_pwd), ShadowToast.getTextOfLatestToast());
        // Neither failed attempt started a service.
        assertNull(shadowOf(host.app).peekNextStartedService());

        again.setText("newpass1");
        button.performClick();
        host.settle();
        // With matching entries the activity finishes, and both the stored and the backend
        // password become newpass1.
        assertTrue(change.isFinishing());
        assertEquals("newpass1", stored(R.string.quaverix_com_miceapp_password));
        JSONObject attendee = backend.store().getJSONArray("attendees").getJSONObject(0);
        assertEquals("newpass1", attendee.getString("password"));

        // the next start logs in with the new password
        assertTrue(host.launch(LoginActivity.class, new Intent()).isFinishing());
    }
}
