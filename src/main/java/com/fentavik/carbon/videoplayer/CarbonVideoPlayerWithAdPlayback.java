/*
 * Builds the player's view stack in code. A VideoViewPlayer's view fills the frame, and an empty
 * ad UI container is added after it, so the container lies on top. The controller takes both
 * through the package-private getters.
 */
package com.fentavik.carbon.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The content player's view with the ad UI container laid over it.
 */
public class CarbonVideoPlayerWithAdPlayback extends FrameLayout {
    private final VideoViewPlayer videoPlayer;
    private final FrameLayout adUiContainer;

    public CarbonVideoPlayerWithAdPlayback(Context context) {
        // Chains to the two-argument constructor, so creating the view from code and from a layout
        // builds the same children.
        this(context, null);
    }

    public CarbonVideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);

        videoPlayer = new VideoViewPlayer(context);
        addView(videoPlayer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        adUiContainer = new FrameLayout(context);
        // Added second, so it draws above the video and gets touches before it.
        addView(adUiContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    CarbonVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    ViewGroup getAdUiContainer() {
        return adUiContainer;
    }
}
