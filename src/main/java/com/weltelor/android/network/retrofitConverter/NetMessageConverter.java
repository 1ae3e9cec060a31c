/*
 * Turns each response body into a NetMessage and reacts to its code before the caller sees it.
 * Codes 0 and 30003 pass through; every other code throws, so the request's Observable fails
 * instead of emitting. 3002 and 3003 wipe the stored app_info preferences, drop the socket manager
 * and restart the app. 3001 starts a token refresh through WaApiManager, and any remaining code
 * broadcasts a "wawa_toast" intent carrying the server message. The mRefreshing flag ties a 3001
 * answer to the refresh it may start.
 */
package com.weltelor.android.network.retrofitConverter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.weltelor.android.Constants;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.WaApplication;
import com.weltelor.android.bean.Token;
import com.weltelor.android.hepler.AppHelper;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.manager.SocketIoManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.ParseJsonUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class NetMessageConverter implements Converter<ResponseBody, NetMessage> {


    static final NetMessageConverter INSTANCE = new NetMessageConverter();
    private static Gson GSON = new Gson();
    /** True while a token refresh is on its way, so its own 3001 answer starts no other. */
    private volatile boolean mRefreshing;

    @Override
    public NetMessage convert(@NonNull ResponseBody value) throws IOException {
        // string() reads the whole body once; the same text is then decoded twice, into the
        // NetMessage fields by Gson and into allData as a raw JSON tree, which WaApiManager
        // caches.
        String string = value.string();
        NetMessage netMessage = GSON.fromJson(string, NetMessage.class);
        netMessage.allData = Constants._jsonParser.parse(string);
        Log.d("result", "allData：" + netMessage.allData);
        switch (netMessage.code) {
            case 3002:
            case 3003:
                SharePreferenceHelper.removeSharePreferences(WaApplication.getINSTANCE(),"app_info");
                RunTimeInfo.getInstance().refresh();
                SocketIoManager.removeSocketManager();

                AppHelper.restartApplication(WaApplication.getINSTANCE());
                //the toast msg is not needed ,because the app will restart immediately
                throw new RuntimeException(netMessage.msg + "---" + netMessage.code);
            case 3001:
                // For 3001, a token refresh is started asynchronously, unless one is already on
                // its way (the refresh itself answered 3001), and the current request still fails.
                if (!mRefreshing) {
                    sendRequestForGetToken();
                }
                throw new RuntimeException(netMessage.msg + "---" + netMessage.code);
            case 30003:     //don't show the toast msg for 30003
            case 0://客户端调用成功
                break;
            default:
                Intent intent = new Intent();
                intent.setAction("wawa_toast");
                intent.putExtra("msg",netMessage.msg);
                WaApplication.getINSTANCE().sendBroadcast(intent);
                throw new RuntimeException(netMessage.msg + "---" + netMessage.code);
        }
        return netMessage;
    }

    /**
     * The flag is set before the request is sent; since sendRequest subscribes on an io thread,
     * the reply to user/gettoken is converted later and finds the flag already true.
     */
    private void sendRequestForGetToken() {
        mRefreshing = true;
        MySubscriber subscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // Clears the flag first, then stores the new token on the current user, saves the
                // user info under app_info/user_info and refreshes RunTimeInfo from it.
                mRefreshing = false;
                Token token = ParseJsonUtils.getObjectFromJson(netMessage.data, Token.class);
                RunTimeInfo.getInstance().getUserInfo().setToken(token);
                SharePreferenceHelper.saveSharePreferenceFromString(WaApplication.getINSTANCE(),"app_info","user_info",RunTimeInfo
                        .getInstance().getUserInfo().toString());
                RunTimeInfo.getInstance().refresh();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Any failure of the refresh, a 3001 answer included, ends the session much as
                // 3002 and 3003 do: the flag is cleared, app_info is wiped, the socket manager is
                // dropped and the app restarts.
                mRefreshing = false;
                SharePreferenceHelper.removeSharePreferences(WaApplication.getINSTANCE(),"app_info");
                SocketIoManager.removeSocketManager();
                AppHelper.restartApplication(WaApplication.getINSTANCE());
            }
        };
        // Reads the refresh token from the current user's token, so a user with a token must be
        // present when a 3001 arrives.
        HashMap<String, String> data = HttpData.getRefreshTokenData(RunTimeInfo.getInstance().getUserInfo().getToken()
                .getRefresh_token());
        // "user/gettoken" goes through this same converter; a refresh answered with 3001 fails
        // through onError above.
        WaApiManager.getInstance().sendRequest("user/gettoken", subscriber, data);
    }
}
