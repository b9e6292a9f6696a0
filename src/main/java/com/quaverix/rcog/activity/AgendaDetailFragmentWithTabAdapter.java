/*
 * Supplies the pages and icon-only tabs for an agenda's detail screen: a details page, a speaker
 * list and, unless live Q&A is disabled for the event, a live question page. The constructor fills
 * the icon list once, and its size becomes the page count, so the pager only asks getItem and
 * getTabView for positions that have an icon. Each page fragment is created new, with the event,
 * agenda and attendee ids as string arguments.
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

class AgendaDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter implements IconTabAdapter {

    Context mContext;

    /**
     * Starts at 3, but setupCaptionAndIcon replaces it with the number of icons added: 2 when
     * isDisable is true, 3 otherwise.
     */
    private int pageSize = 3;
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();
    String selectedEventId, selectedAgendaId, selectedAttendeeId;
    Activity activity;
    ImageLoader imageLoader;
    boolean isDisable;

    AgendaDetailFragmentWithTabAdapter(FragmentManager fm, Context context, String selected_event_id, String selectedAgendaId, String selectedAttendeeId,Activity activity, boolean isDisable) {
        super(fm);
        mContext = context;
        selectedEventId = selected_event_id;
        this.selectedAgendaId = selectedAgendaId;
        this.selectedAttendeeId = selectedAttendeeId;
        this.activity = activity;
        imageLoader = new ImageLoader(mContext);
        this.isDisable = isDisable;
        // isDisable must be assigned before this call, because setupCaptionAndIcon reads it to
        // decide whether the Q&A tab exists.
        setupCaptionAndIcon();
    }

    /**
     * Builds a new fragment on every call, passing the ids in a Bundle; any position outside 0 to
     * 2 returns null. Position 2 can only be requested when getCount is 3, which happens only when
     * Q&A is enabled.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new AgendaDetailFragment();
                Bundle argsForAgendaDetail = new Bundle();
                argsForAgendaDetail.putString("com.quaverix.event.selectedAgendaId", selectedAgendaId);
                argsForAgendaDetail.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                argsForAgendaDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
                fragment.setArguments(argsForAgendaDetail);
                break;

            case 1:
                fragment = new AgendaSpeakerListFragment();
                Bundle argsForSpeakerList = new Bundle();
                argsForSpeakerList.putString("com.quaverix.event.selectedAgendaId", selectedAgendaId);
                argsForSpeakerList.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                argsForSpeakerList.putString("com.quaverix.event.selectedEventId",selectedEventId);
                fragment.setArguments(argsForSpeakerList);
                break;
            case 2:
                fragment = new LiveQuestionFragment();
                Bundle argsForQuestionDetail = new Bundle();
                // The question page gets the agenda id under the session-id key, and the type
                // value "agenda" is set alongside it.
                argsForQuestionDetail.putString("com.quaverix.event.selectedSessionId", selectedAgendaId);
                argsForQuestionDetail.putString("type", "agenda");
                argsForQuestionDetail.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                argsForQuestionDetail.putString("com.quaverix.event.selectedEventId",selectedEventId);
                fragment.setArguments(argsForQuestionDetail);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
       return pageSize;
    }

    /**
     * Returning POSITION_NONE makes the pager treat every existing page as removed on
     * notifyDataSetChanged, so all pages are rebuilt through getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * There are no text titles, because getTabView supplies each tab's view and hides its text.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Inflates one tab view with its icon tinted and sized. Position 0 is drawn larger and in the
     * event theme colour, and every other position is drawn smaller and grey.
     */
    public View getTabView(int position ) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);

        img.setImageBitmap(pageIcons.get(position));

        if(position==0){

            // The literal string "null" counts as no theme colour and falls back to base_color.
            // Any other value goes to Color.parseColor, so it must be a colour string that method
            // accepts, such as "#RRGGBB".
            if(!EventDetailActivity.themeColor.equals("null")) {
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));

            }else{
                img.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }

            // applyDimension multiplies the value by the display density, and the cast truncates
            // the result. At density 1.5, for example, 28dp becomes 42 px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  28, mContext.getResources().getDisplayMetrics());
            img.getLayoutParams().height = px;
            img.getLayoutParams().width = px;
            img.requestLayout();

        }else{

            img.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));

            // Same conversion for the smaller 20dp icon, which gives 30 px at density 1.5.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  20, mContext.getResources().getDisplayMetrics());
            img.getLayoutParams().height = px;
            img.getLayoutParams().width = px;
            img.requestLayout();

        }
        TextView tv = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        tv.setVisibility(View.GONE);
        return v;
    }

    /**
     * Loads each tab icon as a Bitmap. The casts require these drawables to be BitmapDrawables.
     * The icons must be added in the same order as the fragments in getItem, because both are
     * indexed by the same position.
     */
    private void setupCaptionAndIcon() {
        pageIcons = new ArrayList<>();

        Bitmap bitmapHome = ((BitmapDrawable) ContextCompat.getDrawable(mContext,R.drawable.home)).getBitmap();
        pageIcons.add(bitmapHome);
        pageCaptions.add("agenda");

        Bitmap bitmapSpeaker = ((BitmapDrawable) ContextCompat.getDrawable(mContext,R.drawable.position)).getBitmap();
        pageIcons.add(bitmapSpeaker);
        pageCaptions.add("speaker");

        if(!isDisable){
            Bitmap bitmapQA = ((BitmapDrawable) ContextCompat.getDrawable(mContext,R.drawable.live_qa)).getBitmap();
            pageIcons.add(bitmapQA);
            pageCaptions.add("QandA");

        }

        pageSize = pageIcons.size();
    }
}
