// Part of the backend stand-in: the speaker area's actions.
package com.quaverix.rcog.backend;

import org.json.JSONObject;

class SpeakerActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;
    }
}
