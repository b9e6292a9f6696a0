/*
 * Lets a signed-in user change their password: three fields are checked locally, then the new
 * password goes to HttpRequestService, and the result comes back as a local broadcast. The change
 * button is enabled only while all fields hold text. It is disabled on each press and re-enabled
 * when a local check fails or the server reply is not a success. The current password is compared
 * against the value stored in SharedPreferences, which is overwritten with the new one once the
 * server reports code 200. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.quaverix.rcog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.scalified.fab.ActionButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    EditText editTextCurrentPwd;
    EditText editTextNewPwd;
    EditText editTextReenterPwd;
    IntentFilter mStatusIntentFilter;
    ResponseReceiver mResponseReceiver;
    ActionButton actionButtonChangePassword;
    private Context mContext;
    TextWatcher editTextWatcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();

        setContentView(R.layout.change_password_layout);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //For callback from API
        mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.UPDATE_PASSWORD");
        mResponseReceiver = new ResponseReceiver();
        // Registered before any request can be sent, so a reply to a press on this screen is not
        // missed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);

        //Enable the button only while all fields are filled
        editTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One watcher serves all three fields, so any edit re-evaluates all of them: grey
                // and disabled when any is empty, cyan and enabled otherwise.
                if (editTextCurrentPwd.length() > 0 && editTextNewPwd.length() > 0 && editTextReenterPwd.length() > 0) {
                    actionButtonChangePassword.setEnabled(true);
                    actionButtonChangePassword.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_cyan_500));
                    actionButtonChangePassword.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_cyan_900));
                } else {
                    actionButtonChangePassword.setEnabled(false);
                    actionButtonChangePassword.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_grey_500));
                    actionButtonChangePassword.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_grey_500));
                }
            }

        };

        editTextCurrentPwd = (EditText) findViewById(R.id.change_password_current_pwd_et);
        editTextNewPwd = (EditText) findViewById(R.id.change_password_new_pwd_et);
        editTextReenterPwd = (EditText) findViewById(R.id.change_password_reenter_pwd_et);
        //Set up the change password button
        actionButtonChangePassword = (ActionButton) findViewById(R.id.button_change_pwd);
        // Starts disabled and grey because all fields begin empty and the watcher only runs after
        // an edit.
        actionButtonChangePassword.setEnabled(false);
        actionButtonChangePassword.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_grey_500));
        actionButtonChangePassword.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_grey_500));
        actionButtonChangePassword.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.key));

        editTextCurrentPwd.addTextChangedListener(editTextWatcher);
        editTextNewPwd.addTextChangedListener(editTextWatcher);
        editTextReenterPwd.addTextChangedListener(editTextWatcher);

        actionButtonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation so repeated taps cannot send more than one request;
                // checkEditText or the receiver re-enables it.
                actionButtonChangePassword.setEnabled(false);
                actionButtonChangePassword.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_grey_500));
                actionButtonChangePassword.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_grey_500));

                checkEditText();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button returns to the parent activity through NavUtils rather than only
                // finishing this one.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks in order and shows the first failure: empty current password, current password
     * differing from the stored one, empty new password, then new and re-entered passwords
     * differing; the last two show the same message. Only when all pass is updatePassword called,
     * and its early return leaves the button disabled until the server reply arrives. Example:
     * current matches, new "abc", re-entered "abd" gives the new-password message and the button
     * turns cyan again.
     */
    private void checkEditText() {
        // The preferences file name and the key inside it are the same resource string.
        SharedPreferences sharedPref = getBaseContext().getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_password), Context.MODE_PRIVATE);
        String defaultPassword = sharedPref.getString(getString(R.string.quaverix_com_miceapp_password), "");

        if (editTextCurrentPwd.getText().toString().isEmpty()) {
            Toast.makeText(mContext, getResources().getString(R.string.change_pwd_empty_current_pwd), Toast.LENGTH_SHORT).show();
        }else if(!editTextCurrentPwd.getText().toString().equals(defaultPassword)){
            Toast.makeText(mContext, getResources().getString(R.string.change_pwd_error_current_pwd), Toast.LENGTH_SHORT).show();
        }else if(editTextNewPwd.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_pwd_error_new_pwd), Toast.LENGTH_SHORT).show();
        }else if(!editTextNewPwd.getText().toString().equals(editTextReenterPwd.getText().toString())){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_pwd_error_new_pwd), Toast.LENGTH_SHORT).show();
        }else{
            updatePassword(editTextNewPwd.getText().toString());
            return;
        }

        // Reached only after a failed check, restoring the enabled cyan state that the click
        // handler cleared.
        actionButtonChangePassword.setEnabled(true);
        actionButtonChangePassword.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_cyan_500));
        actionButtonChangePassword.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_cyan_900));
    }

    /**
     * Reads the stored username from a preferences file named by the username key and starts
     * HttpRequestService with the update action; nothing is returned here, because the outcome
     * arrives as the UPDATE_PASSWORD broadcast.
     */
    private void updatePassword(String newPassword){
        SharedPreferences sharedPref = getBaseContext().getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_username), Context.MODE_PRIVATE);
        String username = sharedPref.getString(getString(R.string.quaverix_com_miceapp_username), "");

        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.updatePassword");
        intent.putExtra("username", username);
        intent.putExtra("password", newPassword);
        intent.putExtra("branding_id", "5");
        mContext.startService(intent);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Without this, LocalBroadcastManager keeps holding the receiver and, through it, the
        // finished activity.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }


    /**
     * Handles the service's reply on the main thread and acts only on the UPDATE_PASSWORD action.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Gets data from the incoming Intent
            if(intent.getAction().equals(("quaverix.com.miceapp.UPDATE_PASSWORD"))) {
                // The reply is a JSON string under the LOGIN_RESULT extra key even for this
                // action; its "code" field is read as a string, so a numeric 200 also reads as
                // "200".
                String robj = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject mJSONObj = new JSONObject(robj);
                    String msg = mJSONObj.getString("code");
                    // Example: {"code":"200"} saves the new password and finishes; any other code
                    // shows a generic error and re-enables the button.
                    if(msg.equals("200")) {
                        SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                                getString(R.string.quaverix_com_miceapp_password), Context.MODE_PRIVATE);

                        // Save the new password
                        SharedPreferences.Editor prefEditor = preferences.edit();
                        // Stores the new-password field's text as it is when the reply arrives,
                        // and this becomes the value checkEditText compares against next time.
                        prefEditor.putString(getString(R.string.quaverix_com_miceapp_password),
                                editTextNewPwd.getText().toString());
                        prefEditor.apply();

                        Toast.makeText(mContext, getResources().getString(R.string.change_pwd_success_update_pwd), Toast.LENGTH_SHORT).show();

                        // Closes the screen; onDestroy then unregisters this receiver.
                        finish();
                    }else{
                        Toast.makeText(mContext, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        actionButtonChangePassword.setEnabled(true);
                        actionButtonChangePassword.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_cyan_500));
                        actionButtonChangePassword.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_cyan_900));
                    }
                } catch (JSONException e) {
                    // Unparseable JSON or a missing "code" lands here and is treated like a failed
                    // update.
                    e.printStackTrace();
                    Toast.makeText(mContext, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                    actionButtonChangePassword.setEnabled(true);
                    actionButtonChangePassword.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_cyan_500));
                    actionButtonChangePassword.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_cyan_900));
                }
            }
        }
    }
}
