// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the settings a danmaku view draws with.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    /** Outline width of the text, from setDanmakuStyle's first value. */
    public float strokeWidth;
    public boolean duplicateMergingEnabled;
    /** A scrolling item takes 3 s times this to cross the view. */
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public BaseCacheStuffer cacheStuffer;
    public BaseCacheStuffer.Proxy cacheStufferProxy;
    public final Map<Integer, Integer> maximumLines = new HashMap<>();
    public final Map<Integer, Boolean> preventOverlapping = new HashMap<>();
    public int danmakuMargin;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * The style argument is ignored and only the first value is kept, as the stroke width, whereas
     * the library uses the style to choose shadow, stroke or projection.
     */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        strokeWidth = values.length > 0 ? values[0] : 0;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        cacheStufferProxy = proxy;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLines) {
        maximumLines.clear();
        if (maxLines != null) {
            maximumLines.putAll(maxLines);
        }
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevent) {
        preventOverlapping.clear();
        if (prevent != null) {
            preventOverlapping.putAll(prevent);
        }
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        danmakuMargin = margin;
        return this;
    }
}
