/*
 * Runs the claw-machine play screen. It hosts a video child fragment and a chat child fragment,
 * sends button presses to the machine through MachineSocketIoManager, and shows the callbacks of
 * the IGamePlayView interface, which GamePlayPresenter calls, in its views. A round goes like
 * this: the start button connects the socket; startKaiju calls gameStart, which shows the controls
 * and starts the countdown; held arrows send repeated direction commands; gameEnd shows a result
 * overlay. Of the overlay's two buttons, one puts the room back to idle and the other asks for
 * another round and arms a timeout watchdog. The shared flag is_playing_game blocks leaving and
 * profile navigation during a round, and callbacks that touch views post their work through
 * runOnUiThread.
 */
package com.weltelor.android.ui.fragment.play;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.WaApplication;
import com.weltelor.android.base.BaseFragment;
import com.weltelor.android.bean.DollParam;
import com.weltelor.android.bean.DollPlay;
import com.weltelor.android.bean.User;
import com.weltelor.android.hepler.CountDownTimerHelper;
import com.weltelor.android.hepler.FragmentManagerHelper;
import com.weltelor.android.hepler.GlideLoader;
import com.weltelor.android.manager.MachineSocketIoManager;
import com.weltelor.android.manager.SoundManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.activity.homepage.MyInfoActivity;
import com.weltelor.android.ui.activity.play.GamePlayActivity;
import com.weltelor.android.ui.activity.play.QActivity;
import com.weltelor.android.ui.adapter.AvatarAdapter;
import com.weltelor.android.ui.fragment.play.content.UserContentFragment;
import com.weltelor.android.utils.ScreenUtils;
import com.weltelor.android.utils.UIUtils;
import com.weltelor.android.view.CatchResultView;
import com.weltelor.android.view.CustomInputView;
import com.weltelor.android.view.MagicTextView;
import com.qq5.wawa.android.pay.PayPlanDialog3;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

/**
 * 游戏主界面
 */

public class GamePlayFragment extends BaseFragment implements View.OnClickListener, IGamePlayView {
    /**
     * The log tag is the simple name of GamePlayActivity, not of this fragment, so log lines from
     * here and from the activity share one tag.
     */
    private static final String TAG = GamePlayActivity.class.getSimpleName();

    /**
     * It is created anew by each startTimeOut call, so it stays null until the first "play again"
     * request. onRest, onAgain and onDestroy remove its what=1 messages.
     */
    private TimeOutHandler timeOutHandler;//点杀以后定时检测娃娃机活性

    /**
     * These URLs are static, so they are shared by every instance. setEntryData overwrites both
     * with the URLs from the room entry response.
     */
    public static String mPlayUrlPositive = "";
    public static String mPlaybackUrlSide = "";

    /**
     * This is read once, when the instance is built, from the static front URL, which may still be
     * empty at that point. The switch_camera click sets it again before every playback.
     */
    private String mPlayUrl = mPlayUrlPositive;
    /**
     * When this is true the side camera is showing. ButtonListener then rotates the arrow
     * commands, and the next switch_camera click goes back to the front URL.
     */
    private boolean mSwitchUrlFlag = false; //切换视频地址标志

    /**
     * This is set true by gameStart and set false by gameEnd and gameIsTimeout. It is public and
     * is also returned by isInUse.
     */
    public boolean is_playing_game = false; //是否正在游戏中
    /**
     * This is the round length in seconds. It sizes the countdown (30 gives 30000 ms) and the
     * watchdog (30 gives 45000 ms). setDollData and setCatchTimeOut overwrite it.
     */
    private int p_param_timeout = 30; //游戏超时时间 30
    private int p_catch_result = 0; //抓取结果标识
    private int p_power_catch = 48; //抓取下移时间 48
    private int p_power_ontop = 48; //任意方向的移动时间 48
    private int p_power_move = 48; //上下左右需要移动的时间 48
    private int p_power_max = 48; //上下左右需要移动的最大时间 48
    private int p_hold_height = 10; //娃娃零位 10

    /**
     * A new instance is built on each speak-button click, and this field holds the newest one.
     */
    public CustomInputView customInputView;

    private GamePlayPresenter mGamePlayPresenter;

    private View mRootView; //根布局

    private TextView mKaijuText;//开机文字
    private RelativeLayout mKaijuButton;//开机布局
    private ImageButton mKaijuImage;//开机图片
    private ImageButton mCatchButton;//抓取按钮
    private ImageButton mSpeakButton;//发言按钮
    private LinearLayout mRechargeLayout;//充值按钮
    private MagicTextView mGameResultView;//游戏结果
    private CardView mPlayingUserLayout;
    private ImageView mPlayingUserAvatar;
    private TextView mPlayingUserName;
    private TextView mUserMoney;//用户余额

