/*
 * The stand-in back end's machine socket (see Backend, Machine): a socket.io server standing in
 * for the game server's claw-machine control, which MachineSocketIoManager connects to with its
 * chat token. It hands each client's "grab", "check", "start", "confirm_again" and "control" to
 * the machine of the room it grabbed, and the machine's answers ("grab_result", "account_updated",
 * "message") back to that client. Every payload is a JSON string, as the app sends and reads them.
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MachineSocket {

    /** One connection: the player it stands for at the machine it grabbed. */
    private static class Client implements Machine.Player {
        final SocketIOClient socket;
        Machine machine;

        Client(SocketIOClient socket) {
            this.socket = socket;
        }

        @Override
        public void send(String event, JsonObject data) {
            socket.sendEvent(event, data.toString());
        }
    }

    private final SocketIOServer server;
    private final int port;
    private final Map<UUID, Client> clients = new ConcurrentHashMap<>();

    MachineSocket(State state, Machines machines, int port) throws IOException {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAuthorizationListener(data -> state.chatUser(data.getSingleUrlParam("token")) != null);
        server = new SocketIOServer(config);
        server.addConnectListener(socket -> clients.put(socket.getSessionId(), new Client(socket)));
        server.addDisconnectListener(socket -> {
            Client client = clients.remove(socket.getSessionId());
            if (client != null && client.machine != null) {
                client.machine.left(client);
            }
        });
        server.addEventListener("grab", String.class, (socket, data, ack) -> {
            JsonObject grab = JsonParser.parseString(data).getAsJsonObject();
            Client client = clients.get(socket.getSessionId());
            State.Account account = state.chatUser(socket.getHandshakeData().getSingleUrlParam("token"));
            Machine machine = machines.machine(grab.get("room_id").getAsString());
            if (client == null) {
                return;
            }
            if (account == null || machine == null) {
                client.send("grab_result", Machine.json("type", "fail"));
                return;
            }
            client.machine = machine;
            machine.grab(account, client);
        });
        server.addEventListener("check", String.class, (socket, data, ack) -> {
            Client client = clients.get(socket.getSessionId());
            if (client != null && client.machine != null) {
                client.machine.check(client);
            }
        });
        server.addEventListener("start", String.class, (socket, data, ack) -> {
            Client client = clients.get(socket.getSessionId());
            if (client != null && client.machine != null) {
                client.machine.start(client);
            }
        });
        server.addEventListener("confirm_again", String.class, (socket, data, ack) -> {
            Client client = clients.get(socket.getSessionId());
            if (client != null && client.machine != null) {
                client.machine.confirmAgain(client, field(data, "is_confirm"));
            }
        });
        server.addEventListener("control", String.class, (socket, data, ack) -> {
            Client client = clients.get(socket.getSessionId());
            if (client != null && client.machine != null) {
                client.machine.control(client, field(data, "dir"));
            }
        });
        server.start();
    }

    public int port() {
        return port;
    }

    void stop() {
        server.stop();
    }

    private static String field(String data, String key) {
        JsonObject object = JsonParser.parseString(data).getAsJsonObject();
        return object.has(key) ? object.get(key).getAsString() : "";
    }
}
