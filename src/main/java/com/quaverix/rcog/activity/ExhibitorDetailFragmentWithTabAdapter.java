/*
 * Supplies the three pages of an exhibitor's detail screen to a view pager and builds an icon-only
 * tab view for each page. The constructor stores the ids, then setupCaptionAndIcon fills the icon
 * list and sets the page count from it. The icon order there must therefore match the positions
 * handled in getItem: detail, booth list, survey. getItem creates a new fragment with its own
 * argument bundle on each call. getTabView draws the tab icons, giving the first tab the theme
 * colour and a larger size.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoader;

import java.util.ArrayList;

class ExhibitorDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter implements IconTabAdapter {
    /**
     * Overwritten by setupCaptionAndIcon with the number of icons: detail, booths and survey.
     */
    private int pageSize = 5;
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();

    /**
     * Passed on to the booth list and survey pages; the detail page receives the exhibitor,
     * attendee and appointment values instead.
     */
    String selectedEventId;
    private String selectedExhibitorId;
    private String selectedAttendeeId;
    private String selectedAppointmentDateTime;

    Context mContext;
    Activity activity;
    ImageLoader imageLoader;

    /**
     * setupCaptionAndIcon runs last, so getCount returns the real page count as soon as the
     * adapter exists.
     */
    ExhibitorDetailFragmentWithTabAdapter(FragmentManager fm, Context mContext, String selectedEventId, String selectedExhibitorId, String selectedAttendeeId, String selectedAppointmentDateTime, Activity activity) {
        super(fm);

        this.mContext = mContext;
        this.selectedEventId = selectedEventId;
        this.selectedExhibitorId = selectedExhibitorId;
        this.selectedAttendeeId = selectedAttendeeId;
        this.selectedAppointmentDateTime = selectedAppointmentDateTime;
        this.activity = activity;
        imageLoader = new ImageLoader(mContext);

        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0, 1 and 2 leave this null; getCount keeps the pager within that
        // range while three icons are added.
        Fragment ft = null;

        switch (position) {
            case 0:
                ft = new ExhibitorDetailFragment();
                Bundle exhibitorDetailArgs = new Bundle();
                // Each key string must match what the receiving fragment reads; the booth list
                // fragment reads exactly the two keys put for position 1.
                exhibitorDetailArgs.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                exhibitorDetailArgs.putString("attendee_id", selectedAttendeeId);
                exhibitorDetailArgs.putString("exhibitorAppointmentDateTime", selectedAppointmentDateTime);
                ft.setArguments(exhibitorDetailArgs);
                break;
            case 1:
                ft = new ExhibitorBoothListFragment();
                Bundle boothListArgs = new Bundle();
                boothListArgs.putString("com.quaverix.event.selectedEventId", selectedEventId);
                boothListArgs.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                ft.setArguments(boothListArgs);
                break;
            case 2:
                ft = new SurveyFragment();
                Bundle argsForSurveyDetail = new Bundle();
                argsForSurveyDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
                // The survey page gets the exhibitor id under the type id key, with action_type
                // marking that type as an exhibitor.
                argsForSurveyDetail.putString("com.quaverix.event.selectedTypeId", selectedExhibitorId);
                argsForSurveyDetail.putString("action_type", "exhibitor");
                ft.setArguments(argsForSurveyDetail);
                break;
        }

        return ft;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    // POSITION_NONE makes the pager recreate its pages whenever the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null titles go with the icon-only tabs built in getTabView, which also hides each tab's
        // text view.
        return null;
    }

    public View getTabView(int position) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);

        ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);

        img.setImageBitmap(pageIcons.get(position));

        // Only position 0 gets the highlighted style, a theme tint at 28dp, while every other tab
        // is grey at 20dp.
        if (position == 0) {
            // A theme colour stored as the string "null" selects the app's base colour; any other
            // value goes to Color.parseColor, which takes forms such as "#RRGGBB".
            if (!EventDetailActivity.themeColor.equals("null")) {
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                img.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }

            // applyDimension converts dp to pixels for the screen density and the int cast
            // truncates; at density 2.0, 28dp gives 56 pixels.
            int dimensionInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, mContext.getResources().getDisplayMetrics());
            img.getLayoutParams().height = dimensionInDp;
            img.getLayoutParams().width = dimensionInDp;
            img.requestLayout();
        } else {
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
            int dimensionInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
            img.getLayoutParams().height = dimensionInDp;
            img.getLayoutParams().width = dimensionInDp;
            img.requestLayout();
        }

        TextView text = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        text.setVisibility(View.GONE);

        return v;
    }

    private void setupCaptionAndIcon() {
        pageIcons = new ArrayList<>();

        // Each drawable is cast to BitmapDrawable, so these resources have to be bitmap images
        // rather than other drawable kinds.
        Bitmap bitmapHome = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.home)).getBitmap();
        pageIcons.add(bitmapHome);
        pageCaptions.add("agenda");

        Bitmap bitmapBooth = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.booth)).getBitmap();
        pageIcons.add(bitmapBooth);
        pageCaptions.add("Booth");

        Bitmap bitmapSurvey = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.engagement_survey_todo)).getBitmap();
        pageIcons.add(bitmapSurvey);
        pageCaptions.add("Survey");

        // Adding a page means adding an icon here and a matching case in getItem, since getCount
        // follows the icon count.
        pageSize = pageIcons.size();
    }
}
