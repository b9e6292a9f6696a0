// Part of the backend stand-in: the agenda area's actions.
package com.quaverix.rcog.backend;

import org.json.JSONObject;

class AgendaActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;
    }
}
