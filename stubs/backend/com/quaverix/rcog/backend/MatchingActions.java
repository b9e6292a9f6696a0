// Part of the backend stand-in: the matching area's actions (social matching: attendees,
// favourites, archive, time slots, appointments and ratings; match making: attendees, common free
// time slots and bookings).
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class MatchingActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        // the attendees of my event to meet: everyone else but those I archived
        backend.on("get_social_matching_attendees", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject me = person(store, form.get("event_attendee_id"));
                if (me == null) {
                    return Backend.reply("404", "unknown attendee");
                }
                JSONArray people = store.getJSONArray("matching_people");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < people.length(); i++) {
                    JSONObject p = people.getJSONObject(i);
                    String id = p.getString("id");
                    if (!p.getString("event_id").equals(me.getString("event_id")) || id.equals(me.getString("id"))
                            || pair(store, "matching_archive", me.getString("id"), id) != null) {
                        continue;
                    }
                    rows.put(attendee(new JSONObject(), p)
                            .put("attendeeSendRequestInSocialMatching", p.get("send_request"))
                            .put("attendeeReceiveRequestInSocialMatching", p.get("receive_request"))
                            .put("attendeeFavorited", String.valueOf(pair(store, "matching_favourites", me.getString("id"), id) != null))
                            .put("attendeeArchived", "false")
                            .put("attendeeCountryName", p.get("country"))
                            .put("attendeeExhibitor", p.get("exhibitor"))
                            .put("attendeeEmail", p.get("email"))
                            .put("attendeeBadgeName", p.get("badge_name"))
                            .put("attedeeRegType", p.get("reg_type")));
                }
                return Backend.reply("200", rows);
            }
        });

        backend.on("add_social_matching_favorite", addPair(store, "matching_favourites"));
        backend.on("add_social_matching_archive", addPair(store, "matching_archive"));
        Backend.Action deleteFavourite = new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject row = pair(store, "matching_favourites", form.get("attendee_a"), form.get("attendee_b"));
                return row == null ? Backend.reply("404", "false") : Backend.reply("200", remove(store.getJSONArray("matching_favourites"), row));
            }
        };
        backend.on("delete_social_matching_favorite", deleteFavourite);
        backend.on("matching_delete_favorite", deleteFavourite);
        backend.on("delete_social_matching_archive", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject row = HubActions.find(store.getJSONArray("matching_archive"), "id", form.get("archive_id"));
                return row == null ? Backend.reply("404", "false") : Backend.reply("200", remove(store.getJSONArray("matching_archive"), row));
            }
        });
        backend.on("get_social_matching_favorite", pairList(store, "matching_favourites", "favoriteID"));
        backend.on("get_social_matching_archive", pairList(store, "matching_archive", "archiveID"));

        // a meeting request with a message only: the receiver picks one of my free slots on accepting
        Backend.Action request = new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject receiver = person(store, form.get("receiver"));
                if (person(store, form.get("requestor")) == null || receiver == null || receiver.getString("receive_request").equals("no")) {
                    return Backend.reply("403", "no requests taken");
                }
                return Backend.reply("200", appoint(store, form.get("requestor"), form.get("receiver"), JSONObject.NULL, form.get("message")).getString("id"));
            }
        };
        backend.on("make_social_matching_appointment", request);
        backend.on("matching_favourite_make_appointment", request);
        backend.on("matching_archive_make_appointment", request);

        // a meeting request at a time: the requestor's slot at that time is taken (made if missing)
        backend.on("submit_social_matching_appointment", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject receiver = person(store, form.get("receiver"));
                if (person(store, form.get("requestor")) == null || receiver == null || receiver.getString("receive_request").equals("no")) {
                    return new JSONObject().put("error", "error create appointment");
                }
                JSONObject slot = slotAt(store, form.get("requestor"), form.get("time_slot"));
                if (slot == null) {
                    slot = addSlot(store, form.get("requestor"), form.get("time_slot"));
                } else if (!slot.getString("status").equals("free")) {
                    return new JSONObject().put("error", "time slot is occupied");
                }
                slot.put("status", "booked");
                JSONObject appointment = appoint(store, form.get("requestor"), form.get("receiver"), slot.getString("id"), form.get("message"));
                return new JSONObject().put("data", new JSONObject().put("time_slot_id", slot.getString("id"))
                        .put("appointment_id", appointment.getString("id")));
            }
        });

        // an attendee's time slots, each with the attendee booked into it ("null" when free)
        Backend.Action slots = new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                String owner = form.get("event_attendee_id");
                JSONArray all = store.getJSONArray("matching_time_slots");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject slot = all.getJSONObject(i);
                    if (!slot.getString("attendee_id").equals(owner)) {
                        continue;
                    }
                    JSONObject booked = null;
                    JSONObject appointment = HubActions.find(store.getJSONArray("matching_appointments"), "time_slot_id", slot.getString("id"));
                    if (appointment != null && !appointment.getString("status").equals("rejected")) {
                        booked = person(store, appointment.getString(appointment.getString("requestor").equals(owner) ? "receiver" : "requestor"));
                    }
                    rows.put(attendee(new JSONObject(), booked).put("timeslotID", slot.getString("id"))
                            .put("timeslotDateTime", slot.getString("date_time")).put("timeslotStatus", slot.getString("status")));
                }
                return Backend.reply("200", rows);
            }
        };
        backend.on("get_social_matching_time_slots", slots);
        backend.on("matchingPendingGetTImeSlot", slots);
        backend.on("matchingUpdateGetTImeSlot", slots);
        backend.on("matchingRejectGetTimeSlot", slots);

        backend.on("add_social_matching_time_slots", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                if (person(store, form.get("event_attendee_id")) == null) {
                    return Backend.reply("404", "unknown attendee");
                }
                if (slotAt(store, form.get("event_attendee_id"), form.get("slot_date_time")) != null) {
                    return Backend.reply("409", "duplicate time slot");
                }
                return Backend.reply("200", addSlot(store, form.get("event_attendee_id"), form.get("slot_date_time")).getString("id"));
            }
        });
        backend.on("delete_social_matching_time_slot", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject slot = HubActions.find(store.getJSONArray("matching_time_slots"), "id", form.get("timeslot_id"));
                if (slot == null || !slot.getString("status").equals("free")) {
                    return Backend.reply("409", "false");
                }
                return Backend.reply("200", remove(store.getJSONArray("matching_time_slots"), slot));
            }
        });

        // my appointments, each with the other attendee, its slot and my rating of it
        backend.on("get_social_matching_appoitments", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                String me = form.get("event_attendee_id");
                JSONArray all = store.getJSONArray("matching_appointments");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject a = all.getJSONObject(i);
                    boolean outgoing = a.getString("requestor").equals(me);
                    if (!outgoing && !a.getString("receiver").equals(me)) {
                        continue;
                    }
                    JSONObject slot = HubActions.find(store.getJSONArray("matching_time_slots"), "id", a.getString("time_slot_id"));
                    JSONObject rating = null;
                    JSONArray ratings = store.getJSONArray("matching_ratings");
                    for (int r = 0; r < ratings.length(); r++) {
                        if (ratings.getJSONObject(r).getString("appointment_id").equals(a.getString("id"))
                                && ratings.getJSONObject(r).getString("attendee_a").equals(me)) {
                            rating = ratings.getJSONObject(r);
                        }
                    }
                    rows.put(attendee(new JSONObject(), person(store, a.getString(outgoing ? "receiver" : "requestor")))
                            .put("timeslotID", a.get("time_slot_id"))
                            .put("timeslotDateTime", slot == null ? JSONObject.NULL : slot.get("date_time"))
                            .put("appointmentID", a.getString("id")).put("requestorMessage", a.get("message"))
                            .put("status", a.getString("status")).put("requestDateTime", a.get("requested"))
                            .put("lastUpdateDateTime", a.get("updated")).put("direction", outgoing ? "outgoing" : "incoming")
                            .put("socialRatingId", rating == null ? JSONObject.NULL : rating.get("id"))
                            .put("ratingValue", rating == null ? JSONObject.NULL : rating.get("value")));
                }
                return Backend.reply("200", rows);
            }
        });

        // accepting (again) books the given slot, frees any other slot the appointment held
        backend.on("actionAcceptSocialMatchingAppointment", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject a = HubActions.find(store.getJSONArray("matching_appointments"), "id", form.get("appointment_id"));
                JSONObject slot = HubActions.find(store.getJSONArray("matching_time_slots"), "id", form.get("timeslot_id"));
                if (a == null || slot == null || !slot.getString("status").equals("free")
                        || !slot.getString("attendee_id").equals(a.getString("requestor"))) {
                    return Backend.reply("409", "false");
                }
                free(store, a.getString("time_slot_id"));
                slot.put("status", "booked");
                a.put("status", "accepted").put("time_slot_id", slot.getString("id"));
                return Backend.reply("200", "true");
            }
        });
        backend.on("actionRejectSocialMatchingAppointment", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject a = HubActions.find(store.getJSONArray("matching_appointments"), "id", form.get("appointment_id"));
                if (a == null) {
                    return Backend.reply("404", "false");
                }
                free(store, form.get("timeslot_id"));
                a.put("status", "rejected").put("time_slot_id", JSONObject.NULL);
                return Backend.reply("200", "true");
            }
        });
        backend.on("actionUpdateSocialMatchingAppointment", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject a = HubActions.find(store.getJSONArray("matching_appointments"), "id", form.get("appointment_id"));
                JSONObject slot = HubActions.find(store.getJSONArray("matching_time_slots"), "id", form.get("new_timeslot_id"));
                if (a == null || slot == null || !slot.getString("status").equals("free")
                        || !a.getString("time_slot_id").equals(form.get("old_timeslot_id"))) {
                    return Backend.reply("409", "false");
                }
                free(store, form.get("old_timeslot_id"));
                slot.put("status", "booked");
                a.put("time_slot_id", slot.getString("id"));
                return Backend.reply("200", "true");
            }
        });

        backend.on("add_social_matching_rating", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject a = HubActions.find(store.getJSONArray("matching_appointments"), "id", form.get("appointment_id"));
                if (a == null || !a.getString("status").equals("accepted")) {
                    return Backend.reply("404", "false");
                }
                JSONArray ratings = store.getJSONArray("matching_ratings");
                JSONObject rating = new JSONObject().put("id", String.valueOf(8501 + ratings.length()))
                        .put("appointment_id", a.getString("id")).put("attendee_a", form.get("attendee_a"))
                        .put("attendee_b", form.get("attendee_b")).put("event_id", form.get("event_id"))
                        .put("time_slot_id", form.get("social_matching_time_slot_id")).put("value", form.get("rate"));
                ratings.put(rating);
                return Backend.reply("200", new JSONObject().put("social_rating_id", rating.getString("id"))
                        .put("time_slot", a.getString("time_slot_id")));
            }
        });
        backend.on("update_social_matching_rating", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject rating = HubActions.find(store.getJSONArray("matching_ratings"), "id", form.get("social_matching_rating_id"));
                if (rating == null) {
                    return Backend.reply("404", "false");
                }
                rating.put("value", form.get("rating_value"));
                return Backend.reply("200", "true");
            }
        });

        // match making: the event's attendees, my bookings either way and the event's schedule
        backend.on("get_match_making_attendee", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                String event = form.get("com.quaverix.event.selectedEventId");
                String me = form.get("com.quaverix.event.selectedAttendeeId");
                JSONArray people = store.getJSONArray("matching_people");
                JSONArray attendees = new JSONArray();
                for (int i = 0; i < people.length(); i++) {
                    JSONObject p = people.getJSONObject(i);
                    if (p.getString("event_id").equals(event) && !p.getString("id").equals(me)) {
                        attendees.put(new JSONObject().put("id", p.get("id")).put("salutation", p.get("salutation"))
                                .put("first_name", p.get("first_name")).put("middle_name", p.get("middle_name"))
                                .put("last_name", p.get("last_name")).put("company_name", p.get("company_name"))
                                .put("position", p.get("position")).put("email", p.get("email"))
                                .put("work_number", p.get("work_number")).put("mobile_number", p.get("mobile_number"))
                                .put("receive_request_in_social_matching", p.get("receive_request")).put("photo", p.get("photo")));
                    }
                }
                JSONArray requestor = new JSONArray();
                JSONArray receiver = new JSONArray();
                JSONArray bookings = store.getJSONArray("match_making_bookings");
                for (int i = 0; i < bookings.length(); i++) {
                    JSONObject b = bookings.getJSONObject(i);
                    boolean mine = b.getString("attendee_a").equals(me);
                    if (b.getString("event_id").equals(event) && (mine || b.getString("attendee_b").equals(me))) {
                        String other = mine ? "attendee_b" : "attendee_a";
                        (mine ? requestor : receiver).put(new JSONObject().put("id", b.get("id")).put(other, b.get(other))
                                .put("type", b.get("type")).put("status", b.get("status"))
                                .put("event_business_matching_schedule_id", b.get("event_business_matching_schedule_id")));
                    }
                }
                return Backend.reply("200", new JSONObject().put("event_attendees", attendees).put("requestor", requestor)
                        .put("receiver", receiver).put("schedule_detail", schedules(store, event, null, null)));
            }
        });
        backend.on("get_common_free_time_slot", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                return Backend.reply("200", schedules(store, form.get("event_id"), form.get("requestor"), form.get("receiver")));
            }
        });
        backend.on("submit_match_making", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray free = schedules(store, form.get("event_id"), form.get("requestor_id"), form.get("receiver_id"));
                if (HubActions.find(free, "id", form.get("schedule_id")) == null) {
                    return Backend.reply("409", "time slot is not free");
                }
                JSONArray bookings = store.getJSONArray("match_making_bookings");
                JSONObject booking = new JSONObject().put("id", String.valueOf(9601 + bookings.length()))
                        .put("event_id", form.get("event_id")).put("attendee_a", form.get("requestor_id"))
                        .put("attendee_b", form.get("receiver_id")).put("type", form.get("type")).put("status", "pending")
                        .put("event_business_matching_schedule_id", form.get("schedule_id"));
                bookings.put(booking);
                return Backend.reply("200", booking.getString("id"));
            }
        });
    }

    static JSONObject person(JSONObject store, String id) throws Exception {
        return id == null ? null : HubActions.find(store.getJSONArray("matching_people"), "id", id);
    }

    //the attendee fields every social matching row carries; all "null" when there is no attendee
    static JSONObject attendee(JSONObject row, JSONObject p) throws Exception {
        String[][] names = {{"attendeeID", "id"}, {"attendeeFirstName", "first_name"}, {"attendeeMiddleName", "middle_name"},
                {"attendeeLastName", "last_name"}, {"attendeePosition", "position"}, {"attendeeCompanyName", "company_name"},
                {"attendeePhoto", "photo"}};
        for (String[] name : names) {
            row.put(name[0], p == null ? JSONObject.NULL : p.get(name[1]));
        }
        return row;
    }

    //the row of a list of (attendee_a, attendee_b) pairs
    static JSONObject pair(JSONObject store, String list, String a, String b) throws Exception {
        JSONArray rows = store.getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("attendee_a").equals(a) && rows.getJSONObject(i).getString("attendee_b").equals(b)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    static Backend.Action addPair(final JSONObject store, final String list) {
        return new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                if (person(store, form.get("attendee_a")) == null || person(store, form.get("attendee_b")) == null) {
                    return Backend.reply("404", "unknown attendee");
                }
                JSONObject row = pair(store, list, form.get("attendee_a"), form.get("attendee_b"));
                if (row == null) {
                    row = new JSONObject().put("id", String.valueOf(System.nanoTime()))
                            .put("attendee_a", form.get("attendee_a")).put("attendee_b", form.get("attendee_b"));
                    store.getJSONArray(list).put(row);
                }
                return Backend.reply("200", row.getString("id"));
            }
        };
    }

    //the other attendees of my pairs, with the pair's id under the given key
    static Backend.Action pairList(final JSONObject store, final String list, final String idKey) {
        return new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray all = store.getJSONArray(list);
                JSONArray rows = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("attendee_a").equals(form.get("event_attendee_id"))) {
                        rows.put(attendee(new JSONObject().put(idKey, all.getJSONObject(i).getString("id")),
                                person(store, all.getJSONObject(i).getString("attendee_b"))));
                    }
                }
                return Backend.reply("200", rows);
            }
        };
    }

    static JSONObject appoint(JSONObject store, String requestor, String receiver, Object slotId, String message) throws Exception {
        JSONArray all = store.getJSONArray("matching_appointments");
        JSONObject appointment = new JSONObject().put("id", String.valueOf(7101 + all.length())).put("requestor", requestor)
                .put("receiver", receiver).put("time_slot_id", slotId).put("status", "pending")
                .put("message", message == null || message.isEmpty() ? JSONObject.NULL : message)
                .put("requested", "2030-04-22 09:00:00").put("updated", "2030-04-22 09:00:00");
        all.put(appointment);
        return appointment;
    }

    static JSONObject slotAt(JSONObject store, String owner, String dateTime) throws Exception {
        JSONArray all = store.getJSONArray("matching_time_slots");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("attendee_id").equals(owner) && all.getJSONObject(i).getString("date_time").equals(dateTime)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject addSlot(JSONObject store, String owner, String dateTime) throws Exception {
        JSONArray all = store.getJSONArray("matching_time_slots");
        JSONObject slot = new JSONObject().put("id", String.valueOf(6501 + all.length())).put("attendee_id", owner)
                .put("date_time", dateTime).put("status", "free");
        all.put(slot);
        return slot;
    }

    static void free(JSONObject store, String slotId) throws Exception {
        JSONObject slot = HubActions.find(store.getJSONArray("matching_time_slots"), "id", String.valueOf(slotId));
        if (slot != null) {
            slot.put("status", "free");
        }
    }

    static String remove(JSONArray rows, JSONObject row) {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
            }
        }
        return "true";
    }

    //the event's match making schedule; with two attendees, only the slots neither has booked
    static JSONArray schedules(JSONObject store, String event, String a, String b) throws Exception {
        JSONArray all = store.getJSONArray("match_making_schedules");
        JSONArray bookings = store.getJSONArray("match_making_bookings");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            boolean taken = false;
            for (int j = 0; a != null && j < bookings.length(); j++) {
                JSONObject booking = bookings.getJSONObject(j);
                taken |= booking.getString("event_business_matching_schedule_id").equals(s.getString("id"))
                        && !booking.getString("status").equals("rejected")
                        && (booking.getString("attendee_a").equals(a) || booking.getString("attendee_b").equals(a)
                        || booking.getString("attendee_a").equals(b) || booking.getString("attendee_b").equals(b));
            }
            if (s.getString("event_id").equals(event) && !taken) {
                rows.put(s);
            }
        }
        return rows;
    }
}
