/*
 * A SmartRefreshLayout header that fills its area with the primary colour and draws one of three
 * frame bitmaps centred along its top edge. onStateChanged drives it. Releasing past the threshold
 * starts a Timer that flips between the second and third frames every 200 ms. Returning to rest,
 * or finishing the refresh, stops the timer and shows the first frame again. The timer thread
 * updates mBitmapFlag and mCurrentBitmap, then posts invalidate() through the handler so that
 * onDraw repaints on the UI thread.
 */
package com.weltelor.android.view.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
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

public class RandomRefreshHeader extends LinearLayout implements RefreshHeader {

    /**
     * All three frames are scaled once, in init, to the same size, so one source rect fits each of
     * them; mCurrentBitmap is the frame onDraw paints and starts as the first one.
     */
    private Bitmap mRefresh1,
            mRefresh2,
            mRefresh3,
            mCurrentBitmap;

    private int mBitmapWidth, mBitmapHeight;
    private int mWidth, mHeight;

    private Paint mBitmapPaint,mBgPaint;
    private Rect mSrcRect, mDestRect;
    /**
     * 0 means stopped. 1 means the next timer tick shows the second frame, and 2 means it shows
     * the third; each tick flips the flag between these two.
     */
    private int mBitmapFlag;
    /**
     * Built when the view is constructed, so it is bound to that thread's Looper; the timer thread
     * posts invalidate() through it so the redraw runs on that thread.
     */
    private Handler handler = new Handler();
    private Timer mTimer;
    private TimerTask mTimerTask;

    public RandomRefreshHeader(Context context) {
        super(context);
        init();
    }

    public RandomRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RandomRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.d("RandomRefreshHeader", "init()");
        mBitmapPaint = new Paint();
        mBgPaint = new Paint();
        mBgPaint.setColor(getResources().getColor(R.color.colorPrimary));

        // Frame height is 80 dp in pixels and width is 5/4 of it; for example, at a density of 2
        // this gives 160 px high and 200 px wide.
        mBitmapHeight = ScreenUtils.dip2px(getContext(), 80f);
        mBitmapWidth = mBitmapHeight * 5 / 4;

        // Scaling with filter set to false samples pixels without smoothing; decoding and scaling
        // happen once here rather than on each draw.
        mRefresh1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading_new_1), mBitmapWidth, mBitmapHeight, false);
        mRefresh2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading_new_2), mBitmapWidth, mBitmapHeight, false);
        mRefresh3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading_new_3), mBitmapWidth, mBitmapHeight, false);

        mCurrentBitmap = mRefresh1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("RandomRefreshHeader", "onDraw()");

        // The source rect covers the whole scaled frame, because each frame was scaled to exactly
        // mBitmapWidth by mBitmapHeight.
        mSrcRect = new Rect(0,0,mBitmapWidth,mBitmapHeight);

        // Centres the frame horizontally and keeps it at the top; for example, a 1080 px wide
        // header with a 200 px frame gives deltaX = 540 - 100 = 440, so the frame spans 440 to
        // 640.
        int deltaX = getMeasuredWidth() / 2 - mBitmapWidth / 2;
        mDestRect = new Rect(deltaX, 0, mBitmapWidth + deltaX, mBitmapHeight);

        // The background is painted over the whole canvas with DARKEN blending, and the xfermode
        // is cleared again before the bitmap is drawn.
        mBgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        canvas.drawPaint(mBgPaint);
        mBgPaint.setXfermode(null);
        canvas.drawBitmap(mCurrentBitmap, mSrcRect, mDestRect, mBitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("RandomRefreshHeader", "onMeasure()");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("RandomRefreshHeader", "onSizeChanged()");
        mWidth = w;
        mHeight = h;
    }

    @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {
    }

    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {
    }

    @NonNull
    @Override
    public View getView() {
        // The layout places this view directly as the header.
        return this; //真实的视图就是自己,不能返回null
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;//指定为平移，不能null
    }


    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }


    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            // Both resting and pulling states reset the flag and stop the timer, so any running
            // frame cycle ends.
            case None:
            case PullDownToRefresh:
                Log.d("RandomRefreshHeader", "下拉开始刷新");
                // a pull let go of before refreshing stops the frames too
                mBitmapFlag = 0;
                cancelTaskTimer();
                break;
            case Refreshing:
                // Nothing changes here, so the timer started on ReleaseToRefresh keeps cycling
                // frames for the whole refresh.
                Log.d("RandomRefreshHeader", "正在刷新");
                break;
            case ReleaseToRefresh:
                Log.d("RandomRefreshHeader", "释放立即刷新");
                // Setting the flag to 1 before starting means the first tick, which runs at once,
                // shows the second frame.
                mBitmapFlag = 1;
                startTaskTimer();
                break;
            case RefreshFinish:
                Log.d("RandomRefreshHeader", "刷新结束");
                // The reset to the first frame is posted to the handler's thread together with the
                // redraw that shows it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentBitmap = mRefresh1;
                        invalidate();
                    }
                });

                mBitmapFlag = 0;
                cancelTaskTimer();
                break;
        }
    }

    //刷新动画开始
    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
    }

    //刷新动画结束
    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer thread once the view leaves the window, so it no longer posts redraws
        // for a detached view.
        cancelTaskTimer();
    }

    private void startTaskTimer() {
        // Cancelling first means a repeated ReleaseToRefresh replaces the old timer instead of
        // running two at once.
        cancelTaskTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("RandomRefreshHeader", "task run");
                // With the flag starting at 1, ticks show frames 2, 3, 2, 3 and so on; a flag of 0
                // matches no case, so a tick leaves the frame unchanged.
                switch (mBitmapFlag) {
                    case 1:
                        mBitmapFlag = 2;
                        mCurrentBitmap = mRefresh2;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        });
                        break;
                    case 2:
                        mBitmapFlag = 1;
                        mCurrentBitmap = mRefresh3;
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
        // No initial delay and a 200 ms period give about five frame changes per second.
        mTimer.schedule(mTimerTask, 0, 200);
    }

    private void cancelTaskTimer() {
        // A cancelled java.util.Timer cannot schedule again, so both references are nulled and
        // startTaskTimer always builds a fresh Timer and task.
        if (mTimerTask != null) mTimerTask.cancel();
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
        }
        mTimerTask = null;
        mTimer = null;
    }
}
