/*
 * The stand-in back end's memory of what each user does (see Backend): the coins spent and earned
 * (each change of coins goes through charge() or earn(), which write the bill user/account_log
 * lists), the catches and guesses, delivery addresses and orders, cards bought, sign-ins, invites,
 * welfare codes and system messages.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Records {

    public static class Bill {
        long id;
        String content;
        String time;
        int value;
    }

    /** One round played or guessed on: a catch record, and, when caught, a doll the user owns. */
    public static class Catch {
        long id;
        String uid;
        String toyName;
        String toyImg;
        String time;
        String source;
        boolean caught;
        boolean delivered;
    }

    public static class Address {
        long id;
        String name;
        String phone;
        String addressPre;
        String detailed;
    }

    /** A delivery order; the stand-in warehouse ships it a minute after it is placed, and it arrives two minutes later. */
    public static class Order {
        long id;
        long placed;
        String address;
        List<Catch> dolls = new ArrayList<>();
        int freight;
    }

    /** A card bought (week or month card): coins to claim once a day until it runs out. */
    public static class Card {
        long until;
        String claimedOn = "";
    }

    /** A row of the invite and welfare logs. */
    public static class Log {
        long id;
        String content;
        String reward;
        String time;
    }

    public static class Message {
        String content;
        String time;
        String actionType;
        String actionValue;
    }

    /** All that one user did. */
    public static class Mine {
        final List<Bill> bills = new ArrayList<>();
        final List<Catch> catches = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final Map<String, Card> cards = new HashMap<>();
        final Map<Long, List<Catch>> applies = new HashMap<>();
        final List<Log> invites = new ArrayList<>();
        final List<Log> welfare = new ArrayList<>();
        final Set<String> welfareUsed = new HashSet<>();
        final List<Message> messages = new ArrayList<>();
        int unread;
        String lastCheckin = "";
        int checkinTimes;
    }

    private final Map<String, Mine> users = new HashMap<>();
    /** The orders of pay/init by order id. */
    final Map<String, PayApi.Payment> payments = new HashMap<>();
    private long nextId = 1000;

    public synchronized long nextId() {
        return ++nextId;
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    public static String today() {
        return now().substring(0, 10);
    }

    /** The user's records; a new user starts with a welcome message. */
    public synchronized Mine of(State.Account account) {
        Mine mine = users.get(account.uid);
        if (mine == null) {
            mine = new Mine();
            users.put(account.uid, mine);
            if (account.coins > 0) {
                Bill bill = new Bill();
                bill.id = nextId();
                bill.content = "新用户赠送";
                bill.time = now();
                bill.value = account.coins;
                mine.bills.add(bill);
            }
            message(account, "欢迎来到抓娃娃！每天签到可领金币", "goto", "checkin");
        }
        return mine;
    }

    /** Takes coins for something bought; 30003 when the user has too few. */
    public synchronized int charge(State.Account account, int coins, String content) throws Backend.ApiError {
        if (account.coins < coins) {
            throw new Backend.ApiError(30003, "金币不足");
        }
        bill(account, -coins, content);
        return account.coins;
    }

    public synchronized int earn(State.Account account, int coins, String content) {
        bill(account, coins, content);
        return account.coins;
    }

    private void bill(State.Account account, int value, String content) {
        account.coins += value;
        Bill bill = new Bill();
        bill.id = nextId();
        bill.content = content;
        bill.time = now();
        bill.value = value;
        of(account).bills.add(0, bill);
    }

    public synchronized Catch addCatch(State.Account account, long id, String toyName, String toyImg, String source, boolean caught) {
        Catch record = new Catch();
        record.id = id;
        record.uid = account.uid;
        record.toyName = toyName;
        record.toyImg = toyImg;
        record.time = now();
        record.source = source;
        record.caught = caught;
        of(account).catches.add(0, record);
        return record;
    }

    public synchronized void message(State.Account account, String content, String actionType, String actionValue) {
        Message message = new Message();
        message.content = content;
        message.time = now();
        message.actionType = actionType;
        message.actionValue = actionValue;
        Mine mine = of(account);
        mine.messages.add(0, message);
        mine.unread++;
    }

    public synchronized Log log(List<Log> logs, String content, int reward) {
        Log log = new Log();
        log.id = nextId();
        log.content = content;
        log.reward = String.valueOf(reward);
        log.time = now();
        logs.add(0, log);
        return log;
    }

    /** The rows of a 1-based page of a list; none past its end. */
    public static <T> List<T> page(List<T> all, String page, String size) {
        int p = Math.max(1, parse(page, 1));
        int n = Math.max(1, parse(size, 10));
        int from = Math.min(all.size(), (p - 1) * n);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
    }

    public static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static JsonObject logJson(Log log) {
        JsonObject row = new JsonObject();
        row.addProperty("id", log.id);
        row.addProperty("invite_content", log.content);
        row.addProperty("invite_reward", log.reward);
        row.addProperty("invite_time", log.time);
        return row;
    }

    public static JsonArray logsJson(List<Log> logs) {
        JsonArray rows = new JsonArray();
        for (Log log : logs) {
            rows.add(logJson(log));
        }
        return rows;
    }
}
