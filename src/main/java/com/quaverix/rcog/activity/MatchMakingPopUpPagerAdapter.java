/*
 * Supplies the two pages of the attendee dialog's ViewPager. Page 0 shows the attendee's name,
 * position, company, email and photo. Page 1 lists that attendee's appointments in a RecyclerView
 * and shows an empty-state message when there are none. The attendee and the appointment list come
 * from the caller and are only read here. instantiateItem inflates each page and adds it to the
 * container, destroyItem removes it, and isViewFromObject matches because the page view is
 * returned as its own key.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable.matchMakingAppointmentObj;
import com.quaverix.rcog.LocalVariable.matchMakingAttendeeObj;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.util.ImageLoaderRound;

import java.util.ArrayList;

public class MatchMakingPopUpPagerAdapter extends PagerAdapter {
    Context mContext;
    matchMakingAttendeeObj matchMakingAttendeeObj;
    ArrayList<matchMakingAppointmentObj> appointmentObjs;
    Activity activity;
    /**
     * Holds the layout manager created for page 1's RecyclerView; it is rebuilt each time that
     * page is instantiated.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    private LayoutManagerType mCurrentLayoutManagerType;
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    public MatchMakingPopUpPagerAdapter(Context context, matchMakingAttendeeObj mMatchMakingAttendeeObj, ArrayList<matchMakingAppointmentObj> mAppointmentObjs, Activity mActivity) {
        this.mContext = context;
        this.matchMakingAttendeeObj = mMatchMakingAttendeeObj;
        this.appointmentObjs = mAppointmentObjs;
        this.activity = mActivity;
    }

    @Override
    public int getCount() {
        // Fixed at two pages; the caller's dot indicator sizes itself from this count.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;
        if (position == 0) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.pop_social_matching_upper_layout_attendee_content, container, false);
            container.addView(itemView);

            TextView mTextViewName = (TextView) itemView.findViewById(R.id.attendee_name_text_view);
            TextView mTextViewPosition = (TextView) itemView.findViewById(R.id.attendee_position_text_view);
            TextView mTextViewCompany = (TextView) itemView.findViewById(R.id.attendee_company_text_view);
            TextView mTextViewEmail = (TextView) itemView.findViewById(R.id.attendee_email_text_view);
            ImageView mImageViewPhoto = (ImageView) itemView.findViewById(R.id.attendee_photo_image_view);
            ImageLoaderRound mImageLoaderRound = new ImageLoaderRound(mContext);
            TextView mTextViewBadge = (TextView) itemView.findViewById(R.id.attendee_badge_text_view);

            // set name
            String fullName = LocalUtil.getFullName(matchMakingAttendeeObj.salutation, matchMakingAttendeeObj.firstName, matchMakingAttendeeObj.middleName, matchMakingAttendeeObj.lastName);
            mTextViewName.setText(fullName);
            // check company name in null
            if (matchMakingAttendeeObj.companyName.equals("null")) {
                mTextViewCompany.setVisibility(View.GONE);
            } else {
                mTextViewCompany.setVisibility(View.VISIBLE);
                mTextViewCompany.setText(matchMakingAttendeeObj.companyName);
            }
            // check position is null
            if (matchMakingAttendeeObj.title.equals("null")) {
                mTextViewPosition.setVisibility(View.GONE);
            } else {
                mTextViewPosition.setVisibility(View.VISIBLE);
                mTextViewPosition.setText(matchMakingAttendeeObj.title);
            }
            // check email is null
            if (matchMakingAttendeeObj.email.equals("null")) {
                mTextViewEmail.setVisibility(View.GONE);
            } else {
                mTextViewEmail.setVisibility(View.VISIBLE);
                mTextViewEmail.setText(matchMakingAttendeeObj.email);
            }
            // check photo is null
            if (matchMakingAttendeeObj.photoURL.equals("null")) {

                // Without a photo, a round grey text drawable shows initials: the first character
                // of the trimmed first name followed by the first character of the trimmed last
                // name. For example, " anna " and "Lee" give "aL", since case is kept. An empty
                // part is skipped, so two empty names give an empty label.
                String displayName = "";

                String strFirstName = matchMakingAttendeeObj.firstName.trim();
                String strLastName = matchMakingAttendeeObj.lastName.trim();
                if (strFirstName.length() > 0) {
                    displayName = strFirstName.substring(0, 1);
                }
                if (strLastName.length() > 0) {
                    displayName = displayName + strLastName.substring(0, 1);
                }

                TextDrawable drawable = TextDrawable.builder().buildRound(displayName, ContextCompat.getColor(mContext, R.color.grey));

                mImageViewPhoto.setImageDrawable(drawable);
            } else {
                mImageLoaderRound.DisplayImage(matchMakingAttendeeObj.photoURL, mImageViewPhoto, 512);
            }

            mTextViewBadge.setVisibility(View.GONE);
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.pop_social_matching_upper_layout_pass_appointment, container, false);
            container.addView(itemView);

            TextView mTextViewEmpty = (TextView) itemView.findViewById(R.id.pop_social_matching_upper_layout_empty_text_view);
            RecyclerView mRecyclerView = (RecyclerView) itemView.findViewById(R.id.pop_social_matching_upper_layout_recycle_view);

            // Page 1 asks for the linear layout manager.
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

            setRecyclerViewLayoutManager(mCurrentLayoutManagerType, mRecyclerView);

            // empty behaviour
            if (appointmentObjs.size() == 0) {
                mTextViewEmpty.setVisibility(View.VISIBLE);
            } else {
                mTextViewEmpty.setVisibility(View.GONE);
            }

            MatchMakingPopUpPassAppointmentAdapter adapter = new MatchMakingPopUpPassAppointmentAdapter(appointmentObjs, matchMakingAttendeeObj);
            mRecyclerView.setAdapter(adapter);
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root view of each page layout to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Keeps the scroll position across a manager swap; GridLayoutManager extends
     * LinearLayoutManager, so the cast works for either type. A freshly inflated RecyclerView has
     * no manager, so the position stays 0.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType, RecyclerView mRecyclerView) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(activity, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(activity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Any other value falls back to a linear manager.
            default:
                mLayoutManager = new LinearLayoutManager(activity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Restores the position read before the swap, which is 0 on first setup.
        mRecyclerView.scrollToPosition(scrollPosition);
    }
}
