/*
 * Handles push notifications whose content is a JSON object holding "action_type" and
 * "action_value". Each callback first rewrites the content through changeAlertDataForSuckCode,
 * then parses it again and dispatches. On a click, goto and webview go to page jumps and alert
 * goes to an alert jump. On arrival, only alert is handled.
 */
package com.weltelor.android.manager;

import android.content.Context;

import com.weltelor.android.Constants;
import com.weltelor.android.utils.Base64Utils;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class DemoMessageReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        MiPushMessage changeMessage = changeAlertDataForSuckCode(message);
        JsonObject jsonObject = Constants._jsonParser.parse(changeMessage.getContent()).getAsJsonObject();
        // Both keys must be present: get returns null for a missing key, and getAsString would
        // then throw.
        String actionType = jsonObject.get("action_type").getAsString();
        String actionValue = jsonObject.get("action_value").getAsString();
        // Any type other than the three listed here is ignored.
        switch (actionType) {
            case "goto":
            case "webview":
                PageJumpManager.INSTANCE.jumpPage(actionType, actionValue);
                break;
            case "alert":
                PageJumpManager.INSTANCE.jumpAlert(changeMessage, context);
                break;
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        MiPushMessage changeMessage = changeAlertDataForSuckCode(message);
        JsonObject jsonObject = Constants._jsonParser.parse(changeMessage.getContent()).getAsJsonObject();
        String actionType = jsonObject.get("action_type").getAsString();
        switch (actionType) {
            case "alert":
                PageJumpManager.INSTANCE.handleAlert(changeMessage, context);
                break;
            case "goto":
                break;
        }
    }

    /**
     * Changes the passed message in place and returns that same object. The friendpay check runs
     * first: a value containing "friendpay" turns the type into "alert" and keeps the value.
     * Otherwise, a type containing "rechargealert" becomes "alert"; the value is Base64-decoded
     * and parsed as JSON into "action_data", and the value itself becomes "rechargealert". Any
     * other content is written back unchanged.
     */
    private MiPushMessage changeAlertDataForSuckCode(MiPushMessage message) {
        JsonObject jsonObject = Constants._jsonParser.parse(message.getContent()).getAsJsonObject();
        String actionType = jsonObject.get("action_type").getAsString();
        String actionValue = jsonObject.get("action_value").getAsString();
        if (actionValue.contains("friendpay")) {
            jsonObject.remove("action_type");
            jsonObject.addProperty("action_type", "alert");
        } else if (actionType.contains("rechargealert")) {
            jsonObject.remove("action_type");
            jsonObject.addProperty("action_type", "alert");
            jsonObject.add("action_data", Constants._jsonParser.parse(
                    Base64Utils.getFromBase64(actionValue)).getAsJsonObject());
            jsonObject.remove("action_value");
            jsonObject.addProperty("action_value", "rechargealert");
        }
        message.setContent(jsonObject.toString());
        return message;
    }


}
