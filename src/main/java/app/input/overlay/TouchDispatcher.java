package app.input.overlay;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a key's edit-mode touches and moves to the key's own DragTouchListener.
 */
class TouchDispatcher {

    /**
     * These casts are unchecked: the view must be an EditableKeyView with a drag listener set, or
     * this throws.
     */
    static void onTouch(View view, MotionEvent event) {
        ((EditableKeyView) view).dragListener.onTouch(view, event);
    }

    static void updatePosition(View view, int x, int y) {
        ((EditableKeyView) view).dragListener.notifyPosition(view, x, y);
    }
}
