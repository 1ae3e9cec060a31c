/*
 * Lists doll records, showing each toy's image, name and time plus a coloured result label chosen
 * from the record's source and success flag. Catch and guess records map the flag 0 or 1 to a
 * failure or success text. Redelivery records show one success text regardless of the flag. The
 * holder finds the views once, and convert recolours the label on each bind.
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
import com.weltelor.android.bean.Doll;
import com.weltelor.android.hepler.GlideLoader;

public class ItemCatchRecordAdapter extends BaseQuickAdapter<Doll,
        ItemCatchRecordAdapter.ItemCatchRecordHolder> {

    /**
     * Context used for image loading and to resolve the label colours.
     */
    private Context mContext;

    public ItemCatchRecordAdapter(Context context) {
        super(R.layout.item_catch_record_child);
        mContext = context;
    }

    @Override
    protected void convert(ItemCatchRecordHolder helper, Doll item) {
        GlideLoader.displayImage(mContext,
                helper.mDollImage, item.getToy_img(), R.drawable.wawa_holder);
        helper.mDollName.setText(item.getToy_name());
        helper.mCatchTime.setText(item.getCatch_time());
        // This is a switch on a String, so a null source throws NullPointerException. An unmatched
        // source leaves the label as the recycled view last showed it.
        switch (item.getSource()){
            case "catch":
                // For catches, 0 shows failure in white_46 and 1 shows success in pink_color. Any
                // other flag value changes nothing.
                switch (item.getIs_catch()){
                    case 0:
                        helper.mCatchStatus.setText("抓取失败");
                        helper.mCatchStatus.setTextColor(ContextCompat.getColor(mContext, R.color.white_46));
                        break;
                    case 1:
                        helper.mCatchStatus.setText("抓取成功");
                        helper.mCatchStatus.setTextColor(ContextCompat.getColor(mContext, R.color.pink_color));
                        break;
                    default:
                        break;
                }
                break;
            case "guess":
                // Guesses use the same flag meaning, but success is shown in green_color.
                switch (item.getIs_catch()){
                    case 0:
                        helper.mCatchStatus.setText("竞猜失败");
                        helper.mCatchStatus.setTextColor(ContextCompat.getColor(mContext, R.color.white_46));
                        break;
                    case 1:
                        helper.mCatchStatus.setText("竞猜成功");
                        helper.mCatchStatus.setTextColor(ContextCompat.getColor(mContext, R.color.green_color));
                        break;
                    default:
                        break;
                }
                break;
            // Redelivery never reads is_catch and always shows the same text in pay_red.
            case "redelivery":
                helper.mCatchStatus.setText("补发成功");
                helper.mCatchStatus.setTextColor(ContextCompat.getColor(mContext, R.color.pay_red));
                break;
            default:
                break;
        }
    }

    public static class ItemCatchRecordHolder extends BaseViewHolder {
        public ImageView mDollImage;
        public TextView mDollName;
        public TextView mCatchTime;
        public TextView mCatchStatus;

        public ItemCatchRecordHolder(View view) {
            super(view);
            mDollImage = (ImageView) view.findViewById(R.id.caught_doll_image);
            mDollName = (TextView) view.findViewById(R.id.caught_doll_name);
            mCatchTime = (TextView) view.findViewById(R.id.caught_catch_time);
            mCatchStatus = (TextView) view.findViewById(R.id.caught_catch_status);
        }
    }
}
