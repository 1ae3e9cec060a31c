// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): there is no push service here. It
// keeps the accounts the app signs in under (messages for them come as broadcasts, see
// PushMessageReceiver) and clears this app's notifications.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class MiPushClient {

    private static final Set<String> accounts = new LinkedHashSet<>();

    public static void setUserAccount(Context context, String userAccount, String category) {
        synchronized (accounts) {
            accounts.add(userAccount);
        }
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        synchronized (accounts) {
            accounts.remove(userAccount);
        }
    }

    public static void clearNotification(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
