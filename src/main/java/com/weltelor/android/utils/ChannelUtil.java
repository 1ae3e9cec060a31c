/*
 * Reads a build-time channel label from the app's own manifest meta-data.
 */
package com.weltelor.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

    /**
     * The distribution channel named by the manifest's UMENG_CHANNEL meta-data, or "" when none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Both checks send a missing meta-data bundle or a missing key to ""; String.valueOf
            // turns a non-text value, such as a number, into text.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is printed and also falls through to "".
            e.printStackTrace();
        }
        return "";
    }
}
