/*
 * Supplies the pages of a session-detail pager: a detail page, a speaker list and, unless
 * isDisable is true, a live-question page, each built fresh with the event, session and attendee
 * ids in its arguments. The constructor stores the ids and then calls setupCaptionAndIcon. That
 * call loads one bitmap per page and sets the page count from how many were loaded, so getCount
 * and getTabView depend on it having run. getTabView builds an icon-only tab, tinting and
 * enlarging the first icon and greying the rest.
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

class SessionDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter implements IconTabAdapter {

    Context mContext;
    String selectedSessionId, selectedEventId, selectedAttendeeId;
    Activity activity;
    ImageLoader imageLoader;
    boolean isDisable;
    /**
     * Starts at 3, but the constructor overwrites it with the number of icons loaded, which is 2
     * or 3.
     */
    private int pageSize = 3;
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();

    SessionDetailFragmentWithTabAdapter(FragmentManager fm, Context c, String eventId, String sessionId, String attendeeId, Activity activity, boolean isDisable) {
        super(fm);
        mContext = c;
        selectedEventId = eventId;
        selectedSessionId = sessionId;
        selectedAttendeeId = attendeeId;
        this.activity = activity;
        imageLoader = new ImageLoader(mContext);
        this.isDisable = isDisable;
        // Must come after the assignments above, because it reads mContext and isDisable.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions match the order in which setupCaptionAndIcon adds icons. When Q&A is disabled
        // getCount is 2, and the pager asks only for positions below getCount.
        switch (position) {
            case 0:
                /*
                 * it actually represent the session detail fragment
                 * therefore set it to fragment
                 */
                Fragment fragment;

                fragment = new SessionDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                fragment.setArguments(bundle);

                return fragment;
            case 1:
            /*
             * it actually represent the session speaker list
             * therefore set it to fragment
             */
                Fragment fragmentSessionSpeakerList;

                fragmentSessionSpeakerList = new SessionSpeakerListFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                bundle1.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                bundle1.putString("com.quaverix.event.selectedEventId", selectedEventId);
                fragmentSessionSpeakerList.setArguments(bundle1);

                return fragmentSessionSpeakerList;
            case 2:
                /*
                 * it actually represent the session live question
                 * therefore set it to fragment
                 */
                Fragment fragmentSessionLiveQuestion;

                fragmentSessionLiveQuestion = new LiveQuestionFragment();
                bundle = new Bundle();
                bundle.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                // Only the live-question page gets the extra "type" key, set to "session"; the
                // other two pages get just the three ids.
                bundle.putString("type", "session");
                bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                fragmentSessionLiveQuestion.setArguments(bundle);

                return fragmentSessionLiveQuestion;
            default:
                // Any position outside 0 to 2 gives null.
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so after notifyDataSetChanged the
        // pager destroys all pages and recreates them through getItem.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tabs carry no text title; their content comes from getTabView instead.
        return null;
    }

    /**
     * position must be below pageIcons.size(), or get throws IndexOutOfBoundsException.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        img.setImageBitmap(pageIcons.get(position));
        if (position == 0) {
            // The literal string "null" falls back to base_color. themeColor must not itself be
            // null, since equals is called on it.
            if (!EventDetailActivity.themeColor.equals("null")) {
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                img.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }
            // Converts 28 dp to pixels using the screen density, for example 56 px at density 2.0.
            // The int cast truncates any fraction.
            int dimensionInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, mContext.getResources().getDisplayMetrics());
            img.getLayoutParams().height = dimensionInDp;
            img.getLayoutParams().width = dimensionInDp;
            img.requestLayout();
        } else {
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
            // The other tabs get 20 dp icons, for example 40 px at density 2.0.
            int dimensionInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
            img.getLayoutParams().height = dimensionInDp;
            img.getLayoutParams().width = dimensionInDp;
            img.requestLayout();
        }
        TextView textView = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);

        // The caption view is hidden, so each tab shows only its icon; pageCaptions is not read
        // here.
        textView.setVisibility(View.GONE);
        return v;
    }

    private void setupCaptionAndIcon() {

        // pageIcons is replaced with a new list, while pageCaptions keeps appending to the list
        // created by its field initializer.
        pageIcons = new ArrayList<>();
        // The cast requires each of these drawable resources to resolve to a BitmapDrawable.
        Bitmap bitmapHome = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.home)).getBitmap();
        pageIcons.add(bitmapHome);
        pageCaptions.add("agenda");

        Bitmap bitmapSpeaker = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.position)).getBitmap();
        pageIcons.add(bitmapSpeaker);
        pageCaptions.add("speaker");

        if (!isDisable) {
            Bitmap bitmapQA = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.live_qa)).getBitmap();
            pageIcons.add(bitmapQA);
            pageCaptions.add("QandA");
        }

        // Ties the page count to the icon count: 3 normally, 2 when isDisable is true.
        pageSize = pageIcons.size();
    }

}
