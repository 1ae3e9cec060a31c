/*
 * The stand-in back end's coin and reward endpoints (see Backend): the coin bills, invites (the
 * code is the inviter's), welfare codes (each once per user), system messages, the seven-day
 * sign-in and the app settings.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;

class AccountApi {

    /** What the invited friend gets, and what the inviter gets. */
    static final int INVITEE_COINS = 30;
    static final int INVITER_COINS = 50;
    static final String[][] WELFARE_CODES = {{"WAWA2024", "50"}, {"NEWUSER", "100"}, {"HAPPY88", "88"}};
    static final int[] DAILY_COINS = {5, 5, 10, 10, 15, 15, 30};

    static void register(Backend backend) {
        State state = backend.state;
        Records records = backend.records;

        backend.api.put("user/account_log", call -> {
            State.Account account = call.user();
            JsonArray rows = new JsonArray();
            synchronized (records) {
                for (Records.Bill bill : Records.page(records.of(account).bills, call.get("page"), call.get("size"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", String.valueOf(bill.id));
                    row.addProperty("content", bill.content);
                    row.addProperty("time", bill.time);
                    row.addProperty("value", String.valueOf(bill.value));
                    rows.add(row);
                }
                call.extras.addProperty("total_coins", String.valueOf(account.coins));
            }
            return rows;
        });

        backend.api.put("user/submit_invite", call -> {
            State.Account account = call.user();
            State.Account inviter = null;
            synchronized (state) {
                for (State.Account other : state.accounts.values()) {
                    if (other.inviteCode.equals(call.get("invite_code").trim())) {
                        inviter = other;
                    }
                }
            }
            if (inviter == null || inviter == account) {
                throw new Backend.ApiError(1301, "邀请码无效");
            }
            synchronized (records) {
                if (!account.isInvited.isEmpty()) {
                    throw new Backend.ApiError(1302, "您已经填写过邀请码了");
                }
                account.isInvited = inviter.nickname;
                records.earn(account, INVITEE_COINS, "填写邀请码奖励");
                records.log(records.of(account).invites, "接受好友" + inviter.nickname + "的邀请", INVITEE_COINS);
                records.earn(inviter, INVITER_COINS, "邀请好友奖励");
                records.log(records.of(inviter).invites, "成功邀请好友" + account.nickname, INVITER_COINS);
                records.message(inviter, "好友" + account.nickname + "接受了你的邀请，奖励" + INVITER_COINS + "金币", "goto", "myaccount");
            }
            return new JsonPrimitive(inviter.nickname);
        });

        backend.api.put("user/invite_log", call -> {
            State.Account account = call.user();
            synchronized (records) {
                return Records.logsJson(Records.page(records.of(account).invites, call.get("page"), call.get("size")));
            }
        });

        backend.api.put("user/welfare_code", call -> {
            State.Account account = call.user();
            String code = call.get("welfare_code").trim().toUpperCase();
            if (code.isEmpty()) {
                throw new Backend.ApiError(1303, "请输入福利码");
            }
            for (String[] welfare : WELFARE_CODES) {
                if (welfare[0].equals(code)) {
                    synchronized (records) {
                        Records.Mine mine = records.of(account);
                        if (!mine.welfareUsed.add(code)) {
                            throw new Backend.ApiError(1304, "该福利码已兑换过");
                        }
                        int coins = Integer.parseInt(welfare[1]);
                        records.earn(account, coins, "兑换福利码" + code);
                        records.log(mine.welfare, "兑换福利码" + code, coins);
                        return new JsonPrimitive(coins);
                    }
                }
            }
            throw new Backend.ApiError(1305, "福利码无效");
        });

        backend.api.put("user/welfare_log", call -> {
            State.Account account = call.user();
            synchronized (records) {
                return Records.logsJson(Records.page(records.of(account).welfare, call.get("page"), call.get("size")));
            }
        });

        backend.api.put("user/message_log", call -> {
            State.Account account = call.user();
            JsonArray rows = new JsonArray();
            synchronized (records) {
                Records.Mine mine = records.of(account);
                mine.unread = 0;
                for (Records.Message message : Records.page(mine.messages, call.get("page"), call.get("size"))) {
                    JsonObject row = HomeApi.jump("msg_content", message.content, message.actionType, message.actionValue);
                    row.addProperty("msg_time", message.time);
                    rows.add(row);
                }
            }
            return rows;
        });

        backend.api.put("user/daily_checkin", call -> {
            State.Account account = call.user();
            JsonObject data = new JsonObject();
            StringBuilder coins = new StringBuilder();
            for (int coin : DAILY_COINS) {
                coins.append(coins.length() == 0 ? "" : ",").append(coin);
            }
            data.addProperty("daily_coins", coins.toString());
            synchronized (records) {
                Records.Mine mine = records.of(account);
                boolean today = mine.lastCheckin.equals(Records.today());
                boolean running = today || mine.lastCheckin.equals(LocalDate.now().minusDays(1).toString());
                data.addProperty("checkin_times", running && (today || mine.checkinTimes < DAILY_COINS.length) ? mine.checkinTimes : 0);
                data.addProperty("checkin_toady", today ? 1 : 0);
            }
            return data;
        });

        backend.api.put("user/check_in", call -> {
            State.Account account = call.user();
            synchronized (records) {
                Records.Mine mine = records.of(account);
                if (mine.lastCheckin.equals(Records.today())) {
                    throw new Backend.ApiError(1306, "今天已经签到过了");
                }
                boolean running = mine.lastCheckin.equals(LocalDate.now().minusDays(1).toString());
                mine.checkinTimes = running && mine.checkinTimes < DAILY_COINS.length ? mine.checkinTimes + 1 : 1;
                mine.lastCheckin = Records.today();
                int reward = DAILY_COINS[mine.checkinTimes - 1];
                records.earn(account, reward, "第" + mine.checkinTimes + "天签到");
                JsonObject data = new JsonObject();
                data.addProperty("coins", String.valueOf(reward));
                return data;
            }
        });

        backend.api.put("res/setting", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("custom_url", backend.host() + "page/custom_service");
            data.addProperty("wechat_official_account", "wawa_stand_in");
            data.addProperty("weibo_url", backend.host() + "page/weibo");
            data.addProperty("invite_coin", String.valueOf(INVITEE_COINS));
            data.addProperty("invite_coins", String.valueOf(INVITER_COINS));
            return data;
        });
    }
}
