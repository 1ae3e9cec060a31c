/*
 * The stand-in back end's chat socket (see Backend), a socket.io server for the room chat that
 * SocketIoManager connects to with its chat token. A client joins a room ("catch_<room id>") with
 * "join" and gets "joined"; the others in the room get its "join", "leave" and "message".
 * Every payload is a JSON string, as the app sends and reads them.
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;

public class ChatSocket {

    private final SocketIOServer server;
    private final int port;
    private final State state;

    ChatSocket(State state, int port) throws IOException {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        this.port = port;
        this.state = state;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAuthorizationListener(data -> state.chatUser(data.getSingleUrlParam("token")) != null);
        server = new SocketIOServer(config);
        server.addEventListener("join", String.class, (client, data, ack) -> {
            String room = roomOf(data);
            client.joinRoom(room);
            client.sendEvent("joined", "{}");
            sendToOthers(room, client, "join", data);
        });
        server.addEventListener("leave", String.class, (client, data, ack) -> {
            String room = roomOf(data);
            client.leaveRoom(room);
            sendToOthers(room, client, "leave", data);
        });
        server.addEventListener("message", String.class, (client, data, ack) ->
                sendToOthers(roomOf(data), client, "message", data));
        server.start();
    }

    public int port() {
        return port;
    }

    /** Sends an event to everyone in a room (the server's own news, e.g. a round's start). */
    public void sendToRoom(String room, String event, JsonObject data) {
        server.getRoomOperations(room).sendEvent(event, data.toString());
    }

    /** Sends an event to one user's connections in a room (e.g. the result of that user's guess). */
    public void sendToUser(String room, State.Account account, String event, JsonObject data) {
        for (SocketIOClient client : server.getRoomOperations(room).getClients()) {
            if (state.chatUser(client.getHandshakeData().getSingleUrlParam("token")) == account) {
                client.sendEvent(event, data.toString());
            }
        }
    }

    void stop() {
        server.stop();
    }

    private void sendToOthers(String room, SocketIOClient sender, String event, String data) {
        for (SocketIOClient client : server.getRoomOperations(room).getClients()) {
            if (!client.getSessionId().equals(sender.getSessionId())) {
                client.sendEvent(event, data);
            }
        }
    }

    private static String roomOf(String data) {
        return JsonParser.parseString(data).getAsJsonObject().get("room_id").getAsString();
    }
}
