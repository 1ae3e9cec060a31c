// Stand-in for DanmakuFlameMaster (master.flame.danmaku): measures and draws one item; a
// view uses its context's stuffer for every item, and the Proxy hears when an item is about to be
// drawn and when it has left the view.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    /** Sets danmaku.paintWidth and danmaku.paintHeight; paint already has the item's text size and colour. */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    /** Draws the item with its top left corner at (left, top). */
    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                                     boolean fromWorkerThread);

    public static abstract class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
