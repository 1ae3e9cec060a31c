/*
 * Shows a horizontal row of user avatars, one GlideImageView per User. Taps on an avatar are
 * reported through BaseQuickAdapter's child-click listener, so the owning screen decides what a
 * tap does.
 */
package com.weltelor.android.ui.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.User;
import com.weltelor.android.hepler.GlideLoader;
import com.sunfusheng.glideimageview.GlideImageView;

public class AvatarAdapter extends BaseQuickAdapter<User, AvatarAdapter.AvatarHolder> {

    private Context mContext;

    public AvatarAdapter(Context mContext) {
        super(R.layout.item_horizontal_avatar);
        this.mContext = mContext;
    }

    @Override
    protected void convert(AvatarHolder helper, User item) {
        helper.addOnClickListener(R.id.user_avatar);
        // displayRoundImage receives the avatar value, the number 1, R.color.white_100 and
        // R.drawable.avatar_holder. Everything after that is left to GlideLoader.
        GlideLoader.displayRoundImage(helper.mUserAvatar, item.getAvatar(), 1, R.color.white_100, R.drawable.avatar_holder);
    }

    public static class AvatarHolder extends BaseViewHolder {
        public GlideImageView mUserAvatar;

        public AvatarHolder(View view) {
            super(view);
            mUserAvatar = view.findViewById(R.id.user_avatar);
        }
    }
}
