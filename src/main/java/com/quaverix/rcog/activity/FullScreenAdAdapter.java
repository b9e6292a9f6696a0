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
 * Pages of the full-screen ad dialog: one FullScreenAdFragment per ad, in the order of the list.
 * Each page gets its ad as the "com.quaverix.event.selectedFullScreenAd" argument when the pager
 * asks for it.
 */
public class FullScreenAdAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    private ArrayList<LocalVariable.fullScreenAdObj> fullScreenAdObjs;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public FullScreenAdAdapter(FragmentManager fm, Context context, ArrayList<LocalVariable.fullScreenAdObj> fullScreenAdObjs) {
        super(fm);
        mContext = context;
        this.fullScreenAdObjs = fullScreenAdObjs;
    }

    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragmentList.get(position);
        // Arguments can be set only while the fragment is not attached; a page the pager asks for
        // again after it was removed still holds the same ad.
        if (fragment.getArguments() == null) {
            Bundle args = new Bundle();
            args.putSerializable("com.quaverix.event.selectedFullScreenAd", fullScreenAdObjs.get(position));
            fragment.setArguments(args);
        }
        return fragment;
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
