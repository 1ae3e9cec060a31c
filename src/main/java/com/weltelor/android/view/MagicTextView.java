package com.weltelor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * Outlined text: an outline drawn first, then the text over it, with a drop shadow under the
 * outline. Colours are given as hex strings.
 */
public class MagicTextView extends AppCompatTextView {

    private float mStrokeWidth;
    private int mStrokeColor;
    private int mStrokeMiter;
    private int mTextTopColor;
    private int mTextBottomColor;

    private float mShadowRadius;
    private float mShadowDx;
    private float mShadowDy;
    private int mShadowColor;

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param strokeColor     colour of the outline
     * @param textTopColor    colour of the text at its top
     * @param textBottomColor colour of the text at its bottom (the same colour gives a plain fill)
     * @param strokeWidth     width of the outline in px
     * @param strokeMiter     miter limit of the outline's corners
     */
    public void setStyle(String strokeColor, String textTopColor, String textBottomColor, float strokeWidth, int strokeMiter) {
        mStrokeColor = Color.parseColor(strokeColor);
        mTextTopColor = Color.parseColor(textTopColor);
        mTextBottomColor = Color.parseColor(textBottomColor);
        mStrokeWidth = strokeWidth;
        mStrokeMiter = strokeMiter;
        invalidate();
    }

    public void setShadowLayer(float radius, float dx, float dy, String color) {
        mShadowRadius = radius;
        mShadowDx = dx;
        mShadowDy = dy;
        mShadowColor = Color.parseColor(color);
        setShadowLayer(radius, dx, dy, mShadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStrokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // TextView sets the paint's colour on every draw, so the colours go in through shaders.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeMiter(mStrokeMiter);
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), mStrokeColor, mStrokeColor, Shader.TileMode.CLAMP));
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.clearShadowLayer();
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), mTextTopColor, mTextBottomColor, Shader.TileMode.CLAMP));
        super.onDraw(canvas);

        paint.setShader(null);
        if (mShadowRadius > 0) {
            paint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
        }
    }
}
