// Stand-in for the Heepay payment plugin (com.heepay.plugin.api): no payment is made here. Every
// pay() answers "not paid" the way the plugin answers: the paying Activity's onActivityResult gets
// result code 0x1020 with respCode "-1" (failed) in its extras.
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class HeepayPlugin {

    private static final int RESULT_CODE = 0x1020;

    private static boolean layerHidden;

    public static void setLayerHidden(boolean hidden) {
        layerHidden = hidden;
    }

    /**
     * params is "token_id,agent_id,bill_no,pay_type"; the answer comes after this returns.
     */
    public static void pay(final Activity activity, String params) {
        final Intent data = new Intent();
        data.putExtra("respCode", "-1");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, RESULT_CODE, RESULT_CODE, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
