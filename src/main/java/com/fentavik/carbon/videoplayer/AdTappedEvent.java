/*
 * Carries the click-through URL of a tapped ad; CarbonVideoActivity receives it from EventBus and
 * opens it.
 */
package com.fentavik.carbon.videoplayer;

public final class AdTappedEvent {
    private final String clickThroughUrl;

    public AdTappedEvent(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }
}
