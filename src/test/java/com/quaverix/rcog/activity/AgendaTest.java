/*
 * Robolectric tests that drive the app's agenda, my-agenda, sessions, session-calendar and
 * agenda/session detail screens against a Backend started for each test. Each test edits
 * backend.store() JSON before or after opening an event, reaches a screen through the drawer, the
 * agenda spinner, taps and long presses, and then checks visible texts, tab titles, adapter
 * contents, local database rows, the content-resolver calls recorded by Robolectric, and what the
 * backend stored. openEvent must run first in every test because it assigns hub, which every view
 * helper reads. setUp resets static tab and scroll state so that a remembered position cannot leak
 * between tests, and tearDown stops the backend.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;
import com.quaverix.rcog.storage.CalendarDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.ItineraryDBAdapter2;
import com.quaverix.rcog.view.CalendarView.WeekView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed screen qualifiers set the layout size. The raw pixel coordinates passed to tapWeek in
 * the calendar test are only meaningful against that layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AgendaTest {

    /**
     * Started in setUp and stopped in tearDown. Tests read and edit its store() to shape what the
     * app loads and to check what the app sent.
     */
    Backend backend;
    /**
     * Built from the backend's URL. It drives login, the drawer and settling, and holds the
     * application object used for databases and system services.
     */
    Host host;
    /**
     * The event's activity returned by openEvent. It stays null until openEvent runs, so every
     * helper that searches views needs openEvent first.
     */
    Activity hub;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        host = new Host(backend.url());
        // a fresh app process: no tab or list position remembered yet
        LocalVariable.selectedAgendaTab = 0;
        // These values are static, so they are set explicitly here and each test starts from the
        // first tab and the top of the list.
        LocalVariable.selectedSessionListTab = 0;
        AgendaFragment3.scrollY = 0;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    // logs in, opens the event and closes its full-page ad once the ad lets it
    private void openEvent(int position) {
        // Opens the event at the given position in the event list, logged in with the demo
        // attendee's credentials.
        hub = host.openEvent("ann.lee@example.org", "demo1234", position);
        host.pass(4000);
        // Only the most recent dialog is checked. When no dialog exists or it is already closed,
        // the method returns with the event page as it is.
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad != null && ad.isShowing()) {
            ad.findViewById(R.id.dialog_full_screen_ad_cancel_button).performClick();
            host.settle();
        }
    }

    private Fragment page() {
        // The fragment currently in the event detail container. Tests check its class to tell
        // which screen is showing after a tap or a Back.
        return hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    private List<String> texts() {
        // Several tests compare indexes in this list, for example that times precede a header, so
        // they rely on the order Host.visibleTexts returns.
        return Host.visibleTexts(hub.getWindow().getDecorView());
    }

    private static View find(View view, String text) {
        // Depth-first search in child order that returns the first shown TextView whose whole text
        // matches exactly. Views that are not shown, such as rows of a collapsed group, are
        // skipped. It returns null when nothing matches, and callers use the result without a
        // check.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a plain view never enters the loop
        // and only its own text is compared.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // taps the card or list row that shows the text
    private void tap(String text) {
        View view = find(hub.getWindow().getDecorView(), text);
        // Climbs from the text to the first clickable ancestor. The climb stops early at a direct
        // child of a ListView, because list rows take clicks through the list rather than through
        // their own listener.
        while (!view.isClickable() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            ListView list = (ListView) view.getParent();
            // Sends the row's click through the list with its adapter position. For an
            // ExpandableListView a group row's click toggles that group, which is how tapping an
            // agenda header opens its sessions.
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        host.settle();
    }

    // picks an entry of the agenda screens' menu, touching the spinner as a finger does
    private void longPress(String text) {
        // Climbs to the row that is a direct child of a ListView and long-clicks that row. No
        // settle follows, so the dialog the long press opens is read straight after.
        View row = find(hub.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
    }

    private void menu(String entry) {
        Spinner spinner = (Spinner) hub.findViewById(R.id.action_agenda_spinner);
        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The index comes from the agenda_array resource and is -1 for an entry that is not in it.
        // Tests call "my agenda" and then "agenda" to reach the sessions screen,
        // SessionMainFragmentWithTab.
        spinner.setSelection(Arrays.asList(hub.getResources().getStringArray(R.array.agenda_array)).indexOf(entry));
        host.settle();
    }

    // Back, as the hub's fragment manager takes it
    private void back() {
        // Pops synchronously so the previous page is back before settle and before the next find.
        // The return value, false on an empty stack, is ignored.
        hub.getFragmentManager().popBackStackImmediate();
        host.settle();
    }

    private List<String> tabs(int id) {
        TabLayout tabLayout = (TabLayout) hub.findViewById(id);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Titles are in tab order. String.valueOf turns a tab with no text into "null" instead
            // of throwing.
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    private AgendaFragment3 agendaDay(int day) {
        // The day index is the tab position, for example 0 for 2030-05-01. The cast only holds
        // while the agenda screen is the page.
        return (AgendaFragment3) ((AgendaFragmentWithTab) page()).adapter.getItem(day);
    }

    private AlertDialog calendarDialogOf(String session) {
        View card = find(hub.getWindow().getDecorView(), session);
        // Walks up to the enclosing agenda_cv card so the calendar icon of that session's own card
        // is clicked and not the icon of another card.
        while (card.getId() != R.id.agenda_cv) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.agenda_calendar_icon).performClick();
        host.settle();
        // The icon's dialog is the latest one once settled. It is cast to AlertDialog so its
        // positive and neutral buttons can be used.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void tapWeek(WeekView week, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a short tap, which the WeekView
        // reads as a click on whatever session lies under x and y.
        week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        week.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.pass(500);
    }

    // the device calendar's records: what the app wrote to the calendar provider
    private ShadowContentResolver deviceCalendar() {
        return shadowOf(host.app.getContentResolver());
    }

    private ContentValues lastInsert(android.net.Uri table) {
        // Scans every recorded insert and keeps the last one on the given table, or returns null
        // when there is none. After a 10-minute reminder and then a 30-minute one, it returns the
        // 30-minute values.
        ContentValues last = null;
        for (ShadowContentResolver.InsertStatement insert : deviceCalendar().getInsertStatements()) {
            if (insert.getUri().equals(table)) {
                last = insert.getContentValues();
            }
        }
        return last;
    }

    private static long at(String time) throws Exception {
        // Parsed in the JVM's default time zone, for example "2030-05-01 12:15:00", so the app
        // must also write calendar times in that zone for the assertions to match.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time).getTime();
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        // The cursor is closed once counted, so callers can pass an adapter query inline.
        cursor.close();
        return n;
    }

    private JSONObject agenda(String id) throws Exception {
        // Returns the live object from the store, so tests edit an agenda in place and the next
        // load or refresh serves the edit. An unknown id throws with the id as the message.
        JSONArray agendas = backend.store().getJSONArray("agendas");
        for (int i = 0; i < agendas.length(); i++) {
            if (agendas.getJSONObject(i).getString("id").equals(id)) {
                return agendas.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException(id);
    }

    @Test
    public void sessionsWithoutAStartTimeOrATypeColourStillList() throws Exception {
        // Before the event opens, the first session of agenda 203 loses its start time and one
        // session of agenda 202 gets an empty colour code.
        agenda("203").getJSONArray("event_agenda_session").getJSONObject(0).put("start_date_time", JSONObject.NULL);
        agenda("202").getJSONArray("event_agenda_session").getJSONObject(1)
                .getJSONArray("event_agenda_sessions_type").getJSONObject(0).put("color_coding", "");
        openEvent(0);
        host.openDrawerItem(hub, "Agenda");
        // Group 1 is the agenda that holds sessions. It must be expanded because texts() only sees
        // shown rows.
        agendaDay(0).expandableListViewAgenda.expandGroup(1);
        host.settle();
        assertTrue(texts().containsAll(Arrays.asList("Opening keynote", "Lunch symposium", "Cardiology update")));
        menu("my agenda");
        menu("agenda");
        // The sessions screen still lists the same three days and the session with the empty
        // colour.
        assertTrue(page() instanceof SessionMainFragmentWithTab);
        assertEquals(Arrays.asList("2030-05-01", "2030-05-02", "2030-05-03"), tabs(R.id.agenda_fragment_tab_layout));
        assertTrue(texts().contains("Lunch symposium"));
    }

    @Test
    public void agendaShowsEachDayWithItsAgendasAndSessionsAndRefreshes() throws Exception {
        openEvent(0);
        host.openDrawerItem(hub, "Agenda");

        assertEquals(Arrays.asList("2030-05-01", "2030-05-02", "2030-05-03"), tabs(R.id.agenda_fragment_tab_layout));
        ExpandableListView day1 = agendaDay(0).expandableListViewAgenda;
        // Day one has three agenda groups, and only group 1 holds sessions.
        assertEquals(3, day1.getExpandableListAdapter().getGroupCount());
        day1.expandGroup(1);
        host.settle();
        List<String> shown = texts();
        // an agenda without sessions is a card; one with sessions spans its sessions, listed in time order
        assertTrue(shown.containsAll(Arrays.asList("08:00", "09:00", "Registration and coffee", "Foyer")));
        int header = shown.indexOf("Scientific programme, day 1");
        // The two texts right before the header are that agenda's start and end. They come from
        // its sessions: Opening keynote starts at 09:30 and Cardiology update ends at 14:30.
        assertEquals(Arrays.asList("09:30", "14:30"), shown.subList(header - 2, header));
        assertTrue(shown.indexOf("Opening keynote") < shown.indexOf("Lunch symposium"));
        assertTrue(shown.indexOf("Lunch symposium") < shown.indexOf("Cardiology update"));
        Host.screenshot(hub, new File("target/agenda-days.png"));

        // the poster exhibition runs over the three days; the closing day's awards show on the last one
        ((TabLayout) hub.findViewById(R.id.agenda_fragment_tab_layout)).getTabAt(2).select();
        host.settle();
        ExpandableListView day3 = agendaDay(2).expandableListViewAgenda;
        assertEquals("Poster exhibition", ((LocalVariable.agendaObj) day3.getExpandableListAdapter().getGroup(0)).agendaTitle);
        assertEquals("Awards ceremony", ((LocalVariable.sessionObj) day3.getExpandableListAdapter().getChild(1, 0)).sessionTitle);
        // shown was captured on day one, so this checks that the past congress's agenda never
        // appears in this event's list.
        assertFalse(shown.contains("Past congress opening"));

        // the organisers rename an agenda and drop a session: the refresh button shows it
        agenda("201").put("title", "Registration and breakfast");
        // Index 2 is the third session of agenda 202, so after the refresh group 1 holds two
        // children instead of three.
        agenda("202").getJSONArray("event_agenda_session").remove(2);
        hub.findViewById(R.id.agenda_fragment_with_tab_refresh_action_button).performClick();
        host.settle();
        // The day-one fragment is looked up again after the refresh instead of reusing the list
        // from before it.
        ExpandableListView refreshed = agendaDay(0).expandableListViewAgenda;
        assertEquals("Registration and breakfast", ((LocalVariable.agendaObj) refreshed.getExpandableListAdapter().getGroup(0)).agendaTitle);
        assertEquals(2, refreshed.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void myAgendaListsTheAgendasTheAttendeeAddedFromTheirDetail() throws Exception {
        openEvent(0);
        host.openDrawerItem(hub, "Agenda");
        menu("my agenda");
        assertTrue(page() instanceof MyAgendaFragmentWithTab);
        // With nothing added, my agenda shows no tabs and hides the progress view instead of
        // loading forever.
        assertEquals(0, ((TabLayout) hub.findViewById(R.id.agenda_fragment_tab_layout)).getTabCount());
        assertEquals(View.GONE, hub.findViewById(R.id.agenda_with_tab_progress_view).getVisibility());

        host.openDrawerItem(hub, "Agenda");
        for (String title : new String[]{"Registration and coffee", "Poster exhibition"}) {
            // Each pass opens the agenda detail, adds it through the calendar icon, and goes Back
            // to the list so the next title can be found.
            tap(title);
            hub.findViewById(R.id.agenda_detail_calender_icon).performClick();
            back();
        }
        menu("my agenda");

        // listed under their first day
        assertEquals(Arrays.asList("2030-05-01"), tabs(R.id.agenda_fragment_tab_layout));
        List<String> shown = texts();
        assertTrue(shown.containsAll(Arrays.asList("Registration and coffee", "Poster exhibition", "2030-05-01 10:00:00")));
        assertFalse(shown.contains("Workshops, day 2"));
        tap("Poster exhibition");
        assertTrue(page() instanceof AgendaDetailFragmentWithTab);
        // The detail page formats dates as dd/MM/yyyy HH:mm, while the lists show yyyy-MM-dd
        // HH:mm:ss.
        assertTrue(texts().contains("End: 03/05/2030 16:00"));
    }

    @Test
    public void sessionsByDayGoToTheDeviceCalendarWithAReminderThatCanBeChangedAndDeleted() throws Exception {
        openEvent(0);
        host.openDrawerItem(hub, "Agenda");
        menu("my agenda");
        menu("agenda");
        assertTrue(page() instanceof SessionMainFragmentWithTab);
        assertEquals(Arrays.asList("2030-05-01", "2030-05-02", "2030-05-03"), tabs(R.id.agenda_fragment_tab_layout));
        assertTrue(texts().containsAll(Arrays.asList("Lunch symposium", "2030-05-01 12:15:00", "2030-05-01 12:55:00", "Room 1")));

        AlertDialog dialog = calendarDialogOf("Lunch symposium");
        assertEquals("Lunch symposium", ((EditText) dialog.findViewById(R.id.calendar_event_title)).getText().toString());
        // The neutral button removes the entry from the device calendar, so it stays disabled
        // until the session has been added.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        dialog.findViewById(R.id.calendar_add_notification_checkbox).performClick();
        // The reminder radio only applies once the notification checkbox is ticked.
        dialog.findViewById(R.id.calendar_notify_10min).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        ContentValues event = lastInsert(CalendarContract.Events.CONTENT_URI);
        // Start, end and location come from the session as listed: 12:15 to 12:55 in Room 1.
        assertEquals(at("2030-05-01 12:15:00"), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(at("2030-05-01 12:55:00"), (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals("Room 1", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(10, (int) lastInsert(CalendarContract.Reminders.CONTENT_URI).getAsInteger(CalendarContract.Reminders.MINUTES));

        // later, from a fresh sessions screen: the entry opens with its reminder, moved to 30 minutes
        host.openDrawerItem(hub, "Agenda");
        menu("my agenda");
        menu("agenda");
        dialog = calendarDialogOf("Lunch symposium");
        // The reopened dialog restores the saved reminder from the first save.
        assertTrue(((CheckBox) dialog.findViewById(R.id.calendar_add_notification_checkbox)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.calendar_notify_10min)).isChecked());
        dialog.findViewById(R.id.calendar_notify_30min).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        List<ShadowContentResolver.UpdateStatement> updates = deviceCalendar().getUpdateStatements();
        // Changing the reminder updates the existing event with HAS_ALARM 1 and inserts a new
        // 30-minute reminder instead of inserting a second event.
        assertEquals(1, (int) updates.get(updates.size() - 1).getContentValues().getAsInteger(CalendarContract.Events.HAS_ALARM));
        assertEquals(30, (int) lastInsert(CalendarContract.Reminders.CONTENT_URI).getAsInteger(CalendarContract.Reminders.MINUTES));

        dialog = calendarDialogOf("Lunch symposium");
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.settle();
        List<ShadowContentResolver.DeleteStatement> deletes = deviceCalendar().getDeleteStatements();
        assertEquals(CalendarContract.Events.CONTENT_URI, deletes.get(deletes.size() - 1).getUri());
        // Deleting removes the event from the device calendar and also removes session 305, Lunch
        // symposium, from the app's own calendar table.
        assertEquals(0, count(new CalendarDBAdapter(host.app).open().getSessionRowBySessionId("305")));

        // a session row opens its detail, which can add it to the itinerary
        tap("Imaging workshop");
        assertTrue(texts().contains("Imaging workshop"));
        hub.findViewById(R.id.session_detail_calender_icon).performClick();
        // Here the itinerary toast follows the click directly, with no settle in between.
        assertEquals(host.app.getString(R.string.session_add_to_itinerary), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressOnASessionRowFavouritesItAndTakesItsSurvey() throws Exception {
        openEvent(0);
        host.openDrawerItem(hub, "Agenda");
        menu("my agenda");
        menu("agenda");
        longPress("Lunch symposium");
        // The long-press sheet is the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.pop_fav_layout).performClick();
        // One favourite row for session 305 after one tap on the favourite entry.
        assertEquals(1, count(new FavouriteDBAdapter(host.app).open().getSessionFavRowBySessionId("305")));

        // the survey left unsent through the drawer does not answer an exhibitor's survey
        sheet.findViewById(R.id.pop_take_survey_layout).performClick();
        host.settle();
        host.openDrawerItem(hub, "Exhibitors");
        tap("Acme Medical");
        ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabAt(2).select();
        host.settle();
        // Toast count before the exhibitor's send, used as the baseline for the two sends below.
        int shown = ShadowToast.shownToastCount();
        hub.findViewById(R.id.button_survey_send).performClick();
        host.settle();
        assertTrue(page() instanceof ExhibitorDetailFragmentWithTab);
        // Sending the exhibitor's survey keeps the exhibitor page and shows one toast.
        assertEquals(shown + 1, ShadowToast.shownToastCount());

        host.openDrawerItem(hub, "Agenda");
        menu("my agenda");
        menu("agenda");
        longPress("Lunch symposium");
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_take_survey_layout).performClick();
        host.settle();
        // The session survey's title, description, question and hint, in the order they are shown.
        assertEquals(Arrays.asList("Session feedback", "Help us plan next year.", "What would you change?", "Your idea"),
                Host.visibleTexts(page().getView().findViewById(R.id.survey_main_layout)));
        ((EditText) page().getView().findViewWithTag("831")).setText("Longer breaks");
        page().getView().findViewById(R.id.button_survey_send).performClick();
        host.settle();
        assertTrue(page() instanceof SessionMainFragmentWithTab);
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        // The session answer stored at index 1 carries the attendee, type session, session 305,
        // and answers keyed first by question 831 and then by "1".
        assertEquals("{\"attendee_id\":\"5001\",\"type\":\"session\",\"type_id\":\"305\",\"answers\":{\"831\":{\"1\":\"Longer breaks\"}}}",
                backend.store().getJSONArray("survey_answers").getJSONObject(1).toString());
    }

    @Test
    public void sessionCalendarShowsTheEventsDaysAndOpensATappedSession() throws Exception {
        openEvent(0);
        host.openDrawerItem(hub, "Sessions");
        // The first screenshot is taken before settling. The second one, after scrolling to noon,
        // overwrites the same file.
        WeekView week = (WeekView) hub.findViewById(R.id.session_calendar_view);
        Host.screenshot(hub, new File("target/session-calendar.png"));
        host.settle();
        week.goToHour(12);
        Host.screenshot(hub, new File("target/session-calendar.png"));

        // bounded to the event's first and last session day, shown from the first
        Calendar first = week.getFirstVisibleDay();
        assertEquals("2030-05-01", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(first.getTime()));
        assertEquals("2030-05-03", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(week.getMaxDate().getTime()));

        // Cardiology update, 13:00-14:30 on the first day
        tapWeek(week, 190, 658);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Cardiology update", "2030-05-01 13:00:00", "2030-05-01 14:30:00", "Hall B"),
                Host.visibleTexts(sheet.getWindow().getDecorView()));
        // The sheet's calendar icon opens the same add dialog as a list card. Saving without a
        // reminder still inserts the event at 13:00.
        sheet.findViewById(R.id.agenda_calendar_icon).performClick();
        host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(at("2030-05-01 13:00:00"), (long) lastInsert(CalendarContract.Events.CONTENT_URI).getAsLong(CalendarContract.Events.DTSTART));

        tapWeek(week, 190, 658);
        // Tapping the sheet's card opens the session detail instead of another dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.agenda_cv).performClick();
        host.settle();
        assertTrue(page() instanceof SessionDetailFragment);
        assertTrue(texts().contains("Cardiology update"));
        hub.findViewById(R.id.session_detail_calender_icon).performClick();
        assertEquals(host.app.getString(R.string.session_add_to_itinerary), ShadowToast.getTextOfLatestToast());

        // back on the calendar, the menu's refresh brings the organisers' change
        back();
        agenda("205").getJSONArray("event_agenda_session").getJSONObject(0).put("title", "Awards and prizes");
        shadowOf(hub).clickMenuItem(R.id.action_session_calendar_refresh);
        host.settle();
        // The WeekView is found again after the refresh, and the scroll to noon is repeated before
        // the tap.
        week = (WeekView) hub.findViewById(R.id.session_calendar_view);
        week.goToHour(12);
        Host.screenshot(hub, new File("target/session-calendar-refreshed.png"));
        // This point lies on the renamed session's block on the last day. Its dialog must show the
        // new title, which proves the refresh reloaded from the backend.
        tapWeek(week, 617, 808);
        assertTrue(Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Awards and prizes"));
    }

    @Test
    public void agendaAndSessionDetailsTakeRatingNoteFavouriteAndItinerary() throws Exception {
        openEvent(0);
        host.openDrawerItem(hub, "Agenda");
        tap("Registration and coffee");
        assertTrue(page() instanceof AgendaDetailFragmentWithTab);
        // The detail page shows dd/MM/yyyy times and the venue, and has three tabs.
        assertTrue(texts().containsAll(Arrays.asList("Registration and coffee", "Start: 01/05/2030 08:00",
                "End: 01/05/2030 09:00", "Venue: Foyer")));
        assertEquals("Collect your badge at the desk.",
                ((TextView) hub.findViewById(R.id.agenda_detail_description_tv)).getText().toString().trim());
        assertEquals(3, ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabCount());

        hub.findViewById(R.id.agenda_rate_star_4).performClick();
        EditText note = (EditText) hub.findViewById(R.id.agenda_note_edit_text);
        note.requestFocus();
        note.setText("Bring the badge letter");
        hub.findViewById(R.id.agenda_detail_favourite_icon).performClick();
        // Focus is cleared before the itinerary tap. The checks below expect the star rating first
        // and the note second, both for agenda 201.
        note.clearFocus();
        hub.findViewById(R.id.agenda_detail_calender_icon).performClick();
        host.settle();
        assertEquals(host.app.getString(R.string.agenda_add_to_itinerary), ShadowToast.getTextOfLatestToast());
        JSONArray ratings = backend.store().getJSONArray("ratings");
        assertEquals("4", ratings.getJSONObject(0).getString("ratingSubmitValue"));
        assertEquals("Bring the badge letter", ratings.getJSONObject(1).getString("ratingSubmitValue"));
        assertEquals("201", ratings.getJSONObject(1).getString("target_id"));
        // Only the type of the first favourite is checked. It is the agenda's, added from this
        // page.
        assertEquals("agenda", backend.store().getJSONArray("favourites").getJSONObject(0).getString("type"));

        // coming back, the page shows what was kept
        back();
        tap("Registration and coffee");
        // The note is read back from the reopened page, not from the store.
        assertEquals("Bring the badge letter", ((EditText) hub.findViewById(R.id.agenda_note_edit_text)).getText().toString());
        back();

        // Back restores the list with its groups collapsed, so group 1 is expanded again before
        // its session can be found.
        agendaDay(0).expandableListViewAgenda.expandGroup(1);
        host.settle();
        tap("Opening keynote");
        assertTrue(page() instanceof SessionDetailFragmentWithTab);
        assertTrue(texts().containsAll(Arrays.asList("Opening keynote", "Start: 01/05/2030 09:30", "Venue: Hall A")));
        hub.findViewById(R.id.session_detail_favourite_icon).performClick();
        hub.findViewById(R.id.session_detail_favourite_icon).performClick();
        host.settle();
        // After two taps on the session's favourite icon, the store still holds exactly one
        // favourite.
        assertEquals(1, backend.store().getJSONArray("favourites").length());
        View itinerary = hub.findViewById(R.id.session_detail_calender_icon);
        itinerary.performClick();
        assertEquals(host.app.getString(R.string.session_add_to_itinerary), ShadowToast.getTextOfLatestToast());
        // The second tap on the same icon removes the session, and session 301, Opening keynote,
        // is no longer in the itinerary table.
        itinerary.performClick();
        assertEquals(host.app.getString(R.string.session_remove_from_itinerary), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(new ItineraryDBAdapter2(host.app).open().getSessionBySessionId("301")));
    }

    @Test
    public void disabledLiveQandAHidesItsButtonsAndTab() throws Exception {
        // Module 30 is added to the event's disabled list before opening, so the app learns about
        // it at load time.
        backend.store().getJSONArray("events").getJSONObject(0).getJSONArray("disabled_modules")
                .put(new JSONObject().put("moduleID", "30").put("moduleName", "Real Time Q&A"));
        openEvent(0);
        host.openDrawerItem(hub, "Agenda");
        // The header tap goes through the list and expands the group, which shows the keynote's
        // card.
        tap("Scientific programme, day 1");
        View keynote = find(hub.getWindow().getDecorView(), "Opening keynote");
        while (keynote.getId() != R.id.agenda_cv) {
            keynote = (View) keynote.getParent();
        }
        assertEquals(View.GONE, keynote.findViewById(R.id.agenda_cv_3_bottom_live_question_layout).getVisibility());
        tap("Opening keynote");
        // Without live Q&A, the session detail has two tabs.
        assertEquals(2, ((TabLayout) hub.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void storingTheSpeakersKeepsTheAgendaForOfflineUse() {
        openEvent(0);
        host.openDrawerItem(hub, "Agenda");
        // Visiting Speakers comes between the two agenda visits. The test then expects the agenda
        // data to survive the loss of the network below.
        host.openDrawerItem(hub, "Speakers");

        // A null active network makes the device look offline, so the agenda below must come from
        // what is stored locally.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.openDrawerItem(hub, "Agenda");
        assertEquals(Arrays.asList("2030-05-01", "2030-05-02", "2030-05-03"), tabs(R.id.agenda_fragment_tab_layout));
        assertTrue(texts().contains("Registration and coffee"));
    }

    @Test
    public void sessionsComeBackOnTheDayTheAttendeeLeftAndTheAgendaKeepsItsOwn() {
        openEvent(0);
        host.openDrawerItem(hub, "Agenda");
        menu("my agenda");
        menu("agenda");
        ((TabLayout) hub.findViewById(R.id.agenda_fragment_tab_layout)).getTabAt(1).select();
        host.settle();

        host.openDrawerItem(hub, "Agenda");
        // The agenda screen opens on its first day, not on the sessions screen's selected day.
        assertEquals(0, ((TabLayout) hub.findViewById(R.id.agenda_fragment_tab_layout)).getSelectedTabPosition());
        menu("my agenda");
        menu("agenda");
        // The sessions screen comes back on the day left above.
        assertEquals(1, ((TabLayout) hub.findViewById(R.id.agenda_fragment_tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void anEventWithoutAgendaShowsTheEmptyMessage() throws Exception {
        JSONArray agendas = backend.store().getJSONArray("agendas");
        // The loop runs backwards so each removal cannot shift an index that has not been checked
        // yet.
        for (int i = agendas.length() - 1; i >= 0; i--) {
            if (agendas.getJSONObject(i).getString("event_id").equals("101")) {
                agendas.remove(i);
            }
        }
        openEvent(0);
        host.openDrawerItem(hub, "Agenda");
        // With no agendas, the progress view is hidden and the empty message names the screen.
        assertEquals(View.GONE, hub.findViewById(R.id.agenda_with_tab_progress_view).getVisibility());
        assertTrue(texts().contains(host.app.getString(R.string.empty_general_message, "Agenda")));
        host.openDrawerItem(hub, "Sessions");
        // The sessions screen shows the same empty message, named for Sessions.
        assertTrue(texts().contains(host.app.getString(R.string.empty_general_message, "Sessions")));
    }
}
