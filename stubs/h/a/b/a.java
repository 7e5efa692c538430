// Stands for Java-WebSocket's org.java_websocket.enums.ReadyState.
package h.a.b;

public enum a {
    NOT_YET_CONNECTED, OPEN, CLOSING, CLOSED
}
