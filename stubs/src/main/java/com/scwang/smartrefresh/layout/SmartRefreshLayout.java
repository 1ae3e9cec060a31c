// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): wraps one content view;
// pulling the content down past the header's height (or autoRefresh) refreshes, pulling it up past
// the footer's height loads more. The header and footer are told each RefreshState change.
// A child View that implements RefreshHeader (or RefreshFooter) in XML becomes the header (footer).
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Drags here come only from raw touch events, through onInterceptTouchEvent and onTouchEvent; the
 * library's SmartRefreshLayout also takes part in nested scrolling as both parent and child.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {

    private static final float DRAG_RATE = 0.5f;

    private RefreshHeader header;
    private RefreshFooter footer;
    private int headerHeight;
    private int footerHeight;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private RefreshState state = RefreshState.None;

    /** Offset of the content: above 0 pulled down, below 0 pulled up. */
    private int spinner;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean draggingDown;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRefreshHeader(new ClassicsHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && child != header.getView()) {
                removeView(header.getView());
                adoptHeader((RefreshHeader) child);
                i = -1;
            } else if (child instanceof RefreshFooter && child != footer.getView()) {
                removeView(footer.getView());
                footer = (RefreshFooter) child;
                footerHeight = heightOf(child, 60);
                i = -1;
            }
        }
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        View view = newHeader.getView();
        int height = heightOf(view, 100);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        adoptHeader(newHeader);
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        View view = newFooter.getView();
        footerHeight = heightOf(view, 60);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        footer = newFooter;
        return this;
    }

    private void adoptHeader(RefreshHeader newHeader) {
        header = newHeader;
        headerHeight = heightOf(newHeader.getView(), 100);
        newHeader.onInitialized(this, headerHeight, headerHeight);
    }

    /** The view's own layout height when it has a fixed one, else defaultDp. */
    private int heightOf(View view, int defaultDp) {
        LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            return params.height;
        }
        return (int) (defaultDp * getResources().getDisplayMetrics().density);
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /**
     * Starts a refresh as if the content had been pulled down and released; false when refresh is
     * switched off or the layout is busy.
     */
    public boolean autoRefresh() {
        if (!enableRefresh || state != RefreshState.None) {
            return false;
        }
        setState(RefreshState.PullDownToRefresh);
        setState(RefreshState.ReleaseToRefresh);
        startRefresh();
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            int delay = header.onFinish(this, true);
            setState(RefreshState.RefreshFinish);
            Runnable end = new Runnable() {
                @Override
                public void run() {
                    if (state == RefreshState.RefreshFinish) {
                        setState(RefreshState.None);
                        animateSpinner(0);
                    }
                }
            };
            if (delay > 0) {
                postDelayed(end, delay);
            } else {
                end.run();
            }
        }
        return this;
    }

    /**
     * The stub leaves LoadFinish for None at once, so the footer's finished text is replaced
     * immediately. The library's layout first asks the footer how long to show the finished state
     * and waits that long.
     */
    public SmartRefreshLayout finishLoadmore() {
        if (state == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            setState(RefreshState.None);
            animateSpinner(0);
        }
        return this;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        header.onStartAnimator(this, headerHeight, headerHeight);
        animateSpinner(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        setState(RefreshState.Loading);
        animateSpinner(-footerHeight);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        header.onStateChanged(this, oldState, newState);
        footer.onStateChanged(this, oldState, newState);
    }

    // ---- moving the content

    private void moveSpinner(int offset) {
        spinner = offset;
        applySpinner();
    }

    private void applySpinner() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(spinner);
        }
    }

    private void animateSpinner(int to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, to);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
                if (spinner > 0) {
                    header.onReleasing(spinner / (float) headerHeight, spinner, headerHeight, headerHeight);
                }
            }
        });
        animator.start();
    }

    // ---- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(event);
                } else {
                    onDrag((int) ((event.getY() - downY) * DRAG_RATE));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startDragIfPulled(MotionEvent event) {
        float dy = event.getY() - downY;
        if (state != RefreshState.None || Math.abs(dy) < touchSlop
                || Math.abs(dy) < Math.abs(event.getX() - downX)) {
            return;
        }
        View content = getContent();
        if (dy > 0 && enableRefresh && (content == null || !canScroll(content, -1, downX, downY))) {
            draggingDown = true;
        } else if (dy < 0 && enableLoadmore && (content == null || !canScroll(content, 1, downX, downY))) {
            draggingDown = false;
        } else {
            return;
        }
        dragging = true;
        downY = event.getY();
        if (animator != null) {
            animator.cancel();
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onDrag(int offset) {
        if (draggingDown) {
            offset = Math.max(0, Math.min(offset, headerHeight * 2));
            moveSpinner(offset);
            header.onPullingDown(offset / (float) headerHeight, offset, headerHeight, headerHeight);
            setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            offset = Math.max(-footerHeight * 2, Math.min(offset, 0));
            // Only the header hears pull progress in this stub, so the footer learns nothing but
            // state changes; the library also reports the pull-up offset and percent to the
            // footer.
            moveSpinner(offset);
            setState(-offset >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void onRelease() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadmore();
        } else {
            setState(RefreshState.None);
            animateSpinner(0);
        }
    }

    /** Whether view, or a view under the point (x, y) of the parent's coordinates, can scroll. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x - view.getLeft() - view.getTranslationX() + view.getScrollX();
            float localY = y - view.getTop() - view.getTranslationY() + view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScroll(child, direction, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- measure and layout

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header.getView() && child != footer.getView()) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        View content = getContent();
        int contentWidth = 0;
        int contentHeight = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            contentWidth = content.getMeasuredWidth();
            contentHeight = content.getMeasuredHeight();
        }
        header.getView().measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        footer.getView().measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        View content = getContent();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        header.getView().layout(left, top - headerHeight, right, top);
        footer.getView().layout(left, bottom, right, bottom + footerHeight);
        applySpinner();
    }
}
