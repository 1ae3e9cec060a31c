/*
 * Each test points HttpData.HOST at a new MockWebServer and gets a new client. It also seeds the
 * saved prefs with a signed-in user whose login token is "old". Tests queue JSON bodies, call send
 * and then check which paths the server received, the saved user, the started activity, the latest
 * toast or the answers passed to onNext. tearDown stops the server and puts the previous host and
 * client back.
 */
package com.weltelor.android.network;

import android.content.Context;
import android.os.Looper;

import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** What the app does with the server's codes, and the response cache. */
@RunWith(RobolectricTestRunner.class)
public class NetMessageConverterTest {

    private final MockWebServer server = new MockWebServer();
    private final List<NetMessage> answers = new ArrayList<>();
    /**
     * The earlier HOST is kept so tearDown can restore the static host for later tests.
     */
    private String hostBefore;

    @Before
    public void setUp() throws Exception {
        server.start();
        hostBefore = HttpData.HOST;
        HttpData.HOST = server.url("/").toString();
        WaApiManager.getInstance().regetClient();
        Context app = RuntimeEnvironment.getApplication();
        SharePreferenceHelper.saveSharePreferenceFromBoolean(app, "app_info", "is_login", true);
        SharePreferenceHelper.saveSharePreferenceFromString(app, "app_info", "user_info",
                "{\"uid\":\"7\",\"nickname\":\"a\",\"avatar\":\"\",\"gender\":\"1\",\"account\":\"60\",\"first_login\":\"0\","
                        + "\"invite_code\":\"x\",\"is_invited\":\"0\",\"token\":{\"login_token\":\"old\",\"login_token_expiresin\":\"1\","
                        + "\"refresh_token\":\"r\",\"refresh_token_expiresin\":\"1\"}}");
        // The refresh runs after the prefs are written, so RunTimeInfo starts from the seeded
        // user.
        RunTimeInfo.getInstance().refresh();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        HttpData.HOST = hostBefore;
        WaApiManager.getInstance().regetClient();
    }

    private void send(String url, int requests) throws Exception {
        WaApiManager.getInstance().sendRequest(url, new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                answers.add(netMessage);
            }
        }, HttpData.getLoginTokenData());
        // send waits up to 3 s, polling every 20 ms, for the server to have seen the given number
        // of requests. Asking for more than arrive makes it wait the full 3 s, which is how a test
        // shows that no extra request went out.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && server.getRequestCount() < requests) {
            Thread.sleep(20);
        }
        // The pause lets the responses be handled. Idling the main looper then runs the work
        // posted to it, such as toasts and activity starts.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void code3001RefreshesTheToken() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":3001,\"msg\":\"expired\"}"));
        // Responses are served in queue order: the first answers user/info with 3001, and the
        // second answers the token request with fresh tokens.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":{\"login_token\":\"new\","
                + "\"login_token_expiresin\":\"1\",\"refresh_token\":\"r2\",\"refresh_token_expiresin\":\"1\"}}"));
        send("user/info", 2);
        assertEquals("/user/info", server.takeRequest().getPath());
        assertEquals("/user/gettoken", server.takeRequest().getPath());
        assertEquals("new", RunTimeInfo.getInstance().getLoginToken());
        assertEquals("new", new com.weltelor.android.bean.User(SharePreferenceHelper.getSharePreferenceFromString(
                RuntimeEnvironment.getApplication(), "app_info", "user_info")).getToken().getLogin_token());
        // No answer reaches onNext within the wait.
        assertEquals(0, answers.size());
    }

    @Test
    public void aRefreshAnswered3001StartsNoOtherAndEndsTheSession() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":3001,\"msg\":\"expired\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":3001,\"msg\":\"expired\"}"));
        send("user/info", 3);
        // send waited for 3 requests but only 2 arrived: the 3001 answer to the refresh started no
        // further request.
        assertEquals(2, server.getRequestCount());
        assertNull(SharePreferenceHelper.getSharePreferenceFromString(RuntimeEnvironment.getApplication(), "app_info", "user_info"));
    }

    @Test
    public void code3002ClearsTheSession() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":3002,\"msg\":\"signed out\"}"));
        send("user/info", 1);
        assertFalse(RunTimeInfo.getInstance().isLogin());
        assertNull(SharePreferenceHelper.getSharePreferenceFromString(RuntimeEnvironment.getApplication(), "app_info", "user_info"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherCodeShowsTheServersMessage() throws Exception {
        // The saved user is cleared and RunTimeInfo refreshed, so this request goes out signed
        // out.
        SharePreferenceHelper.removeSharePreferences(RuntimeEnvironment.getApplication(), "app_info");
        RunTimeInfo.getInstance().refresh();
        Robolectric.buildActivity(LoginActivity.class).setup();
        server.enqueue(new MockResponse().setBody("{\"code\":1002,\"msg\":\"验证码错误\"}"));
        send("user/login", 1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, answers.size());
    }

    @Test
    public void cachedResAnswerIsServedWithoutTheNetwork() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":[{\"id\":\"1\",\"name\":\"北京市\"}]}"));
        send("res/provinces", 1);
        // The second send asks for 2 requests and times out with the count still at 1, so its
        // answer came from the cache.
        send("res/provinces", 2);
        assertEquals(1, server.getRequestCount());
        assertEquals(2, answers.size());
        // The second answer carries the cached data array, and its first province name matches the
        // one the server sent.
        assertEquals("北京市", answers.get(1).data.getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
    }
}
