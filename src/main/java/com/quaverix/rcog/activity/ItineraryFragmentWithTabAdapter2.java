package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.quaverix.rcog.LocalVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One ItineraryFragment page per itinerary day, titled with the day string ("yyyy-MM-dd"). Each
 * page gets that day's entries from the map as its "match_making" argument.
 */
class ItineraryFragmentWithTabAdapter2 extends FragmentStatePagerAdapter {

    Context mContext;
    private String selectedEventId;
    private String selectedAttendeeId;
    private HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryList;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    ItineraryFragmentWithTabAdapter2(FragmentManager fm, Context context, String selectedEventId, String selectedAttendeeId,
                                     HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryList) {
        super(fm);
        mContext = context;
        this.selectedEventId = selectedEventId;
        this.selectedAttendeeId = selectedAttendeeId;
        this.itineraryList = itineraryList;
    }

    /**
     * The arguments are set here, before the pager ever attaches the page. A day missing from the
     * map gets an empty list, since ItineraryFragment needs one.
     */
    void addFrag(Fragment fragment, String selectedDate) {
        ArrayList<LocalVariable.myItineraryObj2> dayList = itineraryList.get(selectedDate);
        if (dayList == null) {
            dayList = new ArrayList<LocalVariable.myItineraryObj2>();
        }
        Bundle args = new Bundle();
        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
        args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        args.putString("selectedDate", selectedDate);
        args.putSerializable("match_making", (Serializable) dayList);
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
        return mFragmentTitleList.get(position);
    }
}
