// Part of the backend stand-in: the event hub's pages (home page ads and social cards,
// information, messages, contacts, certificates, profile photo, ratings).
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class HubActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        backend.on("com.quaverix.event.get_event_advertisement", list(store, "advertisements", "com.quaverix.event.selectedEventId"));
        backend.on("com.quaverix.event.getFullPageAd", list(store, "full_page_ads", "com.quaverix.event.selectedEventId"));
        backend.on("com.quaverix.event.get_event_info_request", list(store, "information", "com.quaverix.event.selectedEventId"));
        backend.on("com.quaverix.event.get_contact_request", list(store, "contacts", "com.quaverix.event.selectedEventId"));

        backend.on("com.quaverix.event.getCertificate", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray all = store.getJSONArray("certificates");
                JSONArray mine = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject certificate = all.getJSONObject(i);
                    if (certificate.getString("event_id").equals(form.get("com.quaverix.event.selectedEventId"))
                            && certificate.getString("event_attendee_id").equals(form.get("com.quaverix.event.selectedAttendeeId"))) {
                        mine.put(certificate);
                    }
                }
                return Backend.reply("200", mine);
            }
        });

        // messages: one status per attendee
        backend.on("com.quaverix.event.requestEventMessage", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray all = store.getJSONArray("messages");
                JSONArray mine = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject message = all.getJSONObject(i);
                    if (message.getString("event_attendee_id").equals(form.get("com.quaverix.event.selectedAttendeeId"))) {
                        mine.put(message);
                    }
                }
                return Backend.reply("200", mine);
            }
        });
        backend.on("com.quaverix.event.updateEventMessage", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject message = find(store.getJSONArray("messages"), "id", form.get("com.quaverix.event.selectedEventMessageId"));
                if (message == null) {
                    return Backend.reply("404", "false");
                }
                message.put("status", form.get("com.quaverix.event.selectedEventMessageStatus"));
                return Backend.reply("200", "true");
            }
        });

        // the social cards: the store's posts of each network, newest first, matching the tags
        backend.on("get_twitter_feed_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                return new JSONObject().put("statuses", tagged(store.getJSONArray("tweets"), "text", form.get("tagToSearch").split("\\+OR\\+")));
            }
        });
        backend.on("get_instagram_feed_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                return new JSONObject().put("data", store.getJSONArray("instagram_posts"));
            }
        });
        backend.on("get_youtube_feed_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray videos = store.getJSONArray("youtube_videos");
                JSONArray items = new JSONArray();
                for (int i = 0; i < videos.length(); i++) {
                    if (videos.getJSONObject(i).getString("channel").equals(form.get("youtubeChannelId"))) {
                        items.put(videos.getJSONObject(i));
                    }
                }
                return new JSONObject().put("items", items);
            }
        });

        backend.on("submit_rating", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                store.getJSONArray("ratings").put(new JSONObject(form));
                return Backend.reply("200", "true");
            }
        });

        backend.on("uploadProfilePicRequest", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                String name = "photo_" + form.get("attendee_id") + "_" + System.nanoTime() + ".png";
                backend.file(name, form.get(Backend.UPLOADED_FILE).getBytes("ISO-8859-1"));
                return new JSONObject().put("status", backend.url() + "/files/" + name);
            }
        });
    }

    //the rows of a store list whose event_id is the request's field
    static Backend.Action list(final JSONObject store, final String name, final String eventField) {
        return new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray all = store.getJSONArray(name);
                JSONArray rows = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("event_id").equals(form.get(eventField))) {
                        rows.put(all.getJSONObject(i));
                    }
                }
                return Backend.reply("200", rows);
            }
        };
    }

    static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONArray tagged(JSONArray posts, String field, String[] tags) throws Exception {
        JSONArray found = new JSONArray();
        for (int i = 0; i < posts.length(); i++) {
            for (String tag : tags) {
                if (posts.getJSONObject(i).getString(field).contains("#" + tag)) {
                    found.put(posts.getJSONObject(i));
                    break;
                }
            }
        }
        return found;
    }
}
