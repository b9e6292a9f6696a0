/*
 * Robolectric tests drive the event hub through a Host helper against a Backend started before
 * each test and stopped after it, then check what the exhibitor and sponsor screens show and what
 * reached the backend's JSON store or the local favourites database. Each test first calls open(),
 * which logs in, opens the event and picks a drawer item; every helper that reads the hub depends
 * on that. The row helpers force a fixed-size layout on a RecyclerView so that all of its rows
 * exist as child views, then read or tap them by their first visible text. Pull-to-refresh is
 * triggered by calling the layout's own refresh listener, taken by reflection, and searches go
 * through a helper shared with the speaker tests.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode lets the screenshots render real pixels, and the qualifiers fix the screen:
 * 360dp at xhdpi (2 px per dp) is 720 px wide, the same width rows() measures lists at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExhibitorTest {

    /**
     * A new Backend is started for every test, so changes a test makes to store() stay in that
     * test.
     */
    Backend backend;
    /**
     * Host talks to this test's backend through its URL, so it must be rebuilt after the backend
     * starts.
     */
    Host host;
    /**
     * Stays null until open() runs, and every helper below except find() and exhibitor() reads it.
     */
    Activity hub;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        host = new Host(backend.url());
    }

    /**
     * Some tests stop the backend themselves to make requests fail, so stop() then runs a second
     * time here.
     */
    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Both the login and the drawer step go through Host; the drawer title must match the menu
     * text exactly.
     */
    void open(String drawerTitle) {
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
        host.openDrawerItem(hub, drawerTitle);
    }

    /**
     * The tests tell which screen is showing by the class of the fragment held in the hub's detail
     * container.
     */
    Fragment page() {
        return hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    //the first text of each row the list shows: headers and names
    List<String> rows(int listId) {
        RecyclerView list = (RecyclerView) hub.findViewById(listId);
        // Without an explicit measure and layout the RecyclerView may have no children yet. The
        // 4000 px height is enough for every row these lists hold, for example the 11 exhibitor
        // rows, so child i is row i.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Takes only the first visible text, which is a header's title or an item's name. A
            // row with no visible text would throw here.
            rows.add(Host.visibleTexts(list.getChildAt(i)).get(0));
        }
        return rows;
    }

    void tapRow(int listId, String text, int cardId) {
        RecyclerView list = (RecyclerView) hub.findViewById(listId);
        // rows() lays the list out again, so the child indexes match the texts. If the text is
        // missing, indexOf gives -1, getChildAt(-1) returns null, and the call fails instead of
        // tapping another row. The click goes to the card view cardId inside the row, not to the
        // row itself.
        list.getChildAt(rows(listId).indexOf(text)).findViewById(cardId).performClick();
        // Lets the fragment change and any requests it starts finish before the caller asserts.
        host.settle();
    }

    void search(String query) {
        SpeakerAbstractTest.search(host, hub, query);
    }

    void pull(int swipeId) throws Exception {
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly, which is the call a real pull would end in. This depends on the support
        // library keeping the field name mListener.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(hub.findViewById(swipeId))).onRefresh();
        host.settle();
    }

    //the attendee leaves the search field: the search closes
    void leaveSearch() {
        // Clearing focus on the first SearchView found in the window is what ends the search here;
        // if there were none, find() would return null and this line would throw.
        find(hub.getWindow().getDecorView(), SearchView.class).clearFocus();
        host.settle();
    }

    /**
     * Searches depth-first in pre-order: the view itself first, then each child subtree in order.
     * It returns the first match, or null. The loop condition checks for a ViewGroup on every
     * pass, so a plain View ends the search at once.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    String text(int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    AlertDialog openAppointmentDialog() {
        hub.findViewById(R.id.exh_detail_appointment_text_view).performClick();
        // getLatestDialog gives the dialog shown most recently, which is the one the click just
        // opened.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    JSONObject exhibitor(String id) throws Exception {
        // The array from store() is read directly, so the returned object is the backend's own
        // entry, and changing its fields changes what the backend answers from then on. Ids are
        // compared as strings; an unknown id gives null.
        JSONArray all = backend.store().getJSONArray("exhibitors");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void exhibitorsAreGroupedUnderTheirTypeAndSearchedByName() throws Exception {
        open("Exhibitors");
        // The list is grouped by type: each header row comes before its exhibitors. Here Gold has
        // 4 entries, Silver 3 and the header "Exhibitors" 1, so 3 headers plus 8 names make 11
        // rows.
        assertTrue(page() instanceof ExhibitorFragment3);
        assertEquals(Arrays.asList("Gold", "Acme Medical", "Cardio Systems", "Helix Diagnostics", "Northwind Medical", "Silver",
                "Bright Diagnostics", "Evergreen Labs", "Orbit Pharma", "Exhibitors", "Delta Pharma"), rows(R.id.exhibitor_recycle_view));
        // The screenshot is written under target/ and nothing reads it back.
        Host.screenshot(hub, new File("target/screenshots/exhibitor-list.png"));

        search("LAB");
        // An upper-case query still finds the lower-case name, so matching ignores case, and the
        // matched exhibitor keeps its group header above it.
        assertEquals(Arrays.asList("Silver", "Evergreen Labs"), rows(R.id.exhibitor_recycle_view));
        leaveSearch();
        // All 11 rows come back once the search field loses focus.
        assertEquals(11, rows(R.id.exhibitor_recycle_view).size());
        search("labs");
        // The tap finds its row among the filtered rows, where the exhibitor sits at index 1,
        // under its header.
        tapRow(R.id.exhibitor_recycle_view, "Evergreen Labs", R.id.exhibitor_cv);
        assertEquals("Evergreen Labs", text(R.id.exh_main_title_tv));
    }

    @Test
    public void exhibitorDetailShowsTheCompanyAndKeepsRatingNoteAndFavourite() throws Exception {
        open("Exhibitors");
        tapRow(R.id.exhibitor_recycle_view, "Acme Medical", R.id.exhibitor_cv);
        assertTrue(page() instanceof ExhibitorDetailFragmentWithTab);
        List<String> texts = Host.visibleTexts(hub.findViewById(R.id.exh_main_title_tv).getRootView());
        assertTrue(texts.containsAll(Arrays.asList("Acme Medical", "Country: United Kingdom", "Phone: 02079460001",
                "E-mail: info@acme-medical.example", "Make an appointment", "Acme brochure")));
        hub.findViewById(R.id.exh_description_show_more_text_view).performClick();
        // The toggle's label switching to show_less shows that the description has expanded.
        assertEquals(host.app.getString(R.string.show_less), text(R.id.exh_description_show_more_text_view));

        // Star 4 is tapped before the note, so the star rating is expected to be stored first.
        hub.findViewById(R.id.exhibitor_rate_star_4).performClick();
        EditText note = (EditText) hub.findViewById(R.id.exhibitor_note_edit_text);
        // Focus is taken before the text is set and dropped after it; the assertions below expect
        // the note among the stored ratings once focus has left the field.
        note.requestFocus();
        note.setText("Ask about the monitor");
        note.clearFocus();
        hub.findViewById(R.id.exhibitor_detail_favourite_icon).performClick();
        host.settle();
        assertEquals(host.app.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
        JSONArray ratings = backend.store().getJSONArray("ratings");
        // The two newest ratings are the star value (second to last) and then the note (last),
        // both from attendee 5001.
        assertEquals("4", ratings.getJSONObject(ratings.length() - 2).getString("ratingSubmitValue"));
        assertEquals("5001", ratings.getJSONObject(ratings.length() - 1).getString("attendee_id"));
        assertEquals("Ask about the monitor", ratings.getJSONObject(ratings.length() - 1).getString("ratingSubmitValue"));
        // The favourite is checked in the local database rather than on screen: one row for
        // exhibitor 701.
        FavouriteDBAdapter favourites = new FavouriteDBAdapter(host.app).open();
        Cursor favourite = favourites.getExhibitorFavRowByExhibitorId("701");
        assertEquals(1, favourite.getCount());
        favourite.close();
        favourites.close();

        // the page opened again shows what was kept
        hub.getFragmentManager().popBackStackImmediate();
        // Opening the page again reads the saved note back into the field.
        tapRow(R.id.exhibitor_recycle_view, "Acme Medical", R.id.exhibitor_cv);
        assertEquals("Ask about the monitor", text(R.id.exhibitor_note_edit_text));
    }

    @Test
    public void theExhibitorsSurveyTabSendsTheAnswers() throws Exception {
        open("Exhibitors");
        tapRow(R.id.exhibitor_recycle_view, "Acme Medical", R.id.exhibitor_cv);
        TabLayout tabs = (TabLayout) hub.findViewById(R.id.tab_layout);
        // Three tabs; the survey is the third, at index 2.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        host.settle();
        View survey = hub.findViewById(R.id.survey_main_layout);
        assertEquals(Arrays.asList("Exhibitor feedback", "Tell the exhibitor about your visit.", "What did you look at?", "Products", "Demos",
                "Brochures", "Would you recommend this stand?", "Yes", "No", "Anything else?", "Your comment"), Host.visibleTexts(survey));

        // Answer tags are "questionId_optionIndex" for choices and the bare question id for the
        // text field. In the expected payload the answers are keyed 1 to 4 in the order given:
        // options 0 and 2 of 811 get keys 1 and 2, option 0 of 812 gets 3, and the text of 813
        // gets 4.
        survey.findViewWithTag("811_0").performClick();
        survey.findViewWithTag("811_2").performClick();
        survey.findViewWithTag("812_0").performClick();
        ((EditText) survey.findViewWithTag("813")).setText("Nice stand");
        hub.findViewById(R.id.button_survey_send).performClick();
        host.settle();

        assertEquals("Thank you, the survey was submitted", ShadowToast.getTextOfLatestToast());
        // Compared as one exact string, so both the answer texts and the key order of the stored
        // object matter.
        assertEquals("{\"attendee_id\":\"5001\",\"type\":\"exhibitor\",\"type_id\":\"701\",\"answers\":"
                        + "{\"811\":{\"1\":\"Products\",\"2\":\"Brochures\"},\"812\":{\"3\":\"Yes\"},\"813\":{\"4\":\"Nice stand\"}}}",
                backend.store().getJSONArray("survey_answers").getJSONObject(0).toString());

        // a speaker's survey next, through the drawer: only its own page answers
        int shown = ShadowToast.shownToastCount();
        host.openDrawerItem(hub, "Speakers");
        // The exhibitor page opened earlier is still in the back stack when the speaker survey is
        // sent.
        tapRow(R.id.speaker_recycle_view, "Prof Maria Okafor", R.id.speaker_cv);
        ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(2).select();
        host.settle();
        hub.findViewById(R.id.button_survey_send).performClick();
        host.settle();
        // Exactly one new toast means only the open speaker page answered the send.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        // from a detail page to another module, then Back (as the hub's fragment manager takes it): one page shows
        host.openDrawerItem(hub, "Exhibitors");
        // Back is taken straight after the drawer switch. A single child in the container means
        // the pages did not stack up.
        hub.getFragmentManager().popBackStackImmediate();
        host.settle();
        assertEquals(1, ((ViewGroup) hub.findViewById(R.id.event_detail_fragment_container)).getChildCount());
    }

    @Test
    public void boothListOpensTheFloorPlanPinnedOnTheBooth() throws Exception {
        // the floor plan's image is one the device has already loaded
        JSONObject floor = backend.store().getJSONArray("events").getJSONObject(0).getJSONArray("floor_plan").getJSONObject(0);
        // The floor plan's image is pointed at a file the backend serves and loaded in advance.
        // The loop waits at most 100 × 50 ms, that is 5 seconds, for the bitmap to be cached, so
        // the floor plan page later finds it loaded.
        floor.put("floorplan", backend.url() + "/files/logo_exhibitor_plain.png");
        ImageLoader loader = new ImageLoader(host.app);
        loader.DisplayImage(floor.getString("floorplan"), new ImageView(host.app), 4096, host.app);
        for (int wait = 0; wait < 100 && loader.getImageBitmap(floor.getString("floorplan")) == null; wait++) {
            host.pass(50);
        }
        open("Exhibitors");
        tapRow(R.id.exhibitor_recycle_view, "Acme Medical", R.id.exhibitor_cv);
        ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(1).select();
        host.settle();
        assertEquals(Arrays.asList("A12", "A14"), rows(R.id.speaker_session_list_recycle_view));
        RecyclerView booths = (RecyclerView) hub.findViewById(R.id.speaker_session_list_recycle_view);
        // Each booth row shows its booth number and then its floor's name.
        assertEquals(Arrays.asList("A12", "Level 1"), Host.visibleTexts(booths.getChildAt(0)));

        tapRow(R.id.speaker_session_list_recycle_view, "A12", R.id.booth_cv);
        // The booth's pin position travels to the floor plan in the fragment's arguments, read
        // below under those keys.
        assertTrue(page() instanceof FloorPlanFragment);
        // the centre of the booth's cells (the cell without an id is left out)
        assertEquals(101, page().getArguments().getInt("com.quaverix.event.BOOTH_PIN_X_POS"));
        assertEquals(201, page().getArguments().getInt("com.quaverix.event.BOOTH_PIN_Y_POS"));
    }

    @Test
    public void appointmentRequestIsRefusedWhenEmptyThenSentAndShown() throws Exception {
        open("Exhibitors");
        // an appointment made earlier shows on its exhibitor's page
        tapRow(R.id.exhibitor_recycle_view, "Bright Diagnostics", R.id.exhibitor_cv);
        // An appointment the store already holds is shown on that exhibitor's page in place of the
        // "Make an appointment" prompt.
        assertEquals("Appointment made: 2030-05-02 10:30:00", text(R.id.exh_detail_appointment_text_view));
        hub.getFragmentManager().popBackStackImmediate();

        tapRow(R.id.exhibitor_recycle_view, "Acme Medical", R.id.exhibitor_cv);
        AlertDialog dialog = openAppointmentDialog();
        // An empty message is refused with a toast, and the positive button leaves the dialog
        // open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(host.app.getString(R.string.error_exhibitor_appointment_message_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.create_appoinment_edit_text)).setText("Can we meet on day two?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Checked before settle(): the button is disabled as soon as a valid message is sent,
        // before the reply arrives.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        host.settle();
        assertFalse(dialog.isShowing());
        assertEquals(host.app.getString(R.string.success_create_appointment), ShadowToast.getTextOfLatestToast());
        JSONArray appointments = backend.store().getJSONArray("exhibitor_appointments");
        JSONObject made = appointments.getJSONObject(appointments.length() - 1);
        assertEquals("5001", made.getString("event_attendee_id"));
        assertEquals("701", made.getString("event_exhibitor_id"));
        assertEquals("Can we meet on day two?", made.getString("message"));
        // The page shows the date_time the backend stored with the new appointment.
        assertEquals("Appointment made: " + made.getString("date_time"), text(R.id.exh_detail_appointment_text_view));
        // The text loses its click listener, so no second appointment can be requested from this
        // page.
        assertFalse(hub.findViewById(R.id.exh_detail_appointment_text_view).hasOnClickListeners());
    }

    @Test
    public void refusedAppointmentUnlocksTheDialogAndOnlyTheOpenPageTakesTheReply() throws Exception {
        open("Exhibitors");
        // a page left earlier does not take the reply meant for another exhibitor
        tapRow(R.id.exhibitor_recycle_view, "Cardio Systems", R.id.exhibitor_cv);
        // This page is opened and left first, so a reply could reach a fragment that is no longer
        // showing.
        hub.getFragmentManager().popBackStackImmediate();
        tapRow(R.id.exhibitor_recycle_view, "Acme Medical", R.id.exhibitor_cv);

        // the server refuses: the exhibitor has left the event meanwhile
        exhibitor("701").put("id", "799");
        AlertDialog dialog = openAppointmentDialog();
        ((EditText) dialog.findViewById(R.id.create_appoinment_edit_text)).setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(host.app.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // After the refusal the button and the message field are enabled again, so the same dialog
        // can retry.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertTrue(dialog.findViewById(R.id.create_appoinment_edit_text).isEnabled());

        // With the id restored, the retry from the same dialog succeeds and closes it.
        exhibitor("799").put("id", "701");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(dialog.isShowing());
        hub.getFragmentManager().popBackStackImmediate();
        tapRow(R.id.exhibitor_recycle_view, "Cardio Systems", R.id.exhibitor_cv);
        // The page left earlier still shows the prompt, so the reply went only to the open page.
        assertEquals("Make an appointment", text(R.id.exh_detail_appointment_text_view));
    }

    @Test
    public void refreshFollowsTheServerAndAnEmptyListStopsTheSpinner() throws Exception {
        open("Exhibitors");
        JSONArray all = backend.store().getJSONArray("exhibitors");
        JSONObject evergreen = exhibitor("705");
        // Index 4 of the store's array is exhibitor 705. It is taken out, renamed to 706 and put
        // back at the end, yet it shows in its Silver group between the same neighbours, so the
        // refreshed list is grouped and sorted again rather than kept in the array's order.
        all.remove(4);
        evergreen.put("id", "706").put("companyName", "Fernwood Imaging");
        all.put(evergreen);
        pull(R.id.exhibitor_list_swipe_refresh);
        assertEquals(Arrays.asList("Gold", "Acme Medical", "Cardio Systems", "Helix Diagnostics", "Northwind Medical", "Silver",
                "Bright Diagnostics", "Fernwood Imaging", "Orbit Pharma", "Exhibitors", "Delta Pharma"), rows(R.id.exhibitor_recycle_view));
        // the appointments are read again after the refresh
        tapRow(R.id.exhibitor_recycle_view, "Bright Diagnostics", R.id.exhibitor_cv);
        // The refresh also read the appointments again, so the earlier appointment still shows.
        assertEquals("Appointment made: 2030-05-02 10:30:00", text(R.id.exh_detail_appointment_text_view));
        hub.getFragmentManager().popBackStackImmediate();

        // The array is emptied one element at a time, in place, so the backend sees the empty
        // list.
        while (all.length() > 0) {
            all.remove(0);
        }
        pull(R.id.exhibitor_list_swipe_refresh);
        // An empty reply must still stop the spinner, hide the progress view and show the
        // empty-list label.
        assertFalse(((SwipeRefreshLayout) hub.findViewById(R.id.exhibitor_list_swipe_refresh)).isRefreshing());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.exhibitor_progress_view).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.empty_exhibitor_list_tv).getVisibility());

        // a request that fails stops the spinner too
        backend.stop();
        pull(R.id.exhibitor_list_swipe_refresh);
        assertFalse(((SwipeRefreshLayout) hub.findViewById(R.id.exhibitor_list_swipe_refresh)).isRefreshing());
    }

    @Test
    public void sponsorsAreGroupedByTypeAndOpenTheirDetail() throws Exception {
        open("Sponsors");
        assertTrue(page() instanceof SponsorFragment);
        // Sponsors are grouped like exhibitors: Platinum with 2 entries and Supporters with 1 make
        // 5 rows.
        assertEquals(Arrays.asList("Platinum", "Aurora Biotech", "Zenith Devices", "Supporters", "Northwind health"),
                rows(R.id.sponsor_recycle_view));
        Host.screenshot(hub, new File("target/screenshots/sponsor-list.png"));
        search("north");
        // The lower-case query matches the mixed-case name, and the group header stays above the
        // match.
        assertEquals(Arrays.asList("Supporters", "Northwind health"), rows(R.id.sponsor_recycle_view));
        leaveSearch();
        assertEquals(5, rows(R.id.sponsor_recycle_view).size());

        tapRow(R.id.sponsor_recycle_view, "Zenith Devices", R.id.sponsor_cv);
        assertTrue(page() instanceof SponsorDetailFragment);
        List<String> texts = Host.visibleTexts(hub.findViewById(R.id.sponsor_main_title_tv).getRootView());
        assertTrue(texts.containsAll(Arrays.asList("Zenith Devices", "Address: 12 Market Square Suite 3 Leeds",
                "Website: https://zenith.example", "Phone: 01134960000", "Zenith catalogue")));
        // Compared after trim(), so whitespace around the description text does not count.
        assertEquals("Infusion pumps and ward equipment.", text(R.id.sponsor_description_tv).trim());
    }

    @Test
    public void failedSponsorRefreshKeepsTheList() throws Exception {
        open("Sponsors");
        backend.stop();
        pull(R.id.sponsor_list_swipe_refresh);
        assertFalse(((SwipeRefreshLayout) hub.findViewById(R.id.sponsor_list_swipe_refresh)).isRefreshing());
        // After a failed refresh the empty label stays hidden, because the list shown before is
        // kept.
        assertEquals(View.GONE, hub.findViewById(R.id.empty_sponsor_list_tv).getVisibility());
        // the page opened again still lists the kept sponsors
        host.openDrawerItem(hub, "Sponsors");
        // Opening the page again from the drawer lists the same 5 sponsors.
        assertEquals(5, rows(R.id.sponsor_recycle_view).size());
    }

    @Test
    public void contactCardsHideWhenTheEventDisablesThem() throws Exception {
        // The disabled modules are added to the event before open(), so the login reads them.
        JSONArray disabled = backend.store().getJSONArray("events").getJSONObject(0).getJSONArray("disabled_modules");
        disabled.put(new JSONObject().put("moduleID", "64").put("moduleName", "Exhibitor contact"));
        disabled.put(new JSONObject().put("moduleID", "65").put("moduleName", "Sponsor contact"));
        open("Exhibitors");
        tapRow(R.id.exhibitor_recycle_view, "Acme Medical", R.id.exhibitor_cv);
        // Only the contact card is hidden; the title above it is still on the page.
        assertEquals(View.GONE, hub.findViewById(R.id.exh_detail_info_cv).getVisibility());
        assertNotNull(hub.findViewById(R.id.exh_main_title_tv));

        host.openDrawerItem(hub, "Sponsors");
        tapRow(R.id.sponsor_recycle_view, "Zenith Devices", R.id.sponsor_cv);
        assertEquals(View.GONE, hub.findViewById(R.id.sponsor_detail_info_cv).getVisibility());
    }
}
