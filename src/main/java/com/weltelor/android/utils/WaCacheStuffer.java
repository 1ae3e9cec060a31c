/*
 * Measures and draws each danmaku for the danmaku library's cache: measure sets paintWidth and
 * paintHeight, and drawDanmaku paints inside that box from left and top. Both start with
 * setUpPaint, because mPaint is one shared paint and the border branch leaves it in stroke style
 * with the border colour. mTextScale is written only by measure and read by every setUpPaint, so a
 * danmaku is drawn at the scale of the latest measure. Map tags are measured with barrageText, the
 * same name, colon and content that the two drawText calls lay end to end, so the measured width
 * matches the drawn text.
 */
package com.weltelor.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * Draws the room's danmaku. One whose tag is a map of "name", "content" and "bitmap" (a paid
 * barrage) shows as a pill: the round avatar, the name, then the content. Any other shows its text,
 * framed when it has a border colour.
 */
public class WaCacheStuffer extends BaseCacheStuffer {

    private static final int PILL_COLOR = 0x66000000;
    private static final int NAME_COLOR = 0xFFFFFFFF;

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mGap;
    /**
     * The view's paint is the item's text size times the context's scale; drawing uses the same.
     */
    private float mTextScale = 1f;

    public WaCacheStuffer(Context context) {
        mGap = ScreenUtils.dip2px(context, 4);
        mBackgroundPaint.setColor(PILL_COLOR);
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        if (danmaku.textSize > 0) {
            // The scale is the view's text size over the item's. For example, 48 over 24 gives 2.
            // A zero textSize leaves the previous scale in place rather than dividing by zero.
            mTextScale = paint.getTextSize() / danmaku.textSize;
        }
        setUpPaint(danmaku);
        float lineHeight = mPaint.descent() - mPaint.ascent();
        Map<?, ?> map = barrageOf(danmaku);
        if (map != null) {
            float height = lineHeight + 2 * danmaku.padding;
            // The width is the round avatar (a square as high as the pill), the gap, the text,
            // then half a height for the pill's right end. For example, lineHeight 30 and padding
            // 5 give height 40; with a gap of 8 and text of 100 that is 40 + 8 + 100 + 20 = 168.
            danmaku.paintWidth = height + mGap + mPaint.measureText(barrageText(map)) + height / 2;
            danmaku.paintHeight = height;
        } else {
            danmaku.paintWidth = mPaint.measureText(String.valueOf(danmaku.text)) + 2 * danmaku.padding;
            danmaku.paintHeight = lineHeight + 2 * danmaku.padding;
        }
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, boolean fromWorkerThread) {
        setUpPaint(danmaku);
        float height = danmaku.paintHeight;
        // This centres one text line in the box, since ascent is negative. For example, top 0,
        // height 40, ascent -24 and descent 6 give (40 - 30) / 2 + 24 = 29.
        float baseline = top + (height - (mPaint.descent() - mPaint.ascent())) / 2 - mPaint.ascent();
        Map<?, ?> map = barrageOf(danmaku);
        if (map != null) {
            // A corner radius of half the height turns both ends into semicircles.
            canvas.drawRoundRect(new RectF(left, top, left + danmaku.paintWidth, top + height),
                    height / 2, height / 2, mBackgroundPaint);
            Object bitmap = map.get("bitmap");
            // Without a Bitmap under "bitmap" the avatar square stays empty, but its width is
            // still counted by measure.
            if (bitmap instanceof Bitmap) {
                Path circle = new Path();
                circle.addCircle(left + height / 2, top + height / 2, height / 2, Path.Direction.CW);
                // The clip sits between save and restore so it limits only the avatar and not the
                // text that follows.
                canvas.save();
                canvas.clipPath(circle);
                canvas.drawBitmap((Bitmap) bitmap, null, new RectF(left, top, left + height, top + height), mPaint);
                canvas.restore();
            }
            // A missing name still concatenates, as "null". The full-width colon must match
            // barrageText, or the drawn text outgrows the measured width.
            String name = map.get("name") + "：";
            float x = left + height + mGap;
            mPaint.setColor(NAME_COLOR);
            canvas.drawText(name, x, baseline, mPaint);
            // The content follows the name at the name's measured width, in the item's own colour.
            mPaint.setColor(danmaku.textColor);
            canvas.drawText(String.valueOf(map.get("content")), x + mPaint.measureText(name), baseline, mPaint);
        } else {
            canvas.drawText(String.valueOf(danmaku.text), left + danmaku.padding, baseline, mPaint);
            // The frame is drawn after the text, with mPaint switched to stroke; the next
            // setUpPaint switches it back to fill.
            if (danmaku.borderColor != 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(danmaku.borderColor);
                canvas.drawRect(left, top, left + danmaku.paintWidth, top + height, mPaint);
            }
        }
    }

    private void setUpPaint(BaseDanmaku danmaku) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(danmaku.textSize * mTextScale);
        mPaint.setColor(danmaku.textColor);
    }

    private static Map<?, ?> barrageOf(BaseDanmaku danmaku) {
        // Any Map tag counts as a paid barrage, even one without the three keys.
        return danmaku.tag instanceof Map ? (Map<?, ?>) danmaku.tag : null;
    }

    private static String barrageText(Map<?, ?> map) {
        return map.get("name") + "：" + map.get("content");
    }
}
