/*
 * Disconnects the ACC link as soon as the state starts and moves to GameState.prepareArea; the
 * other callbacks do nothing.
 */
package app.launch.area;

import app.gameflow.BaseApplyState;
import app.gameflow.GameState;
import app.network.NetworkManager;
import net.renvatec.NetConfig;

public class PrepareAreaState extends BaseApplyState {
    @Override
    public void onTick(long time) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {
        NetworkManager.getInstance().disconnect(NetConfig.LogicType.ACC);
        switchTo(GameState.prepareArea);
    }

    @Override
    public void onStop() {

    }
}
