/*
 * Contract for a network connection: attach a listener, connect or reconnect, send data, report
 * state and URL, and release it.
 */
package net.melroro;

import net.renvatec.NetConfig;

public interface Connection {

    public void setListener(ConnectionListener listener);

    public boolean connect();

    public NetConfig.ConnState getState();

    public void release();

    public boolean reconnect();

    public void send(Object data);

    public String getUrl();

    void readyRelease();
}
