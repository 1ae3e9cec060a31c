/*
 * Static wrappers that read and write single boolean or string values in a named private
 * SharedPreferences file, or clear a file.
 */
package com.weltelor.android.hepler;

import android.content.Context;

public class SharePreferenceHelper {

    public static boolean getSharePreferenceFromBoolean(Context context, String file, String key) {
        // A missing key reads as false.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveSharePreferenceFromBoolean(Context context, String file, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static String getSharePreferenceFromString(Context context, String file, String key) {
        // A missing key reads as null.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveSharePreferenceFromString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void removeSharePreferences(Context context, String file) {
        // Removes every key in that file.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
