/*
 * Drives the main screen's navigation drawer. The constructor attaches one shared click listener
 * to the avatar, the balance, the recharge button and each numbered drawer row, then fills the
 * header from the current user held by RunTimeInfo. onClick picks an action by the clicked view's
 * id and mostly starts an activity with an explicit Intent; logout and online support do other
 * work instead. Outside code calls initMessageCount and hideSignFunction to toggle the unread
 * badge and the sign-in row, and can call loadUserInfo again to redraw the header. Every view
 * lookup goes through mDrawerRootView, so all these ids must exist under that view.
 */
package com.weltelor.android.ui.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.hepler.AppHelper;
import com.weltelor.android.hepler.GlideLoader;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.homepage.CoinActivity;
import com.weltelor.android.manager.PageJumpManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.pay.PayActivity;
import com.weltelor.android.ui.activity.homepage.AddressManagerActivity;
import com.weltelor.android.ui.activity.homepage.CatchRecordActivity;
import com.weltelor.android.ui.activity.homepage.InviteAwardActivity;
import com.weltelor.android.ui.activity.homepage.ModifyInfoActivity;
import com.weltelor.android.ui.activity.homepage.MyDollActivity;
import com.weltelor.android.ui.activity.homepage.SettingActivity;
import com.weltelor.android.ui.activity.homepage.SignActivity;
import com.weltelor.android.ui.activity.homepage.SystemMessageActivity;
import com.weltelor.android.ui.activity.homepage.WelfareActivity;
import com.sunfusheng.glideimageview.GlideImageView;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MainDrawerViewController implements View.OnClickListener {

    /**
     * Root of the inflated drawer layout; every findViewById in this class searches only beneath
     * it.
     */
    private View mDrawerRootView;
    /**
     * Used as the source for the explicit Intents and to start them, and passed to the push and
     * preference helpers during logout.
     */
    private Context mContext;

    public MainDrawerViewController(Context mContext, View mDrawerRootView) {
        this.mContext = mContext;
        this.mDrawerRootView = mDrawerRootView;
        // init() runs inside the constructor, so the drawer views and RunTimeInfo's user must
        // already be available when the controller is built.
        init();
    }

    private void init() {
        // Every clickable view shares this listener, and onClick tells them apart by view id, so a
        // view registered here without a matching case does nothing.
        mDrawerRootView.findViewById(R.id.drawer_user_avatar).setOnClickListener(this);
        mDrawerRootView.findViewById(R.id.drawer_user_money).setOnClickListener(this);
        mDrawerRootView.findViewById(R.id.drawer_recharge).setOnClickListener(this);
        //我的娃娃
        mDrawerRootView.findViewById(R.id.drawer_layout_1).setOnClickListener(this);
        //抓娃娃记录
        mDrawerRootView.findViewById(R.id.drawer_layout_2).setOnClickListener(this);
        //邀请有奖
        mDrawerRootView.findViewById(R.id.drawer_layout_3).setOnClickListener(this);
        //福利大厅
        mDrawerRootView.findViewById(R.id.drawer_layout_4).setOnClickListener(this);
        //收货地址
        mDrawerRootView.findViewById(R.id.drawer_layout_5).setOnClickListener(this);
        //系统消息
        mDrawerRootView.findViewById(R.id.drawer_layout_6).setOnClickListener(this);
        //系统设置
        mDrawerRootView.findViewById(R.id.drawer_layout_7).setOnClickListener(this);
        //退出登录
        mDrawerRootView.findViewById(R.id.drawer_layout_8).setOnClickListener(this);

        //在线客服
        mDrawerRootView.findViewById(R.id.drawer_layout_10).setOnClickListener(this);

        //每日签到
        mDrawerRootView.findViewById(R.id.drawer_layout_11).setOnClickListener(this);

        // The header is filled once at construction; later changes to the user appear only if
        // loadUserInfo is called again.
        loadUserInfo();
    }

    public void loadUserInfo() {
        //加载头像
        GlideImageView imageView = mDrawerRootView.findViewById(R.id.drawer_user_avatar);
        // Loads the avatar URL as a round image through GlideLoader and passes avatar_holder as a
        // drawable argument.
        GlideLoader.displayRoundImage(imageView, RunTimeInfo.getInstance().getUserInfo().getAvatar(), 1, R.color.white_100, R.drawable.avatar_holder);
        TextView moneyView = mDrawerRootView.findViewById(R.id.drawer_user_money);
        // The money field shows the string from getAccount() exactly as RunTimeInfo holds it, with
        // no formatting.
        moneyView.setText(RunTimeInfo.getInstance().getUserInfo().getAccount());
        TextView nameView = mDrawerRootView.findViewById(R.id.drawer_user_name);
        nameView.setText(RunTimeInfo.getInstance().getUserInfo().getNickname());

        ImageView genderView = mDrawerRootView.findViewById(R.id.drawer_user_gender);
        // Gender is checked for null first because a switch on a null String throws. A null
        // gender, or any value other than "f" or "m", leaves the icon as it was.
        if (RunTimeInfo.getInstance().getUserInfo().getGender() != null) {
            switch (RunTimeInfo.getInstance().getUserInfo().getGender()) {
                case "f":
                    genderView.setImageResource(R.drawable.icon_girl);
                    break;
                case "m":
                    genderView.setImageResource(R.drawable.icon_boy);
                    break;
            }
        }
    }

    /**
     * Hides the unread badge only for the exact string "0". Any other text, such as "3" or "00",
     * shows it, and the argument must be non-null because equals is called on it.
     */
    public void initMessageCount(String messageCount) {
        if (messageCount.equals("0")) {
            mDrawerRootView.findViewById(R.id.drawer_system_message_count).setVisibility(View.GONE);
        } else {
            mDrawerRootView.findViewById(R.id.drawer_system_message_count).setVisibility(View.VISIBLE);
        }
    }

    /**
     * invite_coins 为 "0" 时隐藏每日签到入口，否则显示
     */
    public void hideSignFunction(final String invite_coins) {
        // The comparison is exact, so values such as "00" or " 0" do not equal "0" and leave the
        // row visible.
        if (invite_coins.equals("0")) {
            mDrawerRootView.findViewById(R.id.drawer_layout_11).setVisibility(View.GONE);
        } else {
            mDrawerRootView.findViewById(R.id.drawer_layout_11).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A new Intent is made on each click. Only the navigation cases use it, and each one sets
        // its target class before starting.
        Intent intent = new Intent();
        switch (v.getId()) {
            //用户头像，跳转个人页面..
            case R.id.drawer_user_avatar: {
                intent.setClass(mContext, ModifyInfoActivity.class);
                mContext.startActivity(intent);
                break;
            }
            case R.id.drawer_user_money: {
                intent.setClass(mContext, CoinActivity.class);
                mContext.startActivity(intent);
                break;
            }
            case R.id.drawer_recharge: {
                intent.setClass(mContext, PayActivity.class);
                mContext.startActivity(intent);
                break;
            }
            //我的娃娃
            case R.id.drawer_layout_1: {
                intent.setClass(mContext, MyDollActivity.class);
                mContext.startActivity(intent);
                break;
            }
            //抓娃娃记录
            case R.id.drawer_layout_2: {
                intent.setClass(mContext, CatchRecordActivity.class);
                mContext.startActivity(intent);
                break;
            }
            //邀请有奖
            case R.id.drawer_layout_3: {
                intent.setClass(mContext, InviteAwardActivity.class);
                mContext.startActivity(intent);
                break;
            }
            //福利大厅
            case R.id.drawer_layout_4: {
                intent.setClass(mContext, WelfareActivity.class);
                mContext.startActivity(intent);
                break;
            }
            //收货地址
            case R.id.drawer_layout_5: {
                intent.setClass(mContext, AddressManagerActivity.class);
                mContext.startActivity(intent);
                break;
            }
            //系统消息
            case R.id.drawer_layout_6: {
                intent.setClass(mContext, SystemMessageActivity.class);
                mContext.startActivity(intent);
                break;
            }
            //系统设置
            case R.id.drawer_layout_7: {
                intent.setClass(mContext, SettingActivity.class);
                mContext.startActivity(intent);
                break;
            }
            //退出登录
            case R.id.drawer_layout_8: {
                // The uid is read before RunTimeInfo is refreshed, so the push account is unset
                // for the user who is logging out.
                MiPushClient.unsetUserAccount(mContext, RunTimeInfo.getInstance().getUserInfo().getUid(), null);
                // Clears the stored "app_info" preferences, then resets the runtime info, then
                // restarts the app so that it starts again from the cleared state.
                SharePreferenceHelper.removeSharePreferences(mContext, "app_info");
                RunTimeInfo.getInstance().refresh();
                AppHelper.restartApplication(mContext);
                break;
            }

            //在线客服
            case R.id.drawer_layout_10: {
                // Sends "res/setting" with empty request data, so nothing opens until the response
                // arrives; the handler then reads custom_url from the data object and opens it on
                // the "webview" page.
                WaApiManager.getInstance().sendRequest("res/setting", new MySubscriber() {
                    @Override
                    public void onNext(NetMessage netMessage) {
                        PageJumpManager.INSTANCE.jumpPage("webview", netMessage.data.getAsJsonObject().get("custom_url").getAsString());

                    }
                }, HttpData.getEmptyData());
                break;
            }
            //签到
            case R.id.drawer_layout_11: {
                intent.setClass(mContext, SignActivity.class);
                mContext.startActivity(intent);
                break;
            }
        }
    }
}
