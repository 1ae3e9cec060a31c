/*
 * Lists caught dolls with a checkbox each and allows several to be selected. Each Doll's checked
 * flag holds the selection, convert mirrors that flag into the CheckBox, and a tap on the row or
 * the box flips it. After each flip, the registered CaughtDollListener is called before the whole
 * list redraws, so a screen can call isSelectAll to update a select-all control. checkAll and
 * unCheckAll set every flag at once and redraw without calling the listener.
 */
package com.weltelor.android.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.Doll;
import com.weltelor.android.hepler.GlideLoader;

import java.util.List;

public class CaughtDollAdapter extends BaseQuickAdapter<Doll, CaughtDollAdapter.CaughtDollHolder> {

    private Context mContext;

    public CaughtDollAdapter(Context mContext) {
        super(R.layout.item_caught_doll);
        this.mContext = mContext;
    }

    @Override
    protected void convert(CaughtDollHolder helper, final Doll item) {
        // Taken at bind time. indexOf returns the first element equal to item, and the click
        // handlers below flip the flag at that index.
        final int position = getData().indexOf(item);
        helper.mCatchTime.setText(item.getCatch_time());
        GlideLoader.displayImage(mContext, helper.mDollImage, item.getToy_img(), R.drawable.wawa_holder);
        helper.mDollName.setText(item.getToy_name());
        if (item.isChecked()) {
            helper.mCheckBox.setChecked(true);
        } else {
            helper.mCheckBox.setChecked(false);
        }
        // A Java switch on a String throws NullPointerException when getSource() returns null, so
        // every Doll needs a source. "catch" hides the badge, while "guess" and "redelivery" show
        // it with their own text and background. Any other value sets nothing on the badge.
        switch (item.getSource()){
            case "catch" :
                helper.mSourceView.setVisibility(View.GONE);
                break;
            case "guess" :
                helper.mSourceView.setVisibility(View.VISIBLE);
                helper.mSourceView.setText("竞猜");
                helper.mSourceView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.normal_round_green_bg));
                break;
            case "redelivery" :
                helper.mSourceView.setVisibility(View.VISIBLE);
                helper.mSourceView.setText("补发");
                helper.mSourceView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.normal_round_blue_bg));
                break;
        }
        // The row and the checkbox share the same toggle, so a tap anywhere on the item selects
        // it. The current state is read from the bound item, and the new state is written through
        // the captured index.
        helper.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isChecked()) {
                    getData().get(position).setChecked(false);
                } else {
                    getData().get(position).setChecked(true);
                }
                // The listener is optional. When none is set, the flag still flips and the redraw
                // still follows.
                if (mCaughtDollListener != null) {
                    mCaughtDollListener.onCheckboxAction();
                }
                notifyDataSetChanged();
            }
        });
        helper.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isChecked()) {
                    getData().get(position).setChecked(false);
                } else {
                    getData().get(position).setChecked(true);
                }
                if (mCaughtDollListener != null) {
                    mCaughtDollListener.onCheckboxAction();
                }
                notifyDataSetChanged();
            }
        });
    }

    public void checkAll() {
        List<Doll> dolls = getData();
        for (int i = 0; i < dolls.size(); i++) {
            dolls.get(i).setChecked(true);
        }
        notifyDataSetChanged();
    }

    public void unCheckAll() {
        List<Doll> dolls = getData();
        for (int i = 0; i < dolls.size(); i++) {
            dolls.get(i).setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Starts at true and turns false on any unchecked doll, so an empty list counts as all
     * selected. For example, flags true, false, true give false.
     */
    public boolean isSelectAll() {
        boolean isSelectAll = true;
        List<Doll> dolls = getData();
        for (int i = 0; i < dolls.size(); i++) {
            if (!dolls.get(i).isChecked()) {
                isSelectAll = false;
            }
        }
        return isSelectAll;
    }

    public static class CaughtDollHolder extends BaseViewHolder {

        public CheckBox mCheckBox;
        public ImageView mDollImage;
        public TextView mDollName;
        public TextView mCatchTime;
        public RelativeLayout mRootView;
        public TextView mSourceView;

        public CaughtDollHolder(View view) {
            super(view);
            mCheckBox = view.findViewById(R.id.item_checkbox);
            mDollImage = view.findViewById(R.id.caught_doll_image);
            mDollName = view.findViewById(R.id.catch_doll_name);
            mCatchTime = view.findViewById(R.id.catch_time);
            mRootView = view.findViewById(R.id.caught_doll_root);
            mSourceView = view.findViewById(R.id.catch_doll_source);
        }
    }

    /*
     * 选择框状态改变事件回调
     * */
    private CaughtDollListener mCaughtDollListener;

    /**
     * Only one listener is kept, and a later call replaces the earlier one. Passing null stops the
     * callbacks while clicks keep toggling.
     */
    public void setCaughtDollListener(CaughtDollListener mCaughtDollListener) {
        this.mCaughtDollListener = mCaughtDollListener;
    }

    public interface CaughtDollListener {
        void onCheckboxAction();
    }
}
