/*
 * Fills the about screen in two stages. The app name and version are set at once from local data.
 * A settings request then returns an official account name and a web link, which are shown in two
 * rows and attached to two tap areas. Those tap areas get click handlers only when the reply
 * arrives, so they do nothing until then. Both handlers use the one JSON object captured from that
 * reply.
 */
package com.weltelor.android.ui.activity.homepage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.hepler.AppHelper;
import com.weltelor.android.manager.PageJumpManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.UIUtils;
import com.google.gson.JsonObject;

public class AboutActivity extends BaseTopBarActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_about;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_12));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });

        TextView about_app_name = (TextView) findViewById(R.id.about_app_name);
        about_app_name.setText(getString(R.string.app_name));
        TextView about_app_version = (TextView) findViewById(R.id.about_app_version);
        // The version is read from the installed package through AppHelper, not from the server,
        // so it shows even if the settings request fails.
        about_app_version.setText(AppHelper.getVersionName(mBaseActivity));

        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {

                // The reply's data is read as a JSON object. The same two keys are read here for
                // display and again inside the click handlers.
                final JsonObject jsonObject = netMessage.data.getAsJsonObject();

                TextView about_app_wechat = (TextView) findViewById(R.id.about_app_wechat);
                about_app_wechat.setText(jsonObject.get("wechat_official_account").getAsString());
                TextView about_app_weibo = (TextView) findViewById(R.id.about_app_weibo);
                about_app_weibo.setText(jsonObject.get("weibo_url").getAsString());
                findViewById(R.id.about_app_wexin_area).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The account name is copied first, so the user can paste it into the
                        // other app's search. The app is then started through an explicit
                        // component, which opens its launcher screen directly.
                        cmb.setPrimaryClip(ClipData.newPlainText(null, jsonObject.get("wechat_official_account").getAsString()));
                        UIUtils.showToastMessageShortly(mBaseActivity, "微信公众号已经复制到剪切板，请搜索后关注");
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        Intent intent = new Intent();
                        intent.setComponent(cmp);
                        startActivity(intent);
                    }
                });
                findViewById(R.id.about_app_weibo_area).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link opens inside this app through the page-jump manager's "webview"
                        // route.
                        PageJumpManager.INSTANCE.jumpPage("webview", jsonObject.get("weibo_url").getAsString());
                    }
                });
            }
        };
        WaApiManager.getInstance().sendRequest("res/setting", loginSubscriber, HttpData.getEmptyData());

    }

}
