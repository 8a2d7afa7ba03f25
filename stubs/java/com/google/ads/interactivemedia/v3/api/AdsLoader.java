// Stand-in for the IMA SDK's ads loader (the SDK is not served here). There is no ad server, so
// every request ends in an ad error, posted on the main thread, and the content plays.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AdsLoader {
    private final Handler mainHandler;
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new ArrayList<>();

    public AdsLoader(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
        adErrorListeners.add(adErrorListener);
    }

    /**
     * No ad is ever served, so no ad event is ever sent to the listener.
     */
    public void addAdEventListener(AdEvent.AdEventListener adEventListener) {
    }

    public void requestAds(String adTagUrl, Map<String, String> customParams, String language) {
        Log.i("AdsLoader", "Ad request " + adTagUrl + " " + customParams + " (" + language + "): no fill");
        final AdErrorEvent adErrorEvent = new AdErrorEvent("No ad for " + adTagUrl);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AdErrorEvent.AdErrorListener adErrorListener : new ArrayList<>(adErrorListeners)) {
                    adErrorListener.onAdError(adErrorEvent);
                }
            }
        });
    }

    /**
     * Drops the listeners, so a pending error reaches no one.
     */
    public void release() {
        adErrorListeners.clear();
    }
}
