/*
 * Shared base for connections. It holds the listener, the logic type used to build log tags, and a
 * released flag. connect clears the flag, and readyRelease or release sets it.
 */
package net.melroro;

import app.debug.log.AppLogger;
import net.renvatec.NetConfig;

public abstract class BaseConnection implements Connection
{
    protected ConnectionListener listener;
    /**
     * WebSocketConnection checks this before each listener callback, so setting it stops further
     * events.
     */
    protected boolean released = false;
    protected NetConfig.LogicType connectionType;

    final public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean connect() {
        released = false;
        // This only resets the flag and reports false. Subclasses call it first and return their
        // own result.
        return false;
    }

    BaseConnection(NetConfig.LogicType tp){
        connectionType = tp;
    }


    protected String getLogTag(){
        return connectionType + "_Socket";
    }

    @Override
    public void readyRelease() {
        AppLogger.writeLog(8, getLogTag(), "API-> readyRelease()");
        released = true;
    }

    @Override
    public void release() {
        AppLogger.writeLog(8, getLogTag(), "API-> release()");
        released = true;
    }


}
