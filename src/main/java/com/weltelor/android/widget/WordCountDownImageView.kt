package com.weltelor.android.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.weltelor.android.view.WordImageButton

/**
 * The guess icon: the countdown pictures with their word (the content description) over them.
 */
class WordCountDownImageView(mContext: Context, attributeSet: AttributeSet?) : CountDownImageView(mContext, attributeSet) {

    private val wordPaint = WordImageButton.wordPaint(mContext)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        WordImageButton.drawWord(this, canvas, wordPaint)
    }
}
