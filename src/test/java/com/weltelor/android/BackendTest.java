package com.weltelor.android;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.weltelor.android.manager.ActivityStackManager;
import com.weltelor.android.manager.SocketIoManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.WaApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.Backend;
import host.Start;

/**
 * Runs the app against the stand-in back end, started once on free ports; each test gets a new
 * device (the start program's hands) on a freshly installed app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected static Backend backend;
    protected Start.Device device;

    @Before
    public void pointAppAtBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0, 0);
            backend.useForApp();
        }
        HttpData.HOST = backend.host();
        WaApiManager.getInstance().regetClient();
        RunTimeInfo.getInstance().refresh();
        // each test signs in another user, as after a logout: no chat token or socket of the last one
        SocketIoManager.removeSocketManager();
        // the stack outlives each test's app; PageJumpManager would start pages from an earlier test's screen
        ActivityStackManager.getInstance().clear();
        Start start = new Start();
        start.backend = backend;
        device = start.new Device();
    }

    @After
    public void closeScreens() {
        device.close();
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The back end answers the next request to this path with an error, so that request fails. */
    protected void failNext(String path) {
        Backend.Endpoint real = backend.api.get(path);
        backend.api.put(path, call -> {
            backend.api.put(path, real);
            throw new Backend.ApiError(1500, "服务器繁忙");
        });
    }

    /** Pulls a list down, as a finger does, until it refreshes. */
    protected SwipeRefreshLayout pull(String id) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) device.find(id);
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        device.settle(1500);
        return layout;
    }

    /** Signs a phone user in through the login screens, as a user does; ends on MainActivity. */
    protected void logIn(String mobile) throws Exception {
        device.launch();
        device.step("tapText:" + app().getString(R.string.login_shouji));
        device.step("type:login_mobile=" + mobile);
        device.step("tap:login_get_captcha");
        device.step("sms:login_captcha");
        device.step("tap:login_action");
    }
}
