/*
 * A ScrollView around a vertical LinearLayout of equal-height TextViews. setItems pads the rows
 * with OFFSET blank rows at each end, so the first and last items can reach the middle row.
 * onMeasure fixes the height at 2 * OFFSET + 1 rows. A finger lift or cancel starts
 * mScrollStopCheck, which samples scrollY every 50 ms until it stops changing. It then rounds to
 * the nearest row, scrolls there smoothly and passes that row to select, which recolours the rows
 * and notifies the listener.
 */
package com.weltelor.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll picker showing three rows; the middle row is the selected one. When a drag or fling
 * stops, the wheel snaps to the nearest row and reports it through OnWheelViewListener.
 */
public class WheelView extends ScrollView {

    /**
     * This is the number of blank rows at each end. The child index of item i is i + OFFSET.
     */
    private static final int OFFSET = 1;

    private LinearLayout mItemLayout;
    private List<String> mItems = new ArrayList<>();
    private int mItemHeight;
    private int mSelectedIndex;
    private OnWheelViewListener mOnWheelViewListener;

    private int mLastScrollY;
    private final Runnable mScrollStopCheck = new Runnable() {
        @Override
        public void run() {
            // While a fling is still moving, scrollY differs from the last sample, so the check
            // runs again 50 ms later.
            if (mLastScrollY != getScrollY()) {
                mLastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            // For example, with 120 px rows a scrollY of 190 gives 1.58, which rounds to 2. The
            // wheel scrolls to 240, showing children 2 to 4, and child 3 in the middle is item 2.
            int index = Math.round((float) getScrollY() / mItemHeight);
            smoothScrollTo(0, index * mItemHeight);
            select(index);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // Rows are 40 dp high.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mItemLayout);
    }

    /**
     * Replaces the rows and goes back to the first one, without reporting a selection.
     */
    public void setItems(List<String> items) {
        // The caller's list is copied, so later changes to it do not reach the wheel.
        mItems = new ArrayList<>(items);
        mItemLayout.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            mItemLayout.addView(createItemView(""));
        }
        for (String item : mItems) {
            mItemLayout.addView(createItemView(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            mItemLayout.addView(createItemView(""));
        }
        // The selection is reset directly rather than through select, so no listener call happens.
        mSelectedIndex = 0;
        scrollTo(0, 0);
        refreshItemColor();
    }

    public String getSelectedItem() {
        // With no items there is nothing to return but an empty string.
        return mSelectedIndex < mItems.size() ? mItems.get(mSelectedIndex) : "";
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.mOnWheelViewListener = onWheelViewListener;
    }

    private TextView createItemView(String text) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setSingleLine(true);
        textView.setText(text);
        return textView;
    }

    private void select(int index) {
        // The index is clamped to the item range. An empty list clamps to 0 and then returns.
        // Re-selecting the current row returns early, so the listener hears only changes.
        index = Math.max(0, Math.min(index, mItems.size() - 1));
        if (mItems.isEmpty() || index == mSelectedIndex) {
            return;
        }
        mSelectedIndex = index;
        refreshItemColor();
        if (mOnWheelViewListener != null) {
            mOnWheelViewListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    private void refreshItemColor() {
        // Only the child at mSelectedIndex + OFFSET, the middle row, gets the dark colour.
        for (int i = 0; i < mItemLayout.getChildCount(); i++) {
            ((TextView) mItemLayout.getChildAt(i)).setTextColor(
                    i == mSelectedIndex + OFFSET ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored in favour of exactly three row heights.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A start value of -1 makes the first check see a change, so it samples again before
            // snapping.
            mLastScrollY = -1;
            // Any pending check is dropped first, so repeated lifts keep only one check queued.
            removeCallbacks(mScrollStopCheck);
            postDelayed(mScrollStopCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
