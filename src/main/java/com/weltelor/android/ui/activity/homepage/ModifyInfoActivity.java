/*
 * Fills the edit form from the user that RunTimeInfo holds, then on save checks the nickname, maps
 * the checked radio button to a gender code and sends user/modify. The success callback writes the
 * same nickname and gender into the held user, stores it in preferences, refreshes RunTimeInfo and
 * closes the screen.
 */
package com.weltelor.android.ui.activity.homepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.WaApplication;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.User;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.UIUtils;

/**
 * Shows the stored user and saves a changed nickname and gender ("m"/"f") through user/modify.
 */
public class ModifyInfoActivity extends BaseTopBarActivity {

    private EditText mNickname;
    private RadioGroup mGender;

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("修改资料");
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        // The user is used without a null check, so the screen expects one to be held already.
        User user = RunTimeInfo.getInstance().getUserInfo();
        Glide.with(this).load(user.getAvatar()).into((ImageView) findViewById(R.id.modify_avatar));
        ((TextView) findViewById(R.id.modify_id)).setText("ID: " + user.getUid());
        mNickname = findViewById(R.id.modify_nickname);
        mNickname.setText(user.getNickname());
        mGender = findViewById(R.id.modify_gender);
        // A gender other than "m" or "f" leaves neither button checked, which a later save sends
        // as "".
        if ("m".equals(user.getGender())) {
            mGender.check(R.id.modify_gender_m);
        } else if ("f".equals(user.getGender())) {
            mGender.check(R.id.modify_gender_f);
        }

        findViewById(R.id.modify_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so a nickname of only spaces, such as "  ", counts as empty and
                // stops the save with a toast.
                String nickname = mNickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    UIUtils.showToastMessageShortly(mBaseActivity, "昵称不能为空");
                    return;
                }
                int checkedId = mGender.getCheckedRadioButtonId();
                // With nothing checked getCheckedRadioButtonId gives -1, which matches neither id
                // and yields "".
                String gender = checkedId == R.id.modify_gender_m ? "m"
                        : checkedId == R.id.modify_gender_f ? "f" : "";
                sendRequestForModify(nickname, gender);
            }
        });
    }

    /**
     * On success the stored user takes the new values, so the other screens show them too.
     */
    private void sendRequestForModify(final String nickname, final String gender) {
        // nickname and gender are final so the callback stores exactly the values that went into
        // the request.
        WaApiManager.getInstance().sendRequest("user/modify", new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                User user = RunTimeInfo.getInstance().getUserInfo();
                user.setNickname(nickname);
                user.setGender(gender);
                // The user is written to preferences before RunTimeInfo.refresh runs, so the
                // stored copy already holds the new values by then.
                SharePreferenceHelper.saveSharePreferenceFromString(WaApplication.getINSTANCE(),
                        "app_info", "user_info", user.toString());
                RunTimeInfo.getInstance().refresh();
                UIUtils.showToastMessageShortly(mBaseActivity, "修改成功");
                // The screen closes only from this callback; when no reply reaches onNext it stays
                // open with the edits.
                finish();
            }
        }, HttpData.getModifyData(RunTimeInfo.getInstance().getLoginToken(), nickname, gender));
    }
}
