// Part of the backend stand-in: the start-up, login and account actions.
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

class CoreActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        backend.on("get_splash_screen", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject splash = store.getJSONObject("splash").optJSONObject(form.get("branding_id"));
                if (splash == null) {
                    return Backend.reply("404", "unknown branding");
                }
                return Backend.reply("200", new JSONArray().put(splash));
            }
        });

        backend.on("com.quaverix.event.login_request", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject attendee = attendee(store, form.get("com.quaverix.event.login_username"));
                if (attendee == null) {
                    return Backend.reply("401", "User not exist");
                }
                if (!attendee.getString("password").equals(form.get("com.quaverix.event.login_password"))) {
                    return Backend.reply("401", "Invalid password");
                }
                return Backend.reply("200", events(store, attendee));
            }
        });

        backend.on("validate_user_with_code_simple", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray attendees = store.getJSONArray("attendees");
                for (int i = 0; i < attendees.length(); i++) {
                    JSONObject registrations = attendees.getJSONObject(i).getJSONObject("registrations");
                    for (Iterator<String> ids = registrations.keys(); ids.hasNext(); ) {
                        if (registrations.getJSONObject(ids.next()).getString("attendeeCode").equals(form.get("attendee_code"))) {
                            return Backend.reply("200", events(store, attendees.getJSONObject(i)));
                        }
                    }
                }
                return Backend.reply("401", "User not exist");
            }
        });

        backend.on("com.quaverix.event.forgetpassword", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject attendee = attendee(store, form.get("username"));
                if (attendee == null) {
                    return Backend.reply("404", "false");
                }
                attendee.put("password_reset_requested", true);
                return Backend.reply("200", "true");
            }
        });

        backend.on("com.quaverix.event.updatePassword", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject attendee = attendee(store, form.get("username"));
                if (attendee == null || form.get("password") == null || form.get("password").isEmpty()) {
                    return Backend.reply("404", "false");
                }
                attendee.put("password", form.get("password"));
                return Backend.reply("200", "true");
            }
        });

        backend.on("com.quaverix.event.updateAttendeeDevice", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject attendee = attendeeByEventAttendeeId(store, form.get("eventAttendeeID"));
                if (attendee == null) {
                    return Backend.reply("404", "false");
                }
                attendee.getJSONArray("devices").put(new JSONObject()
                        .put("eventAttendeeID", form.get("eventAttendeeID"))
                        .put("deviceID", form.get("com.quaverix.event.deviceID"))
                        .put("deviceToken", form.get("com.quaverix.event.deviceToken"))
                        .put("mac_address", form.get("mac_address")));
                return Backend.reply("200", "true");
            }
        });
    }

    static JSONObject attendee(JSONObject store, String userName) throws Exception {
        JSONArray attendees = store.getJSONArray("attendees");
        for (int i = 0; i < attendees.length(); i++) {
            if (attendees.getJSONObject(i).getString("userName").equals(userName)) {
                return attendees.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject attendeeByEventAttendeeId(JSONObject store, String eventAttendeeId) throws Exception {
        JSONArray attendees = store.getJSONArray("attendees");
        for (int i = 0; i < attendees.length(); i++) {
            JSONObject registrations = attendees.getJSONObject(i).getJSONObject("registrations");
            for (Iterator<String> ids = registrations.keys(); ids.hasNext(); ) {
                if (registrations.getJSONObject(ids.next()).getString("eventAttendeeID").equals(eventAttendeeId)) {
                    return attendees.getJSONObject(i);
                }
            }
        }
        return null;
    }

    //the attendee's events, each with the attendee's particulars for it, as the login reply lists them
    static JSONArray events(JSONObject store, JSONObject attendee) throws Exception {
        JSONArray events = store.getJSONArray("events");
        JSONObject registrations = attendee.getJSONObject("registrations");
        JSONArray reply = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            JSONObject registration = registrations.optJSONObject(event.getString("event_id"));
            if (registration == null) {
                continue;
            }
            JSONObject particular = new JSONObject();
            for (String key : new String[]{"firstName", "middleName", "lastName", "userName", "companyName", "country",
                    "attendeePhoto", "badgeName", "quickbloxPassword"}) {
                particular.put(key, attendee.get(key));
            }
            for (Iterator<String> keys = registration.keys(); keys.hasNext(); ) {
                String key = keys.next();
                particular.put(key, registration.get(key));
            }
            reply.put(new JSONObject(event.toString()).put("event_attendee_particular", particular));
        }
        return reply;
    }
}
