// Part of the backend stand-in: the itinerary area's actions.
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class ItineraryActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        // the attendee's itinerary for the event: the agendas, sessions and abstracts on it, and the
        // match-making and social-matching meetings the attendee is a side of
        backend.on("com.quaverix.event.getItineraryNewRequest", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject itinerary = store.getJSONObject("itinerary");
                String eventId = form.get("com.quaverix.event.selectedEventId");
                String attendeeId = form.get("com.quaverix.event.selectedAttendeeId");
                JSONObject mine = null;
                JSONArray all = itinerary.getJSONArray("itineraries");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject one = all.getJSONObject(i);
                    if (one.getString("event_id").equals(eventId) && one.getString("event_attendee_id").equals(attendeeId)) {
                        mine = one;
                    }
                }
                if (mine == null) {
                    return Backend.reply("404", "no itinerary");
                }
                return Backend.reply("200", new JSONObject().put("itinerary_id", mine.getString("itinerary_id"))
                        .put("agendas", mine.getJSONArray("agendas"))
                        .put("sessions", mine.getJSONArray("sessions"))
                        .put("abstracts", mine.getJSONArray("abstracts"))
                        .put("matchmaking", meetings(itinerary.getJSONArray("matchmaking"), "EventAttendeeScheduleToMeetEventAttendee",
                                "attendee_a", "attendee_b", eventId, attendeeId))
                        .put("social_matching", meetings(itinerary.getJSONArray("social_matching"), "EventAttendeeRequestToMeetEventAttendee",
                                "requestor", "receiver", eventId, attendeeId)));
            }
        });

        backend.on("update_social_matching_appointment_status", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray all = store.getJSONObject("itinerary").getJSONArray("social_matching");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject request = all.getJSONObject(i).getJSONObject("EventAttendeeRequestToMeetEventAttendee");
                    if (request.getString("id").equals(form.get("appointment_id"))) {
                        request.put("status", form.get("status"));
                        return Backend.reply("200", "true");
                    }
                }
                return Backend.reply("404", "false");
            }
        });

        // the older itinerary: its modules and the full agenda list, by attendee
        backend.on("com.quaverix.event.get_itinerary_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject mine = myItinerary(store, form.get("com.quaverix.event.selectedAttendeeId"));
                return Backend.reply("200", mine == null ? new JSONObject() : mine);
            }
        });
        backend.on("com.quaverix.event.get_itinerary_full_list", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject mine = myItinerary(store, form.get("com.quaverix.event.selectedAttendeeId"));
                return Backend.reply("200", mine == null ? new JSONObject() : new JSONObject()
                        .put("event_attendee_itinerary_id", mine.getString("event_attendee_itinerary_id"))
                        .put("full_agenda_list", mine.getJSONArray("full_agenda_list")));
            }
        });

        // a rating of a business-matching meeting by one of its two sides
        backend.on("submit_business_matching_rating", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray meetings = store.getJSONObject("itinerary").getJSONArray("matchmaking");
                for (int i = 0; i < meetings.length(); i++) {
                    JSONObject meeting = meetings.getJSONObject(i).getJSONObject("EventAttendeeScheduleToMeetEventAttendee");
                    if (meeting.getString("event_business_matching_schedule_id").equals(form.get("event_business_matching_schedule_id"))
                            && meeting.getString("attendee_a").equals(form.get("attendee_a"))
                            && meeting.getString("attendee_b").equals(form.get("attendee_b"))) {
                        store.getJSONObject("itinerary").getJSONArray("business_matching_ratings").put(new JSONObject(form));
                        return Backend.reply("200", "true");
                    }
                }
                return Backend.reply("404", "false");
            }
        });
    }

    //the meetings of the event that the attendee is one side of
    static JSONArray meetings(JSONArray all, String part, String sideA, String sideB, String eventId, String attendeeId) throws Exception {
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject meeting = all.getJSONObject(i);
            JSONObject sides = meeting.getJSONObject(part);
            if (meeting.getString("event_id").equals(eventId)
                    && (sides.getString(sideA).equals(attendeeId) || sides.getString(sideB).equals(attendeeId))) {
                mine.put(meeting);
            }
        }
        return mine;
    }

    static JSONObject myItinerary(JSONObject store, String attendeeId) throws Exception {
        JSONArray all = store.getJSONObject("itinerary").getJSONArray("my_itineraries");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("event_attendee_id").equals(attendeeId)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
