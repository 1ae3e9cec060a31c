/*
 * The stand-in back end's game room endpoints (see Backend, Machine): who watches, entering and
 * leaving, machine fault reports, paid danmaku, guessing on another player's round, another
 * user's profile and the help Q&A.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

class RoomApi {

    static final int BARRAGE_COST = 2;

    static void register(Backend backend) {
        State state = backend.state;
        Records records = backend.records;
        Machines machines = backend.machines;

        backend.api.put("catch/watch_list", call -> {
            List<State.Account> viewers = machines.viewers(machines.room(call.get("room_id")));
            JsonArray users = new JsonArray();
            for (State.Account viewer : viewers) {
                users.add(user(viewer));
            }
            call.extras.addProperty("total_count", viewers.size());
            return users;
        });

        backend.api.put("catch/entry", call -> {
            State.Account account = call.user();
            Machine machine = machines.room(call.get("room_id"));
            machines.enter(machine, account);
            JsonObject detail = new JsonObject();
            detail.addProperty("toy_name", machine.toyName);
            detail.addProperty("description", machine.description);
            detail.addProperty("imgs", machine.toyImg + "," + machines.image("toy" + machine.roomId + "_side"));
            detail.addProperty("guess_cost", String.valueOf(machine.guessCost));
            detail.addProperty("toy_cover", machine.toyImg);
            JsonObject room = new JsonObject();
            room.addProperty("room_id", machine.roomId);
            room.addProperty("toy_name", machine.toyName);
            room.addProperty("toy_img", machine.toyImg);
            room.addProperty("tags", machine.tags);
            room.addProperty("cost", String.valueOf(machine.cost));
            room.addProperty("my_account", String.valueOf(account.coins));
            room.addProperty("power_timeout", machine.powerTimeout);
            State.Account owner = machine.owner();
            room.addProperty("status", owner == null ? 0 : 1);
            if (owner != null) {
                room.add("playing_user", user(owner));
            }
            room.addProperty("front_rtmp_url", "rtmp://127.0.0.1/live/room" + machine.roomId + "_front");
            room.addProperty("side_rtmp_url", "rtmp://127.0.0.1/live/room" + machine.roomId + "_side");
            room.add("detail", detail);
            room.add("catch_list", machine.caughtList());
            return room;
        });

        backend.api.put("catch/quit", call -> {
            machines.quit(machines.room(call.get("room_id")), call.user());
            return null;
        });

        backend.api.put("catch/report_error", call -> {
            State.Account account = call.user();
            System.out.println("[backend] machine fault reported by " + account.nickname + " in room "
                    + call.get("room_id") + ": " + call.get("error_type") + " " + call.get("error_code"));
            return null;
        });

        backend.api.put("catch/send_barrage", call -> {
            State.Account account = call.user();
            machines.room(call.get("room_id"));
            JsonObject data = new JsonObject();
            data.addProperty("coins", String.valueOf(records.charge(account, BARRAGE_COST, "发送弹幕")));
            return data;
        });

        backend.api.put("catch/guess", call -> {
            State.Account account = call.user();
            long catchId = Records.parse(call.get("catch_id"), -1);
            for (Machine machine : machines.all) {
                synchronized (machine) {
                    if (machine.canGuess(account, catchId)) {
                        int coins = records.charge(account, machine.guessCost, "竞猜：" + machine.toyName);
                        machine.guess(account);
                        return new JsonPrimitive(String.valueOf(coins));
                    }
                }
            }
            throw new Backend.ApiError(1005, "无法参与本局竞猜");
        });

        backend.api.put("user/show", call -> {
            call.user();
            State.Account shown;
            synchronized (state) {
                shown = state.accounts.get(call.get("uid"));
            }
            if (shown == null) {
                throw new Backend.ApiError(1006, "用户不存在");
            }
            JsonObject user = user(shown);
            user.addProperty("gender", shown.gender);
            return user;
        });

        backend.api.put("res/qna", call -> {
            String[][] qna = {
                    {"怎么玩？", "点击开始，用方向键把爪子移到娃娃上方，再点抓取。每局时间用完时爪子会自动落下。"},
                    {"抓中的娃娃在哪里？", "在个人中心的【我的娃娃】里，选两个以上就可以申请包邮发货。"},
                    {"金币怎么获得？", "充值、每日签到、邀请好友和兑换福利码都可以获得金币。"},
                    {"竞猜是什么？", "别人上机时可以花少量金币猜他能抓中，猜对了你也能得到一个娃娃。"}};
            JsonArray list = new JsonArray();
            for (int i = 0; i < qna.length; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("ques_id", String.valueOf(i + 1));
                item.addProperty("ques_title", qna[i][0]);
                item.addProperty("ques_content", qna[i][1]);
                list.add(item);
            }
            return list;
        });
    }

    static JsonObject user(State.Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", account.uid);
        user.addProperty("nickname", account.nickname);
        user.addProperty("avatar", account.avatar);
        return user;
    }
}