    private AvatarAdapter mAvatarAdapter;

    private VideoPlayFragment mVideoPlayFragment;
    private UserContentFragment mUserContentFragment;

    private CountDownTimerHelper mCountDownTimerHelper;
    private FrameLayout mAnimationLayout;//动画布局

    /**
     * It is public and is built in bindView with this fragment. Every direction, catch, play-again
     * and machine-check command goes through it, and it is disconnected in onDestroy.
     */
    public MachineSocketIoManager mMachineSocketIoManager;

    /**
     * This is the wall-clock time in ms at which the most recent barrage animation started. Each
     * barrage's end handler compares against it to decide whether to clear the overlay.
     */
    private long mLastAnimationStartTime; // 上一次动画开始播放的时间

    @Override
    public int setLayoutId() {
        return R.layout.fragment_play_game;
    }

    @Override
    public void bindView(View view) {
        // The presenter and socket manager must exist before initView and initGameCoverView run,
        // because initGameCoverView immediately asks the presenter for the watcher list.
        mGamePlayPresenter = new GamePlayPresenter(this);

        mMachineSocketIoManager = new MachineSocketIoManager(GamePlayFragment.this);

        mRootView = view;
        // The cast assumes the root is placed in a FrameLayout. The root's height is forced to the
        // full screen height, so the overlay layouts cover the whole display.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.height = ScreenUtils.getScreenHeight(mBaseActivity);
        view.setLayoutParams(params);
        initView();
        initGameCoverView();

        // The child fragments are added after the views are looked up. The chat fragment fills
        // R.id.chat_level, and the video fragment fills R.id.video_play_controller.
        mUserContentFragment = new UserContentFragment();
        FragmentManagerHelper.addChildFragment(this, R.id.chat_level, mUserContentFragment);
        mVideoPlayFragment = new VideoPlayFragment();//视频播放
        FragmentManagerHelper.addChildFragment(this, R.id.video_play_controller, mVideoPlayFragment);
    }

