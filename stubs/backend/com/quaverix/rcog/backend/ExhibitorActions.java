// Part of the backend stand-in: the exhibitor area's actions.
package com.quaverix.rcog.backend;

import org.json.JSONObject;

class ExhibitorActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;
    }
}
