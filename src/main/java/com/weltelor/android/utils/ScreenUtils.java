/*
 * Each method reads display metrics or resources afresh on every call, so nothing is cached.
 */
package com.weltelor.android.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes and dp to px conversion.
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * For callers without a Context: uses the system display metrics.
     */
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when no such dimension exists, and the height is then 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
