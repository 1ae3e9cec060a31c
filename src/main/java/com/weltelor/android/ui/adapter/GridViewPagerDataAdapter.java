package com.weltelor.android.ui.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Splits the data into pages of rowsPerPage x columnsPerPage items for GridViewPager; each page
 * gets the adapter that getGridViewAdapter returns for its slice.
 */
public abstract class GridViewPagerDataAdapter<T> {

    private List<T> mData;
    private int mRowsPerPage;
    private int mColumnsPerPage;

    public GridViewPagerDataAdapter(List<T> data, int rowsPerPage, int columnsPerPage) {
        this.mData = data;
        this.mRowsPerPage = rowsPerPage;
        this.mColumnsPerPage = columnsPerPage;
    }

    public abstract BaseAdapter getGridViewAdapter(List<T> currentList, int currentPosition);

    public abstract void onItemClick(AdapterView<?> parent, View view, int innerPosition, long itemId, int currentPosition);

    public int getColumnsPerPage() {
        return mColumnsPerPage;
    }

    public int getPageCount() {
        int pageSize = mRowsPerPage * mColumnsPerPage;
        return (mData.size() + pageSize - 1) / pageSize;
    }

    /**
     * The items of page `page`; the last page may hold fewer.
     */
    public List<T> getPageData(int page) {
        int pageSize = mRowsPerPage * mColumnsPerPage;
        return mData.subList(page * pageSize, Math.min((page + 1) * pageSize, mData.size()));
    }
}
