/*
 * Builds a tab strip over a CustomViewPager whose pages come from FavouriteFragmentWithTabAdapter,
 * created for the event id in the fragment's arguments. Each tab shows the adapter's custom view.
 * TabTint keeps the pager following the tabs and restyles the captions as the selection moves.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.rcog.R;

/**
 * Hosts the attendee's favourites under tabs, one page per module the event has not disabled.
 */
public class FavouriteFragmentWithTab extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        CustomViewPager viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        // The fragment must be created with arguments, because the event id is read from them
        // here.
        FavouriteFragmentWithTabAdapter adapter = new FavouriteFragmentWithTabAdapter(getChildFragmentManager(), getActivity(),
                getArguments().getString("com.quaverix.event.selectedEventId"), getActivity());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The custom views are set after setupWithViewPager, because that call rebuilds the tabs
        // from the adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        // TabTint is added after the custom views exist, since it reads the caption from each
        // tab's custom view.
        tabLayout.addOnTabSelectedListener(new TabTint(viewPager, R.id.tfavourite_custom_tab_textView));
        return rootView;
    }

    //the selected tab's caption in the theme colour and larger, as the pagers draw the first one
    static class TabTint extends TabLayout.ViewPagerOnTabSelectedListener {
        private final int captionId;

        TabTint(CustomViewPager viewPager, int captionId) {
            super(viewPager);
            this.captionId = captionId;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            super.onTabSelected(tab);
            TextView caption = (TextView) tab.getCustomView().findViewById(captionId);
            // A theme colour that is the literal string "null" falls back to base_color. Any other
            // value is parsed as a colour.
            caption.setTextColor(EventDetailActivity.themeColor.equals("null")
                    ? ContextCompat.getColor(caption.getContext(), R.color.base_color) : Color.parseColor(EventDetailActivity.themeColor));
            // A selected caption is 11 and an unselected one is 9, so the chosen tab stands out by
            // both size and colour.
            caption.setTextSize(11);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView caption = (TextView) tab.getCustomView().findViewById(captionId);
            caption.setTextColor(ContextCompat.getColor(caption.getContext(), R.color.dark_grey_1));
            caption.setTextSize(9);
        }
    }
}
