/*
 * Forwards input events (mouse buttons, pointer and touch positions, keys, full gamepad state,
 * relative moves, scroll and raw bytes) to the stream connection that StreamFactory currently
 * returns. Each send first rereads disableAllInputCmd from DataCenter, so toggling that flag takes
 * effect on the very next event. An event is dropped without notice when input is disabled or no
 * connection exists. Each public method adds fixed byte arguments of its own before calling the
 * matching StreamConnection method.
 */
package app.control;

import app.datacenter.DataCenter;
import app.stream.api.StreamConnection;
import app.stream.api.StreamFactory;

public class ControlSender {

    /**
     * Looked up on every call and never cached, so a replaced connection is picked up at once.
     */
    private StreamConnection getSender() {
        return StreamFactory.getConnection();
    }

    /**
     * Holds only the last value read by refreshDisabled. Every send overwrites it before checking
     * it.
     */
    private boolean disabled;

    public void refreshDisabled() {
        disabled = DataCenter.getInstance().getAppData().disableAllInputCmd;
    }

    public void sendPress(byte b) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            // Same call as sendRelease, differing only in the first byte, 7 here and 8 there.
            getSender().sendMouseButton((byte) 7, b);
        }
    }

    public void sendPointerEvent(byte part1, byte part2, short x1, short x2) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            getSender().sendTouchEvent(part1, part2, (byte) 9, x1, x2);
        }
    }

    public void sendTouchDown(byte packet1, short packet2, short packet3) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            // Same call as sendTouchUp, differing only in the third byte, 8 here and 9 there.
            getSender().sendMousePosition((byte) 1, packet1, (byte) 8, (byte) 9, packet2, packet3);
        }
    }

    public void sendKeyEvent(short index, byte packet1, byte packet2) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            getSender().sendKeyboardInput(index, packet1, packet2);
        }
    }

    public void sendFullState(short buttonFlags, byte leftTrigger, byte rightTrigger,
                              short leftStickX, short leftStickY,
                              short rightStickX, short rightStickY) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            // The first argument is fixed at 0. The controller index is read from CoreData at send
            // time and narrowed to short.
            getSender().sendMultiControllerInput((short) 0, (short) DataCenter.getInstance().getCoreData().getControllerIndex(),
                    buttonFlags, leftTrigger, rightTrigger,
                    leftStickX, leftStickY, rightStickX, rightStickY);
        }
    }

    public void sendRelativeMove(short packet1, short packet2) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            // sendTouchMove makes the same call, differing only in the last byte, 6 here and 8
            // there.
            getSender().sendMouseMove(packet1, packet2, (byte) 6);
        }
    }

    public void sendBytes(byte[] data) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            // The whole array is sent, with its length taken from the array itself.
            getSender().sendCommonData(data, data.length);
        }
    }

    public void sendRelease(byte data) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            getSender().sendMouseButton((byte) 8, data);
        }
    }

    public void sendTouchUp(byte packet1, short packet2, short packet3) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            getSender().sendMousePosition((byte) 1, packet1, (byte) 9, (byte) 9, packet2, packet3);
        }
    }

    public void sendTouchMove(short packet1, short packet2) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            getSender().sendMouseMove(packet1, packet2, (byte) 8);
        }
    }

    public void sendSignal(byte packet1) {
        refreshDisabled();
        if (!disabled && getSender() != null) {
            getSender().sendMouseScroll(packet1);
        }
    }
}
