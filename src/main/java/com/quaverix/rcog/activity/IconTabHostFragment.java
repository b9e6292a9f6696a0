package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaverix.rcog.R;
import com.quaverix.rcog.storage.EventDBAdapter;

/**
 * Hosts a detail adapter's pages in a pager under icon-only tabs. The selected tab's icon is tinted
 * with the event theme colour and drawn larger; the others are grey and smaller. Subclasses read
 * their arguments in onCreate and build the adapter in createAdapter.
 */
abstract class IconTabHostFragment<A extends PagerAdapter & IconTabAdapter> extends Fragment {
    A adapter;
    CustomViewPager viewPager;
    TabLayout tabLayout;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        setupViewPager();

        return rootView;
    }

    abstract A createAdapter();

    /** Called after the adapter is set and before the tabs are built; does nothing by default. */
    void configurePager() {
    }

    private void setupViewPager() {
        adapter = createAdapter();
        viewPager.setAdapter(adapter);

        configurePager();

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are attached
        // after it. The adapter gives no page titles, so the icons are the only tab content.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        // The super calls keep the pager switching pages. The rest only restyles the tab icon.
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
     * Same look as the adapter's getTabView: selected = theme colour (base_color when the theme
     * colour is the literal string "null") at 28dp, other tabs grey at 20dp.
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
     * The given event id or, without one, the stored selected event (the one the detail pages read).
     */
    String eventIdOrStored(String eventId) {
        if (eventId != null) {
            return eventId;
        }
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        return sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
    }

    /**
     * The given attendee id or, without one, the signed-in attendee of the event.
     */
    String attendeeIdOrSignedIn(String attendeeId) {
        return attendeeId != null ? attendeeId : EventDetailActivity.selectedEventAttendeeId;
    }

    /**
     * True when a disabled-module row of the event (column 3) is named "Real Time Q&A".
     */
    boolean isLiveQandADisabled(String eventId) {
        boolean isDisable = false;

        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor moduleCursor = eventDB.getDisableModuleRowByEventId(eventId);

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
