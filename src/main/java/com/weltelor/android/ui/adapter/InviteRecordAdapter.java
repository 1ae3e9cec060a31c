/*
 * Fills one invite-history row per InviteRecord with its content, its reward phrased as a coin
 * gain, and its time. The holder looks up the views once per created row, and convert only sets
 * text.
 */
package com.weltelor.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.InviteRecord;

public class InviteRecordAdapter extends BaseQuickAdapter<InviteRecord,
        InviteRecordAdapter.InviteRecordHolder> {

    public InviteRecordAdapter() {
        super(R.layout.item_invite_record);
    }

    @Override
    protected void convert(InviteRecordHolder helper, InviteRecord item) {
        helper.mInviteContent.setText(item.getInvite_content());
        // The reward is concatenated between the gain prefix and the coin suffix, so a reward of
        // 50 displays as 获得50金币.
        helper.mInviteReward.setText("获得" + item.getInvite_reward() + "金币");
        helper.mInviteTime.setText(item.getInvite_time());
    }

    /**
     * The views of one item_invite_record row, found by their ids.
     */
    public static class InviteRecordHolder extends BaseViewHolder {
        public TextView mInviteContent;
        public TextView mInviteReward;
        public TextView mInviteTime;

        /**
         * Ids are resolved once here, so rebinding in convert does no view searches.
         */
        public InviteRecordHolder(View view) {
            super(view);
            mInviteContent = (TextView) view.findViewById(R.id.invite_content);
            mInviteReward = (TextView) view.findViewById(R.id.invite_reward);
            mInviteTime = (TextView) view.findViewById(R.id.invite_time);
        }
    }
}
