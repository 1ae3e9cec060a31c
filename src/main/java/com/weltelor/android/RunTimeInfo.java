package com.weltelor.android;

import com.weltelor.android.bean.User;
import com.weltelor.android.hepler.SharePreferenceHelper;

/**
 * The login state in memory, read from the "app_info" preferences: "is_login" and "user_info"
 * (the JSON form of User). Callers write the preferences first and then call refresh().
 */
public class RunTimeInfo {

    private static RunTimeInfo INSTANCE;

    private boolean isLogin;
    private User userInfo;

    private RunTimeInfo() {
        refresh();
    }

    public static RunTimeInfo getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RunTimeInfo();
        }
        return INSTANCE;
    }

    public void refresh() {
        WaApplication app = WaApplication.getINSTANCE();
        isLogin = SharePreferenceHelper.getSharePreferenceFromBoolean(app, "app_info", "is_login");
        String userJson = SharePreferenceHelper.getSharePreferenceFromString(app, "app_info", "user_info");
        try {
            userInfo = isLogin && userJson != null ? new User(userJson) : null;
        } catch (Exception e) {
            userInfo = null;
        }
        isLogin = userInfo != null;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public String getLoginToken() {
        return userInfo == null ? "" : userInfo.getToken().getLogin_token();
    }
}
