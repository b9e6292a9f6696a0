package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Day pager of the agenda screen: one page per "yyyy-MM-dd" day, in the order the days are added,
 * each titled with its day. Every page gets the event and attendee ids, its day, its position and
 * the type of screen that shows it.
 */
class AgendaFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    String selectedEventId, selectedAttendeeId;

    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> dateList = new ArrayList<>();

    AgendaFragmentWithTabAdapter(FragmentManager fm, Context context, String selectedEventId, String selectedAttendeeId) {
        super(fm);
        mContext = context;
        this.selectedEventId = selectedEventId;
        this.selectedAttendeeId = selectedAttendeeId;
    }

    /**
     * The arguments are set here, before the pager attaches the page, because a fragment's
     * arguments cannot be replaced once it is active.
     */
    public void addFrag(Fragment fragment, String selectedDate, String selectedType) {
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        args.putString("selectedDate", selectedDate);
        args.putInt("selectedTab", fragmentList.size());
        args.putString("selectedType", selectedType);
        fragment.setArguments(args);

        fragmentList.add(fragment);
        dateList.add(selectedDate);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return dateList.get(position);
    }
}
