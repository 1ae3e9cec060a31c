package com.weltelor.android.ui.activity.login;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.weltelor.android.BackendTest;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.ui.activity.main.MainActivity;
import com.weltelor.android.wxapi.WXEntryActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends BackendTest {

    @Test
    public void phoneLoginStoresTheUserAndOpensMain() throws Exception {
        logIn("13800000001");
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(SharePreferenceHelper.getSharePreferenceFromBoolean(app(), "app_info", "is_login"));
        assertEquals(backend.state.accountByMobile("13800000001").uid, RunTimeInfo.getInstance().getUserInfo().getUid());
    }

    @Test
    public void wechatLoginFromTheAppsAnswerOpensMain() throws Exception {
        device.launch();
        device.step("tapText:" + app().getString(R.string.login_weixin));
        // The WeChat app's part: it answers the sign-in request with a code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wechat-code-1";
        resp.errCode = 0;
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        device.settle(3000);
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(RunTimeInfo.getInstance().isLogin());
        assertTrue(RunTimeInfo.getInstance().getUserInfo().getNickname().startsWith("微信用户"));
    }
}
