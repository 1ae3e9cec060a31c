/*
 * Runs the socket.io session for one game-machine screen and reports to an IGamePlayView.
 * connectSocket gets a chat token, either reusing SocketIoManager's or fetching a new one, and
 * opens a new socket with it. On connect the client asks to grab the machine; a successful grab
 * sends a check, and the server's "online check" reply starts a game or a replay. After that,
 * server "message" events move the view through start, end and error states.
 */
package com.weltelor.android.manager;

import android.text.TextUtils;
import android.util.Log;

import com.weltelor.android.Constants;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.WaApplication;
import com.weltelor.android.hepler.AppHelper;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.ServerSettings;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.fragment.play.IGamePlayView;
import com.weltelor.android.ui.fragment.play.PlayGameStatus;
import com.google.gson.JsonObject;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class MachineSocketIoManager {

    private static final String TAG_SOCKET_IO = "MachineSocketIoManager";
    private static final String TAG_GAME_PLAY_FRAGMENT = "game_play_fragment";
    private static final String API_MACHINE_SOCKET_CHAT_KEY = "user/get_chat_token";

    /**
     * Receives every game event; the listeners call it from the socket.io client's own event
     * thread, not the UI thread.
     */
    private IGamePlayView mIGamePlayView;
    private Socket mSocket;
    /**
     * Set by checkMachine and read when the "online check" reply arrives; the grab-result path
     * always sets it to false.
     */
    private boolean mIsConfirmAgain = false;

    public MachineSocketIoManager(IGamePlayView gamePlayView) {
        mIGamePlayView = gamePlayView;
    }

    public void connectSocket() {
        // TextUtils.isEmpty treats null and "" alike, so either one triggers a fetch.
        if (TextUtils.isEmpty(SocketIoManager.getINSTANCE().getChatToken())) {
            WaApiManager.getInstance().sendRequest(API_MACHINE_SOCKET_CHAT_KEY, new MySubscriber() {
                @Override
                public void onNext(NetMessage netMessage) {
                    // Only code 0 goes on to connect; any other code opens no socket.
                    if (netMessage.code == 0) {
                        String token = netMessage.data.getAsJsonObject().get("token").getAsString();
                        connectMachineSocket(token);
                    }
                }
            }, HttpData.getChatToken(RunTimeInfo.getInstance().getLoginToken(), "0"));
        } else {
            connectMachineSocket(SocketIoManager.getINSTANCE().getChatToken());
        }

    }

    private void connectMachineSocket(String token) {
        IO.Options opts = new IO.Options();
        // forceNew gives this screen its own connection instead of sharing a cached manager for
        // the same URL.
        opts.forceNew = true;
        opts.query = "token=" + token;
        Log.d(TAG_SOCKET_IO, "chat token:" + token);
        try {
            mSocket = IO.socket(ServerSettings.getMachineSocket("http://game-socket.example"), opts);
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.on("grab_result", onGrabResult);
            mSocket.on("account_updated", onAccountUpdated);
            mSocket.on("message", onMessage);
            mSocket.connect();
        } catch (URISyntaxException e) {
            // A malformed URL comes out as an unchecked exception from connectSocket or from the
            // token callback.
            throw new RuntimeException(e);
        }
    }

    public Socket getSocket() {
        return mSocket;
    }

    public void disconnect() {
        // off must get the same listener instances that were registered, which is why they are
        // fields. Before any socket exists, this does nothing.
        if (mSocket != null) {
            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.off("grab_result", onGrabResult);
            mSocket.off("account_updated", onAccountUpdated);
            mSocket.off("message", onMessage);
            mSocket.disconnect();
        }
    }

    public void directionControl(String dir) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("dir", dir);
        Log.d(TAG_GAME_PLAY_FRAGMENT, "data:" + jsonObject.toString());
        if (mSocket != null) {
            // Like every emit here, this is skipped while mSocket is null; the payload goes out as
            // a JSON string, not as an object.
            mSocket.emit("control", jsonObject.toString());
        }
    }

    /**
     * Sends an empty object "{}"; the answer comes back later as a "message" of type "online
     * check", handled in onMessage.
     */
    public void checkMachine(boolean isConfirmAgain) {
        mIsConfirmAgain = isConfirmAgain;
        JsonObject jsonObject = new JsonObject();
        if (mSocket != null) {
            mSocket.emit("check", jsonObject.toString());
        }
    }

    public void startPlay() {
        JsonObject jsonObject = new JsonObject();
        if (mSocket != null) {
            mSocket.emit("start", jsonObject.toString());
        }
    }

    /**
     * Called from the "online check" handler with "1" when mIsConfirmAgain is set.
     */
    public void playAgain(String is_confirm) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("is_confirm", is_confirm);
        Log.d(TAG_GAME_PLAY_FRAGMENT, "data:" + jsonObject.toString());
        if (mSocket != null) {
            mSocket.emit("confirm_again", jsonObject.toString());
        }
    }

    /**
     * The grab request names the room, the user's login token and the client build; its reply
     * comes back as "grab_result".
     */
    public void connectMachine() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("room_id", mIGamePlayView.getRoomId());
        jsonObject.addProperty("login_token", RunTimeInfo.getInstance().getLoginToken());
        jsonObject.addProperty("version", AppHelper.getVersionCode(WaApplication.getINSTANCE()));
        jsonObject.addProperty("device", "android");
        jsonObject.addProperty("app", "2");
        Log.d(TAG_GAME_PLAY_FRAGMENT, "data:" + jsonObject.toString());
        if (mSocket != null) {
            mSocket.emit("grab", jsonObject.toString());
        }
    }

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG_SOCKET_IO, "socket io connected");
            // Runs on every connect, including automatic reconnects, and grabs only while isInUse
            // is false.
            if (!mIGamePlayView.isInUse()) {
                connectMachine();
            }
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG_SOCKET_IO, "socket io disconnect");
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG_SOCKET_IO, "socket io connect error");
        }
    };

    private Emitter.Listener onGrabResult = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG_SOCKET_IO, "grab result");
            // Payloads must arrive as JSON strings; a first argument of any other type fails this
            // cast.
            String body = (String) args[0];
            JsonObject jsonObject = Constants._jsonParser.parse(body).getAsJsonObject();
            String type = jsonObject.get("type").getAsString();
            // On success the client checks the machine at once, starts the view's timeout and
            // moves to GAME_WAIT. Any other type only shows a toast and leaves the room status as
            // it was.
            if (type.equals("success")) {
                checkMachine(false);
                mIGamePlayView.startTimeOut();
                mIGamePlayView.changeRoomStatus(PlayGameStatus.GAME_WAIT);
            } else {
                Log.d(TAG_SOCKET_IO, "in use");
                mIGamePlayView.showToast("太热门了，你没有抢到机会哦~");
            }
        }
    };

    private Emitter.Listener onAccountUpdated = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG_SOCKET_IO, "account update");
            String body = (String) args[0];
            String account = Constants._jsonParser.parse(body).getAsJsonObject().get("account").getAsString();
            mIGamePlayView.setMyAccount(account);
        }
    };

    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String body = (String) args[0];
            JsonObject jsonObject = Constants._jsonParser.parse(body).getAsJsonObject();
            Log.d(TAG_SOCKET_IO, "message json:" + jsonObject.toString());
            String type = jsonObject.get("type").getAsString();
            // Maps the type string to a number first. Unknown types keep -1 and, like "control"
            // (2), match no case below and are ignored.
            int action = -1;
            switch (type) {
                case "start":
                    action = 0;
                    break;
                case "end":
                    action = 1;
                    break;
                case "control":
                    action = 2;
                    break;
                case "api_error":
                    action = 3;
                    break;
                case "online check":
                    action = 4;
                    break;
                case "error check":
                    action = 5;
                    break;
            }
            switch (action) {
                case 0:
                    mIGamePlayView.startKaiju();
                    break;
                case 1:
                    // For "end", data carries the caught flag as a boolean.
                    boolean isCaught = jsonObject.get("data").getAsBoolean();
                    Log.d(TAG_SOCKET_IO, "is_caught:" + isCaught);
                    mIGamePlayView.gameEnd(isCaught);
                    break;
                case 3:
                    String errorMsg = jsonObject.get("data").getAsString();
                    int errorCode = jsonObject.get("code").getAsInt();
                    // Code 30003 opens the pay dialog instead of a toast; both branches then
                    // return the room to GAME_START.
                    if (errorCode == 30003) {
                        mIGamePlayView.showPayDialog();
                    } else {
                        mIGamePlayView.showToast(errorMsg);
                    }
                    mIGamePlayView.changeRoomStatus(PlayGameStatus.GAME_START);
                    break;
                case 4:
                    int statusCode = jsonObject.get("data").getAsInt();
                    // Status 0, 1 or 2 goes on: a replay with "1" if the last checkMachine was a
                    // confirm-again, otherwise a plain start. Any other status shows its number in
                    // an error dialog, e.g. 7 gives "错误代码7", and resets the room to GAME_START.
                    if (statusCode == 0 || statusCode == 1 || statusCode == 2) {
                        if (mIsConfirmAgain) {
                            playAgain("1");
                        } else {
                            startPlay();
                        }
                    } else {
                        mIGamePlayView.showErrorDialog("error", String.valueOf(statusCode),
                                "错误代码" + String.valueOf(statusCode));
                        mIGamePlayView.changeRoomStatus(PlayGameStatus.GAME_START);
                    }
                    break;
                case 5:
                    // An "error check" always ends with the error dialog showing the numeric data
                    // and a reset to GAME_START.
                    int dataCode = jsonObject.get("data").getAsInt();
                    mIGamePlayView.showErrorDialog("error", String.valueOf(dataCode),
                            "错误代码" + String.valueOf(dataCode));
                    mIGamePlayView.changeRoomStatus(PlayGameStatus.GAME_START);
                    break;
            }
        }
    };
}
