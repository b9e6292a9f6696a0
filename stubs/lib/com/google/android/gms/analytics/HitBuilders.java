// Stand-in for Google Analytics' HitBuilders (not served on the package registry): builds the
// parameter map of a screen view hit for the Tracker stand-in.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("t", "screenview");
            return hit;
        }
    }
}
