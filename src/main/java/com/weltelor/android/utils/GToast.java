package com.weltelor.android.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.weltelor.android.WaApplication;

/**
 * 描述: 吐司的类 用来显示
 */

public class GToast {
    
    
    /**
     * @param context 给加上context属性的Toast
     */

    public static void showToast(Context context, String text, int duration) {
        // Uses the caller's context; an activity context shows only while that activity is alive.
        Toast.makeText(context, text, duration).show();
    }

    
    /**
     * 显示一个最常用的静默的 toast
     * @param msg 默认不加ICON的toast
     */
    public static void showToast(String msg, int duration) {
        // Uses the application context, so it can be called from any screen.
        Toast.makeText(WaApplication.getINSTANCE(), msg, duration).show();
    }
    
    /**
     *
     * @param resId 通过资源id来显示toast
     * @param duration 持续时间
     */
    public static void showToast(@StringRes int resId, int duration) {
        Toast.makeText(WaApplication.getINSTANCE().getApplicationContext(), resId, duration).show();
    }

    
    /**
     * @param context 给加上context属性的Toast
     * @param resId 通过资源id来显示toast
     * @param duration 持续时间
     */
    public static void showToast(Context context, @StringRes int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    
    /**
     * 自定义一个通用的Toast 动作 用过intent来实现
     *
     * @param toastText 显示特定Text和隐藏Icon的Toast
     */
    public static void showToast(String toastText) {
        // Sent as a broadcast with action "wawa_toast" and extra "msg"; the screen in front shows it.
        Intent intent = new Intent("wawa_toast");
        intent.putExtra("msg", toastText);
        WaApplication.getINSTANCE().sendBroadcast(intent);
    }

}
