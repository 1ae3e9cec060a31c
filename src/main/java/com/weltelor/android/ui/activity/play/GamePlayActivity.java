/*
 * Runs the game screen. onCreate keeps the display awake, reads the DollPlay passed as the
 * "doll_play" extra, adds a GamePlayFragment into game_controller and starts the shared
 * background-music and sound managers. onCreate does not call initBottomLayout, so it must be
 * called later to build the two-tab pager under the game; fragments can then resize its pages
 * through calculateViewPagerHeight. The lifecycle callbacks pause, stop and release the two
 * managers in step with the activity. While the fragment reports a game in progress, the back key
 * is consumed. Payment results in onActivityResult can trigger a coin-balance refresh that is
 * pushed into the fragment.
 */
package com.weltelor.android.ui.activity.play;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.weltelor.android.R;
import com.weltelor.android.WaApplication;
import com.weltelor.android.assist.Eyes;
import com.weltelor.android.base.BaseActivity;
import com.weltelor.android.bean.DollPlay;
import com.weltelor.android.hepler.FragmentManagerHelper;
import com.weltelor.android.manager.BGMManager;
import com.weltelor.android.manager.SoundManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.adapter.ContentFragmentAdapter;
import com.weltelor.android.ui.fragment.play.DollDetailFragment;
import com.weltelor.android.ui.fragment.play.GamePlayFragment;
import com.weltelor.android.ui.fragment.play.RecentlyCaughtFragment;
import com.weltelor.android.utils.PayResult;
import com.weltelor.android.utils.ScreenUtils;
import com.weltelor.android.view.WrapContentViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GamePlayActivity extends BaseActivity {

    private static final String TAG = GamePlayActivity.class.getSimpleName();

    /**
     * Created in onCreate and read by onKeyDown and the balance callback; other code reaches it
     * through getGamePlayFragment.
     */
    private GamePlayFragment mGamePlayFragment;

    private RecentlyCaughtFragment mRecentlyCaughtFragment;//最近已抓列表
    private DollDetailFragment mDollDetailFragment;
    /**
     * Starts as the intent's "doll_play" extra, which is null if that extra is absent, and can be
     * replaced through setDollPlay.
     */
    private DollPlay mDollPlay;
    /**
     * Null until initBottomLayout runs, and calculateViewPagerHeight depends on it being set.
     */
    private WrapContentViewPager mViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Eyes.setStatusBarLightMode(this, Color.WHITE);
        Eyes.translucentStatusBar(this, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_game);
        mDollPlay = (DollPlay) getIntent().getSerializableExtra("doll_play");
        mGamePlayFragment = new GamePlayFragment();
        FragmentManagerHelper.addFragment(this, R.id.game_controller, mGamePlayFragment);
        // Both managers are singletons. They are started here and paired with the onResume,
        // onPause and onDestroy calls below.
        BGMManager.getInstance().onCreate();
        SoundManager.getInstance().onCreate();
    }

    public void initBottomLayout() {
        TabLayout tabLayout = findViewById(R.id.game_play_tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.game_play_tab_text_1));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.game_play_tab_text_2));
        mViewPager = findViewById(R.id.game_play_viewpager);

        mViewPager.setAdapter(new ContentFragmentAdapter(initFragment(), getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mViewPager);
        // Both pages start at the same height: screen height minus twice the status bar height
        // minus 48dp. For example, a 1920px screen, a 72px status bar and 48dp at 144px give 1920
        // - 144 - 144 = 1632.
        mViewPager.calculate(0, ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this) * 2 - ScreenUtils.dip2px(this, 48));
        mViewPager.calculate(1, ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this) * 2 - ScreenUtils.dip2px(this, 48));
    }

    public void calculateViewPagerHeight(int position, int height) {
        // Must only be called after initBottomLayout, because mViewPager is null before that.
        mViewPager.calculate(position, height);
    }

    public GamePlayFragment getGamePlayFragment() {
        return mGamePlayFragment;
    }

    /**
     * List order is page order, so page 0 is the recently caught list and page 1 the doll detail,
     * matching the two calculate calls above.
     */
    private List<Fragment> initFragment() {
        List<Fragment> fragmentList = new ArrayList<>();
        mRecentlyCaughtFragment = new RecentlyCaughtFragment();
        mRecentlyCaughtFragment.setTitle(this.getString(R.string.game_play_tab_text_1));
        mDollDetailFragment = new DollDetailFragment();
        mDollDetailFragment.setTitle(this.getString(R.string.game_play_tab_text_2));
        fragmentList.add(mRecentlyCaughtFragment);
        fragmentList.add(mDollDetailFragment);
        return fragmentList;
    }

    public DollPlay getDollPlay() {
        return mDollPlay;
    }

    public void setDollPlay(DollPlay dollPlay) {
        this.mDollPlay = dollPlay;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BGMManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BGMManager.getInstance().onPause();
        // Sound effects are stopped here, but only BGM is resumed in onResume.
        SoundManager.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BGMManager.getInstance().onDestroy();
        SoundManager.getInstance().destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity is not closed while is_playing_game is
        // set; in every other case the default handling runs.
        if (mGamePlayFragment != null && mGamePlayFragment.is_playing_game && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 0x1020 is handled here; any other result leaves the balance
        // untouched.
        if (resultCode == 0x1020) {
            //获取支付结果的状态码
            String result = data.getExtras().getString("respCode");
            String resultMessage = data.getExtras().getString("respMessage");
            if (!TextUtils.isEmpty(result)) {
                //如果result=“01”，代表成功
                if (Objects.equals("01", result)) {
                    Toast.makeText(WaApplication.getINSTANCE(), "支付成功", Toast.LENGTH_SHORT).show();
                    sendRequestForUserAccount();
                }
                if (Objects.equals("00", result)) {
                    Toast.makeText(WaApplication.getINSTANCE(), "处理中...", Toast.LENGTH_SHORT).show();
                }
                //如果result=“-1”，代表失败
                if (Objects.equals("-1", result)) {
                    Toast.makeText(WaApplication.getINSTANCE(), "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
            // This check does not depend on the respCode check, so when both extras are present
            // two toasts can show and the balance can be requested twice.
            if (!TextUtils.isEmpty(resultMessage)) {
                PayResult payResult = new PayResult(resultMessage);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    sendRequestForUserAccount();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // 支付结果确认中
                    Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 查询账户余额
     */
    private void sendRequestForUserAccount() {
        WaApiManager.getInstance().sendRequest("user/my_account", new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // Runs when the response arrives and passes the "coins" value, as a string, to the
                // game fragment's setMyAccount.
                mGamePlayFragment.setMyAccount(netMessage.data.getAsJsonObject().get("coins").getAsString());
            }
        }, HttpData.getLoginTokenData());
    }

}
