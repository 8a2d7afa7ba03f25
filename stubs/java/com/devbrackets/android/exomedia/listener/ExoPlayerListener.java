// Stand-in for ExoMedia's player listener (ExoMedia is not served here): the interface alone,
// with the two calls the Carbon player makes on it.
package com.devbrackets.android.exomedia.listener;

public interface ExoPlayerListener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception e);
}
