/*
 * Moves the flow back to resource allocation. On start it stops the player, disconnects ACC, and
 * switches to GameState.allocResource with a parameter that marks the switch as a reallocation.
 */
package app.launch.area;

import app.gameflow.BaseApplyState;
import app.gameflow.GameState;
import app.network.NetworkManager;
import net.renvatec.NetConfig;
import player.control.PlayerController;

import java.util.LinkedHashMap;

public class ReallocState extends BaseApplyState {
    @Override
    public void onTick(long time) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {
        PlayerController.getInstance().stop();
        requestRealloc();
    }

    @Override
    public void onStop() {

    }

    void requestRealloc(){
        NetworkManager.getInstance().disconnect(NetConfig.LogicType.ACC);
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        // Only this key is put into the map. The receiving state reads it under exactly this
        // spelling, so renaming it here breaks the lookup.
        param.put("IS_RALLOCETYPE", true);
        switchTo(GameState.allocResource, param);
    }
}
