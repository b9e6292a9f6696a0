/*
 * Shows the signed-in attendee's details for a selected event and lets them set a profile picture.
 * onCreate reads the event and attendee ids from the arguments, opens the local event database and
 * registers a local broadcast receiver. onCreateView fills the views from the event's database
 * row, draws a QR code and loads the profile picture, first from app-private storage and otherwise
 * from a stored URL. Tapping the picture opens an image picker; the chosen image is downscaled,
 * rotated, saved privately, shown and passed by file path to the UploadProfilePic service. When
 * the service broadcasts its result, the returned value is written to Firebase as the attendee's
 * photo URL, and onDestroy closes the database and unregisters the receiver.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.UploadProfilePic;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.util.ImageLoader;
import com.quaverix.rcog.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is used to display the attendee detail.
 */
public class AttendeeFragment extends Fragment {

    /**
     * Opened in onCreate and closed in onDestroy; assignData reads from it during onCreateView,
     * which runs between the two.
     */
    EventDBAdapter eventDB;
    ImageView imageViewAttendeeQRCode;
    TextView textViewAttendeeInfoCaption;
    TextView textViewAttendeeCodeCaption;
    TextView textViewAttendeeFullName;
    TextView textViewAttendeeComapnyName;
    TextView textViewAttendeeCountry;
    ImageView imageViewProfilePic;
    private Context mContext;
    private String selectedEventId;
    private String eventAttendeeId;
    private Tracker mTracker;
    /**
     * Holds the literal text "null" until assignData reads a URL; the code treats that text, not a
     * Java null, as meaning there is no URL.
     */
    String imageURL ="null";
    ImageLoader imageLoader;

    /**
     * Set by a touch on the spinner and cleared after a selection is handled, so selections the
     * spinner fires without a touch are ignored.
     */
    private boolean userSelect = false;
    final int menuSelectedPos = 0;
    Spinner menuSipnner;
    /**
     * Spinner item text that triggers navigation; if no entry of R.array.attendee_array equals it
     * exactly, selecting never navigates.
     */
    private final String contact = "contact";

    /**
     * Created when the fragment object is constructed; refUsers is the "users" subtree that
     * updateProfileToFirebase writes into.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference refUsers = ref.child("users");

    /**
     * The same instance must be passed to both registerReceiver in onCreate and unregisterReceiver
     * in onDestroy.
     */
    private ResponseReceiver mResponseReceiver;

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int SELECT_PHOTO = 300;
    /**
     * File name in app-private storage, written by storeProfilePic, read by checkProfilePic under
     * the same literal and turned into a full path by uploadProfilePic.
     */
    public static final String profilePic = "profile_pic.jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used for the database, files,
        // broadcasts and starting the upload service.
        mContext = getActivity().getApplicationContext();
        mTracker = ((AnalyticsApplication)getActivity().getApplication()).getDefaultTracker();

        Bundle args = getArguments();
        // The event id selects the database row and the Firebase path; the attendee id is only
        // used for the upload and the Firebase path.
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        eventAttendeeId = args.getString("attendee_id");
        // Must run before onCreateView, because assignData queries the database there.
        openDB();
        imageLoader = new ImageLoader (mContext);

        // Constructs an intent filter for the broadcast receiver
        IntentFilter storeAttendeeProfilePic = new IntentFilter("com.miceapp.event.UPLOAD_PROFILE_PIC");
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app
        // process with the upload action reach it.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, storeAttendeeProfilePic);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.attendee_fragment, container, false);

