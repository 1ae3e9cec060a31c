/*
 * Keeps the running Application in a static field and creates the WeChat API object once, at
 * process start.
 */
package com.weltelor.android;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WaApplication extends Application {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static WaApplication INSTANCE;

    private IWXAPI mWechatApi;

    public static WaApplication getINSTANCE() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getINSTANCE returns null only before onCreate has run.
        INSTANCE = this;
        mWechatApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        // Registering the app id with WeChat is required before the API object is used.
        mWechatApi.registerApp(WECHAT_APP_ID);
    }

    public IWXAPI getWechatApi() {
        return mWechatApi;
    }
}
