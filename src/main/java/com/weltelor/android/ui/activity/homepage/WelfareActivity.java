/*
 * Lets the user redeem a welfare code and open the record list. Submit checks that the input is
 * not empty, then posts the code with the login token to user/welfare_code. On success the
 * response data is a bare number of coins, which is shown in a toast, and the input is cleared. A
 * second button starts WelfareListActivity.
 */
package com.weltelor.android.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.UIUtils;
import com.weltelor.android.view.CustomToast;

// 福利中心界面
public class WelfareActivity extends BaseTopBarActivity {
    private EditText mEditText;
    private int[] mBalls = new int[]{R.drawable.icon_light_1, R.drawable.icon_light_2, R.drawable.icon_light_3, R.drawable.icon_light_4, R.drawable.icon_light_5};

    @Override
    protected int getContentView() {
        return R.layout.activity_welfare;
    }

    private LinearLayout mLeftBallLayout;
    private LinearLayout mRightBallLayout;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_4));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        mEditText = (EditText) findViewById(R.id.welfare_code_input);
        // 提交福利码
        findViewById(R.id.submit_welfare_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; input made only of spaces is sent as typed.
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                    UIUtils.showToastMessageShortly(mBaseActivity, "请输入福利码!");
                } else {
                    sendRequestForWelfareCode(mEditText.getText().toString());
                }
            }
        });
        // 邀请与领取记录
        findViewById(R.id.check_welfare_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelfareActivity.this, WelfareListActivity.class);
                startActivity(intent);
            }
        });
    }

    private void sendRequestForWelfareCode(String welfare_code) {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // Here data is a JSON number read with getAsInt, not an object.
                int coins = netMessage.data.getAsInt();
                CustomToast.INSTANCE.showToast(mBaseActivity, "兑换成功，获得" + coins + "金币");
                // The field is cleared only on success, so after a failure the code stays there to
                // be edited or sent again.
                mEditText.setText("");
            }

            @Override
            public void onError(Throwable t) {
                // Failures get only MySubscriber's default handling.
                super.onError(t);
            }
        };
        WaApiManager.getInstance().sendRequest("user/welfare_code", loginSubscriber,
                HttpData.getSubmitWelfareData(RunTimeInfo.getInstance().getLoginToken(), welfare_code));
    }
}
