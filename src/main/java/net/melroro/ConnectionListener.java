/*
 * Callbacks a connection uses to report open, incoming data, errors, reconnect attempts and close.
 */
package net.melroro;

public interface ConnectionListener
{
    void onConnected();

    void onMessage(Object message);

    void onError(String errorMsg);

    void onReconnecting();

    void onClosed(int code, String reason, boolean remote);
}
