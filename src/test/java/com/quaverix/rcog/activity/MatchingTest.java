/*
 * Exercises the attendee matching and match making screens under Robolectric as a user would,
 * against a backend started before each test and stopped after it. Each test signs in, opens a
 * screen through the drawer and acts through the helpers at the bottom. Those helpers are card to
 * find a shown row, choose for the menu spinner, tab, the date and time pickers and the slot
 * pop-ups. Actions that start work are followed by host.settle() before anything is read. Results
 * are checked three ways: the visible texts, the latest toast, and the JSON the backend stored.
 * Most helpers read ShadowDialog.getLatestDialog(), so they rely on the dialog they need being the
 * one opened last.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;
import com.quaverix.rcog.storage.MatchAttendeeDBAdapter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A fixed phone size and native graphics give views real measured sizes, which matters where a tap
 * position is derived from a width, as in the rating bar tap that uses stars.getWidth().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MatchingTest {

    /**
     * Set up anew for each test; hub is the signed-in event activity that every helper searches
     * for views.
     */
    Backend backend;
    Host host;
    Activity hub;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        host = new Host(backend.url());
        // Every test starts from this activity, already signed in, with no screen chosen from the
        // drawer yet.
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void meetAttendeesSearchesFiltersFavouritesArchivesAndSendsARequest() throws Exception {
        host.openDrawerItem(hub, "Meet attendees");
        // the other attendees of event 101; Erik is archived, Fay is at another event
        assertEquals(Arrays.asList("Bruno Costa", "Chen Wei", "Dana Ife Okafor"), names(R.id.social_matching_recycle_view, R.id.social_matching_attendee_full_name));
        // Uses the shared search helper, which opens the search field if needed and types the
        // query.
        SpeakerAbstractTest.search(host, hub, "lisbon");
        assertEquals(Arrays.asList("Bruno Costa"), names(R.id.social_matching_recycle_view, R.id.social_matching_attendee_full_name));
        // Tapping a card opens a profile dialog, which becomes the latest dialog and shows the
        // attendee's name.
        card("Bruno Costa").findViewById(R.id.social_matching_cv).performClick();
        host.settle();
        assertTrue(Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Bruno Costa"));
        ShadowDialog.getLatestDialog().dismiss();
        // left through the drawer while searching
        host.openDrawerItem(hub, "Meet attendees");

        // The country filter reuses the abstract filter's theme spinner id; the entry is found by
        // its label, not a fixed position.
        hub.findViewById(R.id.social_matching_filter_main_action_button).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner country = (Spinner) filter.findViewById(R.id.abstract_filter_theme_title_spinner);
        country.setSelection(((android.widget.ArrayAdapter) country.getAdapter()).getPosition("Nigeria"));
        host.settle();
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(Arrays.asList("Dana Ife Okafor"), names(R.id.social_matching_recycle_view, R.id.social_matching_attendee_full_name));

        card("Dana Ife Okafor").findViewById(R.id.social_matching_favourite_icon).performClick();
        host.settle();
        assertEquals("Added to your favourites", ShadowToast.getTextOfLatestToast());
        card("Dana Ife Okafor").findViewById(R.id.social_matching_archive_icon).performClick();
        // Uses host.pass(1000) rather than only settling before the toast and the list are read.
        host.pass(1000);
        assertEquals("Added to your archive", ShadowToast.getTextOfLatestToast());
        // With the Nigeria filter still applied, archiving Dana leaves the filtered list with no
        // items.
        assertEquals(0, ((RecyclerView) hub.findViewById(R.id.social_matching_recycle_view)).getAdapter().getItemCount());

        // The list is opened again here, and card() below must find Chen Wei in it.
        host.openDrawerItem(hub, "Meet attendees");
        // DatePickerDialog months start at zero, so 4 is May: this asks for 2030-05-02 at 09:15.
        requestMeeting("Chen Wei", "Coffee after the keynote?", 2030, 4, 2, 9, 15);
        assertEquals("Appointment request sent", ShadowToast.getTextOfLatestToast());
        // The newest stored appointment must carry the message typed in the profile dialog.
        assertEquals("Coffee after the keynote?", last(backend.store().getJSONArray("matching_appointments")).getString("message"));
    }

    @Test
    public void aMeetingRequestTakesTheChosenHourAndRefusesATakenOne() throws Exception {
        host.openDrawerItem(hub, "Meet attendees");
        // The first request books 2030-05-02 14:00 (month 4 is May), so the second request for the
        // same hour is refused.
        requestMeeting("Chen Wei", "Afternoon?", 2030, 4, 2, 14, 0);
        assertEquals("Appointment request sent", ShadowToast.getTextOfLatestToast());
        requestMeeting("Bruno Costa", "Same time?", 2030, 4, 2, 14, 0);
        assertEquals("This time is already taken, please choose another time", ShadowToast.getTextOfLatestToast());

        choose("time slots");
        // The time slots list shows one row per slot, with its date, its state and the attendee
        // who booked it.
        View slot = card("14:00:00");
        assertTrue(Host.visibleTexts(slot).containsAll(Arrays.asList("2030-05-02", "Booked", "Chen Wei")));
    }

    @Test
    public void favouritesAndArchiveListRemoveAndRequest() throws Exception {
        host.openDrawerItem(hub, "Meet attendees");
        // The favourite list holds Chen Wei alone at first, so removing him below must empty the
        // backend's favourites array.
        choose("favourite");
        assertEquals(Arrays.asList("Chen Wei"), names(R.id.social_matching_favourite_recycle_view, R.id.matching_favourite_attendee_full_name));
        // Tapping a favourite opens the request dialog that send() fills in and confirms.
        card("Chen Wei").findViewById(R.id.matching_favourite_cv).performClick();
        send("About the new stent");
        assertEquals("Your request has been sent", ShadowToast.getTextOfLatestToast());
        card("Chen Wei").findViewById(R.id.matching_favourite_icon).performClick();
        host.settle();
        assertEquals("Removed from your favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.store().getJSONArray("matching_favourites").length());

        choose("archived");
        assertEquals(Arrays.asList("Erik Larsen"), names(R.id.social_matching_archive_recycle_view, R.id.matching_archive_attendee_full_name));
        card("Erik Larsen").findViewById(R.id.matching_archive_cv).performClick();
        send("Hello");
        // A request to the archived attendee fails, and the failure toast is shown.
        assertEquals("Could not send your request", ShadowToast.getTextOfLatestToast());
        card("Erik Larsen").findViewById(R.id.matching_archive_icon).performClick();
        host.settle();
        assertEquals("Removed from your archive", ShadowToast.getTextOfLatestToast());
        // After the only archived attendee is removed, the archive page shows its empty message.
        assertTrue(Host.visibleTexts(hub.getWindow().getDecorView()).contains("You have no archived attendees"));

        choose("main");
        // An attendee taken out of the archive is listed again on the main matching page.
        assertTrue(names(R.id.social_matching_recycle_view, R.id.social_matching_attendee_full_name).contains("Erik Larsen"));
    }

    @Test
    public void timeSlotsAreAddedDeletedAndShowWhoIsBooked() throws Exception {
        host.openDrawerItem(hub, "Meet attendees");
        choose("time slots");
        hub.findViewById(R.id.button_create_time_slot).performClick();
        // Month 4 is May, so the new slot is 2030-05-03 10:00 and shows as Free.
        pickDateAndTime(2030, 4, 3, 10, 0);
        assertEquals("Time slot added", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.visibleTexts(card("10:00:00")).containsAll(Arrays.asList("2030-05-03", "Free")));

        // Deleting asks for confirmation first; the positive button of that latest dialog confirms
        // it.
        card("15:30:00").findViewById(R.id.matching_time_slot_delete_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Time slot deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.visibleTexts(hub.findViewById(R.id.social_matching_time_slot_recycle_view)).contains("15:30:00"));

        // Tapping a booked slot opens its detail, which names the attendee holding it.
        card("09:00:00").findViewById(R.id.matching_time_slot_cv).performClick();
        host.settle();
        assertTrue(Host.visibleTexts(hub.findViewById(R.id.matching_time_slot_detail_attendee_full_name)).contains("Dana Ife Okafor"));
    }

    @Test
    public void aDuplicateSlotIsRefusedAndSlotsShowOnEveryOpening() throws Exception {
        host.openDrawerItem(hub, "Meet attendees");
        choose("time slots");
        // The count is taken before the attempt, so the refused duplicate can be shown to add
        // nothing to the store.
        int slots = backend.store().getJSONArray("matching_time_slots").length();
        hub.findViewById(R.id.button_create_time_slot).performClick();
        // 2030-05-01 15:30 already exists, so the app refuses it with a toast.
        pickDateAndTime(2030, 4, 1, 15, 30);
        assertEquals("You already have this time slot", ShadowToast.getTextOfLatestToast());
        assertEquals(slots, backend.store().getJSONArray("matching_time_slots").length());

        host.openDrawerItem(hub, "Meet attendees");
        choose("time slots");
        // Opening the screen again must load the slots again; the list then holds 3 items.
        assertEquals(3, ((RecyclerView) hub.findViewById(R.id.social_matching_time_slot_recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void anAppointmentGoesFromPendingToAcceptedRescheduledAndRated() throws Exception {
        host.openDrawerItem(hub, "Meet attendees");
        choose("appointment");
        card("Bruno Costa").findViewById(R.id.accept_pending_appointment_tv).performClick();
        host.settle();
        // The slot pop-up is the latest dialog, and its row for the date is tapped.
        pickSlot("2030-05-01");
        assertEquals("Appointment accepted", ShadowToast.getTextOfLatestToast());

        tab(1);
        assertTrue(Host.visibleTexts(card("Bruno Costa")).containsAll(Arrays.asList("2030-05-01", "10:00:00")));
        card("Bruno Costa").findViewById(R.id.matching_update_accepted_appointment).performClick();
        host.settle();
        pickSlot("2030-05-02");
        assertEquals("Appointment updated", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.visibleTexts(card("Bruno Costa")).containsAll(Arrays.asList("2030-05-02", "14:00:00")));

        RatingBar stars = (RatingBar) card("Bruno Costa").findViewById(R.id.matching_accept_rating_bar);
        // Taps at 70% of the bar's width; once the screen is reopened the rating reads back as
        // 4.0.
        tap(stars, stars.getWidth() * 0.7f);
        host.settle();
        assertEquals("Rating saved", ShadowToast.getTextOfLatestToast());

        // opened again, the screen shows what the server kept
        host.openDrawerItem(hub, "Meet attendees");
        choose("appointment");
        tab(1);
        // The rating comes from the screen after reopening, so it reflects what was saved rather
        // than the bar that was tapped.
        assertEquals(4.0f, ((RatingBar) card("Bruno Costa").findViewById(R.id.matching_accept_rating_bar)).getRating(), 0);
        assertTrue(Host.visibleTexts(card("Bruno Costa")).contains("14:00:00"));
    }

    @Test
    public void aRejectedRequestFreesItsSlotAndAcceptedAgainLeavesTheRejectedTab() throws Exception {
        host.openDrawerItem(hub, "Meet attendees");
        choose("appointment");
        card("Bruno Costa").findViewById(R.id.reject_pending_appointment_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Appointment rejected", ShadowToast.getTextOfLatestToast());

        tab(2);
        card("Bruno Costa").findViewById(R.id.action_accept_rejected_tv).performClick();
        host.settle();
        // the slot Bruno's request held is free again
        pickSlot("2030-05-03");
        assertEquals("Appointment accepted", ShadowToast.getTextOfLatestToast());

        // Switching away and back makes the rejected tab be shown afresh before it is read.
        tab(0);
        tab(2);
        assertEquals(Arrays.asList("Dana Ife Okafor"), names(R.id.social_matching_appointment_rejected_recycle_view, R.id.matching_app_rejected_attendee_full_name));
        tab(1);
        assertTrue(Host.visibleTexts(card("Bruno Costa")).contains("09:30:00"));
    }

    @Test
    public void matchMakingShowsProfilesAndPastMeetingsAndBooksACommonFreeSlot() throws Exception {
        host.openDrawerItem(hub, "Match making");
        assertEquals(Arrays.asList("Dr Bruno Costa", "Mr Chen Wei", "Ms Dana Ife Okafor", "Mr Erik Larsen"),
                names(R.id.match_making_2_recycle_view, R.id.match_matching_attendee_full_name));
        // a number with a leading zero is kept as given
        MatchAttendeeDBAdapter stored = new MatchAttendeeDBAdapter(host.app);
        // The adapter is opened before querying and closed afterwards, together with its cursor.
        stored.open();
        Cursor chen = stored.getMatchAttendeeRowByAttendeeId("5102");
        // moveToFirst returns false when no stored row has this attendee id.
        assertTrue(chen.moveToFirst());
        assertEquals("02100000000", chen.getString(MatchAttendeeDBAdapter.COL_MOBILE_NUMBER));
        chen.close();
        stored.close();
        SpeakerAbstractTest.search(host, hub, "nordic");
        assertEquals(Arrays.asList("Mr Erik Larsen"), names(R.id.match_making_2_recycle_view, R.id.match_matching_attendee_full_name));
        assertTrue(openCard("Mr Erik Larsen").contains("Mr Erik Larsen"));
        ShadowDialog.getLatestDialog().dismiss();
        // left through the drawer while searching: the speakers' search starts afresh
        host.openDrawerItem(hub, "Speakers");
        SpeakerAbstractTest.search(host, hub, "okafor");
        RecyclerView speakers = (RecyclerView) hub.findViewById(R.id.speaker_recycle_view);
        assertEquals(1, speakers.getAdapter().getItemCount());
        speakers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.speaker_cv).performClick();
        host.settle();
        assertTrue(Host.visibleTexts(hub.findViewById(R.id.event_detail_fragment_container)).contains("Company: North Teaching Hospital"));
        host.openDrawerItem(hub, "Match making");

        assertTrue(openCard("Mr Chen Wei").containsAll(Arrays.asList("chen.wei@example.org", "2030-05-01: 10:00 to 10:30", "Status: accepted")));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(openCard("Dr Bruno Costa").contains("No appointments with this attendee yet"));
        // The send action on the profile dialog opens the dialog of free slots the two attendees
        // share, one page per date.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_send_layout).performClick();
        host.settle();
        assertEquals(Arrays.asList("2030-05-01", "2030-05-02", "2030-05-03"), commonDates());
        // Books the first listed slot on the 2 May page; the backend records that slot's schedule
        // id.
        pickCommonSlot("2030-05-02");
        assertEquals("9005", last(backend.store().getJSONArray("match_making_bookings")).getString("event_business_matching_schedule_id"));

        // The new booking shows on the card only after the list has been refreshed.
        pullToRefresh();
        assertTrue(openCard("Dr Bruno Costa").containsAll(Arrays.asList("2030-05-02: 09:30 to 10:00", "Status: pending")));
    }

    @Test
    public void commonFreeSlotsLeaveOutEitherAttendeesMeetingsAndARefreshKeepsTheScheduleCurrent() throws Exception {
        host.openDrawerItem(hub, "Match making");
        openCard("Ms Dana Ife Okafor");
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_social_matching_send_layout).performClick();
        host.settle();
        // Ann meets Chen on 1 May at 10:00 and Dana on 2 May at 09:00; Dana meets Bruno on 1 May at 10:30
        List<List<String>> pages = new ArrayList<List<String>>();
        // Pages come back in order of their left edge, which is their order in the pager.
        for (View page : commonPages().values()) {
            pages.add(Host.visibleTexts(page));
        }
        assertEquals(Arrays.asList(Arrays.asList("2030-05-01", "From", "14:00", "To", "14:30"),
                Arrays.asList("2030-05-02", "From", "09:30", "To", "10:00"),
                Arrays.asList("2030-05-03", "From", "16:00", "To", "16:30")), pages);
        ShadowDialog.getLatestDialog().dismiss();

        // The backend's first schedule is edited directly; after the refresh, Chen's card must
        // show 10:05, so the refresh reloads the schedule.
        backend.store().getJSONArray("match_making_schedules").getJSONObject(0).put("start_time", "10:05");
        pullToRefresh();
        assertTrue(openCard("Mr Chen Wei").contains("2030-05-01: 10:05 to 10:30"));
    }

    // --- a person's taps, and what the screen shows

    static <T extends View> List<T> all(View root, Class<T> cls) {
        // Collects views depth first, the root before its children. A view that is not a ViewGroup
        // adds at most itself, because the loop condition fails at once.
        List<T> found = new ArrayList<T>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), cls));
        }
        return found;
    }

    //the list row showing the text, in the page or in the latest dialog
    View card(String text) {
        // Dialog lists go in front, so a showing dialog's rows are matched before the page's rows
        // behind it.
        List<RecyclerView> lists = all(hub.getWindow().getDecorView(), RecyclerView.class);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            lists.addAll(0, all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class));
        }
        for (RecyclerView list : lists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only rows the list has attached are searched, and isShown skips rows hidden in
                // another tab or page. The first row whose texts include the text is returned, and
                // an AssertionError is thrown when none matches.
                if (list.getChildAt(i).isShown() && Host.visibleTexts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    List<String> names(int listId, int nameId) {
        // Reads only the rows the list currently has attached, adding each row's name texts in
        // list order.
        RecyclerView list = (RecyclerView) hub.findViewById(listId);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.addAll(Host.visibleTexts(list.getChildAt(i).findViewById(nameId)));
        }
        return names;
    }

    //the social matching screens' menu spinner, touched and set to the entry
    void choose(String entry) {
        // Takes the first spinner whose adapter has the entry; the cast assumes every spinner in
        // the window uses an ArrayAdapter. getPosition gives -1 for a missing entry, so that
        // spinner is skipped.
        for (Spinner spinner : all(hub.getWindow().getDecorView(), Spinner.class)) {
            int position = ((android.widget.ArrayAdapter) spinner.getAdapter()).getPosition(entry);
            if (position >= 0) {
                spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                spinner.setSelection(position);
                host.settle();
                return;
            }
        }
        // Reached only when no spinner lists the entry.
        throw new AssertionError("no menu entry " + entry);
    }

    void tab(int position) {
        // Uses the first TabLayout in the window.
        all(hub.getWindow().getDecorView(), TabLayout.class).get(0).getTabAt(position).select();
        host.settle();
    }

    void pickDateAndTime(int year, int month, int day, int hour, int minute) {
        // Settles first so the date picker opened by the caller's tap is the latest dialog.
        // Confirming the date opens the time picker, so the two must go in this order. The month
        // is zero based.
        host.settle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    void requestMeeting(String name, String message, int year, int month, int day, int hour, int minute) {
        // Fills the message in the profile dialog, then the send action leads to the date and time
        // pickers.
        card(name).findViewById(R.id.social_matching_cv).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        ((EditText) profile.findViewById(R.id.pop_social_matching_message_editText)).setText(message);
        profile.findViewById(R.id.pop_social_matching_send_layout).performClick();
        pickDateAndTime(year, month, day, hour, minute);
    }

    void send(String message) {
        // Assumes the latest dialog is the request dialog holding the message field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_appoinment_edit_text)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    //taps the slot of the date in the time slot pop-up
    void pickSlot(String date) {
        // Also matches rows of the page behind, but card() checks the showing dialog's lists
        // first.
        card(date).findViewById(R.id.matching_pop_up_select_time_slot_cv).performClick();
        host.settle();
    }

    static void tap(View view, float x) {
        // Down and up share the same down time and the bar's vertical middle, 50 ms apart, so the
        // pair reads as one tap at x.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    List<String> openCard(String name) {
        // Returns every visible text of the dialog the tap opens, so callers can check any part of
        // the profile.
        card(name).findViewById(R.id.match_matching_cv).performClick();
        host.settle();
        return Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    //the pages of the common free slot dialog, in order, by their date
    java.util.TreeMap<Integer, View> commonPages() {
        ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.match_making_time_slot_pager);
        // Keyed by left edge, so the TreeMap sorts pages by position; a page seen on several
        // visits overwrites its own entry.
        java.util.TreeMap<Integer, View> pages = new java.util.TreeMap<Integer, View>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The pager attaches only pages near the current one, so every position is visited
            // without smooth scrolling, and the pages attached at each stop are collected.
            pager.setCurrentItem(i, false);
            host.settle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                pages.put(pager.getChildAt(c).getLeft(), pager.getChildAt(c));
            }
        }
        return pages;
    }

    List<String> commonDates() {
        List<String> dates = new ArrayList<String>();
        for (View page : commonPages().values()) {
            // Each page adds its date text, so the list follows the pager order.
            dates.addAll(Host.visibleTexts(page.findViewById(R.id.match_making_time_slot_page_date_text_view)));
        }
        return dates;
    }

    void pickCommonSlot(String date) {
        for (View page : commonPages().values()) {
            if (Host.visibleTexts(page).contains(date)) {
                ListView slots = (ListView) page.findViewById(R.id.match_making_time_slot_page_list_view);
                // Selects the first row of that date's slot list, then the dialog's action
                // confirms the booking.
                slots.performItemClick(slots.getChildAt(0), 0, 0);
                ShadowDialog.getLatestDialog().findViewById(R.id.pop_match_time_slot_action_layout).performClick();
                host.settle();
                return;
            }
        }
        // Reached only when no page shows the date.
        throw new AssertionError("no page " + date);
    }

    //the pull-down on the match making list: Robolectric runs no view animation, so the
    //listener the swipe would call at its end is called here
    void pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) hub.findViewById(R.id.match_making_2_swipe_refresh);
        // The listener is a private field, read by reflection to call it directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        host.settle();
    }

    static org.json.JSONObject last(JSONArray rows) throws Exception {
        // getJSONObject throws for an index out of range, so an empty array fails here rather than
        // returning nothing.
        return rows.getJSONObject(rows.length() - 1);
    }
}
