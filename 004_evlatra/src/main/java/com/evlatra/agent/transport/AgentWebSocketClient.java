/*
 * Adapts the Java-WebSocket client callbacks onto an AgentController, so the transport holds no
 * logic of its own. Open, close and error events pass this client instance along, text frames go
 * to onMessage and binary frames go to onBinary.
 */
package com.evlatra.agent.transport;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/** Thin WebSocketClient facade that forwards all callbacks to AgentController. */
public class AgentWebSocketClient extends WebSocketClient {

    private final AgentController controller;

    public AgentWebSocketClient(URI uri, Map<String, String> headers, AgentController controller) {
        super(uri, headers);
        this.controller = controller;
        // Sets the library's connection-lost check to a 60-second interval, so a silent connection
        // is detected through ping/pong instead of hanging.
        setConnectionLostTimeout(60);
    }

    @Override public void onOpen(ServerHandshake h) { controller.onOpen(this); }
    @Override public void onMessage(String message) { controller.onMessage(message); }
    @Override public void onMessage(ByteBuffer bytes) { controller.onBinary(bytes); }
    @Override public void onClose(int code, String reason, boolean remote) { controller.onClose(this, reason); }
    @Override public void onError(Exception ex) { controller.onError(this, ex); }
}
