/*
 * Renders each SystemMessage as a row of content and time text, with no styling or click handling.
 * The holder looks up the views once, and convert reuses them on each bind.
 */
package com.weltelor.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.SystemMessage;

public class SystemMessageAdapter extends BaseQuickAdapter<SystemMessage,
        SystemMessageAdapter.SystemMessageHolder> {

    public SystemMessageAdapter() {
        super(R.layout.item_system_message);
    }

    @Override
    protected void convert(SystemMessageHolder helper, SystemMessage item) {
        // Both fields are set on every bind, so a recycled row does not keep the previous
        // message's text.
        helper.mMsgContent.setText(item.getMsg_content());
        helper.mMsgTime.setText(item.getMsg_time());
    }

    public static class SystemMessageHolder extends BaseViewHolder {
        public TextView mMsgContent;
        public TextView mMsgTime;

        public SystemMessageHolder(View view) {
            super(view);
            mMsgContent = (TextView) view.findViewById(R.id.msg_content);
            mMsgTime = (TextView) view.findViewById(R.id.msg_time);
        }
    }
}
