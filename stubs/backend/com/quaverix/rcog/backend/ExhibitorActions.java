// Part of the backend stand-in: the exhibitor area's actions (exhibitors with their booths and
// cells, exhibitor appointments, sponsors).
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class ExhibitorActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        // the event's exhibitors keyed by exhibitor id, each with its booths and their cells
        backend.on("com.quaverix.event.get_event_exhibitor_with_booth_cells", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray all = store.getJSONArray("exhibitors");
                JSONObject data = new JSONObject();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject exhibitor = new JSONObject(all.getJSONObject(i).toString());
                    if (exhibitor.getString("event_id").equals(form.get("com.quaverix.event.selectedEventId"))) {
                        data.put((String) exhibitor.remove("id"), exhibitor);
                        exhibitor.remove("event_id");
                    }
                }
                return Backend.reply("200", data);
            }
        });

        // the attendee's appointments with the event's exhibitors
        backend.on("com.quaverix.event.get_event_exhibitor_appointment", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray all = store.getJSONArray("exhibitor_appointments");
                JSONArray mine = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject appointment = all.getJSONObject(i);
                    JSONObject exhibitor = HubActions.find(store.getJSONArray("exhibitors"), "id", appointment.getString("event_exhibitor_id"));
                    if (appointment.getString("event_attendee_id").equals(form.get("attendee_id")) && exhibitor != null
                            && exhibitor.getString("event_id").equals(form.get("com.quaverix.event.selectedEventId"))) {
                        mine.put(new JSONObject().put("event_exhibitor_id", appointment.getString("event_exhibitor_id"))
                                .put("date_time", appointment.getString("date_time")));
                    }
                }
                return Backend.reply("200", mine);
            }
        });

        // a request for an appointment: refused for an unknown exhibitor or an empty message,
        // otherwise stored with the time it was received
        backend.on("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                String message = form.get("message");
                if (HubActions.find(store.getJSONArray("exhibitors"), "id", form.get("event_exhibitor_id")) == null
                        || message == null || message.trim().isEmpty()) {
                    return Backend.reply("400", new JSONObject().put("status", "false"));
                }
                String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                store.getJSONArray("exhibitor_appointments").put(new JSONObject()
                        .put("event_attendee_id", form.get("event_attendee_id"))
                        .put("event_exhibitor_id", form.get("event_exhibitor_id"))
                        .put("date_time", timestamp)
                        .put("message", message));
                return Backend.reply("200", new JSONObject().put("status", "true").put("timestamp", timestamp));
            }
        });

        // the event's sponsors grouped under their types
        backend.on("com.quaverix.event.get_event_sponsor_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray types = store.getJSONArray("sponsor_types");
                JSONArray sponsors = store.getJSONArray("sponsors");
                JSONArray data = new JSONArray();
                for (int t = 0; t < types.length(); t++) {
                    JSONObject type = new JSONObject(types.getJSONObject(t).toString());
                    JSONArray members = new JSONArray();
                    for (int i = 0; i < sponsors.length(); i++) {
                        JSONObject sponsor = sponsors.getJSONObject(i);
                        if (sponsor.getString("event_id").equals(form.get("com.quaverix.event.selectedEventId"))
                                && sponsor.getString("typeID").equals(type.getString("typeID"))) {
                            members.put(sponsor);
                        }
                    }
                    if (members.length() > 0) {
                        data.put(type.put("sponsors", members));
                    }
                }
                return Backend.reply("200", data);
            }
        });
    }
}
