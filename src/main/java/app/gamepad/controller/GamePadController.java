package app.gamepad.controller;

import app.listener.Trigger;
import app.gamepad.GamePadOverlay;

public class GamePadController implements Releasable {

    private GamePadOverlay dataSource;

    public GamePadController(){
        dataSource = new GamePadOverlay();
    }

    /**
     * Puts the overlay on the play view; the trigger runs once the pad's config is loaded. The
     * overlay object is kept by release, so it can be attached again.
     */
    public void setDataSource(Trigger host){
        if (dataSource != null) dataSource.attachToHost(host);
    }
    @Override
    public void release() {
        if (dataSource != null) dataSource.detachFromHost();
    }

    public void editGamePad() {
        if (dataSource != null) dataSource.editGamePad();
    }
}
