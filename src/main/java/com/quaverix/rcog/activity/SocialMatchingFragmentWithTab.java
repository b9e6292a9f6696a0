/*
 * Reads the event and attendee ids and the analytics tracker in onCreate. onCreateView then builds
 * a SocialMatchingFragmentWithTabAdapter over the pager, gives each tab the adapter's custom view
 * and restyles tabs as they are selected and unselected. onResume reports a screen view every time
 * the screen comes back. The options menu holds a spinner whose choice replaces this fragment in
 * event_detail_fragment_container with the chosen screen, passing the same two ids. The static
 * tabLayout and EventDetailActivity.themeColor are shared with other classes, and a themeColor
 * holding the text "null" falls back to forest green.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;

/**
 * The social matching screen opened from the drawer: a tab bar over a pager that holds the
 * attendee list (SocialMatchingFragmentWithTabAdapter), and the menu spinner that switches to the
 * favourite, archived, time slot and appointment screens, as those screens' own spinners do.
 */
public class SocialMatchingFragmentWithTab extends Fragment {
    /**
     * A new adapter is created in each setupViewPager call, so a rebuilt view gets new pages.
     */
    SocialMatchingFragmentWithTabAdapter adapter;
    CustomViewPager viewPager;
    /**
     * Static because SocialMatchingFragment hides it while searching. It holds the tab layout
     * from the most recent onCreateView and is null before the first one.
     */
    public static TabLayout tabLayout;
    /**
     * Application context from onCreate, used for colours, the spinner's string array and the
     * adapter.
     */
    Context mContext;

    private Tracker mTracker;

    private String selectedEventId;
    private String selectedAttendeeId;

    private Spinner menuSpinner;
    /**
     * Set only by a touch on the spinner, so the setSelection at the end of onCreateOptionsMenu
     * does not navigate away.
     */
    private boolean userSelect = false;
    /**
     * These must equal entries of R.array.social_matching_array; this screen is entry 0, "main".
     */
    private final String favouriteList = "favourite";
    private final String archiveList = "archived";
    private final String timeSlot = "time slots";
    private final String appointment = "appointment";
    /**
     * Index of "main", this screen's own entry. onCreateOptionsMenu selects it so the spinner
     * shows the current screen.
     */
    private final int menuSelectedPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // The cast needs the app's Application class to be AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Needs arguments carrying both id keys, as the drawer passes them.
        Bundle mBundle = getArguments();
        // Both ids are passed unchanged to the adapter and to any screen picked in the spinner.
        selectedEventId = mBundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = mBundle.getString("com.quaverix.event.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.favourite_fragment_with_tab, container, false);
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        setupViewPager();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set before each send, so every resume is counted under this name.
        mTracker.setScreenName("SocialMatchingFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setupViewPager() {
        // The child fragment manager ties the pages to this fragment's lifecycle.
        adapter = new SocialMatchingFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId, getActivity());
        viewPager.setAdapter(adapter);

        viewPager.setSmoothScroll(false);

        // Tabs are switched only by tapping, not by swiping.
        viewPager.setPagingEnabled(false);

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are attached
        // after it.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
        // No underline: the selected tab is shown by its icon tint.
        tabLayout.setSelectedTabIndicatorHeight(0);
        // The parent ViewPagerOnTabSelectedListener moves the pager to the tapped tab in
        // super.onTabSelected. The overrides below only restyle the tab's custom view.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Tabs without a custom view keep their style.
                if (tab.getCustomView() != null) {
                    ImageView iconTab = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    // Color.parseColor throws IllegalArgumentException on text it cannot read, so
                    // themeColor must be a colour string whenever it is not "null".
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        iconTab.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        iconTab.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                    }
                    TextView textTab = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    // Selected text is 13 sp against 11 sp when unselected, so the chosen tab
                    // reads larger.
                    textTab.setTextSize(13);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                if (tab.getCustomView() != null) {
                    ImageView iconTab = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    // An unselected icon turns dark grey whatever the theme.
                    iconTab.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                    TextView textTab = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    textTab.setTextSize(11);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_matching_menu, menu);

        // The menu resource must declare a Spinner as this item's action view.
        menuSpinner = (Spinner) menu.findItem(R.id.action_social_matching_spinner).getActionView();
        // Rows are white on the theme colour, as on the other social matching screens.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mContext.getResources().getStringArray(R.array.social_matching_array)) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The root of the built-in dropdown item layout is a TextView, which makes the
                // casts below valid.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (!EventDetailActivity.themeColor.equals("null")) {
                    v.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                }
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }
        };
        menuSpinner.setAdapter(spinnerAdapter);
        // Returning false leaves the touch to the spinner, so it still opens as usual.
        menuSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelect = true;
                return false;
            }
        });
        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made in code, such as the setSelection below, find userSelect false
                // and do nothing.
                if (userSelect) {
                    // The match is by text, so the constants above must equal the array entries
                    // exactly.
                    String selected = parent.getSelectedItem().toString();
                    Fragment fragment = null;
                    if (selected.equals(favouriteList)) {
                        fragment = new SocialMatchingFavouriteFragment();
                    } else if (selected.equals(archiveList)) {
                        fragment = new SocialMatchingArchiveFragment();
                    } else if (selected.equals(timeSlot)) {
                        fragment = new SocialMatchingTimeSlotFragment();
                    } else if (selected.equals(appointment)) {
                        fragment = new SocialMatchingAppointmentTabFragment();
                    }
                    // "main" is this screen, so choosing it changes nothing.
                    if (fragment != null) {
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        args.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                        fragment.setArguments(args);
                        // There is no addToBackStack, so after a switch Back does not return to
                        // this screen.
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment)
                                .commit();
                    }
                    // The flag is cleared after each handled pick, so the next pick needs a new
                    // touch.
                    userSelect = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shows "main" as the current choice. The listener ignores this selection because
        // userSelect is false.
        menuSpinner.setSelection(menuSelectedPos);
    }
}
