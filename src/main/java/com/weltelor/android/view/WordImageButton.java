package com.weltelor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.weltelor.android.R;

/**
 * A control whose picture is a plain placeholder: its word (the content description) is drawn
 * over the picture, upright whatever the control's rotation, and only while it has a picture.
 */
public class WordImageButton extends AppCompatImageButton {

    private final TextPaint mPaint;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = wordPaint(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null || getBackground() != null) {
            drawWord(this, canvas, mPaint);
        }
    }

    /** Dark text with a light rim, readable on the light and the dark parts of a picture. */
    public static TextPaint wordPaint(Context context) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.text_dark));
        paint.setShadowLayer(4, 0, 0, Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /** Draws the view's content description in the middle of its content, as large as it fits. */
    public static void drawWord(View view, Canvas canvas, TextPaint paint) {
        CharSequence word = view.getContentDescription();
        if (TextUtils.isEmpty(word)) {
            return;
        }
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        paint.setTextSize(Math.min(height * 0.45f, width * 0.8f / word.length()));
        float x = view.getPaddingLeft() + width / 2;
        float y = view.getPaddingTop() + height / 2;
        canvas.save();
        canvas.rotate(-view.getRotation(), view.getPivotX(), view.getPivotY());
        canvas.drawText(word, 0, word.length(), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        canvas.restore();
    }
}
