/*
 * Drives sign-in: a user logs in with a username and password, with a badge code scanned from a QR
 * image, or automatically with values kept in shared preferences from an earlier success. Each
 * route starts HttpRequestService with an action and then waits; the service's reply comes back as
 * a local broadcast, and ResponseReceiver dispatches it by action string. On a login reply the
 * receiver parses the JSON list of events and upserts events, floor plans, beacons, disabled
 * modules, menu replacements and rating rows through the database adapters that openDB creates. It
 * then saves the credentials and opens EventListActivity, while device registration for push
 * messages runs only if the asynchronous GCM id arrived before the reply was parsed.
 */
package com.quaverix.rcog.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.GCMClientManager;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.BusinessMatchingDBAdapter;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.EventReplacementMenuDBAdapter;
import com.quaverix.rcog.storage.FloorPlanDBAdapter;
import com.quaverix.rcog.storage.IBeaconsDBAdapter;
import com.scalified.fab.ActionButton;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receivers are registered in onCreate and removed in onDestroy, so replies are still handled
 * while the activity is stopped, but not after it is destroyed.
 */
public class LoginActivity extends Activity {

    /**
     * There is one filter per reply action, and all four are registered on the same receiver
     * instance; its onReceive compares the intent action against these same strings to pick a
     * branch.
     */
    IntentFilter mStatusIntentFilter;
    IntentFilter mStatusIntentFilterFOrgetPwd;
    IntentFilter mRegisterDeviceIntentFilter;
    IntentFilter mStatusLoginWithCodeFilter;

    ResponseReceiver mResponseReceiver;

    /**
     * Both listeners are shared by the username and password fields, so they inspect both fields
     * rather than only the one that fired.
     */
    View.OnFocusChangeListener focusWatcher;
    TextWatcher textWatcher;
    EditText editTextUsername;
    EditText editTextPassword;
    /**
     * Tapping this layout is the entry to badge login by scanning; it is hidden whenever a request
     * is running and shown again by resetUI.
     */
    LinearLayout linearLayoutQRCode;

    ActionButton actionButtonLogin;
    ActionButton actionButtonForgetPassword;
    ActionButton actionButtonSignUp;

    /**
     * The spinner is shown while any login request is running and hidden only by resetUI or by
     * leaving the activity.
     */
    ProgressBar progressViewLogin;

    public static final String mainBeaconType = "mainBeacon";

    /**
     * These boxed constants are handed to setEnabled, where they unbox to true and false; the
     * named form keeps the enable and disable calls readable across the UI code.
     */
    final Boolean enableView = true;
    final Boolean disableView = false;

    /**
     * Colour ints are resolved once in onCreate. A login greys the button with buttonColorDisable,
     * and resetUI paints the stored normal and pressed colours back.
     */
    int loginButtonColor;
    int loginButtonColorPressed;
    int signUpButtonColor;
    int signUpButtonColorPressed;
    int forgetPasswordButtonColor;
    int forgetPasswordButtonColorPressed;
    int buttonColorDisable;

    /**
     * Captured from the fields when a login starts. The values saved after success are read again
     * from the fields, not from these.
     */
    String mPassword;
    String mUsername;
    /**
     * Set to true only when stored credentials are found in onCreate. While it is true, the text
     * watcher stops calling show and hide on the login button, so filling the fields from code
     * does not animate it.
     */
    Boolean autoStart = false;
    /**
     * Overwritten for each event record parsed in a login reply, so after a reply with several
     * events it holds the last record's value.
     */
    String mQBPassword;
    /**
     * An empty value means there is no badge code. Otherwise it holds the code read from
     * preferences or from a scan; a successful login writes it back to preferences and a failed
     * one clears it.
     */
    String mBadgeCode = "";

    /**
     * Created and opened by openDB, reopened on every broadcast, and closed in onDestroy.
     * ResponseReceiver reads and writes all three.
     */
    EventDBAdapter eventDB;
    IBeaconsDBAdapter beaconsDB;
    FloorPlanDBAdapter floorPlanDB;
    /**
     * Obtained from the application in onCreate and used in onResume to report screen views.
     */
    private Tracker mTracker;

    /**
     * Updated for each event in a login reply before that event's beacons and its device
     * registration use it, so each event is tied to its own attendee id.
     */
    private String eventAttendeeId;
    /**
     * Filled only by the GCM success callback. registerGCM sends it as the device token.
     */
    private String GCMId;
    private String androidDeviceId;
    /**
     * Passed to GCMClientManager as the sender number for registration.
     */
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    /**
     * Becomes true in the GCM success callback. Until then registerGCM sends nothing, so a login
     * reply that arrives first skips device registration for that session.
     */
    private boolean successRegisterGCM = false;

    /**
     * Request code for the scanner launch. onActivityResult only acts on results that carry this
     * code.
     */
    static final int scanBarcodeIntent = 0;

