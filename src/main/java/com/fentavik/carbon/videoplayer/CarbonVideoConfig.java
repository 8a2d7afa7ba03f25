/*
 * Builds the player's input through Builder. builder takes the content URL, videoAds copies a
 * list, and build passes both fields to the private constructor.
 */
package com.fentavik.carbon.videoplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What the player plays: the content URL and its ads. Serializable so it travels as an extra.
 */
public final class CarbonVideoConfig implements Serializable {
    private final String videoUrl;
    /**
     * Declared as ArrayList rather than List, so the field's type is Serializable along with the
     * config.
     */
    private final ArrayList<VideoAd> videoAds;

    private CarbonVideoConfig(Builder builder) {
        videoUrl = builder.videoUrl;
        videoAds = builder.videoAds;
    }

    public static Builder builder(String videoUrl) {
        return new Builder(videoUrl);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public List<VideoAd> getVideoAds() {
        return videoAds;
    }

    /**
     * No custom ad-request parameters: this always returns an empty map.
     */
    public Map<String, String> getCustomParams() {
        return Collections.emptyMap();
    }

    public static final class Builder {
        private final String videoUrl;
        /**
         * Starts as an empty list, so a config built without videoAds has no ads instead of a null
         * list.
         */
        private ArrayList<VideoAd> videoAds = new ArrayList<>();

        private Builder(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public Builder videoAds(List<VideoAd> videoAds) {
            // Copies the list, so later changes to the caller's list don't reach the built config.
            // A null argument throws NullPointerException.
            this.videoAds = new ArrayList<>(videoAds);
            return this;
        }

        public CarbonVideoConfig build() {
            return new CarbonVideoConfig(this);
        }
    }
}
