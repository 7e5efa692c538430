/*
 * Toggles cursor visibility through a setCursorVisibility method on InputManager, looked up by
 * reflection once when the class loads. Support is marked only if that method and MotionEvent's
 * AXIS_RELATIVE_X and AXIS_RELATIVE_Y fields are all found and readable. Callers should check
 * isSupported before enabling or disabling, because otherwise setCursorVisibilityMethod is null
 * and invoking it throws an uncaught NullPointerException. enable shows the cursor and disable
 * hides it.
 */
package com.draletro.play.binding.input.capture;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ShieldCaptureProvider extends CaptureProvider {

    private Context context;

    private static boolean reflectionSupported;
    private static Method setCursorVisibilityMethod;

    static {
        try {
            setCursorVisibilityMethod =
                    InputManager.class.getMethod("setCursorVisibility", new Class[] { boolean.class });
            Field X = MotionEvent.class.getField("AXIS_RELATIVE_X");
            Field Y = MotionEvent.class.getField("AXIS_RELATIVE_Y");

            // Reading both static fields is part of the support check: a missing or inaccessible
            // field throws, which leaves reflectionSupported false.
            int x = (int)X.get(null);
            int y = (int)Y.get(null);

            reflectionSupported = true;
        } catch (Exception e) {
            reflectionSupported = false;
        }
    }

    public ShieldCaptureProvider(Context context) {
        this.context = context;
    }

    /**
     * Fetches the input service on every call and returns true after a successful invoke. A
     * reflective failure is printed and returns false, and both enable and disable ignore that
     * result.
     */
    private boolean setCursorVisible(boolean visible) {
        try {
            Object inputManager = context.getSystemService(Context.INPUT_SERVICE);
            setCursorVisibilityMethod.invoke(inputManager, visible);
            return true;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSupported() {
        return reflectionSupported;
    }

    @Override
    public void enable() {
        super.enable();

        setCursorVisible(true);
    }

    @Override
    public void disable() {
        super.disable();

        setCursorVisible(false);
    }
}
