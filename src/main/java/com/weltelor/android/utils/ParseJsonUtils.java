/*
 * One shared Gson instance turns parts of server replies into objects, lists and NetMessage
 * values.
 */
package com.weltelor.android.utils;

import com.weltelor.android.network.NetMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ParseJsonUtils {

    private static Gson GSON = new Gson();

    /**
     * Anything but a JSON array gives an empty list.
     */
    public static <T> ArrayList<T> jsonToList(JsonElement jsonElement, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        // A null element or an object both give an empty list rather than an error.
        if (jsonElement != null && jsonElement.isJsonArray()) {
            for (JsonElement item : jsonElement.getAsJsonArray()) {
                // Each array element is converted on its own into the requested class.
                list.add(GSON.fromJson(item, clazz));
            }
        }
        return list;
    }

    public static <T> T getObjectFromJson(JsonElement jsonElement, Class<T> clazz) {
        // A null element gives null, as Gson's fromJson does for a null tree.
        return GSON.fromJson(jsonElement, clazz);
    }

    /**
     * Rebuilds a NetMessage from a whole stored reply.
     */
    public static NetMessage getNetMessage(JsonObject jsonObject) {
        NetMessage netMessage = GSON.fromJson(jsonObject, NetMessage.class);
        // allData is transient, so Gson never fills it; it is set by hand to carry the whole
        // stored reply.
        netMessage.allData = jsonObject;
        return netMessage;
    }
}
