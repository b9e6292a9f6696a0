// Part of the backend stand-in: the speaker area's actions (the event's speakers with their
// sessions and files, and the event's abstracts with their authors, institutions and content).
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class SpeakerActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        // the speakers of the asked event, each with the sessions and agenda items they speak in
        backend.on("com.quaverix.event.get_speaker_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray all = store.getJSONArray("speakers");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getJSONObject("SpeakerDetail").getString("event_id")
                            .equals(form.get("com.quaverix.event.selectedEventId"))) {
                        rows.put(all.getJSONObject(i));
                    }
                }
                return Backend.reply("200", rows);
            }
        });

        // the abstracts of the asked event (this request names its event "event_id")
        backend.on("get_abstracts", HubActions.list(store, "abstracts", "event_id"));
    }
}
