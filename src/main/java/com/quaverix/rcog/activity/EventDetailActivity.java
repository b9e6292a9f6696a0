/*
 * Runs an event's main screen. onCreate resolves the event and attendee ids from the launching
 * intent or shared preferences, applies title and theme colour, loads the event's disabled modules
 * from the database and builds the drawer from MODULES with per-event replacement titles and
 * icons. It then opens the requested first page and starts a broadcast chain that fetches
 * exhibitors, stores them, then fetches and stores their appointments. The public static fields
 * are written here and read by the pages, so they hold whatever the most recently created instance
 * set.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.EventMessageDBAdapter;
import com.quaverix.rcog.storage.EventReplacementMenuDBAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The event's hub: a navigation drawer of the event's modules, each opening its page in
 * R.id.event_detail_fragment_container. Pages read the event's state from the static fields.
 */
public class EventDetailActivity extends AppCompatActivity {

    // the drawer's modules: menu id (the server's mobile_menu_id), the module name the server
    // disables it by, its default title and its icon
    static final int MENU_HOME = 0, MENU_AGENDA = 1, MENU_SESSION = 2, MENU_SPEAKER = 3, MENU_EXHIBITOR = 4,
            MENU_SPONSOR = 5, MENU_ABSTRACT = 6, MENU_ITINERARY = 7, MENU_FAVOURITE = 8, MENU_NOTE = 9,
            MENU_FLOOR_PLAN = 10, MENU_NEARBY = 11, MENU_ACTIVITY_FEED = 12, MENU_POLLING = 13, MENU_ENGAGEMENT = 14,
            MENU_CHAT = 15, MENU_SOCIAL_MATCHING = 16, MENU_MATCH_MAKING = 17, MENU_MESSAGE = 18, MENU_INFORMATION = 19,
            MENU_AWARD = 20, MENU_SOCIAL_MEDIA = 21, MENU_TRAVEL = 22, MENU_CONTACT = 23, MENU_PROFILE = 24,
            MENU_TRAVEL_ITINERARY = 25, MENU_SIGNATURE = 26;
    /**
     * Each row is {menu id, module name, title string resource, icon resource}; buildDrawer casts
     * by index, so every row must keep this order and these types. The array order is the drawer
     * order.
     */
    static final Object[][] MODULES = {
            {MENU_HOME, "Home", R.string.drawer_home, R.drawable.drawer_home},
            {MENU_AGENDA, "Agenda", R.string.drawer_agenda, R.drawable.drawer_agenda},
            {MENU_SESSION, "Sessions", R.string.drawer_session, R.drawable.drawer_session},
            {MENU_SPEAKER, "Speakers", R.string.drawer_speaker, R.drawable.drawer_speaker},
            {MENU_EXHIBITOR, "Exhibitors", R.string.drawer_exhibitor, R.drawable.drawer_exhibitor},
            {MENU_SPONSOR, "Sponsors", R.string.drawer_sponsor, R.drawable.drawer_sponsor},
            {MENU_ABSTRACT, "Abstracts", R.string.drawer_abstract, R.drawable.drawer_abstract},
            {MENU_ITINERARY, "Itinerary", R.string.drawer_itinerary, R.drawable.drawer_itinerary},
            {MENU_FAVOURITE, "Favourites", R.string.drawer_favourite, R.drawable.drawer_favourite},
            {MENU_NOTE, "Notes", R.string.drawer_note, R.drawable.drawer_note},
            {MENU_FLOOR_PLAN, "Floor Plan", R.string.drawer_floor_plan, R.drawable.drawer_floor_plan},
            {MENU_NEARBY, "Nearby", R.string.drawer_nearby, R.drawable.drawer_nearby},
            {MENU_ACTIVITY_FEED, "Activity Feed", R.string.drawer_activity_feed, R.drawable.drawer_activity_feed},
            {MENU_POLLING, "Polling", R.string.drawer_polling, R.drawable.drawer_polling},
            {MENU_ENGAGEMENT, "Engagement", R.string.drawer_engagement, R.drawable.drawer_engagement},
            {MENU_CHAT, "Chat", R.string.drawer_chat, R.drawable.drawer_chat},
            {MENU_SOCIAL_MATCHING, "Social Matching", R.string.drawer_social_matching, R.drawable.drawer_matching},
            {MENU_MATCH_MAKING, "Match Making", R.string.drawer_match_making, R.drawable.drawer_match_making},
            {MENU_MESSAGE, "Messages", R.string.drawer_message, R.drawable.drawer_message},
            {MENU_INFORMATION, "Information", R.string.drawer_information, R.drawable.drawer_information},
            {MENU_AWARD, "Awards", R.string.drawer_award, R.drawable.drawer_award},
            {MENU_SOCIAL_MEDIA, "Social Media", R.string.drawer_social_media, R.drawable.drawer_social_media},
            {MENU_TRAVEL, "Travel", R.string.drawer_travel, R.drawable.drawer_travel},
            {MENU_CONTACT, "Contact", R.string.drawer_contact, R.drawable.drawer_contact},
            {MENU_PROFILE, "Profile", R.string.drawer_profile, R.drawable.drawer_profile},
            {MENU_TRAVEL_ITINERARY, "Travel Itinerary", R.string.drawer_travel_itinerary, R.drawable.drawer_travel_itinerary},
            {MENU_SIGNATURE, "Signature", R.string.drawer_signature, R.drawable.drawer_signature},
    };

