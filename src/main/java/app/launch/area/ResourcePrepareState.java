/*
 * Waits for a StateEvent and picks the next game state from it. The subscription lives from
 * onCreate to onStop. PREPARE goes to allocResource when the account is logged in, after copying
 * ids into core data, and to prepareArea otherwise. STARTPLAY creates a new flow id and goes to
 * startGsmAndLs. STARTDIRECTCONNECT goes to directScanCode, and any other stage is ignored without
 * a switch.
 */
package app.launch.area;

import app.account.AccountState;
import app.datacenter.DataCenter;
import app.event.EventBus;
import app.event.StateEvent;
import app.gameflow.BaseApplyState;
import app.gameflow.GameState;
import app.utils.DeviceUtils;

import org.greenrobot.eventbus.Subscribe;

public class ResourcePrepareState extends BaseApplyState {
    @Override
    public void onTick(long time) {

    }

    @Override
    public void onCreate() {
        EventBus.getInstance().register(StateEvent.class, this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        EventBus.getInstance().unregister(StateEvent.class, this);
    }

    @Subscribe
    public void onEvent(StateEvent data) {
        GameState target = null;
        if (data.state == StateEvent.Stage.PREPARE){
            if (AccountState.getInstance().isLoggedIn()){
                // The uid and game id are copied into core data before the switch, so
                // allocResource finds them there.
                DataCenter.getInstance().getCoreData().setUID(DataCenter.getInstance().getAppData().uid);
                DataCenter.getInstance().getCoreData().setUGameID(DataCenter.getInstance().getCoreData().getGameId());
                DataCenter.getInstance().getAppData().setAreaType(DataCenter.getInstance().getAppData().areaType);
                target = GameState.allocResource;
            }else {
                target = GameState.prepareArea;
            }
        }else if (data.state == StateEvent.Stage.STARTPLAY){
            // A fresh flow id is set for each STARTPLAY event: "dc_" followed by 12 random
            // characters.
            DataCenter.getInstance().getCoreData().setFlowID("dc_" + DeviceUtils.randomString(12));
            target = GameState.startGsmAndLs;
        }else if (data.state == StateEvent.Stage.STARTDIRECTCONNECT){
            target = GameState.directScanCode;
        }else {
            // Unhandled stages return early, so switchTo is never called with a null target.
            return;
        }
        switchTo(target);
    }
}
