package com.quaverix.rcog.activity;

import android.os.Bundle;

/**
 * Hosts one session's pages (detail, speakers and, unless the event disabled "Real Time Q&A", live
 * Q&A) under icon tabs. The selected tab's icon is tinted with the theme colour and drawn larger.
 */
public class SessionDetailFragmentWithTab extends IconTabHostFragment<SessionDetailFragmentWithTabAdapter> {
    private String selectedEventId;
    private String selectedSessionId;
    private String selectedAttendeeId;
    private boolean isLiveQandADisable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers always pass the session id; the event and attendee ids are missing on some paths.
        Bundle mBundle = getArguments();
        selectedSessionId = mBundle.getString("com.quaverix.event.selectedSessionId");
        selectedEventId = eventIdOrStored(mBundle.getString("com.quaverix.event.selectedEventId"));
        selectedAttendeeId = attendeeIdOrSignedIn(mBundle.getString("com.quaverix.event.selectedAttendeeId"));

        isLiveQandADisable = isLiveQandADisabled(selectedEventId);
    }

    @Override
    SessionDetailFragmentWithTabAdapter createAdapter() {
        return new SessionDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedSessionId, selectedAttendeeId, getActivity(), isLiveQandADisable);
    }
}
