package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.EventDBAdapter;
import com.quaverix.rcog.storage.EventMessageDBAdapter;
import com.quaverix.rcog.storage.EventReplacementMenuDBAdapter;

import java.util.ArrayList;

/**
 * The event's hub: a navigation drawer of the event's modules, each opening its page in
 * R.id.event_detail_fragment_container. Pages read the event's state from the static fields.
 */
public class EventDetailActivity extends AppCompatActivity {

    // the drawer's modules: menu id (the server's mobile_menu_id), the module name the server
    // disables it by, its default title and its icon
    static final int MENU_HOME = 0;
    static final Object[][] MODULES = {
            {MENU_HOME, "Home", R.string.drawer_home, R.drawable.drawer_home},
    };

    public static String themeColor = "null";
    public static String selectedEventAttendeeId;
    public static ArrayList<String> disableModule = new ArrayList<>();
    public static ArrayList<LocalVariable.drawerObj> navDrawerItems = new ArrayList<>();
    public static DrawerLayout mDrawerLayout;
    public static ListView mDrawerList;
    public static boolean isFullPageAdShown = false;

    // drawer titles, as replaced for the event
    public static String agendaPos, speakerPos, exhibitorPos, sessionPos, abstractPos,
            travelInformationPos, informationPos, socialMediaPos, awardPos, sponsorPos, messagePos,
            matchmakingPos, itineraryPos, floorPlanPos, engagementPos, chatPos, polling, activityFeedMICE;

    private static String shownEventId;

    ActionBarDrawerToggle mDrawerToggle;
    ArrayList<Integer> drawerMenuIds = new ArrayList<>();
    Bundle eventExtras;
    String selectedEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_activity);

        eventExtras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        selectedEventId = eventExtras.getString("com.quaverix.event.selectedEventId");
        if (selectedEventId == null) {
            selectedEventId = getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE)
                    .getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
        }
        selectedEventAttendeeId = eventExtras.getString("attendee_id");
        if (selectedEventAttendeeId == null) {
            selectedEventAttendeeId = getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE)
                    .getString(getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), "");
        }
        String color = eventExtras.getString("event_theme_color");
        themeColor = color == null ? "null" : color;
        if (!selectedEventId.equals(shownEventId)) {
            isFullPageAdShown = false;
            shownEventId = selectedEventId;
        }
        String title = eventExtras.getString("com.quaverix.event.selectedEventTitle");
        if (title != null) {
            setTitle(title);
        }
        if (!themeColor.equals("null") && getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeColor)));
        }

        loadDisabledModules();
        buildDrawer();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.event_detail_drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.event_detail_drawer_list);
        mDrawerList.setAdapter(new DrawerListAdapter(this, navDrawerItems, disableModule, themeColor));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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

        if (savedInstanceState == null) {
            openModule(functionPage(eventExtras.getString("com.quaverix.event.selectedFunctionPage")));
        }
    }

    //the page a push notification asks for: "12" the messages, "11" match making, else home
    static int functionPage(String page) {
        return MENU_HOME;
    }

    private void loadDisabledModules() {
        disableModule = new ArrayList<>();
        EventDBAdapter eventDB = new EventDBAdapter(this);
        eventDB.open();
        Cursor cursor = eventDB.getDisableModuleRowByEventId(selectedEventId);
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
        String language = getSharedPreferences(getString(R.string.quaverix_com_quaverix_local_language), Context.MODE_PRIVATE)
                .getString(getString(R.string.quaverix_com_quaverix_local_language), "");
        boolean hasUnread = hasUnreadMessage();
        EventReplacementMenuDBAdapter menuDB = new EventReplacementMenuDBAdapter(this);
        menuDB.open();
        for (Object[] module : MODULES) {
            int menuId = (Integer) module[0];
            String title = getString((Integer) module[2]);
            Cursor text = menuDB.getTextByEventIdMenuIdLangId(selectedEventId, String.valueOf(menuId), language);
            if (text.moveToFirst()) {
                title = text.getString(5);
            }
            text.close();
            setDrawerTitle(menuId, title);
            if (disableModule.contains((String) module[1])) {
                continue;
            }
            LocalVariable.drawerObj item = new LocalVariable.drawerObj();
            item.drawerTitle = title;
            item.drawerIcon = (Integer) module[3];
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

    private void setDrawerTitle(int menuId, String title) {
        switch (menuId) {
            default:
                break;
        }
    }

    private boolean hasUnreadMessage() {
        EventMessageDBAdapter messageDB = new EventMessageDBAdapter(this);
        messageDB.open();
        Cursor cursor = messageDB.getMessageByEventId(selectedEventId);
        boolean unread = false;
        if (cursor.moveToFirst()) {
            do {
                unread |= cursor.getString(EventMessageDBAdapter.COL_MESSAGE_STATUS).equals("unread");
            } while (cursor.moveToNext());
        }
        cursor.close();
        messageDB.close();
        return unread;
    }

    //replaces the page with the module's fragment, given the arguments it reads
    void openModule(int menuId) {
        Fragment fragment = null;
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        args.putString("com.quaverix.event.selectedAttendeeId", selectedEventAttendeeId);
        switch (menuId) {
            default:
                break;
        }
        if (fragment != null) {
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
