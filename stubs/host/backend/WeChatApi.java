/*
 * Stands in for WeChat's sign-in service (see Backend), the two calls WXEntryActivity makes:
 * sns/oauth2/access_token turns the code the WeChat app handed over into an access token, and
 * sns/userinfo gives that WeChat user's profile. One code names one WeChat user and works once.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class WeChatApi {

    static void register(Backend backend) {
        State state = backend.state;
        Set<String> usedCodes = new HashSet<>();
        Map<String, String> accessTokens = new HashMap<>();

        backend.plain.put("sns/oauth2/access_token", call -> {
            String code = call.get("code");
            JsonObject reply = new JsonObject();
            synchronized (usedCodes) {
                // Only an empty code or appid, or a reused code, is refused; the secret goes
                // unchecked, unlike WeChat.
                if (code.isEmpty() || call.get("appid").isEmpty() || !usedCodes.add(code)) {
                    reply.addProperty("errcode", 40029);
                    reply.addProperty("errmsg", "invalid code");
                    return reply;
                }
                String openId = String.format("wx%08x", code.hashCode());
                String accessToken = state.newToken();
                // These tokens never expire, unlike WeChat's, which lapse after expires_in
                // seconds.
                accessTokens.put(accessToken, openId);
                reply.addProperty("access_token", accessToken);
                reply.addProperty("expires_in", 7200);
                reply.addProperty("refresh_token", state.newToken());
                reply.addProperty("openid", openId);
                reply.addProperty("scope", "snsapi_userinfo");
                reply.addProperty("unionid", "union_" + openId);
            }
            return reply;
        });

        backend.plain.put("sns/userinfo", call -> {
            JsonObject reply = new JsonObject();
            synchronized (usedCodes) {
                String openId = accessTokens.get(call.get("access_token"));
                if (openId == null || !openId.equals(call.get("openid"))) {
                    reply.addProperty("errcode", 40001);
                    reply.addProperty("errmsg", "invalid access_token");
                    return reply;
                }
                reply.addProperty("openid", openId);
                reply.addProperty("nickname", "微信用户" + openId.substring(2, 6));
                reply.addProperty("sex", 1);
                reply.addProperty("headimgurl", backend.machines.image("wx_avatar"));
                reply.addProperty("unionid", "union_" + openId);
            }
            return reply;
        });
    }
}
