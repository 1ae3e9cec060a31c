// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a view that shows the items added to it.
// A scrolling item enters from the right at its time on the view's clock and crosses the view on
// the first free line (lines as many as the context allows); a fixed item stays centred. Items
// are measured and drawn by the context's cache stuffer, or as plain text when it has none.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every frame is drawn in onDraw on the main thread, and fromWorkerThread is always false, whereas
 * the library draws and caches items on a thread of its own.
 */
public class DanmakuView extends View implements IDanmakuView {

    private static final long BASE_DURATION = 3000;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<Item> items = new ArrayList<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private DanmakuContext config = DanmakuContext.create();
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long startUptime;
    private long pausedTime;
    private int lineHeight;

    private static class Item {
        final BaseDanmaku danmaku;
        int line = -1;
        float x;
        float y;
        boolean shown;

        Item(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }
    }

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        for (BaseDanmaku danmaku : parser.getDanmakus().getCollection()) {
            addDanmaku(danmaku);
        }
        prepared = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        // This only switches the view's layer type, while the library builds bitmap caches of the
        // items.
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    @Override
    public void start() {
        started = true;
        paused = false;
        startUptime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    @Override
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? pausedTime : SystemClock.uptimeMillis() - startUptime;
    }

    @Override
    public void addDanmaku(BaseDanmaku danmaku) {
        if (config.duplicateMergingEnabled && danmaku.text != null) {
            for (Item item : items) {
                if (danmaku.text.toString().equals(String.valueOf(item.danmaku.text))) {
                    return;
                }
            }
        }
        setUpPaint(danmaku);
        if (config.cacheStufferProxy != null) {
            config.cacheStufferProxy.prepareDrawing(danmaku, false);
        }
        if (config.cacheStuffer != null) {
            config.cacheStuffer.measure(danmaku, paint, false);
        } else {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            danmaku.paintWidth = paint.measureText(textOf(danmaku)) + 2 * danmaku.padding;
            danmaku.paintHeight = metrics.descent - metrics.ascent + 2 * danmaku.padding;
        }
        lineHeight = Math.max(lineHeight, (int) Math.ceil(danmaku.paintHeight) + config.danmakuMargin);
        Item item = new Item(danmaku);
        item.x = getWidth();
        items.add(item);
        postInvalidateOnAnimation();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void pause() {
        if (started && !paused) {
            pausedTime = getCurrentTime();
            paused = true;
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void resume() {
        if (paused) {
            startUptime = SystemClock.uptimeMillis() - pausedTime;
            paused = false;
            postInvalidateOnAnimation();
        }
    }

    /**
     * This only drops the items and stops the clock, whereas the library also ends its drawing
     * thread.
     */
    @Override
    public void release() {
        started = false;
        prepared = false;
        for (Item item : items) {
            releaseItem(item);
        }
        items.clear();
        invalidate();
    }

    private void releaseItem(Item item) {
        if (config.cacheStufferProxy != null) {
            config.cacheStufferProxy.releaseResource(item.danmaku);
        }
    }

    private static String textOf(BaseDanmaku danmaku) {
        return danmaku.text == null ? "" : danmaku.text.toString();
    }

    private void setUpPaint(BaseDanmaku danmaku) {
        paint.setTextSize(danmaku.textSize * config.scaleTextSize);
        paint.setColor(danmaku.textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }

    // ---- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        timer.currMillisecond = now;
        if (callback != null) {
            callback.updateTimer(timer);
        }
        // Fixed items also last this duration here, scaled by scrollSpeedFactor, whereas in the
        // library that factor changes only how long scrolling items last.
        long duration = (long) (BASE_DURATION * config.scrollSpeedFactor);
        boolean hadItems = !items.isEmpty();
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            BaseDanmaku danmaku = item.danmaku;
            if (now < danmaku.getTime()) {
                continue;
            }
            long elapsed = now - danmaku.getTime();
            if (elapsed > duration) {
                iterator.remove();
                releaseItem(item);
                continue;
            }
            if (item.line < 0) {
                item.line = pickLine(item);
                if (item.line < 0) {
                    // no free line yet: it waits
                    danmaku.setTime(now);
                    continue;
                }
                elapsed = now - danmaku.getTime();
            }
            if (danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL) {
                item.x = getWidth() - elapsed * (getWidth() + danmaku.paintWidth) / duration;
            } else {
                item.x = (getWidth() - danmaku.paintWidth) / 2;
            }
            item.y = item.line * lineHeight;
            drawItem(canvas, item);
            if (!item.shown) {
                item.shown = true;
                if (callback != null) {
                    callback.danmakuShown(danmaku);
                }
            }
        }
        if (items.isEmpty()) {
            if (hadItems && callback != null) {
                callback.drawingFinished();
            }
        } else if (!paused) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * The first line whose items have all fully entered (scrolling) or that is empty (fixed);
     * when none is free, -1 if overlapping is prevented for the type, else line 0.
     */
    private int pickLine(Item item) {
        int type = item.danmaku.getType();
        int lines = lineHeight > 0 ? Math.max(1, getHeight() / lineHeight) : 1;
        Integer maxLines = config.maximumLines.get(type);
        if (maxLines != null && maxLines > 0) {
            lines = Math.min(lines, maxLines);
        }
        for (int line = 0; line < lines; line++) {
            boolean free = true;
            for (Item other : items) {
                if (other == item || other.line != line || other.danmaku.getType() != type) {
                    continue;
                }
                if (type != BaseDanmaku.TYPE_SCROLL_RL
                        || other.x + other.danmaku.paintWidth + config.danmakuMargin > getWidth()) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return line;
            }
        }
        Boolean prevent = config.preventOverlapping.get(type);
        return prevent != null && prevent ? -1 : 0;
    }

    private void drawItem(Canvas canvas, Item item) {
        BaseDanmaku danmaku = item.danmaku;
        if (config.cacheStuffer != null) {
            setUpPaint(danmaku);
            config.cacheStuffer.drawDanmaku(danmaku, canvas, item.x, item.y, false);
            return;
        }
        setUpPaint(danmaku);
        String text = textOf(danmaku);
        float baseline = item.y + danmaku.padding - paint.getFontMetrics().ascent;
        float left = item.x + danmaku.padding;
        if (config.strokeWidth > 0 && danmaku.textShadowColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(config.strokeWidth);
            paint.setColor(danmaku.textShadowColor);
            canvas.drawText(text, left, baseline, paint);
            setUpPaint(danmaku);
        }
        canvas.drawText(text, left, baseline, paint);
        if (danmaku.borderColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(danmaku.borderColor);
            canvas.drawRect(item.x, item.y, item.x + danmaku.paintWidth, item.y + danmaku.paintHeight, paint);
        }
    }

    // ---- clicks

    private Danmakus itemsAt(float x, float y) {
        Danmakus hits = new Danmakus();
        for (Item item : items) {
            if (item.shown && x >= item.x && x < item.x + item.danmaku.paintWidth
                    && y >= item.y && y < item.y + item.danmaku.paintHeight) {
                hits.addItem(item.danmaku);
            }
        }
        return hits;
    }

    /**
     * Only touches that land on an item are taken; the rest go to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap away from every item is never passed to onViewClick here, and onDanmakuLongClick
        // is never called, whereas the library reports both through its gesture handling.
        if (clickListener == null) {
            return false;
        }
        Danmakus hits = itemsAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return hits.size() > 0;
            case MotionEvent.ACTION_UP:
                if (hits.size() > 0 && !clickListener.onDanmakuClick(hits)) {
                    clickListener.onViewClick(this);
                }
                return true;
        }
        return true;
    }
}
