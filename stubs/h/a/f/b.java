// Stands for Java-WebSocket's org.java_websocket.drafts.Draft_6455 (it is one).
package h.a.f;

import org.java_websocket.drafts.Draft_6455;

public class b extends Draft_6455 {
}
