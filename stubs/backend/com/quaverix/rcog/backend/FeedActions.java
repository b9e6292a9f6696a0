// Part of the backend stand-in: the feed area's actions.
package com.quaverix.rcog.backend;

import org.json.JSONObject;

class FeedActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;
    }
}
