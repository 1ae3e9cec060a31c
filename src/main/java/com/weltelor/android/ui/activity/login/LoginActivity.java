/*
 * Shows the login screen under a light, translucent status bar; the WeChat button sends a
 * WXEntryActivity request with argument 1 and then closes this screen.
 */
package com.weltelor.android.ui.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.assist.Eyes;
import com.weltelor.android.base.BaseActivity;
import com.weltelor.android.ui.activity.main.MainActivity;
import com.weltelor.android.wxapi.WXEntryActivity;

public class LoginActivity extends BaseActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RunTimeInfo.getInstance().isLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        Eyes.setStatusBarLightMode(this, Color.WHITE);
        Eyes.translucentStatusBar(this, true);
        setContentView(R.layout.activity_login);
    }

    public void weixinClick(View view){
        // finish() takes this screen off the back stack right after the request is sent.
        WXEntryActivity.sendRequest(1);
        finish();
    }

    public void shoujiClick(View view){
        startActivity(new Intent(this, PhoneLoginActivity.class));
        finish();
    }
}
