package com.fentavik.carbon.videoplayer;

import java.util.List;

final class VideoAdUtils {

    private VideoAdUtils() {
    }

    /**
     * Returns the first ad of the given type, or null when there is none or the list is null.
     */
    static VideoAd getVideoAdForType(List<VideoAd> videoAds, VideoAdType type) {
        if (videoAds != null) {
            for (VideoAd videoAd : videoAds) {
                if (videoAd.getType() == type) {
                    return videoAd;
                }
            }
        }
        return null;
    }
}
