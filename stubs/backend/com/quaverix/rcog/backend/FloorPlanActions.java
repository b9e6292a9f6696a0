// Part of the backend stand-in: the floor area's actions.
package com.quaverix.rcog.backend;

import org.json.JSONObject;

class FloorPlanActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;
    }
}
