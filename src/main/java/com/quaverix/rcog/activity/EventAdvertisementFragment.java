/*
 * Builds an event's home screen from three sources: a pager of banner ads that moves on every
 * three seconds, the event banner image, and an activity feed list. The feed combines the latest
 * Twitter, YouTube and Instagram item with agenda items and sessions that start later today.
 * Stored rows are read from the local database adapters first. Network fetches go through
 * HttpRequestService.startService, and their JSON results come back as local broadcasts that
 * ResponseReceiver writes to the database before refreshing the pager or the feed adapter.
 * onCreate must run before onCreateView, because it reads the arguments and creates the receiver
 * and the image loader that view setup relies on.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.ActivityFeedSocialMediaDBAdapter;
import com.quaverix.rcog.storage.AdvertisementDBAdapter;
import com.quaverix.rcog.storage.AgendaDBAdapter;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.ExhibitorDBAdapter;
import com.quaverix.rcog.storage.SessionDBAdapter;
import com.quaverix.rcog.util.ImageLoader;
import com.quaverix.rcog.view.FullScreenAdvertisement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose state lives partly in static fields (ad list, pager, runnable, feed adapter), so
 * code that touches them sees whichever instance last created its view.
 */
public class EventAdvertisementFragment extends Fragment {
    private Context mContext;
    private String selectedEventId;
    private String selectedEventBannerURL, selectedEventTitle;
    private ResponseReceiver mResponseReceiver;
    /**
     * Rebuilt from scratch by each attachAdapter call; the auto-scroll runnable reads its size to
     * know when to wrap back to the first ad.
     */
    private static ArrayList<LocalVariable.eventAdvertisementObj> eventAdObjs;

    /**
     * Static so the runnable can reach it; it is reassigned on every onCreateView, so the runnable
     * always drives the newest pager.
     */
    private static ViewPager viewPagerAd;
    private float lastX;
    private ImageView imageViewAdBanner;
    /**
     * Created in onCreate and used in onCreateView to load the event banner.
     */
    public static ImageLoader imageLoader;
    private TextView textViewEmptyAdList;
    /**
     * Self-reposting task; one postDelayed keeps it running until handler.removeCallbacks is
     * called in onPause or onResume.
     */
    private static Runnable runnable;
    private Handler handler;
    /**
     * Index the runnable will show next; reset to 0 each time the view is created.
     */
    private int item_count;

