package app.gameflow;

/**
 * The states of the launch flow, in the order a session walks them; none comes first and init
 * second, since callers compare ordinals against init.
 */
public enum GameState {
    none,
    init,
    prepareArea,
    rePrepareArea,
    allocResource,
    waitingStartGame,
    startGsmAndLs,
    reEnterGame,
    playing,
    releasing,
    /**
     * directScanCode comes last, after releasing, so it compares greater than every other state.
     */
    directScanCode
}
