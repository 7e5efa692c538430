/*
 * Static access to two singletons: SdkManager as the StreamController and PlayerStateImpl as the
 * PlayerState.
 */
package app.stream.api2;

import app.sdk.SdkManager;
import app.stream.state.PlayerState;
import app.stream.state.PlayerStateImpl;

public class StreamFacade {

    public static StreamController getController() {
        return SdkManager.getInstance();
    }

    public static PlayerState getInstance() {
        return PlayerStateImpl.getInstance();
    }
}
