package app.input.overlay;

/**
 * Gets the offsets through KeyEntityRouter: onDrag on each triggered move and onPress on a
 * triggered release.
 */
public interface DragHandler {
    public void onDrag(int width, int height);
    public void onPress(int width, int height);
}
