/*
 * Builds the profile pager the same way as the notes host: it inflates the shared tab layout,
 * creates a ProfileFragmentWithTabAdapter from the argument ids and binds it to the pager and
 * tabs. Unlike the notes host it adds no tab-selection listener, so the tabs keep the look of the
 * adapter's custom views.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaverix.rcog.R;

/**
 * Hosts the attendee's own pages (profile, business card and, unless the event disabled them,
 * certificates) under tabs.
 */
public class ProfileFragmentWithTab extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        CustomViewPager viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        Bundle args = getArguments();
        // The certificates flag is read from the static EventDetailActivity.disableModule each
        // time the view is created. Both the event id key and the attendee id key must be in the
        // arguments.
        ProfileFragmentWithTabAdapter adapter = new ProfileFragmentWithTabAdapter(getChildFragmentManager(), getActivity(),
                args.getString("com.quaverix.event.selectedEventId"), getActivity(),
                args.getString("com.quaverix.event.selectedAttendeeId"),
                EventDetailActivity.disableModule.contains("Certificates"));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        return rootView;
    }
}
