/*
 * Checks where the launcher activity sends the user depending on what is stored in the app_info
 * preferences. With nothing stored it stays open and starts nothing; with the login flag and a
 * user JSON stored it finishes and starts MainActivity.
 */
package com.weltelor.android.ui.activity.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Refreshed after the test has written its preferences and before the activity is built,
        // so the activity is created after this refresh.
        RunTimeInfo.getInstance().refresh();
        // setup() runs create, start and resume, so a redirect made in any of those callbacks is
        // already recorded by the shadow when the test reads it.
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    @Test
    public void loggedOutStartShowsTheLoginScreen() {
        Activity login = launch();
        assertFalse(login.isFinishing());
        // No next started activity means the screen forwarded nowhere.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedUserStartGoesOnToMain() {
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceHelper.saveSharePreferenceFromBoolean(app, "app_info", "is_login", true);
        // The user is stored as one JSON string with a nested token object; both the flag and this
        // string are written before launching.
        SharePreferenceHelper.saveSharePreferenceFromString(app, "app_info", "user_info",
                "{\"uid\":\"7\",\"nickname\":\"a\",\"avatar\":\"\",\"gender\":\"1\",\"account\":\"60\",\"first_login\":\"0\","
                        + "\"invite_code\":\"x\",\"is_invited\":\"0\",\"token\":{\"login_token\":\"t\",\"login_token_expiresin\":\"1\","
                        + "\"refresh_token\":\"r\",\"refresh_token_expiresin\":\"1\"}}");
        Activity login = launch();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
