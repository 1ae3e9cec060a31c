/*
 * Binds each DollPlay to a grid cell that shows the toy image, its cost with a coin suffix and a
 * status badge. The holder's constructor sets the cell size once per created view, based on screen
 * width. convert then fills the same views on every bind, so each styling call runs again for each
 * row.
 */
package com.weltelor.android.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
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
import com.weltelor.android.view.MagicTextView;

public class HotDollPlayAdapter extends BaseQuickAdapter<DollPlay,
        HotDollPlayAdapter.HotDollPlayHolder> {

    /**
     * Context used by GlideLoader and to resolve the badge drawables in convert.
     */
    private Context mContext;

    public HotDollPlayAdapter(Context context) {
        super(R.layout.item_hot_doll_play);
        mContext = context;
    }

    @Override
    protected void convert(HotDollPlayHolder helper, DollPlay item) {
        GlideLoader.displayImage(mContext, helper.mDollImageView,
                item.getToy_img(), R.drawable.wawa_holder);
        helper.mMoneyMagicView.setText(item.getCost() + "金币");
        helper.mMoneyMagicView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The MagicTextView style and shadow are applied on every bind rather than once in the
        // holder, so a recycled cell gets them again.
        helper.mMoneyMagicView.setStyle("#000000", "#FFFFFF",
                "#FFFFFF", 3, 15);
        helper.mMoneyMagicView.setShadowLayer(2, 0, 2, "#000000");
        // Status 0 shows the idle text on the green badge and 1 shows the in-use text on the
        // orange-red badge. Any other value sets neither, so the label keeps whatever the recycled
        // view last showed.
        switch (item.getStatus()) {
            case 0:
                helper.mDollStatusView.setText("空闲中");
                helper.mDollStatusView.setBackground(ContextCompat.getDrawable(
                        mContext, R.drawable.normal_round_green_bg));
                break;
            case 1:
                helper.mDollStatusView.setText("使用中");
                helper.mDollStatusView.setBackground(ContextCompat.getDrawable(
                        mContext, R.drawable.normal_round_orange_red_bg));
                break;
            default:
                break;
        }
    }

    /**
     * BaseQuickAdapter creates this holder reflectively from the adapter's second type argument,
     * so it stays a public static class with a View constructor.
     */
    public static class HotDollPlayHolder extends BaseViewHolder {
        public MagicTextView mMoneyMagicView;
        public ImageView mDollImageView;
        public TextView mDollStatusView;

        public HotDollPlayHolder(View view) {
            super(view);
            mMoneyMagicView = (MagicTextView) view.findViewById(R.id.money_magic_text);
            mDollImageView = (ImageView) view.findViewById(R.id.doll_image_view);
            mDollStatusView = (TextView) view.findViewById(R.id.doll_status_text);
            // Relies on the item view already having layout params from inflation into its parent.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Width subtracts 96 dp and height subtracts 60 dp from the screen width, and each
            // result is divided by three. For a 1080-pixel screen where dip2px gives 288 and 180,
            // the cell is 264 by 300 pixels.
            params.width = (ScreenUtils.getScreenWidth(view.getContext())
                    - ScreenUtils.dip2px(view.getContext(), 96)) / 3;
            params.height = (ScreenUtils.getScreenWidth(view.getContext())
                    - ScreenUtils.dip2px(view.getContext(), 60)) / 3;
            view.setLayoutParams(params);
        }
    }
}
