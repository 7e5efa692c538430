/*
 * Switches to GameState.startGsmAndLs when a STARTPLAY StateEvent arrives, listening only between
 * onCreate and onStop. Unlike ResourcePrepareState it sets no flow id, and it ignores all other
 * stages.
 */
package app.launch.area;

import app.event.EventBus;
import app.event.StateEvent;
import app.gameflow.BaseApplyState;
import app.gameflow.GameState;

import org.greenrobot.eventbus.Subscribe;

public class StartGsmState extends BaseApplyState {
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
        if (data.state == StateEvent.Stage.STARTPLAY){
            switchTo(GameState.startGsmAndLs);
        }
    }
}
