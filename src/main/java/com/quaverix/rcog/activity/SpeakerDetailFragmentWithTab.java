package com.quaverix.rcog.activity;

import android.os.Bundle;

/**
 * Hosts the speaker detail pages (the speaker's details, then the speaker's agenda items and
 * sessions, then the speaker's survey) in a pager with icon-only tabs. The selected tab's icon is tinted with the event
 * theme colour and drawn larger; the others are grey and smaller.
 */
public class SpeakerDetailFragmentWithTab extends IconTabHostFragment<SpeakerDetailFragmentWithTabAdapter> {
    private Long selectedSpeakerId;
    private String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers put the speaker id as a long and the event id as a string.
        Bundle mBundle = getArguments();
        selectedSpeakerId = mBundle.getLong("com.quaverix.event.selectedSpeakerId");
        selectedEventId = mBundle.getString("com.quaverix.event.selectedEventId");
    }

    @Override
    SpeakerDetailFragmentWithTabAdapter createAdapter() {
        return new SpeakerDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedSpeakerId, getActivity());
    }
}
