package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaverix.rcog.R;

/**
 * Hosts the abstract detail pages (details, authors and institutions, custom content) in a pager
 * with icon-only tabs. The selected tab's icon is tinted with the event
 * theme colour and drawn larger; the others are grey and smaller.
 */
public class AbstractDetailFragmentWithTab extends Fragment {
    AbstractDetailFragmentWithTabAdapter adapter;
    CustomViewPager viewPager;
    TabLayout tabLayout;
    Context mContext;

    private String selectedAbstractId;
    private String selectedAttendeeId;
    private String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // The three ids are handed on to every page.
        Bundle mBundle = getArguments();
        selectedAbstractId = mBundle.getString("com.quaverix.event.selectedAbstractId");
        selectedAttendeeId = mBundle.getString("com.quaverix.event.selectedAttendeeId");
        selectedEventId = mBundle.getString("com.quaverix.event.selectedEventId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

        setupViewPager();

        return rootView;
    }

    private void setupViewPager() {
        adapter = new AbstractDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAbstractId, selectedAttendeeId, getActivity());
        viewPager.setAdapter(adapter);

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are attached
        // after it.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                styleTabIcon(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                styleTabIcon(tab, false);
            }
        });
    }

    /**
     * Same look as the adapter gives tab 0 (selected: theme colour, 28dp) and the others (grey,
     * 20dp).
     */
    private void styleTabIcon(TabLayout.Tab tab, boolean selected) {
        if (tab.getCustomView() == null) {
            return;
        }
        ImageView iconTab = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
        int sizeDp;
        if (selected) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                iconTab.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                iconTab.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }
            sizeDp = 28;
        } else {
            iconTab.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
            sizeDp = 20;
        }
        int sizeValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, mContext.getResources().getDisplayMetrics());
        iconTab.getLayoutParams().height = sizeValue;
        iconTab.getLayoutParams().width = sizeValue;
        iconTab.requestLayout();
    }
}
