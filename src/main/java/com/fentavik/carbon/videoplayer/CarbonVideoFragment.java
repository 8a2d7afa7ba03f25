/*
 * Hosts the video player in a support Fragment. After the layout is inflated, it builds a
 * CarbonVideoPlayerController around the layout's CarbonVideoPlayerWithAdPlayback view with the
 * device language. It then forwards resume, pause and destroy to that controller. loadVideo passes
 * the config's content URL, ads and custom params to the controller and then requests the pre-roll
 * ad.
 */
package com.fentavik.carbon.videoplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class CarbonVideoFragment extends Fragment {
    private CarbonVideoPlayerController carbonVideoPlayerController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carbon_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUi(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The controller exists only after onViewCreated, so lifecycle calls before then are
        // skipped.
        if (carbonVideoPlayerController != null) {
            carbonVideoPlayerController.onResume();
        }
    }

    @Override
    public void onPause() {
        // The controller pauses before the fragment's own onPause runs.
        if (carbonVideoPlayerController != null) {
            carbonVideoPlayerController.onPause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (carbonVideoPlayerController != null) {
            carbonVideoPlayerController.onDestroy();
        }

        super.onDestroy();
    }

    private void initUi(View view) {
        CarbonVideoPlayerWithAdPlayback videoPlayerWithAdPlayback = (CarbonVideoPlayerWithAdPlayback) view.findViewById(R.id.carbon_video_player_with_ad_playback);

        CarbonVideoPlayerController.Builder builder = new CarbonVideoPlayerController.Builder(getActivity(), view);
        // The language is the default locale's language code, for example "en".
        carbonVideoPlayerController = builder.videoPlayerWithAdPlayback(videoPlayerWithAdPlayback).language(Locale.getDefault().getLanguage()).build();
    }

    public void loadVideo(CarbonVideoConfig carbonVideoConfig) {
        // There is no null check here, so loadVideo called before onViewCreated throws
        // NullPointerException.
        carbonVideoPlayerController.setContentVideo(carbonVideoConfig.getVideoUrl());
        carbonVideoPlayerController.setVideoAds(carbonVideoConfig.getVideoAds());
        carbonVideoPlayerController.setCustomParams(carbonVideoConfig.getCustomParams());

        // The content URL, ads and params are set before the pre-roll request, so the controller
        // has them when the ad finishes.
        VideoAd preRollAd = VideoAdUtils.getVideoAdForType(carbonVideoConfig.getVideoAds(), VideoAdType.PRE_ROLL);
        carbonVideoPlayerController.requestAndPlayAds(preRollAd, true);
    }

    public boolean isAdPlaying() {
        // Returns false until the controller has been built.
        return carbonVideoPlayerController != null && carbonVideoPlayerController.isAdPlaying();
    }
}
