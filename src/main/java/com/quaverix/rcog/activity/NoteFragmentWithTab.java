/*
 * Inflates the shared tab layout, builds a NoteFragmentWithTabAdapter for the event id found in
 * the arguments, and binds that adapter to the pager and the tab bar. The arguments must hold that
 * id key. How a tab looks when selected is left to FavouriteFragmentWithTab.TabTint.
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
 * Hosts the attendee's notes under tabs, one page per module the event has not disabled.
 */
public class NoteFragmentWithTab extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        CustomViewPager viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        NoteFragmentWithTabAdapter adapter = new NoteFragmentWithTabAdapter(getChildFragmentManager(), getActivity(),
                getArguments().getString("com.quaverix.event.selectedEventId"), getActivity());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // This runs after setupWithViewPager, which creates the tabs from the adapter, so each
            // tab gets the adapter's view for its position.
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        // TabTint gets the pager and the id of the text view inside each custom tab, so it can
        // restyle the tab the user picks.
        tabLayout.addOnTabSelectedListener(new FavouriteFragmentWithTab.TabTint(viewPager, R.id.note_custom_tab_textView));
        return rootView;
    }
}
