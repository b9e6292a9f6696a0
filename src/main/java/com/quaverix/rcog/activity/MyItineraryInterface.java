/*
 * Declares the single callback for submitting a business-matching rating for an itinerary item.
 */
package com.quaverix.rcog.activity;

public interface MyItineraryInterface {

    void submitItineraryBusinessMatchRating(String scheduleId, String attendeeA, String attendeeB, String selectionId, String remark);

}
