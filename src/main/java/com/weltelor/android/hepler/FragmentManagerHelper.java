package com.weltelor.android.hepler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Adds fragments into a container: an activity's through its support FragmentManager, a
 * fragment's children through its child FragmentManager.
 */
public class FragmentManagerHelper {

    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    public static void addChildFragment(Fragment parent, int containerId, Fragment child) {
        parent.getChildFragmentManager().beginTransaction().add(containerId, child).commit();
    }
}
