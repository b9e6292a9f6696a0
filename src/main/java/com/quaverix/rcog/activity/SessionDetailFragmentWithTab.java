package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.EventDBAdapter;

/**
 * Hosts one session's pages (detail, speakers and, unless the event disabled "Real Time Q&A", live
 * Q&A) under icon tabs. The selected tab's icon is tinted with the theme colour and drawn larger.
 */
public class SessionDetailFragmentWithTab extends Fragment {
    SessionDetailFragmentWithTabAdapter adapter;
    CustomViewPager viewPager;
    TabLayout tabLayout;
    Context mContext;

    private String selectedEventId;
    private String selectedSessionId;
    private String selectedAttendeeId;
    private boolean isLiveQandADisable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // Callers always pass the session id; the event and attendee ids are missing on some paths.
        Bundle mBundle = getArguments();
        selectedSessionId = mBundle.getString("com.quaverix.event.selectedSessionId");
        selectedEventId = mBundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = mBundle.getString("com.quaverix.event.selectedAttendeeId");

        // Without an event id, the one the detail pages read (the stored selected event) is used.
        if (selectedEventId == null) {
            SharedPreferences sharedPref = mContext.getSharedPreferences(
                    getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
            selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
        }
        // Without an attendee id, the signed-in attendee of the event is used.
        if (selectedAttendeeId == null) {
            selectedAttendeeId = EventDetailActivity.selectedEventAttendeeId;
        }

        isLiveQandADisable = checkIsModuleDisable(selectedEventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.favourite_fragment_with_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        setupViewPager();

        return rootView;
    }

    private void setupViewPager() {

        adapter = new SessionDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedSessionId, selectedAttendeeId, getActivity(), isLiveQandADisable);
        viewPager.setAdapter(adapter);

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are attached
        // after it. The adapter gives no page titles, so the icons are the only tab content.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                styleTabIcon(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                styleTabIcon(tab, false);
            }
        });
    }

    /**
     * Same look as the adapter's getTabView: selected = theme colour (base_color without a theme)
     * at 28dp, other tabs grey at 20dp.
     */
    private void styleTabIcon(TabLayout.Tab tab, boolean selected) {
        if (tab.getCustomView() == null) {
            return;
        }
        ImageView iconTab = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
        int dp;
        if (selected) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                iconTab.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                iconTab.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }
            dp = 28;
        } else {
            iconTab.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
            dp = 20;
        }
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
        iconTab.getLayoutParams().height = px;
        iconTab.getLayoutParams().width = px;
        iconTab.requestLayout();
    }

    /**
     * True when a disabled-module row of the event (column 3) is named "Real Time Q&A".
     */
    private boolean checkIsModuleDisable(String selectedEventId) {
        boolean isDisable = false;

        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor moduleCursor = eventDB.getDisableModuleRowByEventId(selectedEventId);

        if (moduleCursor.moveToFirst()) {
            do {
                if (moduleCursor.getString(3).equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }
            } while (moduleCursor.moveToNext());
        }

        moduleCursor.close();
        eventDB.close();
        return isDisable;
    }
}
