/*
 * Abstracts content playback: play and pause, seeking in milliseconds, duration and position
 * queries, visibility, default controls and listener registration. PlayerCallback carries the
 * play, pause, resume, completion, error and percent-progress events.
 */
package com.fentavik.carbon.videoplayer;

import com.devbrackets.android.exomedia.listener.ExoPlayerListener;

interface CarbonVideoPlayer {
	void play();

	void pause();

	boolean isPlaying();

	void setVideoPath(String videoPath);

	void seekTo(int milliseconds);

	long getDuration();

	long getCurrentPosition();

	void setVideoVisibility(boolean visible);

	void addPlayerCallback(PlayerCallback playerCallback);

	void addExoPlayerListener(ExoPlayerListener exoPlayerListener);

	void setDefaultControlsEnabled(boolean enabled);

	void removePlayerCallbacks();

	void stopPlayback();

	interface PlayerCallback {
		void onPlay();

		void onPause();

		void onResume();

		void onCompleted();

		void onError();

		void onProgressChanged(int percent);
	}
}