    /**
     * Setup runs in a fixed order: permissions, locale and analytics, then the database and
     * receivers, then views and listeners. The stored-credential check starts an automatic login
     * only after every view is bound, because that path changes the views at once. GCM
     * registration and the QR listener are wired last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_login);

        // At most one permission dialog is raised here. Storage is requested with code 1 if
        // missing; otherwise location is requested with code 3. When storage is requested,
        // onRequestPermissionsResult asks for location afterwards.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    3);
        }
        // Records the device locale in preferences on every launch.
        getLocalLanguage();
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The tracker may be null, which onResume checks before sending hits.
        mTracker = application.getDefaultTracker();

        // This per-device id is sent later with the push token in registerGCM.
        androidDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);



        // The receiver uses these adapters, so they must be open before any reply can arrive.
        openDB();


        // Replies are matched by these exact action strings in onReceive. Changing one here
        // without changing the matching comparison there leaves that reply unhandled.
        mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.LOGIN");
        mStatusIntentFilterFOrgetPwd = new IntentFilter("quaverix.com.miceapp.FORGET_PASSWORD");
        mStatusLoginWithCodeFilter = new IntentFilter("com.quaverix.event.LOGIN_WITH_CODE");
        mRegisterDeviceIntentFilter = new IntentFilter("quaverix.com.miceapp.UPDATE_ATTENDEE_DEVICE");

        // Registers the ResponseReceiver for all of its intent filters
        mResponseReceiver = new ResponseReceiver();
        // Local broadcasts stay within the process. The same receiver is added once per filter,
        // and the single unregisterReceiver call in onDestroy removes it for all of them.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, mStatusIntentFilterFOrgetPwd);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, mRegisterDeviceIntentFilter);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver, mStatusLoginWithCodeFilter);

        // Only onTextChanged does any work. The other two callbacks are required by the interface
        // and left empty.
        textWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Both branches enable the button and restore its colour; only visibility differs.
                // With username "a" and an empty password the button is hidden, and typing one
                // password character shows it.
                if ((editTextPassword.length() > 0) && (editTextUsername.length() > 0)) {

                    actionButtonLogin.setEnabled(enableView);
                    actionButtonLogin.setButtonColor(loginButtonColor);
                    // During automatic login the fields are filled by setText, which fires this
                    // watcher. Skipping show and hide here keeps the button from reappearing while
                    // the request runs.
                    if (!autoStart) {
                        actionButtonLogin.show();
                    }

                } else {
                    actionButtonLogin.setEnabled(enableView);
                    actionButtonLogin.setButtonColor(loginButtonColor);
                    if (!autoStart) {
                        actionButtonLogin.hide();
                    }
                }


            }


            public void afterTextChanged(Editable s) {
            }
        };

        focusWatcher = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus is tested on both fields because this listener fires when either field
                // gains or loses focus. While either field has focus, the two secondary buttons
                // are hidden.
                if (editTextPassword.hasFocus() || editTextUsername.hasFocus()) {
                    actionButtonForgetPassword.setVisibility(View.INVISIBLE);
                    actionButtonSignUp.setVisibility(View.INVISIBLE);
                } else {
                    // Neither field has focus, so the keyboard is closed through the view that
                    // just lost focus. The secondary buttons return only when the login button is
                    // enabled, which is false while a login request is in flight.
                    hideKeyboard(v);
                    if (actionButtonLogin.isEnabled()) {
                        actionButtonForgetPassword.setVisibility(View.VISIBLE);
                        actionButtonSignUp.setVisibility(View.VISIBLE);
                    } else {
                        actionButtonForgetPassword.setVisibility(View.INVISIBLE);
                        actionButtonSignUp.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };

        // Views are bound here, after the listeners are created but before the listeners are
        // attached, because the listener bodies reach these fields only when they fire.
        editTextUsername = (EditText) findViewById(R.id.edit_username);
        editTextPassword = (EditText) findViewById(R.id.edit_password);
        progressViewLogin = (ProgressBar) findViewById(R.id.login_progress_view);
        // Tints the spinner's indeterminate drawable by replacing its colour with forest_green.
        progressViewLogin.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.forest_green), PorterDuff.Mode.SRC_IN);


        actionButtonLogin = (ActionButton) findViewById(R.id.button_login);
        loginButtonColor = ContextCompat.getColor(getApplicationContext(), R.color.fab_material_green_500);
        loginButtonColorPressed = ContextCompat.getColor(getApplicationContext(), R.color.fab_material_green_900);
        buttonColorDisable = ContextCompat.getColor(getApplicationContext(), R.color.fab_material_grey_500);
        linearLayoutQRCode = (LinearLayout) findViewById(R.id.login_with_qr_code_layout);

        actionButtonLogin.setButtonColor(loginButtonColor);
        actionButtonLogin.setButtonColorPressed(loginButtonColorPressed);
        // The roll animations play when the text watcher calls show and hide.
        actionButtonLogin.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_action_login));
        actionButtonLogin.setShowAnimation(ActionButton.Animations.ROLL_FROM_RIGHT);
        actionButtonLogin.setHideAnimation(ActionButton.Animations.ROLL_TO_RIGHT);


        actionButtonForgetPassword = (ActionButton) findViewById(R.id.button_forget_password);

        forgetPasswordButtonColor = ContextCompat.getColor(getApplicationContext(), R.color.fab_material_blue_500);
        forgetPasswordButtonColorPressed = ContextCompat.getColor(getApplicationContext(), R.color.fab_material_blue_900);

        actionButtonForgetPassword.setButtonColor(forgetPasswordButtonColor);
        actionButtonForgetPassword.setButtonColorPressed(forgetPasswordButtonColorPressed);
        actionButtonForgetPassword.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.forget_password));
        // Returning false leaves the long press unconsumed, so releasing the finger also runs the
        // click listener below and opens the dialog after the hint toast.
        actionButtonForgetPassword.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.long_click_forget_password), Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        actionButtonForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflating against the content root with attachToRoot set to false gives the
                // dialog view proper layout parameters without adding it to the activity layout.
                LayoutInflater li = LayoutInflater.from(LoginActivity.this);
                ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
                View promptsView = li.inflate(R.layout.popup_forget_pwd_layout, view, false);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                alertDialogBuilder.setView(promptsView);

                final EditText questionData = (EditText) promptsView
                        .findViewById(R.id.forget_pwd_edit_text);

                // With cancel disabled, back presses and outside taps do nothing, and only OK or
                // Cancel close the dialog. OK sends whatever text was typed, even an empty string,
                // to forgetPassword.
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        forgetPassword(questionData.getText().toString());
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // The sign-up button follows the same styling pattern as the other two buttons, with
        // deep-orange colours.
        actionButtonSignUp = (ActionButton) findViewById(R.id.button_sign_up);
        signUpButtonColor = ContextCompat.getColor(getApplicationContext(), R.color.fab_material_deep_orange_500);
        signUpButtonColorPressed = ContextCompat.getColor(getApplicationContext(), R.color.fab_material_deep_orange_900);
        actionButtonSignUp.setButtonColor(signUpButtonColor);
        actionButtonSignUp.setButtonColorPressed(signUpButtonColorPressed);
        actionButtonSignUp.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sign_up));
        actionButtonSignUp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.long_click_sign_up), Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        actionButtonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on a web address hands the sign-up page to whichever browser handles
                // it.
                Intent signUpIntent = new Intent(Intent.ACTION_VIEW);
                signUpIntent.setData(Uri.parse("http://app-vendor.example"));
                startActivity(signUpIntent);
            }
        });

        // Both fields share the same watcher and focus listener, so the button state follows
        // either field.
        editTextUsername.addTextChangedListener(textWatcher);
        editTextUsername.setOnFocusChangeListener(focusWatcher);
        editTextPassword.addTextChangedListener(textWatcher);
        editTextPassword.setOnFocusChangeListener(focusWatcher);

        // Without a network only a toast is shown and the form stays usable. With a network the
        // fields and secondary controls are hidden and locked, the button is greyed and disabled,
        // and the login request goes out. The form comes back only through resetUI when a failure
        // reply arrives.
        actionButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocalUtil.isNetworkAvailable(getBaseContext())) {
                    editTextPassword.setEnabled(disableView);
                    editTextUsername.setEnabled(disableView);
                    progressViewLogin.setVisibility(View.VISIBLE);
                    mPassword = editTextPassword.getText().toString();
                    mUsername = editTextUsername.getText().toString();
                    actionButtonLogin.setButtonColor(buttonColorDisable);
                    actionButtonLogin.setButtonColorPressed(buttonColorDisable);
                    actionButtonLogin.setEnabled(disableView);
                    actionButtonForgetPassword.setVisibility(View.INVISIBLE);
                    actionButtonSignUp.setVisibility(View.INVISIBLE);
                    editTextPassword.setVisibility(View.INVISIBLE);
                    editTextUsername.setVisibility(View.INVISIBLE);
                    linearLayoutQRCode.setVisibility(View.INVISIBLE);
                    // The request travels as an explicit intent to HttpRequestService, with the
                    // action and both credentials as extras.
                    Intent mLoginRequestIntent = new Intent(getBaseContext(), HttpRequestService.class);
                    mLoginRequestIntent.setAction("com.quaverix.event.login_request");
                    mLoginRequestIntent.putExtra("com.quaverix.event.login_username", mUsername);
                    mLoginRequestIntent.putExtra("com.quaverix.event.login_password", mPassword);
                    getBaseContext().startService(mLoginRequestIntent);
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Username, password and badge code each live in their own preferences file, named by the
        // same resource string used as the key. A missing entry reads as an empty string.
        SharedPreferences sharedPref = getBaseContext().getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_username), Context.MODE_PRIVATE);

        String storedUsername = sharedPref.getString(getString(R.string.quaverix_com_miceapp_username), "");

        sharedPref = getBaseContext().getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_password), Context.MODE_PRIVATE);

        String storedPassword = sharedPref.getString(getString(R.string.quaverix_com_miceapp_password), "");

        sharedPref = getBaseContext().getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_badge_code), Context.MODE_PRIVATE);
        mBadgeCode = sharedPref.getString(getString(R.string.quaverix_com_miceapp_badge_code), "");


        // Stored credentials take priority over a stored badge code. With username "amy", password
        // "" and badge "B7", the first test fails and loginWithCode("B7") runs; with all three
        // present, only the password login runs.
        if (!storedUsername.equals("") && !storedPassword.equals("")) {


            // Set before setText so that the text watcher fired by these two calls leaves the
            // login button's visibility alone.
            autoStart = true;
            editTextUsername.setText(storedUsername);
            editTextPassword.setText(storedPassword);

            // This mirrors the manual login click, but also hides the login button outright, since
            // the watcher will not do it while autoStart is true.
            if (LocalUtil.isNetworkAvailable(getBaseContext())) {
                editTextPassword.setEnabled(disableView);
                editTextUsername.setEnabled(disableView);
                progressViewLogin.setVisibility(View.VISIBLE);
                mPassword = editTextPassword.getText().toString();
                mUsername = editTextUsername.getText().toString();
                linearLayoutQRCode.setVisibility(View.GONE);
                actionButtonLogin.setButtonColor(buttonColorDisable);
                actionButtonLogin.setButtonColorPressed(buttonColorDisable);
                actionButtonLogin.setEnabled(disableView);
                actionButtonLogin.setVisibility(View.INVISIBLE);
                actionButtonForgetPassword.setVisibility(View.INVISIBLE);
                actionButtonSignUp.setVisibility(View.INVISIBLE);
                editTextPassword.setVisibility(View.INVISIBLE);
                editTextUsername.setVisibility(View.INVISIBLE);
                linearLayoutQRCode.setVisibility(View.INVISIBLE);

                Intent mLoginRequestIntent = new Intent(getBaseContext(), HttpRequestService.class);
                mLoginRequestIntent.setAction("com.quaverix.event.login_request");
                // The stored strings are sent directly; they equal the field contents set just
                // above.
                mLoginRequestIntent.putExtra("com.quaverix.event.login_username", storedUsername);
                mLoginRequestIntent.putExtra("com.quaverix.event.login_password", storedPassword);
                getBaseContext().startService(mLoginRequestIntent);

            } else {
                // The watcher skipped show() because autoStart is true, so the button is made
                // visible here. The filled fields let the user retry once a network is available.
                actionButtonLogin.setVisibility(View.VISIBLE);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else if (!mBadgeCode.equals("")) {
            loginWithCode(mBadgeCode);
        }

        // Registration completes asynchronously. onSuccess stores the id and raises the flag that
        // registerGCM checks; a failure only goes to the base handler and leaves the flag false.
        GCMClientManager pushClientManager = new GCMClientManager(this, PROJECT_NUMBER);
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                GCMId = registrationId;
                successRegisterGCM = true;
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
            }
        });

        // A tap opens the scanner for a result, and the scanned value arrives in onActivityResult.
        linearLayoutQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ScanBarCodeActivity.class);
                startActivityForResult(intent, scanBarcodeIntent);
            }
        });
    }

    /**
     * Badge login hides every input with GONE rather than INVISIBLE, then sends the code under its
     * own action. The receiver handles a LOGIN_WITH_CODE reply in the same branch as a password
     * login. Without a network only a toast appears and the views are untouched.
     */
    private void loginWithCode(String data) {
        if (LocalUtil.isNetworkAvailable(getApplicationContext())) {
            progressViewLogin.setVisibility(View.VISIBLE);
            editTextPassword.setVisibility(View.GONE);
            editTextUsername.setVisibility(View.GONE);
            linearLayoutQRCode.setVisibility(View.GONE);
            actionButtonForgetPassword.setVisibility(View.GONE);
            actionButtonLogin.setVisibility(View.GONE);
            actionButtonSignUp.setVisibility(View.GONE);

            Intent mLoginRequestIntent = new Intent(getBaseContext(), HttpRequestService.class);
            mLoginRequestIntent.setAction("validate_user_with_code_simple");
            mLoginRequestIntent.putExtra("attendee_code", data);
            getBaseContext().startService(mLoginRequestIntent);
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both of these lifecycle overrides only defer to the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Request code 1 is storage and 3 is location, matching the calls in onCreate, and a denial of
     * either closes the activity. An empty result array, as when the request is interrupted, is
     * not treated as a denial: for code 1 it falls through to the location check, and for code 3
     * nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                3);
                    }
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * A screen view hit is sent on each resume, including returns from the scanner, whenever the
     * tracker exists.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mTracker != null) {
            mTracker.setScreenName("LoginActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Closing the adapters and unregistering the receiver here means a reply arriving after
     * destruction is not delivered to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDB();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Each call builds new adapter objects and replaces the fields, so closeDB must run first if
     * the old ones are still open, as the receiver does.
     */
    private void openDB() {
        eventDB = new EventDBAdapter(this);
        eventDB.open();
        beaconsDB = new IBeaconsDBAdapter(this);
        beaconsDB.open();
        floorPlanDB = new FloorPlanDBAdapter(this);
        floorPlanDB.open();

    }

    /**
     * Relies on openDB having run first; without it the fields would be null.
     */
    private void closeDB() {
        eventDB.close();
        beaconsDB.close();
        floorPlanDB.close();
    }

    /**
     * Only a successful scan with a result intent starts badge login; a cancelled scan or null
     * data leaves everything as it was. The scanned value is also copied into mBadgeCode so the
     * success path stores it in preferences.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (requestCode == scanBarcodeIntent && resultCode == CommonStatusCodes.SUCCESS) {
            if (data != null) {
                Barcode barcode = data.getParcelableExtra("barcode");
                mBadgeCode = barcode.displayValue;
                loginWithCode(barcode.displayValue);
            }
        }
    }

    /**
     * Local broadcasts are delivered on the main thread, so all JSON parsing and database writes
     * for a reply happen there.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapters are reopened for each reply, so the cursors below come from fresh
            // connections.
            closeDB();
            openDB();
            Cursor newCursor;
            Cursor beaconsCursor;
            Cursor floorPlanCursor;

            String event_id;
            String need_to_detect_ibeacon;
            String ibeacon_range_freq;
            String event_title;
            String event_location;
            String event_start_date;
            String event_end_date;
            String event_icon;
            String event_banner;
            String event_home_page;
            String event_website;
            String event_social_media;
            String event_longitude;
            String event_latitude;
            String event_place_name;
            String event_color_code;
            String event_background_image;

            String event_attendee_id;
            String firstName;
            String middleName;
            String lastName;
            String eventAttendeeFullName;
            String username;
            String companyName;
            String country;
            String registrantType;
            String attendeeCode;
            String sendRequestInSocialMatching;
            String receiveRequestInSocialMatching;
            String arId;
            String arPath;
            String arTimeStamp;
            String attendeePhoto;
            String badgeName;

            String floorId;
            String eventId;
            String floorURL;
            String floorActualWidth;
            String floorActualHeight;
            String floorOrder;
            String floorDisplayName;

            String ibeacon_id;
            String beacon_type;
            String beacon_uuid;
            String beacon_major;
            String beacon_minor;
            String beacon_coor_x;
            String beacon_coor_y;
            String required_distance;
            String beacon_push_notification_id;
            String beacon_push_notification_title;
            String beacon_push_notification_detail;
            String beacon_push_notification_action;
            String beacon_push_notification_status;
            String beacon_total_number_to_push;
            String beacon_push_interval_type;
            String beacon_push_interval;
            String need_background_monitoring;

            // All three cursors are taken before parsing. checkEvent, checkFloor and checkBeacons
            // then scan them to choose between insert and update.
            newCursor = eventDB.getAllRows();
            beaconsCursor = beaconsDB.getAllBeaconRows();
            floorPlanCursor = floorPlanDB.getAllFloorPlanRows();
            // Password and badge login replies share one branch, and the reply text is under the
            // same extra key for every action.
            if (intent.getAction().equals("quaverix.com.miceapp.LOGIN") || intent.getAction().equals("com.quaverix.event.LOGIN_WITH_CODE")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // Two plain-text markers are checked first; any other text is treated as JSON.
                if (!result.equals("no_network_available")) {
                    if (!result.equals("request time out")) {
                        // Disabled-module rows are cleared before parsing and rebuilt from the
                        // reply, so a module absent from the reply is no longer disabled. The
                        // clearing also happens when the reply later fails to parse.
                        eventDB.deleteAllDisableModuleRecord();
                        try {
                            // A reply whose data field is not an array, such as a text message,
                            // throws at getJSONArray. The catch further down handles it by reading
                            // data as a string.
                            JSONObject resultObject = new JSONObject(result);
                            JSONArray resultArray = resultObject.getJSONArray("data");
                            // An empty array still counts as success: the loop is skipped, the
                            // credentials are saved and EventListActivity opens.
                            if (resultArray.length() > 0) {
                                for (int i = 0; i < resultArray.length(); i++) {
                                    // These fields use getString with no fallback, so a missing
                                    // key throws and sends the whole reply to the failure catch,
                                    // even though earlier events in the array have already been
                                    // written. A JSON null value comes back as the text "null".
                                    event_id = resultArray.getJSONObject(i).getString("event_id");
                                    need_to_detect_ibeacon = resultArray.getJSONObject(i).getString("need_to_detect_ibeacon");
                                    ibeacon_range_freq = resultArray.getJSONObject(i).getString("ibeacon_range_freq");
                                    event_title = resultArray.getJSONObject(i).getString("event_title");
                                    event_location = resultArray.getJSONObject(i).getString("event_location");
                                    event_start_date = resultArray.getJSONObject(i).getString("event_start_date");
                                    event_end_date = resultArray.getJSONObject(i).getString("event_end_date");
                                    event_icon = resultArray.getJSONObject(i).getString("event_icon");
                                    event_banner = resultArray.getJSONObject(i).getString("event_banner");
                                    event_home_page = resultArray.getJSONObject(i).getString("home_page");
                                    event_website = resultArray.getJSONObject(i).getString("event_website");

                                    // Optional values start as the text "null", the same marker
                                    // that getString yields for a JSON null and that getFullName
                                    // checks for.
                                    event_social_media = "null";
                                    try {
                                        event_social_media = resultArray.getJSONObject(i).getJSONArray("event_social_media").toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    event_longitude = resultArray.getJSONObject(i).getString("event_latitude");
                                    event_latitude = resultArray.getJSONObject(i).getString("event_longitude");
                                    event_place_name = resultArray.getJSONObject(i).getString("event_place_name");

                                    event_color_code = "null";
                                    event_background_image = "null";
                                    try {
                                        event_color_code = resultArray.getJSONObject(i).getJSONObject("event_branding").getString("color_code");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        event_background_image = resultArray.getJSONObject(i).getJSONObject("event_branding").getString("background_image");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The attendee block is required; if it is absent, the reply
                                    // is aborted the same way as for a missing event field.
                                    JSONObject event_attendee_particular = resultArray.getJSONObject(i).getJSONObject("event_attendee_particular");
                                    event_attendee_id = event_attendee_particular.getString("eventAttendeeID");
                                    // Copied into the field so the beacon rows below and
                                    // registerGCM use this event's attendee.
                                    eventAttendeeId = event_attendee_id;
                                    firstName = event_attendee_particular.getString("firstName");
                                    middleName = event_attendee_particular.getString("middleName");
                                    lastName = event_attendee_particular.getString("lastName");
                                    // A name part that came back as JSON null arrives here as
                                    // "null" and is dropped from the joined name.
                                    eventAttendeeFullName = getFullName(firstName, middleName, lastName);
                                    username = event_attendee_particular.getString("userName");
                                    companyName = event_attendee_particular.getString("companyName");
                                    country = event_attendee_particular.getString("country");
                                    registrantType = event_attendee_particular.getString("registrantType");
                                    attendeeCode = event_attendee_particular.getString("attendeeCode");
                                    sendRequestInSocialMatching = event_attendee_particular.getString("sendRequestInSocialMatching");
                                    receiveRequestInSocialMatching = event_attendee_particular.getString("receiveRequestInSocialMatching");

                                    attendeePhoto = event_attendee_particular.getString("attendeePhoto");
                                    badgeName = event_attendee_particular.getString("badgeName");

                                    mQBPassword = event_attendee_particular.getString("quickbloxPassword");

                                    // Each ar key falls back independently. If ar has id and path
                                    // but no action_timestamp, arId and arPath keep the parsed
                                    // values and arTimeStamp stays "null".
                                    arId = "null";
                                    arPath = "null";
                                    arTimeStamp = "null";
                                    try {
                                        JSONObject arObj = resultArray.getJSONObject(i).getJSONObject("ar");
                                        arId = arObj.getString("id");
                                        arPath = arObj.getString("path");
                                        arTimeStamp = arObj.getString("action_timestamp");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // A missing floor_plan array skips floors for this event. An
                                    // error partway through keeps the floors already written and
                                    // skips the rest.
                                    try {
                                        JSONArray floorPlanArray = resultArray.getJSONObject(i).getJSONArray("floor_plan");
                                        for (int ii = 0; ii < floorPlanArray.length(); ii++) {
                                            floorId = floorPlanArray.getJSONObject(ii).getString("id");
                                            eventId = floorPlanArray.getJSONObject(ii).getString("event_id");
                                            floorURL = floorPlanArray.getJSONObject(ii).getString("floorplan");
                                            floorActualWidth = floorPlanArray.getJSONObject(ii).getString("floor_actual_width");
                                            floorActualHeight = floorPlanArray.getJSONObject(ii).getString("floor_actual_height");
                                            floorOrder = floorPlanArray.getJSONObject(ii).getString("order");
                                            floorDisplayName = floorPlanArray.getJSONObject(ii).getString("floor_plan_display_name");

                                            // checkFloor returns the local row id of a matching
                                            // floor, or -1. A result of -1 inserts a new row; any
                                            // other value updates that row.
                                            int checkFloorResult = checkFloor(floorPlanCursor, floorId);
                                            if (checkFloorResult == -1) {
                                                floorPlanDB.insertFloorPlanRow(floorId,
                                                        eventId,
                                                        floorURL,
                                                        floorActualWidth,
                                                        floorActualHeight,
                                                        floorOrder,
                                                        floorDisplayName);
                                            } else {
                                                floorPlanDB.updateFloorPlanRow(checkFloorResult,
                                                        floorId,
                                                        eventId,
                                                        floorURL,
                                                        floorActualWidth,
                                                        floorActualHeight,
                                                        floorOrder,
                                                        floorDisplayName);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The same insert-or-update choice is made for the event,
                                    // keyed on event_id.
                                    int checkEventResult = checkEvent(newCursor, event_id);

                                    if (checkEventResult == -1) {
                                        eventDB.insertRow(event_id,
                                                need_to_detect_ibeacon,
                                                ibeacon_range_freq,
                                                event_title,
                                                event_location,
                                                event_start_date,
                                                event_end_date,
                                                event_icon,
                                                event_banner,
                                                event_attendee_id,
                                                firstName,
                                                middleName,
                                                lastName,
                                                username,
                                                companyName,
                                                country,
                                                registrantType,
                                                attendeeCode,
                                                event_home_page,
                                                event_website,
                                                event_social_media,
                                                sendRequestInSocialMatching,
                                                receiveRequestInSocialMatching,
                                                arId,
                                                arPath,
                                                arTimeStamp,
                                                event_longitude,
                                                event_latitude,
                                                event_place_name,
                                                event_color_code,
                                                event_background_image, attendeePhoto, badgeName);
                                    } else {
                                        eventDB.updateRow(checkEventResult,
                                                event_id,
                                                need_to_detect_ibeacon,
                                                ibeacon_range_freq,
                                                event_title,
                                                event_location,
                                                event_start_date,
                                                event_end_date,
                                                event_icon,
                                                event_banner,
                                                event_attendee_id,
                                                firstName,
                                                middleName,
                                                lastName,
                                                username,
                                                companyName,
                                                country,
                                                registrantType,
                                                attendeeCode,
                                                event_home_page,
                                                event_website,
                                                event_social_media,
                                                sendRequestInSocialMatching,
                                                receiveRequestInSocialMatching,
                                                arId,
                                                arPath,
                                                arTimeStamp,
                                                event_longitude,
                                                event_latitude,
                                                event_place_name,
                                                event_color_code,
                                                event_background_image, attendeePhoto, badgeName);
                                    }
                                    // Plain inserts are enough here because the table was cleared
                                    // at the start of this reply.
                                    try {
                                        JSONArray disableModuleArray = resultArray.getJSONObject(i).getJSONArray("disabled_modules");
                                        for (int k = 0; k < disableModuleArray.length(); k++) {
                                            String disableModuleId = disableModuleArray.getJSONObject(k).getString("moduleID");
                                            String disableModuleName = disableModuleArray.getJSONObject(k).getString("moduleName");
                                            // Each disabled module is stored against the outer
                                            // event_id rather than an id read from the module
                                            // entry.
                                            eventDB.insertDisableModuleRow(event_id, disableModuleId, disableModuleName);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Beacons are matched on ibeacon_id and carry the event and
                                    // attendee fields with them. The insert call passes an extra
                                    // 0L argument before the status value, which the update call
                                    // does not pass.
                                    try {
                                        JSONArray beaconsArray = resultArray.getJSONObject(i).getJSONArray("ibeacons");
                                        if (beaconsArray.length() > 0) {
                                            for (int j = 0; j < beaconsArray.length(); j++) {

                                                ibeacon_id = beaconsArray.getJSONObject(j).getString("ibeacon_id");
                                                need_background_monitoring = beaconsArray.getJSONObject(j).getString("need_background_monitoring");
                                                required_distance = beaconsArray.getJSONObject(j).getString("required_distance");
                                                beacon_type = beaconsArray.getJSONObject(j).getString("ibeacon_type");
                                                beacon_uuid = beaconsArray.getJSONObject(j).getString("ibeacon_uuid");
                                                beacon_major = beaconsArray.getJSONObject(j).getString("ibeacon_major");
                                                beacon_minor = beaconsArray.getJSONObject(j).getString("ibeacon_minor");
                                                beacon_coor_x = beaconsArray.getJSONObject(j).getString("ibeacon_coordinate_x");
                                                beacon_coor_y = beaconsArray.getJSONObject(j).getString("ibeacon_coordinate_y");
                                                beacon_push_notification_id = beaconsArray.getJSONObject(j).getString("push_notification_id");
                                                beacon_push_notification_title = beaconsArray.getJSONObject(j).getString("push_notification_title");
                                                beacon_push_notification_detail = beaconsArray.getJSONObject(j).getString("push_notification_detail");
                                                beacon_push_notification_action = beaconsArray.getJSONObject(j).getString("push_notification_action");
                                                beacon_push_notification_status = beaconsArray.getJSONObject(j).getString("push_notification_status");
                                                beacon_total_number_to_push = beaconsArray.getJSONObject(j).getString("total_number_to_push");
                                                beacon_push_interval_type = beaconsArray.getJSONObject(j).getString("push_interval_type");
                                                beacon_push_interval = beaconsArray.getJSONObject(j).getString("push_interval");

                                                int checkBeaconsResult = checkBeacons(beaconsCursor, ibeacon_id);

                                                if (checkBeaconsResult == -1) {
                                                    beaconsDB.insertBeaconRow(event_id,
                                                            ibeacon_id,
                                                            need_background_monitoring,
                                                            required_distance,
                                                            beacon_type,
                                                            beacon_uuid,
                                                            beacon_major,
                                                            beacon_minor,
                                                            beacon_coor_x,
                                                            beacon_coor_y,
                                                            beacon_push_notification_id,
                                                            beacon_push_notification_title,
                                                            beacon_push_notification_detail,
                                                            beacon_push_notification_action,
                                                            eventAttendeeId,
                                                            eventAttendeeFullName,
                                                            0L,
                                                            beacon_push_notification_status,
                                                            beacon_total_number_to_push,
                                                            beacon_push_interval_type,
                                                            beacon_push_interval);
                                                } else {
                                                    beaconsDB.updateBeaconRow(checkBeaconsResult,
                                                            event_id,
                                                            ibeacon_id,
                                                            need_background_monitoring,
                                                            required_distance,
                                                            beacon_type,
                                                            beacon_uuid,
                                                            beacon_major,
                                                            beacon_minor,
                                                            beacon_coor_x,
                                                            beacon_coor_y,
                                                            beacon_push_notification_id,
                                                            beacon_push_notification_title,
                                                            beacon_push_notification_detail,
                                                            beacon_push_notification_action,
                                                            eventAttendeeId,
                                                            eventAttendeeFullName,
                                                            beacon_push_notification_status,
                                                            beacon_total_number_to_push,
                                                            beacon_push_interval_type,
                                                            beacon_push_interval);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Text and icon replacements share one try, so a missing
                                    // menu_text_replacement array skips the icon step too. Text
                                    // rows for the event are deleted before the new ones are
                                    // written; icon rows are not deleted, and each icon is updated
                                    // by id when found and inserted otherwise.
                                    try {
                                        JSONArray menuTextReplace = resultArray.getJSONObject(i).getJSONObject("menu_replacement").getJSONArray("menu_text_replacement");

                                        if (menuTextReplace.length() > 0) {
                                            EventReplacementMenuDBAdapter replacementMenuDBAdapter = new EventReplacementMenuDBAdapter(context);
                                            replacementMenuDBAdapter.open();
                                            replacementMenuDBAdapter.deleteRowByEventId(event_id);
                                            for (int j = 0; j < menuTextReplace.length(); j++) {
                                                JSONObject textReplaceObj = menuTextReplace.getJSONObject(j);
                                                // Column 0 of this lookup is the row id passed to
                                                // updateTextRow when a match exists.
                                                Cursor cursor = replacementMenuDBAdapter.getTextByTextId(textReplaceObj.getString("id"));
                                                if (cursor.moveToFirst()) {
                                                    replacementMenuDBAdapter.updateTextRow(
                                                            cursor.getLong(0),
                                                            textReplaceObj.getString("id"),
                                                            textReplaceObj.getString("event_id"),
                                                            textReplaceObj.getString("mobile_menu_id"),
                                                            textReplaceObj.getString("language_id"),
                                                            textReplaceObj.getString("replacement_text")
                                                    );
                                                } else {
                                                    replacementMenuDBAdapter.insertTextRow(textReplaceObj.getString("id"),
                                                            textReplaceObj.getString("event_id"),
                                                            textReplaceObj.getString("mobile_menu_id"),
                                                            textReplaceObj.getString("language_id"),
                                                            textReplaceObj.getString("replacement_text")
                                                    );
                                                }
                                                cursor.close();
                                            }
                                            replacementMenuDBAdapter.close();
                                        }

                                        JSONArray menuIconReplace = resultArray.getJSONObject(i).getJSONObject("menu_replacement").getJSONArray("menu_icon_replacement");
                                        if (menuIconReplace.length() > 0) {
                                            EventReplacementMenuDBAdapter replacementMenuDBAdapter = new EventReplacementMenuDBAdapter(context);
                                            replacementMenuDBAdapter.open();
                                            for (int j = 0; j < menuIconReplace.length(); j++) {
                                                JSONObject iconReplaceObj = menuIconReplace.getJSONObject(j);
                                                Cursor cursor = replacementMenuDBAdapter.getIconByEIconId(iconReplaceObj.getString("id"));
                                                if (cursor.moveToFirst()) {
                                                    // An icon URL is the value returned by
                                                    // HttpRequestService.mediaUrl for the given default,
                                                    // followed by a fixed path and then the entry's
                                                    // event_media_id.
                                                    replacementMenuDBAdapter.updateIconRow(cursor.getLong(0),
                                                            iconReplaceObj.getString("id"),
                                                            iconReplaceObj.getString("event_id"),
                                                            iconReplaceObj.getString("mobile_menu_id"),
                                                            HttpRequestService.mediaUrl(context, "http://www.app-vendor.example/") + "EventMedia/get_media/" + iconReplaceObj.getString("event_media_id")
                                                    );
                                                } else {
                                                    replacementMenuDBAdapter.insertIconRow(iconReplaceObj.getString("id"),
                                                            iconReplaceObj.getString("event_id"),
                                                            iconReplaceObj.getString("mobile_menu_id"),
                                                            HttpRequestService.mediaUrl(context, "http://www.app-vendor.example/") + "EventMedia/get_media/" + iconReplaceObj.getString("event_media_id")
                                                    );
                                                }
                                                cursor.close();
                                            }
                                            replacementMenuDBAdapter.close();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Each rating entry wraps its fields in an EventMatchingRating
                                    // object. Rows are keyed on that object's id and stored under
                                    // the outer event_id, not one read from the entry.
                                    try {
                                        JSONArray businessMatchingRatingDetailArray = resultArray.getJSONObject(i).getJSONArray("business_matching_rating_detail");
                                        BusinessMatchingDBAdapter businessMatchingDBAdapter = new BusinessMatchingDBAdapter(context);
                                        businessMatchingDBAdapter.open();
                                        for (int j = 0; j < businessMatchingRatingDetailArray.length(); j++) {
                                            JSONObject bmObj = businessMatchingRatingDetailArray.getJSONObject(j).getJSONObject("EventMatchingRating");
                                            Cursor cursor = businessMatchingDBAdapter.getBMByBMId(bmObj.getString("id"));
                                            if (cursor.moveToFirst()) {
                                                businessMatchingDBAdapter.updateBMRow(cursor.getLong(0),
                                                        bmObj.getString("id"),
                                                        event_id,
                                                        bmObj.getString("rating"),
                                                        bmObj.getString("value"),
                                                        bmObj.getString("order")
                                                );
                                            } else {
                                                businessMatchingDBAdapter.insertBMRow(bmObj.getString("id"),
                                                        event_id,
                                                        bmObj.getString("rating"),
                                                        bmObj.getString("value"),
                                                        bmObj.getString("order")
                                                );
                                            }
                                            cursor.close();
                                        }
                                        businessMatchingDBAdapter.close();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Called once per event, so a reply with three events starts
                                    // three device-registration requests, each with its own
                                    // attendee id, provided the GCM id is already known.
                                    registerGCM();
                                }
                            }
                            // Credentials are saved from the text fields, not from the reply.
                            // After a badge login the fields hold whatever they held before,
                            // possibly nothing, and the saved badge code is what lets the next
                            // launch log in by code.
                            SharedPreferences.Editor usernameEditor = getApplicationContext().getSharedPreferences(
                                    getString(R.string.quaverix_com_miceapp_username), Context.MODE_PRIVATE).edit();
                            usernameEditor.putString(getString(R.string.quaverix_com_miceapp_username), editTextUsername.getText().toString());
                            usernameEditor.apply();

                            SharedPreferences.Editor passwordEditor = getApplicationContext().getSharedPreferences(
                                    getString(R.string.quaverix_com_miceapp_password), Context.MODE_PRIVATE).edit();
                            passwordEditor.putString(getString(R.string.quaverix_com_miceapp_password), editTextPassword.getText().toString());
                            passwordEditor.apply();

                            SharedPreferences.Editor BadgeEditor = getApplicationContext().getSharedPreferences(
                                    getString(R.string.quaverix_com_miceapp_badge_code), Context.MODE_PRIVATE).edit();
                            BadgeEditor.putString(getString(R.string.quaverix_com_miceapp_badge_code), mBadgeCode);
                            BadgeEditor.apply();

                            newCursor.close();

                            // finish() leads to onDestroy, which closes the adapters and
                            // unregisters this receiver.
                            Intent startEventActivity = new Intent(getApplication(), EventListActivity.class);
                            startActivity(startEventActivity);
                            finish();
                        } catch (JSONException e) {

                            try {
                                JSONObject resultObject = new JSONObject(result);
                                String data = resultObject.getString("data");
                                if (data.equals("Invalid password") || data.equals("User not exist")) {
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.wrong_username_password), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            SharedPreferences.Editor usernameEditor = getApplicationContext().getSharedPreferences(
                                    getString(R.string.quaverix_com_miceapp_username), Context.MODE_PRIVATE).edit();
                            usernameEditor.putString(getString(R.string.quaverix_com_miceapp_username), "");
                            usernameEditor.apply();

                            SharedPreferences.Editor passwordEditor = getApplicationContext().getSharedPreferences(
                                    getString(R.string.quaverix_com_miceapp_password), Context.MODE_PRIVATE).edit();
                            passwordEditor.putString(getString(R.string.quaverix_com_miceapp_password), "");
                            passwordEditor.apply();

                            SharedPreferences.Editor badgeEditor = getApplicationContext().getSharedPreferences(
                                    getString(R.string.quaverix_com_miceapp_badge_code), Context.MODE_PRIVATE).edit();
                            badgeEditor.putString(getString(R.string.quaverix_com_miceapp_badge_code), "");
                            badgeEditor.apply();

                            e.printStackTrace();
                            // Returns the form to its editable state. The same call follows
                            // timeouts and no-network replies below.
                            resetUI();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                        resetUI();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    resetUI();
                }
            } else if (intent.getAction().equals("quaverix.com.miceapp.UPDATE_ATTENDEE_DEVICE")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
            } else if (intent.getAction().equals("quaverix.com.miceapp.FORGET_PASSWORD")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String resetResult = resultObj.getString("data");
                    if (resetResult.equals("true")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.reset_pwd_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.reset_pwd_failed), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // These closes run for every action, including branches that never read the cursors.
            newCursor.close();
            beaconsCursor.close();
            floorPlanCursor.close();
        }
    }

    /**
     * The window token comes from the given view, so any view attached to this window will do.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Column 1 holds the event id, column 0 the row id
    private int checkEvent(Cursor cursor, String eventId) {
        // Scans linearly from the first row and returns the first match's column 0 as an int, or
        // -1. Rewinding with moveToFirst makes repeated calls on the same cursor independent of
        // where the last call stopped. With rows (5,"E1") and (9,"E2"), "E2" returns 9, "E3"
        // returns -1, and an empty cursor returns -1 at once.
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(eventId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    // Column 1 holds the floor id, column 0 the row id
    private int checkFloor(Cursor cursor, String floorId) {
        // Uses the same scan as checkEvent over floor plan rows: with rows (3,"F10") and
        // (4,"F11"), floorId "F11" returns 4.
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(floorId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    // Column 2 holds the iBeacon id, column 0 the row id
    private int checkBeacons(Cursor cursor, String beaconsId) {
        // Uses the same scan but matches on column 2: a row whose column 0 is 7 and column 2 is
        // "B42" matches beaconsId "B42" and yields 7.
        int result = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(2).equals(beaconsId)) {
                    result = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Restores colours, enabled state and visibility for the whole form, including the QR entry,
     * and hides the spinner.
     */
    public void resetUI() {
        progressViewLogin.setVisibility(View.INVISIBLE);
        linearLayoutQRCode.setVisibility(View.VISIBLE);
        actionButtonLogin.setButtonColor(loginButtonColor);
        actionButtonLogin.setButtonColorPressed(loginButtonColorPressed);
        actionButtonLogin.setEnabled(enableView);
        actionButtonForgetPassword.setButtonColor(forgetPasswordButtonColor);
        actionButtonForgetPassword.setButtonColorPressed(forgetPasswordButtonColorPressed);
        actionButtonForgetPassword.setVisibility(View.VISIBLE);
        actionButtonSignUp.setButtonColor(signUpButtonColor);
        actionButtonSignUp.setButtonColorPressed(signUpButtonColorPressed);
        actionButtonSignUp.setVisibility(View.VISIBLE);
        editTextUsername.setEnabled(enableView);
        editTextUsername.setVisibility(View.VISIBLE);
        editTextPassword.setEnabled(enableView);
        editTextPassword.setVisibility(View.VISIBLE);
        // isShown is false if the button or an ancestor is not visible, as after automatic login
        // or badge login hid it. In that case the button and both secondary buttons are forced
        // visible again.
        if (!actionButtonLogin.isShown()) {
            actionButtonLogin.setVisibility(View.VISIBLE);
            actionButtonForgetPassword.setVisibility(View.VISIBLE);
            actionButtonSignUp.setVisibility(View.VISIBLE);
        }
    }

    public void registerGCM() {
        // Nothing is sent until the GCM id is known. The request carries the current attendee id,
        // the per-device id, the token and the wireless hardware address.
        if (successRegisterGCM) {
            Intent mRegisterDeviceIntent = new Intent(getBaseContext(), HttpRequestService.class);
            mRegisterDeviceIntent.setAction("com.quaverix.event.updateAttendeeDevice");
            mRegisterDeviceIntent.putExtra("eventAttendeeID", eventAttendeeId);
            mRegisterDeviceIntent.putExtra("com.quaverix.event.deviceID", androidDeviceId);
            mRegisterDeviceIntent.putExtra("com.quaverix.event.deviceToken", GCMId);
            mRegisterDeviceIntent.putExtra("mac_address", getMacAddr());
            getBaseContext().startService(mRegisterDeviceIntent);
        }
    }

    /**
     * Looks only at the interface named wlan0 and formats its hardware address as colon-separated
     * lowercase hex.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface with no readable address yields an empty string, not the
                // fallback below.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF turns a negative byte into the range 0 to 255 so %02x
                    // prints two digits. The bytes 0x1A and (byte)0xF0 give "1a:f0:" before the
                    // trailing colon is removed.
                    res1.append(String.format("%02x:", b & 0xFF));
                }

                if (res1.length() > 0) {
                    // Removes the separator after the last byte. The length check covers an empty
                    // address array.
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Returned when there is no wlan0 interface or when listing interfaces throws; the catch
        // swallows every exception.
        return "02:00:00:00:00:00";
    }

    /**
     * The dialog text goes under the extra named "username", whatever its format.
     */
    private void forgetPassword(String emailAddress) {
        Intent forgetPwdIntent = new Intent(getBaseContext(), HttpRequestService.class);
        forgetPwdIntent.setAction("com.quaverix.event.forgetpassword");
        forgetPwdIntent.putExtra("username", emailAddress);
        getBaseContext().startService(forgetPwdIntent);
    }

    /**
     * Parts equal to the text "null" are skipped and the rest are joined with single spaces, so
     * "Ann","null","Lee" gives "Ann Lee". A skipped first name leaves a leading space, so
     * "null","B","Lee" gives " B Lee", and three "null" parts give "".
     */
    public String getFullName(String firstName, String middleName, String lastName) {
        String fullName = "";
        String nullItem = "null";

        if (!firstName.equals(nullItem)) {
            fullName = firstName;
        }
        if (!middleName.equals(nullItem)) {
            fullName += " " + middleName;
        }
        if (!lastName.equals(nullItem)) {
            fullName += " " + lastName;
        }

        return fullName;
    }

    /**
     * Locale.getDefault().toString() gives a form such as "en_US". It is written to a preferences
     * file named by the same resource string used as the key, and each call overwrites the
     * previous value.
     */
    void getLocalLanguage() {
        String localLanguage = Locale.getDefault().toString();
        SharedPreferences language = getApplicationContext().getSharedPreferences(
                getString(R.string.quaverix_com_quaverix_local_language), Context.MODE_PRIVATE);
        SharedPreferences.Editor BadgeEditor = language.edit();
        BadgeEditor.putString(getString(R.string.quaverix_com_quaverix_local_language), localLanguage);
        BadgeEditor.apply();
    }
}
