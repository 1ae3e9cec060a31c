/*
 * Changes the status bar from an Activity's window: colouring it with dark icons, or letting the
 * content lay out beneath it. Both methods do nothing below Lollipop.
 */
package com.weltelor.android.assist;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colours.
 */
public class Eyes {

    /**
     * Colours the status bar and, where the system allows, gives it dark icons.
     */
    public static void setStatusBarLightMode(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // The light status bar flag exists only from Marshmallow, so on Lollipop the colour is set
        // but the icons stay light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // ORed into the current flags so flags already set stay.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Lays the content out under the status bar, which turns see-through when hideStatusBarBackground.
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN places content under the status bar; LAYOUT_STABLE keeps insets steady
        // when system bars change visibility.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (hideStatusBarBackground) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