    /**
     * 初始化游戏相关布局
     */
    private void initGameCoverView() {
        RecyclerView avatarRecyclerView = (RecyclerView) mRootView.findViewById(R.id.game_horizontal_avatar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mBaseActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        avatarRecyclerView.setLayoutManager(layoutManager);
        mAvatarAdapter = new AvatarAdapter(mBaseActivity);
        avatarRecyclerView.setAdapter(mAvatarAdapter);
        mAvatarAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A watcher's avatar opens that watcher's profile only when no round is running,
                // so a tap during play cannot leave the screen.
                if (!is_playing_game) {
                    User user = (User) adapter.getData().get(position);
                    Intent intent = new Intent(mBaseActivity, MyInfoActivity.class);
                    intent.putExtra("uid", user.getUid());
                    mBaseActivity.startActivity(intent);
                }
            }
        });
        // The first watcher-list request goes out as soon as the adapter is attached.
        sendRequestForWatchList();
    }

    /**
     * 刷新观众列表
     */
    public void sendRequestForWatchList() {
        try {
            // Any exception from the cast to GamePlayActivity or from looking up the room id is
            // caught here. The user sees a restart toast, and the activity is finished unless it
            // is already destroyed.
            mGamePlayPresenter.refreshWatchList(((GamePlayActivity) mBaseActivity).getDollPlay().getRoom_id());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(WaApplication.getINSTANCE(), "出现异常，请重新启动应用程序", Toast.LENGTH_SHORT).show();
            if (mBaseActivity != null && !mBaseActivity.isDestroyed()) {
                mBaseActivity.finish();
            }
        }
    }

    /**
     * 发送进入房间后的直播流等必需信息的请求
     */
    public void sendRequestForEntry() {
        try {
            // This asks the presenter for the room entry data. Its result arrives later through
            // setEntryData and playVideo. Failure is handled the same way as in
            // sendRequestForWatchList.
            mGamePlayPresenter.gameEntry(((GamePlayActivity) mBaseActivity).getDollPlay().getRoom_id());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(WaApplication.getINSTANCE(), "出现异常，请重新启动应用程序", Toast.LENGTH_SHORT).show();
            if (mBaseActivity != null && !mBaseActivity.isDestroyed()) {
                mBaseActivity.finish();
            }
        }
    }

    /**
     * 游戏结束
     *
     * @param is_caught 是否抓中
     */
    @Override
    public void gameEnd(final boolean is_caught) {
        // The flag is cleared on the calling thread before the UI work is posted, so isInUse
        // reports false at once.
        is_playing_game = false;
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both branches set the result text, open the result overlay, report the outcome
                // through the chat fragment's socket, and play a sound: sound 4 for a catch and
                // sound 3 for a miss.
                if (is_caught) {
                    mGameResultView.setText("恭喜.抓中了!");
                    showCatchResult(CatchResultView.SUCCESS);
                    mUserContentFragment.sendMessageCatchResultByIo(true);
                    SoundManager.getInstance().onCreate().play(4);
                } else {
                    mGameResultView.setText("没抓到!再接再厉.");
                    showCatchResult(CatchResultView.FAILED);
                    mUserContentFragment.sendMessageCatchResultByIo(false);
                    SoundManager.getInstance().onCreate().play(3);
                }
                // The countdown is stopped here, so the next gameStart builds a fresh one with the
                // current p_param_timeout.
                cancelTimeCountDown();
                resetStart();
            }
        });
    }

    //重置 开机按钮和文字等
    private void resetStart() {
        // This undoes gameStart. The catch and arrow buttons become INVISIBLE and keep their
        // space. The start, speak and recharge views come back.
        mCatchButton.setVisibility(View.INVISIBLE); //抓取按钮变为不可见
        mKaijuButton.setVisibility(View.VISIBLE);
        mSpeakButton.setVisibility(View.VISIBLE);
        mRechargeLayout.setVisibility(View.VISIBLE);
        ImageButton upBtn = (ImageButton) mRootView.findViewById(R.id.btn_up);
        upBtn.setVisibility(View.INVISIBLE);
        ImageButton downBtn = (ImageButton) mRootView.findViewById(R.id.btn_down);
        downBtn.setVisibility(View.INVISIBLE);
        ImageButton leftBtn = (ImageButton) mRootView.findViewById(R.id.btn_left);
        leftBtn.setVisibility(View.INVISIBLE);
        ImageButton rightBtn = (ImageButton) mRootView.findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示TOAST
     *
     * @param text 内容
     */
    @Override
    public void showToast(final String text) {
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToastMessage(mBaseActivity, text);
            }
        });
    }

    /**
     * 获取房间号
     *
     * @return 房间号
     */
    @Override
    public String getRoomId() {
        // This throws ClassCastException if the host activity is not a GamePlayActivity, and it
        // throws NullPointerException if its DollPlay is null.
        return ((GamePlayActivity) mBaseActivity).getDollPlay().getRoom_id();
    }

    /**
     * 是否在使用中
     *
     * @return true 在使用中 false 未使用
     */
    @Override
    public boolean isInUse() {
        return is_playing_game;
    }

    /**
     * 游戏开始,开始游戏相关操作
     */
    private void gameStart() {
        //设置按钮
        is_playing_game = true;
        // The start, speak and recharge views are hidden with GONE, and the arrows and catch
        // button are shown. resetStart reverses this.
        mCatchButton.setVisibility(View.VISIBLE);
        mKaijuButton.setVisibility(View.GONE);
        mSpeakButton.setVisibility(View.GONE);
        mRechargeLayout.setVisibility(View.GONE);
        ImageButton upBtn = (ImageButton) mRootView.findViewById(R.id.btn_up);
        upBtn.setVisibility(View.VISIBLE);
        ImageButton downBtn = (ImageButton) mRootView.findViewById(R.id.btn_down);
        downBtn.setVisibility(View.VISIBLE);
        ImageButton leftBtn = (ImageButton) mRootView.findViewById(R.id.btn_left);
        leftBtn.setVisibility(View.VISIBLE);
        ImageButton rightBtn = (ImageButton) mRootView.findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.VISIBLE);

        // Sound 1 of SoundManager marks the start of the round. onCreate is called on each use
        // before play.
        SoundManager.getInstance().onCreate().play(1);

        // The chat fragment's guessing image may not be inflated yet, hence the null check. It is
        // shown again when the room returns to GAME_START.
        if (mUserContentFragment.mGuessingImage != null) {
            mUserContentFragment.mGuessingImage.setVisibility(View.GONE);
        }

        // The countdown does nothing if one is already running, so calling gameStart twice does
        // not restart the timer.
        startTimeCountDown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消方向控制
        if (task != null) {
            // The repeating direction task is stopped first, so it cannot send commands through a
            // socket that is disconnected below.
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // the timeout watchdog and the round's countdown end with the screen
        if (timeOutHandler != null) {
            // The pending watchdog is removed, so gameIsTimeout cannot fire after the views are
            // gone.
            timeOutHandler.removeMessages(1);
        }
        cancelTimeCountDown();
        //断开与服务器连接
        if (mMachineSocketIoManager != null) {
            // The socket is disconnected last, after every timer that could still send through it
            // has been stopped.
            mMachineSocketIoManager.disconnect();
        }
    }

    private void initView() {
        mAnimationLayout = (FrameLayout) mRootView.findViewById(R.id.fragment_game_animation_layout);
        mKaijuButton = (RelativeLayout) mRootView.findViewById(R.id.btn_kaiju);
        mKaijuImage = (ImageButton) mRootView.findViewById(R.id.btn_kaiju_image);
        mKaijuText = (TextView) mRootView.findViewById(R.id.btn_kaiju_text);
        mCatchButton = (ImageButton) mRootView.findViewById(R.id.btn_catch);
        mSpeakButton = (ImageButton) mRootView.findViewById(R.id.game_play_speak);
        mRechargeLayout = (LinearLayout) mRootView.findViewById(R.id.game_play_recharge_layout);
        mGameResultView = (MagicTextView) mRootView.findViewById(R.id.game_result);
        mPlayingUserLayout = (CardView) mRootView.findViewById(R.id.game_playing_user_layout);
        mPlayingUserAvatar = (ImageView) mRootView.findViewById(R.id.game_playing_user_avatar);
        mPlayingUserName = (TextView) mRootView.findViewById(R.id.game_playing_user_name);
        mUserMoney = (TextView) mRootView.findViewById(R.id.game_play_user_money);
        // The result text is drawn in white with a white shadow. MagicTextView's setStyle takes
        // colours as strings.
        mGameResultView.setStyle("#FFFFFF", "#FFFFFF", "#FFFFFF", 1f, 15);
        mGameResultView.setShadowLayer(2f, 0, 2, "#FFFFFF");

        //设置监听
        mRootView.findViewById(R.id.switch_camera).setOnClickListener(this);
        // The close and icon1 handlers in onClick check is_playing_game, so both do nothing during
        // a round.
        mRootView.findViewById(R.id.game_room_close).setOnClickListener(this);
        mRootView.findViewById(R.id.icon1).setOnClickListener(this);

        mSpeakButton.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mPlayingUserAvatar.setOnClickListener(this);
        mKaijuButton.setOnClickListener(this);
        // A single ButtonListener instance is shared by all four arrows, and its onTouch tells
        // them apart by view id.
        ButtonListener buttonListener = new ButtonListener();
        ImageButton upBtn = (ImageButton) mRootView.findViewById(R.id.btn_up);
        upBtn.setOnTouchListener(buttonListener);
        upBtn.setOnClickListener(this);
        ImageButton downBtn = (ImageButton) mRootView.findViewById(R.id.btn_down);
        downBtn.setOnTouchListener(buttonListener);
        downBtn.setOnClickListener(this);
        ImageButton leftBtn = (ImageButton) mRootView.findViewById(R.id.btn_left);
        leftBtn.setOnTouchListener(buttonListener);
        leftBtn.setOnClickListener(this);
        ImageButton rightBtn = (ImageButton) mRootView.findViewById(R.id.btn_right);
        rightBtn.setOnTouchListener(buttonListener);
        rightBtn.setOnClickListener(this);
        mCatchButton.setOnClickListener(this);
    }

    /**
     * This turns press-and-hold on an arrow into a stream of direction commands. A press starts a
     * repeating task, and releasing or cancelling the touch stops it. timer, task and dir are
     * fields of the fragment, so onDestroy can also stop the stream.
     */
    class ButtonListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Release and cancel are both handled. If a finger slides off the button, the touch
            // ends in ACTION_CANCEL, and the stream still stops.
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    && (v.getId() == R.id.btn_up
                    || v.getId() == R.id.btn_down || v.getId() == R.id.btn_left || v.getId() == R.id.btn_right)) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (task != null) {
                    task.cancel();
                    task = null;
                }

            }
            // On the side camera the commands are rotated: up sends "l", down sends "r", left
            // sends "d" and right sends "u". On the front camera each arrow sends its own letter.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.btn_up) {
                    dir = "u";
                    if (mSwitchUrlFlag){
                        dir = "l";
                    }else {
                        dir = "u";
                    }
                } else if (v.getId() == R.id.btn_down) {
                    dir = "d";
                    if (mSwitchUrlFlag){
                        dir = "r";
                    }else {
                        dir = "d";
                    }

                } else if (v.getId() == R.id.btn_left) {
                    dir = "l";
                    if (mSwitchUrlFlag){
                        dir = "d";
                    }else {
                        dir = "l";
                    }

                } else if (v.getId() == R.id.btn_right) {
                    dir = "r";
                    if (mSwitchUrlFlag){
                        dir = "u";
                    }else {
                        dir = "r";
                    }

                }

                // The timer == null check means a second finger going down on another arrow starts
                // no new timer. The running task reads the field dir on each run, so it switches
                // to the newest direction.
                if (v.getId() == R.id.btn_up
                        || v.getId() == R.id.btn_down || v.getId() == R.id.btn_left || v.getId() == R.id.btn_right) {
                    if (timer == null) {
                        timer = new Timer();
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the Timer's background thread, not the main thread,
                                // and sends dir plus sound 2 at once and then every 200 ms. A
                                // 1-second hold gives about 6 commands.
                                Log.d(TAG, "task move dir:" + dir);
                                mMachineSocketIoManager.directionControl(dir);
                                SoundManager.getInstance().onCreate().play(2);
                            }
                        };
                        if (timer != null) {
                            if (task != null) {
                                // A delay of 0 makes even a short tap send one command before
                                // ACTION_UP cancels the task.
                                timer.schedule(task, 0, 200);
                            }
                        }
                    }
                }
            }
            // The arrows' touches are handled here, so a short tap moves once (by the timer) and
            // does not also reach the click listener.
            return true;
        }
    }

    /**
     * 切换房间状态
     *
     * @param playGameStatus 房间当前状态
     */
    private void changeViewByStatus(PlayGameStatus playGameStatus) {
        switch (playGameStatus) {
            case GAME_WAIT:
                // In GAME_WAIT the start button is disabled and greyed with a disabled drawable
                // and the white_64 colour, so connectSocket cannot be triggered.
                mKaijuButton.setEnabled(false);
                mKaijuImage.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.start_grasp_doll_disabled));
                mKaijuText.setTextColor(ContextCompat.getColor(mBaseActivity, R.color.white_64));
                break;
            // GAME_START enables the start button again, shows the guessing image, and hides the
            // current player's card. Any other status leaves the views unchanged.
            case GAME_START:
                mKaijuButton.setEnabled(true);
                mKaijuImage.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.start_grasp_doll_normal));
                mKaijuText.setTextColor(ContextCompat.getColor(mBaseActivity, R.color.white_100));
                if (mUserContentFragment.mGuessingImage != null) {
                    mUserContentFragment.mGuessingImage.setVisibility(View.VISIBLE);
                }
                setPlayingUserLayoutVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void startTimeCountDown() {
        // Only one countdown exists at a time. The timeout value is read when the countdown is
        // built, so a change through setCatchTimeOut affects only the next round.
        if (mCountDownTimerHelper == null) {
            // The total length is p_param_timeout seconds with a tick every 1000 ms, shown in
            // mGameResultView. With 30 that is a 30000 ms countdown.
            mCountDownTimerHelper = new CountDownTimerHelper(mBaseActivity, mGameResultView, p_param_timeout * 1000, 1000, 1);
            mCountDownTimerHelper.setCountDownListener(new CountDownTimerHelper.CountDownListener() {
                @Override
                public void onTick(long time) {
                    // Sound 5 plays once, on the tick where the helper reports 3.
                    if (time == 3) {
                        SoundManager.getInstance().onCreate().play(5);
                    }
                }
            });
            mCountDownTimerHelper.start();
        }
    }

    @Override
    public void cancelTimeCountDown() {
        // The helper is set to null after cancel, so the next startTimeCountDown builds a new one
        // instead of reusing a stopped helper.
        if (mCountDownTimerHelper != null) {
            mCountDownTimerHelper.cancel();
            mCountDownTimerHelper = null;
        }
    }

    /**
     * 播放视频
     */
    @Override
    public void playVideo() {
        if (mVideoPlayFragment != null) {
            // Playback always starts from the static front URL, whatever the camera toggle shows.
            // The next switch_camera click switches based on mSwitchUrlFlag.
            mVideoPlayFragment.playVideo(mPlayUrlPositive);
        }
    }

    @Override
    public void showPayDialog() {
        // The dialog is skipped if the activity is gone or finishing. The account text chosen in
        // the dialog goes through setMyAccount, which posts to the UI thread again.
        if (mBaseActivity!=null && !mBaseActivity.isFinishing()){
            mBaseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    PayPlanDialog3 payPlanDialog = new PayPlanDialog3(mBaseActivity);
                    payPlanDialog.setPayPlanDialogListener(new PayPlanDialog3.PayPlanDialogListener() {
                        @Override
                        public void onSetAccount(@NotNull String account) {
                            setMyAccount(account);
                        }
                    });
                    payPlanDialog.show();
                }
            });
        }
    }

    @Override
    public void initGameBottomLayout() {
        ((GamePlayActivity) mBaseActivity).initBottomLayout();
    }

    @Override
    public void setDollPlay(DollPlay dollPlay) {
        ((GamePlayActivity) mBaseActivity).setDollPlay(dollPlay);
    }

    @Override
    public void refreshWatchList(List<User> userList, int total_counts) {
        // The adapter's list is replaced, not appended to, with the server's current watchers.
        if (mAvatarAdapter != null) {
            mAvatarAdapter.setNewData(userList);
        }
        // After destroy the count view is not touched. total_counts is placed before "人" and the
        // string resource, so 12 reads "12人" followed by that text.
        if (!mBaseActivity.isDestroyed()) {
            TextView allUserCounts = (TextView) mRootView.findViewById(R.id.game_user_counts);
            allUserCounts.setText(total_counts + "人" + getString(R.string.user_total_counts));
        }
    }

    @Override
    public void setPlayingUserData(final User user) {
        // A null user hides the player card. A non-null user refreshes its name, its avatar with
        // rounding value 2, and its click target, but does not itself make the card visible.
        if (user == null) {
            mPlayingUserLayout.setVisibility(View.GONE);
        } else {
            mPlayingUserName.setText(user.getNickname());
            GlideLoader.displayRoundImage(mBaseActivity, mPlayingUserAvatar, user.getAvatar(), 2);
            // This listener replaces the fragment-wide onClick set on the avatar in initView, so
            // the tap opens the current player's profile and is not blocked by is_playing_game.
            mPlayingUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mBaseActivity, MyInfoActivity.class);
                    intent.putExtra("uid", user.getUid());
                    mBaseActivity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void setPlayingUserLayoutVisibility(int visibility) {
        mPlayingUserLayout.setVisibility(visibility);
    }

    @Override
    public void setEntryData(DollPlay dollPlay) {
        // Both stream URLs are written to the static fields, so every instance sees the URLs of
        // the last room entered.
        mPlayUrlPositive = dollPlay.getFront_rtmp_url();
        mPlaybackUrlSide = dollPlay.getSide_rtmp_url();
    }

    @Override
    public void setDollData(DollParam dollParam) {
        // The server's machine parameters overwrite all six defaults. The round timeout takes
        // effect at the next countdown and the next watchdog.
        p_param_timeout = dollParam.getPower_timeout();
        p_power_catch = dollParam.getPower_catch();
        p_power_ontop = dollParam.getPower_ontop();
        p_power_move = dollParam.getPower_move();
        p_power_max = dollParam.getPower_max();
        p_hold_height = dollParam.getHold_height();

        Log.d("GamePlayFragment", "p_param_timeout:" +p_param_timeout+ "p_power_catch:" +p_power_catch+ "p_power_ontop:" +p_power_ontop+ "p_power_move:" +p_power_move + "p_power_max:" +p_power_max + "p_hold_height:" +p_hold_height  );
    }

    @Override
    public void startKaiju() {
        // The round start is posted to the UI thread, where the status text is set and then
        // gameStart shows the controls.
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameResultView.setText("开始游戏");
                gameStart();
            }
        });
    }

    @Override
    public void refreshCatchList() {
        // This fails with the same cast and null rules as getRoomId. Here nothing is caught.
        mGamePlayPresenter.refreshCatchList(((GamePlayActivity) mBaseActivity).getDollPlay().getRoom_id());
    }

    @Override
    public void setCost(String cost) {
        mKaijuText.setText(cost);
    }

    @Override
    public void setMyAccount(final String myAccount) {
        // The UI thread is used because this is called both from the pay dialog and from presenter
        // callbacks.
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUserMoney.setText(myAccount);
            }
        });
    }

    @Override
    public void setCatchTimeOut(int catch_time_out) {
        // This sets only the stored value. A countdown that is already running keeps its old
        // length.
        p_param_timeout = catch_time_out;
    }

    @Override
    public void changeRoomStatus(final PlayGameStatus playGameStatus) {
        // The status change is posted to the UI thread, so presenter and socket callbacks can call
        // this from any thread.
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeViewByStatus(playGameStatus);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_up:

                // For the arrows this sends the direction last set by ButtonListener, not one
                // chosen by the id.
                mMachineSocketIoManager.directionControl(dir);
                break;
            case R.id.btn_down:

                mMachineSocketIoManager.directionControl(dir);
                break;
            case R.id.btn_left:

                mMachineSocketIoManager.directionControl(dir);
                break;
            case R.id.btn_right:

                mMachineSocketIoManager.directionControl(dir);
                break;
            case R.id.btn_catch:

                // "c" is sent through the same directionControl channel as the arrows, and sound 6
                // plays.
                mMachineSocketIoManager.directionControl("c");
                SoundManager.getInstance().onCreate().play(6);
                break;
            case R.id.btn_kaiju:

                //每一次连接发送开机请求
                if (!UIUtils.isFastDoubleClick()) {
                    // Every accepted press opens a new socket connection, and isFastDoubleClick
                    // drops rapid repeat presses.
                    mMachineSocketIoManager.connectSocket();
                }


                break;
            case R.id.game_room_close:
                // The room can only be closed between rounds, so a round in progress cannot be
                // abandoned from this button.
                if (!is_playing_game) {
                    mBaseActivity.finish();
                }
                break;
            case R.id.icon1:

                if (!is_playing_game) {
                    Intent intent = new Intent(mBaseActivity, QActivity.class);
                    mBaseActivity.startActivity(intent);
                }

                break;
            case R.id.switch_camera:
                // Each click flips between the side and front stream and plays the chosen one. The
                // same flag also rotates the arrow mapping in ButtonListener.
                mSwitchUrlFlag = !mSwitchUrlFlag;

                if (mSwitchUrlFlag){
                    mPlayUrl = mPlaybackUrlSide;
                }else{
                    mPlayUrl = mPlayUrlPositive;
                }

                mVideoPlayFragment.playVideo(mPlayUrl);
                break;
            case R.id.game_play_speak:
                // A new input view is built on every click, and its send callback passes the text
                // and the barrage flag to the chat fragment.
                customInputView = new CustomInputView(mBaseActivity);
                customInputView.setCustomInputListener(new CustomInputView.CustomInputListener() {
                    @Override
                    public void onSendClick(boolean isDanmu, String sendContent) {
                        mUserContentFragment.sendMessageFromDialog(isDanmu, sendContent);
                    }
                });
                customInputView.show();
                break;
            case R.id.game_play_recharge_layout:
                // The recharge button uses the same guarded pay dialog that the presenter can
                // open.
                showPayDialog();
                break;
        }
    }

    /**
     * 抓取结果弹窗，带告别按钮和再来一次按钮
     */
    //抓取结果 1：抓中 0 未抓中
    private void showCatchResult(final int result) {
        // The result view goes into the shared animation layout, on a 60% black background.
        // Barrages drawn later clear only MagicTextView children, so this view stays until one of
        // its buttons is pressed.
        CatchResultView catchResultView = new CatchResultView(mBaseActivity);
        catchResultView.setResult(result);
        catchResultView.setCatchResultListener(new CatchResultView.CatchResultListener() {
            @Override
            public void onRest() {
                Log.d(TAG, "onRest");
                // Both buttons remove a pending watchdog first, so an older timeout cannot reset
                // the screen after the choice.
                timeOutHandler.removeMessages(1);
                mGameResultView.setVisibility(View.GONE);
                mAnimationLayout.setVisibility(View.GONE);
                mAnimationLayout.removeAllViews();
                // onRest ends the session: it sends playAgain("0"), puts the room back to
                // GAME_START, hides the player card, and stops any countdown.
                mMachineSocketIoManager.playAgain("0");
                changeRoomStatus(PlayGameStatus.GAME_START);
                setPlayingUserLayoutVisibility(View.GONE);
                cancelTimeCountDown();
                // The catch list is refreshed only after a successful catch, under both choices.
                if (result == CatchResultView.SUCCESS) {
                    refreshCatchList();
                }
            }

            @Override
            public void onAgain() {
                Log.d(TAG, "onAgain");
                timeOutHandler.removeMessages(1);
                mGameResultView.setVisibility(View.GONE);
                mAnimationLayout.setVisibility(View.GONE);
                mAnimationLayout.removeAllViews();
                // onAgain asks the machine for another round and arms the watchdog. If no round
                // start arrives within the timeout plus 15 seconds, gameIsTimeout resets the
                // screen.
                mMachineSocketIoManager.checkMachine(true);
                // The watchdog delay is calculated from p_param_timeout when it is armed, 45000 ms
                // with the default of 30.
                startTimeOut();
                if (result == CatchResultView.SUCCESS) {
                    refreshCatchList();
                }
            }
        });

        // The overlay is shown only after the listener is set, so a button cannot be pressed
        // before its handler exists.
        mAnimationLayout.addView(catchResultView);
        mAnimationLayout.setBackgroundColor(ContextCompat.getColor(mBaseActivity, R.color.black_transparent_60));
        mAnimationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 游戏超时
     */
    private void gameIsTimeout() {
        // This is called from the watchdog after onAgain got no round start. It clears the flag
        // and brings the idle start button back.
        is_playing_game = false;
        // changeRoomStatus posts to the UI thread, while resetStart runs directly. The handler
        // already runs on the main looper here, so both touch views on that thread.
        changeRoomStatus(PlayGameStatus.GAME_START);
        resetStart();
        // so the next game starts its own countdown
        cancelTimeCountDown();
    }

    /**
     * These are shared by ButtonListener, its TimerTask and onDestroy. timer and task are null
     * whenever no direction stream is running.
     */
    Timer timer = null;
    /**
     * This is written on the main thread by the touch handler and read on the Timer thread by the
     * repeating task.
     */
    String dir = "";
    TimerTask task = null;

    /**
     * 发送大弹幕
     *
     * @param name    名字
     * @param content 内容
     */

    public void sendMessageForBigBarrage(String name, String content) {

        // Names of 10 or more characters are cut to their first 10, so a 12-character name keeps
        // 10 and a 9-character name stays whole.
        if (name.length() > 9) {
            name = name.substring(0, 10);
        }

        MagicTextView textView = new MagicTextView(mBaseActivity);
        textView.setText(name + content);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        textView.setStyle("#FFFFFF", "#F77689", "#F77689", 3f, 15);
        textView.setShadowLayer(2f, 0, 2, "#FFFFFF");
        textView.setPadding(ScreenUtils.dip2px(mBaseActivity, 4), 0, ScreenUtils.dip2px(mBaseActivity, 4), 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);

        // The background is made transparent for barrages. A catch-result overlay already in the
        // layout loses its dark background while a barrage is shown.
        mAnimationLayout.setBackgroundColor(Color.TRANSPARENT);
        mAnimationLayout.setVisibility(View.VISIBLE);
        mAnimationLayout.addView(textView);
        // A non-clickable layout does not consume taps, so the controls under a barrage stay
        // usable. The layout is made clickable again when the barrages are cleared.
        mAnimationLayout.setClickable(false);

        // The text moves from one screen width to the right to one screen width to the left over
        // 5000 ms, so it enters and leaves fully off screen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "translationX",
                new float[]{ScreenUtils.getScreenWidth(mBaseActivity), -ScreenUtils.getScreenWidth(mBaseActivity)});
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Each start overwrites the shared time, so only the newest barrage's start counts
                // in every end check.
                mLastAnimationStartTime = System.currentTimeMillis();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                long currentTime = System.currentTimeMillis();
                // The barrages are only cleared if more than 4 seconds have passed since the most
                // recent barrage started. If a second barrage starts 2 s after the first, the first
                // ends 3 s into the second one, and the layout is left for the second to clear. A
                // catch result shown in the same layout stays, with the layout, for its choice.
                if (currentTime - mLastAnimationStartTime > 4000) {
                    mAnimationLayout.setClickable(true);
                    // Removing from the last index down keeps the lower indexes valid while
                    // children are removed.
                    for (int i = mAnimationLayout.getChildCount() - 1; i >= 0; i--) {
                        if (mAnimationLayout.getChildAt(i) instanceof MagicTextView) {
                            mAnimationLayout.removeViewAt(i);
                        }
                    }
                    // The layout is hidden only when nothing is left, so a catch-result view keeps
                    // it visible.
                    if (mAnimationLayout.getChildCount() == 0) {
                        mAnimationLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // do nothing
            }
        });
        animator.setDuration(5000).start();
    }

    @Override
    public void showErrorDialog(String error_type, String error_code, final String addition_info) {
        // The error is reported to the server first. The dialog appears only when the report's
        // response reaches onNext, so if the request fails no dialog is shown.
        WaApiManager.getInstance().sendRequest(
                "catch/report_error",
                new MySubscriber() {
                    @Override
                    public void onNext(NetMessage netMessage) {
                        // The dialog cannot be cancelled, so leaving it means pressing the button,
                        // which finishes the activity.
                        if (!mBaseActivity.isDestroyed()) {
                            new AlertDialog.Builder(mBaseActivity)
                                    .setTitle("消息")
                                    .setMessage("当前娃娃机出现了一些问题，请更换娃娃机进行抓取\n" + addition_info)
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            mBaseActivity.finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                },
                HttpData.getReportError(
                        RunTimeInfo.getInstance().getLoginToken(),
                        error_type,
                        error_code,
                        ((GamePlayActivity) getActivity()).getDollPlay().getRoom_id()
                )
        );
    }

    @Override
    public void closeRoom() {
        mBaseActivity.finish();
    }

    /**
     * The handler is static, so it holds no implicit reference to the outer fragment. It still
     * keeps an explicit reference, and it runs on the looper of the thread that built it, which is
     * the UI thread in startTimeOut.
     */
    private static class TimeOutHandler extends Handler {

        private GamePlayFragment gamePlayFragment;

        TimeOutHandler(GamePlayFragment gamePlayFragment) {
            this.gamePlayFragment = gamePlayFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message is expected to carry a String obj. Only "timeout" does anything, and
            // other strings are ignored.
            String cmd = (String) msg.obj;
            switch (cmd) {
                case "timeout":
                    //娃娃机活性检测，游戏超时
                    gamePlayFragment.gameIsTimeout();
                    break;

                default:
                    break;
            }

        }

    }

    @Override
    public void startTimeOut() {
        // The handler is built inside the posted Runnable so that it binds to the main looper,
        // even when startTimeOut is called from a socket thread.
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //开启handler
                timeOutHandler = new TimeOutHandler(GamePlayFragment.this);
                //游戏时长再加15秒后判定超时
                Message msg = Message.obtain();
                msg.obj = "timeout";
                msg.what = 1;
                // The delay is the round length plus 15 seconds in ms. With p_param_timeout 30,
                // that is 30000 + 15000 = 45000 ms.
                timeOutHandler.sendMessageDelayed(msg, p_param_timeout * 1000 + 15 * 1000);
            }
        });
    }
}
