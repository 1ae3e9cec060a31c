/*
 * Reads the "uid" extra and requests user/show with the current login token for that user. When
 * the reply's code is 0, its data is parsed into a User and bound to the avatar, name, ID and
 * gender views. Any other code leaves the layout as inflated.
 */
package com.weltelor.android.ui.activity.homepage;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.sunfusheng.glideimageview.GlideImageView;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.User;
import com.weltelor.android.hepler.GlideLoader;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.ParseJsonUtils;

/**
 * Shows the user whose "uid" extra it gets: avatar, nickname, gender and ID, from user/show.
 */
public class MyInfoActivity extends BaseTopBarActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("个人资料");
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        // A missing extra gives null here, which toData sends as "".
        String uid = getIntent().getStringExtra("uid");
        WaApiManager.getInstance().sendRequest("user/show", new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // Only code 0 fills the views; a reply with any other code is ignored here.
                if (netMessage.code == 0) {
                    // The user comes from this reply's data, not from RunTimeInfo, so another uid
                    // shows that user's details.
                    loadUI(ParseJsonUtils.getObjectFromJson(netMessage.data, User.class));
                }
            }
        }, HttpData.getUserShowData(RunTimeInfo.getInstance().getLoginToken(), uid));
    }

    private void loadUI(User user) {
        GlideLoader.displayRoundImage((GlideImageView) findViewById(R.id.my_info_avatar), user.getAvatar(),
                1, R.color.white_100, R.drawable.avatar_holder);
        ((TextView) findViewById(R.id.my_info_name)).setText(user.getNickname());
        ((TextView) findViewById(R.id.my_info_id)).setText("ID: " + user.getUid());
        ImageView gender = (ImageView) findViewById(R.id.my_info_gender);
        // A gender other than "m" or "f" leaves the gender image as the layout sets it.
        if ("m".equals(user.getGender())) {
            gender.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.boy_icon));
        } else if ("f".equals(user.getGender())) {
            gender.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.girl_icon));
        }
    }
}
