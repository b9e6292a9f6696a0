/*
 * Declares four callbacks for an implementing class: three receive an itinerary or session object,
 * two of them with a type or mode string, and one receives a message, two ids, a rating and a role
 * type, all as strings.
 */
package com.quaverix.rcog.activity;

import com.quaverix.rcog.LocalVariable;

public interface FragmentInterface {
    void fullItineraryStartIntent(LocalVariable.fullItineraryObj itineraryObj, String createType);

    void myItineraryStartIntent(LocalVariable.myItineraryObj myItineraryObj, String itineraryViewMode);

    void sessionStartIntent(LocalVariable.sessionObj sessionObj);

    void submitItineraryBusinessMatchingRating(String message, String fromId, String toId, String rating, String roleType);
}