        textViewAttendeeInfoCaption = (TextView) rootView.findViewById(R.id.attendee_info_caption);
        textViewAttendeeCodeCaption = (TextView) rootView.findViewById(R.id.attendee_code_caption);
        textViewAttendeeFullName = (TextView) rootView.findViewById(R.id.attendee_full_name_tv);
        textViewAttendeeComapnyName = (TextView) rootView.findViewById(R.id.attendee_company_name_tv);
        textViewAttendeeCountry = (TextView) rootView.findViewById(R.id.attendee_country_tv);
        imageViewAttendeeQRCode = (ImageView) rootView.findViewById(R.id.attendee_qr_code);
        imageViewProfilePic = (ImageView) rootView.findViewById(R.id.profile_image_view);
        // Tapping the picture starts the pick, store, upload sequence that ends in
        // onActivityResult.
        imageViewProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseProfilePic();
            }
        });

        // Must come after all findViewById calls, since assignData writes into those views.
        assignData();

        ArrayList<ImageView> imageViewArrayList = new ArrayList<ImageView>();
        ImageView imageViewProfileInfo = (ImageView) rootView.findViewById(R.id.attendee_profile_info_image);
        imageViewArrayList.add(imageViewProfileInfo);
        ImageView imageViewProfileQRCode = (ImageView) rootView.findViewById(R.id.attendee_profile_qr_code_image);
        imageViewArrayList.add(imageViewProfileQRCode);

        // Tints the two caption icons with the event theme color.
        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the database and the receiver in reverse of what onCreate acquired.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported under the name "ProfileFragment" on every resume.
        mTracker.setScreenName("ProfileFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // The spinner only reacts to selections made after a touch, not to the initial selection
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fav_menu, menu);

        MenuItem item = menu.findItem(R.id.action_map_spinner);
        // The spinner is the menu item's action view, so it is recreated each time the options
        // menu is built.
        menuSipnner = (Spinner) item.getActionView();
        ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                mContext.getResources().getStringArray(R.array.attendee_array))
        {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.WHITE); //Change selected text color
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                // The text "null" means no event theme color; the dropdown rows then fall back to
                // the forest_green resource.
                if (!EventDetailActivity.themeColor.equals("null")) {
                    v.setBackgroundColor(android.graphics.Color.parseColor(EventDetailActivity.themeColor));
                }else {
                    v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                }
                ((TextView) v).setTextColor(Color.WHITE);   //Change dropdown text color
                return v;
            }
        };
        menuSipnner.setAdapter(spinneradapter);

        menuSipnner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelect = true;
                // Returning false leaves the touch unconsumed so the spinner still opens its
                // dropdown.
                return false;
            }
        });

        menuSipnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, setting the adapter can report position 0 as selected; with no
                // prior touch userSelect is false and nothing happens.
                if (userSelect) {
                    Object obj = parent.getSelectedItem();
                    // Compares the shown item text, not its position, against "contact".
                    if (obj.toString().equals(contact)) {
                        android.app.Fragment attendeeContactFragment = new AttendeeContactFragment();

                        //Pass the data to the next fragment
                        Bundle argsForattendeeContactDetail = new Bundle();
                        // Only the event id is passed to the contact fragment.
                        argsForattendeeContactDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        attendeeContactFragment.setArguments(argsForattendeeContactDetail);

                        // Replacing with a back-stack entry lets the back button return to this
                        // fragment.
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, attendeeContactFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                    // Reset after every touched selection, including non-contact ones, so the next
                    // navigation needs another touch.
                    userSelect = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled without any action being taken.
        return true;
    }

    private void openDB (){
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB () {
        eventDB.close();
    }

    private void assignData() {
        // Columns are read by index: 11 to 13 are the name parts, 15 company, 16 country, 18 the
        // QR text and 19 the photo URL.
        Cursor eventCursor = eventDB.getRowByEventId(selectedEventId);
        textViewAttendeeInfoCaption.setText(getResources().getString(R.string.attendee_info_caption));
        textViewAttendeeCodeCaption.setText(getResources().getString(R.string.attendee_code_caption));
        textViewAttendeeComapnyName.setText(getResources().getString(R.string.attendee_comapny_name, eventCursor.getString(15)));
        textViewAttendeeCountry.setText(getResources().getString(R.string.attendee_country, eventCursor.getString(16)));
        String fullName = "";
        String firstName= eventCursor.getString(11);
        String middleName = eventCursor.getString(12);
        String lastName = eventCursor.getString(13);

        // Each name part is skipped when empty or the text "null"; for example "Ana", "null",
        // "Lee" gives "Ana Lee", while an empty first name with middle "B" gives " B" with a
        // leading space.
        if (!firstName.equals("") && !firstName.equals("null"))
        {fullName = firstName;}

        if (!middleName.equals("") && !middleName.equals("null"))
        {fullName += (" " + middleName);}

        if (!lastName.equals("") && !lastName.equals("null"))
        {fullName += (" " + lastName);}

        textViewAttendeeFullName.setText(getResources().getString(R.string.attendee_full_name, fullName));
        // The QR code encodes column 18 of the event row.
        setupQRCode(eventCursor.getString(18));

        //Source One: Get Profile Pic from Local Storage
        //Boolean value - true: Profile Pic is in local Storage
        // false: Profile Pic is not in local Storage, use Source Two.
        if (!checkProfilePic()) {
        	//Source Two: Get Profile Pic from the stored photo URL
        	imageURL = eventCursor.getString(19);
        	// Only a URL other than the text "null" is loaded; clearing the filter removes the
        	// theme tint that checkProfilePic applied as a placeholder.
        	if (!imageURL.equals("null"))
            {
                imageViewProfilePic.clearColorFilter();
                imageLoader.DisplayImageProfilePic(imageURL, imageViewProfilePic,4096,mContext);
            }
        }
    }

    /**
     * The method is used to generate the QR Code and it is used along with matrixToBitmap
     * to setup the image view
     */
    private void setupQRCode (String text) {

        QRCodeWriter writer = new QRCodeWriter();
        Bitmap qrCodeResult = null;
        try {
            // Encodes the text into a 150 by 150 module matrix; on WriterException qrCodeResult
            // stays null and setImageBitmap(null) leaves the view empty.
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, 150, 150);
            qrCodeResult = matrixToBitmap(matrix);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        imageViewAttendeeQRCode.setImageBitmap(qrCodeResult);
    }

    /**
     * The method is used to convert the matrix to bitmap.
     */
    private static Bitmap matrixToBitmap(BitMatrix matrix) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();

        // RGB_565 has no alpha channel, which suffices for a black and white code.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Set modules become black pixels and unset ones white, one pixel per matrix cell.
                bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        return bmp;
    }

    private void chooseProfilePic() {
        // The picker answers through onActivityResult with SELECT_PHOTO as the request code.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case SELECT_PHOTO:
                // Cancelled or failed picks are ignored. The bitmap is stored before uploading
                // because the service receives a file path, not the bitmap.
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    try {
                        // If the URI cannot be opened, decodeUri throws and nothing is stored,
                        // shown or uploaded.
                        Bitmap yourSelectedImage = decodeUri(selectedImage);
                        storeProfilePic(yourSelectedImage, mContext);
                        imageViewProfilePic.setImageBitmap(yourSelectedImage);
                        imageViewProfilePic.clearColorFilter();
                        uploadProfilePic();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(selectedImage), null, o);

        //The new size we want to scale to
        final int REQUIRED_SIZE = 200;

        //Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        // Scale doubles while both halved sides stay at least 200: 1600x1200 goes to 800x600
        // (scale 2), then 400x300 (scale 4), then stops since 300/2 is 150, so scale is 4. Any
        // side under 400 keeps scale 1.
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // A new stream is opened because the first decode consumed the previous one.
        Bitmap resizedBitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(selectedImage), null, o2);

        // Stays 0, upright, when the provider has no orientation column row for this URI.
        int orientation=0;
        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        // Asks the content provider for the image's orientation in degrees.
        Cursor cur = mContext.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
        if (cur != null && cur.moveToFirst()) {
            orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
        }
        if (cur != null) {
            cur.close();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);

        // Rotates the downscaled bitmap by the orientation, with filtering on; orientation 0
        // leaves it unrotated.
        return Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
    }

    public static void storeProfilePic (Bitmap bitmap, Context mContext) {
        try {
            // MODE_PRIVATE replaces any earlier picture, so only the latest chosen image is kept.
            // Write errors are printed and not passed on.
            FileOutputStream fos = mContext.openFileOutput(profilePic, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Return a boolean value
    // True: Profile pic exists in local Storage; Assign the bitmap to ImageView
    // False: Profile pic doesn't exist in local Storage.
    private boolean checkProfilePic () {
        // Returns false both when the file is missing and when it does not decode; in both cases
        // the placeholder is tinted with the theme color unless that color is the text "null", and
        // assignData then tries the stored URL.
        boolean hasPic = false;
        FileInputStream profilePicImage;
        try {
            profilePicImage = mContext.openFileInput("profile_pic.jpg");
            Bitmap profilePic = BitmapFactory.decodeStream(profilePicImage);
            if (profilePic != null) {
                imageViewProfilePic.setImageBitmap(profilePic);
                hasPic = true;
            } else {
                if (!EventDetailActivity.themeColor.equals("null"))
                    imageViewProfilePic.setColorFilter(android.graphics.Color.parseColor(EventDetailActivity.themeColor));
            }

        } catch (FileNotFoundException e) {
            if (!EventDetailActivity.themeColor.equals("null"))
                imageViewProfilePic.setColorFilter(android.graphics.Color.parseColor(EventDetailActivity.themeColor));
        }

        return hasPic;
    }

    private void uploadProfilePic() {
        // Matches where openFileOutput wrote the file in storeProfilePic, since both use the app's
        // files directory.
        String profilePicFilePath =  mContext.getFilesDir().toString() + File.separator + profilePic;
        // The service gets the file path and the attendee id; its result comes back as the
        // broadcast handled by ResponseReceiver.
        Intent uploadProfileIntent = new Intent(mContext, UploadProfilePic.class);
        uploadProfileIntent.setAction("uploadProfilePicRequest");
        uploadProfileIntent.putExtra("profilePicPath", profilePicFilePath);
        uploadProfileIntent.putExtra("attendee_id", eventAttendeeId);
        mContext.startService(uploadProfileIntent);
    }

    private class ResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result extra is parsed as JSON and the value under "status" is written to
            // Firebase as the photo URL; a parse error logs and skips the write.
            if (intent.getAction().equals("com.miceapp.event.UPLOAD_PROFILE_PIC")) {
                String result = intent.getStringExtra("om.miceapp.event.REQUEST_RESULT");
                try {
                    JSONObject json = new JSONObject(result);
                    String url = json.getString("status");
                    updateProfileToFirebase(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void updateProfileToFirebase (String URL) {

        // Writes users/<eventId>/<attendeeId>/photo_URL, overwriting any earlier value.
        refUsers.child(selectedEventId)
                .child(eventAttendeeId)
                .child("photo_URL")
                .setValue(URL);
    }
}
