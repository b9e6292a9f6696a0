/*
 * Feeds a three-page pager for one abstract: detail, authors and content. getItem builds a new
 * fragment for the requested page and hands it the event, abstract and attendee ids in a Bundle.
 * Because getItemPosition returns POSITION_NONE, the pager rebuilds every page when
 * notifyDataSetChanged is called. Tabs carry icons rather than titles: the constructor loads three
 * bitmaps through setupCaptionAndIcon, and getTabView inflates an icon-only tab for a position,
 * drawing the first tab larger and in the theme color.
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

class AbstractDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter implements IconTabAdapter {
    /**
     * Starts at 3 and is reset to the number of loaded icons, so getCount and the icon list stay
     * in step.
     */
    private int pageSize = 3;

    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();
    Context mContext;

    String selectedEventId;
    String selectedAbstractId;
    String selectedAttendeeId;

    Activity activity;

    ImageLoader imageLoader;

    AbstractDetailFragmentWithTabAdapter(FragmentManager fm, Context context, String mSelectedEventId, String mSelectedAbstractId, String selectedAttendeeId, Activity mActivity) {
        super(fm);
        mContext = context;
        this.selectedEventId = mSelectedEventId;
        this.selectedAbstractId = mSelectedAbstractId;
        this.selectedAttendeeId = selectedAttendeeId;

        this.activity = mActivity;

        imageLoader = new ImageLoader(mContext);

        // Must run in the constructor: getTabView indexes pageIcons by position and getCount reads
        // pageSize.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment coreDetail = null;
        Bundle args;

        // Each page receives the same three ids under the com.quaverix.event keys; a position
        // outside 0 to 2 returns null.
        switch (position) {
            case 0:
                coreDetail = new AbstractDetailFragment();

                args = new Bundle();
                args.putString("com.quaverix.event.selectedAbstractId", selectedAbstractId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                coreDetail.setArguments(args);
                break;
            case 1:
                coreDetail = new AbstractAuthorFragment();
                args = new Bundle();
                args.putString("com.quaverix.event.selectedAbstractId", selectedAbstractId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                coreDetail.setArguments(args);
                break;
            case 2:
                coreDetail = new AbstractContentFragment();
                args = new Bundle();
                args.putString("com.quaverix.event.selectedAbstractId", selectedAbstractId);
                args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                args.putString("com.quaverix.event.selectedEventId", selectedEventId);

                coreDetail.setArguments(args);
                break;
            default:
                break;
        }
        return coreDetail;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tabs show only the icons built in getTabView, so no text title is given.
        return  null;
    }

    //Deal with fragment refresh in view pager
    @Override
    public int getItemPosition(Object object) {
        // Causes adapter to reload all Fragments when
        // notifyDataSetChanged is called
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        img.setImageBitmap(pageIcons.get(position));
        // Position 0 is drawn highlighted: tinted with the theme color, or with base_color when
        // themeColor holds the string "null", and sized 28dp. Every other tab is grey at 20dp.
        if(position == 0){
            if(!EventDetailActivity.themeColor.equals("null")){
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }else{
                img.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }

            // applyDimension converts dp to pixels for the screen density, e.g. 28dp at density
            // 2.0 gives 56.0, and the int cast truncates any fraction.
            int dimensionInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    28, mContext.getResources().getDisplayMetrics());

            img.getLayoutParams().height = dimensionInDp;
            img.getLayoutParams().width = dimensionInDp;
            // requestLayout makes the changed width and height take effect.
            img.requestLayout();

        }else{
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));

            int dimensionInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    20, mContext.getResources().getDisplayMetrics());

            img.getLayoutParams().height = dimensionInDp;
            img.getLayoutParams().width = dimensionInDp;
            img.requestLayout();
        }
        TextView title = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        // The caption view is hidden, so the tab shows only its icon.
        title.setVisibility(View.GONE);
        return v;
    }

    /**
     * Icons are added in page order, so index 0 is the detail page, 1 the authors page and 2 the
     * content page. Each drawable must be a BitmapDrawable, or the cast throws.
     */
    private void setupCaptionAndIcon(){
        pageIcons = new ArrayList<>();

        //add icon and caption for agenda tab

        Bitmap bitmapHome = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.home)).getBitmap();
        pageIcons.add(bitmapHome);
        pageCaptions.add("agenda");

        //add icon and caption for speaker tab

        Bitmap bitmapSpeaker = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.position)).getBitmap();
        pageIcons.add(bitmapSpeaker);
        pageCaptions.add("speaker");

        //add icon and caption for content tab
        Bitmap bitmapContent = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.description)).getBitmap();
        pageIcons.add(bitmapContent);
        pageCaptions.add("Content");
        // pageSize follows the icon count, which is 3 here.
        pageSize = pageIcons.size();
    }

}
