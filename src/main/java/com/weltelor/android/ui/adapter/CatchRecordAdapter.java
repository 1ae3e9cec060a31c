/*
 * Builds a two-level list: each CatchRecord row holds its own vertical RecyclerView, which lists
 * that record's dolls through an ItemCatchRecordAdapter. Every bind gives the inner list a new
 * layout manager and a new inner adapter filled from getDolls().
 */
package com.weltelor.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.assist.DividerItemDecoration;
import com.weltelor.android.bean.CatchRecord;
import com.weltelor.android.bean.Doll;

import java.util.ArrayList;
import java.util.List;

public class CatchRecordAdapter extends BaseQuickAdapter<CatchRecord, CatchRecordAdapter.CatchRecordHolder> {

    private Context mContext;

    public CatchRecordAdapter(Context mContext) {
        super(R.layout.item_catch_record);
        this.mContext = mContext;
    }

    @Override
    protected void convert(CatchRecordHolder helper, CatchRecord item) {
        helper.mItemCatchRecordRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The inner list has no adapter only on a holder's first bind, so the divider decoration
        // is added once per holder. Without this check, each rebind of a recycled row would stack
        // another divider.
        if (helper.mItemCatchRecordRecyclerView.getAdapter() == null){
            DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.drawable.recycle_item_divider_1);
            helper.mItemCatchRecordRecyclerView.addItemDecoration(itemDecoration);
        }
        ItemCatchRecordAdapter itemCatchRecordAdapter = new ItemCatchRecordAdapter(mContext);
        helper.mItemCatchRecordRecyclerView.setAdapter(itemCatchRecordAdapter);
        itemCatchRecordAdapter.setNewData(item.getDolls());
    }

    /**
     * Returns a new list of 20 Doll objects built with the no-argument constructor, with nothing
     * else set.
     */
    private List<Doll> initData(){
        List<Doll> dolls = new ArrayList<>();
        for (int i = 0; i < 20; i++){
            Doll doll = new Doll();
            dolls.add(doll);
        }
        return dolls;
    }

    public static class CatchRecordHolder extends BaseViewHolder {

        public RecyclerView mItemCatchRecordRecyclerView;
        public CatchRecordHolder(View view) {
            super(view);
            mItemCatchRecordRecyclerView = view.findViewById(R.id.item_catch_record_recycler_view);
        }
    }
}
