package com.quaverix.rcog.activity;

import android.os.Bundle;

/**
 * Hosts the abstract detail pages (details, authors and institutions, custom content) in a pager
 * with icon-only tabs. The selected tab's icon is tinted with the event
 * theme colour and drawn larger; the others are grey and smaller.
 */
public class AbstractDetailFragmentWithTab extends IconTabHostFragment<AbstractDetailFragmentWithTabAdapter> {
    private String selectedAbstractId;
    private String selectedAttendeeId;
    private String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three ids are handed on to every page.
        Bundle mBundle = getArguments();
        selectedAbstractId = mBundle.getString("com.quaverix.event.selectedAbstractId");
        selectedAttendeeId = mBundle.getString("com.quaverix.event.selectedAttendeeId");
        selectedEventId = mBundle.getString("com.quaverix.event.selectedEventId");
    }

    @Override
    AbstractDetailFragmentWithTabAdapter createAdapter() {
        return new AbstractDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAbstractId, selectedAttendeeId, getActivity());
    }
}
