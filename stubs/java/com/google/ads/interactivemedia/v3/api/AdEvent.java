// Stand-in for the IMA SDK's ad event (the SDK is not served here): the ad's progress as the
// Carbon player follows it. This stand-in serves no ad, so it sends none.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    enum AdEventType {
        STARTED,
        CLICKED,
        ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
