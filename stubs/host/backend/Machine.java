/*
 * A plain stand-in for one claw machine of the game's server (see MachineSocket). It keeps one
 * player at a time and charges the cost when a round starts. The claw starts each round at the
 * front left corner (0, 0) of a 100 x 100 floor and moves STEP on each direction command
 * ("u" back, "d" front, "l" left, "r" right); it drops on "c" or when the round's time has run out.
 * The doll lies at a fixed spot of each machine, and the claw holds it when it drops within GRIP
 * of that spot: so the result follows from the commands the machine got. A machine with a fault
 * answers its check with the fault's code, gives the round's coins back and lets its player go.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Machine {

    public static final int SIZE = 100;
    public static final int STEP = 5;
    public static final int GRIP = 8;
    /** How long a player keeps the machine without playing (before start, after a result). */
    public static final int HOLD_SECONDS = 15;

    /** Who is at the controls: a socket client or a bot; gets the machine's events. */
    public interface Player {
        void send(String event, JsonObject data);
    }

    public final String roomId;
    public final String toyName;
    public final String toyImg;
    public final int cost;
    public final String tags;
    public final String description;
    public final int guessCost;
    public final int powerTimeout = 30;
    public final int dollX;
    public final int dollY;
    /** The code a broken machine reports on "check" (0: all well). */
    public volatile int fault;

    private final Machines hall;
    private State.Account owner;
    private Player player;
    private boolean paid;
    private boolean running;
    private long catchId;
    private int x;
    private int y;
    private ScheduledFuture<?> timer;
    private int timerCount;
    private final Set<State.Account> guesses = new LinkedHashSet<>();
    /** The recently caught list of catch/entry, newest first. */
    private final List<JsonObject> caught = new ArrayList<>();

    Machine(Machines hall, String roomId, String toyName, int cost, String tags, String description, int guessCost, int dollX, int dollY) {
        this.hall = hall;
        this.roomId = roomId;
        this.toyName = toyName;
        this.toyImg = hall.image("toy" + roomId);
        this.cost = cost;
        this.tags = tags;
        this.description = description;
        this.guessCost = guessCost;
        this.dollX = dollX;
        this.dollY = dollY;
    }

    public synchronized boolean busy() {
        return owner != null;
    }

    public synchronized State.Account owner() {
        return owner;
    }

    public synchronized JsonArray caughtList() {
        JsonArray list = new JsonArray();
        for (JsonObject user : caught) {
            list.add(user);
        }
        return list;
    }

    /** "grab": takes the machine and charges a round, or answers that it is busy or 30003. */
    public synchronized void grab(State.Account who, Player from) {
        if (owner != null && owner != who) {
            from.send("grab_result", json("type", "busy"));
            return;
        }
        player = from;
        if (owner == who && paid) {
            from.send("grab_result", json("type", "success"));
            return;
        }
        owner = who;
        if (!charge()) {
            owner = null;
            player = null;
            return;
        }
        from.send("grab_result", json("type", "success"));
        hold();
    }

    /** "check": the machine checks itself and answers "online check" with its fault code (0: all well). */
    public synchronized void check(Player from) {
        if (from != player) {
            return;
        }
        JsonObject check = json("type", "online check");
        check.addProperty("data", fault);
        from.send("message", check);
        if (fault != 0 && paid) {
            int account = hall.records.earn(owner, cost, "退还：" + toyName + "机器故障");
            from.send("account_updated", json("account", String.valueOf(account)));
            release();
        }
    }

    /** "start": the paid round begins. */
    public synchronized void start(Player from) {
        if (from == player && paid && !running) {
            begin();
        }
    }

    /** "confirm_again": "1" plays another round (charged), "0" leaves the machine. */
    public synchronized void confirmAgain(Player from, String confirm) {
        if (from != player || running) {
            return;
        }
        if (!"1".equals(confirm)) {
            release();
        } else if (paid || charge()) {
            begin();
        } else {
            release();
        }
    }

    /** "control": moves the claw, or drops it on "c". */
    public synchronized void control(Player from, String dir) {
        if (from != player || !running) {
            return;
        }
        switch (dir) {
            case "u": y = Math.min(SIZE, y + STEP); break;
            case "d": y = Math.max(0, y - STEP); break;
            case "l": x = Math.max(0, x - STEP); break;
            case "r": x = Math.min(SIZE, x + STEP); break;
            case "c": drop(); break;
        }
    }

    /** The player's connection closed: a machine not in a round is free again. */
    public synchronized void left(Player from) {
        if (from == player && !running) {
            release();
        }
    }

    /** catch/guess on the round now paid for: the guesser bets it catches; the cost is taken by the caller. */
    public synchronized boolean canGuess(State.Account who, long id) {
        return owner != null && owner != who && paid && catchId == id && !guesses.contains(who);
    }

    public synchronized void guess(State.Account who) {
        guesses.add(who);
    }

    private boolean charge() {
        try {
            int account = hall.records.charge(owner, cost, "游戏消费：" + toyName);
            player.send("account_updated", json("account", String.valueOf(account)));
        } catch (Backend.ApiError e) {
            JsonObject error = json("type", "api_error");
            error.addProperty("data", e.getMessage());
            error.addProperty("code", e.code);
            player.send("message", error);
            return false;
        }
        paid = true;
        catchId = hall.records.nextId();
        guesses.clear();
        JsonObject grab = json("type", "grab_result_message");
        grab.addProperty("room_id", hall.chatRoom(roomId));
        grab.addProperty("uid", owner.uid);
        grab.addProperty("nickname", owner.nickname);
        grab.addProperty("avatar", owner.avatar);
        grab.addProperty("catch_id", String.valueOf(catchId));
        hall.toRoom(roomId, grab);
        return true;
    }

    private void begin() {
        running = true;
        x = 0;
        y = 0;
        player.send("message", json("type", "start"));
        schedule(powerTimeout + 1, this::timeUp);
    }

    private void timeUp() {
        if (running) {
            drop();
        } else {
            release();
        }
    }

    private void drop() {
        running = false;
        paid = false;
        boolean held = Math.hypot(x - dollX, y - dollY) <= GRIP;
        System.out.println("[machine " + roomId + "] " + owner.nickname + " dropped at (" + x + ", " + y
                + "), doll at (" + dollX + ", " + dollY + "): " + (held ? "caught" : "missed"));
        hall.records.addCatch(owner, catchId, toyName, toyImg, "catch", held);
        if (held) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", owner.uid);
            user.addProperty("nickname", owner.nickname);
            user.addProperty("avatar", owner.avatar);
            user.addProperty("time", Records.now());
            caught.add(0, user);
            if (caught.size() > 10) {
                caught.remove(10);
            }
            hall.won(owner, toyName);
        }
        for (State.Account guesser : guesses) {
            hall.records.addCatch(guesser, hall.records.nextId(), toyName, toyImg, "guess", held);
            JsonObject result = json("type", "guess_result_message");
            result.addProperty("room_id", hall.chatRoom(roomId));
            result.addProperty("result", held ? "1" : "0");
            hall.toUser(roomId, guesser, result);
        }
        guesses.clear();
        JsonObject end = json("type", "end");
        end.addProperty("data", held);
        player.send("message", end);
        hold();
    }

    /** Frees the machine if its player does nothing for a while. */
    private void hold() {
        schedule(HOLD_SECONDS, this::timeUp);
    }

    private void release() {
        if (timer != null) {
            timer.cancel(false);
        }
        timerCount++;
        boolean was = owner != null;
        owner = null;
        player = null;
        paid = false;
        running = false;
        if (was) {
            JsonObject start = json("type", "grab_start_message");
            start.addProperty("room_id", hall.chatRoom(roomId));
            start.addProperty("can_start", "1");
            hall.toRoom(roomId, start);
        }
    }

    private void schedule(int seconds, Runnable task) {
        if (timer != null) {
            timer.cancel(false);
        }
        int count = ++timerCount;
        timer = hall.timers.schedule(() -> {
            synchronized (this) {
                if (count == timerCount) {
                    task.run();
                }
            }
        }, seconds, TimeUnit.SECONDS);
    }

    static JsonObject json(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }
}
