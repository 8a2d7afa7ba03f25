// Stand-in for the IMA SDK's ad error event (the SDK is not served here): why an ad request
// brought no ad.
package com.google.ads.interactivemedia.v3.api;

public final class AdErrorEvent {
    private final String message;

    public AdErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
