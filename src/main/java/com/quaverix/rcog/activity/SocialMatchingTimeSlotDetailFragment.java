/*
 * Shows the details of one matching time slot. onCreate reads the time-slot object from the
 * fragment arguments and sets up the analytics tracker and round image loader. onCreateView then
 * inflates the layout, tints two icons with the theme color, and fills the views through
 * attachedData. onResume reports a screen view. The views read fields set in onCreate, so onCreate
 * must run before onCreateView, as the fragment lifecycle ensures.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.util.ImageLoaderRound;

public class SocialMatchingTimeSlotDetailFragment extends Fragment {

    /**
     * Set once from the fragment arguments in onCreate and read only by attachedData.
     */
    private LocalVariable.MatchingTimeSlotobj timeSlotObj;

    private Context mContext;

    private Tracker mTracker;

    private TextView textViewTime;
    private TextView textViewDate;
    private TextView textViewName;
    private ImageView imageViewAttendeePhoto;
    private TextView textViewPosition;
    private TextView textViewCompanyName;
    private ImageLoaderRound imageLoader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getBaseContext();

        setHasOptionsMenu(true); // indicate this fragment populates the options menu

        // Obtain the shared Tracker instance
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The fragment must be created with arguments holding the object under this exact key; a
        // missing key leaves timeSlotObj null, which attachedData would then dereference.
        timeSlotObj = (LocalVariable.MatchingTimeSlotobj) getArguments()
                .getSerializable("com.quaverix.event.TIME_SLOT_DETAIL_OBJECT");

        // Built with the base context obtained above; attachedData uses it to show the attendee
        // photo.
        imageLoader = new ImageLoaderRound(mContext);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.social_matching_time_slot_detail_fragment, container, false);

        textViewTime = (TextView) rootView.findViewById(R.id.matching_time_slot_detail_time_tv);
        textViewDate = (TextView) rootView.findViewById(R.id.matching_time_slot_detail_date_tv);
        textViewName = (TextView) rootView.findViewById(R.id.matching_time_slot_detail_attendee_full_name);
        imageViewAttendeePhoto = (ImageView) rootView.findViewById(R.id.matching_time_slot_detail_attendee_photo);
        textViewPosition = (TextView) rootView.findViewById(R.id.matching_time_slot_detail_attendee_position);
        textViewCompanyName = (TextView) rootView.findViewById(R.id.matching_time_slot_detail_attendee_company);
        ImageView imageViewPosition = (ImageView) rootView.findViewById(R.id.matching_time_slot_detail_position_image);
        ImageView imageViewDepartment = (ImageView) rootView.findViewById(R.id.matching_time_slot_detail_department_image);

        // The literal string "null" marks that no theme color is set; in that case the icons keep
        // their layout tint and Color.parseColor is never called on it.
        if (!EventDetailActivity.themeColor.equals("null")) {
            imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        // Runs only after every view field above is assigned, because attachedData writes straight
        // into them.
        attachedData();

        return rootView;
    }

    private void attachedData() {

        textViewTime.setText(timeSlotObj.timeSlotTime);
        textViewDate.setText(timeSlotObj.timeSlotDate);
        textViewName.setText(timeSlotObj.attendeeFullName);
        imageLoader.DisplayImage(timeSlotObj.attendeePhoto, imageViewAttendeePhoto, 100);
        textViewPosition.setText(timeSlotObj.attendeePosition);
        textViewCompanyName.setText(timeSlotObj.attendeeCompanyName);
    }

    @Override
    public void onResume() {
        super.onResume();

        // send screen view
        mTracker.setScreenName("MatchingTimeSlotDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
