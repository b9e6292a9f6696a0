// Part of the backend stand-in: the agenda area's actions (the event's agendas with their sessions,
// and the attendee's favourites). Ratings and notes go to HubActions' submit_rating.
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class AgendaActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        // the event's agendas, each with its sessions and their types
        backend.on("com.quaverix.event.get_agenda_request",
                HubActions.list(store, "agendas", "com.quaverix.event.selectedEventId"));

        // one row per attendee, type and target; "add" keeps it once, "remove" drops it
        backend.on("add_remove_event_favorite", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray favourites = store.getJSONArray("favourites");
                JSONArray kept = new JSONArray();
                for (int i = 0; i < favourites.length(); i++) {
                    JSONObject favourite = favourites.getJSONObject(i);
                    if (!(favourite.getString("attendee_id").equals(form.get("attendee_id"))
                            && favourite.getString("type").equals(form.get("type"))
                            && favourite.getString("target_id").equals(form.get("target_id")))) {
                        kept.put(favourite);
                    }
                }
                if ("add".equals(form.get("action"))) {
                    kept.put(new JSONObject().put("attendee_id", form.get("attendee_id"))
                            .put("type", form.get("type")).put("target_id", form.get("target_id")));
                } else if (!"remove".equals(form.get("action"))) {
                    return Backend.reply("400", "false");
                }
                store.put("favourites", kept);
                return Backend.reply("200", "true");
            }
        });
    }
}
