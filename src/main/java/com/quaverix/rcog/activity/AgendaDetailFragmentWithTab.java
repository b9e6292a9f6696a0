package com.quaverix.rcog.activity;

import android.os.Bundle;

/**
 * Hosts one agenda's pages (detail, speakers and, unless the event disabled "Real Time Q&A", live
 * Q&A) under icon tabs. The selected tab's icon is tinted with the theme colour and drawn larger.
 */
public class AgendaDetailFragmentWithTab extends IconTabHostFragment<AgendaDetailFragmentWithTabAdapter> {
    private String selectedEventId;
    private String selectedAgendaId;
    private String selectedAttendeeId;
    private boolean isLiveQandADisable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers always pass the agenda id; the event and attendee ids are missing on some paths.
        Bundle mBundle = getArguments();
        selectedAgendaId = mBundle.getString("com.quaverix.event.selectedAgendaId");
        selectedEventId = eventIdOrStored(mBundle.getString("com.quaverix.event.selectedEventId"));
        selectedAttendeeId = attendeeIdOrSignedIn(mBundle.getString("com.quaverix.event.selectedAttendeeId"));

        isLiveQandADisable = isLiveQandADisabled(selectedEventId);
    }

    @Override
    AgendaDetailFragmentWithTabAdapter createAdapter() {
        return new AgendaDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId, selectedAgendaId, selectedAttendeeId, getActivity(), isLiveQandADisable);
    }
}
