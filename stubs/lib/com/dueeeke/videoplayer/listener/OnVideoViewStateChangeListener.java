// Stand-in for DKVideoPlayer (com.dueeeke): plain stand-in, no decoder: playback is a clock.
package com.dueeeke.videoplayer.listener;

public interface OnVideoViewStateChangeListener {
    void onPlayerStateChanged(int playerState);

    void onPlayStateChanged(int playState);
}
