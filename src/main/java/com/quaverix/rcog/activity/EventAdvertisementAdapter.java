/*
 * Pages through advertisement images in a ViewPager, loading each image and making it clickable. A
 * tap either opens an exhibitor's detail through the fragment shown in the activity's detail
 * container or opens the advertiser's website in whatever app handles the link, depending on the
 * item's linkTo value.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoader;

import java.util.List;

class EventAdvertisementAdapter extends PagerAdapter {
    /**
     * Static, as is imageLoader, so every instance shares them and each new adapter replaces what
     * the earlier ones read.
     */
    static List<LocalVariable.eventAdvertisementObj> mEventAdObjs;
    Context mContext;
    LayoutInflater mLayoutInflater;
    private static ImageLoader imageLoader;
    Activity activity;

    EventAdvertisementAdapter(Context context, List<LocalVariable.eventAdvertisementObj> eventAdvertisementObjs, Activity activity){
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mEventAdObjs = eventAdvertisementObjs;
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mEventAdObjs !=null? mEventAdObjs.size():0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the whole test.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.main_advertisement_pager_item, container, false);
        final ImageView imageViewAd = (ImageView) itemView.findViewById(R.id.event_ad_iv);
        imageLoader.DisplayImage(mEventAdObjs.get(position).adImageURL, imageViewAd, 512, mContext);
        imageViewAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the values "exhibitor" and "website" do anything; any other linkTo value
                // leaves the tap ignored, and an exhibitor id equal to the text "null" is skipped
                // as well.
                if(mEventAdObjs.get(position).linkTo.equals("exhibitor")) {
                    String exhibitorId = mEventAdObjs.get(position).exibitorId;
                    if (!exhibitorId.equals("null")) {
                        goToExhibitorDetail(exhibitorId);
                    }
                } else if (mEventAdObjs.get(position).linkTo.equals("website")) {
                    String adWebSite = mEventAdObjs.get(position).adWebsite;
                    openURL(adWebSite, activity);
                }
            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the page layout's root to be a RelativeLayout; any other root type would
        // throw here.
        container.removeView((RelativeLayout)object);
    }

    /**
     * Relies on the fragment in event_detail_fragment_container, found through the platform
     * fragment manager, being an EventAdvertisementFragment; otherwise the cast fails.
     */
    private void goToExhibitorDetail(String exhibigorId){
        ((EventAdvertisementFragment) activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container))
                .goToExhibitorDetail(exhibigorId);
    }


    private void openURL(String adURL, Activity activity){
        // Empty links and the text "null" are skipped before the ACTION_VIEW intent is built.
        if(!(adURL.equals(""))&&!(adURL.equals("null"))) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adURL));
            try {
                activity.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                // No app on the device can open this link; the tap does nothing.
            }
        }
    }
}
