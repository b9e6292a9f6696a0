// Part of the backend stand-in: the start-up, login and account actions.
package com.quaverix.rcog.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class CoreActions {

    static void register(final Backend backend) {
        final JSONObject store = backend.store;

        backend.on("get_splash_screen", new Backend.Action() {
            @Override
            public Object handle(Map<String, String> form) throws Exception {
                JSONObject splash = store.getJSONObject("splash").optJSONObject(form.get("branding_id"));
                if (splash == null) {
                    return Backend.reply("404", "unknown branding");
                }
                return Backend.reply("200", new JSONArray().put(splash));
            }
        });
    }
}
