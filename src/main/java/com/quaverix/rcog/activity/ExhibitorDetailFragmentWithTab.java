package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.view.CustomPageTransformer;

/**
 * Hosts an exhibitor's pages behind icon tabs: the exhibitor's details and its booths. The
 * selected tab's icon is tinted with the theme colour and drawn larger; the others are grey.
 */
public class ExhibitorDetailFragmentWithTab extends Fragment {
    ExhibitorDetailFragmentWithTabAdapter adapter;
    CustomViewPager viewPager;
    TabLayout tabLayout;
    Context mContext;

    private Tracker mTracker;

    private String selectedEventId;
    private String selectedExhibitorId;
    private String selectedAttendeeId;
    private String appointmentDateTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // Get tracker.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle mBundle = getArguments();
        selectedEventId = mBundle.getString("com.quaverix.event.selectedEventId");
        selectedExhibitorId = mBundle.getString("com.quaverix.event.selectedExhibitorId");
        selectedAttendeeId = mBundle.getString("attendee_id");
        appointmentDateTime = mBundle.getString("exhibitorAppointmentDateTime");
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

    @Override
    public void onResume() {
        super.onResume();
        // [START screen_view_hit]
        mTracker.setScreenName("ExhibitorDetailFragmentWithTab");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    private void setupViewPager() {
        adapter = new ExhibitorDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedExhibitorId, selectedAttendeeId, appointmentDateTime, getActivity());
        viewPager.setAdapter(adapter);

        viewPager.setSmoothScroll(false);

        // Tabs are switched only by tapping, not by swiping.
        viewPager.setPagingEnabled(false);

        viewPager.setPageTransformer(true, new CustomPageTransformer());

        // setupWithViewPager rebuilds the tabs from the adapter, so custom views must be attached
        // after this call or they are dropped.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
        // The selected tab shows by its icon, not by an underline.
        tabLayout.setSelectedTabIndicatorHeight(0);

        // The super calls keep the pager switching pages. The rest only restyles the tab icon.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                ImageView iconTab = tabIcon(tab);
                if (iconTab == null) {
                    return;
                }
                // The literal string "null" means no event theme colour, and base_color is used.
                if (!EventDetailActivity.themeColor.equals("null")) {
                    iconTab.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    iconTab.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
                }
                setIconSize(iconTab, 28);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ImageView iconTab = tabIcon(tab);
                if (iconTab == null) {
                    return;
                }
                iconTab.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                setIconSize(iconTab, 20);
            }
        });
    }

    private ImageView tabIcon(TabLayout.Tab tab) {
        if (tab.getCustomView() == null) {
            return null;
        }
        return (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
    }

    /** The same sizes the adapter's getTabView gives: 28dp for the selected tab, 20dp for the rest. */
    private void setIconSize(ImageView iconTab, int sizeInDp) {
        int dimensionInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, mContext.getResources().getDisplayMetrics());
        iconTab.getLayoutParams().height = dimensionInPx;
        iconTab.getLayoutParams().width = dimensionInPx;
        iconTab.requestLayout();
    }
}
