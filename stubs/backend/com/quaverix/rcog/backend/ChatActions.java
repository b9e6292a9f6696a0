// Part of the backend stand-in: the chat area's actions.
package com.quaverix.rcog.backend;

import org.json.JSONObject;

class ChatActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;
    }
}
