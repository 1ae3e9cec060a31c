package com.weltelor.android.network;

/**
 * The back end's addresses, read from system properties that the start and the tests may set;
 * by default they point at the stand-in back end on this machine.
 */
public class ServerSettings {

    public static String getHost() {
        return System.getProperty("wawa.host", "http://127.0.0.1:18360/");
    }

    public static String getChatSocket() {
        return System.getProperty("wawa.chat", "http://127.0.0.1:18361");
    }

    public static String getMachineSocket(String defaultUrl) {
        return System.getProperty("wawa.machine", defaultUrl);
    }

    public static String getWechatApi() {
        return System.getProperty("wawa.wechat", "http://127.0.0.1:18360/");
    }
}
