package app.input.controller;

import android.os.SystemClock;

import player.control.PlayerController;

/**
 * One finger on the stream view used as a mouse: moving it moves the host's pointer by the same
 * distance, and a short tap that stays in place clicks the left button.
 */
public class InputInjector {
    private int lastX, lastY, downX, downY;
    private long downTime;
    private boolean down;

    /** The finger went down. */
    public boolean sendKey(int x, int y) {
        down = true;
        downX = lastX = x;
        downY = lastY = y;
        downTime = SystemClock.uptimeMillis();
        return true;
    }

    /** The finger moved. */
    public boolean sendTouch(int x, int y) {
        if (!down) {
            return false;
        }
        PlayerController.getInstance().getSender().sendSticks((short) (x - lastX), (short) (y - lastY));
        lastX = x;
        lastY = y;
        return true;
    }

    /** The finger went up: a tap (under 300 ms, within 20 px) clicks. */
    public void moveCursor(int x, int y) {
        if (down && SystemClock.uptimeMillis() - downTime < 300 && Math.abs(x - downX) < 20 && Math.abs(y - downY) < 20) {
            PlayerController.getInstance().getSender().sendTriggerLeft((byte) 1);
            PlayerController.getInstance().getSender().sendTriggerRight((byte) 1);
        }
        down = false;
    }

    public void clear() {
        down = false;
    }
}
