/*
 * Drives the home screen. onCreate wires pull-to-refresh, which the sticky layout enables only
 * while stuck, and a two-column grid of DollPlay items that opens GamePlayActivity on click. It
 * then starts requests for user info, banners, the catch list and activity entrances, schedules
 * the win-toast timer, may show the first-login coin prompt and handles any deep-link bundle. The
 * timer thread and the UI thread share winRecords and winListLoading: an empty queue triggers
 * a catch/win_list fetch, and otherwise each tick pops one record into a toast. Pull-to-refresh
 * reloads banners and the catch list; onRestart reloads user info and the catch list.
 */
package com.weltelor.android.ui.activity.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.WaApplication;
import com.weltelor.android.assist.GlideImageLoader;
import com.weltelor.android.assist.GridSpacingItemDecoration;
import com.weltelor.android.base.BaseActivity;
import com.weltelor.android.bean.DollPlay;
import com.weltelor.android.bean.Function;
import com.weltelor.android.bean.User;
import com.weltelor.android.bean.WaBanner;
import com.weltelor.android.hepler.GlideLoader;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.homepage.CoinActivity;
import com.weltelor.android.manager.PageJumpManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.activity.play.GamePlayActivity;
import com.weltelor.android.ui.adapter.DollPlayAdapter;
import com.weltelor.android.ui.adapter.FunctionGridViewAdapter;
import com.weltelor.android.ui.adapter.GridViewPagerDataAdapter;
import com.weltelor.android.ui.dialog.CoinPromptDialog;
import com.weltelor.android.utils.ParseJsonUtils;
import com.weltelor.android.utils.ScreenUtils;
import com.weltelor.android.view.GridViewPager;
import com.weltelor.android.view.IndicatorLayout;
import com.weltelor.android.view.StickyNavLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qq5.wawa.android.homepage.PersonalCenterActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sunfusheng.glideimageview.GlideImageView;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.DefaultTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing OnRefreshListener lets onRefresh at the end receive pull-to-refresh gestures from
 * mRefreshLayout.
 */
public class MainActivity extends BaseActivity implements OnRefreshListener {

    private StickyNavLayout mStickyNavLayout;
    private RefreshLayout mRefreshLayout;
    private RelativeLayout mMainDrawerLayout;
    private MainDrawerViewController mMainDrawerViewController;
    private DrawerLayout mDrawerLayout;
    /**
     * Set to this in onCreate; listeners and adapters created later use it.
     */
    private Context mContext;
    DollPlayAdapter dollPlayAdapter;
    /**
     * Created with the activity; its single background thread runs timerTask every 10 seconds once
     * initMaskMessage schedules it.
     */
    Timer timer = new Timer();
    TimerTask timerTask;
    /**
     * Queue of win records from catch/win_list; each timer tick removes one from the front to show
     * as a toast.
     */
    ArrayList<JsonObject> winRecords = new ArrayList<>();
    /**
     * True while a catch/win_list request is pending, so ticks skip; it is set on the UI thread
     * and cleared when that request ends.
     */
    volatile boolean winListLoading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        mStickyNavLayout=(StickyNavLayout)findViewById(R.id.main_content_layout);
        mRefreshLayout=(RefreshLayout)findViewById(R.id.main_refresh_layout);
        // Refresh starts enabled; the sticky listener below then switches it on every state
        // change.
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setOnRefreshListener(this);

