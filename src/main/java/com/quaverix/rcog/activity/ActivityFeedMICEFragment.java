/*
 * Shows one event's activity feed in a RecyclerView and keeps it in step with a server. Posts,
 * media, comments and favourites are cached through ActivityFeedMiceDBAdapter, and the server is
 * reached only by starting HttpRequestService with an action and extras. Replies come back as
 * local broadcasts that ResponseReceiver routes by action to parsers; the parsers write to the
 * database, then either rebuild the whole list (attachAdapter) or append older rows
 * (loadOlderPostFromLocalDb). feedObjs and mAdapter are the shared in-memory state, and several
 * view fields are static, so other classes can reach them. Order matters: onCreate must set
 * selectedEventId and the callback before onCreateView reads the social tags and calls
 * attachAdapter.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.ActivityFeedMiceDBAdapter;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.view.TouchImageView;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActivityFeedMICEInterface so the adapter can call activityFeedLoadMoreIntent back
 * when it needs older posts. The static field below holds the instance that serves as that
 * callback.
 */
public class ActivityFeedMICEFragment extends Fragment implements ActivityFeedMICEInterface{
    /**
     * Assigned at the end of onCreate and handed to each new adapter in attachAdapter through
     * setCallback. Because it is static, a newer instance of this fragment overwrites it for every
     * adapter created afterwards.
     */
    public static ActivityFeedMICEInterface activityFeedMICEInterface;
    /**
     * The three tags hold the literal text "null" when the event defines no tag of that kind.
     * getSocialMediaSearhTag fills them, and attachAdapter passes them into every new adapter.
     */
    String facebookTag = "null";
    String twitterTag = "null";
    String instagramTag = "null";
    /**
     * Matched against each social_media_id read in getSocialMediaSearhTag. These are final fields
     * set to string constants, so they count as constant variables and can serve as case labels in
     * that method's switch.
     */
    final String twitterMediaType = "184";
    final String instagramMediaType = "94";
    final String youtubeMediaType = "211";
    final String facebookMediaType = "51";
    /**
     * Stays null until setupUI runs, which takes it from the saved state or defaults it to linear.
     * setRecyclerViewLayoutManager then sets it to the type actually applied.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Built by getAttendeeObj from the event row during onCreate and passed to each adapter. It is
     * never null after onCreate, though its fields stay unset when the event row is missing.
     */
    LocalVariable.attendeeObj attendeeObj;
    TextView textViewEmptyFeed;
    Context mContext;
    /**
     * Static, and reassigned on every onCreateView, so any outside code reading it sees the most
     * recently inflated list.
     */
    public static RecyclerView recycleView;
    ProgressBar circularProgressView;
    /**
     * Adapter position to scroll to after a layout manager swap. onCreate resets it to 0, setupUI
     * may overwrite it from the saved state, and setRecyclerViewLayoutManager replaces it with the
     * first fully visible item when a layout manager already exists.
     */
    int scrollPosition;
    ActivityFeedMICEAdapter mAdapter;
    /**
     * Backing list for the current adapter, rebuilt from scratch by each attachAdapter call.
     * storeFeedComment and storeFeedFav index it with positions reported by the adapter, so its
     * order must match what the adapter shows.
     */
    ArrayList<LocalVariable.feedObj> feedObjs;
    String selectedEventId;
    String selectedAttendeeId;
    /**
     * Timestamp of the latest load-more request. storeOlderFeed needs it to query the database
     * again after the server reply, because the broadcast does not carry it.
     */
    String selectedOlderTimestamp;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * The two buttons and the full-page image view are static and are shown or hidden together by
     * the back-key handler and the image click handler.
     */
    public static ActionButton actionButtonCreateNewFeed;
    public static ActionButton actionButtonScrollToTop;
    public static TouchImageView fullPageImageView;
    /**
     * Bundle keys read back in setupUI to restore the layout manager type and the scroll position.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final String KEY_LAYOUT_SCROLL_POS = "layout_scroll_pos";
    /**
     * One receiver instance is registered under six filters in onCreate. A single
     * unregisterReceiver call in onDestroy removes all six registrations.
     */
    ResponseReceiver mResponseReceiver;
    /**
     * Number of columns used when the grid layout manager is selected.
     */
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for every database adapter, service start, toast and
        // broadcast registration in this class, so those calls do not hold on to the activity.
        mContext = getActivity().getApplicationContext();
        // getArguments() must not be null. The keys here must match the ones createNewFeedDialog
        // writes for the create-post fragment.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId");
        // Must run after selectedEventId is read, because it looks the event row up by that id.
        getAttendeeObj();

        FacebookSdk.sdkInitialize(mContext);
        // One filter per server reply that ResponseReceiver handles. The action strings here must
        // equal those compared in onReceive.
        IntentFilter getFirstTimeFeedIntentFilter = new IntentFilter(
                "com.quaverix.event.GET_ACTIVITY_FEED_FIRST_TIME");

        IntentFilter getFeedByTimeIntentFilter = new IntentFilter(
                "com.quaverix.event.GET_FEED_BY_TIME");

        IntentFilter submitFeedCommentIntentFilter = new IntentFilter(
                "com.quaverix.event.SUBMIT_FEED_COMMENT");

        IntentFilter submitFeedFavIntentFilter = new IntentFilter(
                "com.quaverix.event.SUBMIT_FEED_FAV");

        IntentFilter getOlderFeeByTimeIntentFilter = new IntentFilter(
                "com.quaverix.event.GET_OLDER_FEED_BY_TIME");

        IntentFilter getDeletedFeedIntentFilter = new IntentFilter(
                "com.quaverix.event.GET_DELETED_FEED");

        mResponseReceiver = new ResponseReceiver();

