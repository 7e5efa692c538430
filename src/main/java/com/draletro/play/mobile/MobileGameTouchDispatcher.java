/*
 * Each touchscreen MotionEvent becomes one sendPointerEvent per affected pointer, with coordinates
 * scaled by the current width and height. These start as the display's pixel size and are replaced
 * by the stream view's measured size when onTouch is called. While touch is disabled,
 * dispatchTouchEvent returns false and sends nothing.
 */
package com.draletro.play.mobile;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;

import app.control.ControlSender;
import app.gamepad.MouseSendEventManager;
import app.touch.TouchHandler;

/**
 * For mobile games: the fingers on the stream go to the host as its own touches, each pointer
 * with its id, in 0 to 65535 of the stream view (8 down, 10 move, 9 up).
 */
public class MobileGameTouchDispatcher implements TouchHandler {
    private final ControlSender sender = new ControlSender();
    private boolean touchEnabled = true;
    private int width;
    private int height;

    public MobileGameTouchDispatcher(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    private void send(int pointerId, int type, float x, float y) {
        // For example, x of 540 on a width of 1080 gives 32767.5, which truncates to 32767. An x
        // equal to the width gives 65535, and the short cast keeps it as the bits 0xFFFF, which is
        // -1.
        sender.sendPointerEvent(MouseSendEventManager.toButtonFlag(pointerId), (byte) type,
                (short) (x * 65535 / width), (short) (y * 65535 / height));
    }

    /**
     * The stream view's measured size, which the touches are scaled to.
     */
    @Override
    public void onTouch(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The mask needs every SOURCE_TOUCHSCREEN bit, so a mouse event (SOURCE_MOUSE) fails the
        // check and is not consumed.
        if (!touchEnabled || (event.getSource() & InputDevice.SOURCE_TOUCHSCREEN) != InputDevice.SOURCE_TOUCHSCREEN) {
            return false;
        }
        // The action index names the pointer that went down or up; it is not used for moves.
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                send(event.getPointerId(index), 8, event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event carries every pointer, so each one is sent with its own id.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    send(event.getPointerId(i), 10, event.getX(i), event.getY(i));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                send(event.getPointerId(index), 9, event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel sends an up for every pointer that is still down.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    send(event.getPointerId(i), 9, event.getX(i), event.getY(i));
                }
                break;
            default:
                // Any other action is left unconsumed.
                return false;
        }
        return true;
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }
}
