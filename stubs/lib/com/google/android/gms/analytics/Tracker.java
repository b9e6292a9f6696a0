// Stand-in for Google Analytics' Tracker (not served on the package registry): a plain stand-in
// that keeps the screen name and the hits sent, and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        sent.put("tid", trackingId);
        sent.put("cd", screenName);
        hits.add(sent);
    }
}
