/*
 * Shows the user's invite code and invite reward text, and links to the screens for entering
 * another user's code and for viewing invite records. The code is shown at once from the user info
 * held by RunTimeInfo. The reward text is filled only when a settings request returns. The top-bar
 * share button fetches share info on each tap and opens the share window only from that reply.
 */
package com.weltelor.android.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.hepler.ShareHelper;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;

public class InviteAwardActivity extends BaseTopBarActivity {

    private LinearLayout mLeftBallLayout;
    private LinearLayout mRightBallLayout;
    private int[] mBalls = {R.drawable.icon_light_1, R.drawable.icon_light_2,
            R.drawable.icon_light_3, R.drawable.icon_light_4, R.drawable.icon_light_5};


    @Override
    protected int getContentView() {
        return R.layout.activity_invite_award;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_3));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        setTopRightButton(getString(R.string.drawer_title_19), new OnClickListener() {
            @Override
            public void onClick() {

                // A new request is made on every tap, so the window uses the title, text, image
                // and link from the latest reply. If the request fails, onNext never runs and no
                // window opens.
                MySubscriber loginSubscriber = new MySubscriber() {
                    @Override
                    public void onNext(NetMessage netMessage) {

                        String title = netMessage.data.getAsJsonObject().get("title").getAsString();
                        String content = netMessage.data.getAsJsonObject().get("content").getAsString();
                        String image = netMessage.data.getAsJsonObject().get("image").getAsString();
                        String url = netMessage.data.getAsJsonObject().get("url").getAsString();


                        ShareHelper.ShareWindow shareWindow = new ShareHelper.ShareWindow(mBaseActivity, new ShareHelper.ShareInfo(title,content,url,image));

                        shareWindow.show();
                    }
                };
                WaApiManager.getInstance().sendRequest("res/share_info", loginSubscriber, HttpData.getLoginTokenData());
            }
        });

        TextView invite_tv1 = (TextView) findViewById(R.id.invite_1);
        // The code is read from the user info RunTimeInfo already holds. It is not fetched by this
        // screen.
        invite_tv1.setText(RunTimeInfo.getInstance().getUserInfo().getInvite_code());

        findViewById(R.id.invite_input_code_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InviteAwardActivity.this,InviteInputActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.check_invite_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(InviteAwardActivity.this,InviteRecordActivity.class);
                startActivity(intent);
            }
        });

        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // invite_coin fills the prompt template's first placeholder and invite_coins its
                // second. Both are passed as strings, so the template's placeholders must accept
                // strings.
                String coins = netMessage.data.getAsJsonObject().get("invite_coin").getAsString();
                String reward = netMessage.data.getAsJsonObject().get("invite_coins").getAsString();
                ((TextView)findViewById(R.id.text_content_1)).setText(String.format(getString(R.string.invite_prompt_text), coins, reward));
            }
        };
        // This is the same settings endpoint as AboutActivity, read here for the two invite
        // fields.
        WaApiManager.getInstance().sendRequest("res/setting", loginSubscriber, HttpData.getEmptyData());
    }
}
