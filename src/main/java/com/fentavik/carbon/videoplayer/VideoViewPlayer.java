/*
 * Adapts a platform VideoView to CarbonVideoPlayer and turns its events into calls on every
 * registered PlayerCallback plus at most one ExoPlayerListener. play reports onResume after a
 * pause and onPlay otherwise. The paused flag that pause sets and setVideoPath clears decides
 * which. Completion and errors from the MediaPlayer go first to the callbacks, then to the
 * listener as an ended state or as an Exception.
 */
package com.fentavik.carbon.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.listener.ExoPlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * CarbonVideoPlayer over a VideoView. It wraps the view rather than extending it, because
 * VideoView's int getDuration/getCurrentPosition clash with the interface's long ones.
 */
final class VideoViewPlayer implements CarbonVideoPlayer {
    // The ExoMedia playback state for ended content.
    private static final int STATE_ENDED = 4;

    private final VideoView videoView;
    private final List<PlayerCallback> playerCallbacks = new ArrayList<>();
    /**
     * Holds a single listener, so each addExoPlayerListener call replaces the one before it.
     */
    private ExoPlayerListener exoPlayerListener;
    /**
     * True between pause and the next play or setVideoPath. It decides whether play reports a
     * resume.
     */
    private boolean paused;

    VideoViewPlayer(Context context) {
        videoView = new VideoView(context);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                for (PlayerCallback playerCallback : playerCallbacks) {
                    playerCallback.onCompleted();
                }
                if (exoPlayerListener != null) {
                    // Reported as not playing and in the ended state once the callbacks have run.
                    exoPlayerListener.onStateChanged(false, STATE_ENDED);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                for (PlayerCallback playerCallback : playerCallbacks) {
                    playerCallback.onError();
                }
                if (exoPlayerListener != null) {
                    // what and extra are MediaPlayer's error codes. They are kept only in the
                    // exception message.
                    exoPlayerListener.onError(new Exception("MediaPlayer error " + what + ", " + extra));
                }
                // Handled here, so VideoView shows no error dialog.
                return true;
            }
        });
    }

    View getView() {
        return videoView;
    }

    @Override
    public void play() {
        videoView.start();
        // Read before it is cleared. For example, play, pause, play gives onPlay, onPause,
        // onResume. A setVideoPath before the second play turns the last call into onPlay.
        boolean resumed = paused;
        paused = false;
        for (PlayerCallback playerCallback : playerCallbacks) {
            if (resumed) {
                playerCallback.onResume();
            } else {
                playerCallback.onPlay();
            }
        }
    }

    @Override
    public void pause() {
        videoView.pause();
        paused = true;
        for (PlayerCallback playerCallback : playerCallbacks) {
            playerCallback.onPause();
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void setVideoPath(String videoPath) {
        // A new source is a fresh start, so the next play reports onPlay even after a pause.
        paused = false;
        videoView.setVideoPath(videoPath);
    }

    @Override
    public void seekTo(int milliseconds) {
        videoView.seekTo(milliseconds);
    }

    @Override
    public long getDuration() {
        // VideoView gives an int in milliseconds, which is widened to long for the interface.
        return videoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void setVideoVisibility(boolean visible) {
        // INVISIBLE rather than GONE, so the view keeps its place in the layout while an ad shows.
        videoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void addPlayerCallback(PlayerCallback playerCallback) {
        playerCallbacks.add(playerCallback);
    }

    @Override
    public void addExoPlayerListener(ExoPlayerListener exoPlayerListener) {
        this.exoPlayerListener = exoPlayerListener;
    }

    @Override
    public void setDefaultControlsEnabled(boolean enabled) {
        // Each enable attaches a new MediaController. Passing false attaches none.
        videoView.setMediaController(enabled ? new MediaController(videoView.getContext()) : null);
    }

    @Override
    public void removePlayerCallbacks() {
        // Clears only the callbacks; the ExoPlayerListener stays set.
        playerCallbacks.clear();
    }

    @Override
    public void stopPlayback() {
        videoView.stopPlayback();
    }
}
