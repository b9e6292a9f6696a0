/*
 * Drives the event hub end to end under Robolectric against a new Backend for each test. It covers
 * the day-tabbed itinerary, the travel itinerary with its "my" and full tabs, favourites, disabled
 * modules and the notes CSV export. Each test opens the hub through Host as the same attendee and
 * acts on views. It calls host.settle() after steps whose effects the next lookup or assertion
 * depends on, then checks visible texts or the backend's JSON store. Helpers find views by exact
 * visible text, build every list row through its adapter, and select a pager page before reading
 * that page's list.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItineraryTest {

    /**
     * hub is set only by openEvent or by an open helper, and every helper that reads hub needs one
     * of those calls to have run first.
     */
    Backend backend;
    Host host;
    Activity hub;

    @Before
    public void setUp() throws Exception {
        // A new backend for each test, so edits a test makes to its store never reach another
        // test; tearDown stops it.
        backend = Backend.start();
        host = new Host(backend.url());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void itineraryHasATabPerDayAndTakesANewNote() throws Exception {
        openItinerary();
        // The tabs are the itinerary's dates in order, and day(0) reads the first tab, 2030-05-01.
        assertEquals(asList("2030-05-01", "2030-05-02", "2030-05-03"), Host.visibleTexts(hub.findViewById(R.id.itinerary_fragment_tab_layout)));
        // The exact row texts of the first day, in order: a session row and then a meeting request
        // that still waits for a decision.
        assertEquals(asList("Opening Plenary", "2030-05-01 09:00:00", "2030-05-01 10:30:00", "agenda",
                "Meeting request from Ms Chloe Diaz", "2030-05-01 13:00:00", "Tap to accept or reject", "Social Matching"), day(0));
        List<String> day2 = day(1);
        // Day two shows the attendee's own outgoing request, while the request from Mr Eli Novak
        // is not shown at all.
        assertTrue(day2.containsAll(asList("Your meeting request to Mr Ben Carter", "Cardiac Imaging Update", "Outcomes of early mobilisation")));
        assertFalse(day2.contains("Meeting request from Mr Eli Novak"));

        // A new note takes four dialogs, each opened by the previous one: text, date, start time
        // and end time.
        hub.findViewById(R.id.itinerary_fragment_with_tab_2_new_note_action_button).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.itinerary_create_new_text_edittext)).setText("Call the lab");
        text.findViewById(R.id.itinerary_create_new_next_layout).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and the note goes on 2030-05-03, the
        // third tab.
        date.updateDate(2030, 4, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the date dialog's click open the start-time picker before pickTime reads the
        // latest dialog.
        host.settle();
        // The first call sets the start and the second the end; each acts on whichever dialog is
        // latest at that moment.
        pickTime(8, 15);
        pickTime(8, 45);
        List<String> day3 = day(2);
        // The note leads day three with its times in HH:mm and the type Free Text, and sits above
        // the day's session because 08:15 comes earlier.
        assertEquals(asList("Call the lab", "2030-05-03 08:15", "2030-05-03 08:45", "Free Text"), day3.subList(0, 4));
        assertTrue(day3.indexOf("Call the lab") < day3.indexOf("Late-breaking Trials"));
    }

    @Test
    public void aMeetingRequestToMeIsAcceptedOrRejectedAndTheServerKeepsIt() throws Exception {
        openItinerary();
        // Accepting Ms Chloe Diaz's request on day 0 replaces the row's prompt with Accepted.
        decide(0, "Meeting request from Ms Chloe Diaz", R.id.pop_social_matching_approve_layout);
        assertTrue(day(0).contains("Accepted"));
        assertFalse(day(0).contains("Tap to accept or reject"));
        // A rejected request leaves the list altogether, unlike an accepted one that stays with a
        // new status.
        decide(2, "Meeting request from Mr Finn Olsen", R.id.pop_social_matching_reject_layout);
        assertFalse(day(2).contains("Meeting request from Mr Finn Olsen"));
        // The store holds each decision under its request id, independent of what the app shows.
        assertEquals("accepted", socialRequest("651").getString("status"));
        assertEquals("rejected", socialRequest("654").getString("status"));

        // After a refresh both decisions still show, so they come back from the server and not
        // only from local state.
        hub.findViewById(R.id.itinerary_fragment_with_tab_2_refresh_action_button).performClick();
        host.settle();
        assertTrue(day(0).contains("Accepted"));
        assertFalse(day(2).contains("Meeting request from Mr Finn Olsen"));
        // my own request waits for the other side
        assertTrue(day(2).containsAll(asList("Your meeting request to Mr Dev Patel", "Waiting for approval")));
    }

    @Test
    public void refreshTakesTheServersChangesAndOfflineTheStoredItineraryShows() throws Exception {
        openItinerary();
        // Edits the backend store directly (the second session of the first itinerary), so the app
        // can see it only after it fetches again.
        JSONObject session = backend.store().getJSONObject("itinerary").getJSONArray("itineraries").getJSONObject(0)
                .getJSONArray("sessions").getJSONObject(1).getJSONObject("EventAgendaSession");
        session.put("title", "Late-breaking Trials II");
        hub.findViewById(R.id.itinerary_fragment_with_tab_2_refresh_action_button).performClick();
        host.settle();
        assertTrue(day(2).contains("Late-breaking Trials II"));
        // contains compares whole row texts, so "Late-breaking Trials II" does not count as the
        // old title "Late-breaking Trials".
        assertFalse(day(2).contains("Late-breaking Trials"));

        // A null active network makes the device look offline to the app.
        shadowOf((ConnectivityManager) host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Leaving for Favourites and coming back reopens the itinerary while the server cannot be
        // reached.
        host.openDrawerItem(hub, "Favourites");
        host.openDrawerItem(hub, "Itinerary");
        // Offline, a toast says so, and the itinerary stored by the earlier refresh still shows,
        // renamed session included.
        assertEquals(host.app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(asList("2030-05-01", "2030-05-02", "2030-05-03"), Host.visibleTexts(hub.findViewById(R.id.itinerary_fragment_tab_layout)));
        assertTrue(day(2).contains("Late-breaking Trials II"));
    }

    @Test
    public void myItineraryItemsWithoutATimeYetDoNotBreakTheDays() throws Exception {
        // a tour whose end time is not set yet, and a flight whose departure time is not set yet
        JSONArray modules = backend.store().getJSONObject("itinerary").getJSONArray("my_itineraries").getJSONObject(0).getJSONArray("modules");
        // end_time is set to JSON null rather than left out, so the app gets a present but empty
        // end time.
        modules.getJSONObject(3).getJSONArray("item").put(new JSONObject().put("event_package_item_id", "942").put("event_package_name", "Harbour Cruise")
                .put("start_time", "2030-05-03 10:00:00").put("end_time", JSONObject.NULL));
        modules.getJSONObject(2).getJSONArray("item").put(new JSONObject().put("id", "933").put("airline", "Demo Air DA303").put("origin", "London")
                .put("departure_datetime", JSONObject.NULL).put("destination", "Paris").put("arrival_datetime", "2030-05-04 12:00:00"));
        openOlderItinerary();
        // The flight arrives on 2030-05-04 but has no departure time, and no 2030-05-04 tab
        // appears; compare the next test, where a flight leaving on 2030-05-04 adds that tab.
        assertEquals(asList("2030-04-30", "2030-05-01", "2030-05-02", "2030-05-03"),
                Host.visibleTexts(hub.findViewById(R.id.itinerary_fragment_tab_layout)));
        // myDay(3) is the fourth tab, 2030-05-03, where the cruise is placed by its start_time
        // despite the null end.
        assertTrue(rows(myDay(3)).containsAll(asList("Old Town Walk", "Harbour Cruise")));
    }

    @Test
    public void myItineraryListsItemsByDayAndTheFullItineraryAddsToIt() throws Exception {
        // the attendee's booked hotel on the last day and the flight home the day after
        JSONArray modules = backend.store().getJSONObject("itinerary").getJSONArray("my_itineraries").getJSONObject(0).getJSONArray("modules");
        // A hotel booking carries only a datetime, which puts it on 2030-05-03.
        modules.getJSONObject(4).getJSONArray("item").put(new JSONObject().put("room_block_item_id", "952").put("hotel_name", "Harbour Inn")
                .put("confirmation_number", "HI-7").put("reference_number", "REF-9").put("datetime", "2030-05-03 21:00:00"));
        modules.getJSONObject(2).getJSONArray("item").put(new JSONObject().put("id", "932").put("airline", "Demo Air DA202").put("origin", "London")
                .put("departure_datetime", "2030-05-04 09:00:00").put("destination", "Glasgow").put("arrival_datetime", "2030-05-04 10:20:00"));
        openOlderItinerary();
        // The travel itinerary starts on 2030-04-30, before the event days, and the new flight
        // extends it to 2030-05-04.
        assertEquals(asList("2030-04-30", "2030-05-01", "2030-05-02", "2030-05-03", "2030-05-04"),
                Host.visibleTexts(hub.findViewById(R.id.itinerary_fragment_tab_layout)));
        assertTrue(rows(myDay(0)).containsAll(asList("Demo Air DA101", "Edinburgh", "London", "Riverside Hotel", "RH-2201")));
        assertTrue(rows(myDay(2)).containsAll(asList("Cardiac Imaging Update", "Outcomes of early mobilisation", "Poster Hall", "Ann Lee", "Ben Carter")));
        assertTrue(rows(myDay(3)).containsAll(asList("Old Town Walk", "Harbour Inn", "HI-7")));
        assertTrue(rows(myDay(4)).containsAll(asList("Demo Air DA202", "London", "Glasgow")));

        ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(1).select();
        host.settle();
        // Tab 1 of the hub's tab layout is the full itinerary, whose days are 2030-05-01 and
        // 2030-05-02, and tab 0 is my itinerary.
        assertEquals(asList("2030-05-01", "2030-05-02"), Host.visibleTexts(hub.findViewById(R.id.full_itinerary_fragment_tab_layout)));
        // Adding "AI in Echo" from the full itinerary's second day puts it on my itinerary's third
        // day once tab 0 is shown again.
        row(fullDay(1), "AI in Echo").findViewById(R.id.module_session_added_image_view).performClick();
        ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(0).select();
        host.settle();
        assertTrue(rows(myDay(2)).contains("AI in Echo"));

        // the full itinerary's menu switches to my itinerary
        ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Rebuilds the options menu for the now-selected full itinerary tab, so its spinner exists
        // when it is looked up.
        hub.invalidateOptionsMenu();
        host.settle();
        Spinner menu = (Spinner) hub.findViewById(R.id.action_itinerary_spinner);
        assertEquals("full itinerary", menu.getSelectedItem());
        // A touch reaches the spinner before setSelection, so the change follows a user touch as
        // it would on a device; position 0 is my itinerary.
        menu.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        menu.setSelection(0);
        host.settle();
        // Choosing it replaces the hub's container fragment with MyItineraryFragmentWithTab.
        assertTrue(hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof MyItineraryFragmentWithTab);
    }

    @Test
    public void aBusinessMeetingIsRated() throws Exception {
        openOlderItinerary();
        // Tapping the business meeting card with Ben Carter opens the rating dialog.
        row(myDay(2), "Ben Carter").findViewById(R.id.itinerary_cv).performClick();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        // Submitting with no rating chosen only shows a toast and keeps the dialog open for the
        // next steps.
        rating.findViewById(R.id.submit_layout).performClick();
        assertEquals("Please choose a rating first", ShadowToast.getTextOfLatestToast());
        // Rating options are found by tag, and the tag "1" reaches the store as
        // event_matching_rating_id.
        rating.findViewById(R.id.selection_main_layout).findViewWithTag("1").performClick();
        ((EditText) rating.findViewById(R.id.pop_itinerary_business_match_remark_edit_text)).setText("Useful");
        rating.findViewById(R.id.submit_layout).performClick();
        host.settle();
        assertEquals("Rating submitted", ShadowToast.getTextOfLatestToast());
        JSONArray ratings = backend.store().getJSONObject("itinerary").getJSONArray("business_matching_ratings");
        // Exactly one rating is stored, so the first submit, made with no rating chosen, sent
        // nothing.
        assertEquals(1, ratings.length());
        assertEquals("611", ratings.getJSONObject(0).getString("event_business_matching_schedule_id"));
        assertEquals("1", ratings.getJSONObject(0).getString("event_matching_rating_id"));
        assertEquals("Useful", ratings.getJSONObject(0).getString("remark"));
    }

    @Test
    public void fullItineraryRefreshShowsTheServersList() throws Exception {
        openOlderItinerary();
        ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(1).select();
        host.settle();
        JSONArray full = backend.store().getJSONObject("itinerary").getJSONArray("my_itineraries").getJSONObject(0).getJSONArray("full_agenda_list");
        // Flips is_purchased on the second and third full-agenda entries in the store; the app can
        // see this only after a refresh.
        full.getJSONObject(1).put("is_purchased", "false");
        full.getJSONObject(2).put("is_purchased", "true");
        hub.findViewById(R.id.full_itinerary_with_tab_action_button).performClick();
        host.settle();
        // The day tabs change from 2030-05-01 and 2030-05-02 to 2030-05-01 and 2030-05-03, so the
        // list now shown is the server's new one.
        assertEquals(asList("2030-05-01", "2030-05-03"), Host.visibleTexts(hub.findViewById(R.id.full_itinerary_fragment_tab_layout)));
        assertTrue(rows(fullDay(1)).contains("Gala Dinner"));
    }

    @Test
    public void favouritesListTheFavouritedItemsAndOpenTheirDetails() throws Exception {
        // page is the hub's fragment container, which stays the same view as fragments change, so
        // later searches on it see the current fragment.
        View page = openAgenda();
        tap(page, "Opening keynote");
        hub.findViewById(R.id.session_detail_favourite_icon).performClick();
        // Pops the session detail to return to the agenda page before tapping the next item.
        hub.getFragmentManager().popBackStackImmediate();
        host.settle();
        tap(page, "Registration and coffee");
        hub.findViewById(R.id.agenda_detail_favourite_icon).performClick();
        host.openDrawerItem(hub, "Favourites");
        // Event 0 has all five favourite tabs; the disabled-module test shows four for the other
        // event.
        assertEquals(asList("Agenda", "Speakers", "Exhibitors", "Sessions", "Abstracts"), Host.visibleTexts(hub.findViewById(R.id.tab_layout)));
        // Both favourites show, along with the empty-state text for Speakers.
        assertTrue(Host.visibleTexts(page).containsAll(asList("Registration and coffee", "Opening keynote", "There is nothing in Speakers yet")));

        tap(page, "Opening keynote");
        assertTrue(hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container) instanceof SessionDetailFragment);
        assertTrue(Host.visibleTexts(page).containsAll(asList("Opening keynote", "Venue: Hall A")));
    }

    @Test
    public void anAbstractOpenedFromTheFavouritesGoesOnTheItinerary() throws Exception {
        // The last argument picks the event by position; position 0 is the event used throughout
        // this class.
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
        host.openDrawerItem(hub, "Abstracts");
        View page = hub.findViewById(R.id.event_detail_fragment_container);
        tap(page, "Fetal growth charts in twins");
        hub.findViewById(R.id.abstract_detail_favourite_icon).performClick();
        host.openDrawerItem(hub, "Favourites");
        ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(4).select();
        host.settle();
        // Tab 4 is Abstracts; pageWith is needed because the pager keeps several pages attached,
        // and the abstract's page has to be picked out.
        tap(pageWith((ViewGroup) hub.findViewById(R.id.view_pager), "Fetal growth charts in twins"), "Fetal growth charts in twins");
        hub.findViewById(R.id.abstract_detail_add_itinerary).performClick();
        host.settle();
        host.openDrawerItem(hub, "Itinerary");
        // The abstract lands on day(1), 2030-05-02, with its time and the type "abstract".
        assertTrue(day(1).containsAll(asList("Fetal growth charts in twins", "2030-05-02 09:00:00", "abstract")));
    }

    @Test
    public void modulesTheEventDisabledHaveNoFavouriteOrNoteTab() throws Exception {
        // The event at position 1 lacks the Exhibitors tab in both Favourites and Notes, while
        // event 0 shows it in Favourites.
        hub = host.openEvent("ann.lee@example.org", "demo1234", 1);
        assertEquals("Demo Symposium 2020", hub.getTitle().toString());
        host.openDrawerItem(hub, "Favourites");
        assertEquals(asList("Agenda", "Speakers", "Sessions", "Abstracts"), Host.visibleTexts(hub.findViewById(R.id.tab_layout)));
        host.openDrawerItem(hub, "Notes");
        assertEquals(asList("Agenda", "Speakers", "Sessions", "Abstracts"), Host.visibleTexts(hub.findViewById(R.id.tab_layout)));
    }

    @Test
    public void notesExportWritesTheCsvAndOffersItToAMailApp() throws Exception {
        // the device: external storage is there, and (targetSdk >= 24) a file:// URI leaving the app is fatal
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        try {
            View page = openAgenda();
            tap(page, "Opening keynote");
            EditText note = (EditText) hub.findViewById(R.id.session_note_edit_text);
            // Focus is taken before typing and cleared after, the way a user leaves the note
            // field.
            note.requestFocus();
            note.setText("Ask about contrast dose");
            note.clearFocus();
            host.openDrawerItem(hub, "Notes");
            ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(3).select();
            host.settle();
            // Tab 3 is Sessions (after Agenda, Speakers, Exhibitors), and the export button is on
            // the page showing the keynote.
            View sessions = pageWith((ViewGroup) hub.findViewById(R.id.view_pager), "Opening keynote");
            sessions.findViewById(R.id.button_export_note).performClick();

            // The app starts a chooser, and the ACTION_SEND it offers is carried in the chooser's
            // EXTRA_INTENT.
            Intent chooser = shadowOf(hub).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", csv.getScheme());
            assertTrue(csv.getPath().endsWith("_Sessions.csv"));
            assertEquals("com.quaverix.rcog.provider", csv.getAuthority());
            // The URI's last path segment is the file name under QuaveRix on external storage, so
            // the test reads the same bytes it shares.
            File file = new File(Environment.getExternalStorageDirectory(), "QuaveRix/" + csv.getLastPathSegment());
            // Every field is quoted and followed by a semicolon; a header line comes first, then
            // one numbered line per note.
            assertEquals("\"No.\";\"Event Title\";\"Category\";\"Title\";\"Note\";\n"
                    + "\"1\";\"Demo Congress 2030\";\"Sessions\";\"Opening keynote\";\"Ask about contrast dose\";\n",
                    new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } finally {
            // Sits in finally, so the process-wide policy is turned off again even when an
            // assertion fails.
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
    }

    /**
     * Opens the day-tabbed itinerary that day() and dayList() read.
     */
    private void openItinerary() {
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
        host.openDrawerItem(hub, "Itinerary");
    }

    //the agenda's first day with its scientific programme opened
    private View openAgenda() {
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
        host.openDrawerItem(hub, "Agenda");
        View page = hub.findViewById(R.id.event_detail_fragment_container);
        tap(page, "Scientific programme, day 1");
        return page;
    }

    /**
     * Opens the travel itinerary, whose tabs are my itinerary and the full itinerary, read by
     * myDay and fullDay.
     */
    private void openOlderItinerary() {
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
        host.openDrawerItem(hub, "Travel itinerary");
    }

    //the rows of the new itinerary's day page
    private List<String> day(int position) {
        return rows(dayList(position));
    }

    /**
     * Selects the page and settles first, so the adapter's fragment at that position has a view to
     * search.
     */
    private ListView dayList(int position) {
        ViewPager pager = (ViewPager) hub.findViewById(R.id.itinerary_fragment_view_pager);
        pager.setCurrentItem(position);
        host.settle();
        return (ListView) ((ItineraryFragmentWithTabAdapter2) pager.getAdapter()).getItem(position).getView()
                .findViewById(R.id.itinerary_fragment_list_view);
    }

    /**
     * Uses the same pager id as dayList, but reads fragments from MyItineraryFragmentWithTab's
     * static adapter, so it works only once that screen is open.
     */
    private ListView myDay(int position) {
        ((ViewPager) hub.findViewById(R.id.itinerary_fragment_view_pager)).setCurrentItem(position);
        host.settle();
        return (ListView) MyItineraryFragmentWithTab.adapter.getItem(position).getView().findViewById(R.id.itinerary_list_view);
    }

    private ListView fullDay(int position) {
        ((ViewPager) hub.findViewById(R.id.full_itinerary_fragment_view_pager)).setCurrentItem(position);
        host.settle();
        return (ListView) FullItineraryFragmentWithTab.adapter.getItem(position).getView().findViewById(R.id.itinerary_list_view);
    }

    /**
     * Opens the request's row on the given day, then clicks the dialog action given by id, approve
     * or reject.
     */
    private void decide(int day, String request, int choice) {
        tap(row(dayList(day), request), request);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        host.settle();
    }

    //the texts of a list's rows, as a person sees them scrolling through it
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        // Builds every row through the adapter with no recycled view, so rows off screen count
        // too; a list with no adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(Host.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Returns the first row whose visible texts include the exact text, or fails the test; the row
     * is newly built, not the one on screen.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private void pickTime(int hour, int minute) {
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private JSONObject socialRequest(String id) throws Exception {
        JSONArray all = backend.store().getJSONObject("itinerary").getJSONArray("social_matching");
        for (int i = 0; i < all.length(); i++) {
            JSONObject request = all.getJSONObject(i).getJSONObject("EventAttendeeRequestToMeetEventAttendee");
            if (request.getString("id").equals(id)) {
                return request;
            }
        }
        throw new AssertionError("no request " + id);
    }

    private void tap(View root, String text) {
        View view = find(root, text);
        // Climbs from the matching text until a view has a click listener or sits directly in a
        // ListView; list rows without a listener are clicked as list items at their position. The
        // text must be visible under root.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            ListView list = (ListView) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        // Settles after each tap so the fragment or dialog it opens exists for the next lookup.
        host.settle();
    }

    private static View pageWith(ViewGroup pager, String text) {
        // Only the pager's attached children are searched, and the first page containing the text
        // wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (find(pager.getChildAt(i), text) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + text);
    }

    private static View find(View view, String text) {
        // Matches the whole text of a TextView whose own visibility is VISIBLE, without checking
        // its parents. The search is depth first and returns the first match, or null when nothing
        // matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
