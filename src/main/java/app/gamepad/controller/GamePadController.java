package app.gamepad.controller;

import app.listener.Trigger;
import app.gamepad.GamePadOverlay;

public class GamePadController implements Releasable {

    private GamePadOverlay dataSource;

    public GamePadController(){
        dataSource = new GamePadOverlay();
    }

    /**
     * release passes null through here, and the overlay object itself is kept.
     */
    public void setDataSource(Trigger host){
        if (dataSource != null) dataSource.attachToHost(host);
    }
    @Override
    public void release() {
        setDataSource(null);
    }
}
