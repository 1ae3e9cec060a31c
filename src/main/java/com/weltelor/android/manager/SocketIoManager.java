/*
 * Owns one socket.io connection to the chat server, shared through a lazily built singleton.
 * Creating the instance builds the socket, hooks connect, connect-error and disconnect events to
 * the registered SocketIoListeners, and, for a logged-in user, requests a chat token. When the
 * token arrives it is written into the socket options' query and the socket connects.
 * removeSocketManager tears everything down and clears the singleton, so the next getINSTANCE
 * builds a new socket and asks for a token again.
 */
package com.weltelor.android.manager;

import android.util.Log;

import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.ServerSettings;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The room chat connection. The socket is made at once so that listeners can be put on it and
 * emits are buffered; it connects once the chat token has come.
 */
public class SocketIoManager {

    private static final String TAG_SOCKET_IO = "SocketIoManager";
    private static final String API_CHAT_TOKEN_KEY = "user/get_chat_token";

    private static SocketIoManager INSTANCE;

    /**
     * The same options object passed to IO.socket; its query is set to the token just before
     * connect.
     */
    private IO.Options mOptions = new IO.Options();
    private Socket mSocket;
    private String mChatToken = "";
    /**
     * Listeners are called in order of adding; a listener added twice is called twice.
     */
    private List<SocketIoListener> mListeners = new ArrayList<>();

    public interface SocketIoListener {
        void onConnect();

        void onConnectError();

        void onDisconnect();
    }

    private SocketIoManager() {
        try {
            mSocket = IO.socket(ServerSettings.getChatSocket(), mOptions);
        } catch (URISyntaxException e) {
            // A malformed chat URL fails the first getINSTANCE with an unchecked exception.
            throw new RuntimeException(e);
        }
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Iterates over a copy, so a listener may remove itself inside its callback
                // without breaking the loop.
                for (SocketIoListener listener : new ArrayList<>(mListeners)) {
                    listener.onConnect();
                }
            }
        });
        mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                for (SocketIoListener listener : new ArrayList<>(mListeners)) {
                    listener.onConnectError();
                }
            }
        });
        mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                for (SocketIoListener listener : new ArrayList<>(mListeners)) {
                    listener.onDisconnect();
                }
            }
        });
    }

    public static synchronized SocketIoManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SocketIoManager();
            // Only the call that creates the instance asks for a token.
            INSTANCE.sendRequestForChatToken();
        }
        return INSTANCE;
    }

    public static Socket getSocket() {
        // Returns null before the first getINSTANCE and after removeSocketManager.
        return INSTANCE == null ? null : INSTANCE.mSocket;
    }

    public String getChatToken() {
        return mChatToken;
    }

    public void addSocketIoListener(SocketIoListener listener) {
        mListeners.add(listener);
    }

    public static synchronized void removeSocketIoListener(SocketIoListener listener) {
        if (INSTANCE != null) {
            INSTANCE.mListeners.remove(listener);
        }
    }

    public static synchronized void removeSocketManager() {
        if (INSTANCE != null) {
            // Listeners are cleared first, so the disconnect that follows reaches none of them.
            INSTANCE.mListeners.clear();
            INSTANCE.mSocket.disconnect();
            // Drops every event handler on the old socket.
            INSTANCE.mSocket.off();
            INSTANCE = null;
        }
    }

    private void sendRequestForChatToken() {
        // Without login no request is made and this socket never connects.
        if (!RunTimeInfo.getInstance().isLogin()) {
            return;
        }
        WaApiManager.getInstance().sendRequest(API_CHAT_TOKEN_KEY, new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // A manager removed meanwhile (logout) stays unconnected.
                if (netMessage.code == 0 && INSTANCE == SocketIoManager.this) {
                    // Expects data to be a JSON object with a string "token"; any other code
                    // leaves the socket unconnected.
                    mChatToken = netMessage.data.getAsJsonObject().get("token").getAsString();
                    Log.d(TAG_SOCKET_IO, "chat token:" + mChatToken);
                    mOptions.query = "token=" + mChatToken;
                    mSocket.connect();
                }
            }
        }, HttpData.getChatToken(RunTimeInfo.getInstance().getLoginToken(), "0"));
    }
}
