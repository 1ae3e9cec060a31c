/*
 * A plain stand-in for the game's server (the back end that keeps users, tokens and coins and
 * commands the claw machines). It is no copy of the real one: it answers the app's REST calls on
 * 127.0.0.1 with the envelope NetMessageConverter reads ({"code", "msg", "data", extras}), keeps
 * its state in memory, and runs the chat socket. Each area registers its endpoints from its own
 * class (UserApi, WeChatApi, ...) into the maps below.
 *
 * Start: main() on the fixed ports below; tests call start(0, 0) for free ports, then
 * useForApp() to point the app's settings at it, and stop() at the end.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Backend {

    public static final int REST_PORT = 18360;
    public static final int CHAT_PORT = 18361;
    public static final int MACHINE_PORT = 18362;

    /** One endpoint: returns the reply's data, or throws ApiError for a nonzero code. */
    public interface Endpoint {
        JsonElement call(Call call) throws ApiError;
    }

    /** A reply with a nonzero code and its message. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters (form fields, the JSON in "data", the query) and the reply's top-level extras. */
    public class Call {
        public final Map<String, String> params;
        public final JsonObject extras = new JsonObject();

        Call(Map<String, String> params) {
            this.params = params;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        /** The signed-in account, or 3001 (token expired) / 3002, 3003 (signed out). */
        public State.Account user() throws ApiError {
            return state.userOf(get("login_token"));
        }
    }

    public final State state = new State();
    /** Endpoints answered in the app's envelope, by "segment1/segment2". */
    public final Map<String, Endpoint> api = new HashMap<>();
    /** Endpoints answered with their data as it is (outside services such as WeChat sign-in), by path. */
    public final Map<String, Endpoint> plain = new HashMap<>();
    public ChatSocket chat;
    public final Records records = new Records();
    public Machines machines;
    public MachineSocket machine;
    private HttpServer http;
    private ExecutorService executor;

    public static void main(String[] args) throws Exception {
        Backend backend = start(REST_PORT, CHAT_PORT);
        System.out.println("[backend] REST " + backend.host());
        System.out.println("[backend] chat socket " + backend.chatUrl());
        System.out.println("[backend] machine socket " + backend.machineUrl());
        System.out.println("[backend] WeChat sign-in " + backend.host() + "sns/");
    }

    /** Starts on the given ports (0: a free one). */
    public static Backend start(int restPort, int chatPort) throws IOException {
        return start(restPort, chatPort, restPort == 0 ? 0 : MACHINE_PORT);
    }

    public static Backend start(int restPort, int chatPort, int machinePort) throws IOException {
        Backend backend = new Backend();
        // listening first, so that every picture address (Machines.image) has the port it is served on
        backend.http = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 0);
        backend.executor = Executors.newFixedThreadPool(4);
        backend.http.setExecutor(backend.executor);
        backend.http.createContext("/", backend::handle);
        backend.http.start();
        UserApi.register(backend);
        WeChatApi.register(backend);
        backend.machines = new Machines(backend, backend.records);
        backend.state.defaultAvatar = backend.machines.image("avatar");
        HomeApi.register(backend);
        RoomApi.register(backend);
        PayApi.register(backend);
        DeliveryApi.register(backend);
        AccountApi.register(backend);
        backend.chat = new ChatSocket(backend.state, chatPort);
        backend.machine = new MachineSocket(backend.state, backend.machines, machinePort);
        return backend;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        chat.stop();
        machine.stop();
        machines.stop();
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String chatUrl() {
        return "http://127.0.0.1:" + chat.port();
    }

    public String machineUrl() {
        return "http://127.0.0.1:" + machine.port();
    }

    /** Points the app's settings (network.ServerSettings) at this back end. */
    public void useForApp() {
        System.setProperty("wawa.host", host());
        System.setProperty("wawa.chat", chatUrl());
        System.setProperty("wawa.wechat", host());
        System.setProperty("wawa.machine", machineUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        if (path.startsWith("img/")) {
            image(exchange);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(readBody(exchange.getRequestBody()), params);
        if (params.containsKey("data")) {
            JsonElement data = JsonParser.parseString(params.get("data"));
            if (data.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
                    params.put(entry.getKey(), entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString());
                }
            }
        }
        Call call = new Call(params);
        int status = 200;
        JsonElement reply;
        try {
            if (plain.containsKey(path)) {
                reply = plain.get(path).call(call);
            } else if (api.containsKey(path)) {
                reply = envelope(0, "ok", api.get(path).call(call), call.extras);
            } else {
                status = 404;
                reply = envelope(404, "no such endpoint: " + path, null, call.extras);
            }
        } catch (ApiError e) {
            reply = envelope(e.code, e.getMessage(), null, call.extras);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = envelope(500, String.valueOf(e), null, call.extras);
        }
        System.out.println("[backend] " + path + " " + params + " -> " + reply);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An image the app loads (toy pictures, avatars, share thumbnails): a plain grey square, as PNG. */
    private static void image(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static JsonObject envelope(int code, String msg, JsonElement data, JsonObject extras) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data == null ? new JsonObject() : data);
        for (Map.Entry<String, JsonElement> entry : extras.entrySet()) {
            reply.add(entry.getKey(), entry.getValue());
        }
        return reply;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
