// Part of the backend stand-in: the itinerary area's actions.
package com.quaverix.rcog.backend;

import org.json.JSONObject;

class ItineraryActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;
    }
}
