/*
 * The stand-in back end's home screen endpoints (see Backend): the machines with their state and
 * the unread messages, the banners, the activity shortcuts and the recent wins.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class HomeApi {

    static void register(Backend backend) {
        Records records = backend.records;
        Machines machines = backend.machines;

        backend.api.put("catch/list", call -> {
            State.Account account = call.user();
            JsonArray toys = new JsonArray();
            for (Machine machine : machines.all) {
                JsonObject toy = new JsonObject();
                toy.addProperty("room_id", machine.roomId);
                toy.addProperty("toy_img", machine.toyImg);
                toy.addProperty("toy_name", machine.toyName);
                toy.addProperty("cost", String.valueOf(machine.cost));
                toy.addProperty("status", machine.busy() ? 1 : 0);
                toy.addProperty("tags", machine.tags);
                toys.add(toy);
            }
            JsonObject data = new JsonObject();
            synchronized (records) {
                data.addProperty("msg_count", String.valueOf(records.of(account).unread));
            }
            data.add("toy_list", toys);
            return data;
        });

        backend.api.put("res/banners", call -> {
            JsonArray banners = new JsonArray();
            banners.add(jump("image", machines.image("banner_recharge"), "goto", "recharge"));
            banners.add(jump("image", machines.image("banner_checkin"), "goto", "checkin"));
            banners.add(jump("image", machines.image("banner_room"), "goto", "room.1"));
            banners.add(jump("image", machines.image("banner_help"), "webview", backend.host() + "page/help"));
            return banners;
        });

        backend.api.put("catch/act_entrance", call -> {
            call.user();
            String[][] entries = {
                    {"每日签到", "goto", "checkin"}, {"充值", "goto", "recharge"}, {"我的娃娃", "goto", "mytoys"},
                    {"抓取记录", "goto", "mycatch"}, {"系统消息", "goto", "sysmsg"}, {"我的金币", "goto", "myaccount"}};
            JsonArray functions = new JsonArray();
            for (int i = 0; i < entries.length; i++) {
                JsonObject function = jump("icon", machines.image("function" + i), entries[i][1], entries[i][2]);
                function.addProperty("name", entries[i][0]);
                functions.add(function);
            }
            return functions;
        });

        backend.api.put("catch/win_list", call -> {
            JsonArray wins = new JsonArray();
            for (JsonObject win : machines.wins()) {
                wins.add(win);
            }
            return wins;
        });
    }

    /** An item that PageJumpManager opens: a picture and an action_type/action_value pair. */
    static JsonObject jump(String imageKey, String image, String actionType, String actionValue) {
        JsonObject item = new JsonObject();
        item.addProperty(imageKey, image);
        item.addProperty("action_type", actionType);
        item.addProperty("action_value", actionValue);
        return item;
    }
}
