// Stand-in for the Tencent live player (com.tencent.rtmp): decodes nothing. startPlay takes the
// stream address, shows it in the player view and reports 2007 (loading) then 2004 (play begins)
// to the listener on the main thread; stopPlay ends it.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_PLAY_LOADING = 2007;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView playerView;
    private ITXLivePlayListener listener;
    private String playUrl;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    /**
     * These bodies are empty here, so autoplay, hardware decoding and render mode change nothing,
     * whereas the Tencent SDK applies each of them to playback.
     */
    public void setAutoPlay(boolean autoPlay) {
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setRenderMode(int mode) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playUrl != null;
    }

    public int startPlay(final String url, int type) {
        playUrl = url;
        if (playerView != null) {
            playerView.setText(url);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(url, PLAY_EVT_PLAY_LOADING);
                report(url, PLAY_EVT_PLAY_BEGIN);
            }
        });
        // Always 0 here, while the SDK returns a nonzero code when it cannot start the stream.
        return 0;
    }

    private void report(String url, int event) {
        if (listener != null && url.equals(playUrl)) {
            listener.onPlayEvent(event, new Bundle());
        }
    }

    public int stopRecord() {
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playUrl = null;
        handler.removeCallbacksAndMessages(null);
        if (clearLastFrame && playerView != null) {
            playerView.setText("");
        }
        return 0;
    }
}
