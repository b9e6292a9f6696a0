package com.quaverix.rcog.activity;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.view.CustomPageTransformer;

/**
 * Hosts an exhibitor's pages behind icon tabs: the exhibitor's details, its booths and its survey.
 * The selected tab's icon is tinted with the theme colour and drawn larger; the others are grey.
 */
public class ExhibitorDetailFragmentWithTab extends IconTabHostFragment<ExhibitorDetailFragmentWithTabAdapter> {
    private Tracker mTracker;

    private String selectedEventId;
    private String selectedExhibitorId;
    private String selectedAttendeeId;
    private String appointmentDateTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
    public void onResume() {
        super.onResume();
        // [START screen_view_hit]
        mTracker.setScreenName("ExhibitorDetailFragmentWithTab");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    @Override
    ExhibitorDetailFragmentWithTabAdapter createAdapter() {
        return new ExhibitorDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedExhibitorId, selectedAttendeeId, appointmentDateTime, getActivity());
    }

    @Override
    void configurePager() {
        viewPager.setSmoothScroll(false);

        // Tabs are switched only by tapping, not by swiping.
        viewPager.setPagingEnabled(false);

        viewPager.setPageTransformer(true, new CustomPageTransformer());

        // The selected tab shows by its icon, not by an underline.
        tabLayout.setSelectedTabIndicatorHeight(0);
    }
}
