/*
 * Draws a row of dot images that follows the pages of a ViewPager. setViewPager reads the page
 * count and builds one dot per page. It then registers a page listener that clears all dots and
 * highlights the selected one. The dot size comes from this layout's measured height at the moment
 * setViewPager is called. resetView jumps the pager back to its first page and highlights the
 * first dot.
 */
package com.weltelor.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltelor.android.R;

/**
 * 用于滚动图片情况下的页面指示图
 */
public class IndicatorLayout extends LinearLayout {

    private Context mContext;
    private ViewPager mViewPager;
    private int indicatorNumber = 0;                     //指示器数量
    /**
     * Index 0 is the normal dot and index 1 is the highlighted dot.
     */
    private int[] drawables = new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused};
    private int measuredHeight;

    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        mContext = context;
    }

    private void init() {
        // Each dot is a square with the measured height as its side and one fifth of it as
        // padding; a 50 px tall layout gives 50 x 50 dots with 10 px padding.
        measuredHeight = getMeasuredHeight();
        // Clearing first means a second setViewPager call rebuilds the dots instead of appending
        // more.
        removeAllViews();
        for (int i = 0; i < indicatorNumber; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(measuredHeight, measuredHeight));
            imageView.setPadding(measuredHeight / 5, measuredHeight / 5, measuredHeight / 5, measuredHeight / 5);
            imageView.setImageResource(drawables[0]);
            addView(imageView);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        // The adapter must already be set. The page count is read once, so later adapter changes
        // do not add or remove dots.
        indicatorNumber = mViewPager.getAdapter().getCount();
        init();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset first, so exactly one dot ends up highlighted, the one at the
                // selected position.
                for (int i = 0; i < indicatorNumber; i++) {
                    ((ImageView) getChildAt(i)).setImageResource(drawables[0]);
                }
                ((ImageView) getChildAt(position)).setImageResource(drawables[1]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Shows the pager's current page right away; skipped when there are no pages, so there is
        // no child to fetch.
        if (indicatorNumber > 0) {
            ((ImageView) getChildAt(mViewPager.getCurrentItem())).setImageResource(drawables[1]);
        }
    }

    /**
     * 界面重置
     */
    public void resetView() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
        // The first dot is set to normal and then to highlighted, which leaves only index 0
        // highlighted after the loop.
        for (int i = 0; i < indicatorNumber; i++) {
            ((ImageView) getChildAt(i)).setImageResource(drawables[0]);
            if (i == 0) {
                ((ImageView) getChildAt(i)).setImageResource(drawables[1]);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
