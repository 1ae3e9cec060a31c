// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a view that shows danmaku items
// (text flying across it) on its own clock.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setCallback(DrawHandler.Callback callback);

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);

    /** Loads the parser's items with the context's settings, then calls Callback.prepared(). */
    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void enableDanmakuDrawingCache(boolean enable);

    void start();

    /** Milliseconds the view has been running, pauses left out. */
    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    boolean isPrepared();

    void pause();

    boolean isPaused();

    void resume();

    void release();

    interface OnDanmakuClickListener {
        boolean onDanmakuClick(IDanmakus danmakus);

        boolean onDanmakuLongClick(IDanmakus danmakus);

        boolean onViewClick(IDanmakuView view);
    }
}
