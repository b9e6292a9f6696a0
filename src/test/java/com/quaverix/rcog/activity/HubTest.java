/*
 * Robolectric tests that drive the event hub activity against a local backend, covering the
 * drawer, home ads, information pages, messages, pushes, the signature pad, contacts, the profile,
 * the business card and certificates. Each test starts from setUp, which starts the backend,
 * builds a Host on its URL and opens the first event as the demo attendee; tearDown stops the
 * backend. The helpers page, list and texts read the screen, and stored reads what the app wrote
 * to the backend's store. Before asserting, tests run time and queued work forward through
 * host.pass or host.settle.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;
import com.quaverix.rcog.service.GcmBroadcastReceiver;
import com.quaverix.rcog.storage.ContactDBAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner runs Android framework code on the JVM, and the shadowOf calls read the
 * state it records, such as started activities, dialogs and notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    /**
     * A fresh backend is started for each test, so data written by one test is not seen by the
     * next.
     */
    Backend backend;
    Host host;
    /**
     * Some tests reassign this after relaunching the activity, so the helpers always read the
     * activity currently under test.
     */
    Activity hub;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before Host is built, because Host takes its URL.
        backend = Backend.start();
        host = new Host(backend.url());
        // Opens the event at index 0; the second event, used by some tests, is index 1.
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    Fragment page() {
        // Returns whatever fragment the drawer navigation last put in the detail container, or
        // null if the container is empty.
        return hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    RecyclerView list(int id) {
        RecyclerView list = (RecyclerView) hub.findViewById(id);
        // An exact 1080x1920 measure and layout make the RecyclerView bind and attach its rows.
        // Without this, getChildAt and findViewHolderForAdapterPosition have no rows to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    String texts() {
        // Joins the visible texts of the current page into one string, so tests can check it with
        // contains.
        return Host.visibleTexts(page().getView()).toString();
    }

    JSONObject stored(String list, String key, String value) throws Exception {
        // Scans the backend's array named by list for the first row whose string field key equals
        // value. For example, stored("messages", "id", "32") returns the row for message 32, so a
        // test can read the status the app set.
        JSONArray rows = backend.store().getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        // No match gives null, and the caller's getString then fails the test with a
        // NullPointerException.
        return null;
    }

    @Test
    public void drawerListsTheEventsModulesWithReplacedTitles() {
        ListView drawer = (ListView) hub.findViewById(R.id.event_detail_drawer_list);
        LocalVariable.drawerObj first = (LocalVariable.drawerObj) drawer.getAdapter().getItem(0);
        // The first drawer row is the welcome page, and it is also the page shown when the event
        // opens.
        assertEquals("Welcome", first.drawerTitle);
        assertTrue(page() instanceof EventAdvertisementFragment);
        // the event replaces the feed's icon with its own (purple), fetched from the server
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((LocalVariable.drawerObj) drawer.getAdapter().getItem(i)).drawerTitle.equals(EventDetailActivity.activityFeedMICE)) {
                View icon = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawer_icon);
                // Only the activity feed row is checked: the pixel at (5, 5) of its rendered icon
                // must match 0x7B3FA0.
                ActivityFeedTest.assertColour(0x7B3FA0, ActivityFeedTest.picture(host, icon).getPixel(5, 5));
            }
        }
        // the unread message marks the messages row
        host.openDrawerItem(hub, EventDetailActivity.messagePos);
        // Relaunching with the same intent builds a new activity and drawer, so the new-message
        // flags are worked out again after the messages page was opened.
        drawer = (ListView) host.launch(EventDetailActivity.class, hub.getIntent()).findViewById(R.id.event_detail_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            LocalVariable.drawerObj row = (LocalVariable.drawerObj) drawer.getAdapter().getItem(i);
            // isNewMessage must be true on the messages row and false on every other row.
            assertEquals(row.drawerTitle.equals(EventDetailActivity.messagePos), row.isNewMessage);
        }

        // the second event disables its exhibitors
        hub.finish();
        Activity over = host.openEvent("ann.lee@example.org", "demo1234", 1);
        drawer = (ListView) over.findViewById(R.id.event_detail_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // No row of the second event may carry the exhibitor title.
            assertFalse(((LocalVariable.drawerObj) drawer.getAdapter().getItem(i)).drawerTitle.equals(EventDetailActivity.exhibitorPos));
        }
        // The static theme colour holds the literal string "null", not a null reference, after the
        // second event opens.
        assertEquals("null", EventDetailActivity.themeColor);
    }

    @Test
    public void everyDrawerPageOpens() {
        ListView drawer = (ListView) hub.findViewById(R.id.event_detail_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            String title = ((LocalVariable.drawerObj) drawer.getAdapter().getItem(i)).drawerTitle;
            host.openDrawerItem(hub, title);
            // The title is the assertion message, so a failure names the drawer row whose page
            // left the container empty or finished the activity.
            assertNotNull(title, page());
            assertFalse(title, hub.isFinishing());
        }
    }

    @Test
    public void homeShowsTheAdsTheFullPageAdOnceAndTheSocialCards() throws Exception {
        ViewPager ads = (ViewPager) hub.findViewById(R.id.ad_pager);
        // The first event has exactly two ads in the pager.
        assertEquals(2, ads.getAdapter().getCount());
        ads.getChildAt(0).findViewById(R.id.event_ad_iv).performClick();
        // Tapping the first ad starts an activity whose data is the backend's sponsor URL.
        assertEquals(backend.url() + "/sponsors/acme", shadowOf(host.app).getNextStartedActivity().getDataString());

        Dialog fullPage = ShadowDialog.getLatestDialog();
        assertTrue(fullPage.isShowing());
        // Simulated time moves 3500 ms forward before the dialog's cancel button is pressed;
        // settle then runs the queued work, so the dismissal is visible.
        host.pass(3500);
        fullPage.findViewById(R.id.dialog_full_screen_ad_cancel_button).performClick();
        host.settle();
        assertFalse(fullPage.isShowing());

        // These static adapter fields hold the social cards parsed from the backend's feed data.
        assertEquals("9001", ActivityFeedAdapter.twitterFeedObj.twitterId);
        assertEquals("demo-video-1", ActivityFeedAdapter.youtubeFeedObj.youtubeVideoId);
        assertEquals("9101", ActivityFeedAdapter.instagramObj.id);

        // once per opened event: home again shows no full-page ad; the exhibitor ad opens the
        // exhibitor that the hub stored when the event opened
        host.openDrawerItem(hub, EventDetailActivity.informationPos);
        host.openDrawerItem(hub, "Welcome");
        // The latest dialog is still the first one, which proves home showed no second full-page
        // ad.
        assertEquals(fullPage, ShadowDialog.getLatestDialog());
        ads = (ViewPager) hub.findViewById(R.id.ad_pager);
        // Moving the pager to item 1 and settling creates the second ad's view, so getChildAt(1)
        // can find it.
        ads.setCurrentItem(1);
        host.settle();
        ads.getChildAt(1).findViewById(R.id.event_ad_iv).performClick();
        host.settle();
        assertTrue(page() instanceof ExhibitorDetailFragment);
        assertTrue(texts().contains("Acme Medical"));
        assertTrue(texts().toString().contains("Acme Medical makes surgical instruments"));
    }

    @Test
    public void informationPagesAreSortedAndASingleOneOpensItsDetail() {
        host.openDrawerItem(hub, EventDetailActivity.informationPos);
        RecyclerView info = list(R.id.event_information_recycle_view);
        // Rows must come in this order, "Registration desk" before "Welcome", whatever the
        // backend's order.
        assertEquals("Registration desk", ((TextView) info.getChildAt(0).findViewById(R.id.event_information_header)).getText().toString());
        assertEquals("Welcome", ((TextView) info.getChildAt(1).findViewById(R.id.event_information_header)).getText().toString());
        info.getChildAt(1).findViewById(R.id.event_information_main_cv).performClick();
        host.settle();
        assertTrue(page() instanceof InformationDetailFragment);

        host.openDrawerItem(hub, EventDetailActivity.awardPos);
        // The award page holds a single information page, so the drawer opens its detail at once
        // instead of a list.
        assertTrue(page() instanceof InformationDetailFragment);
        assertTrue(texts().contains("Best poster award"));

        // a refresh that fails keeps the stored pages
        backend.stop();
        // With the backend stopped the refresh fails, yet the two pages loaded earlier must still
        // show.
        host.openDrawerItem(hub, EventDetailActivity.informationPos);
        assertEquals(2, list(R.id.event_information_recycle_view).getChildCount());
    }

    @Test
    public void messagesAreDeletedRestoredAndRead() throws Exception {
        host.openDrawerItem(hub, EventDetailActivity.messagePos);
        RecyclerView messages = list(R.id.push_notification_recycle_view);
        assertEquals(2, messages.getAdapter().getItemCount());
        // Calls the swipe callback directly instead of simulating a drag. Swiping position 1 left
        // removes it, and the backend then marks message 32 as deleted.
        swipeCallback(messages).onSwiped(messages.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        host.settle();
        assertEquals(1, messages.getAdapter().getItemCount());
        assertEquals("deleted", stored("messages", "id", "32").getString("status"));

        swipeCallback(messages).onSwiped(messages.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        host.settle();
        // The snackbar's undo action brings back the message just swiped away, so the count stays
        // at 1 and message 31 is unread again.
        hub.findViewById(android.support.design.R.id.snackbar_action).performClick();
        host.settle();
        assertEquals(1, messages.getAdapter().getItemCount());
        assertEquals("unread", stored("messages", "id", "31").getString("status"));

        // Laid out again so that the row restored by the undo is attached before it is clicked.
        messages = list(R.id.push_notification_recycle_view);
        messages.getChildAt(0).findViewById(R.id.push_notification_cv).performClick();
        host.settle();
        assertTrue(page() instanceof PushNotificationDetailFragment);
        assertTrue(texts().contains("Programme change"));
        // Opening the detail is what marks message 31 as read on the backend.
        assertEquals("read", stored("messages", "id", "31").getString("status"));

        // the deleted message stays away when the list is fetched again
        hub = host.launch(EventDetailActivity.class, hub.getIntent());
        host.openDrawerItem(hub, EventDetailActivity.messagePos);
        assertEquals(1, list(R.id.push_notification_recycle_view).getAdapter().getItemCount());
    }

    ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        // This assumes the ItemTouchHelper is the first item decoration of the list.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // Reflection reads the helper's private callback field, because the class has no getter
        // for it. NoSuchFieldException is thrown if the support library renames the field.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(helper);
    }

    @Test
    public void aPushOpensTheHubOnTheRequestedPage() {
        // Builds the same kind of intent a message push would deliver, with the extras the
        // receiver reads: event 101, type message, status "null".
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("notification_source", "com.quaverix.rcog.push_notification")
                .putExtra("eventId", "101").putExtra("type", "message").putExtra("status", "null");
        // The receiver is called directly, so it posts its notification without the system routing
        // the broadcast.
        new GcmBroadcastReceiver().onReceive(host.app, push);
        host.settle();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The notification title is the event's name, taken from the backend.
        assertEquals("Demo Congress 2030", shadowOf(posted).getContentTitle().toString());

        // The content intent was built from more than one intent, and the second one carries the
        // page extra that opens the hub.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntents()[1];
        // Page "12" is the value the app's notification sets for a message push.
        assertEquals("12", tap.getStringExtra("com.quaverix.event.selectedFunctionPage"));
        hub = host.launch(EventDetailActivity.class, tap);
        // Launching with the tapped intent shows the push message list instead of the welcome
        // page.
        assertTrue(page() instanceof PushNotificationFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSignaturePadSavesTheDrawingAsAJpeg() throws Exception {
        host.openDrawerItem(hub, hub.getString(R.string.drawer_signature));
        View pad = hub.findViewById(R.id.sign_gestureOverlayView);
        long t = SystemClock.uptimeMillis();
        // Draws one horizontal stroke along y = 40: down at x = 20, ten moves 20 px and 20 ms
        // apart, and up at x = 220, t + 220 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 20, 40, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 220, 40, 0));
        hub.findViewById(R.id.sign_save_button).performClick();

        File[] saved = Environment.getExternalStorageDirectory().listFiles();
        // The external storage directory must hold exactly one file after saving, whose name ends
        // in "_sign.jpg".
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_sign.jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap signature = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        // (120, 40) lies on the stroke and must be dark, with red below 100. (120, 100) lies 60 px
        // away from it and must stay light, with red above 200.
        assertTrue(Color.red(signature.getPixel(120, 40)) < 100);
        assertTrue(Color.red(signature.getPixel(120, 100)) > 200);
    }

    @Test
    public void contactsShowTheOrganiser() {
        host.openDrawerItem(hub, hub.getString(R.string.drawer_contact));
        String shown = texts();
        // The contact page shows the organiser's name, email, city and mobile number, with its
        // "Mobile: " label.
        assertTrue(shown.contains("Demo Congress secretariat"));
        assertTrue(shown.contains("info@example.org"));
        assertTrue(shown.contains("London"));
        assertTrue(shown.contains("Mobile: 07700900000"));
    }

    @Test
    public void profileShowsTheAttendeeAndUploadsANewPhoto() throws Exception {
        host.openDrawerItem(hub, hub.getString(R.string.drawer_profile));
        host.settle();
        // Reads texts from the whole window's decor view rather than through page().
        assertTrue(Host.visibleTexts(hub.getWindow().getDecorView()).toString().contains("Ann Lee"));

        hub.findViewById(R.id.profile_image_view).performClick();
        // Tapping the photo must start an ACTION_PICK activity for a result.
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(host.app.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 400x300 PNG in the cache directory acts as the gallery pick, and its file URI is then
        // returned as the result.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.settle();

        String photo = photoUrl("101", "5001");
        // The attendee's Firebase record must now point at an uploaded file on the backend.
        assertTrue(photo.startsWith(backend.url() + "/files/photo_5001_"));
        // the photo is stored as picked, not turned
        Bitmap stored = BitmapFactory.decodeFile(new File(host.app.getFilesDir(), AttendeeFragment.profilePic).getPath());
        // Width 400 and height 300 match the picked image; a turned image would read 300x400.
        assertEquals(400, stored.getWidth());
        assertEquals(300, stored.getHeight());

        // a photo uploaded in the other event leaves this event's photo alone
        host.openDrawerItem(hub, "Welcome");
        // The second event has its own attendee id, 5002 under event 102, so its upload must write
        // only that record.
        Activity other = host.openEvent("ann.lee@example.org", "demo1234", 1);
        host.openDrawerItem(other, other.getString(R.string.drawer_profile));
        other.findViewById(R.id.profile_image_view).performClick();
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        host.settle();
        assertTrue(photoUrl("102", "5002").startsWith(backend.url() + "/files/photo_5002_"));
        // The first event's URL is unchanged, since 101/5001 still reads the earlier value.
        assertEquals(photo, photoUrl("101", "5001"));
    }

    String photoUrl(String eventId, String attendeeId) {
        // A one-element array lets the anonymous listener pass a value out, because it can only
        // capture effectively final locals.
        final String[] photo = new String[1];
        // Reads users/eventId/attendeeId/photo_URL once.
        FirebaseDatabase.getInstance().getReference().child("users").child(eventId).child(attendeeId).child("photo_URL")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        photo[0] = dataSnapshot.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        // settle lets the listener's callback run before the result is read; if it never runs or
        // is cancelled, null is returned.
        host.settle();
        return photo[0];
    }

    //shows the profile page's tab at the position, as a tap on its tab does
    void profileTab(int position) {
        host.openDrawerItem(hub, hub.getString(R.string.drawer_profile));
        ((ViewPager) hub.findViewById(R.id.view_pager)).setCurrentItem(position);
        host.settle();
    }

    @Test
    public void theBusinessCardIsSavedSharedAsQrAndAScannedCardOfferedToContacts() throws Exception {
        // Tab 1 is the business card page.
        profileTab(1);
        View card = hub.findViewById(R.id.view_pager);
        EditText first = (EditText) card.findViewById(R.id.attendee_contact_first_name);
        first.requestFocus();
        first.setText("Ann");
        ((EditText) card.findViewById(R.id.attendee_contact_phone_mobile)).setText("07700900123");
        // Moving focus away from the first name field is what stores the card, giving exactly one
        // row in the contacts table.
        card.findViewById(R.id.attendee_contact_company).requestFocus();
        ContactDBAdapter contacts = new ContactDBAdapter(host.app);
        contacts.open();
        assertEquals(1, contacts.getAllContactRows().getCount());
        contacts.close();

        card.findViewById(R.id.button_draw_contact).performClick();
        AlertDialog qr = (AlertDialog) ShadowDialog.getLatestDialog();
        // The "draw" button shows a dialog whose QR image view has a drawable set.
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.contact_qrcode_iv)).getDrawable());
        qr.dismiss();

        card.findViewById(R.id.button_scan_contact).performClick();
        Intent scan = shadowOf(hub).getNextStartedActivityForResult().intent;
        Barcode scanned = new Barcode();
        JSONObject bob = new JSONObject();
        // The scanned value must be a JSON object with all twelve card keys, so each key is filled
        // with "" first and then some are overwritten.
        for (String key : new String[]{"first_name", "middle_name", "last_name", "company_name", "position_title", "phone_home",
                "phone_work", "phone_mobile", "email_home", "email_work", "address", "notes"}) {
            bob.put(key, "");
        }
        scanned.displayValue = bob.put("first_name", "Bob").put("last_name", "Ray").put("email_home", "bob@home.example.org")
                .put("email_work", "bob@example.org").toString();
        // CommonStatusCodes.SUCCESS with the barcode extra is the result the scan activity
        // returns.
        shadowOf(hub).receiveResult(scan, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", scanned));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer starts the system's add-contact screen.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        Intent insert = shadowOf(host.app).getNextStartedActivity();
        assertEquals(android.provider.ContactsContract.Intents.Insert.ACTION, insert.getAction());
        // The work email goes in as the main email and the home email as the secondary one.
        assertEquals("bob@example.org", insert.getCharSequenceExtra(android.provider.ContactsContract.Intents.Insert.EMAIL).toString());
        assertEquals("bob@home.example.org", insert.getCharSequenceExtra(android.provider.ContactsContract.Intents.Insert.SECONDARY_EMAIL).toString());
        // Two spaces appear because the parts are joined with single spaces around the empty
        // middle name: "Bob" + " " + "" + " " + "Ray".
        assertEquals("Bob  Ray", insert.getCharSequenceExtra(android.provider.ContactsContract.Intents.Insert.NAME).toString());

        // editing the own card again stores Ann, not the scanned card
        first.requestFocus();
        card.findViewById(R.id.attendee_contact_company).requestFocus();
        contacts.open();
        Cursor own = contacts.getAllContactRows();
        assertTrue(own.moveToFirst());
        // Column 2 holds the first name, which must still be Ann and not the scanned Bob.
        assertEquals("Ann", own.getString(2));
        assertEquals("07700900123", own.getString(ContactDBAdapter.COL_MOBILE_NUMBER));
        contacts.close();
    }

    @Test
    public void certificatesAreDownloadedOpenedAndShared() throws Exception {
        // Tab 2 is the certificates page.
        profileTab(2);
        RecyclerView list = list(R.id.attendee_certificate_recycle_view);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.cert_email).performClick();
        // Sharing before the certificate has been downloaded starts nothing.
        assertNull(shadowOf(host.app).peekNextStartedActivity());

        list.getChildAt(0).findViewById(R.id.cert_cv).performClick();
        Intent open = null;
        // Checks every 100 ms, at most 50 times (5 simulated seconds), for the viewer the download
        // opens. If none starts, open stays null and the next line fails.
        for (int i = 0; i < 50 && open == null; i++) {
            host.pass(100);
            open = shadowOf(host.app).getNextStartedActivity();
        }
        assertEquals("application/pdf", open.getType());
        // The PDF is handed over through a content URI, not a file URI.
        assertEquals("content", open.getData().getScheme());

        list.getChildAt(0).findViewById(R.id.cert_email).performClick();
        Intent share = shadowOf(host.app).getNextStartedActivity();
        // After the download, sharing wraps the mail intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent mail = share.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment must come from the app's own provider authority, and the read grant flag
        // lets the mail app open it.
        assertEquals("content://com.quaverix.rcog.provider", stream.getScheme() + "://" + stream.getAuthority());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        android.database.Cursor file = hub.getContentResolver().query(stream, null, null, null, null);
        // Querying the URI must return a row whose size column is above zero, which proves the
        // shared file has content.
        assertTrue(file.moveToFirst() && file.getLong(file.getColumnIndex(android.provider.OpenableColumns.SIZE)) > 0);
    }
}
