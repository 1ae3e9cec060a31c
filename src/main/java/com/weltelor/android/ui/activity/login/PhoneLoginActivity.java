/*
 * Runs phone-number plus captcha login. init binds the five views, then initEvent wires the text
 * watchers and clicks: typing toggles the clear icon, the captcha button and, through
 * checkIsEmpty, the login button. A successful user/captcha reply starts a 60-second countdown on
 * the captcha button and moves focus to the captcha field. A successful user/login reply stores
 * the login flag and user string in the app_info preferences, refreshes RunTimeInfo, registers the
 * uid with push and analytics, then opens MainActivity and finishes. Failures reach only
 * MySubscriber's own onError.
 */
package com.weltelor.android.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.User;
import com.weltelor.android.hepler.CountDownTimerHelper;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.activity.main.MainActivity;
import com.weltelor.android.utils.ChannelUtil;
import com.weltelor.android.utils.ParseJsonUtils;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PhoneLoginActivity extends BaseTopBarActivity {

    private EditText mMobileText;
    private ImageView mMobileImageClear;
    /**
     * Its current text is compared with the idle label literal to decide whether typing may change
     * its enabled state.
     */
    private TextView mGetCaptcha;
    private EditText mCaptchaText;
    private TextView mLoginAction;


    @Override
    protected int getContentView() {
        return R.layout.activity_phone_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mMobileText = findViewById(R.id.login_mobile);
        mMobileImageClear = findViewById(R.id.login_mobile_clear);
        mGetCaptcha = findViewById(R.id.login_get_captcha);
        mCaptchaText = findViewById(R.id.login_captcha);
        mLoginAction = findViewById(R.id.login_action);
        // Must run after all the fields above are assigned, because every listener it installs
        // dereferences them.
        initEvent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(mBaseActivity, LoginActivity.class);
        startActivity(intent);
    }

    private void initEvent(){
        mMobileText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty number hides the clear icon and disables the captcha button; a
                // non-empty one does the reverse.
                if (TextUtils.isEmpty(mMobileText.getText().toString())) {
                    mMobileImageClear.setVisibility(View.GONE);
                    // The enabled state changes only while the button shows exactly that label;
                    // with any other text, typing leaves it as it is.
                    if(mGetCaptcha.getText().toString().equals("获取验证码")){
                        mGetCaptcha.setEnabled(false);
                    }
                } else {
                    if(mGetCaptcha.getText().toString().equals("获取验证码")){
                        mGetCaptcha.setEnabled(true);
                    }
                    mMobileImageClear.setVisibility(View.VISIBLE);
                }
                // The login button is re-evaluated on every edit of either field.
                checkIsEmpty();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mCaptchaText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkIsEmpty();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mMobileImageClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText fires the watcher above, which hides this icon and disables the login
                // button, and also disables the captcha button if it shows the idle label.
                mMobileText.setText("");
            }
        });
        mGetCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the raw number text; no format check is made here.
                sendRequestForGetCaptcha(mMobileText.getText().toString());
            }
        });
        mLoginAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkIsEmpty keeps this button disabled while either field is empty; beyond
                // that, the values are sent unchecked.
                sendRequestForLogin(mMobileText.getText().toString(),mCaptchaText.getText().toString());

            }
        });
    }

    /*
    * 检查什么的否为空。
    * */
    private void checkIsEmpty(){
        // For example, a typed number with an empty captcha gives a disabled grey button, and both
        // filled give an enabled orange one, so the background always tracks the enabled state.
        if(TextUtils.isEmpty(mMobileText.getText().toString())||TextUtils.isEmpty(mCaptchaText.getText().toString())){
            mLoginAction.setEnabled(false);
            mLoginAction.setBackground(ContextCompat.getDrawable(mBaseActivity,R.drawable.small_round_grey_bg));
        }else {
            mLoginAction.setEnabled(true);
            mLoginAction.setBackground(ContextCompat.getDrawable(mBaseActivity,R.drawable.small_round_orange_bg));
        }
    }


    private void sendRequestForGetCaptcha(String mobile){
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(NetMessage message) {
                // Each success creates a new helper that drives the same captcha TextView for
                // 60000 ms in 1000 ms steps, which is 60 ticks.
                CountDownTimerHelper countDownTimerHelper = new CountDownTimerHelper(mBaseActivity,mGetCaptcha,60000L,1000L,0);
                countDownTimerHelper.start();
                /*
                * 进入之后把焦点转换到验证码输入框中
                * */
                mCaptchaText.setFocusable(true);
                // Focusable in touch mode is needed; otherwise requestFocus has no effect while
                // the device is in touch mode.
                mCaptchaText.setFocusableInTouchMode(true);
                mCaptchaText.requestFocus();

            }
        };
        WaApiManager.getInstance().sendRequest(
                "user/captcha", loginSubscriber,
        HttpData.getCaptchaData(mobile));

    }

    private void sendRequestForLogin(String mobile,String captcha){
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(NetMessage message) {
                // The parsed user's toString() is the form stored under user_info, the same key
                // MainActivity rewrites after the first-login prompt.
                User user = ParseJsonUtils.getObjectFromJson(message.data,User.class);
                SharePreferenceHelper.saveSharePreferenceFromBoolean(mBaseActivity,
                        "app_info","is_login",true);
                SharePreferenceHelper.saveSharePreferenceFromString(mBaseActivity,
                        "app_info","user_info",user.toString());
                // Runs after both preference writes, and the uid below is read from RunTimeInfo
                // only after this call.
                RunTimeInfo.getInstance().refresh();

                MiPushClient.setUserAccount(mBaseActivity,
                        RunTimeInfo.getInstance().getUserInfo().getUid(),null);
                MobclickAgent.onProfileSignIn(RunTimeInfo.getInstance().getUserInfo().getUid()+"");
                Intent intent = new Intent(mBaseActivity, MainActivity.class);
                startActivity(intent);
                // Finishing keeps the login screen off the back stack once MainActivity opens.
                finish();
            }
        };
        WaApiManager.getInstance().sendRequest(
                "user/login", loginSubscriber,
                HttpData.getLoginData(mobile,captcha, ChannelUtil.getChannel(mBaseActivity)));
    }
}