    private String selectedAttendeeId;
    /**
     * Only the exact string "false" turns on the social media feeds in onCreateView; any other
     * value counts all three feeds as disabled.
     */
    String isDisable;
    private RecyclerView recyclerViewActivityFeed;
    /**
     * Static, and ResponseReceiver writes its twitterFeedObj, youtubeFeedObj and instagramObj
     * fields directly before calling notifyDataSetChanged.
     */
    private static ActivityFeedAdapter activityFeedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Read back from the saved state in onCreateView and kept current by
     * setRecyclerViewLayoutManager.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Bundle key used to read the layout manager type back from savedInstanceState.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    private Tracker mTracker;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment; all input
     * arrives through setArguments.
     */
    public EventAdvertisementFragment() {

    }
    /**
     * Reads the launch arguments, sets up analytics, registers one receiver for five broadcast
     * actions, and creates the image loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        setHasOptionsMenu(true);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // getArguments must return a Bundle here; the fragment has to be created with setArguments
        // carrying these keys.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedEventBannerURL = args.getString("com.quaverix.event.selectedEventBanner");
        selectedEventTitle = args.getString("com.quaverix.event.selectedEventTitle");
        selectedAttendeeId = args.getString("com.quaverix.event.selectedAttendeeId");
        // Read as a string and compared with "false" in onCreateView; if it is absent the value is
        // null.
        isDisable = args.getString("disable");

        //Broadcast
        IntentFilter mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_EVENT_ADVERTISEMENT");
        IntentFilter mTwitterFeedIntentFilter = new IntentFilter("com.quaverix.event.GET_TWITTER_FEED");
        IntentFilter mYoutubeFeedIntentFilter = new IntentFilter("com.quaverix.event.GET_YOUTUBE_FEED");
        IntentFilter mInstagrameFeedIntentFilter = new IntentFilter("com.quaverix.event.GET_INSTAGRAM_FEED");
        IntentFilter mFullPageAdIntentFilter = new IntentFilter("com.micapps.event.GET_FULL_PAGE_AD");
        mResponseReceiver = new ResponseReceiver();
        // The same receiver is registered for all five filters, and onReceive tells them apart by
        // action. One unregisterReceiver call in onDestroy removes all five.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mTwitterFeedIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mYoutubeFeedIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mInstagrameFeedIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mFullPageAdIntentFilter);

        // Stored in the static field; onCreateView calls imageLoader.DisplayImage, so this must
        // run first.
        imageLoader = new ImageLoader(mContext.getApplicationContext());
    }

    /**
     * Sets up the views in order: banner, ad pager with auto-scroll, feed list layout, social feed
     * loading, session list, then the feed adapter. attachData must come last because it reads the
     * feed objects and session list filled by the calls before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.main_advertisement_fragment, container, false);

        // Counters are reset because the view can be created again for the same fragment instance,
        // for example on returning from the back stack.
        disableActivityFeedCount = 0;
        item_count = 0;

        textViewEmptyAdList = (TextView) rootView.findViewById(R.id.empty_ad_list_tv);
        textViewEmptyAdList.setText(getString(R.string.select_drawer_to_begin));

        imageViewAdBanner = (ImageView) rootView.findViewById(R.id.ad_list_header);
        imageLoader.DisplayImage(selectedEventBannerURL, imageViewAdBanner, 4096, mContext);

        // The pager gets its adapter in attachAdapter, either right away from stored rows or later
        // when the advertisement broadcast arrives.
        viewPagerAd = (ViewPager) rootView.findViewById(R.id.ad_pager);

        //Auto Scroll Ad
        handler = new Handler();
        // Shows item_count, moves the index forward, and then posts itself again after 3000 ms, so
        // the pager keeps cycling with no other trigger.
        runnable = new Runnable() {
            @Override
            public void run() {
                viewPagerAd.setCurrentItem(item_count);
                // The index runs from 0 up to size - 1 before wrapping. With 3 ads the
                // pager is asked for 0, 1, 2, then 0 again, one step every 3 seconds.
                if(item_count>=eventAdObjs.size()-1) {
                    item_count = 0;
                } else{
                    item_count++;
                }
                // Reposting from inside run is what makes the scroll continuous;
                // removeCallbacks(runnable) is the only way it stops.
                handler.postDelayed(this,3000);
            }
        };

        // Initial load: when the network is up this only sends the request, and the pager stays
        // empty until the GET_EVENT_ADVERTISEMENT broadcast calls attachAdapter(false).
        attachAdapter(true);

        //Activity Feed
        recyclerViewActivityFeed = (RecyclerView) rootView.findViewById(R.id.activity_feed_recycle_view);
        // Placeholder only; setRecyclerViewLayoutManager below builds the manager that is actually
        // installed.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or no saved value, the feed uses a linear list.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        //Social Media
        if(isDisable.equals("false")){
            // Must run before the three check calls, because their refresh requests send the tags
            // and channel id filled in here.
            getSocialMediaSearhTag();
            checkTwitterFeed();
            checkYoutubeFeed();
            checkInstagramFeed();
        } else{
            // All three social slots count as disabled, so the empty-text check in onReceive
            // subtracts them from the adapter's item count.
            disableActivityFeedCount = 3;
        }
        // Fills advertisementAgendaSessionObjs, which attachData hands to the feed adapter on the
        // next line.
        getSession();
        attachData();

        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requested only after the view exists, because the GET_FULL_PAGE_AD response uses
        // getActivity's fragment manager to show a dialog.
        getEventFullPageAd();
    }

    /**
     * Asks HttpRequestService for this event's full-page ads. The reply comes back as a
     * GET_FULL_PAGE_AD broadcast, with no network check beforehand.
     */
    void getEventFullPageAd(){
        Intent getFullPageAdRequestIntent = new Intent(mContext,HttpRequestService.class);
        getFullPageAdRequestIntent.setAction("com.quaverix.event.getFullPageAd");
        getFullPageAdRequestIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(getFullPageAdRequestIntent);
    }
    /**
     * Resets the three search values to the string "null", which means none, and then fills them
     * from the JSON array stored in column 32 of this event's row. Each entry's social_media_id
     * picks the field: "184" sets twitterTagToSearch, "94" sets instagramTagToSearch, "211" sets
     * youtubeChannelId, and other ids are ignored. Example:
     * [{"social_media_id":"184","value":"a;b"}] sets twitterTagToSearch to "a;b". A later entry
     * with the same id overwrites an earlier one. A JSON error keeps whatever was set before it.
     */
    void getSocialMediaSearhTag(){
        twitterTagToSearch = "null";
        instagramTagToSearch = "null";
        youtubeChannelId = "null";

        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor cursor = eventDB.getRowByEventId(selectedEventId);
        if(cursor.moveToFirst()){
            // The stored string "null" means the event has no social media settings, and parsing
            // is skipped.
            String socialMedia =  cursor.getString(32);
            if(!socialMedia.equals("null")){
                try {
                    JSONArray socialMediaArray = new JSONArray(socialMedia);
                    for(int i = 0 ; i < socialMediaArray.length() ; i++){
                        String socialMediaId = socialMediaArray.getJSONObject(i).getString("social_media_id");
                        switch (socialMediaId){
                            case "184":
                                twitterTagToSearch = socialMediaArray.getJSONObject(i).getString("value");
                                break;
                            case "94":
                                instagramTagToSearch = socialMediaArray.getJSONObject(i).getString("value");
                                break;
                            case "211":
                                youtubeChannelId = socialMediaArray.getJSONObject(i).getString("value");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Closed whether or not a row was found.
        cursor.close();
        eventDB.close();
    }

    /**
     * Replaces the feed's layout manager but keeps the first fully visible position, so switching
     * between grid and list does not jump back to the top. The cast is valid for both managers
     * because GridLayoutManager extends LinearLayoutManager. On the first call no manager is set
     * yet, so the position is 0.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewActivityFeed.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewActivityFeed.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Grid with SPAN_COUNT (2) columns.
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

        // The new manager is installed first, because scrollToPosition acts through the current
        // layout manager.
        recyclerViewActivityFeed.setLayoutManager(mLayoutManager);
        recyclerViewActivityFeed.scrollToPosition(scrollPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view hit to the analytics tracker each time the fragment resumes.
        mTracker.setScreenName("AdvertisementFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Restarts auto-scroll only once the pager has an adapter. Removing first leaves one
        // pending post; without it, the post from attachAdapter plus this one would advance the
        // pager twice per interval.
        if(viewPagerAd != null && viewPagerAd.getAdapter() != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 3000);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scroll while the fragment is not in the foreground; onResume starts it again.
        handler.removeCallbacks(runnable);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single call removes the receiver from all five filters registered in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Asks HttpRequestService for this event's ads; the reply arrives as a GET_EVENT_ADVERTISEMENT
     * broadcast. Its only caller has already checked the network, so the offline toast shows only
     * if connectivity drops between the two checks.
     */
    private void requestAdvertisement(){
        if(LocalUtil.isNetworkAvailable(mContext)){
            Intent mLoginRequestIntent = new Intent(mContext,HttpRequestService.class);
            mLoginRequestIntent.setAction("com.quaverix.event.get_event_advertisement");
            mLoginRequestIntent.putExtra("com.quaverix.event.selectedEventId",selectedEventId);
            mContext.startService(mLoginRequestIntent);
        } else{
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            onRefreshComplete();
        }
    }

    private void onRefreshComplete(){

    }

    /**
     * Fills the ad pager. For the initial call while online, it closes the database and only sends
     * a network request; the broadcast handler later calls back with false. Otherwise it builds
     * eventAdObjs from this event's stored rows, sorts them, sets a new adapter and starts
     * auto-scroll. With no rows it shows the empty-list text instead. The list is replaced at the
     * start, so the runnable's wrap check always uses the current size.
     */
    private void attachAdapter(boolean isInitial){
        eventAdObjs = new ArrayList<>();
        AdvertisementDBAdapter advertisementDB = new AdvertisementDBAdapter(mContext);
        advertisementDB.open();
        Cursor adCursor = advertisementDB.getAdRowByEventId(selectedEventId);

        // The cursor is closed here without being read, because the rows will be replaced once the
        // network reply is stored.
        if(isInitial && LocalUtil.isNetworkAvailable(mContext)) {
            adCursor.close();
            advertisementDB.close();
            requestAdvertisement();
        } else{
            if(adCursor.moveToFirst()){
                do{
                    String adId, adImageURL, adImageWebsite, adOrder, link_to, exhibitior_id;
                    adId = adCursor.getString(1);
                    adImageURL = adCursor.getString(2);
                    adImageWebsite = adCursor.getString(3);
                    adOrder = adCursor.getString(5);
                    link_to = adCursor.getString(6);
                    // Cursor column 4 is not read; columns 1, 2, 3, 5, 6 and 7 map to the object's
                    // fields in constructor order, with the event id added in the middle.
                    exhibitior_id = adCursor.getString(7);

                    eventAdObjs.add(new LocalVariable.eventAdvertisementObj(
                            adId,
                            adImageURL,
                            adImageWebsite,
                            selectedEventId,
                            adOrder,
                            link_to,
                            exhibitior_id));
                } while (adCursor.moveToNext());
            }
            else {
                // No stored ads for this event; when offline, the user is told there is no network.
                if(isInitial) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
            adCursor.close();
            advertisementDB.close();

            if(eventAdObjs.size() > 0) {
                // The list is sorted with the comparator from LocalVariable, so pager order
                // follows that comparator rather than the database's row order.
                Collections.sort(eventAdObjs, new LocalVariable.eventAdvertisementObj.CompareOrder(false));
                EventAdvertisementAdapter mAdapter = new EventAdvertisementAdapter(mContext, eventAdObjs, getActivity());
                // A new adapter is set on each call, so stored rows written by the receiver show
                // up in full; auto-scroll is then posted on the line after the comment below.
                viewPagerAd.setAdapter(mAdapter);

                //Auto Scroll Ad
                handler.postDelayed(runnable, 3000);
            } else{
                // The same TextView is also shown or hidden at the end of every onReceive,
                // depending on the feed's item count.
                textViewEmptyAdList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the exhibitor detail screen. It first reads the exhibitor's appointment time from
     * column 11 of its row, and passes the string "null" if the exhibitor is not stored. The
     * transaction replaces the event detail container and adds itself to the back stack, so Back
     * returns to this fragment.
     */
    void goToExhibitorDetail(String selectedExhibitorId){
        String exhibitorAppointmentTime = "null";
        ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(mContext);
        exhibitorDBAdapter.open();
        Cursor cursor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(selectedExhibitorId);
        if(cursor.moveToFirst()){
            exhibitorAppointmentTime = cursor.getString(11);
        }
        cursor.close();
        exhibitorDBAdapter.close();

        Fragment exhibitorDetailFragment = new ExhibitorDetailFragment();
        Bundle argsForExhibitorDetail = new Bundle();
        argsForExhibitorDetail.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
        argsForExhibitorDetail.putString("attendee_id",selectedAttendeeId);
        argsForExhibitorDetail.putString("exhibitorAppointmentDateTime", exhibitorAppointmentTime);
        exhibitorDetailFragment.setArguments(argsForExhibitorDetail);

        getActivity().getFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, exhibitorDetailFragment)
                .addToBackStack(null)
                .commit();
    }

    //Activity Feed Source
    private void checkTwitterFeed(){
        //Check Twitter DB
        ActivityFeedSocialMediaDBAdapter socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        // Sets twitterFeedObj from the stored row for this event. If the row's update stamp is
        // more than 15 minutes old, a refresh is requested; if there is no row, a placeholder with
        // id "-1" and a prompt string is used and a fetch is always requested. Example: a row
        // stamped 960000 ms ago is older than 900000 ms, so it is shown now and also refreshed.
        socialMediaDB.open();
        Cursor cursor = socialMediaDB.getTwitterRowByEventId(selectedEventId);

        if(cursor.moveToFirst()){
            String twitterId, twitterText, twitterCreateTime, twitterCreatedBy, twitterCreatorScreenName, twitterUpdateTime, twitterImageUrl, twitterCreatorPhoto;
            twitterId = cursor.getString(1);
            twitterText = cursor.getString(6);
            twitterCreateTime = cursor.getString(2);
            twitterCreatedBy = cursor.getString(3);
            twitterUpdateTime = cursor.getString(4);
            twitterImageUrl = cursor.getString(7);
            twitterCreatorPhoto = cursor.getString(8);
            twitterCreatorScreenName = cursor.getString(9);

            long currentTime = System.currentTimeMillis();
            twitterFeedObj = new LocalVariable.twitterFeedObj(twitterId,twitterText,twitterCreateTime,twitterCreatedBy,twitterImageUrl,twitterCreatorPhoto,twitterCreatorScreenName);
            // The stamp is the System.currentTimeMillis string written by storeTwitterInfo, so the
            // difference is a plain age in milliseconds.
            if((currentTime - Long.parseLong(twitterUpdateTime)) > minutes15InMilliSec){
                // request to update local db
                getTwitterFeed();
            }
        } else{
            // Placeholder shown until the GET_TWITTER_FEED broadcast supplies a real status or
            // sets the slot to null.
            twitterFeedObj = new LocalVariable.twitterFeedObj("-1", getResources().getString(R.string.get_information_from_social_network),"-1","-1","null","-","-");
            getTwitterFeed();
        }
        cursor.close();
        socialMediaDB.close();
    }
    /**
     * Requests the newest tweets for twitterTagToSearch, the value "null" included. Semicolons
     * become "+OR+" in place, so "a;b" is sent as "a+OR+b". Because the field is overwritten, a
     * second call finds no semicolons and sends the same string.
     */
    private void getTwitterFeed(){
        if(!twitterTagToSearch.equals("null")) {
            twitterTagToSearch = twitterTagToSearch.replace(";", "+OR+");
        }
        Intent getTwitterRequestIntent = new Intent(mContext,HttpRequestService.class);
        getTwitterRequestIntent.setAction("get_twitter_feed_request");
        getTwitterRequestIntent.putExtra("tagToSearch",twitterTagToSearch);
        mContext.startService(getTwitterRequestIntent);
    }
    /**
     * Keeps one Twitter row per event: looks for an existing row for selectedEventId, then updates
     * it by row id or inserts a new one. Either way the row is stamped with the current time,
     * which checkTwitterFeed compares against the 15-minute limit.
     */
    private void storeTwitterInfo(String twitterId, String twitterText, String twitterCreateTime, String twitterCreatedBy, String twitterImageUrl, String userPhotoURL, String twitterCreatorScreenName){
        ActivityFeedSocialMediaDBAdapter socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();
        Cursor newTwitterCursor = socialMediaDB.getAllTwitterRows();
        int checkTwitterStorageResult = checkTwitterStorage(newTwitterCursor, selectedEventId);
        newTwitterCursor.close();
        String time = String.valueOf(System.currentTimeMillis());
        if(checkTwitterStorageResult == -1){
            socialMediaDB.insertTwitterRow(twitterId,twitterCreateTime,twitterCreatedBy,time,selectedEventId,twitterText,twitterImageUrl,userPhotoURL,twitterCreatorScreenName);
        } else{
            socialMediaDB.updateTwitterRow(checkTwitterStorageResult,twitterId,twitterCreateTime,twitterCreatedBy,time,selectedEventId,twitterText,twitterImageUrl,userPhotoURL,twitterCreatorScreenName);
        }
        socialMediaDB.close();
    }
    /**
     * Returns the column-0 row id of the first row whose column 5 equals the event id, or -1 if no
     * row matches or the cursor is empty. The caller owns and closes the cursor.
     */
    private int checkTwitterStorage(Cursor cursor, String selectedEventId){
        int result = -1;
        if(cursor.moveToFirst()){
            do{
                if(cursor.getString(5).equals(selectedEventId)){
                    result = cursor.getInt(0);
                    return result;
                }
            } while(cursor.moveToNext());
        }
        return result;
    }

    /**
     * Same caching rule as checkTwitterFeed for the YouTube slot: uses the stored row, refreshes
     * when its column-7 stamp is over 15 minutes old, or shows a placeholder and fetches when
     * there is no row.
     */
    private void checkYoutubeFeed(){
        ActivityFeedSocialMediaDBAdapter socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();
        Cursor cursor = socialMediaDB.getYoutubeRowByEventId(selectedEventId);

        if(cursor.moveToFirst()){
            String youtubeVideoId, youtubeTitle, youtubeDescription, youtubeCreateTime, youtubeCover, youtubeUpdateTime;
            youtubeVideoId = cursor.getString(1);
            youtubeTitle = cursor.getString(2);
            youtubeDescription = cursor.getString(3);
            youtubeCreateTime = cursor.getString(4);
            youtubeCover = cursor.getString(5);
            youtubeUpdateTime = cursor.getString(7);

            long currentTime = System.currentTimeMillis();
            youtubeFeedObj = new LocalVariable.youtubeFeedObj(youtubeVideoId,youtubeTitle,youtubeDescription,youtubeCreateTime,youtubeCover);

            if((currentTime - Long.parseLong(youtubeUpdateTime)) > minutes15InMilliSec){
                getYoutubeFeed();
            }
        } else{
            // Title and description both show the prompt string, and the id, time and cover are
            // "-1" until a result arrives.
            youtubeFeedObj = new LocalVariable.youtubeFeedObj("-1", getResources().getString(R.string.get_information_from_social_network),getResources().getString(R.string.get_information_from_social_network),"-1","-1");
            getYoutubeFeed();
        }
        cursor.close();
        socialMediaDB.close();
    }
    /**
     * Requests the latest video for youtubeChannelId, sent unchanged, including the "null" value
     * when the event set none.
     */
    private void getYoutubeFeed(){
        Intent getYoutubeRequestIntent = new Intent(mContext,HttpRequestService.class);
        getYoutubeRequestIntent.setAction("get_youtube_feed_request");
        getYoutubeRequestIntent.putExtra("youtubeChannelId",youtubeChannelId);
        mContext.startService(getYoutubeRequestIntent);
    }
    /**
     * Upserts the single YouTube row for this event, matched on column 6, and stamps it with the
     * current time for the freshness check.
     */
    private void storeYoutubeInfo(String youtubeId, String youtubeCreatedTime, String youtubeTitle, String youtubeDescription, String youtubeCover){
        ActivityFeedSocialMediaDBAdapter socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();
        Cursor newYoutubeCursor = socialMediaDB.getAllYoutubeRows();
        int checkYoutubeStorageResult = checkYoutubeStorage(newYoutubeCursor, selectedEventId);
        newYoutubeCursor.close();
        String time = String.valueOf(System.currentTimeMillis());
        if(checkYoutubeStorageResult == -1){
            socialMediaDB.insertYoutubeRow(youtubeId,youtubeTitle,youtubeDescription,youtubeCreatedTime,youtubeCover,selectedEventId,time);
        } else{
            socialMediaDB.updateYoutubeRow(checkYoutubeStorageResult,youtubeId,youtubeTitle,youtubeDescription,youtubeCreatedTime,youtubeCover,selectedEventId,time);
        }
        socialMediaDB.close();
    }
    /**
     * Returns the column-0 id of the first row whose column 6 is the event id, or -1 when there is
     * none.
     */
    private int checkYoutubeStorage(Cursor cursor, String selectedEventId){
        int result = -1;
        if(cursor.moveToFirst()){
            do{
                if(cursor.getString(6).equals(selectedEventId)){
                    result = cursor.getInt(0);
                    return result;
                }
            } while(cursor.moveToNext());
        }
        return result;
    }

    /**
     * Same caching rule for the Instagram slot, using the column-6 stamp. The placeholder puts the
     * prompt string in the caption and "-1" elsewhere.
     */
    private void checkInstagramFeed(){
        ActivityFeedSocialMediaDBAdapter socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();
        Cursor cursor = socialMediaDB.getInstagramRowByEventId(selectedEventId);

        if(cursor.moveToFirst()){
            String id, imageURL, createTime, caption, updateTime, link;
            id = cursor.getString(1);
            imageURL = cursor.getString(2);
            createTime = cursor.getString(3);
            caption = cursor.getString(4);
            updateTime = cursor.getString(6);
            link = cursor.getString(7);

            long currentTime = System.currentTimeMillis();
            instagramObj = new LocalVariable.instagramObj(id,imageURL,createTime,caption,link);

            if((currentTime - Long.parseLong(updateTime)) > minutes15InMilliSec){
                getInstagramFeed();
            }
        } else{
            instagramObj = new LocalVariable.instagramObj("-1","-1","-1", getResources().getString(R.string.get_information_from_social_network),"-1");
            getInstagramFeed();
        }
        cursor.close();
        socialMediaDB.close();
    }
    /**
     * Requests Instagram posts for instagramTagToSearch. The reply is filtered in onReceive by
     * whether a caption contains that same tag.
     */
    private void getInstagramFeed(){
        Intent getInstagramRequestInstant = new Intent(mContext,HttpRequestService.class);
        getInstagramRequestInstant.setAction("get_instagram_feed_request");
        getInstagramRequestInstant.putExtra("tagToSearch",instagramTagToSearch);
        mContext.startService(getInstagramRequestInstant);
    }
    /**
     * Upserts the single Instagram row for this event, matched on column 5, and stamps the current
     * time. Note the argument order differs from the parameter order: the image URL is passed
     * before the caption.
     */
    private void storeInstagramInfo(String instagramId, String instagramCaption, String instagramImageURL, String instagramCreateTime, String instagramLink){
        ActivityFeedSocialMediaDBAdapter socialMediaDB = new ActivityFeedSocialMediaDBAdapter(mContext);
        socialMediaDB.open();
        Cursor newInstagramCursor = socialMediaDB.getAllInstagramRows();
        int checkInstagramStorageResult = checkInstagramStorage(newInstagramCursor, selectedEventId);
        newInstagramCursor.close();
        String time = String.valueOf(System.currentTimeMillis());
        if(checkInstagramStorageResult == -1){
            socialMediaDB.insertInstagramRow(instagramId, instagramImageURL, instagramCreateTime, instagramCaption, selectedEventId, time, instagramLink);
        } else{
            socialMediaDB.updateInstagramRow(checkInstagramStorageResult, instagramId, instagramImageURL, instagramCreateTime, instagramCaption,selectedEventId,time,instagramLink);
        }
        socialMediaDB.close();
    }
    /**
     * Returns the column-0 id of the first row whose column 5 is the event id, or -1.
     */
    private int checkInstagramStorage(Cursor cursor, String selectedEventId){
        int result = -1;
        if(cursor.moveToFirst()){
            do{
                if(cursor.getString(5).equals(selectedEventId)){
                    result = cursor.getInt(0);
                    return result;
                }
            } while(cursor.moveToNext());
        }
        return result;
    }

    /**
     * Builds advertisementAgendaSessionObjs from this event's agendas. An agenda with linked
     * sessions contributes its sessions; an agenda without sessions is judged by its own start and
     * end times. Tracing the session checks, an item is added only when it starts today at a time
     * still ahead of now. At 10:00, a session starting at 14:00 today is added, while one that
     * began at 09:00 or starts tomorrow is not, since tomorrow is neither after nor equal to
     * today's date.
     */
    private void getSession(){
        // Lists are reset so that repeated view creation does not duplicate entries.
        agendaObjs = new ArrayList<LocalVariable.agendaObj>();
        sessionObjs = new ArrayList<LocalVariable.sessionObj>();
        advertisementAgendaSessionObjs = new ArrayList<LocalVariable.advertisementAgendaSessionObj>();
        SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(mContext);
        sessionDBAdapter.open();
        AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(mContext);
        agendaDBAdapter.open();
        Cursor cursor = agendaDBAdapter.getAgendaEventRowByEventId(selectedEventId);
        if(cursor.moveToFirst()){
            do{
                String agendaId = cursor.getString(1);
                Cursor agendaCursor = agendaDBAdapter.getAgendaRowByAgendaId(agendaId);
                String agendaStartTime, agendaEndTime, agendaTitle, venue;
                agendaStartTime = agendaCursor.getString(5);
                agendaEndTime = agendaCursor.getString(6);
                agendaTitle = agendaCursor.getString(2);
                venue = agendaCursor.getString(4);
                agendaCursor.close();

                // Now is formatted and then parsed back, so the time comparisons run at
                // whole-second precision in the same pattern as the stored times.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
                String todayDate = df.format(new Date());

                SimpleDateFormat dfDateOnly = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
                String todayDateOnlyString = dfDateOnly.format(new Date());

                Cursor sessionAgendaCursor = sessionDBAdapter.getSessionAgendaRowByAgendaId(agendaId);
                if(sessionAgendaCursor.moveToFirst()){
                    do{
                        // Column 1 of the session-agenda link row is the session id used for the
                        // lookup; a missing session row is skipped.
                        Cursor sessionCursor = sessionDBAdapter.getSessionRowBySessionId(sessionAgendaCursor.getString(1));
                        if(sessionCursor.moveToFirst()) {
                            String sessionStartTime, sessionEndTime;
                            sessionStartTime = sessionCursor.getString(5);
                            sessionEndTime = sessionCursor.getString(6);
                            try {
                                Date startDate = df.parse(sessionStartTime);
                                Date today = df.parse(todayDate);
                                // The first 10 characters of a "yyyy-MM-dd HH:mm:ss" string are
                                // the date, so comparing these values ignores the time of day.
                                Date startDateOnly = dfDateOnly.parse(sessionStartTime.substring(0,10));
                                Date endDateOnly = dfDateOnly.parse(sessionEndTime.substring(0,10));
                                Date todayDateOnly = dfDateOnly.parse(todayDateOnlyString);
                                // Strictly inside a multi-day span. The start date is then before
                                // today, so the start time is already past and the inner check
                                // adds nothing.
                                if (todayDateOnly.before(endDateOnly) && todayDateOnly.after(startDateOnly)) {
                                    if (today.before(startDate)) {
                                        // Entry fields: session id, type "session", start, end,
                                        // and columns 2 and 4 of the session row.
                                        advertisementAgendaSessionObjs.add(new LocalVariable.advertisementAgendaSessionObj(sessionCursor.getString(1), "session", sessionCursor.getString(5), sessionCursor.getString(6), sessionCursor.getString(2), sessionCursor.getString(4)));
                                    }
                                }
                                else if(todayDateOnly.equals(endDateOnly) || todayDateOnly.equals(startDateOnly)){
                                    if (today.before(startDate)) {
                                        advertisementAgendaSessionObjs.add(new LocalVariable.advertisementAgendaSessionObj(sessionCursor.getString(1), "session", sessionCursor.getString(5), sessionCursor.getString(6), sessionCursor.getString(2), sessionCursor.getString(4)));
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        sessionCursor.close();
                    } while(sessionAgendaCursor.moveToNext());
                } else{
                    try {
                        Date startDate = df.parse(agendaStartTime);
                        Date endDate = df.parse(agendaEndTime);
                        Date today = df.parse(todayDate);
                        Date startDateOnly = dfDateOnly.parse(agendaStartTime.substring(0,10));
                        Date endDateOnly = dfDateOnly.parse(agendaEndTime.substring(0,10));
                        Date todayDateOnly = dfDateOnly.parse(todayDateOnlyString);
                        // The agenda branch mixes the full current time with the start date at
                        // midnight; for an agenda starting today it still reaches the same
                        // later-today start check.
                        if(todayDateOnly.before(endDateOnly) && today.after(startDateOnly)) {
                            if (today.before(startDate)) {
                                advertisementAgendaSessionObjs.add(new LocalVariable.advertisementAgendaSessionObj(agendaId, "agenda", agendaStartTime, agendaEndTime, agendaTitle, venue));
                            }
                        } else if(todayDateOnly.equals(endDateOnly) || todayDateOnly.equals(startDateOnly)){
                            if (today.before(startDate)) {
                                advertisementAgendaSessionObjs.add(new LocalVariable.advertisementAgendaSessionObj(agendaId, "agenda", agendaStartTime, agendaEndTime, agendaTitle, venue));
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Closed for both branches, after the sessions or the agenda itself have been
                // evaluated.
                sessionAgendaCursor.close();
            } while(cursor.moveToNext());
        }
        cursor.close();
        agendaDBAdapter.close();
        sessionDBAdapter.close();
    }

    /**
     * The string "null" means no tag; getTwitterFeed rewrites semicolons in this field.
     */
    public static String twitterTagToSearch = "null";
    private String instagramTagToSearch = "null";
    private String youtubeChannelId = "null";
    private LocalVariable.twitterFeedObj twitterFeedObj;
    private LocalVariable.youtubeFeedObj youtubeFeedObj;
    private LocalVariable.instagramObj instagramObj;
    /**
     * 15 × 60 × 1000 = 900000 ms, the age after which a cached social row is refreshed.
     */
    private final long minutes15InMilliSec = 900000;
    /**
     * These strings match the literal ids used in the getSocialMediaSearhTag switch.
     */
    final String twitterMediaType = "184";
    final String instagramMediaType = "94";
    final String youtubeMediaType = "211";
    final String facebookMediaType = "51";
    /**
     * Number of social slots known to be empty. It is subtracted from the feed adapter's item
     * count, so 5 items with 3 disabled leaves 2 and the empty text is hidden.
     */
    private int disableActivityFeedCount = 0;
    private final String QuaveRixYoutubeChannelId = "YOUR_YOUTUBE_CHANNEL_ID";
    private ArrayList<LocalVariable.agendaObj> agendaObjs = new ArrayList<LocalVariable.agendaObj>();
    private ArrayList<LocalVariable.sessionObj> sessionObjs = new ArrayList<LocalVariable.sessionObj>();
    private ArrayList<LocalVariable.advertisementAgendaSessionObj> advertisementAgendaSessionObjs = new ArrayList<LocalVariable.advertisementAgendaSessionObj>();

    /**
     * Creates the feed adapter with the current social objects and session list. Later broadcasts
     * change the adapter's fields, not this fragment's, so this must run once the three check
     * calls have set the objects.
     */
    private void attachData(){
        Collections.sort(sessionObjs, new LocalVariable.sessionObj.CompareTimeStamp(false));
        activityFeedAdapter = new ActivityFeedAdapter(twitterFeedObj,advertisementAgendaSessionObjs, youtubeFeedObj,instagramObj, getActivity());
        recyclerViewActivityFeed.setAdapter(activityFeedAdapter);
    }

    /**
     * Filled and sorted by the GET_FULL_PAGE_AD branch and then handed to the dialog.
     */
    private ArrayList<LocalVariable.fullScreenAdObj> fullScreenAdObjs;
    /**
     * Handles every reply from HttpRequestService: each action's JSON string comes from the
     * "quaverix.com.miceapp.LOGIN_RESULT" extra. After any branch, the empty-list text is shown or
     * hidden from the feed adapter's count minus disableActivityFeedCount.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ad reply: with a non-empty data array, this event's stored ads are deleted and each
            // item is inserted or updated by adId. The cursor is taken after the delete, so
            // checkAd can only match ads still stored under other events, and such a match is
            // updated in place with this event's id.
            if(intent.getAction().equals("quaverix.com.miceapp.GET_EVENT_ADVERTISEMENT")){
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try{
                    JSONObject resultObject = new JSONObject(result);
                    try {
                        JSONArray dataArray = resultObject.getJSONArray("data");
                        if(dataArray.length()>0) {
                            //delete old data
                            AdvertisementDBAdapter advertisementDB = new AdvertisementDBAdapter(mContext);
                            advertisementDB.open();
                            advertisementDB.deleteAdByEventId(selectedEventId);
                            Cursor newAdCursor = advertisementDB.getAllAdRows();
                            for(int i = 0 ; i < dataArray.length() ; i++){
                                String adId, adImageURL, adWebsite, order, link_to, exhibitorId;
                                adId = dataArray.getJSONObject(i).getString("adID");
                                adImageURL = dataArray.getJSONObject(i).getString("adImage");
                                adWebsite = dataArray.getJSONObject(i).getString("adWebsite");
                                order = dataArray.getJSONObject(i).getString("order");
                                link_to = dataArray.getJSONObject(i).getString("link_to");
                                exhibitorId = dataArray.getJSONObject(i).getString("exhibitor_id");

                                // Looks up an existing row by ad id and gets back its row id, or
                                // -1.
                                int checkAdResult = checkAd(newAdCursor, adId);
                                if (checkAdResult == -1) {
                                    //create
                                    advertisementDB.insertAdRow(adId, adImageURL, adWebsite, selectedEventId, order, link_to, exhibitorId);
                                } else {
                                    //update
                                    advertisementDB.updateAdRow(checkAdResult, adId, adImageURL, adWebsite, selectedEventId, order, link_to, exhibitorId);
                                }
                            }
                            newAdCursor.close();
                            advertisementDB.close();
                        }
                    } catch(JSONException e){
                        e.printStackTrace();
                    }
                } catch(JSONException e){
                    e.printStackTrace();
                }
                // Runs even if the JSON failed or held no ads, so the pager always rebuilds from
                // whatever the database now holds. It calls attachAdapter(false), which never
                // sends another request.
                attachAdapter(false);
                onRefreshComplete();
            } else if(intent.getAction().equals("com.quaverix.event.GET_TWITTER_FEED")){
                // Twitter reply: the first entry in "statuses" is taken as the latest. The image
                // is optional; a missing entities or media field is caught on its own and leaves
                // the image as "null". An empty list or a missing required field clears the slot
                // and counts it as disabled.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    JSONArray twitterFeed = resultObj.getJSONArray("statuses");
                    if(twitterFeed.length() > 0) {
                        JSONObject latestTwitterFeed = twitterFeed.getJSONObject(0);
                        String twitterId, twitterText, twitterCreateTime, twitterCreatedBy, twitterCreatorScreenName,twitterImageURL, twitterUserPhotoURL;
                        twitterId = latestTwitterFeed.getString("id_str");
                        twitterText = latestTwitterFeed.getString("text");
                        twitterCreateTime = latestTwitterFeed.getString("created_at");
                        twitterCreatedBy = latestTwitterFeed.getJSONObject("user").getString("name");
                        twitterCreatorScreenName = latestTwitterFeed.getJSONObject("user").getString("screen_name");
                        twitterImageURL = "null";
                        twitterUserPhotoURL = latestTwitterFeed.getJSONObject("user").getString("profile_image_url");
                        try {
                            JSONObject entitiesObj = latestTwitterFeed.getJSONObject("entities");
                            JSONArray imageURLArray = entitiesObj.getJSONArray("media");
                            if (imageURLArray.length() > 0) {
                                twitterImageURL = imageURLArray.getJSONObject(0).getString("media_url_https");
                            }
                        } catch(JSONException e){
                            e.printStackTrace();
                        }

                        storeTwitterInfo(twitterId,twitterText,twitterCreateTime,twitterCreatedBy,twitterImageURL,twitterUserPhotoURL,twitterCreatorScreenName);
                        // The adapter's own field is replaced, because it was given the object
                        // once in attachData.
                        activityFeedAdapter.twitterFeedObj = new LocalVariable.twitterFeedObj(twitterId,twitterText,twitterCreateTime,twitterCreatedBy,twitterImageURL,twitterUserPhotoURL,twitterCreatorScreenName);
                        if(activityFeedAdapter != null) activityFeedAdapter.notifyDataSetChanged();
                    } else{
                        activityFeedAdapter.twitterFeedObj = null;
                        if(activityFeedAdapter != null) activityFeedAdapter.notifyDataSetChanged();
                        // Each empty or failed reply adds one; a repeated failure for the same
                        // feed adds again.
                        disableActivityFeedCount++;
                    }
                } catch (JSONException e) {
                    activityFeedAdapter.twitterFeedObj = null;
                    if(activityFeedAdapter != null) activityFeedAdapter.notifyDataSetChanged();
                    disableActivityFeedCount++;
                }
            } else if(intent.getAction().endsWith("com.quaverix.event.GET_YOUTUBE_FEED")){
                // YouTube reply: takes the first item's video id and its snippet's time, title,
                // description and high thumbnail URL. Any missing field, or an empty items array,
                // clears the slot and counts it as disabled.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try{
                    JSONObject resultObj = new JSONObject(result);
                    try {
                        JSONArray itemsArray = resultObj.getJSONArray("items");
                        String youtubeId, youtubeCreatedTime, youtubeTitle, youtubeDescription, youtubeCover;
                        youtubeId = itemsArray.getJSONObject(0).getJSONObject("id").getString("videoId");
                        JSONObject snippetObj = itemsArray.getJSONObject(0).getJSONObject("snippet");
                        youtubeCreatedTime = snippetObj.getString("publishedAt");
                        youtubeTitle = snippetObj.getString("title");
                        youtubeDescription = snippetObj.getString("description");
                        youtubeCover = snippetObj.getJSONObject("thumbnails").getJSONObject("high").getString("url");
                        // Saved first, so the next checkYoutubeFeed within 15 minutes uses this
                        // row without a new request.
                        storeYoutubeInfo(youtubeId,youtubeCreatedTime,youtubeTitle,youtubeDescription,youtubeCover);
                        activityFeedAdapter.youtubeFeedObj = new LocalVariable.youtubeFeedObj(youtubeId,youtubeTitle,youtubeDescription,youtubeCreatedTime,youtubeCover);
                        if(activityFeedAdapter != null) activityFeedAdapter.notifyDataSetChanged();
                    } catch(JSONException e){
                        activityFeedAdapter.youtubeFeedObj = null;
                        if(activityFeedAdapter != null) activityFeedAdapter.notifyDataSetChanged();
                        disableActivityFeedCount++;
                    }
                } catch (JSONException e) {
                    activityFeedAdapter.youtubeFeedObj = null;
                    if(activityFeedAdapter != null) activityFeedAdapter.notifyDataSetChanged();
                    disableActivityFeedCount++;
                }
            } else if(intent.getAction().endsWith("com.quaverix.event.GET_INSTAGRAM_FEED")){
                // Instagram reply: scans posts in order and keeps the first whose caption text
                // contains instagramTagToSearch, stores it and stops. With tag "conf", a caption
                // "hello #conf" matches. A post with no caption object throws and ends the whole
                // scan, which clears the slot just as finding no match does.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    boolean isFound = false;
                    JSONObject resultObj = new JSONObject(result);
                    try {
                        JSONArray dataArray = resultObj.getJSONArray("data");
                        for(int i = 0 ; i < dataArray.length() ; i++){
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            String captionText = dataObj.getJSONObject("caption").getString("text");
                            if(captionText.contains(instagramTagToSearch)){
                                String id, imageURL, createTime, caption, link;
                                id = dataObj.getString("id");
                                caption = dataObj.getJSONObject("caption").getString("text");
                                imageURL = dataObj.getJSONObject("images").getJSONObject("standard_resolution").getString("url");
                                createTime = dataObj.getString("created_time");
                                link = dataObj.getString("link");
                                storeInstagramInfo(id,caption,imageURL,createTime, link);
                                activityFeedAdapter.instagramObj = new LocalVariable.instagramObj(id,imageURL,createTime,caption, link);
                                if(activityFeedAdapter != null) activityFeedAdapter.notifyDataSetChanged();
                                isFound = true;
                                break;
                            }
                        }
                        // No caption matched, so the slot is cleared and counted as disabled.
                        if(!isFound){
                            activityFeedAdapter.instagramObj = null;
                            if(activityFeedAdapter != null) activityFeedAdapter.notifyDataSetChanged();
                            disableActivityFeedCount++;
                        }
                    } catch(JSONException e){
                        activityFeedAdapter.instagramObj = null;
                        if(activityFeedAdapter != null) activityFeedAdapter.notifyDataSetChanged();
                        disableActivityFeedCount++;
                    }
                } catch (JSONException e) {
                    activityFeedAdapter.instagramObj = null;
                    if(activityFeedAdapter != null) activityFeedAdapter.notifyDataSetChanged();
                    disableActivityFeedCount++;
                }
            } else if(intent.getAction().equals("com.micapps.event.GET_FULL_PAGE_AD")){
                // Full-page ad reply: every entry must have all five fields, or the exception
                // discards the whole list. The list is sorted with the comparator in LocalVariable
                // and shown only while EventDetailActivity.isFullPageAdShown is false.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    JSONArray dataArray = resultObj.getJSONArray("data");
                    if(dataArray.length() > 0){
                        fullScreenAdObjs = new ArrayList<>();
                        for(int i = 0 ; i < dataArray.length() ; i ++){
                            fullScreenAdObjs.add(new LocalVariable.fullScreenAdObj(
                                    dataArray.getJSONObject(i).getString("subtype"),
                                    dataArray.getJSONObject(i).getString("type_URL"),
                                    dataArray.getJSONObject(i).getString("duration"),
                                    dataArray.getJSONObject(i).getString("link_URL"),
                                    dataArray.getJSONObject(i).getString("order")));
                        }
                        Collections.sort(fullScreenAdObjs, new LocalVariable.fullScreenAdObj.CompareOrder(true));
                        if(!EventDetailActivity.isFullPageAdShown){
                            startFullScreenAdDialog(fullScreenAdObjs);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Example: 4 feed items minus 3 disabled slots leaves 1, so the empty text is hidden;
            // at 0 or below it is shown.
            if((activityFeedAdapter.getItemCount()-disableActivityFeedCount)<=0){
                textViewEmptyAdList.setVisibility(View.VISIBLE);
            } else{
                textViewEmptyAdList.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Returns the column-0 row id of the first row whose column 1 equals adId, or -1. The loop
     * rewinds the same cursor with moveToFirst on every call, so it can be reused for each item.
     */
    private int checkAd(Cursor cursor, String adId){
        int result = -1;
        if(cursor.moveToFirst()){
            do{
                if(cursor.getString(1).equals(adId)){
                    result = cursor.getInt(0);
                    return result;
                }
            } while(cursor.moveToNext());
        }
        return result;
    }
    /**
     * Shows the full-page ad dialog under the tag "dialog". Any existing fragment with that tag is
     * removed in the same transaction, so only one copy is on screen, and the transaction goes on
     * the back stack so Back dismisses it. If show throws IllegalStateException, the exception is
     * logged and the dialog is not shown.
     */
    void startFullScreenAdDialog(ArrayList<LocalVariable.fullScreenAdObj> fullScreenAdObjs){
        FullScreenAdvertisement fullScreenAdDialog = FullScreenAdvertisement.newInstance(fullScreenAdObjs);
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        try {
            fullScreenAdDialog.show(ft, "dialog");
        } catch(IllegalStateException e){
            e.printStackTrace();
        }
    }
}
