/*
 * Renders delivery orders as rows with a toy image, order number, item count, time and a status
 * badge. The numeric status picks the badge text, its background colour and whether the logistics
 * link is shown. Taps on that link go out through BaseQuickAdapter's child-click listener, which
 * the owning screen supplies.
 */
package com.weltelor.android.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.Order;
import com.weltelor.android.hepler.GlideLoader;

public class AppliedDeliveryAdapter extends BaseQuickAdapter<Order, AppliedDeliveryAdapter.AppliedDeliveryHolder> {

    /**
     * Held for the adapter's lifetime and used for image loading and colour lookup on every bind.
     */
    private Context mContext;

    public AppliedDeliveryAdapter(Context mContext) {
        super(R.layout.item_applied_delivery);
        this.mContext = mContext;
    }

    @Override
    protected void convert(AppliedDeliveryHolder helper, Order item) {
        GlideLoader.displayImage(mContext, helper.mDollImage, item.getToy_img(), R.drawable.wawa_holder);
        helper.addOnClickListener(R.id.delivery_check_logistical);
        // Status 1 hides the logistics link, while 2 and 3 show it. Only 3 uses R.color.white_46
        // for the badge background. Any other value sets none of the badge text, colour or link
        // visibility.
        switch (item.getStatus()){
            case 1 :
                helper.mOrderStatus.setText("备货中");
                helper.mOrderStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                helper.mCheckLogisticalView.setVisibility(View.GONE);
                break;
            case 2 :
                helper.mOrderStatus.setText("已发货");
                helper.mOrderStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                helper.mCheckLogisticalView.setVisibility(View.VISIBLE);
                break;
            case 3 :
                helper.mOrderStatus.setText("已签收");
                helper.mOrderStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white_46));
                helper.mCheckLogisticalView.setVisibility(View.VISIBLE);
                break;
        }
        GlideLoader.displayImage(mContext, helper.mDollImage, item.getToy_img(), R.drawable.wawa_holder);
        // The order id and toy count are joined to fixed text as they are, with no formatting. For
        // example, a toy_num of 3 shows as "3" followed by the unit character.
        helper.mOrderId.setText("订单编号：" + item.getOrder_id());
        helper.mDollCounts.setText(item.getToy_num() + "件");
        helper.mOrderTime.setText(item.getOrder_time());
    }

    public static class AppliedDeliveryHolder extends BaseViewHolder{
        public ImageView mDollImage;
        public TextView mDollCounts;
        public TextView mOrderId;
        public TextView mOrderTime;
        public TextView mOrderStatus;
        public TextView mCheckLogisticalView;

        public AppliedDeliveryHolder(View view) {
            super(view);
            mCheckLogisticalView = view.findViewById(R.id.delivery_check_logistical);
            mDollImage = view.findViewById(R.id.delivery_doll_image);
            mDollCounts = view.findViewById(R.id.doll_counts);
            mOrderId = view.findViewById(R.id.delivery_order_id);
            mOrderTime = view.findViewById(R.id.delivery_order_time);
            mOrderStatus = view.findViewById(R.id.delivery_order_status);
        }
    }
}
