/*
 * The stand-in back end's sign-in and account endpoints (see Backend): captcha by "SMS" (printed),
 * phone and third-party sign-in, token renewal, the user's info and the chat token.
 */
package backend;

import com.google.gson.JsonObject;

class UserApi {

    static void register(Backend backend) {
        State state = backend.state;

        backend.api.put("user/captcha", call -> {
            if (call.get("mobile").isEmpty()) {
                throw new Backend.ApiError(1001, "请输入手机号");
            }
            state.sendCaptcha(call.get("mobile"));
            return null;
        });

        backend.api.put("user/login", call -> {
            if (!state.checkCaptcha(call.get("mobile"), call.get("captcha"))) {
                throw new Backend.ApiError(1002, "验证码错误");
            }
            return signIn(state, state.accountByMobile(call.get("mobile")));
        });

        backend.api.put("user/third_login", call -> {
            if (call.get("open_id").isEmpty()) {
                throw new Backend.ApiError(1003, "登录失败");
            }
            return signIn(state, state.accountByOpenId(call.get("open_id"), call.get("nickname"), call.get("avatar")));
        });

        backend.api.put("user/gettoken", call -> state.refresh(call.get("refresh_token")).toJson());

        backend.api.put("user/info", call -> call.user().toJson(null));

        Backend.Endpoint chatToken = call -> {
            JsonObject data = new JsonObject();
            data.addProperty("token", state.chatToken(call.user()));
            return data;
        };
        backend.api.put("user/get_chat_token", chatToken);
        backend.api.put("user/chat_token", chatToken);
    }

    private static JsonObject signIn(State state, State.Account account) {
        JsonObject user;
        synchronized (state) {
            user = account.toJson(state.signIn(account));
            account.firstLogin = false;
        }
        return user;
    }
}
