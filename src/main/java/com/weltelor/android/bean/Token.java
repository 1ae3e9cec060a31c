/*
 * Holds a login token and a refresh token, each with an expiry value, all as strings. User's JSON
 * constructor fills it and User.toString writes it back out under "token".
 */
package com.weltelor.android.bean;

public class Token {
    private String login_token;
    /**
     * Expiries stay as the raw strings read from JSON; compare them only after parsing.
     */
    private String login_token_expiresin;
    private String refresh_token;
    private String refresh_token_expiresin;

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public String getLogin_token_expiresin() {
        return login_token_expiresin;
    }

    public void setLogin_token_expiresin(String login_token_expiresin) {
        this.login_token_expiresin = login_token_expiresin;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getRefresh_token_expiresin() {
        return refresh_token_expiresin;
    }

    public void setRefresh_token_expiresin(String refresh_token_expiresin) {
        this.refresh_token_expiresin = refresh_token_expiresin;
    }
}
