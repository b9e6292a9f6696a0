// Part of the backend stand-in: the floor area's actions (floor plan walls, places near the venue,
// beacon visits and the device position worked out from beacon ranges).
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class FloorPlanActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        // the walls of the event's floors, as the cells they cover
        backend.on("get_event_floorplan_blocked_cells", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray walls = store.getJSONArray("floor_walls");
                JSONArray cells = new JSONArray();
                for (int i = 0; i < walls.length(); i++) {
                    JSONObject wall = walls.getJSONObject(i);
                    if (!wall.getString("event_id").equals(form.get("com.quaverix.event.selectedEventId"))) {
                        continue;
                    }
                    JSONArray from = wall.getJSONArray("from");
                    JSONArray to = wall.getJSONArray("to");
                    for (int x = from.getInt(0); x <= to.getInt(0); x++) {
                        for (int y = from.getInt(1); y <= to.getInt(1); y++) {
                            cells.put(new JSONObject().put("id", wall.getString("id") + "_" + x + "_" + y)
                                    .put("event_floor_plan_id", wall.getString("event_floor_plan_id"))
                                    .put("x", String.valueOf(x)).put("y", String.valueOf(y)));
                        }
                    }
                }
                return Backend.reply("200", cells);
            }
        });

        backend.on("get_event_interest_places", HubActions.list(store, "floor_interest_places", "com.quaverix.event.selectedEventId"));

        // each report of an attendee going into or out of a beacon's range is kept; the reply counts them
        backend.on("com.quaverix.event.UPDATE_BEACONS_STATUS", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray visits = store.getJSONArray("floor_beacon_visits");
                visits.put(new JSONObject().put("ibeaconID", form.get("beacon_id"))
                        .put("event_attendee_id", form.get("event_attendee_id")).put("motion_state", form.get("motion_state")));
                JSONObject counts = new JSONObject().put("beacon_id", form.get("beacon_id")).put("inside", 0).put("outside", 0);
                for (int i = 0; i < visits.length(); i++) {
                    JSONObject visit = visits.getJSONObject(i);
                    if (visit.getString("ibeaconID").equals(form.get("beacon_id")) && counts.has(visit.getString("motion_state"))) {
                        counts.put(visit.getString("motion_state"), counts.getInt(visit.getString("motion_state")) + 1);
                    }
                }
                return Backend.reply("200", counts);
            }
        });

        // the visits (entries) to the event's beacons
        backend.on("get_ibeacon_statistics", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONArray visits = store.getJSONArray("floor_beacon_visits");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < visits.length(); i++) {
                    JSONObject beacon = beacon(store, visits.getJSONObject(i).getString("ibeaconID"));
                    if (beacon != null && beacon.getString("event_id").equals(form.get("event_id"))
                            && visits.getJSONObject(i).getString("motion_state").equals("inside")) {
                        rows.put(visits.getJSONObject(i));
                    }
                }
                return Backend.reply("200", rows);
            }
        });

        // the device's position: the beacons' places weighted by how near each was heard
        backend.on("calculate_user_coordinate", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                String[] ids = form.get("ibeacons").split("_");
                String[] ranges = form.get("ibeacon_ranges").split("_");
                double x = 0, y = 0, weights = 0;
                for (int i = 0; i < ids.length && i < ranges.length; i++) {
                    JSONObject beacon = beacon(store, ids[i]);
                    if (beacon == null) {
                        return Backend.reply("404", "unknown beacon " + ids[i]);
                    }
                    double weight = 1 / Math.max(Double.parseDouble(ranges[i]), 0.1);
                    x += weight * beacon.getDouble("ibeacon_coordinate_x");
                    y += weight * beacon.getDouble("ibeacon_coordinate_y");
                    weights += weight;
                }
                JSONObject position = new JSONObject().put("x", Math.round(x / weights)).put("y", Math.round(y / weights))
                        .put("event_attendee_id", form.get("event_attendee_id"));
                store.getJSONObject("floor_device_coordinates").put(form.get("device_asid"), position);
                return Backend.reply("200", position);
            }
        });

        backend.on("get_device_coordinate", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject position = store.getJSONObject("floor_device_coordinates").optJSONObject(form.get("device_asid"));
                return position == null ? Backend.reply("404", "no position yet") : Backend.reply("200", position);
            }
        });
    }

    //a beacon of any event, with its event's id
    static JSONObject beacon(JSONObject store, String id) throws Exception {
        JSONObject found = null;
        JSONArray events = store.getJSONArray("events");
        for (int i = 0; found == null && i < events.length(); i++) {
            found = HubActions.find(events.getJSONObject(i).getJSONArray("ibeacons"), "ibeacon_id", id);
            if (found != null) {
                found = new JSONObject(found.toString()).put("event_id", events.getJSONObject(i).getString("event_id"));
            }
        }
        return found;
    }
}
