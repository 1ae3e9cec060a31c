/*
 * Shows a panel with two share buttons. Each button passes the stored share info to ShareHelper,
 * one for the WeChat chat platform and one for the Moments platform.
 */
package com.weltelor.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.weltelor.android.R;
import com.weltelor.android.hepler.ShareHelper;

public class FriendPayDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Set through setShareInfo before a button is tapped. onClick passes it on as it stands, null
     * included.
     */
    private ShareHelper.ShareInfo mShareInfo;

    public FriendPayDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_friend_pay);

        // The pay-plan drawable becomes the window background, and zero padding lets it reach the
        // window edges.
        getWindow().getDecorView().setBackground(ContextCompat.getDrawable(mContext, R.drawable.drawable_pay_plan_background));
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        findViewById(R.id.wx_action).setOnClickListener(this);
        findViewById(R.id.pyq_action).setOnClickListener(this);
    }

    public FriendPayDialog setShareInfo(ShareHelper.ShareInfo info) {
        mShareInfo = info;
        return this;
    }

    /**
     * The dialog stays open after a share. Clicks on any other view fall through the switch and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pyq_action:
                ShareHelper.share(mContext, mShareInfo, ShareHelper.PLATFORM.MOMENT);
                break;
            case R.id.wx_action:
                ShareHelper.share(mContext, mShareInfo, ShareHelper.PLATFORM.WECHAT);
                break;
        }
    }
}
