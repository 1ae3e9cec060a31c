/*
 * Lets the user enter an invitation code, or, once the signed-in user already has an inviter, lets
 * them share an invitation instead. initView picks one of the two modes from the is_invited value
 * held in RunTimeInfo's user info, and it sets the visible views, the button text and the button's
 * click handler for that mode. A submitted code goes to "user/submit_invite" with the login token.
 * On success the returned value becomes is_invited, the user info is saved to shared preferences,
 * RunTimeInfo is refreshed and initView runs again, so the same screen switches to share mode. In
 * share mode the button fetches "res/share_info" and opens a share window from the response.
 */
package com.weltelor.android.ui.activity.homepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.WaApplication;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.hepler.ShareHelper;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.UIUtils;

/**
 * 输入邀请码
 */
public class InviteInputActivity extends BaseTopBarActivity {

    private LinearLayout mLeftBallLayout;
    private LinearLayout mRightBallLayout;

    private int[] mBalls = new int[]{
            R.drawable.icon_light_1,
            R.drawable.icon_light_2,
            R.drawable.icon_light_3,
            R.drawable.icon_light_4,
            R.drawable.icon_light_5,
    };

    public InviteInputActivity() {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_invite_input;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_17));

        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });

        initView();
    }

    /**
     * Runs from init and again after a successful submission, so it must rebuild the whole mode
     * each time: every view lookup is repeated, and setting a new listener on the submit button
     * replaces the one from the earlier mode.
     */
    private void initView() {

        final EditText editText = (EditText) findViewById(R.id.invite_code_intput);
        ImageView invite_top_bg = (ImageView) findViewById(R.id.invite_top_bg);
        ImageView invite_top_text_bg = (ImageView) findViewById(R.id.invite_top_text_bg);
        TextView invite_top_invited_text = (TextView) findViewById(R.id.invite_top_invited_text);
        TextView textContent1 = (TextView) findViewById(R.id.text_content_1);
        final Button submit = (Button) findViewById(R.id.submit_invite_code);

        // The is_invited string is both the mode flag and the inviter text put into the message
        // below. TextUtils.isEmpty is true for null as well as "", so a user info with no value
        // stays in input mode.
        if (!TextUtils.isEmpty(RunTimeInfo.getInstance().getUserInfo().getIs_invited())) {
            // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
            // shift between the two modes.
            editText.setVisibility(View.INVISIBLE);
            invite_top_bg.setVisibility(View.INVISIBLE);
            invite_top_text_bg.setVisibility(View.VISIBLE);
            invite_top_invited_text.setVisibility(View.VISIBLE);
            invite_top_invited_text.setText("您已被好友" + RunTimeInfo.getInstance().getUserInfo().getIs_invited() + "邀请，快去邀请其他小伙伴获取奖励吧！");
            submit.setText("去邀请好友");
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WaApiManager.getInstance().sendRequest("res/share_info", new MySubscriber() {

                        @Override
                        public void onNext(NetMessage netMessage) {
                            // The response data is read as a JSON object holding four string
                            // fields: title, content, image and url.
                            String title = netMessage.data.getAsJsonObject().get("title").getAsString();
                            String content = netMessage.data.getAsJsonObject().get("content").getAsString();
                            String image = netMessage.data.getAsJsonObject().get("image").getAsString();
                            String url = netMessage.data.getAsJsonObject().get("url").getAsString();

                            // ShareInfo takes its arguments in the order title, content, url,
                            // image, which differs from the order the fields are read above.
                            new ShareHelper.ShareWindow(mBaseActivity, new ShareHelper.ShareInfo(title, content, url, image))
                                    .show();
                        }
                    }, HttpData.getLoginTokenData());
                }
            });
        } else {
            editText.setVisibility(View.VISIBLE);
            invite_top_bg.setVisibility(View.VISIBLE);
            invite_top_text_bg.setVisibility(View.INVISIBLE);
            invite_top_invited_text.setVisibility(View.INVISIBLE);

            submit.setText("提交");

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field shows a toast and sends nothing. Text made only of spaces is
                    // not empty, so it is sent as a code.
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        UIUtils.showToastMessageShortly(mBaseActivity, "请输入邀请码!");
                    } else {
                        sendRequestForInviteCode(editText.getText().toString());
                    }
                }
            });
        }

    }

    private void sendRequestForInviteCode(String invite_code) {

        MySubscriber loginSubscriber = new MySubscriber() {

            @Override
            public void onNext(NetMessage netMessage) {
                // The response data, read as a string, becomes the new is_invited value. initView
                // then shows it as the inviter in the message.
                RunTimeInfo.getInstance().getUserInfo().setIs_invited(netMessage.data.getAsString());
                // The whole user info is stored as its toString() form under file "app_info", key
                // "user_info". This write comes before refresh, so refresh works from the updated
                // value.
                SharePreferenceHelper.saveSharePreferenceFromString(
                        WaApplication.getINSTANCE(), "app_info", "user_info",
                        RunTimeInfo.getInstance().getUserInfo().toString());
                RunTimeInfo.getInstance().refresh();

                // Redraws the screen in share mode now that is_invited is set.
                initView();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };

        WaApiManager.getInstance().sendRequest("user/submit_invite", loginSubscriber,
                HttpData.getSubmitInviteData(RunTimeInfo.getInstance().getLoginToken(), invite_code));
    }
}
