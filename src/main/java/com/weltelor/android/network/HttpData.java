/*
 * Static factories turn each endpoint's arguments into the form map a request sends: every getter
 * lists field names and values as alternating arguments to toData, which alone builds the map.
 * JSON fields appear in argument order, so the same values always yield the same string.
 * getLoginTokenData reads the current token from RunTimeInfo at call time, while the other
 * token-carrying getters take it from the caller.
 */
package com.weltelor.android.network;

import com.weltelor.android.RunTimeInfo;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Builds the form of each request. The parameters travel as one JSON object in the "data" field,
 * which WaApiManager also uses as the cache key of the cached endpoints.
 */
public class HttpData {

    /**
     * Evaluated once, when the class is first loaded, so a wawa.host property set after that is
     * not seen here unless HOST is reassigned.
     */
    public static String HOST = ServerSettings.getHost();

    /**
     * With no pairs the JSON object stays empty, so the map is "data" → {}.
     */
    public static HashMap<String, String> getEmptyData() {
        return toData();
    }

    /**
     * The token is fetched from RunTimeInfo on each call, so a token changed after login is picked
     * up by the next request built here.
     */
    public static HashMap<String, String> getLoginTokenData() {
        return toData("login_token", RunTimeInfo.getInstance().getLoginToken());
    }

    public static HashMap<String, String> getRefreshTokenData(String refresh_token) {
        return toData("refresh_token", refresh_token);
    }

    public static HashMap<String, String> getCaptchaData(String mobile) {
        return toData("mobile", mobile);
    }

    /**
     * Example: getLoginData("a", "b", "c") gives "data" →
     * {"mobile":"a","captcha":"b","channel":"c"}.
     */
    public static HashMap<String, String> getLoginData(String mobile, String captcha, String channel) {
        return toData("mobile", mobile, "captcha", captcha, "channel", channel);
    }

    public static HashMap<String, String> getUserThirdLogin(String type, String nickname, String open_id, String avatar, String channel) {
        return toData("type", type, "nickname", nickname, "open_id", open_id, "avatar", avatar, "channel", channel);
    }

    public static HashMap<String, String> getUserShowData(String login_token, String uid) {
        return toData("login_token", login_token, "uid", uid);
    }

    public static HashMap<String, String> getModifyData(String login_token, String nickname, String gender) {
        return toData("login_token", login_token, "nickname", nickname, "gender", gender);
    }

    /**
     * This paging form sends "offset" beside "page", where getSystemMessageData, getCatchLogData
     * and getToyOrdersData send "size".
     */
    public static HashMap<String, String> getPageData(String login_token, String page, String offset) {
        return toData("login_token", login_token, "page", page, "offset", offset);
    }

    public static HashMap<String, String> getSystemMessageData(String login_token, String page, String size) {
        return toData("login_token", login_token, "page", page, "size", size);
    }

    /**
     * Five pairs, ten arguments; toData reads them strictly two at a time, so the key and value
     * order here must stay paired.
     */
    public static HashMap<String, String> getCatchLogData(String login_token, String uid, String is_catch, String page, String size) {
        return toData("login_token", login_token, "uid", uid, "is_catch", is_catch, "page", page, "size", size);
    }

    public static HashMap<String, String> getToyOrdersData(String login_token, String page, String size) {
        return toData("login_token", login_token, "page", page, "size", size);
    }

    public static HashMap<String, String> getOrderDetailData(String login_token, String order_id) {
        return toData("login_token", login_token, "order_id", order_id);
    }

    public static HashMap<String, String> getApplyDeliveryData(String login_token, String catch_id) {
        return toData("login_token", login_token, "catch_id", catch_id);
    }

    public static HashMap<String, String> getCreateOrderData(String login_token, String apply_id, String address_id) {
        return toData("login_token", login_token, "apply_id", apply_id, "address_id", address_id);
    }

    public static HashMap<String, String> getAddAddressData(String login_token, String name, String phone, String address_pre,
                                                            String detailed_address, String address_id) {
        // Six pairs split over two lines; adding a field means adding both its key and its value,
        // or every later key shifts onto a value.
        return toData("login_token", login_token, "name", name, "phone", phone, "address_pre", address_pre,
                "detailed_address", detailed_address, "address_id", address_id);
    }

    public static HashMap<String, String> getDelAddressData(String login_token, String address_id) {
        return toData("login_token", login_token, "address_id", address_id);
    }

    public static HashMap<String, String> getCityData(String province_id) {
        return toData("province_id", province_id);
    }

    public static HashMap<String, String> getAreaData(String city_id) {
        return toData("city_id", city_id);
    }

    public static HashMap<String, String> getBannersData(String position) {
        return toData("position", position);
    }

    public static HashMap<String, String> getWatchListData(String room_id) {
        return toData("room_id", room_id);
    }

    public static HashMap<String, String> getCatchData(String login_token, String room_id) {
        return toData("login_token", login_token, "room_id", room_id);
    }

    public static HashMap<String, String> getCatchGuess(String login_token, String catch_id) {
        return toData("login_token", login_token, "catch_id", catch_id);
    }

    public static HashMap<String, String> getBarrage(String login_token, String room_id) {
        return toData("login_token", login_token, "room_id", room_id);
    }

    public static HashMap<String, String> getChatToken(String login_token, String type) {
        return toData("login_token", login_token, "type", type);
    }

    public static HashMap<String, String> getReportError(String login_token, String error_type, String error_code, String room_id) {
        return toData("login_token", login_token, "error_type", error_type, "error_code", error_code, "room_id", room_id);
    }

    public static HashMap<String, String> getSubmitInviteData(String login_token, String invite_code) {
        return toData("login_token", login_token, "invite_code", invite_code);
    }

    public static HashMap<String, String> getSubmitWelfareData(String login_token, String welfare_code) {
        return toData("login_token", login_token, "welfare_code", welfare_code);
    }

    public static HashMap<String, String> getShareInfoData(String login_token, String type) {
        return toData("login_token", login_token, "type", type);
    }

    public static HashMap<String, String> getReceiveCoinsData(String login_token, String card_type) {
        return toData("login_token", login_token, "card_type", card_type);
    }

    public static HashMap<String, String> getPayInit(String login_token, String plan_id, String payment) {
        return toData("login_token", login_token, "plan_id", plan_id, "payment", payment);
    }

    /**
     * Takes key, value pairs; a null value is sent as "".
     */
    private static HashMap<String, String> toData(String... keyValues) {
        // Gson's JsonObject keeps insertion order, which is what makes the output order follow the
        // argument order.
        JsonObject jsonObject = new JsonObject();
        // Steps by two, reading keyValues[i] as the key and keyValues[i + 1] as its value; the
        // count must be even, since an odd count makes the last key read past the array and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            // A key given twice keeps only its last value, because addProperty replaces an
            // existing member of the same name.
            jsonObject.addProperty(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        HashMap<String, String> map = new HashMap<>();
        // The map always holds exactly one entry; for toData("a", "1") it is "data" → {"a":"1"}.
        map.put("data", jsonObject.toString());
        return map;
    }
}
