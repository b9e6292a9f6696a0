/*
 * Exercises the speakers and abstracts pages: lists, search, filters, detail tabs, ratings,
 * favourites, downloads and refresh. A backend is started per test, and open() signs in only when
 * a test calls it, so a test can change the backend's store first. page() lays the window out at
 * 720 by 1280 pixels and returns the view of the fragment in the hub container. texts, tap, tab,
 * filter and pull all read through it, so what they see matches a phone-sized layout. The static
 * search is shared with MatchingTest.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.quaverix.rcog.R;
import com.quaverix.rcog.backend.Backend;
import com.quaverix.rcog.device.Host;
import com.quaverix.rcog.storage.AgendaDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;
import com.quaverix.rcog.storage.ItineraryDBAdapter2;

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
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakerAbstractTest {

    /**
     * hub stays null until open() is called, so store edits made before that shape what the app
     * loads.
     */
    Backend backend;
    Host host;
    Activity hub;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        host = new Host(backend.url());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    void open(String drawerTitle) {
        // Sign-in happens here rather than in setUp, which is what lets a test change the
        // backend's store before the app reads it.
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
        host.openDrawerItem(hub, drawerTitle);
    }

    //the page in the hub's container, laid out on a phone screen
    View page() {
        View root = hub.getWindow().getDecorView();
        // Measuring and laying out before each read gives the lists real sizes, so their rows are
        // created and attached.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // Returns the fragment now in the container, so after a tap that opens a detail this is
        // the detail's view.
        return hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container).getView();
    }

    List<String> texts() {
        return Host.visibleTexts(page());
    }

    void tap(int listId, int position, int cardId) {
        RecyclerView list = (RecyclerView) page().findViewById(listId);
        // findViewHolderForAdapterPosition returns only rows that are laid out, which page() has
        // just ensured.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(cardId).performClick();
        host.settle();
    }

    void tab(int position) {
        ((TabLayout) page().findViewById(R.id.tab_layout)).getTabAt(position).select();
        host.settle();
    }

    void search(String query) {
        search(host, hub, query);
    }

    //as a user searches: taps the search icon where one shows (the menu item's, or the field's own
    //while it is closed), then types into the field
    static void search(Host host, Activity hub, String query) {
        // The search action may be the SearchView itself or a menu item; a menu item is tapped to
        // open the field.
        View item = hub.findViewById(R.id.action_search);
        if (!(item instanceof SearchView)) {
            item.performClick();
            host.settle();
        }
        SearchView searchView = ExhibitorTest.find(hub.getWindow().getDecorView(), SearchView.class);
        // A closed SearchView is opened by tapping its own search button.
        if (searchView.isIconified()) {
            searchView.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        }
        // Sets the query without submitting it, which is how typing in the field behaves.
        searchView.setQuery(query, false);
        host.settle();
    }

    //the pull gesture; the spinner's settle animation, which tells the page, only runs while a
    //device draws, so the page is told as the animation would
    void pull(int layoutId) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) page().findViewById(layoutId);
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 100, then 20 moves of 40 px each end at y = 100 + 20 * 40 = 900, where the
        // finger lifts 300 ms after the down.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, 100 + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 300, 900, 0));
        // The drag must have started a refresh, or the gesture did not count as a pull.
        assertTrue(layout.isRefreshing());
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        host.settle();
    }

    //the filter dialog: picks the entries at the given positions (-1 leaves one as it is)
    void filter(int theme, int topic, int type, int date) {
        // Opens the abstract filter dialog and sets theme, topic, type and date in that order,
        // settling after each pick. Topic choices depend on the theme, so the theme must be set
        // first. Example: filter(2, -1, 2, -1) picks theme 2 and type 2 and leaves topic and date
        // alone.
        page().findViewById(R.id.button_filter_abstract).performClick();
        host.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] ids = {R.id.abstract_filter_theme_title_spinner, R.id.abstract_filter_topic_title_spinner,
                R.id.abstract_filter_type_spinner, R.id.abstract_filter_date_spinner};
        int[] picks = {theme, topic, type, date};
        for (int i = 0; i < ids.length; i++) {
            if (picks[i] >= 0) {
                ((Spinner) dialog.findViewById(ids[i])).setSelection(picks[i]);
                host.settle();
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    int count(Cursor cursor) {
        // Closes the cursor after counting, so callers can pass a fresh query straight in.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    JSONObject lastRating() throws Exception {
        // The backend adds each rating to the end of this array, so the last entry is the newest
        // submission.
        JSONArray ratings = backend.store().getJSONArray("ratings");
        return ratings.getJSONObject(ratings.length() - 1);
    }

    @Test
    public void speakersOfTheEventAreListedByLastNameAndSearched() {
        open("Speakers");
        // Sorted by last name: Bauer, Chen, Okafor, Whitfield; each speaker shows a name, title
        // and company.
        assertEquals(Arrays.asList("Ms Sara Bauer", "Lecturer", "Midwifery School Berlin", " Li Chen",
                "Prof Maria Okafor", "Head of Maternal Medicine", "North Teaching Hospital",
                "Dr James Alan Whitfield", "Consultant Anaesthetist", "City Women's Hospital"), texts());

        // Upper case still matches Okafor, so the search ignores case.
        search("OKAFOR");
        assertEquals(Arrays.asList("Prof Maria Okafor", "Head of Maternal Medicine", "North Teaching Hospital"), texts());
        tap(R.id.speaker_recycle_view, 0, R.id.speaker_cv);
        assertTrue(texts().contains("Company: North Teaching Hospital"));
        // Goes back from the detail to the list before searching again.
        hub.getFragmentManager().popBackStackImmediate();
        host.settle();
        search("nobody");
        assertEquals(0, ((RecyclerView) page().findViewById(R.id.speaker_recycle_view)).getAdapter().getItemCount());
        // left through the drawer while searching: the next page's search starts afresh
        host.openDrawerItem(hub, "Abstracts");
        search("twins");
        // One abstract card yields 8 texts: title, authors, and three label and value pairs.
        assertEquals(8, texts().size());
        tap(R.id.abstract_fast_scroll_recycle_view, 0, R.id.abstract_cv);
        assertTrue(texts().contains("Fetal growth charts in twins"));
    }

    @Test
    public void speakerDetailShowsTheProfileFilesAndSessions() throws Exception {
        open("Speakers");
        // Position 2 is Prof Maria Okafor in the sorted list.
        tap(R.id.speaker_recycle_view, 2, R.id.speaker_cv);
        List<String> texts = texts();
        for (String shown : new String[]{"Prof Maria Okafor", "Company: North Teaching Hospital", "Address: 12 River Road, Leeds",
                "E-mail: maria.okafor@example.org", "Work: +44 113 000 0001", "Mobile: 07700900101", "Screening slides"}) {
            assertTrue(shown, texts.contains(shown));
        }
        // A missing home number must not be printed as the text null.
        assertFalse(texts.contains("Home: null"));

        page().findViewById(R.id.speaker_rate_star_4).performClick();
        host.settle();
        assertEquals("4", lastRating().getString("ratingSubmitValue"));
        assertEquals("801", lastRating().getString("target_id"));
        EditText note = (EditText) page().findViewById(R.id.speaker_note_edit_text);
        // The note is sent when the field loses focus, so the newest rating then holds the note
        // text.
        note.requestFocus();
        note.setText("Ask about aspirin");
        note.clearFocus();
        host.settle();
        assertEquals("Ask about aspirin", lastRating().getString("ratingSubmitValue"));
        page().findViewById(R.id.speaker_detail_favourite_icon).performClick();
        assertEquals(hub.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(new FavouriteDBAdapter(host.app).open().getSpeakerFavRowBySpeakerId(801)));

        // the slides are not on the device yet: the download is offered
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View slides = ((RecyclerView) page().findViewById(R.id.speaker_detail_file_rv)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.speaker_file_title);
        slides.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(hub.getString(R.string.confirm_download_caption), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        DownloadManager downloads = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(backend.url() + "/files/speaker_slides_901.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // once downloaded, they open in the device's PDF viewer
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "901_Screening slides");
        downloaded.getParentFile().mkdirs();
        new FileOutputStream(downloaded).close();
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.pdfviewer";
        viewer.activityInfo.name = "org.example.pdfviewer.ViewerActivity";
        // A PDF viewer is registered so the view intent has an activity to go to.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
        slides.performClick();
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals(downloaded, new File(view.getData().getPath()));

        tab(1);
        texts = texts();
        assertTrue(texts.containsAll(Arrays.asList("Screening for pre-eclampsia", "01/05/2030 10:00", "Hall A",
                "Case discussion: early onset", "02/05/2030 14:00", "Room 2")));
        // Opening a session from the speaker detail puts the session detail fragment in the
        // container, with the session id as an argument.
        tap(R.id.speaker_session_list_recycle_view, 0, R.id.agenda_cv);
        Fragment session = hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        assertTrue(session instanceof SessionDetailFragmentWithTab);
        assertEquals("3101", session.getArguments().getString("com.quaverix.event.selectedSessionId"));
    }

    @Test
    public void theSpeakersSurveyTabSendsTheAnswer() throws Exception {
        open("Speakers");
        tap(R.id.speaker_recycle_view, 2, R.id.speaker_cv);
        tab(2);
        assertEquals(Arrays.asList("Speaker feedback", "How was the talk?", "Was the talk clear?", "Yes", "Somewhat", "No"),
                Host.visibleTexts(page().findViewById(R.id.survey_main_layout)));
        // The tag names question 821 and its answer at index 1, so the answer stored is Somewhat
        // under question 821.
        page().findViewWithTag("821_1").performClick();
        page().findViewById(R.id.button_survey_send).performClick();
        host.settle();
        assertEquals("Thank you, the survey was submitted", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"attendee_id\":\"5001\",\"type\":\"speaker\",\"type_id\":\"801\",\"answers\":{\"821\":{\"1\":\"Somewhat\"}}}",
                backend.store().getJSONArray("survey_answers").getJSONObject(0).toString());
    }

    @Test
    public void eventCanHideTheSpeakersCompanyAndContact() throws Exception {
        // Adding this entry to the event's disabled modules before open() makes the app load the
        // event with speaker contact hidden.
        backend.store().getJSONArray("events").getJSONObject(0).getJSONArray("disabled_modules")
                .put(new JSONObject().put("moduleID", "63").put("moduleName", "Speaker Contact"));
        open("Speakers");
        tap(R.id.speaker_recycle_view, 2, R.id.speaker_cv);
        List<String> texts = texts();
        // The company still shows, but without its label, and the contact card is gone.
        assertTrue(texts.contains("North Teaching Hospital"));
        assertFalse(texts.contains("Company: North Teaching Hospital"));
        assertFalse(texts.contains("E-mail: maria.okafor@example.org"));
        assertEquals(View.GONE, page().findViewById(R.id.speaker_detail_info_cv).getVisibility());
    }

    @Test
    public void refreshRebuildsTheSpeakersAgendaLinksAndKeepsTheEventsAgenda() throws Exception {
        // the agenda was synced earlier, on its page
        open("Agenda");
        host.openDrawerItem(hub, "Speakers");
        // Opened before the refresh, so the same adapter counts the event's agenda rows before and
        // after it.
        AgendaDBAdapter agendaDB = new AgendaDBAdapter(host.app).open();
        tap(R.id.speaker_recycle_view, 2, R.id.speaker_cv);
        tab(1);
        assertTrue(texts().contains("Registration and coffee"));
        // The event has 5 agenda rows; after the speakers refresh the count must still be 5.
        assertEquals(5, count(agendaDB.getAgendaEventRowByEventId("101")));

        // the speaker no longer speaks at the plenary, and has a new surname
        JSONObject okafor = backend.store().getJSONArray("speakers").getJSONObject(0);
        okafor.remove("Agenda");
        okafor.getJSONObject("SpeakerDetail").put("last_name", "Okafor-Smith");
        hub.getFragmentManager().popBackStackImmediate();
        pull(R.id.speaker_list_swipe_refresh);
        assertTrue(texts().contains("Prof Maria Okafor-Smith"));
        tap(R.id.speaker_recycle_view, 2, R.id.speaker_cv);
        tab(1);
        assertFalse(texts().contains("Registration and coffee"));
        assertEquals(5, count(agendaDB.getAgendaEventRowByEventId("101")));
        agendaDB.close();
    }

    @Test
    public void abstractsOfTheEventAreListedFilteredAndSearched() {
        open("Abstracts");
        // Each card gives title, authors (or - when there are none), then the theme, topic and
        // type pairs.
        assertEquals(Arrays.asList(
                "Aspirin timing and pre-eclampsia risk", "Prof Maria Okafor, Ken Ito, Dr Priya Nair",
                "Theme:", "Obstetrics", "Topic:", "Hypertension", "Type:", "Oral",
                "Fetal growth charts in twins", "Ola Berg", "Theme:", "Obstetrics", "Topic:", "Fetal Medicine", "Type:", "Poster",
                "Robotic hysterectomy outcomes", "-", "Theme:", "Gynaecology", "Topic:", "Surgery", "Type:", "Oral",
                "\"Watchful waiting\" for ovarian cysts", "Dr Lena Vogel", "Theme:", "Gynaecology", "Topic:", "Benign Gynaecology", "Type:", "Poster"),
                texts());

        filter(2, -1, 2, -1);   // Gynaecology, Poster
        assertEquals("\"Watchful waiting\" for ovarian cysts", texts().get(0));
        // 8 texts means one card is left.
        assertEquals(8, texts().size());

        search("vogel");
        // The search works inside the applied filter and leaves the same single card.
        assertEquals("\"Watchful waiting\" for ovarian cysts", texts().get(0));
        assertEquals(8, texts().size());
        tap(R.id.abstract_fast_scroll_recycle_view, 0, R.id.abstract_cv);
        assertTrue(texts().contains("Theme: Gynaecology"));
        hub.getFragmentManager().popBackStackImmediate();
        host.settle();
        search("nothing like this");
        assertEquals(0, ((RecyclerView) page().findViewById(R.id.abstract_fast_scroll_recycle_view)).getAdapter().getItemCount());
        // left through the drawer while searching: the next page's search starts afresh
        host.openDrawerItem(hub, "Match making");
        search("nordic");
        // The match making page's own search finds one attendee.
        assertEquals(1, ((RecyclerView) page().findViewById(R.id.match_making_2_recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void filterTopicsFollowTheThemeAndDatesDropUndatedAbstracts() {
        open("Abstracts");
        page().findViewById(R.id.button_filter_abstract).performClick();
        host.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner topics = (Spinner) dialog.findViewById(R.id.abstract_filter_topic_title_spinner);
        // Before a theme is chosen, the topic spinner lists 5 entries.
        assertEquals(5, topics.getAdapter().getCount());
        topics.setSelection(4);     // the last topic, then a theme with fewer: the topics start afresh
        host.settle();
        ((Spinner) dialog.findViewById(R.id.abstract_filter_theme_title_spinner)).setSelection(2);
        host.settle();
        // Choosing a theme with fewer topics resets the topic to Show All and leaves 3 entries, so
        // a topic picked earlier cannot stay selected.
        assertEquals("Show All", topics.getSelectedItem());
        assertEquals(Arrays.asList("Show All", "Benign Gynaecology", "Surgery"),
                Arrays.asList(topics.getAdapter().getItem(0), topics.getAdapter().getItem(1), topics.getAdapter().getItem(2)));
        assertEquals(3, topics.getAdapter().getCount());
        // Cancels, so this dialog's choices are not applied to the list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        filter(0, -1, -1, 2);   // every theme, the second day
        // On the second day only the twins and ovarian cyst abstracts remain; abstracts without a
        // date are left out.
        List<String> texts = texts();
        assertTrue(texts.contains("Fetal growth charts in twins"));
        assertTrue(texts.contains("\"Watchful waiting\" for ovarian cysts"));
        assertFalse(texts.contains("Robotic hysterectomy outcomes"));
        assertFalse(texts.contains("Aspirin timing and pre-eclampsia risk"));

        filter(1, -1, 1, -1);   // Obstetrics, Oral on the second day: none
        // No abstract matches, so the page shows its empty message formatted with the word
        // Abstracts.
        assertTrue(texts().contains(hub.getString(R.string.empty_general_message, "Abstracts")));
    }

    @Test
    public void abstractDetailShowsTheDetailAuthorsAndContent() throws Exception {
        open("Abstracts");
        // Position 0 is the aspirin abstract, which has times, authors and content.
        tap(R.id.abstract_fast_scroll_recycle_view, 0, R.id.abstract_cv);
        List<String> texts = texts();
        assertTrue(texts.containsAll(Arrays.asList("Aspirin timing and pre-eclampsia risk", "Theme: Obstetrics", "Topic: Hypertension",
                "Code: OP-01", "Keywords: aspirin, prevention", "Presentation equipment needed: Yes",
                "Start: 01/05/2030 13:00", "End: 01/05/2030 13:15", "Venue: Hall A", "Poster")));

        page().findViewById(R.id.abstract_detail_add_itinerary).performClick();
        assertEquals(hub.getString(R.string.abstract_added_to_itinerary), ShadowToast.getTextOfLatestToast());
        // Adding to the itinerary stores a row for attendee 5001 and abstract 951.
        assertEquals(1, count(new ItineraryDBAdapter2(host.app).open().getAbstractByAttendeeIdAbstractId("5001", "951")));
        page().findViewById(R.id.abstract_rate_star_5).performClick();
        host.settle();
        assertEquals("abstract", lastRating().getString("type"));
        assertEquals("5", lastRating().getString("ratingSubmitValue"));

        tab(1);
        texts = texts();
        // Compares the slice from Main authors to the last institution line, inclusive, which is
        // why one is added to its index. The starred numbers match each author to an institution.
        assertEquals(Arrays.asList("Main authors", "Prof Maria Okafor *1 ", "Co-authors", "Ken Ito *2  *1 ",
                "Presenting authors", "Dr Priya Nair *2 ", "Institutions",
                "Maternal Medicine /North Teaching Hospital /UK *1", " /Osaka University /Japan *2"),
                texts.subList(texts.indexOf("Main authors"), texts.indexOf(" /Osaka University /Japan *2") + 1));

        tab(2);
        WebView content = (WebView) page().findViewById(R.id.abstract_detail_content_wv);
        // Reads the HTML the WebView was last given through loadDataWithBaseURL, wrapped in a grey
        // div.
        assertEquals("<div style=\"color:#848484\"><b>Aim</b><p>To compare bedtime and morning dosing.</p><b>Results</b><p>Bedtime dosing lowered the risk.</p></div>",
                shadowOf(content).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void abstractWithoutTimesAuthorsOrContentHidesThoseParts() {
        open("Abstracts");
        // Position 2 is the robotic hysterectomy abstract, which has no authors; its itinerary
        // action, times, attachments, author lists and content all stay hidden.
        tap(R.id.abstract_fast_scroll_recycle_view, 2, R.id.abstract_cv);
        View detail = page();
        assertEquals(View.GONE, detail.findViewById(R.id.abstract_detail_add_itinerary).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.abstract_detail_start_time_tv).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.abstract_detail_attachment_card_view).getVisibility());
        tab(1);
        assertEquals(View.GONE, page().findViewById(R.id.abstract_detail_main_author_list_view).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.abstract_detail_presenting_author_tv).getVisibility());
        tab(2);
        assertEquals(View.GONE, page().findViewById(R.id.abstract_detail_content_wv).getVisibility());
    }
}
