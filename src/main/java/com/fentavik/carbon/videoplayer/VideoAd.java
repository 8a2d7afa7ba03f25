/*
 * Pairs an ad tag URL with the slot it fills. It is Serializable, so the ad list of
 * CarbonVideoConfig can travel in an intent extra.
 */
package com.fentavik.carbon.videoplayer;

import java.io.Serializable;

public final class VideoAd implements Serializable {
    private final String adTagUrl;
    private final VideoAdType type;

    public VideoAd(String adTagUrl, VideoAdType type) {
        this.adTagUrl = adTagUrl;
        this.type = type;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public VideoAdType getType() {
        return type;
    }
}
