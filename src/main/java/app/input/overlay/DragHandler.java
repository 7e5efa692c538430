package app.input.overlay;

/**
 * Gets the offsets through KeyEntityRouter: moveByLayout on each triggered move and moveByMargin on a
 * triggered release.
 */
public interface DragHandler {
    public void moveByLayout(int width, int height);
    public void moveByMargin(int width, int height);
}
