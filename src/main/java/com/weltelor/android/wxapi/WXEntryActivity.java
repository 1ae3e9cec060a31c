/*
 * Receives WeChat SDK callbacks and carries out WeChat sign-in and link sharing. sendRequest
 * starts either an auth request or a webpage share, and the SDK reports back through handleIntent
 * into onResp. A successful auth code moves through a chain of asynchronous calls: code to access
 * token and openid, then to user profile, then to the app's own third-party login. That last step
 * saves the login, starts the main screen and finishes. Any failed step in the chain goes back to
 * LoginActivity; share replies just finish the activity.
 */
package com.weltelor.android.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weltelor.android.Constants;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.WaApplication;
import com.weltelor.android.base.BaseActivity;
import com.weltelor.android.bean.User;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.manager.SocketIoManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.ServerSettings;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.activity.login.LoginActivity;
import com.weltelor.android.ui.activity.main.MainActivity;
import com.weltelor.android.utils.ChannelUtil;
import com.weltelor.android.utils.ParseJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // handleIntent reads the SDK data in the launching intent and calls onReq or onResp on
        // this activity.
        WaApplication.getINSTANCE().getWechatApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in line with the intent that was just handled
        // when the activity is reused.
        setIntent(intent);
        WaApplication.getINSTANCE().getWechatApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.v("onReq", baseReq.toString());
    }

    /**
     * Type 1 starts sign-in and type 2 starts a share; any other value sends nothing.
     */
    public static void sendRequest(int type) {
        switch (type) {
            case 1: {
                // The reply to this auth request comes back later through onResp as a
                // SendAuth.Resp carrying a one-time code.
                SendAuth.Req req = new SendAuth.Req();
                req.openId = "YOUR_WECHAT_APP_ID";
                req.scope = "snsapi_userinfo";
                req.state = "kashanbang";
                WaApplication.getINSTANCE().getWechatApi().sendReq(req);
                break;
            }
            case 2:
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = "http://www.baidu.com";
                final WXMediaMessage msg = new WXMediaMessage(webPage);
                msg.title = "抓の娃娃";
                msg.description = "一抓就中！输入我的邀请码88888，送你三次免费机会！娃娃全国包邮！";
                // The thumbnail loads asynchronously at 96 by 96. The share request is only built
                // and sent inside onResourceReady, so no share goes out unless the image arrives.
                Glide.with(WaApplication.getINSTANCE()).asBitmap()
                        .apply(new RequestOptions().override(96, 96))
                        .load("https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=3878847766,3988120331&fm=200&gp=0.jpg")
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value of 100 has no effect; the
                                // encoded bytes become the message thumbnail.
                                resource.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                msg.thumbData = baos.toByteArray();
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // onResp reads back the part before the first dot, so this
                                // transaction returns as "webpage".
                                req.transaction = "webpage.001";
                                req.scene = SendMessageToWX.Req.WXSceneSession;//send to a chat
                                req.message = msg;
                                WaApplication.getINSTANCE().getWechatApi().sendReq(req);
                            }
                        });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the login screen is opened; backToLogin reuses this
        // path after failed sign-ins.
        Intent intent = new Intent(mBaseActivity, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.v("onResp", resp.toString());
        WeChatEntity entity = new WeChatEntity();
        // On a successful auth, the activity stays open while the token chain runs. Successful
        // shares, denials, cancels and any other error code all finish it.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp) {
                    sendGetWeChatAccessToken(((SendAuth.Resp) resp).code);
                }
                if (resp instanceof SendMessageToWX.Resp) {
                    entity.union_id = "1";
                    entity.shareStatus = 1;
                    // The dot is escaped because split takes a regex; index 0 is the share type
                    // prefix.
                    entity.transaction = resp.transaction.split("\\.")[0];//判断自己发送的分享类型
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            // No break follows, so denied and cancelled replies fall through to the default branch
            // and also finish.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (resp instanceof SendMessageToWX.Resp) {
                    entity.shareStatus = 0;
                    entity.union_id = "0";
                    entity.transaction = resp.transaction.split("\\.")[0];//判断自己发送的分享类型
                }
            default:
                finish();
                break;
        }
    }

    private void sendGetWeChatAccessToken(String code) {
        //设置访问的网络地址
        OkHttpClient client = new OkHttpClient();
        // Exchanges the auth code for an access token using the authorization_code grant; the path
        // is appended to the configured WeChat API base.
        Request request = new Request.Builder().url(ServerSettings.getWechatApi() + "sns/oauth2/access_token?appid="
                + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET"
                + "&code=" + code
                + "&grant_type=authorization_code").build();
        // enqueue runs the call off the main thread, and both callbacks run there too, which is
        // why failures go through backToLogin.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.d("e = ", String.valueOf(e.getMessage()));
                backToLogin();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonElement tokenJson = Constants._jsonParser.parse(response.body().string());
                JsonObject jsonObject = tokenJson.getAsJsonObject();
                // unionid is required here even though only the token and openid are passed on to
                // the profile request.
                if (jsonObject.has("unionid") && jsonObject.has("access_token") && jsonObject.has("openid")) {
                    sendGetWeChatUserInfo(jsonObject.get("access_token").getAsString(), jsonObject.get("openid").getAsString());
                } else {
                    backToLogin();
                }
            }
        });
    }

    private void sendGetWeChatUserInfo(String access_token, String open_id) {
        //设置访问的网络地址
        OkHttpClient client = new OkHttpClient();
        // Fetches the profile using the token and openid from the previous step.
        Request request = new Request.Builder().url(ServerSettings.getWechatApi() + "sns/userinfo?access_token="
                + access_token + "&openid=" + open_id).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                backToLogin();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonElement userInfoJson = Constants._jsonParser.parse(response.body().string());
                JsonObject wechatBody = userInfoJson.getAsJsonObject();
                Log.v("GetWeChatUserInfo", userInfoJson.toString());
                // The profile must have nickname, unionid and headimgurl, or sign-in is abandoned
                // and the login screen comes back.
                if (wechatBody.has("nickname") && wechatBody.has("unionid") && wechatBody.has("headimgurl")) {
                    WeChatEntity weChatEntity = new WeChatEntity();
                    weChatEntity.avatar = wechatBody.get("headimgurl").getAsString();
                    weChatEntity.nickname = wechatBody.get("nickname").getAsString();
                    weChatEntity.union_id = wechatBody.get("unionid").getAsString();
                    // The union id is passed in the open_id position, with "weixin" as the login
                    // type.
                    sendRequestForThirdLogin("weixin", weChatEntity.union_id, weChatEntity.nickname, weChatEntity.avatar);
                } else {
                    backToLogin();
                }
            }
        });
    }

    /** A sign-in that fails on the way returns to the login screen, as back does. */
    private void backToLogin() {
        // Runs on the UI thread because this is called from OkHttp callback threads, and
        // onBackPressed must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    private void sendRequestForThirdLogin(String type, String open_id, String nickname, String headImg) {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // The user is saved to preferences before RunTimeInfo is refreshed, and the uid is
                // read for push and analytics only after that refresh.
                User account = ParseJsonUtils.getObjectFromJson(netMessage.data, User.class);
                SharePreferenceHelper.saveSharePreferenceFromBoolean(mBaseActivity, "app_info", "is_login", true);
                SharePreferenceHelper.saveSharePreferenceFromString(mBaseActivity, "app_info", "user_info", account.toString());
                RunTimeInfo.getInstance().refresh();
                MiPushClient.setUserAccount(mBaseActivity, RunTimeInfo.getInstance().getUserInfo().getUid(), null);
                // The returned instance is discarded, so this call matters only for whatever first
                // access sets up.
                SocketIoManager.getINSTANCE();
                Intent intent = new Intent(mBaseActivity, MainActivity.class);
                mBaseActivity.startActivity(intent);
                // Concatenating with an empty string turns the uid into a String.
                MobclickAgent.onProfileSignIn("" + RunTimeInfo.getInstance().getUserInfo().getUid());
                finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A server error just closes this screen, without opening the login screen.
                finish();
            }
        };
        // If a user is already logged in, no request is sent and neither callback runs.
        if (!RunTimeInfo.getInstance().isLogin())
            WaApiManager.getInstance().sendRequest("user/third_login", loginSubscriber
                    , HttpData.getUserThirdLogin(type, nickname, open_id, headImg, ChannelUtil.getChannel(mBaseActivity)));
    }
}
