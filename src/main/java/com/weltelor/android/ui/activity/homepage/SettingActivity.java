/*
 * Settings screen showing the image cache size, with a tap to clear it, and a link to the about
 * page. Two switches for background music and sound are stored as booleans in the "app_setting"
 * preferences. Logout unsets the push account, removes the "app_info" preferences, refreshes
 * runtime state, closes the socket connection and restarts the app.
 */
package com.weltelor.android.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.hepler.AppHelper;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.manager.SocketIoManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.GlideCacheUtils;
import com.weltelor.android.utils.UIUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 类描述：设置页
 */
public class SettingActivity extends BaseTopBarActivity implements View.OnClickListener {

    /**
     * Shows the cache size and also acts as the clear-cache button.
     */
    private TextView mClearCache;

    @Override
    protected int getContentView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_7));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                SettingActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.setting_about_layout).setOnClickListener(this);

        findViewById(R.id.login_out).setOnClickListener(this);

        mClearCache = (TextView) findViewById(R.id.setting_clear_cache);
        // The cache size string is read once, when the screen opens.
        mClearCache.setText(GlideCacheUtils.getInstance().getCacheSize(mBaseActivity));
        mClearCache.setOnClickListener(this);

        ((SwitchCompat) findViewById(R.id.bgm_switch)).setChecked(SharePreferenceHelper.getSharePreferenceFromBoolean(mBaseActivity, "app_setting", "bgm_on_off"));
        ((SwitchCompat) findViewById(R.id.sound_switch)).setChecked(SharePreferenceHelper.getSharePreferenceFromBoolean(mBaseActivity, "app_setting", "sound_on_off"));

        ((SwitchCompat) findViewById(R.id.bgm_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle is saved immediately under its own key.
                SharePreferenceHelper.saveSharePreferenceFromBoolean(mBaseActivity, "app_setting", "bgm_on_off", b);
            }
        });

        ((SwitchCompat) findViewById(R.id.sound_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharePreferenceHelper.saveSharePreferenceFromBoolean(mBaseActivity, "app_setting", "sound_on_off", b);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_out:
                // The uid is read here, before RunTimeInfo.refresh below, to unset the push
                // account of the user logging out.
                MiPushClient.unsetUserAccount(mBaseActivity, RunTimeInfo.getInstance().getUserInfo().getUid(), null);
                // This logout works locally: it clears data and restarts without calling the
                // server first.
                SharePreferenceHelper.removeSharePreferences(mBaseActivity, "app_info");
                RunTimeInfo.getInstance().refresh();
                SocketIoManager.removeSocketManager();//关闭socket链接
                // The restart comes last, after stored preferences, runtime state and the socket
                // have been cleared.
                AppHelper.restartApplication(mBaseActivity);
                break;
            case R.id.setting_about_layout: {
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.setting_clear_cache: {
                GlideCacheUtils.getInstance().clearImageAllCache(mBaseActivity);
                UIUtils.showToastMessageShortly(mBaseActivity, "清除缓存成功!");
                // The label is set to "0B" directly instead of measuring the cache again.
                mClearCache.setText("0B");
                break;
            }
        }
    }

    /**
     * Sends user/logout and, on a response, runs the same cleanup as the logout button, but
     * restarts the app before closing the socket and refreshing runtime state.
     */
    private void sendRequestForLoginOut() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                MiPushClient.unsetUserAccount(mBaseActivity, RunTimeInfo.getInstance().getUserInfo().getUid(), null);
                SharePreferenceHelper.removeSharePreferences(mBaseActivity, "app_info");
                AppHelper.restartApplication(mBaseActivity);
                SocketIoManager.removeSocketManager();//关闭socket链接
                RunTimeInfo.getInstance().refresh();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        //执行退出登录请求
        WaApiManager.getInstance().sendRequest("user/logout", loginSubscriber, HttpData.getLoginTokenData());
    }
}
