/*
 * The stand-in back end's memory (see Backend): accounts, sign-in sessions with their expiry,
 * captchas sent, chat tokens. Other areas keep their own state beside it.
 */
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class State {

    public static class Account {
        public String uid;
        public String nickname;
        public String avatar = "";
        public String gender = "m";
        public int coins = 60;
        public boolean firstLogin = true;
        public String inviteCode;
        public String isInvited = "";
        public String mobile;
        public String openId;

        /** The User the app reads; with a token after a sign-in. */
        public JsonObject toJson(Session session) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("nickname", nickname);
            user.addProperty("avatar", avatar);
            user.addProperty("gender", gender);
            user.addProperty("account", String.valueOf(coins));
            user.addProperty("first_login", firstLogin ? "1" : "0");
            user.addProperty("invite_code", inviteCode);
            user.addProperty("is_invited", isInvited);
            if (session != null) {
                user.add("token", session.toJson());
            }
            return user;
        }
    }

    /** One sign-in: the login token and the refresh token that renews it. */
    public class Session {
        public final Account account;
        public final String loginToken = newToken();
        public final String refreshToken;
        public long loginExpires;
        public long refreshExpires;

        Session(Account account, String refreshToken, long refreshExpires) {
            this.account = account;
            this.refreshToken = refreshToken;
            this.loginExpires = now() + loginTokenSeconds;
            this.refreshExpires = refreshExpires;
        }

        public JsonObject toJson() {
            JsonObject token = new JsonObject();
            token.addProperty("login_token", loginToken);
            token.addProperty("login_token_expiresin", String.valueOf(loginTokenSeconds));
            token.addProperty("refresh_token", refreshToken);
            token.addProperty("refresh_token_expiresin", String.valueOf(Math.max(0, refreshExpires - now())));
            return token;
        }
    }

    /** How long a login token and a refresh token last, in seconds. */
    public long loginTokenSeconds = Long.getLong("backend.login_token_seconds", 2 * 60 * 60);
    public long refreshTokenSeconds = Long.getLong("backend.refresh_token_seconds", 30 * 24 * 60 * 60);

    public final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> refreshes = new HashMap<>();
    /** Tokens of sessions ended by a newer sign-in of the same account. */
    private final Map<String, Boolean> replaced = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** The last captcha sent, as the phone received it. */
    public String lastSms;
    /** The picture a new account shows until it sends its own. */
    public String defaultAvatar = "";
    private final Map<String, Account> chatTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized String newToken() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    /** The captcha "sent" to a phone, printed on the console as the SMS it stands for. */
    public synchronized String sendCaptcha(String mobile) {
        String captcha = String.format("%06d", random.nextInt(1000000));
        captchas.put(mobile, captcha);
        lastSms = captcha;
        System.out.println("[backend] SMS to " + mobile + ": captcha " + captcha);
        return captcha;
    }

    /** True once for the last captcha sent to that phone. */
    public synchronized boolean checkCaptcha(String mobile, String captcha) {
        if (captcha.isEmpty() || !captcha.equals(captchas.get(mobile))) {
            return false;
        }
        captchas.remove(mobile);
        return true;
    }

    public synchronized Account accountByMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile.equals(account.mobile)) {
                return account;
            }
        }
        Account account = newAccount("用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        account.mobile = mobile;
        return account;
    }

    public synchronized Account accountByOpenId(String openId, String nickname, String avatar) {
        for (Account account : accounts.values()) {
            if (openId.equals(account.openId)) {
                return account;
            }
        }
        Account account = newAccount(nickname);
        account.openId = openId;
        if (!avatar.isEmpty()) {
            account.avatar = avatar;
        }
        return account;
    }

    private Account newAccount(String nickname) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.nickname = nickname;
        account.avatar = defaultAvatar;
        account.inviteCode = account.uid;
        accounts.put(account.uid, account);
        return account;
    }

    /** A new sign-in; the account's earlier sessions end (3003 for their tokens). */
    public synchronized Session signIn(Account account) {
        for (Session session : sessions.values().toArray(new Session[0])) {
            if (session.account == account) {
                end(session);
                replaced.put(session.loginToken, true);
            }
        }
        return keep(new Session(account, newToken(), now() + refreshTokenSeconds));
    }

    /** A new login token for a live refresh token; 3002 when it is unknown or expired. */
    public synchronized Session refresh(String refreshToken) throws Backend.ApiError {
        Session old = refreshes.get(refreshToken);
        if (old == null || old.refreshExpires <= now()) {
            throw new Backend.ApiError(3002, "登录已失效，请重新登录");
        }
        end(old);
        return keep(new Session(old.account, old.refreshToken, old.refreshExpires));
    }

    /** The account signed in with that token: 3001 when it has expired, 3003 when a newer sign-in ended it, else 3002. */
    public synchronized Account userOf(String loginToken) throws Backend.ApiError {
        Session session = sessions.get(loginToken);
        if (session == null) {
            if (replaced.containsKey(loginToken)) {
                throw new Backend.ApiError(3003, "账号已在其他设备登录");
            }
            throw new Backend.ApiError(3002, "登录已失效，请重新登录");
        }
        if (session.loginExpires <= now()) {
            throw new Backend.ApiError(3001, "登录已过期");
        }
        return session.account;
    }

    /** Lets every login token expire now (the refresh tokens stay). */
    public synchronized void expireLoginTokens() {
        for (Session session : sessions.values()) {
            session.loginExpires = now();
        }
    }

    public synchronized String chatToken(Account account) {
        String token = newToken();
        chatTokens.put(token, account);
        return token;
    }

    public synchronized Account chatUser(String chatToken) {
        return chatToken == null ? null : chatTokens.get(chatToken);
    }

    private Session keep(Session session) {
        sessions.put(session.loginToken, session);
        refreshes.put(session.refreshToken, session);
        return session;
    }

    private void end(Session session) {
        sessions.remove(session.loginToken);
        refreshes.remove(session.refreshToken);
    }
}
