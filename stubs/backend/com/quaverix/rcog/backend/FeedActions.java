// Part of the backend stand-in: the feed area's actions (the activity feed: posts with their
// authors, photos, comments and likes; new posts, comments, likes and photo uploads).
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class FeedActions {

    static final String EVENT = "com.quaverix.event.selectedEventId";
    //posts in one page of the first load and of each "load more"
    static final int PAGE = 5;

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        // the newest page of the event's shown posts, each with its author, photos, comments and likes
        backend.on("get_activity_feed", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                return page(store, form.get(EVENT), "9999");
            }
        });
        // the page of shown posts older than the given time
        backend.on("get_older_feed", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                return page(store, form.get(EVENT), form.get("timestamp"));
            }
        });
        // everything of the event that changed after the given time, each kind in its own list
        backend.on("get_activity_feed_items_by_time", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                String since = form.get("timestamp");
                JSONArray feeds = new JSONArray();
                for (JSONObject post : rows(store, "feed_posts", "event_id", form.get(EVENT))) {
                    if (post.getString("action_timestamp").compareTo(since) > 0) {
                        feeds.put(new JSONObject().put("EventActivityFeed", post).put("EventAttendee", person(store, post)));
                    }
                }
                return new JSONObject().put("data", new JSONObject().put("activity_feeds", feeds)
                        .put("activity_feed_media", changed(store, "feed_media", "ActivityFeedMedia", form.get(EVENT), since))
                        .put("activity_feed_comment", changed(store, "feed_comments", "EventActivityFeedComment", form.get(EVENT), since))
                        .put("activity_feed_favourite", changed(store, "feed_favourites", "EventActivityFavourite", form.get(EVENT), since)));
            }
        });
        // the event's posts taken down, in the by-time reply's shape
        backend.on("get_deleted_feed", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray feeds = new JSONArray();
                for (JSONObject post : rows(store, "feed_posts", "event_id", form.get(EVENT))) {
                    if (!post.getString("is_shown").equals("true")) {
                        feeds.put(new JSONObject().put("EventActivityFeed", post).put("EventAttendee", person(store, post)));
                    }
                }
                return new JSONObject().put("data", new JSONObject().put("activity_feeds", feeds));
            }
        });

        backend.on("submit_activity_feed", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject post = add(store, "feed_posts", new JSONObject().put("event_id", form.get(EVENT))
                        .put("event_attendee_id", form.get("com.quaverix.event.selectedAttendeeId"))
                        .put("type", form.get("type")).put("feeds", form.get("feeds")));
                return new JSONObject().put("data", new JSONObject().put("EventActivityFeed", post).put("EventAttendee", person(store, post)));
            }
        });
        backend.on("submit_activity_feed_comment", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject comment = add(store, "feed_comments", new JSONObject()
                        .put("event_activity_feed_id", form.get("activity_feed_id"))
                        .put("event_attendee_id", form.get("attendee_id")).put("comment", form.get("comment")));
                return new JSONObject().put("data", new JSONObject()
                        .put("EventActivityFeedEventAttendeeComment", comment).put("EventAttendee", person(store, comment)));
            }
        });
        // "fav" likes the post (again, in the attendee's one like row), "un_fav" takes the like back
        backend.on("submit_activity_feed_favorite", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject like = null;
                for (JSONObject row : rows(store, "feed_favourites", "event_attendee_id", form.get("attendee_id"))) {
                    if (form.get("action").equals("un_fav") ? row.getString("id").equals(form.get("activity_feed_favorite_id"))
                            : row.getString("event_activity_feed_id").equals(form.get("activity_feed_id"))) {
                        like = row;
                    }
                }
                if (like == null && form.get("action").equals("fav")) {
                    like = add(store, "feed_favourites", new JSONObject().put("event_activity_feed_id", form.get("activity_feed_id"))
                            .put("event_attendee_id", form.get("attendee_id")).put("favourite_type", form.get("favorite_type")));
                } else if (like == null) {
                    return new JSONObject().put("code", "404").put("data", "no such like");
                }
                like.put("is_shown", String.valueOf(form.get("action").equals("fav"))).put("action_timestamp", now());
                return new JSONObject().put("data", new JSONObject()
                        .put("EventActivityFeedEventAttendeeFavourite", like).put("EventAttendee", person(store, like)));
            }
        });
        // the photo of a new post: kept and served under {base}/files/, and listed as the post's media
        backend.on("uploadFeedMediaRequest", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                int mediaId = 7000 + store.getJSONArray("feed_media").length() + 1;
                backend.file("media_" + mediaId + ".jpg", form.get(Backend.UPLOADED_FILE).getBytes("ISO-8859-1"));
                JSONObject media = add(store, "feed_media", new JSONObject().put("event_activity_feed_id", form.get("feedId"))
                        .put("caption", form.get("caption")).put("media_id", String.valueOf(mediaId)).put("media_type", "image"));
                return new JSONObject().put("status", new JSONObject().put("EventActivityFeedMedia", media));
            }
        });
    }

    //up to PAGE shown posts of the event older than the given time, newest first, in full
    static JSONObject page(JSONObject store, String eventId, String before) throws Exception {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject post : rows(store, "feed_posts", "event_id", eventId)) {
            if (post.getString("is_shown").equals("true") && post.getString("action_timestamp").compareTo(before) < 0) {
                posts.add(post);
            }
        }
        Collections.sort(posts, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("action_timestamp").compareTo(a.optString("action_timestamp"));
            }
        });
        JSONArray data = new JSONArray();
        for (JSONObject post : posts.subList(0, Math.min(PAGE, posts.size()))) {
            JSONObject full = new JSONObject(post.toString()).put("attendee_info", person(store, post))
                    .put("media", new JSONArray(rows(store, "feed_media", "event_activity_feed_id", post.getString("id"))));
            JSONArray comments = new JSONArray();
            for (JSONObject comment : rows(store, "feed_comments", "event_activity_feed_id", post.getString("id"))) {
                comments.put(new JSONObject().put("EventActivityFeedEventAttendeeComment", comment).put("EventAttendee", person(store, comment)));
            }
            JSONArray likes = new JSONArray();
            for (JSONObject like : rows(store, "feed_favourites", "event_activity_feed_id", post.getString("id"))) {
                likes.put(new JSONObject().put("EventActivityFeedEventAttendeeFavourite", like).put("EventAttendee", person(store, like)));
            }
            data.put(full.put("comments", comments).put("favourite", likes));
        }
        return new JSONObject().put("data", data);
    }

    //the rows of a list (media, comments, likes) on the event's posts changed after the given time
    static JSONArray changed(JSONObject store, String list, String key, String eventId, String since) throws Exception {
        JSONArray found = new JSONArray();
        for (JSONObject post : rows(store, "feed_posts", "event_id", eventId)) {
            for (JSONObject row : rows(store, list, "event_activity_feed_id", post.getString("id"))) {
                if (row.getString("action_timestamp").compareTo(since) > 0) {
                    found.put(new JSONObject().put(key, row).put("EventAttendee", person(store, row)));
                }
            }
        }
        return found;
    }

    static List<JSONObject> rows(JSONObject store, String list, String field, String value) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray all = store.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(field).equals(value)) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    //the author of a post, comment or like (the media's poster for a photo)
    static JSONObject person(JSONObject store, JSONObject row) throws Exception {
        String id = row.optString("event_attendee_id", "");
        if (row.has("event_activity_feed_id") && !row.has("event_attendee_id")) {
            id = HubActions.find(store.getJSONArray("feed_posts"), "id", row.getString("event_activity_feed_id")).getString("event_attendee_id");
        }
        return HubActions.find(store.getJSONArray("feed_people"), "id", id);
    }

    //stores a new row with the next id, the current time and shown
    static JSONObject add(JSONObject store, String list, JSONObject row) throws Exception {
        JSONArray all = store.getJSONArray(list);
        int id = 0;
        for (int i = 0; i < all.length(); i++) {
            id = Math.max(id, Integer.parseInt(all.getJSONObject(i).getString("id")));
        }
        all.put(row.put("id", String.valueOf(id + 1)).put("action_timestamp", now()).put("is_shown", "true"));
        return row;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
