/*
 * Builds the tabs of an attendee profile pager, with one fragment and one icon tab per page. The
 * constructor stores the event and attendee ids in static fields and calls setupCaptionAndIcon,
 * which rebuilds the static caption and icon lists and sets pageSize from them. getItem and
 * getTabView then index those lists by page position. Pages 0 and 1 are always present, and the
 * certificate page is added as page 2 only when allowed.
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

import java.util.ArrayList;

/**
 * Tab adapter for attendee profile view pager
 * @see android.support.v13.app.FragmentStatePagerAdapter
 */
class ProfileFragmentWithTabAdapter extends FragmentStatePagerAdapter {
	/**
	 * Static, so every instance shares it; setupCaptionAndIcon resets it to 2 or 3 each time an
	 * adapter is built.
	 */
	private static int pageSize = 3;
	/**
	 * Captions double as the "type" argument handed to each page's fragment, so their order must
	 * match the cases in getItem.
	 */
	private static ArrayList<String> pageCaption = new ArrayList<>();
	private static ArrayList<Integer> pageIcons = new ArrayList<>();

	Context mContext;
	/**
	 * Static like selectedAttendeeId, so constructing a second adapter changes the ids used by any
	 * earlier one.
	 */
	static String selectedEventId;
	Activity activity;
	static String selectedAttendeeId;
	private boolean isCertificateDisable = false;

	ProfileFragmentWithTabAdapter(FragmentManager fm, Context Context, String selectedEventId,
								  Activity activity, String selectedAttendeeId, boolean isCertificateDisable) {
		super(fm);
		this.mContext = Context;
		ProfileFragmentWithTabAdapter.selectedEventId = selectedEventId;
		this.activity = activity;
		ProfileFragmentWithTabAdapter.selectedAttendeeId = selectedAttendeeId;
		this.isCertificateDisable = isCertificateDisable;
		setupCaptionAndIcon();
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to 2 falls through the switch and returns null.
		Fragment fragment = null;
		switch (position) {
			case 0:
				fragment = new AttendeeFragment();
				Bundle argsForAttendeeDetail = new Bundle();
				argsForAttendeeDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
				argsForAttendeeDetail.putString("attendee_id", selectedAttendeeId);
				// With the lists built in order, position 0 sends "profile", 1 sends "contact" and
				// 2 sends "certificate".
				argsForAttendeeDetail.putString("type", pageCaption.get(position));
				fragment.setArguments(argsForAttendeeDetail);
				break;
			case 1:
				fragment = new AttendeeContactFragment();
				Bundle argsForAttendeeContact = new Bundle();
				argsForAttendeeContact.putString("com.quaverix.event.selectedEventId", selectedEventId);
				argsForAttendeeContact.putString("type", pageCaption.get(position));
				fragment.setArguments(argsForAttendeeContact);
				break;
			// Reached only when pageSize is 3, since getCount bounds the positions the pager asks
			// for.
			case 2:
				fragment = new AttendeeCertificateFragment();
				Bundle argsForAttendeeCertificate = new Bundle();
				argsForAttendeeCertificate.putString("com.quaverix.event.selectedEventId", selectedEventId);
				argsForAttendeeCertificate.putString("type", pageCaption.get(position));
				// The certificate page gets the attendee id under a package-prefixed key, while
				// the profile page uses "attendee_id".
				argsForAttendeeCertificate.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
				fragment.setArguments(argsForAttendeeCertificate);
				break;
		}
		return fragment;
	}

	/**
	 * @return the number of pages to display
	 */
	@Override
	public int getCount() {
		return pageSize;
	}

	/**
	 * When refreshing the viewpager, return this to force the framework to destroy and re-create the item
	 *
	 * @param object
	 * @return POSITION_NONE
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * return null to display only icons
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	/**
	 * Only tab 0 is tinted with the highlight colour, using the event theme colour unless it holds
	 * the literal string "null", in which case forest green is used. Every other tab is tinted
	 * dark grey.
	 */
	public View getTabView(int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
		ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
		img.setImageResource(pageIcons.get(position));
		if (position == 0) {
			if (!EventDetailActivity.themeColor.equals("null")) {
				img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
			} else {
				img.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
			}
		} else {
			img.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
		}
		TextView textView = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
		textView.setText(pageCaption.get(position));
		return v;
	}

	/**
	 * Profile and contact are always added. The certificate tab is added only when
	 * isCertificateDisable is false and EventDetailActivity.disableModule does not contain
	 * "exhibitors". So pageSize ends as 3 in that case and 2 otherwise.
	 */
	private void setupCaptionAndIcon() {
		pageCaption = new ArrayList<>();
		pageIcons = new ArrayList<>();
		pageCaption.add("profile");
		pageIcons.add(R.drawable.drawer_profile);
		pageCaption.add("contact");
		pageIcons.add(R.drawable.drawer_speaker);
		if (!isCertificateDisable){
			if (!EventDetailActivity.disableModule.contains("exhibitors")){
				pageCaption.add("certificate");
				pageIcons.add(R.drawable.profile_cert);
			}
		}
		pageSize = pageCaption.size();
	}
}
