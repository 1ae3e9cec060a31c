/*
 * The stand-in back end's recharge endpoints (see Backend). Billing is a stand-in: pay/init
 * creates an order and hands the app what WeChat Pay or the Heepay plugin would take, but no
 * order is ever paid here; only a test may mark one paid, by code, through paid(). A paid plan
 * gives its coins, a paid week or month card also coins to claim once a day until it runs out.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

public class PayApi {

    /** plan_id, name, mark, price, origin_coins, extra (daily coins of a card), card_days, desc, percent. */
    static final String[][] PLANS = {
            {"11", "周卡", "week_card", "30", "300", "50", "7", "超值", "117%"},
            {"12", "月卡", "month_card", "98", "980", "60", "30", "热销", "184%"},
            {"13", "好友代付", "friend_pay", "6", "60", "0", "0", "", ""},
            {"1", "60金币", null, "6", "60", "10", "0", "首充", ""},
            {"2", "300金币", null, "30", "300", "30", "0", "热销", ""},
            {"3", "680金币", null, "68", "680", "100", "0", "超值", ""},
            {"4", "1280金币", null, "128", "1280", "260", "0", "", ""}};

    static class Payment {
        State.Account account;
        String[] plan;
        boolean paid;
    }

    static void register(Backend backend) {
        Records records = backend.records;
        Map<String, Payment> payments = records.payments;

        backend.api.put("pay/plans", call -> {
            State.Account account = call.user();
            JsonArray plans = new JsonArray();
            synchronized (records) {
                Records.Mine mine = records.of(account);
                for (String[] plan : PLANS) {
                    JsonObject item = new JsonObject();
                    item.addProperty("plan_id", plan[0]);
                    item.addProperty("name", plan[1]);
                    item.addProperty("price", plan[3]);
                    item.addProperty("origin_coins", plan[4]);
                    item.addProperty("extra", plan[5]);
                    item.addProperty("desc", plan[7]);
                    if (plan[2] == null) {
                        item.addProperty("coins", String.valueOf(Integer.parseInt(plan[4]) + Integer.parseInt(plan[5])));
                    } else {
                        Records.Card card = mine.cards.get(plan[2]);
                        long left = card == null ? 0 : Math.max(0, card.until - LocalDate.now().toEpochDay());
                        item.addProperty("coins", plan[4]);
                        item.addProperty("mark", plan[2]);
                        item.addProperty("percent", plan[8]);
                        item.addProperty("card_days", plan[6]);
                        item.addProperty("left_days", String.valueOf(left));
                        if (left > 0) {
                            item.addProperty("desc", "已购");
                        }
                        item.addProperty("is_get_coins", left > 0 && card.claimedOn.equals(Records.today()) ? "1" : "0");
                    }
                    plans.add(item);
                }
            }
            return plans;
        });

        backend.api.put("pay/get_vip_card_coins", call -> {
            State.Account account = call.user();
            String[] plan = plan(call.get("card_type"));
            synchronized (records) {
                Records.Card card = records.of(account).cards.get(call.get("card_type"));
                if (plan == null || card == null || card.until <= LocalDate.now().toEpochDay()) {
                    throw new Backend.ApiError(1101, "您还没有购买" + (plan == null ? "该卡" : plan[1]));
                }
                if (card.claimedOn.equals(Records.today())) {
                    throw new Backend.ApiError(1102, "今天已经领取过了");
                }
                card.claimedOn = Records.today();
                JsonObject data = new JsonObject();
                data.addProperty("account", String.valueOf(records.earn(account, Integer.parseInt(plan[5]), plan[1] + "每日领取")));
                return data;
            }
        });

        backend.api.put("pay/payment", call -> {
            String[][] methods = {{"微信支付", "app.weixin"}, {"支付宝", "alipay"}, {"微信扫码", "weixin"}};
            JsonArray list = new JsonArray();
            for (int i = 0; i < methods.length; i++) {
                JsonObject method = new JsonObject();
                method.addProperty("id", i + 1);
                method.addProperty("name", methods[i][0]);
                method.addProperty("code", methods[i][1]);
                list.add(method);
            }
            return list;
        });

        backend.api.put("pay/init", call -> {
            Payment payment = new Payment();
            payment.account = call.user();
            payment.plan = null;
            for (String[] plan : PLANS) {
                if (plan[0].equals(call.get("plan_id"))) {
                    payment.plan = plan;
                }
            }
            String method = call.get("payment");
            if (payment.plan == null || !method.matches("app\\.weixin|alipay|weixin")) {
                throw new Backend.ApiError(1103, "请选择充值套餐和支付方式");
            }
            String orderId = String.valueOf(records.nextId());
            synchronized (payments) {
                payments.put(orderId, payment);
            }
            System.out.println("[backend] payment order " + orderId + ": " + payment.account.nickname + " " + payment.plan[1]
                    + " ￥" + payment.plan[3] + " by " + method + " (billing stand-in: stays unpaid)");
            JsonObject data = new JsonObject();
            if (method.equals("app.weixin")) {
                // Here the prepay id is only "prepay_" plus the order id and the sign is a random
                // token, whereas in WeChat Pay the prepay id comes from WeChat's own order call
                // and the sign is computed over these fields with the merchant key, so the SDK
                // cannot complete a payment from this data.
                JsonObject pay = new JsonObject();
                pay.addProperty("appid", "wx_stand_in");
                pay.addProperty("partnerid", "1000000001");
                pay.addProperty("prepayid", "prepay_" + orderId);
                pay.addProperty("package", "Sign=WXPay");
                pay.addProperty("noncestr", backend.state.newToken());
                pay.addProperty("timestamp", String.valueOf(State.now()));
                pay.addProperty("sign", backend.state.newToken());
                data.addProperty("type", "app.weixin");
                data.add("pay_data", pay);
            } else {
                data.addProperty("type", "hfb");
                data.addProperty("pay_type", method.equals("alipay") ? "22" : "30");
                data.addProperty("token_id", backend.state.newToken());
                data.addProperty("order_id", orderId);
                data.addProperty("agent_id", "1000001");
            }
            return data;
        });

        backend.api.put("user/my_account", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("coins", String.valueOf(call.user().coins));
            return data;
        });

        backend.api.put("res/share_info", call -> {
            State.Account account = call.user();
            JsonObject share = new JsonObject();
            if (call.get("type").equals("pay_for_friend")) {
                share.addProperty("title", account.nickname + "请你帮忙充值");
                share.addProperty("content", "帮我代付一下抓娃娃的金币吧，谢谢啦！");
                share.addProperty("url", backend.host() + "page/friend_pay?uid=" + account.uid);
            } else {
                share.addProperty("title", "一起来抓娃娃");
                share.addProperty("content", "填写我的邀请码" + account.inviteCode + "，你我都能领金币！");
                share.addProperty("url", backend.host() + "page/invite?code=" + account.inviteCode);
            }
            share.addProperty("image", backend.host() + "img/share.png");
            return share;
        });
    }

    static String[] plan(String mark) {
        for (String[] plan : PLANS) {
            if (mark.equals(plan[2])) {
                return plan;
            }
        }
        return null;
    }

    /** Marks an order paid, as a paid result of the billing would: for tests only, never reached from the app. */
    public static void paid(Backend backend, String orderId) {
        Payment payment;
        synchronized (backend.records.payments) {
            payment = backend.records.payments.get(orderId);
        }
        if (payment == null || payment.paid) {
            return;
        }
        payment.paid = true;
        String[] plan = payment.plan;
        Records records = backend.records;
        synchronized (records) {
            if (plan[2] == null || plan[2].equals("friend_pay")) {
                records.earn(payment.account, Integer.parseInt(plan[4]) + Integer.parseInt(plan[5]), "充值" + plan[1]);
            } else {
                records.earn(payment.account, Integer.parseInt(plan[4]), "购买" + plan[1]);
                Records.Card card = records.of(payment.account).cards.computeIfAbsent(plan[2], k -> new Records.Card());
                card.until = Math.max(card.until, LocalDate.now().toEpochDay()) + Integer.parseInt(plan[6]);
            }
        }
    }
}
