/*
 * Keeps an app-wide list of activities in the order they were pushed. Other code uses it to find
 * the top activity, locate the MainActivity instance, or finish everything. Entries stay until
 * removeActivity or clear takes them out.
 */
package com.weltelor.android.manager;

import android.app.Activity;
import android.util.Log;

import com.weltelor.android.ui.activity.main.MainActivity;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStackManager {

    private static ActivityStackManager INSTANCE;

    private Stack<Activity> mActivityStack = new Stack<>();

    private ActivityStackManager() {
    }

    /**
     * The single instance is created lazily on the first call.
     */
    public static ActivityStackManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActivityStackManager();
        }
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        Log.v("ActivityStackManager", "addActivity ," + activity.getClass().getSimpleName());
        mActivityStack.push(activity);
    }

    public void removeActivity(Activity activity) {
        Log.v("ActivityStackManager", "removeActivity ," + activity.getClass().getSimpleName());
        // Removes the first equal entry wherever it sits, not only the top one; an activity that
        // is absent is ignored.
        mActivityStack.remove(activity);
    }

    public void removeActivity() {
        // Pops the newest entry; on an empty stack, Stack.pop throws EmptyStackException.
        mActivityStack.pop();
    }

    public Activity getActivity(int index) {
        // Index 0 is the oldest entry; an index out of range throws.
        return mActivityStack.get(index);
    }

    public Class getTopActivityClass() {
        // The last element is the one pushed most recently; an empty stack gives null.
        return mActivityStack.size() == 0 ? null : mActivityStack.get(mActivityStack.size() - 1).getClass();
    }

    public Activity getTopActivity() {
        return mActivityStack.size() == 0 ? null : mActivityStack.get(mActivityStack.size() - 1);
    }

    public int getCount() {
        return mActivityStack.size();
    }

    public void finishAll() {
        // Only calls finish; the entries stay in the stack until they are removed or cleared.
        for (Activity activity : mActivityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public boolean isHaveMainActivity() {
        for (Activity activity : mActivityStack) {
            if (activity instanceof MainActivity) {
                return true;
            }
        }
        return false;
    }

    public Activity getMainActivity() {
        for (Activity activity : mActivityStack) {
            if (activity instanceof MainActivity) {
                return activity;
            }
        }
        return null;
    }

    public void clear() {
        mActivityStack.clear();
    }

}
