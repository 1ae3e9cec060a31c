/*
 * Lists users who recently caught a doll, one row per User, with nickname, time and a rounded
 * avatar. The avatar is registered as a child click target on each bind, so taps on it reach the
 * adapter's item-child-click listener. The holder finds the three views once per created row.
 */
package com.weltelor.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.User;
import com.weltelor.android.hepler.GlideLoader;
import com.sunfusheng.glideimageview.GlideImageView;

public class RecentlyCaughtAdapter extends BaseQuickAdapter<User,
        RecentlyCaughtAdapter.RecentlyCaughtHolder>{

    private Context mContext;

    public RecentlyCaughtAdapter(Context context) {
        super(R.layout.item_recently_caught);
        mContext = context;
    }

    @Override
    protected void convert(RecentlyCaughtHolder helper, User item) {
        helper.mUserName.setText(item.getNickname());
        helper.mCatchTime.setText(item.getTime());

        // The registered id is the same one the holder uses to find mUserAvatar, so the clickable
        // view and the loaded image are one view.
        helper.addOnClickListener(R.id.detail_avatar);
        GlideLoader.displayRoundImage(helper.mUserAvatar, item.getAvatar(), 1,
                R.color.white_100, R.drawable.avatar_holder);
    }

    public static class RecentlyCaughtHolder extends BaseViewHolder {
        public GlideImageView mUserAvatar;
        public TextView mUserName;
        public TextView mCatchTime;

        public RecentlyCaughtHolder(View view) {
            super(view);
            mUserAvatar = (GlideImageView) view.findViewById(R.id.detail_avatar);
            mUserName = (TextView) view.findViewById(R.id.detail_nickname);
            mCatchTime = (TextView) view.findViewById(R.id.detail_time);
        }
    }
}
