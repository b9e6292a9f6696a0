/*
 * Supplies a pager with three fixed pages, the pending, accepted and rejected appointment
 * fragments, in that order. Each page is given the same event id, attendee id and full appointment
 * list in its arguments, and each fragment does its own filtering. getItemPosition returns
 * POSITION_NONE so that notifyDataSetChanged rebuilds every page from the current fields.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.quaverix.rcog.LocalVariable;

import java.util.ArrayList;

class SocialMatchingAppointmentViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the three cases in getItem and the length of pageTitle.
     */
    private static final int pageSize = 3;
    /**
     * Shown as the tab text exactly as written; index i is the title for position i.
     */
    private static final String[] pageTitle = new String[] { "pending", "accepted", "rejeceted" };
    /**
     * Static, so each new adapter overwrites the ids for every instance.
     */
    static String mSelectedEventId;
    private static String mEventAttendeeId;
    /**
     * Set to the list passed in, and that same list object is put into the arguments of every
     * page.
     */
    ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs = new ArrayList<>();

    SocialMatchingAppointmentViewPagerAdapter(FragmentManager fm, String selectedEventId, String selectedEventAttendeeId, ArrayList<LocalVariable.MatchingAppointmentObj> appointmentObjArray) {
        super(fm);
        mSelectedEventId = selectedEventId;
        mEventAttendeeId = selectedEventAttendeeId;
        matchingAppointmentObjs = appointmentObjArray;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for a position outside 0 to 2.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new SocialMatchingAppointmentPendingFragment();
                Bundle argsForSocialMatchingAppointmentPending = new Bundle();
                argsForSocialMatchingAppointmentPending.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                argsForSocialMatchingAppointmentPending.putString("com.quaverix.event.selectedAttendeeId", mEventAttendeeId);
                // The keys must match those read in each fragment's onCreate, such as
                // SocialMatchingAppointmentRejectedFragment.onCreate.
                argsForSocialMatchingAppointmentPending.putSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA", matchingAppointmentObjs);
                fragment.setArguments(argsForSocialMatchingAppointmentPending);
                break;
            case 1:
                fragment = new SocialMatchingAppointmentAcceptedFragment();
                Bundle argsForSocialMatchingAppointmentAccepted = new Bundle();
                argsForSocialMatchingAppointmentAccepted.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                argsForSocialMatchingAppointmentAccepted.putString("com.quaverix.event.selectedAttendeeId", mEventAttendeeId);
                argsForSocialMatchingAppointmentAccepted.putSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA", matchingAppointmentObjs);
                fragment.setArguments(argsForSocialMatchingAppointmentAccepted);
                break;
            case 2:
                fragment = new SocialMatchingAppointmentRejectedFragment();
                Bundle argsForSocialMatchingRejected = new Bundle();
                argsForSocialMatchingRejected.putString("com.quaverix.event.selectedEventId", mSelectedEventId);
                argsForSocialMatchingRejected.putString("com.quaverix.event.selectedAttendeeId", mEventAttendeeId);
                argsForSocialMatchingRejected.putSerializable("com.quaverix.event.MATCHING_APPOINTMENT_DATA", matchingAppointmentObjs);
                fragment.setArguments(argsForSocialMatchingRejected);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public int getItemPosition(Object object){
        // Marks every existing page as gone, so after notifyDataSetChanged getItem rebuilds all
        // pages from the current ids and list.
        return POSITION_NONE;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Stays null for a position outside 0 to 2.
        String title = null;
        switch (position) {
            case 0:
                title = pageTitle[0];
                break;
            case 1:
                title = pageTitle[1];
                break;
            case 2:
                title = pageTitle[2];
                break;
        }
        return title;
    }
}
