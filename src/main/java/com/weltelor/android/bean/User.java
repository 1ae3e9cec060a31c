/*
 * Holds a user's profile strings and login Token, and converts them to and from JSON text.
 * toString writes eight profile fields plus a nested "token" object, and the String constructor
 * reads the same keys back, so a user from one round-trips through the other except for time,
 * which neither touches. Null profile fields are written as JSON null and skipped on reading; the
 * token must be non-null on both sides.
 */
package com.weltelor.android.bean;

import com.weltelor.android.Constants;
import com.google.gson.JsonObject;

public class User {

    private String uid;
    private String nickname;
    private String avatar;
    private String gender;
    private String account;
    private String first_login;
    private Token token;
    /**
     * time is neither written by toString nor read by the JSON constructor, so it is lost on a
     * round-trip.
     */
    private String time;
    private String invite_code;
    private String is_invited;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFirst_login() {
        return first_login;
    }

    public void setFirst_login(String first_login) {
        this.first_login = first_login;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getIs_invited() {
        return is_invited;
    }

    public void setIs_invited(String is_invited) {
        this.is_invited = is_invited;
    }

    /**
     * Dereferences token with no check, so it throws NullPointerException for a user built by the
     * no-argument or three-argument constructor until setToken is called. Gson's addProperty
     * stores a null value as JsonNull, e.g. avatar == null gives "avatar":null.
     */
    @Override
    public String toString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", uid);
        jsonObject.addProperty("nickname", nickname);
        jsonObject.addProperty("avatar", avatar);
        jsonObject.addProperty("gender", gender);
        jsonObject.addProperty("account", account);
        jsonObject.addProperty("first_login", first_login);
        jsonObject.addProperty("invite_code", invite_code);
        jsonObject.addProperty("is_invited", is_invited);
        // Token fields go in a nested object under "token", the shape the String constructor
        // expects.
        JsonObject jsonObjectToken = new JsonObject();
        jsonObjectToken.addProperty("login_token", token.getLogin_token());
        jsonObjectToken.addProperty("login_token_expiresin", token.getLogin_token_expiresin());
        jsonObjectToken.addProperty("refresh_token", token.getRefresh_token());
        jsonObjectToken.addProperty("refresh_token_expiresin", token.getRefresh_token_expiresin());
        jsonObject.add("token", jsonObjectToken);
        return jsonObject.toString();
    }

    /**
     * Leaves token null; set it before calling toString.
     */
    public User(String uid, String nickname, String avatar) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public User(){

    }

    /**
     * Each of the eight profile keys must be present, even if null: get on a missing key returns
     * null and the isJsonNull call then throws NullPointerException. A top-level value that isn't
     * an object makes getAsJsonObject throw IllegalStateException.
     */
    public User(String jsonStr) throws Exception{
        JsonObject jsonObject = Constants._jsonParser.parse(jsonStr).getAsJsonObject();
        // A JSON null leaves the field at its default null, matching what toString writes for a
        // null field.
        if (!jsonObject.get("uid").isJsonNull()) {
            this.uid = jsonObject.get("uid").getAsString();
        }
        if (!jsonObject.get("nickname").isJsonNull()) {
            this.nickname = jsonObject.get("nickname").getAsString();
        }
        if (!jsonObject.get("avatar").isJsonNull()) {
            this.avatar = jsonObject.get("avatar").getAsString();
        }
        if (!jsonObject.get("gender").isJsonNull()) {
            this.gender = jsonObject.get("gender").getAsString();
        }
        if (!jsonObject.get("account").isJsonNull()) {
            this.account = jsonObject.get("account").getAsString();
        }
        if (!jsonObject.get("first_login").isJsonNull()) {
            this.first_login = jsonObject.get("first_login").getAsString();
        }
        if (!jsonObject.get("invite_code").isJsonNull()) {
            this.invite_code = jsonObject.get("invite_code").getAsString();
        }
        if (!jsonObject.get("is_invited").isJsonNull()) {
            this.is_invited = jsonObject.get("is_invited").getAsString();
        }
        // Always creating a Token here means users built from JSON meet toString's non-null token
        // requirement.
        this.token = new Token();
        JsonObject jsonObjectToken = jsonObject.get("token").getAsJsonObject();
        // Token values are read without null checks, so the "token" object and its four keys must
        // be present and non-null, otherwise get or getAsString throws.
        this.token.setLogin_token(jsonObjectToken.get("login_token").getAsString());
        this.token.setLogin_token_expiresin(jsonObjectToken.get("login_token_expiresin").getAsString());
        this.token.setRefresh_token(jsonObjectToken.get("refresh_token").getAsString());
        this.token.setRefresh_token_expiresin(jsonObjectToken.get("refresh_token_expiresin").getAsString());
    }
}
