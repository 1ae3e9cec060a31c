/*
 * Static helpers for app and process state. Restarting and bringing the app to front go through
 * ActivityStackManager's list of open activities. Version lookups read this package's PackageInfo.
 * Foreground checks scan running processes for one named after the package.
 */
package com.weltelor.android.hepler;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.weltelor.android.manager.ActivityStackManager;

import java.util.List;

public class AppHelper {

    /**
     * Starts the app again from its launcher screen, on a new task, and closes every screen left.
     */
    public static void restartApplication(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK with NEW_TASK replaces the existing task, so the launcher screen starts
        // alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Finishes the tracked screens before the new start, so none of them remains afterwards.
        ActivityStackManager.getInstance().finishAll();
        context.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception becomes unchecked, so the version getters need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isProcessAlive(Context context) {
        return getAppProcess(context) != null;
    }

    public static boolean isBackground(Context context) {
        ActivityManager.RunningAppProcessInfo process = getAppProcess(context);
        // No matching process counts as background, as does any importance other than FOREGROUND.
        return process == null || process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static void switchAppToForeground(Context context) {
        Activity top = ActivityStackManager.getInstance().getTopActivity();
        // Does nothing when no activity is tracked.
        if (top != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // MOVE_TASK_WITH_HOME also brings the home screen behind the task.
            am.moveTaskToFront(top.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }

    private static ActivityManager.RunningAppProcessInfo getAppProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case gives null, as with no match.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches only a process whose name equals the package name, the app's main
                // process.
                if (process.processName.equals(context.getPackageName())) {
                    return process;
                }
            }
        }
        return null;
    }
}
