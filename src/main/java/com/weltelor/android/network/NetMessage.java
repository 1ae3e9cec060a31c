package com.weltelor.android.network;

import com.google.gson.JsonElement;

/**
 * One server reply: code, msg and data, the top-level extras some endpoints send, and the whole
 * reply in allData.
 */
public class NetMessage {

    public int code;
    public String msg;
    public JsonElement data;
    public transient JsonElement allData;
    public int total_count;
    public long apply_id;
}
