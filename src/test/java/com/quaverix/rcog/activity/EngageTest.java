/*
 * Robolectric tests, drawn with native graphics on a 360 by 640 dp xhdpi screen, for the event's
 * engagement pages: polls, live session questions and engagement surveys. Each test starts a
 * Backend, signs in through Host and reaches a page from the drawer. The helpers then find views
 * in the fragment held by the event detail container, tap them by text, tag or list position, and
 * call host.settle() or host.pass() after actions. Backend data is read and changed through store,
 * a JSONObject the tests edit in place and expect the app to see on its next load or poll, so
 * setup such as answered must run before the page that reads it is opened. Answer views carry tags
 * of the form questionId_optionIndex, with -1 or other for an option's free-text field.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import chong.weechien.com.basicgraph.Bar;
import chong.weechien.com.basicgraph.BarGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EngageTest {

    Backend backend;
    Host host;
    /**
     * The backend's data as a live JSON object; tests add polls, answers and status changes here
     * rather than through the app.
     */
    JSONObject store;
    Activity hub;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        host = new Host(backend.url());
        store = backend.store();
        hub = host.openEvent("ann.lee@example.org", "demo1234", 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    View page() {
        // Looked up afresh on each call because navigation replaces the fragment in the container.
        return hub.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container).getView();
    }

    //taps the row or card that shows the text
    void tapText(String text) {
        // Takes the first view in the window whose text matches, then climbs ancestors until one
        // is clickable or is a direct child of a ListView. Such rows are not clickable themselves,
        // so they go through performItemClick with their position, which runs the list's item
        // listener.
        ArrayList<View> found = new ArrayList<>();
        hub.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            ((ListView) view.getParent()).performItemClick(view, ((ListView) view.getParent()).getPositionForView(view), 0);
        }
        host.settle();
    }

    //session 601 from the drawer's agenda, on its second day, then the session's Q&A tab
    void openQuestions() {
        host.openDrawerItem(hub, "Agenda");
        ((TabLayout) page().findViewById(R.id.agenda_fragment_tab_layout)).getTabAt(1).select();
        host.settle();
        tapText("Workshops, day 2");
        tapText("Trial results");
        detailTab(2);
    }

    //a tap on the session detail's tab: 0 detail, 1 speakers, 2 Q&A
    void detailTab(int position) {
        ((TabLayout) page().findViewById(R.id.tab_layout)).getTabAt(position).select();
        host.settle();
    }

    //the Q&A tab's list of questions
    View questions() {
        return page().findViewById(R.id.live_question_recycle_view);
    }

    void tapPoll(int position) {
        host.pass(100);
        // position is the adapter position in the list as currently shown, so after a search it
        // counts within the filtered rows; findViewHolderForAdapterPosition gives null for a row
        // that is not laid out, and host.pass(100) runs before the lookup.
        RecyclerView list = (RecyclerView) page().findViewById(R.id.polling_recycle_view);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.polling_cv).performClick();
        host.settle();
    }

    void back() {
        // Pops the fragment back stack synchronously, then settles.
        hub.getFragmentManager().popBackStackImmediate();
        host.settle();
    }

    void tap(String tag) {
        // Tags such as 401_2 name poll 401's option at index 2.
        page().findViewWithTag(tag).performClick();
    }

    void type(String tag, String text) {
        ((EditText) page().findViewWithTag(tag)).setText(text);
    }

    //the pull gesture ends in an animation the host does not run; its end calls the listener
    void pullToRefresh(int swipeId) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(page().findViewById(swipeId), "mListener")).onRefresh();
        host.settle();
        host.pass(100);
    }

    /**
     * Renders the drawable into a 100 by 100 ARGB bitmap and samples the pixel at x 50, y 8,
     * giving a packed ARGB int comparable with a colour resource; a drawable transparent there
     * gives 0.
     */
    static int colourOf(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 8);
    }

    String bars() {
        StringBuilder bars = new StringBuilder();
        for (Bar bar : ExhibitorTest.find(page(), BarGraph.class).getBars()) {
            // Each bar becomes name=value with the value truncated to int and a space after every
            // entry, so three bars read like "Great=2 Fine=1 Poor=0 " with a trailing space.
            bars.append(bar.getName()).append('=').append((int) bar.getValue()).append(' ');
        }
        return bars.toString();
    }

    /**
     * engagement and survey are zero-based group and child indexes. The group is expanded first so
     * its child rows are in the flat list. The packed child position is turned into a flat
     * position and clicked with a null view.
     */
    void tapSurvey(int engagement, int survey) {
        host.pass(100);
        ExpandableListView list = (ExpandableListView) page().findViewById(R.id.exhibitor_expandable_listview);
        list.expandGroup(engagement);
        host.pass(100);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(engagement, survey)), 0);
        host.settle();
    }

    void answered(String questionId, String answers) throws Exception {
        // Writes user 5001's answer to a question straight into the store, parsed from JSON such
        // as {"1":"Clinician"}; pages opened afterwards treat that question as answered.
        store.getJSONObject("engagement_answers").getJSONObject("5001").put(questionId, new JSONObject(answers));
    }

    @Test
    public void pollingListShowsTheVisiblePollsInOrderSearchesAndRefreshes() throws Exception {
        host.openDrawerItem(hub, "Polling");

        // All five visible polls are expected in this order.
        assertEquals(Arrays.asList("Best keynote of day one", "Topics for day two", "Board members' vote", "Private", "Venue rating"),
                Host.visibleTexts(page()));
        RecyclerView list = (RecyclerView) page().findViewById(R.id.polling_recycle_view);
        // The first row's icon must be drawn green and the fourth row's, the private poll, red.
        assertEquals(hub.getResources().getColor(R.color.forest_green), colourOf(((ImageView) list.getChildAt(0).findViewById(R.id.polling_image)).getDrawable()));
        assertEquals(hub.getResources().getColor(R.color.red), colourOf(((ImageView) list.getChildAt(3).findViewById(R.id.polling_image)).getDrawable()));

        // The upper-case search keeps the two titles containing lower-case day, so matching is
        // expected to ignore case.
        SpeakerAbstractTest.search(host, hub, "DAY");
        host.pass(100);
        assertEquals(Arrays.asList("Best keynote of day one", "Topics for day two"), Host.visibleTexts(page()));
        // Position 1 here is the second filtered row.
        tapPoll(1);
        assertEquals("Which topics should day two cover?", Host.visibleTexts(page()).get(0));

        back();
        // A new visible open poll with order "0" is added to the store; after the refresh it is
        // expected at the top of the list.
        store.getJSONArray("polls").put(new JSONObject().put("id", "406").put("event_id", "101").put("title", "Closing quiz")
                .put("is_visible", "true").put("status", "open").put("order", "0").put("access_code", JSONObject.NULL));
        pullToRefresh(R.id.polling_swipe_refresh_view);
        assertEquals("Closing quiz", Host.visibleTexts(page()).get(0));
    }

    @Test
    public void aPrivatePollOpensOnlyWithItsAccessCode() {
        host.openDrawerItem(hub, "Polling");
        tapPoll(2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(Host.visibleTexts(dialog.getWindow().getDecorView()).contains("This poll is private. Please enter its access code."));

        ((EditText) dialog.findViewById(R.id.forget_pwd_edit_text)).setText("b0ard7");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("The access code is wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(Host.visibleTexts(page()).contains("Private"));

        ((EditText) dialog.findViewById(R.id.forget_pwd_edit_text)).setText("B0ARD7");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(dialog.isShowing());
        // With the matching code the dialog closes and the poll's question and options show.
        assertEquals(Arrays.asList("Approve the new by-laws?", "Yes", "No"), Host.visibleTexts(page()));
    }

    @Test
    public void answersAPollAndSeesItsResultCountedWithOtherAttendeesAnswers() throws Exception {
        host.openDrawerItem(hub, "Polling");
        tapPoll(0);
        assertEquals(Arrays.asList("Which keynote did you like best?", "Heart health", "Digital care", "Other"), Host.visibleTexts(page()));
        // Poll 401 starts unanswered, so the result button is hidden.
        assertEquals(View.GONE, page().findViewById(R.id.polling_detail_get_result_answer_button).getVisibility());

        tap("401_2");
        // Option index 2 is the Other choice; its free-text field has tag 401_-1.
        type("401_-1", "Robotics panel");
        page().findViewById(R.id.polling_detail_submit_answer_button).performClick();
        host.settle();
        assertEquals("submit success", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.visibleTexts(page()).contains("Venue rating"));
        JSONArray answers = store.getJSONArray("poll_answers");
        // The newest poll_answers entry holds the chosen option flagged as other, the typed text
        // and the signed-in attendee 5001.
        assertEquals("{\"option_id\":\"13\",\"option_is_others\":\"1\",\"option_value\":\"Robotics panel\",\"polling_id\":\"401\",\"attendee_id\":\"5001\"}",
                answers.getJSONObject(answers.length() - 1).toString());

        tapPoll(0);
        // Reopening shows the saved choice checked.
        assertTrue(((RadioButton) page().findViewWithTag("401_2")).isChecked());
        page().findViewById(R.id.polling_detail_get_result_answer_button).performClick();
        host.settle();
        host.pass(100);
        // Counts include answers already in the store, so Other reaches 2 with this one.
        assertEquals("Heart health=0 Digital care=1 Other=2 ", bars());
        Host.screenshot(hub, new File("target/engage-poll-result.png"));
    }

    @Test
    public void aCheckBoxPollSendsEachTickedOptionAndAClosedPollOnlyShowsItsResult() throws Exception {
        host.openDrawerItem(hub, "Polling");
        tapPoll(1);
        tap("402_0");
        tap("402_3");
        // Ticking option index 3 reveals the free-text field 402_-1.
        assertEquals(View.VISIBLE, page().findViewWithTag("402_-1").getVisibility());
        type("402_-1", "Nutrition");
        page().findViewById(R.id.polling_detail_submit_answer_button).performClick();
        host.settle();

        tapPoll(1);
        page().findViewById(R.id.polling_detail_get_result_answer_button).performClick();
        host.settle();
        // Results show as name and count pairs; the sublist skips the page's first five texts.
        assertEquals(Arrays.asList("Prevention", "2", "Imaging", "1", "Rehabilitation", "0", "Something else", "1"),
                Host.visibleTexts(page()).subList(5, 13));

        back();
        // The poll at position 3 is closed: submit and options are disabled and the stored choice
        // shows checked, but its result can still be opened.
        tapPoll(3);
        assertFalse(page().findViewById(R.id.polling_detail_submit_answer_button).isEnabled());
        assertFalse(page().findViewWithTag("404_1").isEnabled());
        assertTrue(((RadioButton) page().findViewWithTag("404_0")).isChecked());
        page().findViewById(R.id.polling_detail_get_result_answer_button).performClick();
        host.settle();
        assertEquals("Great=2 Fine=1 Poor=0 ", bars());
    }

    @Test
    public void liveQuestionsAreListedAskedAnonymouslyAndShownOnceApproved() throws Exception {
        openQuestions();
        // Each question shows four texts: body, asker or Anonymous, time and vote count.
        assertEquals(Arrays.asList("How large was the trial?", "Anonymous", "01/05/2030 10:12", "2",
                "Will the slides be shared?", "Mr Ben Okafor", "01/05/2030 10:05", "1"), Host.visibleTexts(questions()));

        page().findViewById(R.id.live_question_ask_question_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.question_data_edit_text)).setText("Any side effects?");
        ((CheckBox) dialog.findViewById(R.id.question_ask_as_anonymous_check)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(hub.getString(R.string.live_question_waiting_approval), ShadowToast.getTextOfLatestToast());
        // The new question is the store's fifth entry, pending and marked anonymous; the list
        // still shows only the two approved questions, eight texts.
        JSONObject asked = store.getJSONArray("questions").getJSONObject(4);
        assertEquals("Any side effects?/pending/yes", asked.getString("question") + "/" + asked.getString("status") + "/" + asked.getString("ask_as_anonymous"));
        assertEquals(8, Host.visibleTexts(questions()).size());

        asked.put("status", "approved");
        // Approved in the store, then 10 s pass with no user action; the list is expected to pick
        // it up by itself.
        host.pass(10000);
        assertEquals(Arrays.asList("Any side effects?", "Anonymous"), Host.visibleTexts(questions()).subList(8, 10));

        back();
        openQuestions();
        page().findViewById(R.id.live_question_ask_question_button).performClick();
        // After reopening, the ask dialog keeps the anonymous box ticked as last used.
        assertTrue(((CheckBox) ShadowAlertDialog.getLatestDialog().findViewById(R.id.question_ask_as_anonymous_check)).isChecked());
    }

    @Test
    public void aVoteTogglesAndTheQuestionsKeepUpdatingAfterThePageWasAway() throws Exception {
        openQuestions();
        // Adapter position 1 is the slides question, which is store index 0.
        View slides = ((RecyclerView) questions()).findViewHolderForAdapterPosition(1).itemView;

        slides.findViewById(R.id.vote_icon).performClick();
        host.settle();
        // One vote gives count 2, a true result tag on the icon and 5001 appended to the voters
        // array; the second click undoes all three.
        assertEquals("2 true [\"5102\",\"5001\"]", Host.visibleTexts(slides).get(3) + " " + slides.findViewById(R.id.vote_icon).getTag(R.id.TAG_QUESTION_RESULT)
                + " " + store.getJSONArray("questions").getJSONObject(0).getJSONArray("voters"));
        slides.findViewById(R.id.vote_icon).performClick();
        host.settle();
        assertEquals("1 false [\"5102\"]", Host.visibleTexts(slides).get(3) + " " + slides.findViewById(R.id.vote_icon).getTag(R.id.TAG_QUESTION_RESULT)
                + " " + store.getJSONArray("questions").getJSONObject(0).getJSONArray("voters"));

        // Switching to the detail tab and back must not stop the updates: approving store question
        // 2 and passing 10 s puts it at the top.
        detailTab(0);
        detailTab(2);
        assertEquals("How large was the trial?", Host.visibleTexts(questions()).get(0));
        store.getJSONArray("questions").getJSONObject(2).put("status", "approved");
        host.pass(10000);
        assertEquals("Unrelated remark", Host.visibleTexts(questions()).get(0));
    }

    @Test
    public void anEngagementSurveyShowsEachQuestionTypeAndIsSubmitted() throws Exception {
        host.openDrawerItem(hub, "Engagement");
        tapSurvey(1, 0);
        // The first survey of engagement 1 is already finished, so only a toast appears.
        assertEquals("You have already finished this task", ShadowToast.getTextOfLatestToast());

        tapSurvey(0, 0);
        // Asterisks mark compulsory questions.
        assertEquals(Arrays.asList("Your work", "Your role *", "Clinician", "Researcher", "Your fields *", "Cardiology", "Oncology", "Other",
                "How did you hear of us?", "A colleague", "Other", "Days you attend", "1 May", "2 May", "Your hospital *",
                "What do you hope to learn?", "Pick a badge", "Blue badge", "Green badge"), Host.visibleTexts(page()));
        page().findViewById(R.id.button_survey_send).performClick();
        assertEquals("Please answer all the compulsory questions", ShadowToast.getTextOfLatestToast());

        tap("7112_0");
        tap("7113_0");
        tap("7113_2");
        assertEquals(View.VISIBLE, page().findViewWithTag("7113_other").getVisibility());
        type("7113_other", "Neurology");
        tap("7118_1");
        page().findViewById(R.id.button_survey_send).performClick();
        host.settle();
        // Your hospital, 7116, is still empty, so the send is refused and nothing of the survey
        // reaches the store.
        assertEquals("Please answer all the compulsory questions", ShadowToast.getTextOfLatestToast());
        assertFalse(store.getJSONObject("engagement_answers").optString("5001").contains("7112"));
        type("7116", "City Hospital");
        page().findViewById(R.id.button_survey_send).performClick();
        host.settle();

        assertEquals("Thank you, the survey was submitted", ShadowToast.getTextOfLatestToast());
        // Answers are stored per question id with 1-based keys for the chosen options; the typed
        // text takes the place of the Other option.
        assertEquals("{\"7211\":{\"1\":\"Yes\"},\"7112\":{\"1\":\"Clinician\"},\"7113\":{\"1\":\"Cardiology\",\"2\":\"Neurology\"},"
                + "\"7116\":{\"1\":\"City Hospital\"},\"7118\":{\"1\":\"Blue badge\"}}", store.getJSONObject("engagement_answers").getString("5001"));
        tapSurvey(0, 0);
        assertEquals("You have already finished this task", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScannedBoothCodeAnswersTheTextImageBlock() throws Exception {
        // The first survey's compulsory answers are preset before the drawer is opened.
        answered("7112", "{\"1\":\"Clinician\"}");
        answered("7113", "{\"1\":\"Oncology\"}");
        answered("7116", "{\"1\":\"City Hospital\"}");
        host.openDrawerItem(hub, "Engagement");
        tapSurvey(0, 1);
        assertEquals(Arrays.asList("Visit these booths *", "Booth A12", "Booth B03", "Booth C07"), Host.visibleTexts(page()));
        // There is no send button; a scan answers the block directly.
        assertEquals(View.GONE, page().findViewById(R.id.button_survey_send).getVisibility());

        ((View) page().findViewWithTag("7121_1")).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(ScanBarCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(hub).receiveResult(scan.intent, CommonStatusCodes.SUCCESS, new Intent().putExtra("barcode", barcode("Booth A12")));
        host.settle();
        assertEquals("Not match", ShadowToast.getTextOfLatestToast());
        assertFalse(store.getJSONObject("engagement_answers").getJSONObject("5001").has("7121"));

        ((View) page().findViewWithTag("7121_1")).performClick();
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, CommonStatusCodes.SUCCESS,
                new Intent().putExtra("barcode", barcode("Booth B03")));
        host.settle();
        assertEquals("Thank you, the survey was submitted", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"1\":\"Booth B03\"}", store.getJSONObject("engagement_answers").getJSONObject("5001").getString("7121"));

        tapSurvey(0, 1);
        // Empties the queue of activities started earlier so the last check sees only new starts.
        while (shadowOf(hub).getNextStartedActivityForResult() != null) {
            // what was started before
        }
        ((View) page().findViewWithTag("7121_1")).performClick();
        assertEquals("You have already finished this task", ShadowToast.getTextOfLatestToast());
        // Once finished, tapping the block gives a toast and starts no scan.
        assertNull(shadowOf(hub).getNextStartedActivityForResult());
    }

    static Barcode barcode(String text) throws Exception {
        Barcode barcode = new Barcode();
        // The booth text is Base64-encoded from UTF-8 without line breaks, the form the scanned
        // value is given in.
        barcode.displayValue = Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        return barcode;
    }

    @Test
    public void aSurveyOpensOnlyOnceAllItsDependenciesAreFinished() throws Exception {
        host.openDrawerItem(hub, "Engagement");
        // The back stack depth before the tap; a refused survey must not add a page.
        int pages = hub.getFragmentManager().getBackStackEntryCount();
        tapSurvey(0, 2);
        assertEquals("please finish this survey first: Booth hunt", ShadowToast.getTextOfLatestToast());
        assertEquals(pages, hub.getFragmentManager().getBackStackEntryCount());

        // With the first survey answered the third is still refused, since the booth survey is
        // also required.
        answered("7112", "{\"1\":\"Clinician\"}");
        answered("7113", "{\"1\":\"Oncology\"}");
        answered("7116", "{\"1\":\"City Hospital\"}");
        // The drawer item is opened again after each store change, before the tap.
        host.openDrawerItem(hub, "Engagement");
        tapSurvey(0, 2);
        assertEquals("please finish this survey first: Booth hunt", ShadowToast.getTextOfLatestToast());
        assertEquals(pages, hub.getFragmentManager().getBackStackEntryCount());

        answered("7121", "{\"1\":\"Booth A12\"}");
        host.openDrawerItem(hub, "Engagement");
        tapSurvey(0, 2);
        // Once the booth answer is stored too, the survey opens and adds one back stack entry.
        assertEquals(pages + 1, hub.getFragmentManager().getBackStackEntryCount());
        assertEquals(Arrays.asList("One word for the congress *"), Host.visibleTexts(page()).subList(0, 1));
    }
}
