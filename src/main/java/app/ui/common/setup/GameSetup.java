package app.ui.common.setup;

/**
 * Set-up hook that the presenter runs before its session starts. Nothing in the code says what it
 * sets up beyond what SdkManager.init2 does, so it has nothing to do.
 */
public final class GameSetup {

    /**
     * This has no effect, so where it is called makes no difference.
     */
    public static void init() {
    }
}
