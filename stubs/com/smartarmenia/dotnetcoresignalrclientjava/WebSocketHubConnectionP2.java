/*
 * Replacement for the unserved com.smartarmenia.dotnetcoresignalrclientjava WebSocketHubConnectionP2,
 * written from the app's callers; the link is com.microsoft.signalr's. It opens a WebSocket straight
 * to the hub URL (no negotiate request) and speaks SignalR's JSON protocol: a handshake
 * {"protocol":"json","version":1}, then records ending in 0x1E. Every invocation the hub sends goes
 * to each listener's onMessage, and to the event listeners of its target.
 */
package com.smartarmenia.dotnetcoresignalrclientjava;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.signalr.CloseMessage;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.microsoft.signalr.HubMessageType;
import com.microsoft.signalr.HubProtocol;
import com.microsoft.signalr.InvocationBinder;
import com.microsoft.signalr.InvocationMessage;
import com.microsoft.signalr.PingMessage;
import com.microsoft.signalr.TransportEnum;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSocketHubConnectionP2 implements HubConnection {

    private static final char SEPARATOR = '\u001e';
    private final Gson gson = new Gson();
    private final com.microsoft.signalr.HubConnection hub;
    private final List<HubConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<HubEventListener>> events = new ConcurrentHashMap<>();

    public WebSocketHubConnectionP2(String url, String authHeader) {
        com.microsoft.signalr.HttpHubConnectionBuilder builder = HubConnectionBuilder.create(url)
                .withTransport(TransportEnum.WEBSOCKETS).shouldSkipNegotiate(true).withHubProtocol(new Protocol());
        if (authHeader != null && !authHeader.isEmpty()) builder.withHeader("Authorization", authHeader);
        hub = builder.build();
        hub.onClosed(error -> {
            for (HubConnectionListener l : listeners) {
                if (error == null) l.onDisconnected();
                else l.onError(error instanceof Exception ? (Exception) error : new Exception(error));
            }
        });
    }

    @Override
    public boolean isConnected() {
        return hub.getConnectionState() == HubConnectionState.CONNECTED;
    }

    /** Starts connecting; onConnected or onError follows. */
    @Override
    public void connect() {
        if (hub.getConnectionState() != HubConnectionState.DISCONNECTED) return;
        hub.start().subscribe(() -> {
            for (HubConnectionListener l : listeners) l.onConnected();
        }, error -> {
            for (HubConnectionListener l : listeners) l.onError(error instanceof Exception ? (Exception) error : new Exception(error));
        });
    }

    @Override
    public void disconnect() {
        hub.stop().onErrorComplete().subscribe();
    }

    @Override
    public void addListener(HubConnectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(HubConnectionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void subscribeToEvent(String event, HubEventListener listener) {
        events.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void unSubscribeFromEvent(String event, HubEventListener listener) {
        List<HubEventListener> list = events.get(event);
        if (list != null) list.remove(listener);
    }

    /** Sends the invocation without waiting for a result. */
    @Override
    public void invoke(String method, Object... args) {
        hub.send(method, args);
    }

    private void deliver(HubMessage message) {
        for (HubConnectionListener l : listeners) l.onMessage(message);
        List<HubEventListener> list = events.get(message.getTarget());
        if (list != null) for (HubEventListener l : list) l.onEventMessage(message);
    }

    /** SignalR's JSON protocol, handing each invocation from the hub to this connection's listeners. */
    private class Protocol implements HubProtocol {
        @Override
        public String getName() {
            return "json";
        }

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public List<com.microsoft.signalr.HubMessage> parseMessages(ByteBuffer payload, InvocationBinder binder) {
            List<com.microsoft.signalr.HubMessage> result = new ArrayList<>();
            String text = StandardCharsets.UTF_8.decode(payload).toString();
            for (String record : text.split(String.valueOf(SEPARATOR))) {
                if (record.trim().isEmpty()) continue;
                JsonObject json = JsonParser.parseString(record).getAsJsonObject();
                int type = json.get("type").getAsInt();
                if (type == HubMessageType.INVOCATION.value) {
                    JsonArray args = json.has("arguments") ? json.getAsJsonArray("arguments") : new JsonArray();
                    JsonElement[] arguments = new JsonElement[args.size()];
                    for (int i = 0; i < arguments.length; i++) arguments[i] = args.get(i);
                    deliver(new HubMessage(json.get("target").getAsString(), arguments));
                } else if (type == HubMessageType.PING.value) {
                    result.add(PingMessage.getInstance());
                } else if (type == HubMessageType.CLOSE.value) {
                    result.add(new CloseMessage(json.has("error") ? json.get("error").getAsString() : null));
                }
            }
            return result;
        }

        @Override
        public ByteBuffer writeMessage(com.microsoft.signalr.HubMessage message) {
            JsonObject json = new JsonObject();
            json.addProperty("type", message.getMessageType().value);
            if (message instanceof InvocationMessage) {
                InvocationMessage invocation = (InvocationMessage) message;
                if (invocation.getInvocationId() != null) json.addProperty("invocationId", invocation.getInvocationId());
                json.addProperty("target", invocation.getTarget());
                json.add("arguments", gson.toJsonTree(invocation.getArguments()));
            }
            return ByteBuffer.wrap((json.toString() + SEPARATOR).getBytes(StandardCharsets.UTF_8));
        }
    }
}
