package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.quaverix.rcog.LocalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * Day pager of one agenda's sessions: one page per "yyyy-MM-dd" start day, titled with the day
 * and the number of that agenda's sessions starting on it.
 */
class SessionListFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    List<LocalVariable.sessionObj> sessionObjs;

    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> dateList = new ArrayList<>();

    SessionListFragmentWithTabAdapter(FragmentManager fm, Context context, List<LocalVariable.sessionObj> sessionObjs) {
        super(fm);
        mContext = context;
        this.sessionObjs = sessionObjs;
    }

    /**
     * The page's day is set as its argument here, before the pager attaches the page.
     */
    public void addFrag(Fragment fragment, String selectedDate) {
        Bundle args = new Bundle();
        args.putString("selectedDate", selectedDate);
        args.putInt("selectedTab", fragmentList.size());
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
        String date = dateList.get(position);
        int count = 0;
        for (LocalVariable.sessionObj sessionObj : sessionObjs) {
            if (sessionObj.sessionStartTime != null && sessionObj.sessionStartTime.startsWith(date)) {
                count++;
            }
        }
        return date + " (" + count + ")";
    }
}
