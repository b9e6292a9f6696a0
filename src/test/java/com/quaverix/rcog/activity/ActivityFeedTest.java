/*
 * Drives the activity feed screen under Robolectric against a backend started before each test and
 * stopped after it. The screen is reached through Host, which signs in with the backend's URL. The
 * tests click views and then read three things: the texts shown, the dialogs opened and the
 * started intents. They also check the JSON rows the backend stores. openFeed must run first in
 * each test, because card, tap and photoSheet all read the hub and feed fields it sets.
 * MediaStoreApp is a content provider registered under the media authority. It answers orientation
 * queries and keeps the bytes of any picture the app inserts, so tests can check that something
 * was written.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric lets views, the content resolver and the package manager run on the JVM, with their
 * shadows reachable through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedTest {

    /**
     * A new backend is started for every test, so rows one test adds or changes do not carry into
     * the next.
     */
    Backend backend;
    Host host;
    /**
     * Null until openFeed runs; card and photoSheet read these fields without checking them.
     */
    Activity hub;
    RecyclerView feed;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Host is pointed at this test's backend, so every request the app makes lands in
        // backend.store().
        host = new Host(backend.url());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    void openFeed() {
        // Returns the activity hosting the event screen; every later findViewById and
        // shadowOf(hub) goes through it.
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
        host.openDrawerItem(hub, "Activity feed");
        // Looked up again after a fragment change (as the post test does), since the list view is
        // then a new one.
        feed = (RecyclerView) hub.findViewById(R.id.activity_feed_mice_recycle_view);
    }

    View card(int position) {
        feed.scrollToPosition(position);
        host.pass(100);
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, so the
        // scroll and the pass come first; card(5) scrolls to the sixth item.
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    List<String> texts(View view) {
        return Host.visibleTexts(view);
    }

    Dialog tap(View view) {
        view.performClick();
        host.settle();
        // getLatestDialog returns the last dialog shown, which is an older one if this click
        // opened none.
        return ShadowDialog.getLatestDialog();
    }

    //the add-photo sheet: its drawables are set again on every layout, so no frame is let run
    //while it shows
    Dialog photoSheet() {
        hub.findViewById(R.id.upload_image_layout).performClick();
        // Unlike tap, this returns straight after the click, without settling.
        return ShadowDialog.getLatestDialog();
    }

    JSONObject row(String list, String field, String value) throws Exception {
        JSONArray rows = backend.store().getJSONArray(list);
        JSONObject found = null;
        for (int i = 0; i < rows.length(); i++) {
            // Every row is scanned and a later match overwrites an earlier one, so duplicates
            // yield the last. No match yields null. getString throws JSONException if a row lacks
            // the field.
            if (rows.getJSONObject(i).getString(field).equals(value)) {
                found = rows.getJSONObject(i);
            }
        }
        return found;
    }

    //an app of the device that answers the intent
    void install(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", bytes);
        // Encoded with the JDK's ImageIO; the tests depend only on its width and height.
        return bytes.toByteArray();
    }

    //the device's media store: the gallery's pictures with their orientation, and the pictures apps add
    public static class MediaStoreApp extends ContentProvider {
        /**
         * Each inserted URI maps to its own buffer; after registerOutputStream, whatever the app
         * writes to that URI lands in the buffer.
         */
        final Map<Uri, ByteArrayOutputStream> added = new HashMap<Uri, ByteArrayOutputStream>();
        /**
         * Returned for every query, whatever the URI; the post test sets 90 to make the gallery
         * picture sideways.
         */
        int orientation;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.ORIENTATION});
            // One row with one column, whatever projection or selection is asked for.
            cursor.addRow(new Object[]{orientation});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Numbered by insert order: the first insert gets /1 under the given URI, the second
            // /2.
            Uri picture = Uri.withAppendedPath(uri, String.valueOf(added.size() + 1));
            added.put(picture, new ByteArrayOutputStream());
            shadowOf(getContext().getContentResolver()).registerOutputStream(picture, added.get(picture));
            return picture;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed without storing anything; delete reports none.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }
    }

    @Test
    public void feedShowsTheNewestPostsOpensPhotosAndLoadsOlderOnes() {
        openFeed();

        // Item 5 holds the load-more card, so the first page is five posts plus that card.
        assertEquals(6, feed.getAdapter().getItemCount());
        assertEquals("[Jonas Berg, 14/04/2025 10:15, The agenda is live: build your itinerary now!, 3 likes, 2 comments, Like, Comment, Share]",
                texts(card(0)).toString());
        assertTrue(texts(card(1)).contains("Priya Devi Nair"));
        // A post without media hides the media view entirely rather than leaving it empty.
        assertEquals(View.GONE, card(0).findViewById(R.id.feed_media).getVisibility());
        // the photo of the site visit (orange) comes from the server, opens full screen, and a tap closes it
        assertColour(0xE07020, picture(host, card(3).findViewById(R.id.feed_media)).getPixel(10, 10));
        card(3).findViewById(R.id.feed_media).performClick();
        View fullPage = hub.findViewById(R.id.feeds_list_full_page_image_view);
        assertEquals(View.VISIBLE, fullPage.getVisibility());
        // The full-page image replaces the list, which is shown again once the image is tapped.
        assertEquals(View.GONE, feed.getVisibility());
        assertColour(0xE07020, picture(host, fullPage).getPixel(10, 10));
        fullPage.performClick();
        assertEquals(View.VISIBLE, feed.getVisibility());

        card(5).findViewById(R.id.adapter_load_more_card_view).performClick();
        host.settle();
        // Loading more grows the list from six to eight, with the load-more card moving to item 7.
        assertEquals(8, feed.getAdapter().getItemCount());
        assertEquals("Registration for Demo Congress 2030 is open. Early bird ends in May!", texts(card(6)).get(2));
        card(7).findViewById(R.id.adapter_load_more_card_view).performClick();
        host.settle();
        assertEquals("There are no more feeds", ShadowToast.getTextOfLatestToast());
        // A load that finds nothing only toasts; the count stays at eight.
        assertEquals(8, feed.getAdapter().getItemCount());
    }

    @Test
    public void heartLikesAndUnlikesAndTheLikesCountListsWhoLiked() throws Exception {
        openFeed();

        // The heart layout is the click target, while the icon inside it shows the state.
        card(1).findViewById(R.id.feed_bottom_view_fav_layout).performClick();
        host.settle();
        assertTrue(texts(card(1)).contains("2 likes"));
        ImageView heart = (ImageView) card(1).findViewById(R.id.feed_bottom_view_fav_icon);
        assertEquals(R.drawable.agenda_bottom_fav_filled, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // A like is stored for the signed-in attendee (5001, the same id later posts and comments
        // carry) with is_shown true.
        assertEquals("true", row("feed_favourites", "event_attendee_id", "5001").getString("is_shown"));
        Dialog likers = tap(card(1).findViewById(R.id.feed_total_like));
        assertEquals("[People who like this, Jonas Berg, Ann Lee, Close]", texts(likers.getWindow().getDecorView()).toString());
        likers.dismiss();

        // the post Ann liked before
        card(0).findViewById(R.id.feed_bottom_view_fav_layout).performClick();
        host.settle();
        assertTrue(texts(card(0)).contains("2 likes"));
        heart = (ImageView) card(0).findViewById(R.id.feed_bottom_view_fav_icon);
        assertEquals(R.drawable.agenda_bottom_fav_unfilled, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // Unliking keeps the row and flips is_shown to false instead of removing it.
        assertEquals("false", row("feed_favourites", "id", "503").getString("is_shown"));
    }

    @Test
    public void commentsDialogListsTheCommentsAndSendsANewOneButNoEmptyOne() throws Exception {
        openFeed();
        // Counted before sending, so the empty send can be shown to add no row.
        int stored = backend.store().getJSONArray("feed_comments").length();

        Dialog comments = tap(card(0).findViewById(R.id.feed_bottom_view_comment_layout));
        assertEquals("[Omar Haddad, Done, thanks!, 14/04/2025 11:02, Priya Devi Nair, Mine too., 14/04/2025 12:40, Write a comment, Close]",
                texts(comments.getWindow().getDecorView()).toString());
        comments.findViewById(R.id.submit_appointment_icon).performClick();
        host.settle();
        assertEquals("No text", ShadowToast.getTextOfLatestToast());
        // The empty comment is refused in the app: a toast and no new row.
        assertEquals(stored, backend.store().getJSONArray("feed_comments").length());

        ((EditText) comments.findViewById(R.id.add_new_comment_edit_text)).setText("See you there");
        comments.findViewById(R.id.submit_appointment_icon).performClick();
        host.settle();
        List<String> shown = texts(comments.getWindow().getDecorView());
        // The two earlier comments fill indices 0 to 5 (name, text, time each), so the new one's
        // name and text are at 6 and 7.
        assertEquals("Ann Lee", shown.get(6));
        assertEquals("See you there", shown.get(7));
        comments.dismiss();
        // After the dialog closes, the card's count has gone from 2 to 3.
        assertTrue(texts(card(0)).contains("3 comments"));
        JSONObject sent = row("feed_comments", "comment", "See you there");
        // 1007 is the post on card 0, the one the dialog was opened from.
        assertEquals("1007", sent.getString("event_activity_feed_id"));
        assertEquals("5001", sent.getString("event_attendee_id"));
        // the count opens the same list, now with Ann's comment
        comments = tap(card(0).findViewById(R.id.feed_total_comment));
        assertTrue(texts(comments.getWindow().getDecorView()).contains("See you there"));
    }

    @Test
    public void shareHandsThePostToFacebookTwitterAndInstagram() throws Exception {
        backend.store().getJSONArray("events").getJSONObject(0).getJSONArray("event_social_media")
                .put(new JSONObject().put("social_media_id", "51").put("value", "#DemoCongress"));
        MediaStoreApp mediaStore = Robolectric.setupContentProvider(MediaStoreApp.class, "media");
        openFeed();

        // a text post: Facebook's web share dialog with the event's hashtag
        tap(card(0).findViewById(R.id.feed_bottom_view_share_layout)).findViewById(R.id.share_facebook_layout).performClick();
        Intent facebook = shadowOf(hub).getNextStartedActivity();
        // With no Facebook app installed, a text post still opens Facebook's own share activity.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertTrue(facebook.getExtras().toString().contains("#DemoCongress"));
        // a photo needs the Facebook app, which this device lacks
        tap(card(3).findViewById(R.id.feed_bottom_view_share_layout)).findViewById(R.id.share_facebook_layout).performClick();
        // No activity is started for a photo without the app.
        assertNull(shadowOf(hub).getNextStartedActivity());

        tap(card(3).findViewById(R.id.feed_bottom_view_share_layout)).findViewById(R.id.share_twitter_layout).performClick();
        // Before any app is installed, the share only toasts.
        assertEquals("You don't seem to have twitter installed on this device", ShadowToast.getTextOfLatestToast());
        install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android");
        install(new Intent(Intent.ACTION_SEND).setType("image/*"), "com.instagram.android");

        tap(card(3).findViewById(R.id.feed_bottom_view_share_layout)).findViewById(R.id.share_twitter_layout).performClick();
        Intent twitter = shadowOf(hub).getNextStartedActivity();
        assertEquals("com.twitter.android", twitter.getComponent().getPackageName());
        assertEquals("democongress;dc2030\nA first look at the venue from the site visit.", twitter.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream is a media store entry the app wrote the photo into, found by its URI
        // in added.
        assertTrue(mediaStore.added.get(twitter.getParcelableExtra(Intent.EXTRA_STREAM)).size() > 0);

        tap(card(3).findViewById(R.id.feed_bottom_view_share_layout)).findViewById(R.id.share_instagram_layout).performClick();
        Intent instagram = shadowOf(hub).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getComponent().getPackageName());
        assertEquals("democongress\nA first look at the venue from the site visit.", instagram.getStringExtra(Intent.EXTRA_TEXT));
        Uri shared = instagram.getParcelableExtra(Intent.EXTRA_STREAM);
        // Instagram likewise gets the photo through a fresh media store entry.
        assertTrue(mediaStore.added.get(shared).size() > 0);
        // a post without a photo offers no Instagram
        assertEquals(View.GONE, tap(card(0).findViewById(R.id.feed_bottom_view_share_layout))
                .findViewById(R.id.share_instagram_layout).getVisibility());
    }

    @Test
    public void newPostWithAGalleryPhotoIsUploadedAndTopsTheFeed() throws Exception {
        MediaStoreApp gallery = Robolectric.setupContentProvider(MediaStoreApp.class, "media");
        openFeed();
        // Counted first so the refused empty post can be shown to store nothing.
        int posts = backend.store().getJSONArray("feed_posts").length();
        hub.findViewById(R.id.submit_new_feed_action_button).performClick();
        host.settle();

        shadowOf(hub).clickMenuItem(R.id.create_new_submit);
        // Submitting with no text only toasts.
        assertEquals("Please write something before posting", ShadowToast.getTextOfLatestToast());
        host.settle();
        assertEquals(posts, backend.store().getJSONArray("feed_posts").length());

        // the gallery hands back a sideways picture of 4096 x 2048
        photoSheet().findViewById(R.id.dialog_bottom_sheet_add_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        final byte[] picture = jpeg(4096, 2048);
        Uri chosen = Uri.parse("content://media/external/images/media/41");
        // The provider's orientation of 90 makes the app turn the picture. 4096 x 2048 becomes
        // 2048 x 4096, and the preview then holds half of that: 1024 x 2048.
        gallery.orientation = 90;
        shadowOf(host.app.getContentResolver()).registerInputStreamSupplier(chosen, new java.util.function.Supplier<InputStream>() {
            @Override
            public InputStream get() {
                return new ByteArrayInputStream(picture);
            }
        });
        // The result carries the chosen URI, whose bytes come from the supplier registered just
        // above.
        shadowOf(hub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        Bitmap preview = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.new_feed_selected_photo)).getDrawable()).getBitmap();
        assertEquals(1024, preview.getWidth());
        assertEquals(2048, preview.getHeight());

        ((EditText) hub.findViewById(R.id.new_feed_edit_text)).setText("Poster board 12 is ready");
        shadowOf(hub).clickMenuItem(R.id.create_new_submit);
        host.settle();

        JSONObject post = row("feed_posts", "feeds", "Poster board 12 is ready");
        assertEquals("101", post.getString("event_id"));
        assertEquals("5001", post.getString("event_attendee_id"));
        JSONObject media = row("feed_media", "event_activity_feed_id", post.getString("id"));
        // The file the app kept in its files dir and the one the server serves for the new media
        // id have the same length, so the upload is whole.
        assertEquals(new File(host.app.getFilesDir(), "feed_media.jpg").length(),
                new java.net.URL(backend.url() + "/files/media_" + media.getString("media_id") + ".jpg").openConnection().getContentLength());
        // the screen pressed back; Robolectric's onBackPressed only finishes the activity, where
        // Android first pops the fragment back stack, so the device's part is done here
        assertTrue(hub.isFinishing());
        hub.getFragmentManager().popBackStackImmediate();
        host.settle();
        // the feed shows the post first, with its photo
        assertTrue(hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof ActivityFeedMICEFragment);
        // Looked up again, since the feed fragment made a new list view.
        feed = (RecyclerView) hub.findViewById(R.id.activity_feed_mice_recycle_view);
        assertEquals("Ann Lee", texts(card(0)).get(0));
        assertEquals("Poster board 12 is ready", texts(card(0)).get(2));
        // The new post's photo, loaded back from the server, is 512 wide.
        assertEquals(512, picture(host, card(0).findViewById(R.id.feed_media)).getWidth());
    }

    @Test
    public void cameraPictureIsScaledToAThousandPixelsAndTurnedByItsExif() throws Exception {
        openFeed();
        // Without an app for the capture intent, the app would have nothing to start.
        install(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.android.camera");
        hub.findViewById(R.id.submit_new_feed_action_button).performClick();
        host.settle();

        photoSheet().findViewById(R.id.dialog_bottom_sheet_take_pic).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(hub).getNextStartedActivityForResult();
        // The app chooses where the camera writes, through EXTRA_OUTPUT; the test writes the
        // picture there.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes a 3000 x 2000 picture taken with the phone upright
        java.nio.file.Files.write(new File(output.getPath()).toPath(), jpeg(3000, 2000));
        // Robolectric's BitmapFactory does not read the JPEG's size, so the size is given as a
        // hint for this URI.
        ShadowBitmapFactory.provideWidthAndHeightHints(output, 3000, 2000);
        ExifInterface exif = new ExifInterface(output.getPath());
        // ROTATE_90 in the EXIF makes the app turn the picture upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(hub).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ImageView preview = (ImageView) hub.findViewById(R.id.new_feed_selected_photo);
        assertEquals(View.VISIBLE, preview.getVisibility());
        Bitmap photo = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // 3000 x 2000 is scaled so its longer side is 1024, giving 1024 x 683, then turned by 90
        // degrees to 683 x 1024.
        assertEquals(683, photo.getWidth());
        assertEquals(1024, photo.getHeight());
        // Once a photo is chosen, the add-photo option is no longer visible.
        assertFalse(hub.findViewById(R.id.upload_image_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void refreshBringsNewPostsChangedPhotosAndNewCommentsAndTakesDownDeletedPosts() throws Exception {
        openFeed();
        // meanwhile on the server: Omar posts, the organisers take down a post and change a photo,
        // and Priya comments on an older post
        backend.store().getJSONArray("feed_posts").put(new JSONObject().put("id", "1008").put("event_id", "101")
                .put("event_attendee_id", "5003").put("type", "attendee").put("feeds", "Coffee is served in the foyer.")
                .put("action_timestamp", "2025-04-15 08:00:00").put("is_shown", "true"));
        // Taking a post down is a change of is_shown, not a removal from the store.
        row("feed_posts", "id", "1006").put("is_shown", "false");
        // A new media_id and a later timestamp mark this photo as changed.
        row("feed_media", "id", "302").put("media_id", "7099").put("action_timestamp", "2025-04-15 08:05:00");
        backend.store().getJSONArray("feed_comments").put(new JSONObject().put("id", "405").put("event_activity_feed_id", "1003")
                .put("event_attendee_id", "5004").put("comment", "Same here.").put("action_timestamp", "2025-04-15 08:10:00").put("is_shown", "true"));

        // The scroll-to-top button also reloads the feed, so the refresh sees the store edits.
        hub.findViewById(R.id.scroll_to_top_action_button).performClick();
        host.settle();

        assertEquals("Coffee is served in the foyer.", texts(card(0)).get(2));
        // The taken-down post keeps its place in the list, but its card's main view is hidden.
        assertEquals(View.GONE, card(2).findViewById(R.id.feed_main_cv).getVisibility());
        // The changed photo is requested under its new media id.
        assertEquals(backend.url() + "/EventMedia/get_media/7099", loading(card(4).findViewById(R.id.feed_media)));
        // The new comment reaches an older post's card as its count.
        assertTrue(texts(card(5)).contains("1 comments"));
    }

    //the picture that the image loader shows in the view (not one of the app's own), once it has come from the server
    static Bitmap picture(Host host, View view) {
        // Waits until the view holds a bitmap that was not made from a resource
        // (getCreatedFromResId gives -1), so a placeholder does not count. It tries at most 100
        // times, passing 50 each time.
        for (int i = 0; i < 100 && (!(((ImageView) view).getDrawable() instanceof BitmapDrawable)
                || shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() != -1); i++) {
            host.pass(50);
        }
        // If no bitmap came in time, this cast fails instead of returning a placeholder.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    //a colour as a JPEG keeps it: each channel within a few steps
    static void assertColour(int expected, int pixel) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Checks blue, green and red in turn (shifts 0, 8 and 16) and ignores alpha. For
            // 0xE07020, a red of 220 against 224 passes (off by 4, under 8). The message is the
            // pixel in hex.
            assertTrue(Integer.toHexString(pixel), Math.abs((expected >> shift & 0xFF) - (pixel >> shift & 0xFF)) < 8);
        }
    }

    //the address the image loader is loading into the view
    static Object loading(Object view) {
        // Reads ImageLoader's static views map by reflection; for each view it holds the address
        // being loaded into it.
        java.util.Map<?, ?> views = org.robolectric.util.ReflectionHelpers.getStaticField(com.quaverix.rcog.util.ImageLoader.class, "views");
        return views.get(view);
    }
}