        mStickyNavLayout.setOnStickStateChangeListener(new StickyNavLayout.onStickStateChangeListener() {
            @Override
            public void isStick(boolean isStick) {
                // Pull-to-refresh is allowed only while the layout reports isStick true and is
                // switched off otherwise.
                if (isStick) {
                    mRefreshLayout.setEnableRefresh(true);
                }else {
                    mRefreshLayout.setEnableRefresh(false);
                }
            }

            @Override
            public void scrollPercent(float percent) {

            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_content_recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Spacing is 12 dp converted to pixels, for the same two spans as the layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,
                ScreenUtils.dip2px(this,12),true));
        dollPlayAdapter = new DollPlayAdapter(this);
        recyclerView.setAdapter(dollPlayAdapter);
        dollPlayAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {

                Intent intent = new Intent(MainActivity.this, GamePlayActivity.class);
                // The clicked item is cast to DollPlay and sent as the doll_play extra, so the
                // adapter data must hold DollPlay objects.
                intent.putExtra("doll_play", (DollPlay) adapter.getData().get(position));
                startActivity(intent);
            }
        });

        //设置主页字体
        Typeface typeface= Typeface.createFromAsset(getAssets(),"1.TTF");
        // The asset typeface is applied only to the title view.
        TextView textView = (TextView)findViewById(R.id.main_title);
        textView.setTypeface(typeface);
        loadUserInfo();
        initMaskMessage();
        sendRequestForBanners();
        sendRequestForCatch();
        sendRequestForActivity();
        sendRequestForSetting();
        // On first login (value "1") the coin prompt shows once. The flag is then set to "0",
        // written back to the user_info preference, and RunTimeInfo is refreshed, so later
        // launches skip the prompt.
        if (RunTimeInfo.getInstance().getUserInfo().getFirst_login().equals("1")) {
            CoinPromptDialog coinPromptDialog = new CoinPromptDialog(mBaseActivity);
            coinPromptDialog.show();
            RunTimeInfo.getInstance().getUserInfo().setFirst_login("0");
            SharePreferenceHelper.saveSharePreferenceFromString(
                    WaApplication.getINSTANCE(),
                    "app_info", "user_info",
                    RunTimeInfo.getInstance().getUserInfo().toString());
            RunTimeInfo.getInstance().refresh();
        }
        // Deep-link bundles are handled last, after the screen and its requests are set up.
        detectPageJump();
    }

    private void detectPageJump() {
        // A jumpPage bundle carries action_type and action_value, which are routed through
        // PageJumpManager the same way a banner click is.
        Bundle bundle = getIntent().getBundleExtra("jumpPage");
        if (bundle != null) {
            String action_type = bundle.getString("action_type");
            String action_value = bundle.getString("action_value");
            PageJumpManager.INSTANCE.jumpPage(action_type, action_value);
        }
        Bundle mipushAlert = getIntent().getBundleExtra("jumpAlert");
        if (mipushAlert != null) {
            // A jumpAlert bundle is rebuilt into a push message and handed to PageJumpManager
            // together with this activity.
            MiPushMessage miPushMessage = MiPushMessage.fromBundle(mipushAlert);
            PageJumpManager.INSTANCE.handleAlert(miPushMessage, mBaseActivity);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


    }

    /**
     * 判断一个activity是否运行在栈顶
     */
    private boolean isActivityTop(Class cls, Context context) {
        // Takes the most recent running task and compares its top activity's class name with cls,
        // so timer ticks act only while this screen is in front.
        String name = ((ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1).get(0).topActivity.getClassName();
        return name.equals(cls.getName());
    }

    private void initMessageCountPoint(String msgCount) {
        // msgCount must be a decimal string: "0" hides the badge, "3" shows 3, "10" shows 10, and
        // "11" or more shows "10+".
        if (msgCount.equals("0")) {
            findViewById(R.id.main_message_count).setVisibility(View.GONE);
        } else {
            if (Integer.parseInt(msgCount) > 10) {
                ((TextView) findViewById(R.id.main_message_count)).setText("10+");
            } else {
                ((TextView) findViewById(R.id.main_message_count)).setText(msgCount);
            }
            findViewById(R.id.main_message_count).setVisibility(View.VISIBLE);
        }
    }

    private void initMaskMessage() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. It proceeds only if the activity is alive, no fetch is
                // pending and this screen is on top, and then moves the UI work to the main
                // thread.
                if ((!mBaseActivity.isDestroyed()) && (!winListLoading) && isActivityTop(MainActivity.class, mBaseActivity)) {
                    mBaseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With an empty queue this tick fetches instead of showing; winListLoading
                            // then makes later ticks skip until the reply refills the queue.
                            if (winRecords.size() == 0) {
                                sendRequestForMask();
                                winListLoading = true;
                            } else {
                                Toast toast = new Toast(WaApplication.getINSTANCE());
                                View layout = View.inflate(mBaseActivity, R.layout.toast_mask, null);
                                // Records are shown in arrival order; each one needs avatar,
                                // nickname and toy_name fields.
                                JsonObject maskMessage = winRecords.remove(0);
                                GlideLoader.displayRoundImage(
                                        (GlideImageView) layout.findViewById(R.id.mask_icon),
                                        maskMessage.get("avatar").getAsString(), 1, R.color.white_100,
                                        R.drawable.avatar_holder);
                                ((TextView) layout.findViewById(R.id.mask_text))
                                        .setText(maskMessage.get("nickname").getAsString() + "  抓到了" + maskMessage.get("toy_name").getAsString());
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setView(layout);
                                // Top gravity with horizontal fill stretches the toast across the
                                // top edge of the screen.
                                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                                toast.show();
                                // On API 21 and above the status bar turns grey while the toast
                                // shows. The 3500 ms delay below matches the Toast.LENGTH_LONG
                                // display time before the colour is restored.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    getWindow().setStatusBarColor(0xFF777777);
                                }
                                (new Handler(mBaseActivity.getMainLooper())).postDelayed(() -> {
                                            // Checked again because the delayed restore can run
                                            // after the activity has been destroyed.
                                            if (!mBaseActivity.isDestroyed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                getWindow().setStatusBarColor(0xFFFF9CB8);
                                            }
                                        }, 3500
                                );

                            }
                        }
                    });
                }
            }
        };
        // The first tick runs at once, then every 10000 ms: for example, tick 0 fetches the list,
        // and the tick at 10 s shows its first record if the reply has arrived.
        timer.schedule(timerTask, 0, 10000);
    }

    private void sendRequestForMask() {
        WaApiManager.getInstance().sendRequest(
                "catch/win_list",
                new MySubscriber() {
                    @Override
                    public void onNext(NetMessage netMessage) {
                        // data must be a JSON array of objects; all of them are appended, and
                        // clearing winListLoading then lets the next tick show them.
                        JsonArray jsonArray = netMessage.data.getAsJsonArray();
                        for (JsonElement jsonElement : jsonArray) {
                            winRecords.add(jsonElement.getAsJsonObject());
                        }
                        winListLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // a later tick asks again
                        winListLoading = false;
                    }
                },
                HttpData.getEmptyData()
        );
    }

    /**
     * Requests banners for the index_top position and passes the parsed list to loadBanner.
     */
    private void sendRequestForBanners() {
        WaApiManager.getInstance().sendRequest(
                "res/banners",
                new MySubscriber() {
                    @Override
                    public void onNext(NetMessage netMessage) {
                        List<WaBanner> waBanners =
                                ParseJsonUtils.jsonToList(netMessage.data, WaBanner.class);
                        loadBanner(waBanners);
                    }
                },
                HttpData.getBannersData("index_top")
        );
    }

    private void sendRequestForCatch() {
        WaApiManager.getInstance().sendRequest(
                "catch/list",
                new MySubscriber() {
                    @Override
                    public void onNext(NetMessage netMessage) {
                        // Only code 0 is handled. data is an object whose msg_count drives the
                        // badge and whose toy_list replaces the grid's data wholesale;
                        // finishRefresh then ends any pull-to-refresh in progress, whatever the
                        // answer.
                        if (netMessage.code == 0) {
                            String msgCount = netMessage.data.getAsJsonObject().get("msg_count").getAsString();
                            ArrayList<DollPlay> dollPlays = ParseJsonUtils.jsonToList(
                                    netMessage.data.getAsJsonObject().get("toy_list"),
                                    DollPlay.class);
                            initMessageCountPoint(msgCount);
                            dollPlayAdapter.setNewData(dollPlays);
                        }
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mRefreshLayout.finishRefresh();
                    }
                },
                HttpData.getLoginTokenData()
        );
    }

    private void sendRequestForActivity() {
        WaApiManager.getInstance().sendRequest(
                "catch/act_entrance",
                new MySubscriber() {
                    @Override
                    public void onNext(NetMessage netMessage) {
                        List<Function> functionList =
                                ParseJsonUtils.jsonToList(netMessage.data, Function.class);
                        initActivityLayout(functionList);
                    }
                },
                HttpData.getLoginTokenData()
        );
    }

    private void initActivityLayout(List<Function> functions) {
        IndicatorLayout indicatorLayout = (IndicatorLayout) findViewById(R.id.function_indicator);
        GridViewPager viewPager = (GridViewPager) findViewById(R.id.function_grid_view_pager);
        // Each grid adapter is a FunctionGridViewAdapter over the currentList it is given, built
        // on the application context; item clicks do nothing here.
        viewPager.setGridViewPagerDataAdapter(
                new GridViewPagerDataAdapter<Function>(functions, 1, 4) {
                    @Override
                    public BaseAdapter getGridViewAdapter(List<Function> currentList, int currentPosition) {
                        return new FunctionGridViewAdapter(mContext.getApplicationContext(), currentList);
                    }

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int innerPosition, long itemId, int currentPosition) {
                    }
                }
        );

        // Posting defers binding the indicator to a later pass of the main thread's queue, after
        // the pager's adapter has been set.
        indicatorLayout.post(
                new Runnable() {
                    public void run() {
                        indicatorLayout.setViewPager(viewPager);
                    }
                }
        );
    }

    private void sendRequestForSetting() {

    }

    private void loadBanner(final List<WaBanner> bannerList) {
        Banner banner = (Banner) findViewById(R.id.main_top_banner);
        List<String> urls = new ArrayList<>();
        // The URLs keep bannerList order, so a click position indexes straight back into
        // bannerList for the jump target.
        for (WaBanner waBanner : bannerList) {
            urls.add(waBanner.getImage());
        }
        banner.setBannerAnimation(DefaultTransformer.class);
        banner.setImages(urls).setImageLoader(new GlideImageLoader())
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        PageJumpManager.INSTANCE.jumpPage(
                                bannerList.get(position).getAction_type(),
                                bannerList.get(position).getAction_value());
                    }
                }).start();
    }

    /**
     * The account text comes from the user/info reply, while the avatar is drawn at once from the
     * user cached in RunTimeInfo. Both click listeners are set anew on every call, replacing the
     * previous ones.
     */
    private void loadUserInfo() {
        final TextView userAccount = (TextView) findViewById(R.id.main_user_account);
        WaApiManager.getInstance().sendRequest(
                "user/info", new MySubscriber() {
                    @Override
                    public void onNext(NetMessage message) {
                        User user = ParseJsonUtils.getObjectFromJson(message.data, User.class);
                        userAccount.setText(user.getAccount());
                    }
                }, HttpData.getLoginTokenData());
        userAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,CoinActivity.class);
                mContext.startActivity(intent);
            }
        });
        GlideImageView imageView = (GlideImageView) findViewById(R.id.main_user_avatar);
        GlideLoader.displayRoundImage(imageView,
                RunTimeInfo.getInstance().getUserInfo().getAvatar(),
                1, R.color.white_100, R.drawable.avatar_holder);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mBaseActivity, PersonalCenterActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadUserInfo();
        sendRequestForCatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the win-toast timer's thread ends with the screen
        timer.cancel();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        sendRequestForBanners();
        sendRequestForCatch();
    }
}
