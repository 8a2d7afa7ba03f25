// Stand-in for Google Analytics' GoogleAnalytics: makes trackers that log their hits and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** The tracker configured by an XML resource; named here by the resource id. */
    public Tracker newTracker(int configResId) {
        return new Tracker("res:" + configResId);
    }
}
