/*
 * Stores a height for each page position through calculate. onMeasure forces the current page's
 * stored height exactly, and each page change requests a layout so the new page's height is
 * applied. A page without a stored height uses the parent's spec.
 */
package com.weltelor.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;

/**
 * A ViewPager as high as its current page, whose height is given per page through calculate.
 */
public class WrapContentViewPager extends ViewPager {

    private SparseIntArray mHeights = new SparseIntArray();

    public WrapContentViewPager(Context context) {
        this(context, null);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    public void calculate(int position, int height) {
        mHeights.put(position, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // -1 means no height is stored. A stored 0 is applied and collapses the pager.
        int height = mHeights.get(getCurrentItem(), -1);
        if (height >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
