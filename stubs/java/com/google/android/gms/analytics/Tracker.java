// Stand-in for Google Analytics' Tracker: each hit, with the screen name and title set, is logged
// and not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    public void setTitle(String title) {
        fields.put("title", title);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        Log.d("Analytics", trackingId + " " + all);
    }
}
