// Part of the backend stand-in: the engage area's actions.
package com.quaverix.rcog.backend;

import org.json.JSONObject;

class EngageActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;
    }
}