        // The same receiver is registered once for each filter. onReceive tells the replies apart
        // by comparing intent.getAction().
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                getFirstTimeFeedIntentFilter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                submitFeedCommentIntentFilter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                submitFeedFavIntentFilter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                getFeedByTimeIntentFilter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                getOlderFeeByTimeIntentFilter);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                getDeletedFeedIntentFilter);

        // Start at the top unless setupUI later restores a saved position.
        scrollPosition = 0;
        // Published before onCreateView so that attachAdapter can give it to the adapter as its
        // callback.
        activityFeedMICEInterface = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_feed_mice_fragment, container, false);
        textViewEmptyFeed = (TextView)rootView.findViewById(R.id.activity_feed_mice_empty_feed);
        recycleView = (RecyclerView)rootView.findViewById(R.id.activity_feed_mice_recycle_view);
        actionButtonCreateNewFeed = (ActionButton)rootView.findViewById(R.id.submit_new_feed_action_button);
        actionButtonScrollToTop = (ActionButton)rootView.findViewById(R.id.scroll_to_top_action_button);
        circularProgressView = (ProgressBar)rootView.findViewById(R.id.activity_feed_mice_progress_view);
        fullPageImageView = (TouchImageView)rootView.findViewById(R.id.feeds_list_full_page_image_view);
        // Must come before attachAdapter, because the adapter constructor receives the three tag
        // values read here.
        getSocialMediaSearhTag();
        // Binds listeners and installs the layout manager before any adapter is attached to the
        // list.
        setupUI(savedInstanceState);
        // Initial load. With an empty cache it asks the server for the first page; otherwise it
        // shows the cached rows and then asks for anything newer.
        attachAdapter(true, true);

        //to get back press
        rootView.setFocusableInTouchMode(true);
        // The key listener on the root view only sees key events while the root view itself holds
        // focus, so focus is requested here.
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Back while the full-page image is visible closes it, resets the zoom to 1,
                // restores the list and buttons, and consumes the key by returning true. In every
                // other case it returns false, so the activity handles back as usual.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if(fullPageImageView.getVisibility() == View.VISIBLE){
                        fullPageImageView.setVisibility(View.GONE);
                        fullPageImageView.setZoom(1f);
                        recycleView.setVisibility(View.VISIBLE);
                        actionButtonCreateNewFeed.setVisibility(View.VISIBLE);
                        actionButtonScrollToTop.setVisibility(View.VISIBLE);
                        return true;
                    }
                }
                return false;
            }
        } );

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onDestroy() {
        // The receiver stays registered from onCreate to onDestroy, which outlasts any single view
        // made by onCreateView. It must be unregistered with the same context it was registered
        // with.
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Resets the three tags, then reads the event's social media JSON array and copies each
     * matching element's "value" into the tag chosen by its social_media_id. Unknown ids are
     * ignored, and a later element with the same id overwrites an earlier one. Example:
     * [{"social_media_id":"94","value":"abc"}] leaves instagramTag as "abc" and the other two as
     * "null". A JSONException stops the loop but keeps the tags already set.
     */
    void getSocialMediaSearhTag(){
        twitterTag = "null";
        instagramTag = "null";
        facebookTag = "null";
        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();

        Cursor cursor = eventDB.getRowByEventId(selectedEventId);
        // With no event row the tags keep the "null" text set above.
        if(cursor.moveToFirst()){
            // Column 32 of the event row holds the social media array as JSON text.
            String socialMedia = cursor.getString(32);
            // The literal text "null" marks an event with no social media entries.
            if(socialMedia.equals("null")){
                //do nothing
            }else{
                JSONArray socialMediaArray;
                try {
                    socialMediaArray = new JSONArray(socialMedia);
                    for(int i = 0; i < socialMediaArray.length(); i++){
                        String socialMediaId = socialMediaArray.getJSONObject(i)
                                .getString("social_media_id");

                        switch(socialMediaId){
                            case twitterMediaType:
                                twitterTag = socialMediaArray.getJSONObject(i)
                                        .getString("value");
                                break;
                            case instagramMediaType:
                                instagramTag = socialMediaArray.getJSONObject(i)
                                        .getString("value");
                                break;
                            case facebookMediaType:
                                facebookTag = socialMediaArray.getJSONObject(i)
                                        .getString("value");
                                break;
                            default:

                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // The cursor is closed before its database adapter.
        cursor.close();
        eventDB.close();
    }

    private void setupUI(Bundle savedInstanceState){
        // The empty-feed message is built from a format string plus
        // EventDetailActivity.activityFeedMICE. The view is shown only when attachAdapter or the
        // first-time reply finds no posts.
        textViewEmptyFeed.setText(mContext.getString(R.string.empty_general_message, EventDetailActivity.activityFeedMICE));
        //recycle view
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
            // Restored only when a saved state exists; otherwise the 0 set in onCreate stays.
            scrollPosition = savedInstanceState.getInt(KEY_LAYOUT_SCROLL_POS);
        }
        // No saved type, or a saved state that lacked the key, falls back to the linear layout.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Configures the create-post button: icon, normal and pressed colours, and the show and
        // hide animations.
        actionButtonCreateNewFeed.setImageDrawable(ContextCompat.getDrawable(mContext,
                R.drawable.qb_new_message));
        actionButtonCreateNewFeed.setButtonColor(ContextCompat.getColor(mContext,
                R.color.fab_material_blue_500));
        actionButtonCreateNewFeed.setButtonColorPressed(ContextCompat.getColor(mContext,
                R.color.fab_material_blue_900));
        actionButtonCreateNewFeed.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN); // Set show animation
        actionButtonCreateNewFeed.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN); // Set hide animation

        actionButtonCreateNewFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewFeedDialog();
            }
        });

        actionButtonScrollToTop.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonScrollToTop.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        actionButtonScrollToTop.setButtonColor(ContextCompat.getColor(mContext,
                R.color.fab_material_blue_500));
        actionButtonScrollToTop.setButtonColorPressed(ContextCompat.getColor(mContext,
                R.color.fab_material_blue_900));
        actionButtonScrollToTop.setImageDrawable(ContextCompat.getDrawable(mContext,
                R.drawable.up_arrow));
        // Scroll-to-top jumps to position 0, then starts two server requests: posts newer than the
        // first list item, and deleted posts. Both replies arrive later as broadcasts and end in
        // storeNewFeedByTime.
        actionButtonScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleView.scrollToPosition(0);
                requestNewFeedByTime();
                getDeletedPost();
            }
        });

        // A positive dy (content scrolling toward later items) hides both buttons, and a negative
        // dy shows them. A dy of 0, as on a layout pass, leaves them as they are.
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0)
                {
                    actionButtonCreateNewFeed.hide();
                    actionButtonScrollToTop.hide();
                }
                else if (dy < 0)
                {
                    actionButtonCreateNewFeed.show();
                    actionButtonScrollToTop.show();
                }

            }

        });

        //set progress bar color
        if(!EventDetailActivity.themeColor.equals("null")){
            // themeColor must be text that Color.parseColor accepts, such as #RRGGBB, or
            // parseColor throws IllegalArgumentException. SRC_IN tints the spinner in that colour.
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        // Tapping the full-page image closes it with the same steps as the back-key handler in
        // onCreateView, so the two paths must be kept alike.
        fullPageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullPageImageView.setVisibility(View.GONE);
                fullPageImageView.setZoom(1f);
                recycleView.setVisibility(View.VISIBLE);
                actionButtonCreateNewFeed.setVisibility(View.VISIBLE);
                actionButtonScrollToTop.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Remembers the first fully visible item before the swap. The cast also works for the
        // grid, because GridLayoutManager extends LinearLayoutManager.
        if(recycleView.getLayoutManager() != null){
            scrollPosition = ((LinearLayoutManager) recycleView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Any type other than GRID_LAYOUT_MANAGER ends up as a linear layout.
        // mCurrentLayoutManagerType always records the layout actually installed.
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

        recycleView.setLayoutManager(mLayoutManager);
        // Scrolls the new layout manager back to the position captured above, or to the restored
        // or default position when no layout manager was present.
        recycleView.scrollToPosition(scrollPosition);
    }
    /**
     * Called by the adapter through the callback with a timestamp to page from. The timestamp is
     * kept for storeOlderFeed, and the first attempt reads the local cache with server fallback
     * allowed.
     */
    @Override
    public void activityFeedLoadMoreIntent(String timestampForCheck) {
        selectedOlderTimestamp = timestampForCheck;
        loadOlderPostFromLocalDb(timestampForCheck, true);
    }

    /**
     * Appends cached posts for the event returned by the older-row query for timeStamp, each with
     * its media, comments and favourites. When the cursor is empty, shouldRequestFromServer
     * decides between asking the server and showing "no more feeds". Example: load-more with T
     * finds nothing, so the server is asked; the reply is stored and this runs again with T and
     * false; if still nothing matches, a toast is shown instead of another request, which ends the
     * cycle.
     */
    void loadOlderPostFromLocalDb(String timeStamp, boolean shouldRequestFromServer){
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();
        Cursor cursorFeed = activityFeedMiceDBAdapter.getOlderFeedRowByTimeAndEventId(timeStamp,
                selectedEventId);
        if(cursorFeed.moveToFirst()){
            do{
                LocalVariable.feedObj tempFeed = new LocalVariable.feedObj();
                // Column layout of a feed row: 1 server id, 2 event id, 3 attendee id, 4 type, 5
                // text, 6 timestamp, 7 shown flag, 8 to 11 name parts. Column 0 is the local row
                // key that the update methods use. attachAdapter reads the same layout.
                tempFeed.setId(cursorFeed.getString(1));
                tempFeed.setEventId(cursorFeed.getString(2));
                tempFeed.setType(cursorFeed.getString(4));
                tempFeed.setFeeds(cursorFeed.getString(5));
                tempFeed.setTimestamp(cursorFeed.getString(6));
                tempFeed.setIsShown(cursorFeed.getString(7));
                tempFeed.setAttendeeId(cursorFeed.getString(3));
                tempFeed.setUsername(cursorFeed.getString(8));
                tempFeed.setFirstName(cursorFeed.getString(9));
                tempFeed.setMiddleName(cursorFeed.getString(10));
                tempFeed.setLastName(cursorFeed.getString(11));

                // Each child lookup opens its own database adapter, so every post costs five extra
                // queries.
                tempFeed.setFeedMediaObjs(getFeedMedia(cursorFeed.getString(1)));
                tempFeed.setCommentObjs(getFeedComment(cursorFeed.getString(1)));
                tempFeed.setFavObjs(getFeedFav(cursorFeed.getString(1)));
                tempFeed.setIsFav(getIsFav(cursorFeed.getString(1)));
                tempFeed.setFavId(getFavId(cursorFeed.getString(1)));

                // New items are added in cursor order to both feedObjs and the adapter and are not
                // re-sorted, unlike the full rebuild in attachAdapter.
                feedObjs.add(tempFeed);
                mAdapter.addFeedItem(tempFeed);
            }while(cursorFeed.moveToNext());

            //notify dataset change
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }

        }else{
            if(shouldRequestFromServer){
                requestOlderFeedByTime(timeStamp);
            }else{
                Toast.makeText(mContext, mContext.getString(R.string.no_more_feeds), Toast.LENGTH_SHORT).show();
            }
        }

        cursorFeed.close();
        activityFeedMiceDBAdapter.close();
    }

    /**
     * Offline, only a no-network toast appears. Online, the service gets the event id, the "older"
     * type and the paging timestamp, and a toast says loading has started. Nothing else happens
     * here until the reply broadcast arrives.
     */
    void requestOlderFeedByTime(String timestamp){
        if(LocalUtil.isNetworkAvailable(mContext)){
            Intent requestFeedIntent = new Intent(mContext, HttpRequestService.class);
            requestFeedIntent.setAction("get_older_feed");
            requestFeedIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
            requestFeedIntent.putExtra("type", "older");
            requestFeedIntent.putExtra("timestamp", timestamp);
            mContext.startService(requestFeedIntent);
            Toast.makeText(mContext, mContext.getString(R.string.loading_from_server), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for changes newer than the first item of feedObjs, which attachAdapter has sorted with
     * CompareTimeStamp(false). With an empty list no request is sent and no toast is shown.
     * Offline it only shows a toast.
     */
    void requestNewFeedByTime(){
        if(LocalUtil.isNetworkAvailable(mContext)){
            if(feedObjs.size() > 0){
                String latestTimeStamp = feedObjs.get(0).timestamp;
                Intent requestFeedIntent = new Intent(mContext, HttpRequestService.class);
                requestFeedIntent.setAction("get_activity_feed_items_by_time");
                requestFeedIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
                requestFeedIntent.putExtra("timestamp", latestTimeStamp);

                mContext.startService(requestFeedIntent);
            }
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Performs no network check itself; attachAdapter checks before calling it. The reply is
     * expected under GET_ACTIVITY_FEED_FIRST_TIME, and its handler hides the spinner.
     */
    void requestActivityFeedFirstTime(){
        Intent requestFeedIntent = new Intent(mContext, HttpRequestService.class);
        requestFeedIntent.setAction("get_activity_feed");
        requestFeedIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        requestFeedIntent.putExtra("type", "newer");
        mContext.startService(requestFeedIntent);
    }

    /**
     * Opens the create-post fragment in place of this one and adds the change to the back stack. A
     * replaced fragment on the back stack loses only its view, so onCreate is not run again and
     * the receiver stays registered. Coming back runs onCreateView again, which reloads the list
     * from the database.
     */
    void createNewFeedDialog(){
        Fragment fragmnetActivityFeedMICE = new ActivityFeedCreateNewFeedFragment();
        Bundle argsFeedMICE = new Bundle();
        argsFeedMICE.putString("com.quaverix.event.selectedEventId", selectedEventId);
        argsFeedMICE.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        fragmnetActivityFeedMICE.setArguments(argsFeedMICE);
        FragmentManager fragmentItineraryManager = getFragmentManager();
        fragmentItineraryManager.beginTransaction()
                .replace(R.id.event_detail_fragment_container, fragmnetActivityFeedMICE).addToBackStack(null).commit();
    }

    /**
     * Fills attendeeObj from columns 10 to 14 and 19 of the event row. The object is created
     * before the query, so it exists even when no row is found.
     */
    void getAttendeeObj(){
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        attendeeObj = new LocalVariable.attendeeObj();
        Cursor cursor = eventDBAdapter.getRowByEventId(selectedEventId);
        if(cursor.moveToFirst()){
            attendeeObj.setId(cursor.getString(10));
            attendeeObj.setFirstName(cursor.getString(11));
            attendeeObj.setMiddleName(cursor.getString(12));
            attendeeObj.setLastName(cursor.getString(13));
            attendeeObj.setUsername(cursor.getString(14));
            attendeeObj.setPhotoURL(cursor.getString(19));
        }

        cursor.close();
        eventDBAdapter.close();
    }

    /**
     * Stores the first-time reply. Each element becomes a feed row plus its nested media, comments
     * and favourites. Rows are inserted without checking for existing ones, unlike the upserts in
     * storeNewFeedToDb. A JSONException skips the rest of that element, keeping any rows already
     * inserted for it, and moves on to the next element. The list is then rebuilt from the
     * database.
     */
    void storeFeedToDB(JSONArray resultArray){
        ActivityFeedMiceDBAdapter feedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        feedMiceDBAdapter.open();

        for(int i = 0; i < resultArray.length(); i++){
            try {
                JSONObject dataObj = resultArray.getJSONObject(i);
                // Argument order must match insertFeedRow. The attendee names come from a nested
                // attendee_info object here, while storeNewFeedToDb reads them from EventAttendee.
                feedMiceDBAdapter.insertFeedRow(
                        dataObj.getString("id"),
                        dataObj.getString("event_id"),
                        dataObj.getString("event_attendee_id"),
                        dataObj.getString("type"),
                        dataObj.getString("feeds"),
                        dataObj.getString("action_timestamp"),
                        dataObj.getString("is_shown"),
                        dataObj.getJSONObject("attendee_info")
                                .getString("username"),
                        dataObj.getJSONObject("attendee_info")
                                .getString("first_name"),
                        dataObj.getJSONObject("attendee_info")
                                .getString("middle_name"),
                        dataObj.getJSONObject("attendee_info")
                                .getString("last_name")
                );

                //insert media
                for(int j = 0; j < dataObj.getJSONArray("media").length(); j++){
                    // Each media row keeps its own event_activity_feed_id from the element, not
                    // the id of the enclosing post.
                    feedMiceDBAdapter.insertFeedMediaRow(
                            dataObj.getJSONArray("media").getJSONObject(j).getString("id"),//media id
                            dataObj.getJSONArray("media").getJSONObject(j).getString("event_activity_feed_id"),//feed id
                            dataObj.getJSONArray("media").getJSONObject(j).getString("caption"),//caption
                            dataObj.getJSONArray("media").getJSONObject(j).getString("media_id"),//media id
                            dataObj.getJSONArray("media").getJSONObject(j).getString("media_type"),//media type
                            dataObj.getJSONArray("media").getJSONObject(j).getString("action_timestamp"),//timestamp
                            dataObj.getJSONArray("media").getJSONObject(j).getString("is_shown")//is shown??
                    );
                }

                //insert comment
                for(int j = 0; j < dataObj.getJSONArray("comments").length(); j++){
                    // Each comment element pairs a comment object with an EventAttendee object.
                    // The ten values follow the order that getFeedComment reads back as columns 1
                    // to 10.
                    feedMiceDBAdapter.insertFeedCommentRow(
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeComment")
                                    .getString("id"),//comment id
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeComment")
                                    .getString("event_activity_feed_id"),//feed id
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeComment")
                                    .getString("comment"),//comment
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeComment")
                                    .getString("action_timestamp"),//timestamp
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeComment")
                                    .getString("is_shown"),//is shown??
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("id"),
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("username"),
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("first_name"),
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("middle_name"),
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("last_name")
                    );
                }

                //insert fav
                for(int j = 0; j < dataObj.getJSONArray("favourite").length(); j++){
                    // Favourite rows use the same two-object shape as comments. The fifth value,
                    // is_shown, becomes column 5, which getFeedFav and getIsFav test for "true".
                    feedMiceDBAdapter.insertFeedFavRow(
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeFavourite")
                                    .getString("id"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeFavourite")
                                    .getString("event_activity_feed_id"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeFavourite")
                                    .getString("favourite_type"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeFavourite")
                                    .getString("action_timestamp"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeFavourite")
                                    .getString("is_shown"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("id"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("username"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("first_name"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("middle_name"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("last_name")
                    );
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Closed before attachAdapter, which opens its own database adapter.
        feedMiceDBAdapter.close();
        // Passing false, false rebuilds from the cache without another server request. With zero
        // stored rows this shows the empty-feed text.
        attachAdapter(false, false);
    }

    /**
     * Uses the same parsing as storeFeedToDB, so both must follow the server's format together.
     * Afterwards it appends through loadOlderPostFromLocalDb instead of rebuilding the whole list.
     */
    void storeOlderFeed(JSONArray resultArray){
        ActivityFeedMiceDBAdapter feedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        feedMiceDBAdapter.open();

        for(int i = 0; i < resultArray.length(); i++){
            try {
                JSONObject dataObj = resultArray.getJSONObject(i);
                feedMiceDBAdapter.insertFeedRow(
                        dataObj.getString("id"),
                        dataObj.getString("event_id"),
                        dataObj.getString("event_attendee_id"),
                        dataObj.getString("type"),
                        dataObj.getString("feeds"),
                        dataObj.getString("action_timestamp"),
                        dataObj.getString("is_shown"),
                        dataObj.getJSONObject("attendee_info")
                                .getString("username"),
                        dataObj.getJSONObject("attendee_info")
                                .getString("first_name"),
                        dataObj.getJSONObject("attendee_info")
                                .getString("middle_name"),
                        dataObj.getJSONObject("attendee_info")
                                .getString("last_name")
                );

                //insert media
                for(int j = 0; j < dataObj.getJSONArray("media").length(); j++){
                    feedMiceDBAdapter.insertFeedMediaRow(
                            dataObj.getJSONArray("media").getJSONObject(j).getString("id"),//media id
                            dataObj.getJSONArray("media").getJSONObject(j).getString("event_activity_feed_id"),//feed id
                            dataObj.getJSONArray("media").getJSONObject(j).getString("caption"),//caption
                            dataObj.getJSONArray("media").getJSONObject(j).getString("media_id"),//media id
                            dataObj.getJSONArray("media").getJSONObject(j).getString("media_type"),//media type
                            dataObj.getJSONArray("media").getJSONObject(j).getString("action_timestamp"),//timestamp
                            dataObj.getJSONArray("media").getJSONObject(j).getString("is_shown")//is shown??
                    );
                }

                //insert comment
                for(int j = 0; j < dataObj.getJSONArray("comments").length(); j++){
                    feedMiceDBAdapter.insertFeedCommentRow(
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeComment")
                                    .getString("id"),//comment id
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeComment")
                                    .getString("event_activity_feed_id"),//feed id
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeComment")
                                    .getString("comment"),//comment
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeComment")
                                    .getString("action_timestamp"),//timestamp
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeComment")
                                    .getString("is_shown"),//is shown??
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("id"),
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("username"),
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("first_name"),
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("middle_name"),
                            dataObj.getJSONArray("comments").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("last_name")
                    );
                }

                //insert fav
                for(int j = 0; j < dataObj.getJSONArray("favourite").length(); j++){
                    feedMiceDBAdapter.insertFeedFavRow(
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeFavourite")
                                    .getString("id"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeFavourite")
                                    .getString("event_activity_feed_id"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeFavourite")
                                    .getString("favourite_type"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeFavourite")
                                    .getString("action_timestamp"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventActivityFeedEventAttendeeFavourite")
                                    .getString("is_shown"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("id"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("username"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("first_name"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("middle_name"),
                            dataObj.getJSONArray("favourite").getJSONObject(j)
                                    .getJSONObject("EventAttendee")
                                    .getString("last_name")
                    );
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        feedMiceDBAdapter.close();
        // shouldRequestFromServer is false, so if the new rows still do not match the query, the
        // user sees "no more feeds" rather than a repeated request.
        loadOlderPostFromLocalDb(selectedOlderTimestamp, false);
    }

    /**
     * Returns the cached media for one post, mapping columns 1 to 7 to the constructor in order.
     * It returns an empty list, never null, when the post has none.
     */
    private ArrayList<LocalVariable.feedMediaObj> getFeedMedia(String feedId){
        ArrayList<LocalVariable.feedMediaObj> feedMediaObjs = new ArrayList<>();
        ActivityFeedMiceDBAdapter feedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        feedMiceDBAdapter.open();
        Cursor cursor = feedMiceDBAdapter.getFeedMediaRowByFeedId(feedId);
        if(cursor.moveToFirst()){
            do{
                LocalVariable.feedMediaObj newMedia = new LocalVariable.feedMediaObj(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7)
                );
                feedMediaObjs.add(newMedia);
            }while(cursor.moveToNext());


        }

        cursor.close();
        feedMiceDBAdapter.close();
        return feedMediaObjs;
    }

    /**
     * Same pattern as getFeedMedia with ten columns. Column order matches insertFeedCommentRow, so
     * constructor argument order equals column order.
     */
    private ArrayList<LocalVariable.feedCommentObj> getFeedComment(String feedId){
        ArrayList<LocalVariable.feedCommentObj> feedCommentObjs = new ArrayList<>();
        ActivityFeedMiceDBAdapter feedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        feedMiceDBAdapter.open();
        Cursor cursor = feedMiceDBAdapter.getFeedCommentRowByFeedId(feedId);
        if(cursor.moveToFirst()){
            do{

                LocalVariable.feedCommentObj newComment = new LocalVariable.feedCommentObj(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10)
                );
                feedCommentObjs.add(newComment);
            }while(cursor.moveToNext());
        }
        cursor.close();
        feedMiceDBAdapter.close();
        return feedCommentObjs;
    }

    /**
     * Keeps only favourite rows whose column 5 (is_shown) is "true", so withdrawn favourites do
     * not count. Example: three rows with true, false, true give a list of two.
     */
    private ArrayList<LocalVariable.feedFavObj> getFeedFav(String feedId){
        ArrayList<LocalVariable.feedFavObj> favObjs = new ArrayList<>();
        ActivityFeedMiceDBAdapter feedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        feedMiceDBAdapter.open();
        Cursor cursor = feedMiceDBAdapter.getFeedFavRowByFeedId(feedId);
        if(cursor.moveToFirst()){
            do{
                if(cursor.getString(5)
                        .equals("true")){
                    LocalVariable.feedFavObj newFav = new LocalVariable.feedFavObj(
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getString(10)
                    );

                    favObjs.add(newFav);
                }

            }while(cursor.moveToNext());
        }
        cursor.close();
        feedMiceDBAdapter.close();
        return favObjs;
    }

    /**
     * Handles the reply to a submitted comment. All ten values are read before any write, so a
     * missing key throws before the insert and leaves both the database and the list unchanged. On
     * success the comment is inserted and appended to the post at the adapter's selected comment
     * position.
     */
    private void storeFeedComment(JSONObject dataObj){
        ActivityFeedMiceDBAdapter feedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        feedMiceDBAdapter.open();

        try {
            String commentId = dataObj.getJSONObject("EventActivityFeedEventAttendeeComment").getString("id");//comment id
            String feedId = dataObj.getJSONObject("EventActivityFeedEventAttendeeComment").getString("event_activity_feed_id");//feed id
            String comment = dataObj.getJSONObject("EventActivityFeedEventAttendeeComment").getString("comment");//comment
            String timestamp = dataObj.getJSONObject("EventActivityFeedEventAttendeeComment").getString("action_timestamp");//timestamp
            String isShown = dataObj.getJSONObject("EventActivityFeedEventAttendeeComment").getString("is_shown");//is shown??
            String attendeeId = dataObj.getJSONObject("EventAttendee").getString("id");
            String username = dataObj.getJSONObject("EventAttendee").getString("username");
            String firstName = dataObj.getJSONObject("EventAttendee").getString("first_name");
            String middleName = dataObj.getJSONObject("EventAttendee").getString("middle_name");
            String lastName = dataObj.getJSONObject("EventAttendee").getString("last_name");

            feedMiceDBAdapter.insertFeedCommentRow(commentId, feedId, comment, timestamp, isShown, attendeeId, username, firstName, middleName, lastName);
            LocalVariable.feedCommentObj newFeedComment = new LocalVariable.feedCommentObj(commentId, feedId, comment, timestamp, isShown, attendeeId, username, firstName, middleName, lastName);
            // Relies on feedObjs having the same order as the adapter, since the adapter reports a
            // position rather than a feed id.
            feedObjs.get(mAdapter.getSelectedFeedCommentPos()).commentObjs.add(newFeedComment);
            mAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        feedMiceDBAdapter.close();
    }

    /**
     * Handles the reply to a favourite toggle, keyed by post and attendee. With an existing row:
     * update it, then either clear isFav and drop the matching object when is_shown is "false", or
     * set isFav and append. Without a row: insert, append, store the favId and set isFav whatever
     * is_shown says. Example: first like inserts; unlike ("false") removes; liking again ("true")
     * appends. The item's favId is only set on the insert path.
     */
    private void storeFeedFav(JSONObject dataObj){
        ActivityFeedMiceDBAdapter feedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        feedMiceDBAdapter.open();

        try {
            String favId = dataObj.getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("id");//fav id
            String feedId = dataObj.getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("event_activity_feed_id");//feed id
            String favType = dataObj.getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("favourite_type");//fav type
            String timestamp = dataObj.getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("action_timestamp");//timestamp
            String isShown = dataObj.getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("is_shown");//is shown??
            String attendeeId = dataObj.getJSONObject("EventAttendee").getString("id");
            String username = dataObj.getJSONObject("EventAttendee").getString("username");
            String firstName = dataObj.getJSONObject("EventAttendee").getString("first_name");
            String middleName = dataObj.getJSONObject("EventAttendee").getString("middle_name");
            String lastName = dataObj.getJSONObject("EventAttendee").getString("last_name");

            //check is it existed in db?
            LocalVariable.feedFavObj newFeedFav = new LocalVariable.feedFavObj(favId, feedId, favType, timestamp, isShown, attendeeId, username, firstName, middleName, lastName);
            Cursor cursor = feedMiceDBAdapter.getFeedFavRowByFeedIdAndAttendeeId(feedId, attendeeId);
            if(cursor.moveToFirst()){

                cursor.getLong(0);
                // Updates the found row by its local key in column 0, keeping one favourite row
                // per post and attendee.
                feedMiceDBAdapter.updateFeedFavRow(cursor.getLong(0), favId, feedId, favType, timestamp, isShown, attendeeId,
                        username, firstName, middleName, lastName);

                if(isShown.equals("false")){
                    feedObjs.get(mAdapter.getSelectedFeedFavPos()).setIsFav(false);
                    // Removes only the first in-memory favourite whose id equals the reply's id.
                    // If none matches, the list is left as it was.
                    for(int i = 0; i < feedObjs.get(mAdapter.getSelectedFeedFavPos()).favObjs.size(); i++){
                        if(feedObjs.get(mAdapter.getSelectedFeedFavPos()).favObjs.get(i).id.equals(newFeedFav.id)){
                            feedObjs.get(mAdapter.getSelectedFeedFavPos()).favObjs.remove(i);
                            break;
                        }
                    }


                }else{
                    feedObjs.get(mAdapter.getSelectedFeedFavPos()).setIsFav(true);
                    feedObjs.get(mAdapter.getSelectedFeedFavPos()).favObjs.add(newFeedFav);
                }
            }else{
                feedMiceDBAdapter.insertFeedFavRow(favId, feedId, favType, timestamp, isShown, attendeeId,
                        username, firstName, middleName, lastName);

                feedObjs.get(mAdapter.getSelectedFeedFavPos()).favObjs.add(newFeedFav);
                feedObjs.get(mAdapter.getSelectedFeedFavPos()).setFavId(newFeedFav.id);
                feedObjs.get(mAdapter.getSelectedFeedFavPos()).setIsFav(true);
            }
            // Closed after both branches; the database adapter is closed after the try block.
            cursor.close();


            // Redraws after any change to the selected post's favourites.
            mAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        feedMiceDBAdapter.close();

    }

    /**
     * Upserts posts from a newer-feed or deleted-feed reply. Each element's EventActivityFeed id
     * is looked up; an existing row is updated through its local key in column 0, otherwise a row
     * is inserted. Example: elements A (cached) and B (not cached) give one update and one insert.
     * The reply's shape differs from the first-time reply: post fields sit under EventActivityFeed
     * and names under EventAttendee.
     */
    void storeNewFeedToDb(JSONArray feedArray){
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();
        for(int i = 0; i < feedArray.length(); i++){
            try {
                Cursor cursor = activityFeedMiceDBAdapter
                        .getFeedRowByFeedId(feedArray.getJSONObject(i).getJSONObject("EventActivityFeed")
                                .getString("id"));
                if(cursor.moveToFirst()){
                    activityFeedMiceDBAdapter.updateFeedRow(
                            cursor.getLong(0),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("id"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("event_id"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("event_attendee_id"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("type"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("feeds"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("action_timestamp"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("is_shown"),
                            feedArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            feedArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            feedArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            feedArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name")
                    );
                }else{
                    activityFeedMiceDBAdapter.insertFeedRow(
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("id"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("event_id"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("event_attendee_id"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("type"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("feeds"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("action_timestamp"),
                            feedArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("is_shown"),
                            feedArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            feedArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            feedArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            feedArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name")
                    );
                }
                cursor.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activityFeedMiceDBAdapter.close();
    }

    /**
     * Same upsert pattern for media, keyed by the ActivityFeedMedia id.
     */
    void storeNewFeedMedia(JSONArray mediaArray){
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();
        for(int i = 0; i < mediaArray.length(); i++){
            try {
                Cursor cursor = activityFeedMiceDBAdapter
                        .getFeedMediaRowByMediaId(mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia")
                                .getString("id"));
                if(cursor.moveToFirst()){
                    activityFeedMiceDBAdapter.updateFeedMediaRow(
                            cursor.getLong(0),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("id"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("event_activity_feed_id"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("caption"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("media_id"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("media_type"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("action_timestamp"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("is_shown")
                    );
                }else{
                    activityFeedMiceDBAdapter.insertFeedMediaRow(
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("id"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("event_activity_feed_id"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("caption"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("media_id"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("media_type"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("action_timestamp"),
                            mediaArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("is_shown")
                    );
                }
                cursor.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activityFeedMiceDBAdapter.close();
    }

    /**
     * Same upsert pattern for comments, keyed by the id under EventActivityFeedComment. That key
     * name differs from the one used by the first-time and submit-comment replies.
     */
    void storeNewFeedComment(JSONArray commentArray){
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();
        for(int i = 0; i < commentArray.length(); i++){
            try {
                Cursor cursor = activityFeedMiceDBAdapter
                        .getFeedCommentRowByCommentId(commentArray.getJSONObject(i).
                                getJSONObject("EventActivityFeedComment").getString("id"));
                if(cursor.moveToFirst()){
                    activityFeedMiceDBAdapter.updateFeedCommentRow(
                            cursor.getLong(0),
                            commentArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("id"),
                            commentArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("event_activity_feed_id"),
                            commentArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("comment"),
                            commentArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("action_timestamp"),
                            commentArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("is_shown"),
                            commentArray.getJSONObject(i).getJSONObject("EventAttendee").getString("id"),
                            commentArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            commentArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            commentArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            commentArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name")
                    );
                }else{
                    activityFeedMiceDBAdapter.insertFeedCommentRow(
                            commentArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("id"),
                            commentArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("event_activity_feed_id"),
                            commentArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("comment"),
                            commentArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("action_timestamp"),
                            commentArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("is_shown"),
                            commentArray.getJSONObject(i).getJSONObject("EventAttendee").getString("id"),
                            commentArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            commentArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            commentArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            commentArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name")
                    );
                }
                cursor.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activityFeedMiceDBAdapter.close();
    }

    /**
     * Same upsert pattern for favourites, keyed by the favourite's own id under
     * EventActivityFavourite. storeFeedFav instead looks a favourite up by post and attendee.
     */
    void storeNewFeedFav(JSONArray favArray){
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();
        for(int i = 0; i < favArray.length(); i++){
            try {
                Cursor cursor = activityFeedMiceDBAdapter
                        .getFeedFavRowByFavId(favArray.getJSONObject(i)
                                .getJSONObject("EventActivityFavourite").getString("id"));
                if(cursor.moveToFirst()){
                    activityFeedMiceDBAdapter.updateFeedFavRow(
                            cursor.getLong(0),
                            favArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("id"),
                            favArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("event_activity_feed_id"),
                            favArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("favourite_type"),
                            favArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("action_timestamp"),
                            favArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("is_shown"),
                            favArray.getJSONObject(i).getJSONObject("EventAttendee").getString("id"),
                            favArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            favArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            favArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            favArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name")
                    );
                }else{
                    activityFeedMiceDBAdapter.insertFeedFavRow(
                            favArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("id"),
                            favArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("event_activity_feed_id"),
                            favArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("favourite_type"),
                            favArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("action_timestamp"),
                            favArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("is_shown"),
                            favArray.getJSONObject(i).getJSONObject("EventAttendee").getString("id"),
                            favArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            favArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            favArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            favArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name")
                    );
                }
                cursor.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activityFeedMiceDBAdapter.close();
    }

    /**
     * Applies a change set that may carry four arrays. Each array has its own try block, so a
     * missing key skips only that part. Empty arrays are skipped as well. Posts are stored first,
     * then media, comments and favourites, and the list is rebuilt without starting a new server
     * request.
     */
    void storeNewFeedByTime(JSONObject dataObj){
        //check if have activity feed
        try {
            JSONArray feedsArray = dataObj.getJSONArray("activity_feeds");
            if(feedsArray.length() > 0){
                storeNewFeedToDb(feedsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //check if have activity feed media
        try {
            JSONArray feedsMedia = dataObj.getJSONArray("activity_feed_media");
            if(feedsMedia.length() > 0){
                storeNewFeedMedia(feedsMedia);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //check if have activity feed comment
        try {
            JSONArray feedComment = dataObj.getJSONArray("activity_feed_comment");
            if(feedComment.length() > 0){
                storeNewFeedComment(feedComment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //check if have activity feed fav
        try {
            JSONArray feedFav = dataObj.getJSONArray("activity_feed_favourite");
            if(feedFav.length() > 0){
                storeNewFeedFav(feedFav);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuilds from the cache whether or not any array was present, so a reply with no changes
        // still redraws the list.
        attachAdapter(false, false);
    }

    /**
     * True only when this attendee has a cached favourite row for the post whose column 5
     * (is_shown) is "true". A missing row or any other value gives false.
     */
    private boolean getIsFav(String feedId){
        boolean isFav = false;

        ActivityFeedMiceDBAdapter feedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        feedMiceDBAdapter.open();
        Cursor cursor = feedMiceDBAdapter.getFeedFavRowByFeedIdAndAttendeeId(feedId, selectedAttendeeId);
        if(cursor.moveToFirst()){
            if(cursor.getString(5).equals("true"))isFav = true;
        }
        cursor.close();
        feedMiceDBAdapter.close();
        return isFav;
    }

    /**
     * Returns the server favourite id from column 1 of this attendee's row, whatever its shown
     * flag. It returns "-1" when no row exists.
     */
    private String getFavId(String feedId){
        String favId = "-1";

        ActivityFeedMiceDBAdapter feedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        feedMiceDBAdapter.open();
        Cursor cursor = feedMiceDBAdapter.getFeedFavRowByFeedIdAndAttendeeId(feedId, selectedAttendeeId);
        if(cursor.moveToFirst()){
            favId = cursor.getString(1);
        }
        cursor.close();
        feedMiceDBAdapter.close();
        return favId;
    }

    /**
     * Rebuilds the list from every cached post of the event. With no rows and isInitial true, it
     * requests the first page when online (showing the spinner) or shows a toast when offline; no
     * adapter is attached in that case. Otherwise it builds and sorts feedObjs, attaches a new
     * adapter if any posts exist and, when asked, requests newer posts. An empty cache on a later
     * call shows the empty-feed text.
     */
    private void attachAdapter(boolean isInitial, boolean needToRequestFromServer){
        // A new list is made on every call, so each rebuild also creates a new adapter rather than
        // updating the old one.
        feedObjs = new ArrayList<>();
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter =
                new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();
        Cursor cursorFeed = activityFeedMiceDBAdapter.getFeedRowByEventId(selectedEventId);
        // getCount is checked before moveToFirst. Only the initial call may go to the server for a
        // first load.
        if(cursorFeed.getCount() == 0 && isInitial){
            //get everything from server
            if(LocalUtil.isNetworkAvailable(mContext)){
                requestActivityFeedFirstTime();
                circularProgressView.setVisibility(View.VISIBLE);
            }else{
                Toast.makeText(mContext, getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
            }

            // This branch closes both the cursor and the database adapter before returning.
            cursorFeed.close();
            activityFeedMiceDBAdapter.close();
        }else{
            if(cursorFeed.moveToFirst()){
                do{
                    LocalVariable.feedObj tempFeed = new LocalVariable.feedObj();
                    tempFeed.setId(cursorFeed.getString(1));
                    tempFeed.setEventId(cursorFeed.getString(2));
                    tempFeed.setType(cursorFeed.getString(4));
                    tempFeed.setFeeds(cursorFeed.getString(5));
                    tempFeed.setTimestamp(cursorFeed.getString(6));
                    tempFeed.setIsShown(cursorFeed.getString(7));
                    tempFeed.setAttendeeId(cursorFeed.getString(3));
                    tempFeed.setUsername(cursorFeed.getString(8));
                    tempFeed.setFirstName(cursorFeed.getString(9));
                    tempFeed.setMiddleName(cursorFeed.getString(10));
                    tempFeed.setLastName(cursorFeed.getString(11));

                    // Each post's children are read with separate queries, as in
                    // loadOlderPostFromLocalDb.
                    tempFeed.setFeedMediaObjs(getFeedMedia(cursorFeed.getString(1)));
                    tempFeed.setCommentObjs(getFeedComment(cursorFeed.getString(1)));
                    tempFeed.setFavObjs(getFeedFav(cursorFeed.getString(1)));
                    tempFeed.setIsFav(getIsFav(cursorFeed.getString(1)));
                    tempFeed.setFavId(getFavId(cursorFeed.getString(1)));
                    feedObjs.add(tempFeed);
                }while(cursorFeed.moveToNext());
            }

            cursorFeed.close();

            if(feedObjs.size() > 0){

                // Sorting comes before the adapter is made, so adapter positions and
                // feedObjs.get(0) in requestNewFeedByTime both follow this comparator's order.
                Collections.sort(feedObjs, new LocalVariable.feedObj.CompareTimeStamp(false));

                mAdapter = new ActivityFeedMICEAdapter(
                        feedObjs,
                        getActivity(),
                        selectedAttendeeId,
                        attendeeObj,
                        mContext,
                        facebookTag,
                        twitterTag,
                        instagramTag
                );
                mAdapter.setCallback(activityFeedMICEInterface);

                recycleView.setAdapter(mAdapter);
                // Only onCreateView passes true. Reply handlers rebuild with false, so storing a
                // server reply never starts another request.
                if(needToRequestFromServer){
                    requestNewFeedByTime();
                }
            }else{
                textViewEmptyFeed.setVisibility(View.VISIBLE);
            }
            // Closed only after the list and adapter are built, because the child lookups open
            // their own database adapters.
            activityFeedMiceDBAdapter.close();

        }
    }

    /**
     * Starts the deleted-feed request with only the event id and performs no network check. The
     * reply goes through storeNewFeedByTime like a newer-feed reply.
     */
    private void getDeletedPost(){
        Intent requestDeletedFeedIntent = new Intent(mContext, HttpRequestService.class);
        requestDeletedFeedIntent.setAction("get_deleted_feed");
        requestDeletedFeedIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(requestDeletedFeedIntent);
    }

    /**
     * Routes each reply by its action. Every reply carries JSON text in the same extra, with the
     * payload under "data".
     */
    private class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() {
        }

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(
                    "com.quaverix.event.GET_ACTIVITY_FEED_FIRST_TIME")) {

                String result = intent.getStringExtra(
                        "quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // A non-empty array is stored and the list rebuilt; an empty one shows the
                    // empty-feed text.
                    JSONArray dataArray = new JSONObject(result).getJSONArray("data");
                    if(dataArray.length() > 0){
                        storeFeedToDB(dataArray);
                    }else{
                        textViewEmptyFeed.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The spinner is hidden after every first-time reply, including one that failed to
                // parse, because this step follows the catch.
                circularProgressView.setVisibility(View.GONE);
            }else if(intent.getAction().equals(
                    "com.quaverix.event.SUBMIT_FEED_COMMENT")){
                String result = intent.getStringExtra(
                        "quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // The payload is one comment object, not an array.
                    JSONObject dataObj = new JSONObject(result).getJSONObject("data");
                    storeFeedComment(dataObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if(intent.getAction().equals(
                    "com.quaverix.event.SUBMIT_FEED_FAV")){
                String result = intent.getStringExtra(
                        "quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // The payload is one favourite object; storeFeedFav decides between insert and
                    // update.
                    JSONObject dataObj = new JSONObject(result).getJSONObject("data");
                    storeFeedFav(dataObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(intent.getAction().equals(
                    "com.quaverix.event.GET_FEED_BY_TIME")){
                String result = intent.getStringExtra(
                        "quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // The outer catch covers text that is not JSON; the inner one covers a reply
                    // with no "data" object.
                    JSONObject object = new JSONObject(result);
                    try {
                        JSONObject dataObj = object.getJSONObject("data");
                        storeNewFeedByTime(dataObj);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(intent.getAction().equals(
                    "com.quaverix.event.GET_OLDER_FEED_BY_TIME")){
                String result = intent.getStringExtra(
                        "quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // An empty array ends paging with a toast; a non-empty one is stored and then
                    // appended through storeOlderFeed.
                    JSONArray dataArray = new JSONObject(result).getJSONArray("data");
                    if(dataArray.length() > 0){
                        storeOlderFeed(dataArray);
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.no_more_feeds), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if(intent.getAction().equals(
                    "com.quaverix.event.GET_DELETED_FEED")){
                String result = intent.getStringExtra(
                        "quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // Deletions arrive as the same four-array change set as newer posts and are
                    // applied in the same way.
                    storeNewFeedByTime(new JSONObject(result).getJSONObject("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
