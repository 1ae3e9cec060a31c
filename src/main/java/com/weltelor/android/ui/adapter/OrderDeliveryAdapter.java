/*
 * Shows each doll in a delivery order as a row with its image, its name and its quantity written
 * after an X. The holder resolves the three views once per created row, and convert fills them on
 * every bind.
 */
package com.weltelor.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.Doll;
import com.weltelor.android.hepler.GlideLoader;

public class OrderDeliveryAdapter extends BaseQuickAdapter<Doll,
        OrderDeliveryAdapter.OrderDeliveryHolder> {

    /**
     * Context passed to GlideLoader for loading the toy image.
     */
    private Context mContext;

    public OrderDeliveryAdapter(Context context) {
        super(R.layout.item_order_delivery);
        mContext = context;
    }

    @Override
    protected void convert(OrderDeliveryHolder helper, Doll item) {
        GlideLoader.displayImage(mContext,
                helper.mDollImage, item.getToy_img(), R.drawable.wawa_holder);
        // The quantity is concatenated as text, so a toy_num of 2 displays as X2.
        helper.mDollNum.setText("X" + item.getToy_num());
        helper.mDollName.setText(item.getToy_name());
    }

    public static class OrderDeliveryHolder extends BaseViewHolder {
        public ImageView mDollImage;
        public TextView mDollName;
        public TextView mDollNum;

        public OrderDeliveryHolder(View view) {
            super(view);
            mDollImage = (ImageView) view.findViewById(R.id.delivery_doll_image);
            mDollName = (TextView) view.findViewById(R.id.delivery_doll_name);
            mDollNum = (TextView) view.findViewById(R.id.delivery_doll_num);
        }
    }
}
