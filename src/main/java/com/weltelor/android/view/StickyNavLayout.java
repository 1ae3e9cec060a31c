package com.weltelor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * A vertical layout whose first child (the top view) scrolls away before the last child (the
 * content, e.g. a list) scrolls; the children between stay visible as the sticky nav. The content
 * is made as high as the layout less the nav, so once the top view is gone the nav sticks at the
 * top and the content fills the rest.
 * The listener hears isStick(true) while the layout rests at its top (top view fully shown, the
 * content's list at its start) and isStick(false) once it has scrolled, and the share of the top
 * view scrolled away as scrollPercent.
 */
public class StickyNavLayout extends LinearLayout {

    public interface onStickStateChangeListener {
        void isStick(boolean isStick);

        void scrollPercent(float percent);
    }

    private onStickStateChangeListener mListener;
    private OverScroller mScroller;
    private int mTouchSlop;
    private int mTopViewHeight;
    private boolean isStick = true;
    private float mLastY;
    private boolean isDragging;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStickStateChangeListener(onStickStateChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count < 2) {
            return;
        }
        int navHeight = 0;
        for (int i = 1; i < count - 1; i++) {
            navHeight += getChildAt(i).getMeasuredHeight();
        }
        View content = getChildAt(count - 1);
        content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - navHeight), MeasureSpec.EXACTLY));
        mTopViewHeight = getChildAt(0).getMeasuredHeight();
    }

    // Nested scrolling from the content's list: the top view goes first when scrolling up and
    // comes back last when scrolling down.

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean hideTop = dy > 0 && getScrollY() < mTopViewHeight;
        boolean showTop = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideTop || showTop) {
            int before = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if ((velocityY > 0 && getScrollY() < mTopViewHeight)
                || (velocityY < 0 && getScrollY() > 0 && !target.canScrollVertically(-1))) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    // Drags that start on the top view or the nav move the layout itself.

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                isDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                boolean onTop = mLastY + getScrollY() < getHeight() - getChildAt(getChildCount() - 1).getMeasuredHeight() + mTopViewHeight;
                if (Math.abs(dy) > mTouchSlop && onTop && (dy < 0 ? getScrollY() < mTopViewHeight : getScrollY() > 0)) {
                    isDragging = true;
                    mLastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                if (!isDragging && Math.abs(dy) > mTouchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    scrollBy(0, (int) -dy);
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getScrollY() > 0 : getScrollY() < mTopViewHeight;
    }

    private void fling(int velocityY) {
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mTopViewHeight);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        y = Math.max(0, Math.min(y, mTopViewHeight));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        if (mListener != null) {
            boolean stick = getScrollY() == 0;
            if (stick != isStick) {
                isStick = stick;
                mListener.isStick(stick);
            }
            mListener.scrollPercent(mTopViewHeight == 0 ? 0 : (float) getScrollY() / mTopViewHeight);
        }
    }
}
