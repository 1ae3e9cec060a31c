/*
 * Drives the login flows against the test backend through the inherited device and backend
 * helpers: a phone login, backing out of the phone screen, and a WeChat sign-in that is either
 * accepted or refused. Each test checks which activity ends up on top and what login state is kept
 * in the app_info preferences and the RunTimeInfo singleton.
 */
package com.weltelor.android.ui.activity.login;

import com.weltelor.android.BackendTest;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.ui.activity.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends BackendTest {

    @Test
    public void phoneLoginStoresTheUserAndOpensMain() throws Exception {
        logIn("13800000001");
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(SharePreferenceHelper.getSharePreferenceFromBoolean(app(), "app_info", "is_login"));
        // The uid kept at runtime must equal the backend account looked up by the same number, so
        // app and backend agree on who signed in.
        assertEquals(backend.state.accountByMobile("13800000001").uid, RunTimeInfo.getInstance().getUserInfo().getUid());
        device.step("back");
        // no login screen is left under the home screen
        device.step("back");
        assertNull(device.top());
    }

    @Test
    public void backFromThePhoneScreenShowsTheLoginScreen() throws Exception {
        device.launch();
        device.step("tapText:" + app().getString(R.string.login_shouji));
        device.step("back");
        assertEquals(LoginActivity.class, device.top().getClass());
    }

    @Test
    public void wechatLoginFromTheAppsAnswerOpensMain() throws Exception {
        device.launch();
        device.step("tapText:" + app().getString(R.string.login_weixin));
        // The "wechat:" step hands the app a code as the answer from WeChat; the 3000 settle
        // leaves time for the exchange before Main is checked.
        device.step("wechat:wechat-code-1");
        device.settle(3000);
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(RunTimeInfo.getInstance().isLogin());
        // Only the nickname prefix is fixed, so the check uses startsWith rather than equality.
        assertTrue(RunTimeInfo.getInstance().getUserInfo().getNickname().startsWith("微信用户"));
    }

    @Test
    public void aWeChatSignInThatWeChatRefusesReturnsToTheLoginScreen() throws Exception {
        device.launch();
        device.step("tapText:" + app().getString(R.string.login_weixin));
        // an empty code is refused by WeChat's token exchange
        device.step("wechat:");
        // A refused code must leave no partial login: the login screen stays on top and the
        // runtime flag stays false.
        assertEquals(LoginActivity.class, device.top().getClass());
        assertFalse(RunTimeInfo.getInstance().isLogin());
    }
}
