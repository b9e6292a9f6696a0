/*
 * Screen for writing a new activity-feed post with an optional photo. The post is submitted
 * through background services and saved locally once the server replies. A photo picked from the
 * gallery or taken with the camera is scaled to about 1024 pixels, turned upright, written to the
 * private file feed_media.jpg and previewed, and isNewFeedWithImage is set. The submit menu item
 * sends the text to HttpRequestService. ResponseReceiver gets the reply, saves the feed row, and
 * then either closes the screen or starts UploadFeedMedia with the saved file. The image is
 * therefore only sent after the server has returned a feed id, and the upload reply is saved as a
 * media row before the screen closes.
 */
package com.quaverix.rcog.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.service.UploadFeedMedia;
import com.quaverix.rcog.storage.ActivityFeedMiceDBAdapter;
import com.quaverix.rcog.util.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedCreateNewFeedFragment extends Fragment {

    View rootView;

    LinearLayout linearLayoutUploadPicture;
    ImageView imageViewFeedMedia;
    EditText editTextFeed;

    /**
     * File Uri that the camera app writes into; onActivityResult reads the captured image back
     * from it.
     */
    private Uri mImageUri;
    Bitmap selectedBitmap;
    /**
     * The same camera file, kept so its EXIF orientation can be read from the absolute path.
     */
    File takenPhoto;

    /**
     * Request codes that route onActivityResult to the gallery branch (301) or the camera branch
     * (302).
     */
    private static final int SELECT_FEED_MEDIA = 301;
    private static final int REQUEST_IMAGE_CAPTURE = 302;
    /**
     * Name of the one private file that holds the attached image; each new attachment overwrites
     * it, and uploadFeedMedia rebuilds the same path to send it.
     */
    public final static String feedMedia = "feed_media.jpg";

    String selectedEventId;
    String selectedAttendeeId;

    Context mContext;
    ResponseReceiver mResponseReceiver;

    /**
     * Set only after an image has been stored; ResponseReceiver uses it to choose between
     * uploading media and closing the screen.
     */
    boolean isNewFeedWithImage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives the hosting activity; it is used for receiver
        // registration, services, toasts and file access.
        mContext = getActivity().getApplicationContext();
        // Both ids must be present in the fragment arguments; they are forwarded unchanged to the
        // submit and upload services.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId");

        IntentFilter submitFeedIntentFilter = new IntentFilter("com.quaverix.event.SUBMIT_FEED");
        IntentFilter uploadFeedMediaIntentFilter = new IntentFilter("com.miceapp.event.UPLOAD_FEED_MEDIA");
        mResponseReceiver = new ResponseReceiver();
        // One receiver handles both the submit reply and the upload reply, and it stays registered
        // until onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, submitFeedIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, uploadFeedMediaIntentFilter);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pop_feed_create_new, container, false);

        // Without this, onCreateOptionsMenu is not called and the submit item never appears.
        setHasOptionsMenu(true);

        getActivity().setTitle("New Feed");

        linearLayoutUploadPicture = (LinearLayout) rootView.findViewById(R.id.upload_image_layout);
        // The placeholder and the preview open the same chooser, so an attached image can be
        // replaced by tapping it.
        linearLayoutUploadPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openBottomSheetAddPhotoTakePhoto();

            }
        });

        imageViewFeedMedia = (ImageView) rootView.findViewById(R.id.new_feed_selected_photo);
        imageViewFeedMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheetAddPhotoTakePhoto();
            }
        });

        editTextFeed = (EditText) rootView.findViewById(R.id.new_feed_edit_text);

        return rootView;

    }

    private void chooseProfilePic(){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The chosen image comes back in onActivityResult under SELECT_FEED_MEDIA.
        startActivityForResult(photoPickerIntent, SELECT_FEED_MEDIA);
    }

    private void takePhoto(){

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        try {
            // A uniquely named file is created and then deleted, leaving a free path for the
            // camera app to write the full-size photo to.
            takenPhoto = createTemporaryFile("picture", ".jpg");
            takenPhoto.delete();
            mImageUri = Uri.fromFile(takenPhoto);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

            // If no app can handle image capture, nothing happens.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without CAMERA permission, request it with code 5; on a grant,
                    // onRequestPermissionsResult calls takePhoto again, which creates a fresh temp
                    // file and Uri.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[] {Manifest.permission.CAMERA},
                            5);
                }
                else{
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        }
        catch (Exception e) {
            // Any failure while preparing the temp file on external storage ends up here.
            Toast.makeText(mContext, "Please check your SD card. take photo require SD card", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only code 5 (camera) is handled; a denial or an empty result array does nothing.
        switch (requestCode) {
            case 5: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Pairs with the registration in onCreate; after this, service replies no longer reach
        // this fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onStop(){
        super.onStop();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent){
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if(requestCode == SELECT_FEED_MEDIA && resultCode == Activity.RESULT_OK){

            Uri selectedImage = imageReturnedIntent.getData();

            try {

                // Gallery branch: decodeUri subsamples the image and applies the MediaStore
                // orientation, and the result is written to feed_media.jpg for a later upload.
                selectedBitmap = decodeUri(selectedImage);
                storeFileMedia(selectedBitmap, mContext);

                imageViewFeedMedia.setImageBitmap(selectedBitmap);
                imageViewFeedMedia.setVisibility(View.VISIBLE);
                // Replace the placeholder with the preview.
                linearLayoutUploadPicture.setVisibility(View.GONE);

                isNewFeedWithImage = true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "Unable to open the selected photo", Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK){
            // Camera branch: the photo is already in mImageUri because EXTRA_OUTPUT was set in
            // takePhoto.
            getActivity().getContentResolver().notifyChange(mImageUri, null);
            ContentResolver cr = getActivity().getContentResolver();

            try {
                // Decodes the full-size photo, then resizeBitmap scales its longer side to 1024.
                Bitmap bitmapOriSize = MediaStore.Images.Media.getBitmap(cr, mImageUri);
                selectedBitmap = resizeBitmap(bitmapOriSize);

                ExifInterface ei = null;
                ei = new ExifInterface(takenPhoto.getAbsolutePath());
                // EXIF orientation comes from the photo file itself; undefined, normal or mirrored
                // values match no case and leave the bitmap unrotated.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        selectedBitmap = rotateImage(selectedBitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        selectedBitmap = rotateImage(selectedBitmap, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        selectedBitmap = rotateImage(selectedBitmap, 270);
                        break;

                }


                storeFileMedia(selectedBitmap, mContext);

                imageViewFeedMedia.setImageBitmap(selectedBitmap);
                imageViewFeedMedia.setVisibility(View.VISIBLE);
                linearLayoutUploadPicture.setVisibility(View.GONE);

                isNewFeedWithImage = true;

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "Unable to attach the photo", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Rotates by angle degrees with filtering; createBitmap sizes the result to the rotated
     * bounds, so 90 and 270 swap width and height.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Creates an empty, uniquely named file in a .temp folder on external storage, creating the
     * folder first if it is absent; createTempFile throws when the folder cannot be written.
     */
    private File createTemporaryFile(String part, String ext) throws Exception
    {
        File tempDir= Environment.getExternalStorageDirectory();
        tempDir=new File(tempDir.getAbsolutePath()+"/.temp/");
        if(!tempDir.exists())
        {
            tempDir.mkdirs();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    /**
     * Scales so the longer side becomes 1024, keeping the aspect ratio; 4000x3000 gives a ratio of
     * 3.90625 and a result of 1024x768, and 3000x4000 gives 768x1024. Smaller images are scaled
     * up: 512x384 gives a ratio of 0.5 and a result of 1024x768.
     */
    private Bitmap resizeBitmap(Bitmap mBitmap){
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        float bitmapRatio = 0;
        if(width > height){
            bitmapRatio = width / 1024f;
        }
        else{
            bitmapRatio = height / 1024f;
        }

        int newWidth = Math.round((float)(width / bitmapRatio));
        int newHeight = Math.round((float)(height / bitmapRatio));

        Bitmap bitmap_new = Bitmap.createScaledBitmap(mBitmap, newWidth, newHeight, true);

        return bitmap_new;
    }

    /**
     * Decodes a content Uri in two passes, first reading only the dimensions and then decoding
     * with a power-of-two inSampleSize. The result is then rotated by the MediaStore orientation,
     * or by 0 when none is found.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        int orientation = 0;
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The bounds pass consumes its stream, so the full decode below opens a second stream on
        // the same Uri.
        InputStream boundsStream = mContext.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(boundsStream, null, o);
        ImageLoader.closeQuietly(boundsStream);


        // The new size we want to scale to
        final int REQUIRED_SIZE = 1024;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves while both halves stay at least 1024; for 4000x3000, 2000x1500 passes and
        // 1000x750 does not, so scale is 2. An image under 2048 on either side keeps scale 1.
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        InputStream decodeStream = mContext.getContentResolver().openInputStream(selectedImage);
        Bitmap resizedBitmap = BitmapFactory.decodeStream(decodeStream, null, o2);
        ImageLoader.closeQuietly(decodeStream);
        String orientationColumn[] = {MediaStore.Images.Media.ORIENTATION};
        // Reads the orientation column for the selected image; if there is no cursor or no row,
        // orientation stays 0.
        Cursor cur = mContext.getContentResolver().query(selectedImage, orientationColumn, null, null, null);

        if (cur != null && cur.moveToFirst()) {
            orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
        }

        if (cur != null) {
            cur.close();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // A rotation of 0 still produces a new bitmap of the same size.
        return Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(),
                resizedBitmap.getHeight(), matrix, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_create_new, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the submit item while the navigation drawer in EventDetailActivity is open.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.create_new_submit).setVisible(!drawerOpen);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.create_new_submit){
            // Only a zero-length text is rejected; text made only of spaces is submitted.
            if(editTextFeed.getText().toString().length() > 0){
                String feedString = editTextFeed.getText().toString();
                createNewFeed(feedString);
            }
            else{
                Toast.makeText(mContext, mContext.getString(R.string.empty_feed), Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    void createNewFeed(String feed){
        // Without a network, only a toast is shown and the inputs stay enabled for a retry.
        if(LocalUtil.isNetworkAvailable(mContext)){
            Intent createNewFeedIntent = new Intent(mContext, HttpRequestService.class);
            createNewFeedIntent.setAction("submit_activity_feed");
            createNewFeedIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
            createNewFeedIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
            createNewFeedIntent.putExtra("feeds", feed);
            createNewFeedIntent.putExtra("type", "attendee");
            mContext.startService(createNewFeedIntent);

            // Inputs are disabled while the request is in flight, so the text and image cannot
            // change before the reply is handled.
            editTextFeed.setEnabled(false);
            imageViewFeedMedia.setEnabled(false);
            linearLayoutUploadPicture.setEnabled(false);

            Toast.makeText(mContext, mContext.getString(R.string.uploading_new_feed), Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    void uploadFeedMedia(String feedId){
        if(LocalUtil.isNetworkAvailable(mContext)){
            // Same file that storeFileMedia writes, found in the app's private files directory.
            String filePath = mContext.getFilesDir().toString() + File.separator + feedMedia;

            Intent uploadProfileIntent = new Intent(mContext, UploadFeedMedia.class);
            uploadProfileIntent.setAction("uploadFeedMediaRequest");
            uploadProfileIntent.putExtra("feedMediaPath", filePath);
            uploadProfileIntent.putExtra("attendee_id", selectedAttendeeId);
            uploadProfileIntent.putExtra("feedId", feedId);
            // Media is uploaded with an empty caption.
            uploadProfileIntent.putExtra("caption", "");

            mContext.startService(uploadProfileIntent);
        }
        else{
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes the bitmap as JPEG at quality 90 to the private feed_media.jpg, replacing any earlier
     * attachment; an IO failure is only logged.
     */
    public static void storeFileMedia(Bitmap bitmap, Context mContext) {
        FileOutputStream fos;
        try {
            fos = mContext.openFileOutput(feedMedia, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Submit reply: the server JSON is read from the extra below, and
            // data.EventActivityFeed.id is the new feed's id.
            if(intent.getAction().equals("com.quaverix.event.SUBMIT_FEED")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject jsonResponse = new JSONObject(result);

                    JSONObject dataObj = jsonResponse.getJSONObject("data");

                    String feedId = dataObj.getJSONObject("EventActivityFeed").getString("id");
                    if(feedId != null){
                        // The feed row is stored first; the media row saved later refers to this
                        // feed id.
                        storeFeedToDb(dataObj);

                        // With an image, closing waits until storeMediaToDb handles the upload
                        // reply.
                        if(isNewFeedWithImage){
                            uploadFeedMedia(feedId);
                        }
                        else{
                            closeCreateNewFeed();
                        }
                    }

                } catch (JSONException e) {
                    // If the JSON cannot be parsed or lacks these keys, nothing is stored and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }
            else if(intent.getAction().equals("com.miceapp.event.UPLOAD_FEED_MEDIA")){
                // Upload reply: the media record is read from the "status" object of the result
                // JSON.
                String result = intent.getStringExtra("om.miceapp.event.REQUEST_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    try {
                        JSONObject mediaObj = jsonObject.getJSONObject("status");
                        storeMediaToDb(mediaObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the created feed and its author's names as one row. All arguments are read before the
     * insert, so any missing key throws and skips the insert; the adapter is closed in either
     * case.
     */
    void storeFeedToDb(JSONObject dataObj){
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();
        try {
            activityFeedMiceDBAdapter.insertFeedRow(
                    dataObj.getJSONObject("EventActivityFeed").getString("id"),
                    dataObj.getJSONObject("EventActivityFeed").getString("event_id"),
                    dataObj.getJSONObject("EventActivityFeed").getString("event_attendee_id"),
                    dataObj.getJSONObject("EventActivityFeed").getString("type"),
                    dataObj.getJSONObject("EventActivityFeed").getString("feeds"),
                    dataObj.getJSONObject("EventActivityFeed").getString("action_timestamp"),
                    dataObj.getJSONObject("EventActivityFeed").getString("is_shown"),
                    dataObj.getJSONObject("EventAttendee").getString("username"),
                    dataObj.getJSONObject("EventAttendee").getString("first_name"),
                    dataObj.getJSONObject("EventAttendee").getString("middle_name"),
                    dataObj.getJSONObject("EventAttendee").getString("last_name")
            );

        } catch (JSONException e) {
            e.printStackTrace();
        }
        activityFeedMiceDBAdapter.close();
    }

    /**
     * Saves the uploaded media record as a row and then closes the screen, whether or not the
     * insert succeeded.
     */
    void storeMediaToDb(JSONObject mediaObj){
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();
        try {
            activityFeedMiceDBAdapter.insertFeedMediaRow(
                    mediaObj.getJSONObject("EventActivityFeedMedia").getString("id"),
                    mediaObj.getJSONObject("EventActivityFeedMedia").getString("event_activity_feed_id"),
                    mediaObj.getJSONObject("EventActivityFeedMedia").getString("caption"),
                    mediaObj.getJSONObject("EventActivityFeedMedia").getString("media_id"),
                    mediaObj.getJSONObject("EventActivityFeedMedia").getString("media_type"),
                    mediaObj.getJSONObject("EventActivityFeedMedia").getString("action_timestamp"),
                    mediaObj.getJSONObject("EventActivityFeedMedia").getString("action_timestamp")
            );

        } catch (JSONException e) {
            e.printStackTrace();
        }
        activityFeedMiceDBAdapter.close();

        closeCreateNewFeed();
    }

    /**
     * Hides the keyboard, frees the preview bitmap and leaves the screen through the activity's
     * back handling.
     */
    void closeCreateNewFeed(){
        LocalUtil.hideKeyboard(rootView, mContext);
        if (selectedBitmap != null){
            // Recycled just before the fragment is popped, so the preview does not draw it again.
            selectedBitmap.recycle();
        }
        getActivity().onBackPressed();
    }
    /**
     * Shows a full-width dialog at the bottom of the screen with two options, one leading to
     * chooseProfilePic and the other to takePhoto.
     */
    void openBottomSheetAddPhotoTakePhoto(){
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_add_photo_take_pic, null);

        final TextView textViewAdd = (TextView) view.findViewById(R.id.dialog_bottom_sheet_add_photo);
        final TextView textViewTakePic = (TextView) view.findViewById(R.id.dialog_bottom_sheet_take_pic);

        textViewAdd.setText(getString(R.string.bottom_sheet_add_photo));
        textViewTakePic.setText(getString(R.string.bottom_sheet_take_pic));

        // The icons are attached on layout with fixed 50x50 bounds; because the listeners are
        // never removed, they run again on every layout pass.
        textViewAdd.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Drawable img = ContextCompat.getDrawable(mContext, R.drawable.picture);
                        img.setBounds(0, 0, 50, 50);
                        textViewAdd.setCompoundDrawables(img, null, null, null);

                    }
                });

        textViewTakePic.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Drawable img = ContextCompat.getDrawable(mContext, R.drawable.camera);
                        img.setBounds(0, 0, 50, 50);
                        textViewTakePic.setCompoundDrawables(img, null, null, null);

                    }
                });

        // create dialog
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // Width is set after setContentView so the sheet spans the screen, and gravity keeps it at
        // the bottom.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the picker or camera activity starts.
                mBottomSheetDialog.dismiss();

                chooseProfilePic();
            }
        });

        textViewTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

                takePhoto();
            }
        });

    }
}
