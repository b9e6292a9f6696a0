/*
 * Lets an attendee keep a contact card for the event id stored in shared preferences, share it as
 * a QR code and save cards scanned from other attendees to the device contacts. The twelve fields
 * are loaded from ContactDBAdapter when the view is built and written back whenever a field loses
 * focus, after any text change has moved editTextValue off its sentinel. The create button encodes
 * the current field text as JSON in a QR bitmap. The scan button starts ScanBarCodeActivity;
 * onActivityResult parses the returned JSON into a dialog and keeps its body in
 * scannedContactView, which insertContact later reads, directly or after the WRITE_CONTACTS
 * permission callback. The database is opened in onCreate and closed in onDestroy, so every DB
 * call in between uses the one open adapter.
 */
package com.quaverix.rcog.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.ContactDBAdapter;
import com.quaverix.rcog.util.Utils;
import com.scalified.fab.ActionButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeContactFragment extends Fragment {

    /**
     * Application context, used for toasts, preferences, the database and resource lookups;
     * dialogs are built with getActivity() instead, because an AlertDialog needs an activity
     * context.
     */
    private Context mContext;
    /**
     * Key for every contact row this fragment reads or writes; it is read once in onCreate, so a
     * change to the stored preference only takes effect when the fragment is created again.
     */
    private String selectedEventId;

    private EditText editTextFirstName;
    private EditText editTextMiddleName;
    private EditText editTextLastName;
    private EditText editTextCompany;
    private EditText editTextTitle;
    private EditText editTextPhoneWork;
    private EditText editTextPhoneHome;
    private EditText editTextPhoneMobile;
    private EditText editTextEmailWork;
    private EditText editTextEmailHome;
    private EditText editTextAddress;
    private EditText editTextNotes;

    /**
     * Set each time the create dialog is inflated, so it always points at the QR image of the most
     * recent dialog; setupContactQRCode draws into it and needs it set first.
     */
    private ImageView imageViewContactQRCode;

    // Body of the last scan dialog. insertContact reads the scanned values from it.
    private View scannedContactView;

    /**
     * Sentinel shared by all fields: it holds the full text of whichever field changed last, and
     * the focus listener saves only once it no longer equals this initial string.
     */
    private String editTextValue = "com.quaverix.isEmptyValue";

    /**
     * Created and opened in openDB from onCreate and closed in onDestroy; setupContact and the
     * focus listener assume it is open.
     */
    private ContactDBAdapter contactDB;

    private Tracker mTracker;

    /**
     * Parent passed to inflate for both dialog layouts so their layout parameters resolve;
     * attachToRoot is false, so nothing is added to it.
     */
    ViewGroup viewGroup;

    /**
     * Request code given to startActivityForResult for the scanner and matched again in
     * onActivityResult.
     */
    static final int scanBarcodeIntent = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling getActivity() here assumes the fragment is already attached, which holds in
        // onCreate.
        mContext = getActivity().getApplicationContext();

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Get Selected EventId
        SharedPreferences sharedPref = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        // The same string resource is used as both the preferences file name and the key inside
        // it; with nothing stored the id falls back to an empty string.
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // Open Contact DB
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.attendee_contact_fragment, container, false);

        // Kept for the dialogs, which are inflated later outside this method.
        viewGroup = container;

        final ActionButton buttonCreateContact = (ActionButton) rootView.findViewById(R.id.button_draw_contact);
        ActionButton buttonScanContact = (ActionButton) rootView.findViewById(R.id.button_scan_contact);

        buttonCreateContact.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_blue_grey_500));
        buttonCreateContact.setButtonColorPressed(ContextCompat.getColor(mContext,R.color.fab_material_blue_grey_900));
        buttonCreateContact.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.create_contact));
        buttonCreateContact.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, getString(R.string.long_click_generate_qr_code), Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so lifting the finger
                // afterwards also runs the click listener below and opens the dialog.
                return false;
            }
        });
        // The QR code is built from the text in the fields at click time, not from the stored row,
        // so unsaved edits are included.
        buttonCreateContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(getActivity());
                View promptsView = li.inflate(R.layout.popup_create_contact, viewGroup, false);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                imageViewContactQRCode = (ImageView)promptsView.findViewById(R.id.contact_qrcode_iv);
                // The field must be assigned from the new popup before setupContactQRCode runs,
                // since that method writes into it.
                String finalText = setupFinalText();

                setupContactQRCode(finalText);

                // set popup view to alertdialog builder
                alertDialogBuilder.setView(promptsView);

                // Not cancelable, so only the Cancel button closes the dialog; touching outside or
                // pressing back does nothing.
                alertDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        buttonScanContact.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_brown_500));
        buttonScanContact.setButtonColorPressed(ContextCompat.getColor(mContext,R.color.fab_material_brown_900));
        buttonScanContact.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.scan_contact));
        buttonScanContact.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, getString(R.string.long_click_scan_qr_code), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        buttonScanContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ScanBarCodeActivity.class);
                // The result comes back through this fragment's onActivityResult with
                // scanBarcodeIntent as the request code.
                startActivityForResult(intent, scanBarcodeIntent);
            }
        });

        editTextFirstName = (EditText)rootView.findViewById(R.id.attendee_contact_first_name);
        editTextMiddleName = (EditText)rootView.findViewById(R.id.attendee_contact_middle_name);
        editTextLastName = (EditText)rootView.findViewById(R.id.attendee_contact_last_name);
        editTextCompany = (EditText)rootView.findViewById(R.id.attendee_contact_company);
        editTextTitle = (EditText)rootView.findViewById(R.id.attendee_contact_title);
        editTextPhoneHome = (EditText)rootView.findViewById(R.id.attendee_contact_phone_home);
        editTextPhoneWork = (EditText)rootView.findViewById(R.id.attendee_contact_phone_work);
        editTextPhoneMobile = (EditText)rootView.findViewById(R.id.attendee_contact_phone_mobile);
        editTextEmailHome = (EditText)rootView.findViewById(R.id.attendee_contact_email_home);
        editTextEmailWork = (EditText)rootView.findViewById(R.id.attendee_contact_email_work);
        editTextAddress = (EditText)rootView.findViewById(R.id.attendee_contact_address);
        editTextNotes = (EditText)rootView.findViewById(R.id.attendee_contact_notes);

        // One watcher instance serves all twelve fields, so the shared sentinel cannot tell which
        // field changed, only that one did.
        TextWatcher textChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the whole new text of the field, not just the changed part; clearing a
                // field sets it to an empty string, which still counts as a change.
                editTextValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // One listener for all fields: when any field loses focus it hides the keyboard and saves
        // all twelve fields together.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // if focus is lost
                if (hasFocus == false) {
                    LocalUtil.hideKeyboard(v,mContext);
                    // Every field shares one sentinel, which holds the last text changed in any
                    // field. A focus loss saves all twelve fields once some field has changed,
                    // including a change that leaves a field empty.
                    if (!editTextValue.equals("com.quaverix.isEmptyValue")) {
                        // One row per event: an existing row for selectedEventId is updated,
                        // otherwise a new row is inserted, so repeated saves never add a second
                        // row through this path.
                        Cursor contactCursor = contactDB.getContactRowByEventId(selectedEventId);

                        if (contactCursor.moveToFirst()) {
                            // Column 0 of the cursor is passed as the row id; the remaining
                            // arguments follow the same order as insertContactRow below, with the
                            // home and work emails before the phones.
                            contactDB.updateContactRow(contactCursor.getLong(0),
                                    selectedEventId,
                                    editTextFirstName.getText().toString(),
                                    editTextMiddleName.getText().toString(),
                                    editTextLastName.getText().toString(),
                                    editTextCompany.getText().toString(),
                                    editTextTitle.getText().toString(),
                                    editTextEmailHome.getText().toString(),
                                    editTextEmailWork.getText().toString(),
                                    editTextPhoneHome.getText().toString(),
                                    editTextPhoneWork.getText().toString(),
                                    editTextPhoneMobile.getText().toString(),
                                    editTextAddress.getText().toString(),
                                    editTextNotes.getText().toString());
                        } else {
                            contactDB.insertContactRow(selectedEventId,
                                    editTextFirstName.getText().toString(),
                                    editTextMiddleName.getText().toString(),
                                    editTextLastName.getText().toString(),
                                    editTextCompany.getText().toString(),
                                    editTextTitle.getText().toString(),
                                    editTextEmailHome.getText().toString(),
                                    editTextEmailWork.getText().toString(),
                                    editTextPhoneHome.getText().toString(),
                                    editTextPhoneWork.getText().toString(),
                                    editTextPhoneMobile.getText().toString(),
                                    editTextAddress.getText().toString(),
                                    editTextNotes.getText().toString());
                        }
                        // Closed on both branches because the cursor is opened whether or not a
                        // row is found.
                        contactCursor.close();
                    }
                }
            }
        };

        // Watchers are attached before setupContact fills the fields, so loading a stored row
        // itself fires onTextChanged and moves editTextValue off the sentinel; the first focus
        // loss after that writes the row back even if nothing was typed.
        editTextFirstName.addTextChangedListener(textChangeListener);
        editTextMiddleName.addTextChangedListener(textChangeListener);
        editTextLastName.addTextChangedListener(textChangeListener);
        editTextCompany.addTextChangedListener(textChangeListener);
        editTextTitle.addTextChangedListener(textChangeListener);
        editTextPhoneHome.addTextChangedListener(textChangeListener);
        editTextPhoneWork.addTextChangedListener(textChangeListener);
        editTextPhoneMobile.addTextChangedListener(textChangeListener);
        editTextEmailHome.addTextChangedListener(textChangeListener);
        editTextEmailWork.addTextChangedListener(textChangeListener);
        editTextAddress.addTextChangedListener(textChangeListener);
        editTextNotes.addTextChangedListener(textChangeListener);

        // Each field gets the same listener; setting it on a field that already has it just
        // replaces it with the same instance.
        editTextPhoneHome.setOnFocusChangeListener(focusChangeListener);
        editTextPhoneWork.setOnFocusChangeListener(focusChangeListener);
        editTextPhoneMobile.setOnFocusChangeListener(focusChangeListener);
        editTextEmailHome.setOnFocusChangeListener(focusChangeListener);
        editTextEmailWork.setOnFocusChangeListener(focusChangeListener);
        editTextAddress.setOnFocusChangeListener(focusChangeListener);
        editTextNotes.setOnFocusChangeListener(focusChangeListener);
        editTextFirstName.setOnFocusChangeListener(focusChangeListener);
        editTextMiddleName.setOnFocusChangeListener(focusChangeListener);
        editTextLastName.setOnFocusChangeListener(focusChangeListener);
        editTextCompany.setOnFocusChangeListener(focusChangeListener);
        editTextTitle.setOnFocusChangeListener(focusChangeListener);
        editTextPhoneHome.setOnFocusChangeListener(focusChangeListener);
        editTextPhoneWork.setOnFocusChangeListener(focusChangeListener);
        editTextPhoneMobile.setOnFocusChangeListener(focusChangeListener);
        editTextEmailHome.setOnFocusChangeListener(focusChangeListener);
        editTextEmailWork.setOnFocusChangeListener(focusChangeListener);
        editTextAddress.setOnFocusChangeListener(focusChangeListener);
        editTextNotes.setOnFocusChangeListener(focusChangeListener);

        // Fills the fields from the stored row, if one exists for the event; it needs the EditText
        // fields found above and the database opened in onCreate.
        setupContact();

        ArrayList<ImageView> imageViewArrayList = new ArrayList<>();

        ImageView imageViewName = (ImageView) rootView.findViewById(R.id.attendee_contact_name_image);
        imageViewArrayList.add(imageViewName);

        ImageView imageViewCompany = (ImageView) rootView.findViewById(R.id.attendee_contact_company_image);
        imageViewArrayList.add(imageViewCompany);

        ImageView imageViewContact = (ImageView) rootView.findViewById(R.id.attendee_contact_phone_image);
        imageViewArrayList.add(imageViewContact);

        ImageView imageViewEmail = (ImageView) rootView.findViewById(R.id.attendee_contact_email_image);
        imageViewArrayList.add(imageViewEmail);

        ImageView imageViewAddress = (ImageView) rootView.findViewById(R.id.attendee_contact_address_image);
        imageViewArrayList.add(imageViewAddress);

        ImageView imageViewNotes = (ImageView) rootView.findViewById(R.id.attendee_contact_note_image);
        imageViewArrayList.add(imageViewNotes);

        // Tints the six section icons with the event theme color kept as a static on
        // EventDetailActivity.
        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2 is handled; it is the code used when the scan dialog's Save button
        // asks for WRITE_CONTACTS.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // By now the scan dialog has closed, but scannedContactView still holds its
                    // body, so insertContact reads the values that were on screen when Save was
                    // pressed.
                    insertContact();
                } else {
                    Toast.makeText(mContext,getString(R.string.no_permission_granted),Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code or a non-success result leaves the screen unchanged, with no
        // message.
        if(requestCode == scanBarcodeIntent) {
            if(resultCode == CommonStatusCodes.SUCCESS) {
                if(data != null){
                    Barcode barcode = data.getParcelableExtra("barcode");
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    // The fragment's own layout is reused as the dialog body, so the scanned card
                    // shows in the same twelve fields; the two action buttons are hidden right
                    // after.
                    View promptsView = li.inflate(R.layout.attendee_contact_fragment, viewGroup, false);

                    // The raw text of the scanned code; it is expected to be the JSON that
                    // setupFinalText produces, with the same twelve keys.
                    String contactResult = barcode.displayValue;

                    // Hide Buttons on Alert Dialog
                    ((ActionButton) promptsView.findViewById(R.id.button_draw_contact)).setVisibility(View.GONE);
                    ((ActionButton) promptsView.findViewById(R.id.button_scan_contact)).setVisibility(View.GONE);

                    //set activity result into view
                    try {
                        // getString throws JSONException when a key is missing, and the catch
                        // below then skips every remaining field, so those stay empty while the
                        // fields already filled keep their values.
                        JSONObject contactObject = new JSONObject(contactResult);

                        // These locals hold the popup's views and shadow the fragment's fields,
                        // which keep the fragment's views. insertContact reads the scanned values
                        // through scannedContactView.
                        EditText editTextFirstName = (EditText)promptsView.findViewById(R.id.attendee_contact_first_name);
                        editTextFirstName.setText(contactObject.getString("first_name"));

                        EditText editTextMiddleName = (EditText)promptsView.findViewById(R.id.attendee_contact_middle_name);
                        editTextMiddleName.setText(contactObject.getString("middle_name"));

                        EditText editTextLastName = (EditText)promptsView.findViewById(R.id.attendee_contact_last_name);
                        editTextLastName.setText(contactObject.getString("last_name"));

                        EditText editTextCompany = (EditText)promptsView.findViewById(R.id.attendee_contact_company);
                        editTextCompany.setText(contactObject.getString("company_name"));

                        EditText editTextPosition = (EditText)promptsView.findViewById(R.id.attendee_contact_title);
                        editTextPosition.setText(contactObject.getString("position_title"));

                        EditText editTextPhoneHome = (EditText)promptsView.findViewById(R.id.attendee_contact_phone_home);
                        editTextPhoneHome.setText(contactObject.getString("phone_home"));

                        EditText editTextPhoneWork = (EditText)promptsView.findViewById(R.id.attendee_contact_phone_work);
                        editTextPhoneWork.setText(contactObject.getString("phone_work"));

                        EditText editTextPhoneMobile = (EditText)promptsView.findViewById(R.id.attendee_contact_phone_mobile);
                        editTextPhoneMobile.setText(contactObject.getString("phone_mobile"));

                        EditText editTextEmailHome = (EditText)promptsView.findViewById(R.id.attendee_contact_email_home);
                        editTextEmailHome.setText(contactObject.getString("email_home"));

                        EditText editTextEmailWork = (EditText)promptsView.findViewById(R.id.attendee_contact_email_work);
                        editTextEmailWork.setText(contactObject.getString("email_work"));

                        EditText editTextAddress = (EditText)promptsView.findViewById(R.id.attendee_contact_address);
                        editTextAddress.setText(contactObject.getString("address"));

                        EditText editTextNotes = (EditText)promptsView.findViewById(R.id.attendee_contact_notes);
                        editTextNotes.setText(contactObject.getString("notes"));

                    } catch (JSONException e) {
                        // A parse failure is only logged; the dialog is still shown, with whatever
                        // fields were filled before the failure.
                        e.printStackTrace();
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    alertDialogBuilder.setView(promptsView);
                    // Saved so insertContact can reach the scanned values after the dialog's
                    // buttons have run, including through the permission callback.
                    scannedContactView = promptsView;

                    // Not cancelable, so the dialog closes only through Save or Cancel.
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                // Save goes straight to insertContact when WRITE_CONTACTS is
                                // already granted; otherwise it requests it with code 2 and
                                // onRequestPermissionsResult continues from there.
                                public void onClick(DialogInterface dialog,int id) {
                                    // Insert Contact
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                                    {
                                        FragmentCompat.requestPermissions(AttendeeContactFragment.this, new String[]{Manifest.permission.WRITE_CONTACTS},2);
                                    }
                                    else
                                    {
                                        insertContact();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            }
        }
    }

    // Close Contact DB
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed here to pair with openDB in onCreate, so the adapter stays open for the whole
        // life of the fragment.
        closeDB();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view to the analytics tracker each time the fragment comes to the
        // front.
        mTracker.setScreenName("ProfileShareDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Serializes the twelve fields into the JSON text that onActivityResult parses on the scanning
     * side; keys must stay the same on both sides. Returns an empty string if building the JSON
     * fails.
     */
    private String setupFinalText() {
        String finalText="";
        // The object starts empty and each key is added once, so accumulate behaves like put here
        // and every value stays a plain string.
        JSONObject contactObject = new JSONObject();

        // Add contact fields
        try {
            contactObject.accumulate("first_name",editTextFirstName.getText().toString());
            contactObject.accumulate("middle_name",editTextMiddleName.getText().toString());
            contactObject.accumulate("last_name",editTextLastName.getText().toString());
            contactObject.accumulate("company_name",editTextCompany.getText().toString());
            contactObject.accumulate("position_title",editTextTitle.getText().toString());
            contactObject.accumulate("phone_home",editTextPhoneHome.getText().toString());
            contactObject.accumulate("phone_work",editTextPhoneWork.getText().toString());
            contactObject.accumulate("phone_mobile",editTextPhoneMobile.getText().toString());
            contactObject.accumulate("email_home",editTextEmailHome.getText().toString());
            contactObject.accumulate("email_work",editTextEmailWork.getText().toString());
            contactObject.accumulate("address",editTextAddress.getText().toString());
            contactObject.accumulate("notes",editTextNotes.getText().toString());

            // Produces one compact JSON line such as {"first_name":"Ann","middle_name":"",...},
            // with empty fields kept as empty strings so the reader finds every key.
            String text = contactObject.toString();

            try {
                // Encodes with the platform default charset and decodes as UTF-8; where the
                // default is UTF-8, as on Android, the text comes back unchanged.
                finalText = new String(text.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On any exception above this is still the empty string it started as.
        return finalText;
    }

    /**
     * Encodes the text as a QR code and shows it in the current dialog's image view; if encoding
     * throws WriterException the image is set to null and shows nothing.
     */
    private void setupContactQRCode(String finalText) {
        QRCodeWriter writer = new QRCodeWriter();
        Bitmap qrCodeResult = null;

        try {
            // Asks for 400 by 400; the returned matrix sets the bitmap size, so the image is 400
            // by 400 pixels with the code scaled and padded inside it.
            BitMatrix bitMatrix = writer.encode(finalText, BarcodeFormat.QR_CODE, 400, 400);
            qrCodeResult = matrixToBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        imageViewContactQRCode.setImageBitmap(qrCodeResult);
    }

    /**
     * Turns each set module into a black pixel and each clear one into a white pixel; a 400 by 400
     * matrix costs 160,000 setPixel calls.
     */
    private static Bitmap matrixToBitmap(BitMatrix matrix) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        // RGB_565 has no alpha channel and two bytes per pixel, which is enough for a black and
        // white image.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    /**
     * Called once from onCreate; closeDB in onDestroy closes this same instance.
     */
    private void openDB() {
        contactDB = new ContactDBAdapter(mContext);
        contactDB.open();
    }

    // Close Contact DB
    private void closeDB() {
        // After this the adapter must not be used, which is why it runs in onDestroy after every
        // view callback is done.
        contactDB.close();
    }

    /**
     * Loads the event's stored row into the fields by column index: 2 to 6 are the names, company
     * and title, 7 and 8 the home and work emails, 9 to 11 the home, work and mobile phones, 12
     * the address and 13 the notes. With no row the fields keep their layout defaults.
     */
    private void setupContact() {
        Cursor contactCursor = contactDB.getContactRowByEventId(selectedEventId);
        if (contactCursor.moveToFirst()) {
            editTextFirstName.setText(contactCursor.getString(2));
            editTextMiddleName.setText(contactCursor.getString(3));
            editTextLastName.setText(contactCursor.getString(4));
            editTextCompany.setText(contactCursor.getString(5));
            editTextTitle.setText(contactCursor.getString(6));
            // Phones are read from 9 to 11 although they are filled after the emails' columns 7
            // and 8 on screen; the index, not the order of these lines, decides the value.
            editTextPhoneHome.setText(contactCursor.getString(9));
            editTextPhoneWork.setText(contactCursor.getString(10));
            editTextPhoneMobile.setText(contactCursor.getString(11));
            editTextEmailHome.setText(contactCursor.getString(7));
            editTextEmailWork.setText(contactCursor.getString(8));
            editTextAddress.setText(contactCursor.getString(12));
            editTextNotes.setText(contactCursor.getString(13));
        }
        contactCursor.close();
    }

    /**
     * Opens the system contact editor pre-filled from the scanned dialog, not from the fragment's
     * own fields; needs scannedContactView set by onActivityResult first.
     */
    private void insertContact() {
        // Only the name and email fields are read from the dialog; the other scanned values are
        // not passed to the contact editor.
        EditText editTextFirstName = (EditText) scannedContactView.findViewById(R.id.attendee_contact_first_name);
        EditText editTextMiddleName = (EditText) scannedContactView.findViewById(R.id.attendee_contact_middle_name);
        EditText editTextLastName = (EditText) scannedContactView.findViewById(R.id.attendee_contact_last_name);
        EditText editTextEmailHome = (EditText) scannedContactView.findViewById(R.id.attendee_contact_email_home);
        EditText editTextEmailWork = (EditText) scannedContactView.findViewById(R.id.attendee_contact_email_work);
        // With this action and RawContacts content type the system contacts app opens its insert
        // screen, and the user confirms the save there.
        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        // The home email goes in the secondary slot so the work email can take the primary EMAIL
        // slot below.
        contactIntent
                .putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, editTextEmailHome.getText())
                .putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,ContactsContract.CommonDataKinds.Email.TYPE_HOME);

        contactIntent
                .putExtra(ContactsContract.Intents.Insert.EMAIL, editTextEmailWork.getText())
                .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);

        // The three name parts are joined with single spaces, so an empty middle name leaves two
        // spaces: "Ann", "" and "Lee" give "Ann  Lee".
        contactIntent
                .putExtra(ContactsContract.Intents.Insert.NAME,
                        editTextFirstName.getText()+" "+
                        editTextMiddleName.getText()+" "+
                        editTextLastName.getText());
        // Starts the editor from the fragment, so no result is returned to this fragment.
        startActivity(contactIntent);
    }
}
