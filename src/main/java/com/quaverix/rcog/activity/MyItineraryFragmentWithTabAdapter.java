package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per itinerary day, titled with the day string ("yyyy-MM-dd"). Used by both the "my
 * itinerary" tab (type "itinerarayFragment") and the full itinerary tab (type
 * "fullitineraryFragment"); the page reads its day's items from its host's static map.
 */
class MyItineraryFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    private String selectedEventId;
    private String selectedAttendeeId;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    MyItineraryFragmentWithTabAdapter(FragmentManager fm, Context context, String selectedEventId, String selectedAttendeeId) {
        super(fm);
        mContext = context;
        this.selectedEventId = selectedEventId;
        this.selectedAttendeeId = selectedAttendeeId;
    }

    /**
     * The arguments are set here, before the pager ever attaches the page.
     */
    void addFrag(Fragment fragment, String selectedDate, String selectedType) {
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        args.putString("selectedDate", selectedDate);
        args.putInt("selectedTab", mFragmentList.size());
        args.putString("selectedType", selectedType);
        fragment.setArguments(args);

        mFragmentList.add(fragment);
        mFragmentTitleList.add(selectedDate);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tabs are made by setupWithViewPager, so the day string is the tab text.
        return mFragmentTitleList.get(position);
    }
}
