package com.weltelor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.weltelor.android.R;

/**
 * A control whose picture is a plain placeholder: its word (the content description) is drawn
 * over the picture, upright whatever the control's rotation, and only while it has a picture.
 */
public class WordImageButton extends AppCompatImageButton {

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.text_dark));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (TextUtils.isEmpty(word) || getDrawable() == null && getBackground() == null) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        mPaint.setTextSize(Math.min(height * 0.45f, width * 0.8f / word.length()));
        float x = getPaddingLeft() + width / 2;
        float y = getPaddingTop() + height / 2;
        canvas.save();
        canvas.rotate(-getRotation(), getPivotX(), getPivotY());
        canvas.drawText(word, 0, word.length(), x, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        canvas.restore();
    }
}
