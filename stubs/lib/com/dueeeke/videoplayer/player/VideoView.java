// Stand-in for DKVideoPlayer (com.dueeeke): plain stand-in, no decoder: playback is a clock.
// start() goes through PREPARING and PREPARED to PLAYING on the main thread; the position runs with the clock
// while playing, from the skip position, up to the duration (system property dueeeke.standin.durationMs, default
// one minute), where PLAYBACK_COMPLETED is told to the listeners.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public class VideoView extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnVideoViewStateChangeListener> listeners = new ArrayList<>();
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            positionMs = getDuration();
            setPlayState(STATE_PLAYBACK_COMPLETED);
        }
    };
    private String url;
    private StandardVideoController controller;
    private int playState = STATE_IDLE;
    private long positionMs;
    private long playingSince;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoController(StandardVideoController controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        if (controller.getParent() != null) ((android.view.ViewGroup) controller.getParent()).removeView(controller);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        listeners.add(listener);
    }

    public void skipPositionWhenPlay(int position) {
        positionMs = position;
    }

    /**
     * Preparing takes one main-thread post instead of loading the url, so no error state is ever
     * reached, unlike the library's player, which reports an error for a source it cannot play.
     */
    public void start() {
        if (url == null || playState != STATE_IDLE) return;
        setPlayState(STATE_PREPARING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playState != STATE_PREPARING) return;
                setPlayState(STATE_PREPARED);
                play();
            }
        });
    }

    public void pause() {
        if (playState != STATE_PLAYING) return;
        positionMs = getCurrentPosition();
        handler.removeCallbacks(complete);
        setPlayState(STATE_PAUSED);
    }

    public void resume() {
        if (playState == STATE_PAUSED) play();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        positionMs = 0;
        setPlayState(STATE_IDLE);
    }

    // No full screen here, so back is never taken.
    public boolean onBackPressed() {
        return false;
    }

    public long getCurrentPosition() {
        if (playState == STATE_PLAYING) {
            return Math.min(getDuration(), positionMs + SystemClock.uptimeMillis() - playingSince);
        }
        return positionMs;
    }

    public long getDuration() {
        return url == null ? 0 : Long.getLong("dueeeke.standin.durationMs", 60000L);
    }

    private void play() {
        playingSince = SystemClock.uptimeMillis();
        setPlayState(STATE_PLAYING);
        handler.postDelayed(complete, Math.max(0, getDuration() - positionMs));
    }

    private void setPlayState(int state) {
        if (playState == state) return;
        playState = state;
        // Only play-state changes are sent here; onPlayerStateChanged is never called, as this
        // stub has no full-screen or small-window mode.
        for (OnVideoViewStateChangeListener l : new ArrayList<>(listeners)) l.onPlayStateChanged(state);
    }
}
