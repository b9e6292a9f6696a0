/*
 * Hosts a two-page tab screen whose pages are built by ItineraryFragmentWithTabAdapter from the
 * event and attendee ids that onCreate reads from the fragment arguments. onCreateView binds the
 * static tabLayout and the pager. setupViewPager then attaches the adapter, turns off swiping and
 * links the tabs, so pages change only when a tab is tapped. Each tab gets an icon-and-label view
 * from getTabView, and the tab listener restyles that view when the selection changes, using the
 * static theme colour from EventDetailActivity. A screen view goes to the application's default
 * tracker on every resume, and the static hideToolBar slides out whichever tab strip was bound
 * last.
 */
package com.quaverix.rcog.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.AnalyticsApplication;
import com.quaverix.rcog.view.CustomPageTransformer;

public class ItineraryFragmentWithTab extends Fragment {
    ItineraryFragmentWithTabAdapter adapter;
    CustomViewPager viewPager;
    /**
     * Static so hideToolBar can reach it; each onCreateView overwrites it, so it points at the
     * strip of the most recently created view.
     */
    public static TabLayout tabLayout;
    Context mContext;

    private Tracker mTracker;

    /**
     * Only used as the indicator height in setupViewPager; at 0 it sets that height to zero
     * pixels, so no indicator line is drawn under the selected tab.
     */
    private int selectedTabPos = 0;
    /**
     * Labels for tabs 0 and 1; the adapter also passes them as each page's "type" argument, so
     * their order must match the adapter's positions.
     */
    static final String pageTitle[] = {"my itinerary","my session"};
    private String selectedEventId;
    private String selectedAttendeeId;
    /**
     * Indexed by tab position alongside pageTitle, so both arrays need one entry per adapter page.
     */
    private int[] tabIcons = {
            R.drawable.drawer_agenda,
            R.drawable.drawer_speaker
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // Get tracker.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The arguments must hold both id keys; the ids are kept only to hand to the adapter in
        // setupViewPager.
        Bundle mBundle = getArguments();
        selectedEventId = mBundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = mBundle.getString("com.quaverix.event.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.favourite_fragment_with_tab, container, false);
        setHasOptionsMenu(true);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        // setupUI and attachAdapter both use viewPager, so they must run after the findViewById
        // calls above.
        setupUI();

        attachAdapter();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // [START screen_view_hit]
        mTracker.setScreenName("ItineraryFragment");
        // Sent on every resume, so coming back to this screen from another activity counts as a
        // new screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void setupUI() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void attachAdapter() {
        setupViewPager();
    }

    private void setupViewPager() {


        adapter = new ItineraryFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAttendeeId, getActivity());
        viewPager.setAdapter(adapter);

        viewPager.setSmoothScroll(false);

        // Tabs are switched only by tapping, not by swiping.
        viewPager.setPagingEnabled(false);

        viewPager.setPageTransformer(true, new CustomPageTransformer());


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Rebuilds the tabs from the adapter's count of two; custom views must be set after this
        // call because setupWithViewPager removes and recreates the tabs. The adapter's titles are
        // null, so the labels come only from getTabView.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTabView(i));
        }
        tabLayout.setSelectedTabIndicatorHeight(selectedTabPos);
        // The base listener's onTabSelected moves the pager to the tapped tab's page, and with
        // swiping off this is the only way pages change; the overrides then restyle the tab views.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // If a tab has no custom view or lacks one of the child views, the
                // NullPointerException is caught and logged, and the rest of that tab's styling is
                // skipped.
                try {
                    ImageView iconTab = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    // themeColor holds the literal text "null" when no theme is set; any other
                    // value goes to Color.parseColor, which takes forms such as "#RRGGBB".
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        iconTab.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        iconTab.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                    }
                    final float scale = getResources().getDisplayMetrics().density;
                    // Converts 6 dp to pixels with truncation, e.g. density 2.0 gives 12 px and
                    // density 1.5 gives 9 px; the unselected tab uses 8 dp, so a selected icon
                    // sits 2 dp higher.
                    int pixels = (int) (6 * scale);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconTab.getLayoutParams());
                    lp.setMargins(lp.leftMargin, pixels,0, lp.rightMargin);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    iconTab.setLayoutParams(lp);

                    TextView textTab = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    // Selected labels are 13 sp, against 11 sp when unselected.
                    textTab.setTextSize(13);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ImageView iconTab = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                // Unselected icons always use dark grey, whatever the theme colour.
                iconTab.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                final float scale = getResources().getDisplayMetrics().density;
                int pixels = (int) (8 * scale);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconTab.getLayoutParams());
                lp.setMargins(lp.leftMargin, pixels,0, lp.rightMargin);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                iconTab.setLayoutParams(lp);

                TextView textTab = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                textTab.setTextSize(11);
            }

        });
    }


    /**
     * Static, so it works only after an onCreateView has assigned tabLayout; it slides the strip
     * down by its own height on a factor-2 accelerating curve.
     */
    public static void hideToolBar() {
        tabLayout.animate().translationY(tabLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility becomes GONE when the animation starts, not when it ends, so the
                // strip leaves the layout at once and its space is freed immediately.
                tabLayout.setVisibility(View.GONE);
            }
        });
    }

    //For setting text and icons on custom tab layout (icon color follows the selected state).
    public View getTabView(int position) {
        // Inflated without a parent; TabLayout attaches the view when it becomes the tab's custom
        // view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);

        ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);

        // position must be 0 or 1, the indexes that tabIcons and pageTitle share.
        img.setImageResource(tabIcons[position]);

        // The pager opens on page 0, so tab 0 starts tinted as selected and the other as
        // unselected; later changes come from the tab listener.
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
        textView.setText(pageTitle[position]);

        return v;
    }
}
