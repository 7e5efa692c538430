package app.player;

import player.control.PlayerController;

/**
 * The stream's playback as the launch flow starts and stops it: the LS session of PlayerController.
 */
public class Player {
    /**
     * An eagerly built singleton; both calls go straight to PlayerController's instance.
     */
    private static final Player instance = new Player();

    public static Player getInstance() {
        return instance;
    }

    public void play() {
        PlayerController.getInstance().start();
    }

    public void stop() {
        PlayerController.getInstance().stop();
    }
}
