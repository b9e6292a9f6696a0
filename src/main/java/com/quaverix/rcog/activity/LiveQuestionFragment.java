/*
 * Shows the live questions of a session in a list, lets the attendee post a new question and
 * reflects vote results. Each request goes out as an intent to HttpRequestService, and each reply
 * comes back as a local broadcast that the inner ResponseReceiver handles while the fragment is
 * resumed. A question list is parsed, sorted and bound to a new LiveQuestionAdapter; a vote result
 * flips the icon and count of one row; a successful post triggers a fresh fetch. The list is
 * requested when the view is created, on swipe-to-refresh and every ten seconds while the view
 * exists. An EventDBAdapter, opened in onCreate and closed in onDestroy, keeps the attendee's
 * ask-as-anonymous choice for the event.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * live question fragment, showing live question from attendee
 *
 */
public class LiveQuestionFragment extends Fragment
{
    /**
     * Bundle key under which a saved LayoutManagerType is looked up in onCreateView.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Picks which RecyclerView layout manager setRecyclerViewLayoutManager builds; onCreateView
     * uses linear unless a saved type is restored.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Static, so it holds the list from the latest broadcast handled by any instance.
     * ResponseReceiver assigns a new empty list at the start of every broadcast, whatever its
     * action.
     */
    private static ArrayList<LocalVariable.questionObj> questionObjs;
    protected RecyclerView liveQuestionrRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Static, and replaced with a new adapter on every question-list reply.
     */
    private static LiveQuestionAdapter mAdapter;
    protected ActionButton askQuestionButton;

    /**
     * One receiver instance is registered against all three filters below, and its action string
     * decides which branch runs.
     */
    ResponseReceiver mResponseReceiver;
    IntentFilter getQeustionIntentFilter;
    IntentFilter postQuestionIntentFilter;
    IntentFilter voteQiestionIntentFIlter;

    private Context mContext;
    /**
     * Public and static, set from the fragment arguments in onCreate and sent as attendee_id with
     * every fetch and post.
     */
    public static String selectedEventAttendeeId;

    private String selectedId;
    String selectedType;
    String selectedEventId;
    EventDBAdapter eventDB;

    private boolean userSelect=false;


    /**
     * Set when the first list reply is empty while the fragment is not visible to the user;
     * setUserVisibleHint then opens the ask dialog once the fragment becomes visible.
     */
    private boolean isShowPopUp = false;
    private int count = 0;

    protected SwipeRefreshLayout liveQuestionSwipeRefreshLayout;
    protected ProgressBar circularProgressView;
    protected TextView empty_question_list_textView;

    final int menuSelectedPos =1;
    final String statusApproved = "approved";
    final String isSelected = "yes";
    final String isNotSelected = "no";
    /**
     * Holds "yes" or "no". It is loaded from the event row in openDB, sets the checkbox default in
     * the ask dialog and is sent as ask_as_anonymous with a post.
     */
    String askAsAnonymousSelection = "no";
    /**
     * Stays -1 when openDB finds no row for the event; storeAnonymousSelection then writes nothing
     * and leaves the field unchanged.
     */
    long selectedRowId = -1;
    private Tracker mTracker;
    Handler refreshHandler;
    Runnable refreshRunnable;
    /**
     * True only until the periodic refresh runs with network or the ask dialog is opened; while
     * true, an empty reply opens the ask dialog.
     */
    boolean isFirstTime;

    //default constructor
    public LiveQuestionFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // This context serves for toasts, the database, local broadcasts and starting the request
        // service.
        mContext = getActivity().getBaseContext();
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The arguments bundle must be set before this fragment is created, or the getString calls
        // below throw.
        Bundle args = this.getArguments();
        selectedId = args.getString("com.quaverix.event.selectedSessionId");
        selectedType = args.getString("type");
        selectedEventAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        this.selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        isFirstTime = true;

        getQeustionIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_QUESTION");
        postQuestionIntentFilter = new IntentFilter("quaverix.com.miceapp.POST_QUESTION");
        voteQiestionIntentFIlter = new IntentFilter("quaverix.com.miceapp.VOTE_QUESTION");
        mResponseReceiver = new ResponseReceiver();
        // Must come after mContext and selectedEventId are assigned, because openDB builds the
        // adapter from the context and queries by the event id.
        openDB();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.live_question_fragment, container, false);
        empty_question_list_textView = (TextView)rootView.findViewById(R.id.empty_question_list_tv);
        empty_question_list_textView.setVisibility(View.GONE);
        liveQuestionSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.live_question_swipe_refresh);
        liveQuestionSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green,
                R.color.blue, R.color.orange);
        // A pull with network shows the spinner and requests the list; the spinner is stopped by
        // onRefreshComplete when the reply arrives. Without network it is stopped at once and a
        // toast is shown.
        liveQuestionSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    liveQuestionSwipeRefreshLayout.setRefreshing(true);
                    empty_question_list_textView.setVisibility(View.GONE);
                    requestQuestion();
                }else {
                    //no network, return directly
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

            }
        });
        liveQuestionSwipeRefreshLayout.setEnabled(true);
        liveQuestionrRecyclerView = (RecyclerView)rootView.findViewById(R.id.live_question_recycle_view);
        liveQuestionrRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Negative dy means the content moved toward the top, so the ask button is shown;
                // positive dy hides it, and dy of zero leaves it as it is.
                if (dy < 0) {
                    // It is scrolling up
                    askQuestionButton.show();
                } else if (dy > 0) {
                    // It is scrolling down
                    askQuestionButton.hide();
                }
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        // A saved bundle may hold the previous layout type; if it holds none, the null check below
        // falls back to linear.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // First fetch. Its reply keeps isFirstTime true, so an empty list here triggers the ask
        // dialog.
        requestQuestion();

        circularProgressView = (ProgressBar)rootView.findViewById(R.id.live_question_progress_view);
        // The shared theme color is stored as text, with the literal "null" meaning none; any
        // other value goes through Color.parseColor and must be a color string it accepts.
        if(!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), android.graphics.PorterDuff.Mode.SRC_IN);
        }else{
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        askQuestionButton = (ActionButton)rootView.findViewById(R.id.live_question_ask_question_button);
        askQuestionButton.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_blue_500));
        askQuestionButton.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        askQuestionButton.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.add_new_time_slot));
        askQuestionButton.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        askQuestionButton.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        askQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAskQuestionDialog();
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops the ten-second refresh loop posted in onViewCreated, so no fetch is started after
        // the view is gone.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onViewCreated(View view,@Nullable  Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        refreshHandler = new Handler();
        // Clears isFirstTime only when a fetch is actually attempted, so the empty-list dialog
        // appears only for replies to earlier requests.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    isFirstTime = false;
                    requestQuestion();
                }
                // Reschedules itself every 10000 ms whether or not the network was available,
                // until onDestroyView removes it.
                refreshHandler.postDelayed(this, 10000);
            }
        };
        refreshHandler.postDelayed(refreshRunnable, 10000);
    }



    private void showAskQuestionDialog(){
        // Cleared so that later list replies, including the one after this post, do not open the
        // dialog again.
        isFirstTime = false;
        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_question_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        final EditText questionData = (EditText)promptsView.findViewById(R.id.question_data_edit_text);
        final CheckBox askAsAnonymous = (CheckBox)promptsView.findViewById(R.id.question_ask_as_anonymous_check);
        // The checkbox starts from the remembered choice; any value other than "yes" leaves it
        // unchecked.
        if (askAsAnonymousSelection.equals("yes")) {
            askAsAnonymous.setChecked(true);
        }else{
            askAsAnonymous.setChecked(false);
        }
        // Not cancelable, so the dialog closes only through OK or Cancel.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Stored first because postQuestion sends the
                                // askAsAnonymousSelection field, which this call updates when an
                                // event row exists.
                                storeAnonymousSelection(askAsAnonymous.isChecked());
                                postQuestion(questionData.getText().toString(),askAsAnonymousSelection);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void openDB(){
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        // Column 33 of the matched row is read as the stored anonymous choice and column 0 as the
        // row id used for later updates. Only the first matching row is read, and with no match
        // both fields keep their defaults.
        Cursor cursor = eventDB.getRowByEventId(selectedEventId);
        if(cursor.moveToFirst()){
            askAsAnonymousSelection = cursor.getString(33);
            selectedRowId = cursor.getLong(0);
        }
        cursor.close();
    }


    private void closeDB(){
        eventDB.close();
    }


    /**
     * Keeps the scroll position when the layout manager is swapped. The cast holds for both types
     * because GridLayoutManager extends LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (liveQuestionrRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) liveQuestionrRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Also records the chosen type in mCurrentLayoutManagerType; any value other than grid
        // gives a linear list.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        liveQuestionrRecyclerView.setLayoutManager(mLayoutManager);
        liveQuestionrRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.menu_live_question_page_itinerary, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        // Hides the edit action while the navigation drawer held in EventDetailActivity's static
        // fields is open.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_edit).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        item.getItemId();
        return true;
    }

    /**
     * Persists the choice as "yes" or "no" in the event row and mirrors it in
     * askAsAnonymousSelection, but only when openDB found a row.
     */
    private void storeAnonymousSelection(boolean selection){
        if(selectedRowId!=-1) {
            if (selection) {
                eventDB.updateQuestionAnonymousSelection(selectedRowId, "yes");
                this.askAsAnonymousSelection = "yes";
            } else {
                eventDB.updateQuestionAnonymousSelection(selectedRowId, "no");
                this.askAsAnonymousSelection = "no";
            }
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // Registered on every resume, as onPause unregisters it. One receiver serves all three
        // actions, and a single unregisterReceiver call removes it from all of them.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getQeustionIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, postQuestionIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, voteQiestionIntentFIlter);
        // Reports a screen view each time the fragment resumes.
        mTracker.setScreenName("LiveQuestionFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        closeDB();
        // Unregistered here as well as in onPause. The database is closed here, so onCreate and
        // onDestroy bracket its use.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onPause(){
        super.onPause();
        // After this, broadcasts are not delivered to the fragment until the next onResume.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Consumes the deferred popup flag once, when the fragment becomes visible after an empty
        // first reply.
        if(isShowPopUp&&isVisibleToUser){
             isShowPopUp = false;
             showAskQuestionDialog();
        }
    }
    /**
     * Handles the three reply actions. Every reply carries its JSON under the same LOGIN_RESULT
     * extra, and each branch reads the "data" field.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            questionObjs = new ArrayList<LocalVariable.questionObj>();
            if (intent.getAction().equals("quaverix.com.miceapp.GET_QUESTION")) {
                JSONObject resultObject;
                // For a list reply, data is an array of question objects whose string fields are
                // copied into questionObj instances.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    resultObject = new JSONObject(result);
                    JSONArray dataArray = resultObject.getJSONArray("data");
                    // An empty array produces an empty list, which still goes through sorting,
                    // binding and the empty-text handling below.
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            String questionId = dataArray.getJSONObject(i).getString("questionID");
                            String questioner = dataArray.getJSONObject(i).getString("questioner");
                            String question = dataArray.getJSONObject(i).getString("question");
                            String status = dataArray.getJSONObject(i).getString("status");
                            String postTimestamp = dataArray.getJSONObject(i).getString("postTimestamp");
                            String numberOfVoter = dataArray.getJSONObject(i).getString("numberOfVoter");
                            String isVotedByAttendee = dataArray.getJSONObject(i).getString("isVotedByAttendee");
                            String salutation = dataArray.getJSONObject(i).getString("questioner_salutation");
                            String firstName = dataArray.getJSONObject(i).getString("questioner_first_name");
                            String middleName = dataArray.getJSONObject(i).getString("questioner_middle_name");
                            String lastName = dataArray.getJSONObject(i).getString("questioner_last_name");
                            String askAsAnonymous = dataArray.getJSONObject(i).getString("ask_as_anonymous");
                            questionObjs.add(new LocalVariable.questionObj(questionId, questioner, question, status,
                                    postTimestamp, numberOfVoter, isVotedByAttendee, salutation,
                                    firstName, middleName, lastName, askAsAnonymous));
                        }
                    }
                } catch (JSONException e) {
                    // If a field is missing part way through, the questions parsed before the bad
                    // entry are kept and still shown.
                    e.printStackTrace();
                }
                // The list is ordered by the CompareTime comparator built with true before a new
                // adapter, given selectedType, replaces the old one.
                Collections.sort(questionObjs, new LocalVariable.questionObj.CompareTime(true));
                mAdapter = new LiveQuestionAdapter(questionObjs, selectedType);
                liveQuestionrRecyclerView.setAdapter(mAdapter);
                // First reply with no questions: the empty text is shown, and the ask dialog opens
                // at once if the fragment is visible, or later through isShowPopUp. Later replies
                // only toggle the empty text and cancel any pending popup.
                if(isFirstTime){
                    if(questionObjs.size()==0){
                        empty_question_list_textView.setText(getResources().getString(R.string.empty_question_list));
                        empty_question_list_textView.setVisibility(View.VISIBLE);
                        if(!getUserVisibleHint()) {
                            isShowPopUp = true;
                        }else{
                            showAskQuestionDialog();
                        }
                    }else{
                        empty_question_list_textView.setVisibility(View.GONE);
                    }
                }else{
                    isShowPopUp = false;
                    if(questionObjs.size()==0){
                        empty_question_list_textView.setText(getResources().getString(R.string.empty_question_list));
                        empty_question_list_textView.setVisibility(View.VISIBLE);
                    }else{
                        empty_question_list_textView.setVisibility(View.GONE);
                    }
                }
                // Runs for every list reply, so both the pull spinner and the initial progress bar
                // are hidden even when parsing failed.
                onRefreshComplete();
            } else if (intent.getAction().equals("quaverix.com.miceapp.VOTE_QUESTION")) {
                // The row at LiveQuestionAdapter.pos is looked up; if it is not laid out, the
                // holder is null and nothing changes.
                RecyclerView.ViewHolder personalViewHolder2 = liveQuestionrRecyclerView.findViewHolderForAdapterPosition(LiveQuestionAdapter.pos);
                JSONObject resultObject;
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    resultObject = new JSONObject(result);
                    String resultData = resultObject.getString("data");
                    // Only a data value of "true" changes the row. The stored tag "true" or
                    // "false" on the icon decides whether the vote is removed or added.
                    if (resultData.equals("true") && personalViewHolder2 != null) {
                        List<LocalVariable.questionObj> votedQuestionObjs = ((LiveQuestionAdapter) liveQuestionrRecyclerView.getAdapter()).mList;
                        ImageView voteIcon = (ImageView) personalViewHolder2.itemView.findViewById(R.id.vote_icon);
                        TextView voteResult = (TextView) personalViewHolder2.itemView.findViewById(R.id.vote_count_text_tv);
                        // The count is read back from the shown text. For example, text "5" with
                        // tag "true" becomes 4 with the empty thumb and tag "false"; text "5" with
                        // tag "false" becomes 6 with the filled thumb.
                        int mVoteResult = Integer.parseInt(voteResult.getText().toString());
                        if (voteIcon.getTag(R.id.TAG_QUESTION_RESULT).toString().equals("true")) {
                            voteIcon.setImageResource(R.drawable.thumb_up);
                            voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "false");
                            mVoteResult--;
                            voteResult.setText(String.valueOf(mVoteResult));
                            // The same change is written into the adapter's list, so a rebound row
                            // shows the new state.
                            votedQuestionObjs.get(LiveQuestionAdapter.pos).isVotedByAttendee = "false";
                            votedQuestionObjs.get(LiveQuestionAdapter.pos).numberOfVoter = String.valueOf(mVoteResult);
                        } else {
                            voteIcon.setImageResource(R.drawable.thumb_up_filled);
                            voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "true");
                            mVoteResult++;
                            voteResult.setText(String.valueOf(mVoteResult));
                            votedQuestionObjs.get(LiveQuestionAdapter.pos).isVotedByAttendee = "true";
                            votedQuestionObjs.get(LiveQuestionAdapter.pos).numberOfVoter = String.valueOf(mVoteResult);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("quaverix.com.miceapp.POST_QUESTION")) {
                JSONObject resultObject;
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    resultObject = new JSONObject(result);
                    String data = resultObject.getString("data");
                    // A successful post refetches the list; isFirstTime was cleared when the
                    // dialog opened, so an empty result does not reopen it.
                    if (data.equals("true")) {
                        requestQuestion();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Ends both loading indicators: the pull-to-refresh spinner and the progress bar shown before
     * the first list.
     */
    private void onRefreshComplete(){
        liveQuestionSwipeRefreshLayout.setRefreshing(false);
        circularProgressView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when selectedType is null or there is no network; otherwise it asks the service
     * for the session's questions and relies on a GET_QUESTION broadcast for the result.
     */
    private void requestQuestion(){
        //request question from server
        if(selectedType != null) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent mQuestionRequestIntent = new Intent(mContext, HttpRequestService.class);
                mQuestionRequestIntent.setAction("com.quaverix.event.get_question_request");
                mQuestionRequestIntent.putExtra("com.quaverix.event.selectedSessionId", selectedId);
                mQuestionRequestIntent.putExtra("attendee_id", selectedEventAttendeeId);
                mQuestionRequestIntent.putExtra("type", selectedType);
                mContext.startService(mQuestionRequestIntent);
            }
        }
    }

    /**
     * Silent when selectedType is null; with no network it only shows a toast. On success the
     * service replies with POST_QUESTION.
     */
    private void postQuestion(String questionData, String askAsAnonymous){
        if(selectedType != null) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent mQuestionRequestIntent = new Intent(mContext, HttpRequestService.class);
                mQuestionRequestIntent.setAction("com.quaverix.event.post_question_request");
                mQuestionRequestIntent.putExtra("com.quaverix.event.selectedSessionId", selectedId);
                mQuestionRequestIntent.putExtra("attendee_id", selectedEventAttendeeId);
                // The anonymous flag is taken from the askAsAnonymousSelection field, which the OK
                // handler has just updated from the checkbox when an event row exists.
                mQuestionRequestIntent.putExtra("ask_as_anonymous", askAsAnonymousSelection);
                mQuestionRequestIntent.putExtra("question", questionData);
                mQuestionRequestIntent.putExtra("type", selectedType);
                mContext.startService(mQuestionRequestIntent);
                // Shown as soon as the request is started, before any reply arrives.
                Toast.makeText(mContext,getString(R.string.live_question_waiting_approval),Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
        }
    }
}