    /**
     * The text "null" stands for no theme colour and is checked in onCreate before parsing.
     */
    public static String themeColor = "null";
    public static String selectedEventAttendeeId;
    /**
     * Module names as in MODULES column 1; replaced with a fresh list on every onCreate.
     */
    public static ArrayList<String> disableModule = new ArrayList<>();
    public static ArrayList<LocalVariable.drawerObj> navDrawerItems = new ArrayList<>();
    public static DrawerLayout mDrawerLayout;
    public static ListView mDrawerList;
    /**
     * Reset to false only when a different event is opened than the one in shownEventId.
     */
    public static boolean isFullPageAdShown = false;

    // drawer titles, as replaced for the event
    public static String agendaPos, speakerPos, exhibitorPos, sessionPos, abstractPos,
            travelInformationPos, informationPos, socialMediaPos, awardPos, sponsorPos, messagePos,
            matchmakingPos, itineraryPos, floorPlanPos, engagementPos, chatPos, polling, activityFeedMICE;

    /**
     * Static, so it outlasts this activity instance and lets a new instance tell a repeat opening
     * from a new event.
     */
    private static String shownEventId;

    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Kept in step with navDrawerItems: both skip disabled modules, so drawer position i maps to
     * menu id drawerMenuIds.get(i).
     */
    ArrayList<Integer> drawerMenuIds = new ArrayList<>();
    Bundle eventExtras;
    String selectedEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_activity);

        // Missing extras become an empty bundle, so each getString below returns null instead of
        // failing on a null bundle.
        eventExtras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        selectedEventId = eventExtras.getString("com.quaverix.event.selectedEventId");
        if (selectedEventId == null) {
            // The preference default is "", so selectedEventId is never null when equals is called
            // on it below.
            selectedEventId = getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE)
                    .getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
        }
        selectedEventAttendeeId = eventExtras.getString("attendee_id");
        if (selectedEventAttendeeId == null) {
            selectedEventAttendeeId = getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE)
                    .getString(getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), "");
        }
        String color = eventExtras.getString("event_theme_color");
        // A missing colour is stored as the text "null", the same marker the check below and
        // DrawerListAdapter are given.
        themeColor = color == null ? "null" : color;
        // Example: opening event A and then event B resets the flag; opening A again straight
        // after A keeps it.
        if (!selectedEventId.equals(shownEventId)) {
            isFullPageAdShown = false;
            shownEventId = selectedEventId;
        }
        String title = eventExtras.getString("com.quaverix.event.selectedEventTitle");
        if (title != null) {
            setTitle(title);
        }
        // Color.parseColor expects forms such as "#RRGGBB".
        if (!themeColor.equals("null") && getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeColor)));
        }

        // Disabled modules must be loaded first, because buildDrawer skips them.
        loadDisabledModules();
        buildDrawer();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.event_detail_drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.event_detail_drawer_list);
        mDrawerList.setAdapter(new DrawerListAdapter(this, navDrawerItems, disableModule, themeColor));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions shift when modules are hidden: with "Agenda" disabled, position 1 is
                // Sessions, menu id 2.
                openModule(drawerMenuIds.get(position));
                mDrawerList.setItemChecked(position, true);
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation; after recreation the fragment manager restores the page that was
        // shown.
        if (savedInstanceState == null) {
            openModule(functionPage(eventExtras.getString("com.quaverix.event.selectedFunctionPage")));
        }
        // the floor plan and the exhibitor ads read the stored exhibitors and booths: the event's
        // are fetched and stored as it opens, then their appointments, as the exhibitor list does
        for (String reply : new String[]{"quaverix.com.miceapp.GET_EXHIBITOR", "com.quaverix.event.STORE_EXHIBITOR_INFO",
                "com.quaverix.event.GET_EXHIBITOR_APPOINTMENT"}) {
            // One receiver handles all three replies; each reply triggers the next step of the
            // chain.
            LocalBroadcastManager.getInstance(this).registerReceiver(exhibitorReceiver, new IntentFilter(reply));
        }
        ExhibitorFragment3.requestExhibitor(this, selectedEventId);
    }

    @Override
    protected void onDestroy() {
        // Covers a chain still running when the activity goes; a finished chain has already
        // unregistered the receiver itself.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exhibitorReceiver);
        super.onDestroy();
    }

    //a failed or empty reply ends the chain and leaves the stored exhibitors as they are
    final BroadcastReceiver exhibitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra(HttpRequestService.RESULT);
            if (intent.getAction().equals("quaverix.com.miceapp.GET_EXHIBITOR")) {
                try {
                    // Only a reply whose "data" object has keys is stored; returning keeps the
                    // receiver registered for the storage reply. A parse failure falls through to
                    // unregistering.
                    if (new JSONObject(result).getJSONObject("data").length() > 0) {
                        ExhibitorFragment3.storeExhibitorInfo(context, selectedEventId, result);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.STORE_EXHIBITOR_INFO")) {
                // The chain goes on to fetch appointments only on "store_success".
                if ("store_success".equals(intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT"))) {
                    ExhibitorFragment3.getAppointmentInfo(context, selectedEventId, selectedEventAttendeeId);
                    return;
                }
            } else {
                // The appointment reply is the last step: it is stored, then the receiver
                // unregisters below.
                ExhibitorFragment3.storeAppointmentInfo(context, result);
            }
            // Reached by every branch that does not return, ending the chain.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    };

    //the page a push notification asks for: "12" the messages, "11" match making, else home
    static int functionPage(String page) {
        // A null code matches neither literal and opens home; "11" opens MENU_SOCIAL_MATCHING, id
        // 16.
        if ("12".equals(page)) {
            return MENU_MESSAGE;
        }
        return "11".equals(page) ? MENU_SOCIAL_MATCHING : MENU_HOME;
    }

    private void loadDisabledModules() {
        // A fresh list replaces the static one instead of clearing it, so a list handed out
        // earlier keeps its contents.
        disableModule = new ArrayList<>();
        EventDBAdapter eventDB = new EventDBAdapter(this);
        eventDB.open();
        Cursor cursor = eventDB.getDisableModuleRowByEventId(selectedEventId);
        // An empty cursor leaves no module disabled.
        if (cursor.moveToFirst()) {
            do {
                disableModule.add(cursor.getString(EventDBAdapter.COL_DISABLE_MODULE_NAME));
            } while (cursor.moveToNext());
        }
        cursor.close();
        eventDB.close();
    }

    private void buildDrawer() {
        navDrawerItems = new ArrayList<>();
        drawerMenuIds = new ArrayList<>();
        // The stored language, or "" when unset, selects the replacement title row.
        String language = getSharedPreferences(getString(R.string.quaverix_com_quaverix_local_language), Context.MODE_PRIVATE)
                .getString(getString(R.string.quaverix_com_quaverix_local_language), "");
        // Computed once before the loop, since only the messages entry uses it.
        boolean hasUnread = hasUnreadMessage();
        EventReplacementMenuDBAdapter menuDB = new EventReplacementMenuDBAdapter(this);
        menuDB.open();
        for (Object[] module : MODULES) {
            int menuId = (Integer) module[0];
            // The default title is replaced by column 5 of a replacement row for this event, menu
            // id and language when one exists.
            String title = getString((Integer) module[2]);
            Cursor text = menuDB.getTextByEventIdMenuIdLangId(selectedEventId, String.valueOf(menuId), language);
            if (text.moveToFirst()) {
                title = text.getString(5);
            }
            text.close();
            // Titles are stored before the disabled check, so a hidden module's title field is
            // still set.
            setDrawerTitle(menuId, title);
            if (disableModule.contains((String) module[1])) {
                continue;
            }
            LocalVariable.drawerObj item = new LocalVariable.drawerObj();
            item.drawerTitle = title;
            // Only the messages entry can carry the unread flag.
            item.isNewMessage = menuId == MENU_MESSAGE && hasUnread;
            item.drawerIcon = (Integer) module[3];
            // When a replacement icon row exists, the item is flagged and column 4 is kept as its
            // URL, while drawerIcon keeps the default resource.
            Cursor icon = menuDB.getIconByEventIdMenuId(selectedEventId, String.valueOf(menuId));
            if (icon.moveToFirst()) {
                item.isReplaceImage = true;
                item.URL = icon.getString(4);
            }
            icon.close();
            navDrawerItems.add(item);
            drawerMenuIds.add(menuId);
        }
        menuDB.close();
    }

    /**
     * Home, favourites, notes, nearby, match making, contact, profile, travel itinerary and
     * signature have no case and set no field; the social matching title goes to matchmakingPos.
     */
    private static void setDrawerTitle(int menuId, String title) {
        switch (menuId) {
            case MENU_AGENDA: agendaPos = title; break;
            case MENU_SESSION: sessionPos = title; break;
            case MENU_SPEAKER: speakerPos = title; break;
            case MENU_EXHIBITOR: exhibitorPos = title; break;
            case MENU_SPONSOR: sponsorPos = title; break;
            case MENU_ABSTRACT: abstractPos = title; break;
            case MENU_ITINERARY: itineraryPos = title; break;
            case MENU_FLOOR_PLAN: floorPlanPos = title; break;
            case MENU_ACTIVITY_FEED: activityFeedMICE = title; break;
            case MENU_POLLING: polling = title; break;
            case MENU_ENGAGEMENT: engagementPos = title; break;
            case MENU_CHAT: chatPos = title; break;
            case MENU_SOCIAL_MATCHING: matchmakingPos = title; break;
            case MENU_MESSAGE: messagePos = title; break;
            case MENU_INFORMATION: informationPos = title; break;
            case MENU_AWARD: awardPos = title; break;
            case MENU_SOCIAL_MEDIA: socialMediaPos = title; break;
            case MENU_TRAVEL: travelInformationPos = title; break;
            default: break;
        }
    }

    private boolean hasUnreadMessage() {
        EventMessageDBAdapter messageDB = new EventMessageDBAdapter(this);
        messageDB.open();
        Cursor cursor = messageDB.getMessageByEventId(selectedEventId);
        boolean unread = false;
        if (cursor.moveToFirst()) {
            do {
                // The or-assignment keeps true once any row is "unread", though every row is still
                // read.
                unread |= cursor.getString(EventMessageDBAdapter.COL_MESSAGE_STATUS).equals("unread");
            } while (cursor.moveToNext());
        }
        cursor.close();
        messageDB.close();
        return unread;
    }

    //replaces the page with the module's fragment, given the arguments it reads
    void openModule(int menuId) {
        // a module opens on its own: the detail pages of the previous one leave the back stack
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // An id with no case leaves this null and the current page stays.
        Fragment fragment = null;
        Bundle args = new Bundle();
        // Every page receives the event and attendee ids, whatever else it reads.
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        args.putString("com.quaverix.event.selectedAttendeeId", selectedEventAttendeeId);
        switch (menuId) {
            case MENU_HOME:
                fragment = new EventAdvertisementFragment();
                args.putString("com.quaverix.event.selectedEventBanner", eventExtras.getString("com.quaverix.event.selectedEventBanner"));
                args.putString("com.quaverix.event.selectedEventTitle", eventExtras.getString("com.quaverix.event.selectedEventTitle"));
                // Passed as the text "true" or "false", depending on whether "Activity Feed" is
                // disabled for this event.
                args.putString("disable", String.valueOf(disableModule.contains("Activity Feed")));
                break;
            case MENU_AGENDA:
                fragment = new AgendaFragmentWithTab();
                break;
            case MENU_SESSION:
                fragment = new SessionCalendarFragment();
                break;
            case MENU_SPEAKER:
                fragment = new SpeakerFragment();
                break;
            case MENU_EXHIBITOR:
                fragment = new ExhibitorFragment3();
                // The exhibitor page also gets the attendee id under the key "attendee_id".
                args.putString("attendee_id", selectedEventAttendeeId);
                break;
            case MENU_SPONSOR:
                fragment = new SponsorFragment();
                break;
            case MENU_ABSTRACT:
                fragment = new AbstractFragmentFastScroll();
                break;
            case MENU_ITINERARY:
                fragment = new ItineraryFragmentWithTab2();
                break;
            case MENU_FAVOURITE:
                fragment = new FavouriteFragmentWithTab();
                break;
            case MENU_NOTE:
                fragment = new NoteFragmentWithTab();
                break;
            case MENU_FLOOR_PLAN:
                fragment = new FloorPlanFragment();
                args.putInt("com.quaverix.event.BOOTH_PIN_X_POS", -1);
                args.putInt("com.quaverix.event.BOOTH_PIN_Y_POS", -1);
                break;
            case MENU_NEARBY:
                fragment = new NearbyPOI();
                break;
            case MENU_ACTIVITY_FEED:
                fragment = new ActivityFeedMICEFragment();
                break;
            case MENU_POLLING:
                fragment = new PollingFragment();
                break;
            case MENU_ENGAGEMENT:
                fragment = new EngagementFragment();
                break;
            case MENU_CHAT:
                fragment = new FirebaseChattingMainFragment();
                // chatPos is set for every module by buildDrawer, including a disabled chat
                // module.
                args.putString("title", chatPos);
                break;
            case MENU_SOCIAL_MATCHING:
                fragment = new SocialMatchingFragmentWithTab();
                break;
            case MENU_MATCH_MAKING:
                fragment = new MatchMakingFragment2();
                break;
            case MENU_MESSAGE:
                fragment = new PushNotificationFragment();
                break;
            case MENU_INFORMATION:
            case MENU_AWARD:
            case MENU_SOCIAL_MEDIA:
            case MENU_TRAVEL:
                fragment = new InformationFragment();
                // Four modules share InformationFragment and differ only by this type value.
                args.putString("type", menuId == MENU_INFORMATION ? "info" : menuId == MENU_AWARD ? "award"
                        : menuId == MENU_SOCIAL_MEDIA ? "social media" : "travel");
                break;
            case MENU_CONTACT:
                fragment = new ContactFragment();
                break;
            case MENU_PROFILE:
                fragment = new ProfileFragmentWithTab();
                break;
            case MENU_TRAVEL_ITINERARY:
                fragment = new ItineraryFragmentWithTab();
                break;
            case MENU_SIGNATURE:
                fragment = new SignFragment();
                break;
            default:
                break;
        }
        if (fragment != null) {
            fragment.setArguments(args);
            // Not added to the back stack, so Back from a module leaves the activity rather than
            // returning to the previous module.
            getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after the restored state is applied, so the indicator matches whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle claims the home button to open or close the drawer; other items go to the
        // superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
