/*
 * Declares the callbacks used to submit a favourite toggle and an appointment request for a
 * social-matching attendee.
 */
package com.quaverix.rcog.activity;

import com.quaverix.rcog.LocalVariable;

public interface SocialMatchingInterface {
    void submitFavoriteAttendeeInterface(LocalVariable.SocialMatchingAttendeesObj matchingAttendee, boolean icfavuorate);
    void submitAppointmentInterface(int previouspos,int sameTimeSelPos, int sameTimeSelPendingPos, int sameTimeSelAcceptedPos, int sameTimeSelRejectedPos,LocalVariable.SocialMatchingAttendeesObj matchingAttendee,String appointmentType);
}
