package net.melroro;

/**
 * Event callbacks from a connection; WebSocketConnection posts them to the main thread.
 */
public interface ConnectionListener
{
    void onConnected2();

    void onMessage2(Object message);

    void onError(String errorMsg);

    void onReconnecting();

    void onClosed2(int code, String reason, boolean remote);
}
