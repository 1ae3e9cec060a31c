/*
 * Shows a phone-number and captcha login form inside a dialog and runs the two requests behind it.
 * Text watchers on the mobile and captcha fields keep the clear icon, the captcha button and the
 * login button in step with what has been typed. A successful "user/captcha" reply starts a
 * 60-second countdown on the captcha button and moves focus to the captcha field. A successful
 * "user/login" reply stores the user, tells push and analytics the uid, opens MainActivity and
 * finishes the activity the dialog was built with, which must therefore be an Activity.
 */
package com.weltelor.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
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

public class PhoneLoginDialog extends AlertDialog {

    /**
     * Used for drawables, preferences and starting MainActivity, and cast to Activity after a
     * successful login.
     */
    private Context mContext;

    private EditText mMobileText;

    private ImageView mMobileImageClear;

    private TextView mGetCaptcha;

    private EditText mCaptchaText;

    private TextView mLoginAction;

    public PhoneLoginDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An AlertDialog window keeps these flags when it has no focusable views, so clearing them
        // lets the EditTexts take focus and raise the soft keyboard, which STATE_VISIBLE then
        // opens when the dialog shows.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.dialog_phone_login);

        mMobileText = (EditText) findViewById(R.id.login_mobile);
        mMobileImageClear = (ImageView) findViewById(R.id.login_mobile_clear);

        mGetCaptcha = (TextView) findViewById(R.id.login_get_captcha);
        mCaptchaText = (EditText) findViewById(R.id.login_captcha);

        mLoginAction = (TextView) findViewById(R.id.login_action);

        initEvent();
    }

    private void initEvent() {
        mMobileText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The captcha button's enabled state only changes while its text equals this fixed
                // label. Any other text leaves the button as it is.
                if (!TextUtils.isEmpty(mMobileText.getText().toString())) {
                    if (mGetCaptcha.getText().toString().equals("获取验证码")) {
                        mGetCaptcha.setEnabled(true);
                    }
                    mMobileImageClear.setVisibility(View.VISIBLE);
                } else {
                    mMobileImageClear.setVisibility(View.GONE);
                    if (mGetCaptcha.getText().toString().equals("获取验证码")) {
                        mGetCaptcha.setEnabled(false);
                    }
                }
                // Runs on every edit so the login button follows both fields, not just the captcha
                // one.
                checkIsEmpty();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCaptchaText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a captcha can enable login only if the mobile field is already filled,
                // since checkIsEmpty checks both.
                checkIsEmpty();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mMobileImageClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the mobile watcher, which hides this icon and updates
                // both buttons.
                mMobileText.setText("");
            }
        });

        mGetCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequestForGetCaptcha(mMobileText.getText().toString());
            }
        });

        mLoginAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequestForLogin(mMobileText.getText().toString(), mCaptchaText.getText().toString());
            }
        });

        findViewById(R.id.login_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Enables login only when both fields are non-empty, and swaps the background with it so the
     * look matches the state. For example, phone filled and captcha empty gives a disabled, grey
     * button.
     */
    private void checkIsEmpty() {
        if (!TextUtils.isEmpty(mMobileText.getText().toString()) && !TextUtils.isEmpty(mCaptchaText.getText().toString())) {
            mLoginAction.setEnabled(true);
            mLoginAction.setBackground(ContextCompat.getDrawable(mContext, R.drawable.small_round_orange_bg));
        } else {
            mLoginAction.setEnabled(false);
            mLoginAction.setBackground(ContextCompat.getDrawable(mContext, R.drawable.small_round_grey_bg));
        }
    }

    /* ===================================================== NetWork Part Start ===================================================== */

    private void sendRequestForGetCaptcha(String phone) {
        MySubscriber loginSubscriber = new MySubscriber() {

            @Override
            public void onNext(NetMessage netMessage) {
                // Counts 60 * 1000 = 60000 ms in 1000 ms ticks on the captcha button itself.
                CountDownTimerHelper countDownTimerHelper = new CountDownTimerHelper(mContext, mGetCaptcha, 60 * 1000, 1000, 0);
                countDownTimerHelper.start();

                // Both focusable flags are set before requestFocus so the captcha field can take
                // focus from code.
                mCaptchaText.setFocusable(true);
                mCaptchaText.setFocusableInTouchMode(true);
                mCaptchaText.requestFocus();
            }

            // Failures are left to MySubscriber. No view here is changed, so the buttons keep
            // their current state.
            @Override public void onError(Throwable e) {
                super.onError(e);
            }
        };

        WaApiManager.getInstance().sendRequest("user/captcha", loginSubscriber, HttpData.getCaptchaData(phone));
    }

    private void sendRequestForLogin(String phone, String captcha) {
        MySubscriber loginSubscriber = new MySubscriber() {

            @Override
            public void onNext(NetMessage netMessage) {
                // Closes the dialog first. The user is then parsed from the reply data and saved
                // under "app_info" as the is_login flag and the user string.
                dismiss();
                User user = ParseJsonUtils.getObjectFromJson(netMessage.data, User.class);
                SharePreferenceHelper.saveSharePreferenceFromBoolean(mContext, "app_info", "is_login", true);
                SharePreferenceHelper.saveSharePreferenceFromString(mContext, "app_info", "user_info", user.toString());

                // Refresh runs after both preference writes, and the uid used below is read from
                // RunTimeInfo only after it.
                RunTimeInfo.getInstance().refresh();

                MiPushClient.setUserAccount(mContext, RunTimeInfo.getInstance().getUserInfo().getUid(), null);
                // Appending "" turns the uid into the string the analytics sign-in takes.
                MobclickAgent.onProfileSignIn(RunTimeInfo.getInstance().getUserInfo().getUid() + "");

                // After starting MainActivity the hosting context is cast to Activity and
                // finished. Any other kind of context would throw there.
                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);

                ((Activity) mContext).finish();
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
            }
        };

        // Sends the phone, the captcha and the install channel from ChannelUtil.
        WaApiManager.getInstance().sendRequest("user/login", loginSubscriber, HttpData.getLoginData(phone, captcha, ChannelUtil.getChannel(mContext)));
    }

    /* ===================================================== NetWork Part End ===================================================== */

}
