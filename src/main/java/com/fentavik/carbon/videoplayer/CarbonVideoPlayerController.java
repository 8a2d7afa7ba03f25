/*
 * Drives one content video and the ads around it through an IMA AdsLoader. The caller sets the
 * content URL, ads and custom params, then calls requestAndPlayAds. The loader's STARTED event
 * hides the content view. ALL_ADS_COMPLETED or an ad error calls onAdEnded, which shows the
 * content again and starts it when playContentAfterAd is set. When the content completes, the
 * player callback requests the post-roll with playContentAfterAd false, so the content does not
 * start again. onPause and onResume save and restore the position only for active content while no
 * ad plays.
 */
package com.fentavik.carbon.videoplayer;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;

import java.util.List;
import java.util.Map;

/**
 * Plays the content video and the ads around it: a pre-roll before the content, a post-roll when
 * it completes.
 */
final class CarbonVideoPlayerController {
    private static final String TAG = "CarbonVideoPlayer";

    private final View view;
    private final CarbonVideoPlayer videoPlayer;
    private final ViewGroup adUiContainer;
    private final String language;
    private final AdsLoader adsLoader;

    private String contentVideoUrl;
    private List<VideoAd> videoAds;
    private Map<String, String> customParams;
    /**
     * Kept across STARTED events and replaced only when a different ad starts, so repeated starts
     * of one ad reuse one helper.
     */
    private CarbonAdEventHelper adEventHelper;
    /**
     * Set on STARTED and cleared in onAdEnded. While it is set, onPause and onResume leave the
     * content player alone.
     */
    private boolean adPlaying;
    /**
     * Whether onAdEnded starts the content. Each requestAndPlayAds call overwrites it.
     */
    private boolean playContentAfterAd;
    // True while the content has started and not completed, so onResume plays it again.
    private boolean contentActive;
    /**
     * Content position in milliseconds, stored by onPause for onResume and reset to 0 when the
     * content completes.
     */
    private int savedPosition;

    private CarbonVideoPlayerController(Builder builder) {
        view = builder.view;
        // The player and the ad container both come from videoPlayerWithAdPlayback. If it was not
        // set on the builder, this line throws NullPointerException.
        videoPlayer = builder.videoPlayerWithAdPlayback.getVideoPlayer();
        adUiContainer = builder.videoPlayerWithAdPlayback.getAdUiContainer();
        language = builder.language;

        videoPlayer.setDefaultControlsEnabled(true);
        videoPlayer.addPlayerCallback(new CarbonVideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                // The host view keeps the screen on only while content plays. Pause, completion
                // and error turn this off again.
                view.setKeepScreenOn(true);
            }

            @Override
            public void onPause() {
                view.setKeepScreenOn(false);
            }

            @Override
            public void onResume() {
                view.setKeepScreenOn(true);
            }

            @Override
            public void onCompleted() {
                view.setKeepScreenOn(false);
                // Completion ends the active content, so onResume won't restart it. Then the
                // post-roll is requested. With no post-roll, onAdEnded only makes the video
                // visible again.
                contentActive = false;
                savedPosition = 0;
                requestAndPlayAds(VideoAdUtils.getVideoAdForType(videoAds, VideoAdType.POST_ROLL), false);
            }

            @Override
            public void onError() {
                view.setKeepScreenOn(false);
                Log.w(TAG, "Cannot play " + contentVideoUrl);
            }

            @Override
            public void onProgressChanged(int percent) {
            }
        });

        adsLoader = new AdsLoader(builder.activity);
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                Log.w(TAG, "Ad error: " + adErrorEvent.getMessage());
                // A failed ad ends the ad phase like a finished one, so the content still starts
                // when playContentAfterAd is set.
                onAdEnded();
            }
        });
        adsLoader.addAdEventListener(new AdEvent.AdEventListener() {
            @Override
            public void onAdEvent(AdEvent adEvent) {
                Ad ad = adEvent.getAd();
                switch (adEvent.getType()) {
                    case STARTED:
                        adPlaying = true;
                        videoPlayer.setVideoVisibility(false);
                        // A new helper is created on the first STARTED or when the ad differs from
                        // the one the helper holds.
                        if (adEventHelper == null || !adEventHelper.hasSameAd(ad)) {
                            adEventHelper = CarbonAdEventHelper.create(ad);
                        }
                        adEventHelper.onAdStarted(ad, adUiContainer);
                        break;
                    case CLICKED:
                        // A click that arrives before any STARTED has no helper yet and is
                        // ignored.
                        if (adEventHelper != null) {
                            adEventHelper.onAdTapped(ad);
                        }
                        break;
                    case ALL_ADS_COMPLETED:
                        onAdEnded();
                        break;
                }
            }
        });
    }

    void setContentVideo(String contentVideoUrl) {
        this.contentVideoUrl = contentVideoUrl;
    }

    void setVideoAds(List<VideoAd> videoAds) {
        this.videoAds = videoAds;
    }

    void setCustomParams(Map<String, String> customParams) {
        this.customParams = customParams;
    }

    /**
     * Asks for the ad and plays it; with no ad, or once the ad ends or fails, the content plays if
     * playContentAfterAd is set.
     */
    void requestAndPlayAds(VideoAd videoAd, boolean playContentAfterAd) {
        this.playContentAfterAd = playContentAfterAd;
        // With no ad of the wanted type, the ad phase ends at once. For example, a null pre-roll
        // with true goes straight to the content.
        if (videoAd == null) {
            onAdEnded();
            return;
        }
        adsLoader.requestAds(videoAd.getAdTagUrl(), customParams, language);
    }

    boolean isAdPlaying() {
        return adPlaying;
    }

    void onResume() {
        if (contentActive && !adPlaying) {
            // Seeks to the position stored by onPause before playing, so the content goes on where
            // it stopped.
            videoPlayer.seekTo(savedPosition);
            videoPlayer.play();
        }
    }

    void onPause() {
        if (contentActive && !adPlaying) {
            savedPosition = (int) videoPlayer.getCurrentPosition();
            videoPlayer.pause();
        }
    }

    void onDestroy() {
        // Releases the loader, then drops the callbacks before stopping playback, so no callback
        // of this controller runs afterwards.
        adsLoader.release();
        videoPlayer.removePlayerCallbacks();
        videoPlayer.stopPlayback();
    }

    private void onAdEnded() {
        adPlaying = false;
        videoPlayer.setVideoVisibility(true);
        if (playContentAfterAd) {
            // Set before play, so an onPause right after the ad can already store a position.
            contentActive = true;
            // VideoViewPlayer's setVideoPath clears its paused flag, so this play reports onPlay
            // rather than onResume.
            videoPlayer.setVideoPath(contentVideoUrl);
            videoPlayer.play();
        }
    }

    /**
     * Collects the activity for the AdsLoader, the view whose keep-screen-on flag follows
     * playback, the player view and the ad language.
     */
    static final class Builder {
        private final Activity activity;
        private final View view;
        private CarbonVideoPlayerWithAdPlayback videoPlayerWithAdPlayback;
        private String language;

        Builder(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        Builder videoPlayerWithAdPlayback(CarbonVideoPlayerWithAdPlayback videoPlayerWithAdPlayback) {
            this.videoPlayerWithAdPlayback = videoPlayerWithAdPlayback;
            return this;
        }

        Builder language(String language) {
            this.language = language;
            return this;
        }

        CarbonVideoPlayerController build() {
            return new CarbonVideoPlayerController(this);
        }
    }
}
