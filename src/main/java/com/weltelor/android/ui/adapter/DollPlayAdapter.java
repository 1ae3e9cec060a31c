/*
 * Renders a grid of DollPlay entries, each showing a toy image, name, cost per play, a coloured
 * status and badges driven by a comma-separated tag string. The holder sizes every cell from the
 * screen width once, when it is created. Each cell is half the screen width minus a fixed margin,
 * and its height is 1.3 times that width. convert then only fills in content.
 */
package com.weltelor.android.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.DollPlay;
import com.weltelor.android.hepler.GlideLoader;
import com.weltelor.android.utils.ScreenUtils;

import java.util.Arrays;
import java.util.List;

public class DollPlayAdapter extends BaseQuickAdapter<DollPlay, DollPlayAdapter.DollPlayHolder> {

    private Context mContext;

    public DollPlayAdapter(Context mContext) {
        super(R.layout.item_doll_play);
        this.mContext = mContext;
    }

    @Override
    protected void convert(DollPlayHolder helper, DollPlay item) {
        GlideLoader.displayImage(mContext, helper.mDollImageView, item.getToy_img(), R.drawable.wawa_holder);
        helper.mDollNameView.setText(item.getToy_name());
        helper.mMoneyMagicView.setText(item.getCost() + "金币/次");
        // Only statuses 0 and 1 set the label, its colour and the dot image. Any other value sets
        // none of them.
        switch (item.getStatus()){
            case 0:
                helper.mDollStatusView.setText("空闲中");
                helper.mDollStatusView.setTextColor(ContextCompat.getColor(mContext, R.color.green_color));
                helper.mStatusPointView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.green_round_point));
                break;
            case 1:
                helper.mDollStatusView.setText("游戏中");
                helper.mDollStatusView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                helper.mStatusPointView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pink_round_point));
                break;
        }
        // getTags() must not return null, because split is called on it. Tags match only as exact
        // elements: "hot, new" splits into "hot" and " new", and the space keeps "new" from
        // matching. For example, "onsale,instead" shows the on-sale icon, hides hot and new, and
        // sets the tag image to min1.
        String[] s = item.getTags().split(",");
        List<String> list = Arrays.asList(s);
        if(list.contains("onsale")){
            helper.mOnSaleView.setVisibility(View.VISIBLE);
        } else{
            helper.mOnSaleView.setVisibility(View.GONE);
        }

        if(list.contains("hot")){
            helper.mHotView.setVisibility(View.VISIBLE);
        } else{
            helper.mHotView.setVisibility(View.GONE);
        }

        if(list.contains("new")){
            helper.mNewView.setVisibility(View.VISIBLE);
        } else{
            helper.mNewView.setVisibility(View.GONE);
        }

        // One image stands for the combined tags, chosen in this order. instead with real gives
        // min4, instead with realauth but no real gives min3, and instead alone gives min1. real
        // without instead gives min2, realauth alone gives min5, and none of them hides the view.
        // Because real is tested first, "instead,real,realauth" gives min4.
        if(list.contains("instead")){
            helper.mTagsView.setVisibility(View.VISIBLE);
            if(list.contains("real")){
                helper.mTagsView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.min4));
            } else if(list.contains("realauth")){
                helper.mTagsView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.min3));
            } else{
                helper.mTagsView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.min1));
            }
        } else if(list.contains("real")){
            helper.mTagsView.setVisibility(View.VISIBLE);
            helper.mTagsView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.min2));
        } else if(list.contains("realauth")){
            helper.mTagsView.setVisibility(View.VISIBLE);
            helper.mTagsView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.min5));
        } else {
            helper.mTagsView.setVisibility(View.GONE);
        }
    }

    public static class DollPlayHolder extends BaseViewHolder{
        public TextView mDollNameView;
        public TextView mMoneyMagicView;
        public TextView mDollStatusView;
        public ImageView mDollImageView;
        public ImageView mStatusPointView;
        public ImageView mOnSaleView;
        public ImageView mTagsView;
        public ImageView mHotView;
        public ImageView mNewView;
        public DollPlayHolder(View view) {
            super(view);
            mDollNameView = view.findViewById(R.id.doll_name_text);
            mMoneyMagicView = view.findViewById(R.id.money_magic_text);
            mDollStatusView = view.findViewById(R.id.doll_status_text);
            mDollImageView = view.findViewById(R.id.doll_image_view);
            mStatusPointView = view.findViewById(R.id.doll_status_point);
            mOnSaleView = view.findViewById(R.id.doll_on_sale);
            mTagsView = view.findViewById(R.id.doll_tags);
            mHotView = view.findViewById(R.id.doll_hot);
            mNewView = view.findViewById(R.id.doll_new);

            // This sizing runs once per created holder, not on each bind. With a screen width of
            // 1080 and dip2px returning 108, width is (1080 - 108) / 2 = 486. The cell height is
            // then (int)(486 * 1.3) = 631, and the image height is 486.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int width = (ScreenUtils.getScreenWidth(view.getContext()) - ScreenUtils.dip2px(view.getContext(), 36)) / 2;
            layoutParams.height = (int)(width * 1.3);
            view.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParamsImage = mDollImageView.getLayoutParams();
            layoutParamsImage.height = width;
            mDollImageView.setLayoutParams(layoutParamsImage);
        }
    }
}
