/*
 * The stand-in back end's claw machines (see Machine, MachineSocket): the rooms of catch/list,
 * who watches each room, the recent wins of catch/win_list, and a few bots, players of the
 * stand-in that play rounds on some machines through the same steps as the app (grab, check,
 * start, direction commands, catch, rest), so that those machines are busy now and then and their
 * rooms show other players' rounds. The machine of room 6 is out of order: its check reports fault 3.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Machines {

    final Backend backend;
    final Records records;
    final ScheduledExecutorService timers = Executors.newScheduledThreadPool(2);
    public final List<Machine> all = new ArrayList<>();
    private final Map<String, Set<State.Account>> viewers = new HashMap<>();
    /** Recent wins, newest first: {avatar, nickname, toy_name}. */
    private final List<JsonObject> wins = new ArrayList<>();
    private final Random random = new Random();

    Machines(Backend backend, Records records) {
        this.backend = backend;
        this.records = records;
        all.add(new Machine(this, "1", "皮卡丘", 10, "hot,new", "黄色电气鼠，高约25厘米", 5, 30, 20));
        all.add(new Machine(this, "2", "小黄鸭", 8, "onsale", "软萌小黄鸭，高约20厘米", 4, 50, 50));
        all.add(new Machine(this, "3", "粉红兔", 12, "real", "长耳朵粉红兔，高约30厘米", 6, 70, 35));
        all.add(new Machine(this, "4", "熊本熊", 15, "hot,realauth", "正版授权熊本熊，高约28厘米", 8, 45, 60));
        all.add(new Machine(this, "5", "哆啦A梦", 20, "instead,real", "蓝胖子哆啦A梦，高约25厘米", 10, 20, 75));
        all.add(new Machine(this, "6", "小恐龙", 10, "", "绿色小恐龙，高约22厘米", 5, 80, 80));
        machine("6").fault = 3;
        bot(machine("4"), "15800000001", "小橙子");
        bot(machine("5"), "15800000002", "抓娃娃达人");
        won(bot("15800000003", "糖糖"), "粉红兔");
        won(bot("15800000004", "阿杰"), "皮卡丘");
    }

    void stop() {
        timers.shutdownNow();
    }

    public Machine machine(String roomId) {
        for (Machine machine : all) {
            if (machine.roomId.equals(roomId)) {
                return machine;
            }
        }
        return null;
    }

    /** The machine of a room id, bare or as the chat room ("catch_<id>"); 1004 when there is none. */
    public Machine room(String roomId) throws Backend.ApiError {
        Machine machine = machine(roomId.replaceFirst("^catch_", ""));
        if (machine == null) {
            throw new Backend.ApiError(1004, "房间不存在");
        }
        return machine;
    }

    String chatRoom(String roomId) {
        return "catch_" + roomId;
    }

    /** A picture's address on this back end, which serves each picture as a plain grey square. */
    String image(String name) {
        return backend.host() + "img/" + name + ".png";
    }

    void toRoom(String roomId, JsonObject message) {
        if (backend.chat != null) {
            backend.chat.sendToRoom(chatRoom(roomId), "message", message);
        }
    }

    void toUser(String roomId, State.Account account, JsonObject message) {
        if (backend.chat != null) {
            backend.chat.sendToUser(chatRoom(roomId), account, "message", message);
        }
    }

    synchronized void won(State.Account account, String toyName) {
        JsonObject win = new JsonObject();
        win.addProperty("avatar", account.avatar);
        win.addProperty("nickname", account.nickname);
        win.addProperty("toy_name", toyName);
        wins.add(0, win);
        if (wins.size() > 10) {
            wins.remove(10);
        }
    }

    public synchronized List<JsonObject> wins() {
        return new ArrayList<>(wins);
    }

    public synchronized void enter(Machine machine, State.Account account) {
        viewers.computeIfAbsent(machine.roomId, k -> new LinkedHashSet<>()).add(account);
    }

    public synchronized void quit(Machine machine, State.Account account) {
        viewers.computeIfAbsent(machine.roomId, k -> new LinkedHashSet<>()).remove(account);
    }

    /** The room's viewers, its player first. */
    public List<State.Account> viewers(Machine machine) {
        List<State.Account> list = new ArrayList<>();
        State.Account owner = machine.owner();
        if (owner != null) {
            list.add(owner);
        }
        synchronized (this) {
            for (State.Account account : viewers.computeIfAbsent(machine.roomId, k -> new LinkedHashSet<>())) {
                if (account != owner) {
                    list.add(account);
                }
            }
        }
        return list;
    }

    private State.Account bot(String mobile, String nickname) {
        State.Account account = backend.state.accountByMobile(mobile);
        account.nickname = nickname;
        account.avatar = image("avatar" + mobile.substring(mobile.length() - 1));
        account.firstLogin = false;
        records.earn(account, 100000, "系统赠送");
        return account;
    }

    /** A bot on a machine: grabs it when it is free, plays a round of random moves, rests, and again. */
    private void bot(Machine machine, String mobile, String nickname) {
        State.Account account = bot(mobile, nickname);
        Machine.Player bot = new Machine.Player() {
            int moves;
            int x;
            int y;

            @Override
            public void send(String event, JsonObject data) {
                String type = data.has("type") ? data.get("type").getAsString() : "";
                if (event.equals("grab_result") && type.equals("success")) {
                    later(500, () -> machine.check(this));
                } else if (type.equals("online check")) {
                    later(500, () -> machine.start(this));
                } else if (type.equals("start")) {
                    x = 0;
                    y = 0;
                    moves = (machine.dollX + machine.dollY) / Machine.STEP + random.nextInt(6);
                    later(500, this::move);
                } else if (type.equals("end")) {
                    JsonObject result = Machine.json("type", "did_catch_message");
                    result.addProperty("room_id", chatRoom(machine.roomId));
                    result.addProperty("did_grab", data.get("data").getAsBoolean() ? "1" : "0");
                    result.addProperty("nickname", account.nickname);
                    toRoom(machine.roomId, result);
                    later(2000, () -> machine.confirmAgain(this, "0"));
                    later(6000 + random.nextInt(6000), this::grab);
                } else if (event.equals("grab_result")) {
                    later(5000, this::grab);
                }
            }

            /** Mostly toward the doll, as far as the bot can tell from the moves it made, sometimes astray. */
            void move() {
                String dir = "c";
                if (moves-- > 0) {
                    dir = random.nextInt(4) == 0 ? "udlr".charAt(random.nextInt(4)) + ""
                            : Math.abs(machine.dollX - x) > Math.abs(machine.dollY - y) ? (machine.dollX > x ? "r" : "l")
                            : machine.dollY > y ? "u" : "d";
                    x = Math.max(0, Math.min(Machine.SIZE, x + (dir.equals("r") ? Machine.STEP : dir.equals("l") ? -Machine.STEP : 0)));
                    y = Math.max(0, Math.min(Machine.SIZE, y + (dir.equals("u") ? Machine.STEP : dir.equals("d") ? -Machine.STEP : 0)));
                }
                machine.control(this, dir);
                if (moves >= 0) {
                    later(500, this::move);
                }
            }

            void grab() {
                machine.grab(account, this);
            }
        };
        later(1000 + random.nextInt(3000), () -> machine.grab(account, bot));
    }

    private void later(int millis, Runnable task) {
        timers.schedule(task, millis, TimeUnit.MILLISECONDS);
    }
}
