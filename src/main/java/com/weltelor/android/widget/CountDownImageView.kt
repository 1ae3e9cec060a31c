/*
 * Draws a square five-second countdown over two images and then makes them pulse. startCountDown
 * stamps the start time, and each onDraw measures the time since then and ends by calling
 * invalidate, so the view redraws continuously. Within five seconds, a wedge that grows clockwise
 * from the top center is drawn darkened over the first image, and state is GUESSABLE. After that,
 * the first image is shown in full with the second fading in and out over it, and state is EMPTY.
 */
package com.weltelor.android.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.weltelor.android.R

/**
 * 制作倒计时图片
 */

open class CountDownImageView(private val mContext: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : View(mContext, attributeSet, defStyleAttr) {

    companion object {
        /**
         * state changes only inside onDraw, so it follows the countdown only while the view keeps
         * being drawn.
         */
        enum class State {
            EMPTY, GUESSABLE
        }
    }

    constructor(mContext: Context, attributeSet: AttributeSet?) : this(mContext, attributeSet, 0)

    constructor(mContext: Context): this(mContext, null)

    private var pict1: Bitmap? = null
    private var pict2: Bitmap? = null
    /**
     * currentAlpha moves by 5 per frame between 0 and 255, and alphaFlag tells whether it is
     * falling; 51 frames take it from one end to the other.
     */
    private var currentAlpha = 0
    private var alphaFlag = false
    private var mPaint: Paint = Paint()
    /**
     * Starts at 0, so until startCountDown is called the interval exceeds 5000 and the view shows
     * the pulsing phase.
     */
    private var startTime: Long = 0 // 开始计时的时间
    private  var currentTime = System.currentTimeMillis() // 获得当前时间
    var state = State.EMPTY
    init {
        mPaint.style = Paint.Style.FILL_AND_STROKE

    }

    fun startCountDown() {
        startTime = System.currentTimeMillis()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (pict1 == null) {
            // Both images are scaled once to measuredWidth by measuredHeight on the first draw and
            // never rescaled, so a later size change keeps the first size.
            pict1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.resources, R.drawable.jingcai_cat2), measuredWidth, measuredHeight, false)
        }
        if (pict2 == null) {
            pict2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.resources, R.drawable.jingcai_cat1), measuredWidth, measuredHeight, false)
        }
        if (pict1 == null || pict2 == null) { // 加载还未完成时
            postInvalidate()
            return
        }
        // Only the width is used for the layer, the path and the mask, so the drawing fits a
        // square view.
        val size = measuredWidth.toFloat()
        currentTime = System.currentTimeMillis()
        val intervalTime = currentTime - startTime
        if (intervalTime > 5000) { // 超过五秒，倒计时结束，两张图交替闪烁
            if (state == State.GUESSABLE) {
                state = State.EMPTY
            }
            mPaint.alpha = 255
            canvas.drawBitmap(pict1, 0f, 0f, mPaint)
            if (currentAlpha == 255) {
                alphaFlag = true
            }
            if (currentAlpha == 0) {
                alphaFlag = false
            }
            if (!alphaFlag) {
                currentAlpha += 5
            } else {
                currentAlpha -= 5
            }
            mPaint.alpha = currentAlpha
            canvas.drawBitmap(pict2, 0f, 0f, mPaint)
        } else {
            if (state == State.EMPTY) {
                state = State.GUESSABLE
            }
            // Setting the color on the next line also sets the paint alpha to 218, so pict1 is
            // drawn slightly transparent and the mask path later drawn with this paint is a dark
            // fill.
            mPaint.alpha = 255
            // 先画暗淡的图
            mPaint.color = Color.argb(218, 0, 0, 0)
            canvas.drawBitmap(pict1, 0f, 0f, mPaint)
            // 在画图之前先保存下当前的layer状态
            val saveCount = canvas.saveLayer(RectF(0f, 0f, size, size), mPaint, Canvas.ALL_SAVE_FLAG)
            // 再画一次原图
            canvas.drawBitmap(pict1, 0f, 0f, mPaint)

            // The full 5000 ms maps to 360 degrees. At 1250 ms the angle is 90, so the second
            // branch runs and the path's edge point is (size, size/2), the middle of the right
            // side.
            val arcAngle = intervalTime * 360f / 5000
            val path = Path()
            path.moveTo(size / 2, 0f)
            path.lineTo(size / 2, size / 2)
            // Each branch goes from the edge point back around the corners already passed to the
            // top center, which closes the swept wedge. Angles map linearly along each edge rather
            // than by trigonometry, and a boundary value such as 45 takes the first matching
            // branch, which gives the same point.
            if (arcAngle in 0f..45f) {
                path.lineTo((size / 2 + (arcAngle / 45f) * (size / 2)), 0f)
                path.lineTo(size / 2, 0f)
            } else if (arcAngle in 45f..135f) {
                path.lineTo(size, (arcAngle - 45f) / 90 * size)
                path.lineTo(size, 0f)
                path.lineTo(size / 2, 0f)
            } else if (arcAngle in 135f..225f) {
                path.lineTo(size - (arcAngle - 135f) / 90 * size, size)
                path.lineTo(size, size)
                path.lineTo(size, 0f)
                path.lineTo(size / 2, 0f)
            } else if (arcAngle in 225f..315f) {
                path.lineTo(0f, size - (arcAngle - 225f) / 90 * size)
                path.lineTo(0f, size)
                path.lineTo(size, size)
                path.lineTo(size, 0f)
                path.lineTo(size / 2, 0f)
            } else if (arcAngle in 315f..360f) {
                path.lineTo((arcAngle - 315) / 45f * (size / 2), 0f)
                path.lineTo(0f, 0f)
                path.lineTo(0f, size)
                path.lineTo(size, size)
                path.lineTo(size, 0f)
                path.lineTo(size / 2, 0f)
            }
            val maskBitmap = Bitmap.createBitmap(size.toInt(), size.toInt(), Bitmap.Config.ARGB_8888)
            val maskCanvas = Canvas(maskBitmap)
            maskCanvas.drawPath(path, mPaint)
            // SRC_IN keeps the mask's dark pixels only where the layer already holds pict1 and
            // clears the layer outside the wedge, so after restoreToCount the darkened wedge sits
            // over the first, dimmed image.
            mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(maskBitmap.copy(Bitmap.Config.ARGB_8888, true), 0f, 0f, mPaint)
            // 最后将画笔去除Xfermode
            mPaint.xfermode = null
            canvas.restoreToCount(saveCount)
        }
        // Requesting another draw at the end of every pass keeps both the countdown and the pulse
        // moving without a timer.
        invalidate()
    }
}
