/*
 * Carries the new network type to the subscribers of this event.
 */
package app.event;

import net.renvatec.NetConfig;

/**
 * The network type changed.
 */
public class DataEvent {
    public NetConfig.NetworkType data;

    public DataEvent(NetConfig.NetworkType data) {
        this.data = data;
    }
}
