/*
 * Runs the social layer of the play screen: a chat list, a scrolling danmaku overlay and a
 * 5-second guessing window, all fed by the Socket.IO connection held by SocketIoManager. bindView
 * wires the views, builds and prepares the danmaku context, registers six socket event handlers
 * and emits "join" for room "catch_<room_id>". onDestroy undoes this: it emits "leave",
 * unregisters the same handler instances and removes the manager listener. Socket callbacks are
 * posted to the UI thread and routed by the JSON "type" field to the chat list, the danmaku view
 * or the parent GamePlayFragment, which the fragment casts to and drives for room status, balance
 * and the pay dialog. Guess state lives in catch_id and canGuess: both are set when another user
 * starts playing, and canGuess is cleared after a successful guess request.
 */
package com.weltelor.android.ui.fragment.play.content;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.Constants;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.WaApplication;
import com.weltelor.android.base.BaseFragment;
import com.weltelor.android.bean.DollPlay;
import com.weltelor.android.bean.User;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.manager.SocketIoManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.activity.play.GamePlayActivity;
import com.weltelor.android.ui.dialog.GuessPromptDialog;
import com.weltelor.android.ui.dialog.GuessResultDialog;
import com.weltelor.android.ui.fragment.play.GamePlayFragment;
import com.weltelor.android.ui.fragment.play.PlayGameStatus;
import com.weltelor.android.utils.ScreenUtils;
import com.weltelor.android.utils.WaCacheStuffer;
import com.weltelor.android.view.CustomToast;
import com.weltelor.android.view.MagicTextView;
import com.weltelor.android.widget.CountDownImageView;
import com.google.gson.JsonObject;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Objects;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class UserContentFragment extends BaseFragment {
    /**
     * Set to null in onDestroy after release; the two danmaku adders and the barrage response
     * check for null so late callbacks do nothing once the room is left.
     */
    private IDanmakuView mDanmakuView;
    private DanmakuContext mDanmakuContext;
    private ImageView iconButton;
    private RecyclerView mRecyclerView;
    private ChatListAdapter mAdapter;

    private Socket mSocket;
    private boolean isConnectingChatRoom = false;
    /**
     * Id of the round another user is playing, copied from the latest grab_result_message. It is
     * empty when that message had no catch_id, and then the guess prompt shows a toast instead of
     * sending a request.
     */
    private String catch_id = "";
    /** Added to the socket manager when the room is joined, removed when it is left. */
    private SocketIoManager.SocketIoListener mSocketIoListener;

    private GuessPromptDialog mGuessPromptDialog;
    private LinearLayout mGuessing;
    private MagicTextView mGuessingText;
    public CountDownImageView mGuessingImage;

    /**
     * Built in bindView as "catch_" plus the room id. It is sent as room_id in every join, leave
     * and message payload, and it identifies the room in the barrage request.
     */
    private String chatRoomId = "";

    /**
     * True only after a grab_result_message that carries a non-empty catch_id. It goes back to
     * false after a guess request returns code 0, so each round allows one successful guess.
     */
    private boolean canGuess = false;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_user_content;
    }

    @Override
    public void bindView(View view) {
        // The danmaku view must be looked up before initDanmakuConfig, which only prepares it when
        // it is non-null. chatRoomId must be assigned before sendJoinMessageByIo puts it in the
        // join payload.
        view.setClickable(false);
        mDanmakuView = view.findViewById(R.id.danmaku);
        iconButton = view.findViewById(R.id.icon);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        bindGuessLogic(view);
        initDanmakuConfig();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mBaseActivity));
        mAdapter = new ChatListAdapter(R.layout.recyclerview_chat_item);
        mRecyclerView.setAdapter(mAdapter);
        // Toggles the chat list and turns the icon to match: the list hidden gives 90 degrees and
        // the list shown gives 270. INVISIBLE keeps the list's layout space, so the rest of the
        // layout does not shift.
        iconButton.setOnClickListener(v -> {
            if (mRecyclerView.getVisibility() == View.VISIBLE) {
                mRecyclerView.setVisibility(View.INVISIBLE);
                iconButton.setRotation(90);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                iconButton.setRotation(270);
            }
        });

        // The cast ties this fragment to GamePlayActivity; any other host throws
        // ClassCastException. For example, room id 12 gives chatRoomId "catch_12".
        DollPlay dollPlay = ((GamePlayActivity) mBaseActivity).getDollPlay();
        chatRoomId = "catch_" + dollPlay.getRoom_id();

        SocketIoManager.getINSTANCE();
        // A null socket skips all event registration, the manager listener and the join, so chat,
        // danmaku from peers and guessing stay inactive.
        mSocket = SocketIoManager.getSocket();
        if (mSocket != null) {
            // Handlers are registered before sendJoinMessageByIo emits, so replies to the join
            // reach onJoined and onJoin.
            mSocket.on("reconnect", onReConnect);
            mSocket.on("join", onJoin);
            mSocket.on("joined", onJoined);
            mSocket.on("left", onLeft);
            mSocket.on("message", onMessage);
            mSocket.on("leave", onLeave);
            initSocketIoEvent();
            sendJoinMessageByIo();
        }
    }

    private void bindGuessLogic(View view) {
        mGuessing = view.findViewById(R.id.guessing);
        mGuessingText = view.findViewById(R.id.guessing_text);
        mGuessingImage = view.findViewById(R.id.guessing_icon);

        // The guessing area is shown from the start, and the countdown image's state decides
        // whether the prompt can be used.
        mGuessing.setVisibility(View.VISIBLE);
        mGuessingText.setStyle("#000000", "#FFFFFF", "#FFFFFF", ScreenUtils.dip2px(1f), ScreenUtils.dip2px(1f));

        mGuessPromptDialog = new GuessPromptDialog(mBaseActivity);
        // The prompt has three outcomes: an empty catch_id gives one toast, an already used guess
        // (canGuess false) gives another, and otherwise a catch/guess request is sent with the
        // login token and catch_id.
        mGuessPromptDialog.setGuessPromptListener(new GuessPromptDialog.GuessPromptListener() {
            @Override
            public void onGuessAction() {
                // 判断catch_id是否为空
                if (TextUtils.isEmpty(catch_id)) {
                    CustomToast.INSTANCE.showToast(mBaseActivity, "由于对方版本过低，您无法参与竞猜");
                }
                else {
                    // 判断是否参与猜过
                    if (!canGuess) {
                        CustomToast.INSTANCE.showToast(mBaseActivity, "已经参与成功，无法再次竞猜");
                    }
                    else {
                        WaApiManager.getInstance().sendRequest("catch/guess", new MySubscriber() {
                            @Override
                            public void onNext(NetMessage netMessage) {
                                // Code 30003 opens the parent's pay dialog. For code 0 the data is
                                // the new balance as a string: it goes to the parent, the runtime
                                // user info, and SharedPreferences under "app_info"/"user_info",
                                // and then canGuess is cleared. Other codes change nothing.
                                if (netMessage.code == 30003) {
                                    ((GamePlayFragment) getParentFragment()).showPayDialog();
                                } else if (netMessage.code == 0) {
                                    String account = netMessage.data.getAsString();
                                    ((GamePlayFragment) getParentFragment()).setMyAccount(account);
                                    RunTimeInfo.getInstance().getUserInfo().setAccount(account);
                                    SharePreferenceHelper.saveSharePreferenceFromString(WaApplication.getINSTANCE(), "app_info","user_info",
                                            RunTimeInfo.getInstance().getUserInfo().toString());
                                    RunTimeInfo.getInstance().refresh();
                                    CustomToast.INSTANCE.showToast(mBaseActivity, "您已成功参与竞猜，请等待结果~");
                                    canGuess = false;
                                }
                            }
                        }, HttpData.getCatchGuess(RunTimeInfo.getInstance().getLoginToken(), catch_id));
                    }
                }
            }
        });

        mGuessPromptDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's enabled state follows the countdown image when the dialog opens:
                // EMPTY disables it, GUESSABLE enables it, and any other state leaves it as it
                // was.
                CountDownImageView.Companion.State state = mGuessingImage.getState();
                switch (state) {
                    case EMPTY: mGuessPromptDialog.setEnabledWithShow(false); break;
                    case GUESSABLE: mGuessPromptDialog.setEnabledWithShow(true); break;
                    default: break;
                }
            }
        });

        mGuessingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current DollPlay is passed on every click, so the dialog shows the room's
                // latest data rather than the data from its first opening.
                mGuessPromptDialog.setDollPlay(((GamePlayActivity) mBaseActivity).getDollPlay());
                mGuessPromptDialog.show();
            }
        });
    }

    /**
     * Public entry that starts the guess window. The null check covers calls made before bindView
     * has found the image view.
     */
    public void guessCountDown() {
        if (mGuessingImage != null) {
            mGuessingImage.startCountDown();
            // 5s倒计时，显示在屏幕上
            CountDownTimer countDownTimer = new CountDownTimer(5000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates. A tick at 3980 ms left shows "3", and the first
                    // tick, at about 5000 ms, shows "5" or "4" depending on timer delay. Each tick
                    // also pushes the second count to the dialog.
                    int sec = (int) (millisUntilFinished / 1000);
                    mGuessingText.setText(sec + "秒");
                    mGuessPromptDialog.setTime(sec);
                }

                @Override
                public void onFinish() {
                    mGuessingText.setText("");
                    mGuessPromptDialog.setEnabledWithShow(false);
                }
            };
            // The dialog is enabled before the timer starts so the user can guess during the first
            // second. onFinish later disables it and clears the label.
            mGuessPromptDialog.setEnabledWithShow(true);
            countDownTimer.start();
        }
    }

    /**
     * Shows a "joined the room" danmaku for the given name and asks the parent to reload its
     * watcher list.
     */
    private void addJoinRoomAnimation(String username) {
        addDanmaku(username + " 进入房间");
        ((GamePlayFragment)getParentFragment()).sendRequestForWatchList();
    }

    /**
     * Appends one chat row. Scrolling is deferred so the RecyclerView can lay out the new row
     * first.
     */
    private void addMessageToList(String content, String nickname) {
        ChatItem item = new ChatItem();
        item.nickname = nickname;
        item.content = content;
        mAdapter.addData(item);
        // This Handler binds to the calling thread's looper. Callers reach this method on the UI
        // thread through runOnUiThread or UI callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int lastVisibleItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = mAdapter.getItemCount();
                // Auto-scroll happens only if the user was already at the bottom. With 10 items
                // after the add, last visible index 8 means the previous last row was visible, so
                // the list scrolls 18dp. At index 5 the user has scrolled up and is left alone.
                if (lastVisibleItem == (totalItemCount - 2)) {
                    mRecyclerView.smoothScrollBy(0, ScreenUtils.dip2px(18));
                }
            }
        }, 100);
    }

    /**
     * Public entry for the input dialog. Danmaku goes through a server request before it is
     * broadcast, while plain text is emitted and echoed at once.
     */
    public void sendMessageFromDialog(boolean isDanmaku, String s) {
        if (isDanmaku) {
            sendBarrageMessageByIo(s);
        }
        else {
            sendTextMessageByIo(s);
        }
    }

    private void addDanmaKuShowTextAndImage(String content, String avatar, String nickname) {
        // Builds a right-to-left scrolling item with priority 1, unlike the priority-0 join
        // notices. It sets no text; name, content and avatar travel in the tag map, which is read
        // by the cache stuffer bound in initDanmakuConfig.
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = false;
        // Scheduled 1200 ms after the view's current time, so the item enters shortly after it is
        // added.
        danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
        danmaku.textSize = ScreenUtils.dip2px(mBaseActivity, 14);
        danmaku.textColor = Color.RED;
        danmaku.textShadowColor = 0;
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", nickname);
        map.put("content", content);
        // avatar
        Glide.with(mBaseActivity)
                .asBitmap()
                .load(avatar)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        map.put("bitmap", resource);
                        danmaku.tag = map;
                        // the room may have been left while the avatar loaded
                        if (mDanmakuView != null) {
                            mDanmakuView.addDanmaku(danmaku);
                        }
                    }
                });
    }

    private void addDanmaku(String content) {
        // Text-only item used for join notices. It has red text, shadow and border, and no tag
        // map.
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = content;
        danmaku.padding = 5;
        danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = false;
        danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
        danmaku.textSize = ScreenUtils.dip2px(mBaseActivity, 14);
        danmaku.textColor = Color.RED;
        danmaku.textShadowColor = Color.RED;
        danmaku.borderColor = Color.RED;
        mDanmakuView.addDanmaku(danmaku);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause and resume are called only on a prepared view. resume also requires that the view
        // is actually paused.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is released and nulled first; addDanmaku and addDanmaKuShowTextAndImage
        // check for null.
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
        // Tells the server the user is quitting this room. The response is ignored, and the room
        // id comes from the activity's DollPlay, not from chatRoomId.
        WaApiManager.getInstance().sendRequest("catch/quit", new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {

            }
        }, HttpData.getCatchData(RunTimeInfo.getInstance().getLoginToken(), ((GamePlayActivity)mBaseActivity).getDollPlay().getRoom_id()));
        // The leave payload has the same shape as the join payload: room_id "catch_<id>" and the
        // local nickname.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("room_id", chatRoomId);
        jsonObject.addProperty("nickname", RunTimeInfo.getInstance().getUserInfo().getNickname());
        Log.d("user_content_fragment", "data:" + jsonObject.toString());
        if (mSocket != null) {
            mSocket.emit("leave", jsonObject.toString());
            // Each off call passes the same field instance given to on in bindView, so only this
            // fragment's handlers are removed from the shared socket.
            mSocket.off("reconnect", onReConnect);
            mSocket.off("join", onJoin);
            mSocket.off("message", onMessage);
            mSocket.off("leave", onLeave);
            mSocket.off("joined", onJoined);
            mSocket.off("left", onLeft);
        }
        // mSocketIoListener is assigned only in initSocketIoEvent, which runs only when the socket
        // was non-null; otherwise null is passed here.
        SocketIoManager.removeSocketIoListener(mSocketIoListener);
    }

    private void initDanmakuConfig() {
        // Scrolling danmaku are limited to 5 rows. The overlap map marks both scrolling and
        // fixed-top types true and is passed to preventOverlapping.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mDanmakuContext = DanmakuContext.create();

        // Duplicate merging is off, so identical messages each appear. Scroll speed factor 2 and
        // text scale 1.2 apply to every item.
        mDanmakuContext.setDanmakuStyle(2, 3).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new WaCacheStuffer(mBaseActivity), new BaseCacheStuffer.Proxy() {
                    @Override
                    public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
                    }

                    @Override
                    public void releaseResource(BaseDanmaku danmaku) {
                        // Nulling the tag on release drops the map, and with it any avatar bitmap,
                        // once the item leaves the cache.
                        danmaku.tag = null;
                    }
                }) // 绑定自定义缓存stuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(ScreenUtils.dip2px(mBaseActivity, 2));

        if (mDanmakuView != null) {
            // Only prepared does work: drawing starts once the view finishes preparing. The other
            // callbacks are empty.
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    mDanmakuView.start();
                }
            });
            // Clicks are only logged. Returning true when the clicked set has a last item consumes
            // the click; long clicks and plain view clicks are passed on.
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
                    BaseDanmaku latest = danmakus.last();
                    if (null != latest) {
                        Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }

                @Override
                public boolean onViewClick(IDanmakuView view) {
                    return false;
                }
            });
            // The parser returns an empty Danmakus, so the overlay starts with no items and
            // everything shown comes from addDanmaku and addDanmaKuShowTextAndImage.
            mDanmakuView.prepare(new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            }, mDanmakuContext);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Every socket handler is a field so the same instance can be passed to off in onDestroy. Each
     * checks getActivity because events can arrive after the fragment is detached.
     */
    private Emitter.Listener onReConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("SocketIoManager", "socket io reconnect");
                    }
                });
            }
        }
    };

    private Emitter.Listener onJoin = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleJoinRoomMessageByIo(args);
                    }
                });
            }
        }
    };

    private Emitter.Listener onLeave = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    };

    /**
     * The server's confirmation of our own join triggers, one second later, the join notice with
     * the local user's nickname rather than any name from the payload.
     */
    private Emitter.Listener onJoined = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addJoinRoomAnimation(RunTimeInfo.getInstance().getUserInfo().getNickname());
                            }
                        }, 1000);
                    }
                });
            }
        }
    };

    private Emitter.Listener onLeft = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }
    };

    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMessageByIo(args);
                    }
                });
            }
        }
    };

    /**
     * Emits the join as a JSON string, for example {"room_id":"catch_12","nickname":"..."}.
     */
    private void sendJoinMessageByIo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("room_id", chatRoomId);
        jsonObject.addProperty("nickname", RunTimeInfo.getInstance().getUserInfo().getNickname());
        Log.d("user_content_fragment", "data:" + jsonObject.toString());
        if (mSocket != null) {
            mSocket.emit("join", jsonObject.toString());
        }
    }

    /**
     * Expects args[0] to be a JSON string with a "nickname" field. The name is shown as a join
     * notice, and the parent's watcher list is refreshed.
     */
    private void handleJoinRoomMessageByIo(Object... args) {
        String data = (String) args[0];
        JsonObject jsonObject = Constants._jsonParser.parse(data).getAsJsonObject();
        String username = jsonObject.get("nickname").getAsString();
        addJoinRoomAnimation(username);
    }

    /**
     * The message is sent as type "normal_message" and then added to the local list whether or not
     * a socket exists, so the sender sees it without a server echo.
     */
    private void sendTextMessageByIo(String message) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "normal_message");
        jsonObject.addProperty("room_id", chatRoomId);
        jsonObject.addProperty("nickname", RunTimeInfo.getInstance().getUserInfo().getNickname());
        jsonObject.addProperty("content", message);
        jsonObject.addProperty("uid", RunTimeInfo.getInstance().getUserInfo().getUid());
        Log.d("user_content_fragment", "data:" + jsonObject.toString());
        if (mSocket != null) {
            mSocket.emit("message", jsonObject.toString());
        }
        addMessageToList(message, RunTimeInfo.getInstance().getUserInfo().getNickname());
    }

    /**
     * The server request is made first, with the login token and chatRoomId. The barrage is
     * broadcast and shown only when the server answers code 0.
     */
    private void sendBarrageMessageByIo(String message) {
        WaApiManager.getInstance().sendRequest("catch/send_barrage", new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // For code 0 the data object's "coins" value becomes the new balance passed to the
                // parent. Code 30003 opens the pay dialog only while the danmaku view still
                // exists, and other codes do nothing.
                if (netMessage.code == 0) {
                    String account = netMessage.data.getAsJsonObject().get("coins").getAsString();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("type", "barrage_message");
                    jsonObject.addProperty("room_id", chatRoomId);
                    jsonObject.addProperty("nickname", RunTimeInfo.getInstance().getUserInfo().getNickname());
                    jsonObject.addProperty("msg_content", message);
                    jsonObject.addProperty("uid", RunTimeInfo.getInstance().getUserInfo().getUid());
                    jsonObject.addProperty("avatar", RunTimeInfo.getInstance().getUserInfo().getAvatar());
                    Log.d("user_content_fragment", "data:" + jsonObject.toString());
                    if (mSocket != null) {
                        mSocket.emit("message", jsonObject.toString());
                    }
                    if (mDanmakuView == null) {
                        // the room was left while the barrage was on its way
                        return;
                    }
                    addDanmaKuShowTextAndImage(message, RunTimeInfo.getInstance().getUserInfo().getAvatar(),
                            RunTimeInfo.getInstance().getUserInfo().getNickname());
                    ((GamePlayFragment) getParentFragment()).setMyAccount(account);
                } else if (netMessage.code == 30003 && mDanmakuView != null) {
                    ((GamePlayFragment) getParentFragment()).showPayDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }, HttpData.getBarrage(RunTimeInfo.getInstance().getLoginToken(), chatRoomId));
    }

    /**
     * args[0] must be a JSON string with a "type" field, which selects the branch in
     * handleMessageByType.
     */
    private void handleMessageByIo(Object... args) {
        String data = (String) args[0];
        JsonObject jsonObject = Constants._jsonParser.parse(data).getAsJsonObject();
        String messageType = jsonObject.get("type").getAsString();
        handleMessageByType(messageType, jsonObject);
    }

    /**
     * Public entry for the parent to announce a round's outcome. did_grab is sent as the string
     * "1" or "0", which receivers compare in the did_catch_message branch.
     */
    public void sendMessageCatchResultByIo(boolean isGrabDoll) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "did_catch_message");
        jsonObject.addProperty("room_id", chatRoomId);
        jsonObject.addProperty("did_grab", isGrabDoll ? "1" : "0");
        jsonObject.addProperty("nickname", RunTimeInfo.getInstance().getUserInfo().getNickname());
        Log.d("user_content_fragment", "data:" + jsonObject.toString());
        if (mSocket != null) {
            mSocket.emit("message", jsonObject.toString());
        }
    }

    private void handleMessageByType(String type, JsonObject jsonObject) {
        // Types with no case are ignored because the switch has no default.
        switch (type) {
            case "normal_message":
                String nickname = jsonObject.get("nickname").getAsString();
                String content = jsonObject.get("content").getAsString();
                addMessageToList(content, nickname);
                break;
            case "barrage_message":
                String msgContent = jsonObject.get("msg_content").getAsString();
                String avatar = jsonObject.get("avatar").getAsString();
                String barrageNickname = jsonObject.get("nickname").getAsString();
                addDanmaKuShowTextAndImage(msgContent, avatar, barrageNickname);
                break;
            // Applies only when another uid started playing: the parent is set to waiting and
            // shown that player, and a big barrage is sent. catch_id is replaced every round,
            // becoming empty when missing, and the countdown runs either way, but canGuess turns
            // on only with an id.
            case "grab_result_message":
                //开始游戏
                if (!jsonObject.get("uid").getAsString().equals(RunTimeInfo.getInstance().getUserInfo().getUid())) {
                    ((GamePlayFragment) getParentFragment()).changeRoomStatus(PlayGameStatus.GAME_WAIT);
                    User user = new User(jsonObject.get("uid").getAsString(),
                            jsonObject.get("nickname").getAsString(), jsonObject.get("avatar").getAsString());
                    ((GamePlayFragment) getParentFragment()).setPlayingUserData(user);
                    ((GamePlayFragment) getParentFragment()).setPlayingUserLayoutVisibility(View.VISIBLE);
                    ((GamePlayFragment) getParentFragment()).sendMessageForBigBarrage(jsonObject.get("nickname").getAsString(), "上机了~~");

                    // start guess countdown
                    catch_id = jsonObject.has("catch_id") ? jsonObject.get("catch_id").getAsString() : "";
                    guessCountDown(); // start 5 seconds guess
                    if (!TextUtils.isEmpty(catch_id))
                        canGuess = true;
                }
                break;
            // Only can_start "1" acts: the parent switches to the started state, hides the
            // playing-user layout and cancels its countdown.
            case "grab_start_message":
                //取得开始游戏权限
                if (Objects.equals(jsonObject.get("can_start").getAsString(), "1")) {
                    ((GamePlayFragment) getParentFragment()).changeRoomStatus(PlayGameStatus.GAME_START);
                    ((GamePlayFragment) getParentFragment()).setPlayingUserLayoutVisibility(View.GONE);
                    ((GamePlayFragment) getParentFragment()).cancelTimeCountDown();
                }
                break;
            case "did_catch_message":
                // Both outcomes go to the parent as a big barrage with the player's nickname; only
                // the text differs by did_grab.
                if (Objects.equals(jsonObject.get("did_grab").getAsString(), "1")) {
                    ((GamePlayFragment) getParentFragment()).sendMessageForBigBarrage(
                            jsonObject.get("nickname").getAsString(), "抓到娃娃啦~~");
                } else {
                    ((GamePlayFragment) getParentFragment()).sendMessageForBigBarrage(
                            jsonObject.get("nickname").getAsString(), "没有抓到娃娃");
                }
                break;
            // The "result" string is parsed to an Integer for the result dialog; a non-numeric
            // value throws NumberFormatException.
            case "guess_result_message":
                (new GuessResultDialog(mBaseActivity)).setResult(Integer.valueOf(jsonObject.get("result").getAsString())).show();
                break;
        }
    }

    private void initSocketIoEvent() {
        // The listener is kept in the field so onDestroy can remove it. Its callbacks take no
        // action, and onConnectError only posts an empty runnable.
        SocketIoManager.getINSTANCE().addSocketIoListener(mSocketIoListener = new SocketIoManager.SocketIoListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onConnectError() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void onDisconnect() {
            }
        });
    }

    /**
     * Looks up the two text views once per row so convert can fill them without repeated lookups.
     */
    class ChatItemViewHolder extends BaseViewHolder {
        private TextView text1;
        private TextView text2;

        public ChatItemViewHolder(View view) {
            super(view);
            text1 = (TextView) view.findViewById(R.id.text1);
            text2 = (TextView) view.findViewById(R.id.text2);
        }
    }

    /**
     * One chat row: the sender's nickname and the message text, filled in by addMessageToList.
     */
    class ChatItem {
        String nickname;
        String content;
    }

    class ChatListAdapter extends BaseQuickAdapter<ChatItem, ChatItemViewHolder> {
        ChatListAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(ChatItemViewHolder helper, ChatItem item) {
            // The nickname goes in the first view followed by a full-width colon, and the message
            // goes in the second.
            helper.text1.setText(item.nickname + "：");
            helper.text2.setText(item.content);
        }

        @Override
        protected ChatItemViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return new ChatItemViewHolder(LayoutInflater
                            .from(mBaseActivity)
                            .inflate(mLayoutResId, parent, false));
        }
    }
}
