/*
 * Feeds a three-page ViewPager for one speaker: details, the speaker's sessions, and a survey,
 * each page built as a new fragment from the speaker and event ids. The constructor stores the ids
 * and loads the tab icons, and getTabView then draws each tab as an icon only. The first tab is
 * larger and tinted with the event theme colour, while the others are smaller and grey. The ids
 * are static, so building another adapter replaces them for this one too.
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

class SpeakerDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter implements IconTabAdapter {
    /**
     * The starting value of 5 is overwritten by setupCaptionAndIcon with the icon count, which is
     * 3.
     */
    private int pageSize = 5;
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();

    /**
     * Static, so every instance reads the values passed to the most recently built adapter.
     */
    private static Long selectedSpeakerId;
    static String selectedEventId;
    Context mContext;
    ImageLoader imageLoader;
    Activity activity;


    SpeakerDetailFragmentWithTabAdapter(FragmentManager fm,Context context,String selectedEventId,Long selectedSpeakerId, Activity activity){
        super(fm);
        this.mContext = context;
        SpeakerDetailFragmentWithTabAdapter.selectedEventId = selectedEventId;
        SpeakerDetailFragmentWithTabAdapter.selectedSpeakerId = selectedSpeakerId;
        this.activity = activity;
        imageLoader = new ImageLoader(mContext);
        // Icons are loaded here, which is why getCount and getTabView work as soon as construction
        // finishes.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int pos){
        Fragment f=null;
        // Positions outside 0 to 2 return null, so getCount must not go above the number of cases.
        switch(pos) {
            case 0:
                f = new SpeakerDetailFragment();
                Bundle argsForSpeakerDetail = new Bundle();
                // putLong unboxes the Long, so a null speaker id throws NullPointerException here
                // and in case 1.
                argsForSpeakerDetail.putLong("com.quaverix.event.selectedSpeakerId", selectedSpeakerId);
                argsForSpeakerDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
                f.setArguments(argsForSpeakerDetail);// set argument
                break;
            case 1:
                SpeakerSessionListFragment speakerSessionListFragment = new SpeakerSessionListFragment();
                Bundle argsForSpeakerSessionList = new Bundle();
                argsForSpeakerSessionList.putLong("com.quaverix.event.selectedSpeakerId", selectedSpeakerId);
                argsForSpeakerSessionList.putString("com.quaverix.event.selectedEventId", selectedEventId);
                speakerSessionListFragment.setArguments(argsForSpeakerSessionList);// set argument

                f = speakerSessionListFragment;
                break;
            case 2:
                f = new SurveyFragment();
                Bundle argsForSurveyDetail = new Bundle();
                argsForSurveyDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
                // The survey page gets the speaker id as a string and the type "speaker" instead
                // of a numeric speaker id.
                argsForSurveyDetail.putString("com.quaverix.event.selectedTypeId", String.valueOf(selectedSpeakerId));
                argsForSurveyDetail.putString("action_type", "speaker");
                f.setArguments(argsForSurveyDetail);// set argument
                break;
        }
        return f;
    }

    @Override
    public int getCount(){
        // Returns the icon count: detail, sessions and survey.
        return pageSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tabs have no titles; their content comes from getTabView.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
        // called.
        return POSITION_NONE;
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        img.setImageBitmap(pageIcons.get(position));
        // Position 0 is styled as the highlighted tab. It uses the theme colour, or base_color
        // when the theme is "null", at 28dp, while every other tab is grey at 20dp.
        if (position==0){
            if(!EventDetailActivity.themeColor.equals("null")){
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }else {
                img.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }
            // This converts dp to pixels for the screen density, so 28dp at density 2.0 gives 56px
            // and the 20dp below gives 40px.
            int sizeValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, mContext.getResources().getDisplayMetrics());
            img.getLayoutParams().height = sizeValue;
            img.getLayoutParams().width = sizeValue;
            img.requestLayout();
        }else {
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
            int sizeValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
            img.getLayoutParams().height = sizeValue;
            img.getLayoutParams().width = sizeValue;
            img.requestLayout();
        }
        TextView txt = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView); //dont show text
	    txt.setVisibility(View.GONE);

        return v;
    }

    private void setupCaptionAndIcon(){
        pageIcons = new ArrayList<>();

        // Each cast requires the drawable to be a BitmapDrawable, or a ClassCastException is
        // thrown.
        Bitmap bitmapHome = ((BitmapDrawable) ContextCompat.getDrawable(mContext,R.drawable.home)).getBitmap();
        pageIcons.add(bitmapHome);
        pageCaptions.add("agenda");

        Bitmap bitmapSession = ((BitmapDrawable) ContextCompat.getDrawable(mContext,R.drawable.drawer_session)).getBitmap();
        pageIcons.add(bitmapSession);
        pageCaptions.add("session");

        Bitmap bitmapSurvey = ((BitmapDrawable) ContextCompat.getDrawable(mContext,R.drawable.engagement_survey_todo)).getBitmap();
        pageIcons.add(bitmapSurvey);
        pageCaptions.add("survey");

        // The page count follows the icon list, so adding an icon adds a page, and getItem needs a
        // matching case.
        pageSize = pageIcons.size();
    }
}
