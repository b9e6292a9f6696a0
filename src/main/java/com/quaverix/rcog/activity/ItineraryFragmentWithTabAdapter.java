/*
 * Supplies the two pages of the tabbed itinerary screen, creating a new fragment for each
 * requested position and passing it the event id, the attendee id and its tab title as arguments.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

class ItineraryFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    Activity activity;
    private static final int pageSize = 2;
    /**
     * Static, so each new adapter overwrites the ids that every instance uses when getItem builds
     * a page.
     */
    static String selectedEventId;
    static String selectedAttendeeId;


    ItineraryFragmentWithTabAdapter(FragmentManager fm, Context context, String selectedEventId, String selectedAttendeeId, Activity activity) {
        super(fm);
        mContext = context;
        ItineraryFragmentWithTabAdapter.selectedEventId = selectedEventId;
        ItineraryFragmentWithTabAdapter.selectedAttendeeId = selectedAttendeeId;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 are requested because getCount returns 2; any other position
        // returns null.
        switch (position) {
            case 0:
                Fragment myItineraryTab = new MyItineraryFragmentWithTab();
                Bundle firstTab = new Bundle();
                firstTab.putString("com.quaverix.event.selectedEventId", selectedEventId);
                // The page's "type" argument is its tab label, taken from
                // ItineraryFragmentWithTab.pageTitle.
                firstTab.putString("type", ItineraryFragmentWithTab.pageTitle[position]);
                firstTab.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                myItineraryTab.setArguments(firstTab);
                return myItineraryTab;
            case 1:
                Fragment fullItineraryTab = new FullItineraryFragmentWithTab();
                Bundle secondTab = new Bundle();
                secondTab.putString("com.quaverix.event.selectedEventId", selectedEventId);
                secondTab.putString("type", ItineraryFragmentWithTab.pageTitle[position]);
                secondTab.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                fullItineraryTab.setArguments(secondTab);
                return fullItineraryTab;
        }
        return null;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There are no adapter titles; the tab labels are set through custom tab views.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild both pages
        // instead of keeping them.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

}
