// Part of the backend stand-in: the matching area's actions.
package com.quaverix.rcog.backend;

import org.json.JSONObject;

class MatchingActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;
    }
}
