/*
 * Adapter over Logistics items for the item_logistics layout. convert binds nothing, so every row
 * shows the layout exactly as inflated.
 */
package com.weltelor.android.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.Logistics;

public class LogisticsAdapter extends BaseQuickAdapter<Logistics,
        LogisticsAdapter.LogisticsHolder> {

    public LogisticsAdapter() {
        super(R.layout.item_logistics);
    }

    @Override
    protected void convert(LogisticsHolder helper, Logistics item) {

    }

    /**
     * Holds no view references and only satisfies the adapter's holder type parameter.
     */
    public static class LogisticsHolder extends BaseViewHolder {

        public LogisticsHolder(View view) {
            super(view);
        }
    }
}
