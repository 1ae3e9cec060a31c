/*
 * The stand-in back end's personal center endpoints (see Backend): catch records and the dolls
 * owned, delivery applications and orders (a stand-in warehouse ships an order a minute, or
 * backend.ship_seconds, after it is placed and it is signed for two minutes later), delivery
 * addresses with their regions, and the profile edit.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DeliveryApi {

    /** Freight for a delivery of fewer than FREE_DOLLS dolls. */
    static final int FREIGHT = 20;
    static final int FREE_DOLLS = 2;

    /** Province, its cities, each city's areas: name and id. */
    static final String[][][] REGIONS = {
            {{"北京市", "110000"}, {"北京市", "110100", "东城区", "110101", "西城区", "110102", "朝阳区", "110105", "海淀区", "110108"}},
            {{"上海市", "310000"}, {"上海市", "310100", "黄浦区", "310101", "徐汇区", "310104", "浦东新区", "310115"}},
            {{"广东省", "440000"}, {"广州市", "440100", "越秀区", "440104", "海珠区", "440105", "天河区", "440106"},
                    {"深圳市", "440300", "罗湖区", "440303", "福田区", "440304", "南山区", "440305"}},
            {{"浙江省", "330000"}, {"杭州市", "330100", "上城区", "330102", "西湖区", "330106", "滨江区", "330108"},
                    {"宁波市", "330200", "海曙区", "330203", "鄞州区", "330212"}}};

    static void register(Backend backend) {
        State state = backend.state;
        Records records = backend.records;

        backend.api.put("user/catch_log", call -> {
            State.Account account = call.user();
            if (!call.get("uid").isEmpty() && !call.get("uid").equals(account.uid)) {
                synchronized (state) {
                    account = state.accounts.get(call.get("uid"));
                }
                if (account == null) {
                    throw new Backend.ApiError(1006, "用户不存在");
                }
            }
            boolean owned = call.get("is_catch").equals("1");
            JsonArray rows = new JsonArray();
            synchronized (records) {
                List<Records.Catch> catches = new ArrayList<>();
                for (Records.Catch record : records.of(account).catches) {
                    if (!owned || record.caught && !record.delivered) {
                        catches.add(record);
                    }
                }
                for (Records.Catch record : Records.page(catches, call.get("page"), call.get("size"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("catch_id", record.id);
                    row.addProperty("catch_time", record.time);
                    row.addProperty("toy_img", record.toyImg);
                    row.addProperty("toy_name", record.toyName);
                    row.addProperty("source", record.source);
                    row.addProperty("is_catch", record.caught ? 1 : 0);
                    rows.add(row);
                }
            }
            return rows;
        });

        backend.api.put("toy/apply_delivery", call -> {
            State.Account account = call.user();
            synchronized (records) {
                Records.Mine mine = records.of(account);
                List<Records.Catch> dolls = new ArrayList<>();
                for (String id : call.get("catch_id").split(",")) {
                    if (id.trim().isEmpty()) {
                        continue;
                    }
                    Records.Catch doll = owned(mine, Records.parse(id, -1));
                    if (doll == null) {
                        throw new Backend.ApiError(1201, "娃娃不存在或已申请发货");
                    }
                    dolls.add(doll);
                }
                if (dolls.isEmpty()) {
                    throw new Backend.ApiError(1201, "请选择要发货的娃娃");
                }
                long applyId = records.nextId();
                mine.applies.put(applyId, dolls);
                call.extras.addProperty("apply_id", applyId);
                call.extras.addProperty("delivery_cost", String.valueOf(dolls.size() < FREE_DOLLS ? FREIGHT : 0));
                return toys(dolls);
            }
        });

        backend.api.put("toy/create_order", call -> {
            State.Account account = call.user();
            synchronized (records) {
                Records.Mine mine = records.of(account);
                List<Records.Catch> dolls = mine.applies.get((long) Records.parse(call.get("apply_id"), -1));
                if (dolls == null) {
                    throw new Backend.ApiError(1202, "请重新申请发货");
                }
                for (Records.Catch doll : dolls) {
                    if (doll.delivered) {
                        throw new Backend.ApiError(1201, "娃娃不存在或已申请发货");
                    }
                }
                Records.Address address = address(mine, call.get("address_id"));
                if (address == null) {
                    throw new Backend.ApiError(1203, "请选择收货地址");
                }
                Records.Order order = new Records.Order();
                order.freight = dolls.size() < FREE_DOLLS ? FREIGHT : 0;
                if (order.freight > 0) {
                    records.charge(account, order.freight, "发货运费");
                }
                order.id = records.nextId();
                order.placed = System.currentTimeMillis();
                order.address = address.name + " " + address.phone + " " + address.addressPre + address.detailed;
                order.dolls.addAll(dolls);
                for (Records.Catch doll : dolls) {
                    doll.delivered = true;
                }
                mine.applies.remove((long) Records.parse(call.get("apply_id"), -1));
                mine.orders.add(0, order);
                records.message(account, "您的发货订单已提交，我们会尽快为您发货", "goto", "orderdetail." + order.id);
                JsonObject data = new JsonObject();
                data.addProperty("order_id", order.id);
                return data;
            }
        });

        backend.api.put("toy/orders", call -> {
            State.Account account = call.user();
            JsonArray rows = new JsonArray();
            synchronized (records) {
                for (Records.Order order : Records.page(records.of(account).orders, call.get("page"), call.get("size"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("order_id", order.id);
                    row.addProperty("toy_img", order.dolls.get(0).toyImg);
                    row.addProperty("status", status(order));
                    row.addProperty("toy_num", order.dolls.size());
                    row.addProperty("order_time", Records.time(order.placed));
                    row.addProperty("express_link", expressLink(backend, order));
                    rows.add(row);
                }
            }
            return rows;
        });

        backend.api.put("toy/order_detail", call -> {
            State.Account account = call.user();
            synchronized (records) {
                for (Records.Order order : records.of(account).orders) {
                    if (String.valueOf(order.id).equals(call.get("order_id"))) {
                        int status = status(order);
                        JsonObject data = new JsonObject();
                        data.addProperty("order_id", order.id);
                        data.addProperty("status", status);
                        data.addProperty("order_time", Records.time(order.placed));
                        data.addProperty("post_time", status > 1 ? Records.time(order.placed + shipMillis()) : "");
                        data.addProperty("order_address", order.address);
                        data.addProperty("toy_num", order.dolls.size());
                        data.addProperty("toy_img", order.dolls.get(0).toyImg);
                        data.addProperty("express", status > 1 ? "顺丰速运" : "");
                        data.addProperty("express_no", status > 1 ? expressNo(order) : "");
                        data.addProperty("express_link", expressLink(backend, order));
                        data.add("toy_detail", toys(order.dolls));
                        return data;
                    }
                }
            }
            throw new Backend.ApiError(1204, "订单不存在");
        });

        backend.api.put("user/delivery_address", call -> {
            State.Account account = call.user();
            JsonArray rows = new JsonArray();
            synchronized (records) {
                for (Records.Address address : records.of(account).addresses) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", address.id);
                    row.addProperty("name", address.name);
                    row.addProperty("phone", address.phone);
                    row.addProperty("address_pre", address.addressPre);
                    row.addProperty("detailed_address", address.detailed);
                    rows.add(row);
                }
            }
            return rows;
        });

        backend.api.put("user/add_delivery_address", call -> {
            State.Account account = call.user();
            if (call.get("name").trim().isEmpty() || call.get("phone").trim().isEmpty()
                    || call.get("address_pre").trim().isEmpty() || call.get("detailed_address").trim().isEmpty()) {
                throw new Backend.ApiError(1205, "请填写完整的收货信息");
            }
            synchronized (records) {
                Records.Mine mine = records.of(account);
                Records.Address address;
                if (call.get("address_id").isEmpty() || call.get("address_id").equals("0")) {
                    address = new Records.Address();
                    address.id = records.nextId();
                    mine.addresses.add(address);
                } else {
                    address = address(mine, call.get("address_id"));
                    if (address == null) {
                        throw new Backend.ApiError(1203, "地址不存在");
                    }
                }
                address.name = call.get("name").trim();
                address.phone = call.get("phone").trim();
                address.addressPre = call.get("address_pre").trim();
                address.detailed = call.get("detailed_address").trim();
                JsonObject data = new JsonObject();
                data.addProperty("id", address.id);
                return data;
            }
        });

        backend.api.put("user/del_delivery_address", call -> {
            State.Account account = call.user();
            synchronized (records) {
                Records.Mine mine = records.of(account);
                if (!mine.addresses.remove(address(mine, call.get("address_id")))) {
                    throw new Backend.ApiError(1203, "地址不存在");
                }
            }
            return null;
        });

        backend.api.put("res/provinces", call -> {
            JsonArray rows = new JsonArray();
            for (String[][] province : REGIONS) {
                rows.add(region("province_id", province[0][0], province[0][1]));
            }
            return rows;
        });

        backend.api.put("res/cities", call -> {
            JsonArray rows = new JsonArray();
            for (String[][] province : REGIONS) {
                if (province[0][1].equals(call.get("province_id"))) {
                    for (int i = 1; i < province.length; i++) {
                        rows.add(region("city_id", province[i][0], province[i][1]));
                    }
                }
            }
            if (rows.size() == 0) {
                throw new Backend.ApiError(1207, "没有该省份");
            }
            return rows;
        });

        backend.api.put("res/areas", call -> {
            JsonArray rows = new JsonArray();
            for (String[][] province : REGIONS) {
                for (int i = 1; i < province.length; i++) {
                    if (province[i][1].equals(call.get("city_id"))) {
                        for (int j = 2; j < province[i].length; j += 2) {
                            rows.add(region("area_id", province[i][j], province[i][j + 1]));
                        }
                    }
                }
            }
            if (rows.size() == 0) {
                throw new Backend.ApiError(1207, "没有该城市");
            }
            return rows;
        });

        backend.api.put("user/modify", call -> {
            State.Account account = call.user();
            String nickname = call.params.containsKey("nickname") ? call.get("nickname").trim() : account.nickname;
            String gender = call.params.containsKey("gender") ? call.get("gender") : account.gender;
            if (nickname.isEmpty()) {
                throw new Backend.ApiError(1206, "昵称不能为空");
            }
            if (!gender.equals("m") && !gender.equals("f")) {
                throw new Backend.ApiError(1206, "请选择性别");
            }
            synchronized (state) {
                account.nickname = nickname;
                account.gender = gender;
                if (call.params.containsKey("avatar")) {
                    account.avatar = call.get("avatar");
                }
                return account.toJson(null);
            }
        });
    }

    /** A caught doll the user still owns (not yet sent). */
    private static Records.Catch owned(Records.Mine mine, long catchId) {
        for (Records.Catch record : mine.catches) {
            if (record.id == catchId && record.caught && !record.delivered) {
                return record;
            }
        }
        return null;
    }

    private static Records.Address address(Records.Mine mine, String id) {
        for (Records.Address address : mine.addresses) {
            if (String.valueOf(address.id).equals(id)) {
                return address;
            }
        }
        return null;
    }

    /** The dolls by kind: toy_img, toy_name and how many. */
    private static JsonArray toys(List<Records.Catch> dolls) {
        Map<String, JsonObject> kinds = new LinkedHashMap<>();
        for (Records.Catch doll : dolls) {
            JsonObject toy = kinds.get(doll.toyName);
            if (toy == null) {
                toy = new JsonObject();
                toy.addProperty("toy_img", doll.toyImg);
                toy.addProperty("toy_name", doll.toyName);
                toy.addProperty("toy_num", 0);
                kinds.put(doll.toyName, toy);
            }
            toy.addProperty("toy_num", toy.get("toy_num").getAsInt() + 1);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject toy : kinds.values()) {
            rows.add(toy);
        }
        return rows;
    }

    /** 1 being packed, 2 shipped (after backend.ship_seconds, a minute unless set), 3 signed for (two minutes later). */
    private static int status(Records.Order order) {
        long age = System.currentTimeMillis() - order.placed;
        return age < shipMillis() ? 1 : age < shipMillis() + 120000 ? 2 : 3;
    }

    private static long shipMillis() {
        return Long.getLong("backend.ship_seconds", 60) * 1000;
    }

    private static String expressNo(Records.Order order) {
        return "SF" + String.format("%010d", order.id);
    }

    private static String expressLink(Backend backend, Records.Order order) {
        return backend.host() + "page/express?no=" + expressNo(order);
    }

    private static JsonObject region(String idKey, String name, String id) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty(idKey, id);
        return row;
    }
}
