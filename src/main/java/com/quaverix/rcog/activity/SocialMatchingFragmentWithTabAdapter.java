/*
 * Supplies a one-page pager with its fragment and builds the tab view for that page. The
 * constructor stores the event and attendee ids in static fields, so all adapter instances share
 * the latest pair. getItem copies that pair into the arguments Bundle of each fragment it creates.
 * Because getItemPosition reports POSITION_NONE, a data-set change makes the pager drop its
 * fragments and call getItem again, which rereads the statics. getTabView inflates the tab layout
 * and tints the first tab's icon with the theme colour from EventDetailActivity.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.R;

class SocialMatchingFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Static, so a later constructor call replaces this id for every instance and for any fragment
     * built after that.
     */
    static String selectedEventId;
    static String selectedAttendeeId;
    /**
     * getCount returns this value, so the pager only requests position 0; pageTitle and tabIcons
     * each hold one entry to match.
     */
    private final static int pageSize = 1;
    private final static String[] pageTitle = {"main"};
    private int[] tabIcons = {R.drawable.drawer_matching};


    Context mContext;
    Activity activity;

    /**
     * Sets the shared static ids as a side effect, so building a second adapter changes what the
     * first one passes to the fragments it creates later.
     */
    SocialMatchingFragmentWithTabAdapter(FragmentManager fm,Context context,String EventId,String attendeeId,Activity activity) {
        super(fm);
        mContext = context;
        selectedEventId=EventId;
        selectedAttendeeId=attendeeId;
        this.activity=activity;

    }
    @Override
    public int getCount() {
        return pageSize;
    }
    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment with its own Bundle, and any position outside 0 to 4
        // yields null.
        Fragment fragment = null;

        switch (position){
            case 0:
                SocialMatchingFragment socialMatchingfragment = new SocialMatchingFragment();
                fragment = socialMatchingfragment;
                Bundle b2= new Bundle();
                // Stores both ids under fully qualified keys and the page title under "type"; for
                // position 0 that title is "main".
                b2.putString("com.quaverix.event.selectedEventId",selectedEventId);b2.putString("com.quaverix.event.selectedAttendeeId",selectedAttendeeId);b2.putString("type",pageTitle[position]);
                socialMatchingfragment.setArguments(b2);
                break;
            case 1:
                SocialMatchingFavouriteFragment socialMatchingfavouriteFragment = new SocialMatchingFavouriteFragment();
                Bundle b3= new Bundle();
                b3.putString("com.quaverix.event.selectedEventId",selectedEventId);b3.putString("com.quaverix.event.selectedAttendeeId",selectedAttendeeId);b3.putString("type",pageTitle[position]);
                socialMatchingfavouriteFragment.setArguments(b3);
                fragment = socialMatchingfavouriteFragment;
                break;
            case 2:
                SocialMatchingArchiveFragment socialMatchingArchiveFragment = new SocialMatchingArchiveFragment();
                Bundle b23= new Bundle();
                b23.putString("com.quaverix.event.selectedEventId",selectedEventId);b23.putString("com.quaverix.event.selectedAttendeeId",selectedEventId);b23.putString("com.quaverix.event.selectedAttendeeId",selectedAttendeeId);b23.putString("type",pageTitle[position]);
                socialMatchingArchiveFragment.setArguments(b23);
                fragment = socialMatchingArchiveFragment;
                break;
            case 3:
                SocialMatchingTimeSlotFragment socialMatchingTimeSlotFragment = new SocialMatchingTimeSlotFragment();
                Bundle b24= new Bundle();
                b24.putString("com.quaverix.event.selectedEventId",selectedEventId);b24.putString("com.quaverix.event.selectedAttendeeId",selectedEventId);b24.putString("com.quaverix.event.selectedAttendeeId",selectedAttendeeId);b24.putString("type",pageTitle[position]);
                socialMatchingTimeSlotFragment.setArguments(b24);
                fragment = socialMatchingTimeSlotFragment;
                break;
            case 4:
                SocialMatchingAppointmentTabFragment socialMatchingAppointmentTabFragment = new SocialMatchingAppointmentTabFragment();
                Bundle b4= new Bundle();
                b4.putString("com.quaverix.event.selectedEventId",selectedEventId);b4.putString("com.quaverix.event.selectedAttendeeId",selectedEventId);b4.putString("com.quaverix.event.selectedAttendeeId",selectedAttendeeId);b4.putString("type",pageTitle[position]);
                socialMatchingAppointmentTabFragment.setArguments(b4);
                fragment = socialMatchingAppointmentTabFragment;
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as removed on notifyDataSetChanged, so the state
        // adapter destroys it and rebuilds it through getItem with the current static ids.
        return POSITION_NONE;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // No text title is given; getTabView supplies the tab's label and icon instead.
        return null;
    }


    public View getTabView(int position) {
        // Inflated with a null parent, so the root layout parameters are not resolved against any
        // container here.
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        img.setImageResource(tabIcons[position]);
        // Only position 0 gets the highlight tint and any other position gets dark grey; position
        // also indexes tabIcons and pageTitle, which hold one entry each.
        if(position == 0) {
            // The theme colour is compared with the literal text "null". Any other value goes to
            // Color.parseColor, which throws IllegalArgumentException if the text is not a colour
            // such as "#RRGGBB".
            if(!EventDetailActivity.themeColor.equals("null")) {
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }
            else {
                img.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
            }
        }
        else
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));

        TextView textView=(TextView)v.findViewById(R.id.tfavourite_custom_tab_textView);
        textView.setText(pageTitle[position]);
        return v;
    }
}
