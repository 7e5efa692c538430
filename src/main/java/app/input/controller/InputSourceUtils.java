/*
 * Classifies key and motion events as mouse input by their source and, for motion, by the first
 * pointer's tool type.
 */
package app.input.controller;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class InputSourceUtils {

    public static boolean isGameControllerKey(KeyEvent event) {
        int source = event.getSource();
        // Exact equality, so a source combining mouse with other bits is rejected.
        if (source == InputDevice.SOURCE_MOUSE ||
                source == InputDevice.SOURCE_MOUSE_RELATIVE) {
            return true;
        }
        return false;
    }
    public static boolean isGameControllerMotion(MotionEvent event) {
        int source = event.getSource();
        if (source == InputDevice.SOURCE_MOUSE ||
                source == InputDevice.SOURCE_MOUSE_RELATIVE) {
            return true;
        }
        // Also accepts a motion whose first pointer is a mouse tool even when the source differs.
        if (event.getPointerCount() >= 1) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
                return true;
            }
        }
        return false;
    }
}
