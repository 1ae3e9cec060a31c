// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): a receiver for the push broadcasts.
// An intent with action com.xiaomi.mipush.MESSAGE_ARRIVED reaches onNotificationMessageArrived,
// one with com.xiaomi.mipush.RECEIVE_MESSAGE (the user opened the notification) reaches
// onNotificationMessageClicked; the message is read from the extras "content" and "description".
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        MiPushMessage message = MiPushMessage.fromBundle(intent.getExtras());
        if (message.getContent() == null) {
            return;
        }
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
