/*
 * Builds every page up front: one GridView per page of the data adapter, each with its column
 * count and its own slice adapter. A PagerAdapter then adds and removes those same views. Item
 * clicks are passed back to the data adapter together with the page they came from. When the
 * height is not exact, onMeasure measures the attached pages without a height limit and fixes the
 * pager's height to the tallest of them.
 */
package com.weltelor.android.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.weltelor.android.ui.adapter.GridViewPagerDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager whose pages are GridViews, one per slice of a GridViewPagerDataAdapter. Unless its
 * height is fixed, it takes the height of its tallest page.
 */
public class GridViewPager extends ViewPager {

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setGridViewPagerDataAdapter(final GridViewPagerDataAdapter<T> dataAdapter) {
        final List<GridView> pages = new ArrayList<>();
        for (int i = 0; i < dataAdapter.getPageCount(); i++) {
            // Each listener keeps its own copy of the page index, so a click reports the page its
            // grid belongs to.
            final int currentPosition = i;
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(dataAdapter.getColumnsPerPage());
            gridView.setAdapter(dataAdapter.getGridViewAdapter(dataAdapter.getPageData(i), i));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dataAdapter.onItemClick(parent, view, position, id, currentPosition);
                }
            });
            pages.add(gridView);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key object returned by instantiateItem is the page view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are reused from the prebuilt list. destroyItem only detaches a page, so
                // the same GridView can be added again later.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An unspecified height lets each grid report its full content height. Only
                // children attached at the time are measured. For example, attached pages of 300
                // and 450 px make the pager 450 px high.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no attached child the height becomes exactly 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
