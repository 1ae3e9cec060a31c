/*
 * Pull-to-refresh header for SmartRefreshLayout that draws a filled wave and an icon in the
 * middle. While pulling, the wave depth follows the drag offset, capped at the header height.
 * Reaching the release state starts a Timer that swaps between two icon frames every 100 ms and
 * posts redraws to the main thread. Returning to the idle or pull state, finishing a refresh, or
 * detaching cancels the timer and clears its fields. The shared bitmapFlag field tells the timer
 * task which frame to show next.
 */
package com.weltelor.android.view.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.weltelor.android.R;
import com.weltelor.android.utils.ScreenUtils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 波浪形状刷新Header
 */

public class CustomRefreshHeader extends LinearLayout implements RefreshHeader {
    private static final String TAG = CustomRefreshHeader.class.getSimpleName();

    /**
     * Static, so a value set through the instance setters is shared by every header in the
     * process; this class only stores and returns them.
     */
    public static int DefaultWaveHeight;
    public static int DefaultHeadHeight;
    /**
     * Starts at twice 80 dp, for example 320 px at density 2, and is then replaced by the drag
     * offset in onPullingDown.
     */
    private int waveHeight = 0;                                              //波浪高度
    private int headHeight = 0;                                              //头部高度
    private int color = Color.parseColor("#FF9CB8");                         //颜色

    private Path path;
    private Paint paint;
    private Paint bitmapPaint;
    private Handler handler;
    private TimerTask mTimerTask;
    private Timer mTimer;
    private Bitmap currentBitmap;
    private Bitmap refresh01;
    private Bitmap refresh02;
    /**
     * 0 means idle and the timer task draws nothing; 1 and 2 choose which frame the next timer
     * tick shows.
     */
    private int bitmapFlag = 0;
    //bitmap的宽高
    private int bitmapWidth;
    private int bitmapHeight;
    private Rect srcRect;
    private Rect destRect;

    public CustomRefreshHeader(Context context) {
        super(context);
        init();
    }

    public CustomRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        bitmapPaint = new Paint();
        paint.setAntiAlias(true);
        waveHeight = ScreenUtils.dip2px(getContext(), 80) * 2;
        bitmapWidth = ScreenUtils.dip2px(getContext(), 60);
        bitmapHeight = ScreenUtils.dip2px(getContext(), 60);
        refresh01 = BitmapFactory.decodeResource(getResources(), R.drawable.refresh_01);
        refresh02 = BitmapFactory.decodeResource(getResources(), R.drawable.refresh_02);
        // Both frames are scaled to 60 dp squares, so the full-size source rect in onDraw covers
        // the whole bitmap.
        refresh01 = Bitmap.createScaledBitmap(refresh01, bitmapWidth, bitmapHeight, false);
        refresh02 = Bitmap.createScaledBitmap(refresh02, bitmapWidth, bitmapHeight, false);
        currentBitmap = refresh01;
        // Bound to the main looper so that the Timer's background thread can ask for redraws,
        // which must run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void setWaveHeight(int waveHeight) {
        this.waveHeight = waveHeight;
    }

    public int getWaveHeight() {
        return waveHeight;
    }

    public int getDefaultWaveHeight() {
        return DefaultWaveHeight;
    }

    public void setDefaultWaveHeight(int defaultWaveHeight) {
        DefaultWaveHeight = defaultWaveHeight;
    }

    public int getDefaultHeadHeight() {
        return DefaultHeadHeight;
    }

    public void setDefaultHeadHeight(int defaultHeadHeight) {
        DefaultHeadHeight = defaultHeadHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt on every draw because the wave depth changes as the user drags.
        path.reset();
        paint.setColor(color);
        path.lineTo(0, 0);
        // The control point sits at twice waveHeight, and a quadratic curve reaches half its
        // control height at its midpoint. The filled wave's lowest point is therefore exactly
        // waveHeight, for example 200 px when waveHeight is 200.
        path.quadTo(getMeasuredWidth() / 2, waveHeight * 2, getMeasuredWidth(), 0);
        canvas.drawPath(path, paint);
        // Centers the icon: with a width of 1080 and a bitmap width of 120, left is 540 - 60 =
        // 480.
        int leftTop = getMeasuredWidth() / 2 - bitmapWidth / 2;
        int topTop = getMeasuredHeight() / 2 - bitmapHeight / 2;
        srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        destRect = new Rect(leftTop, topTop, leftTop + bitmapWidth, topTop + bitmapHeight);
        canvas.drawBitmap(currentBitmap, srcRect, destRect, bitmapPaint);
    }

    @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {
        // Caps the wave depth at the header height; with headerHeight 200, an offset of 250 gives
        // 200 and an offset of 150 gives 150.
        setWaveHeight(offset > headerHeight ? headerHeight : offset);
        invalidate();
    }

    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
        Log.d(TAG, "onInitialized height:".concat(height + "").concat("extendHeight").concat(extendHeight + ""));
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        Log.d(TAG, "onStartAnimator height:".concat(height + "").concat("extendHeight").concat(extendHeight + ""));
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only ReleaseToRefresh starts the frame animation; Refreshing leaves it running, and the
        // other handled states stop it and reset the flag to idle.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                Log.d(TAG, "下拉开始刷新");
                // a pull let go of before refreshing stops the frames too
                bitmapFlag = 0;
                cancelTaskTimer();
                break;
            case Refreshing:
                Log.d(TAG, "正在刷新");
                break;
            case ReleaseToRefresh:
                Log.d(TAG, "释放立即刷新");
                // The flag is set before the timer starts, so the first tick has a frame to show.
                bitmapFlag = 1;
                startTaskTimer();
                break;
            case RefreshFinish:
                Log.d(TAG, "刷新结束");
                bitmapFlag = 0;
                cancelTaskTimer();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTaskTimer();
    }

    private void startTaskTimer() {
        // a previous timer would otherwise be lost and keep running
        cancelTaskTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick shows a frame and sets the flag to the other one: flag 1 shows
                // refresh01 and moves to 2, and flag 2 shows refresh02 and moves back to 1. At 100
                // ms per tick, a full cycle takes 200 ms.
                switch (bitmapFlag) {
                    case 1:
                        bitmapFlag = 2;
                        currentBitmap = refresh01;
                        // invalidate is posted because this runs on the Timer thread, not on the
                        // UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        });
                        break;
                    case 2:
                        bitmapFlag = 1;
                        currentBitmap = refresh02;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        });
                        break;
                }
            }
        };
        mTimer = new Timer();
        // No initial delay, so the first frame swap happens as soon as the release state is
        // reached.
        mTimer.schedule(mTimerTask, 0, 100);
    }

    /**
     * Can be called repeatedly or before any start; the null checks and reset fields make extra
     * calls do nothing.
     */
    private void cancelTaskTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
        }
        mTimerTask = null;
        mTimer = null;
    }
}
