/*
 * Base class for controller drivers. It holds the current button bitmask and the stick and trigger
 * values, and passes them to one InputDeviceListener. Subclasses update the protected fields and
 * then call notifyState, which sends the whole snapshot at once. notifyAdded and notifyRemoved
 * cast this to UsbInputDevice, so only subclasses of that type may call them.
 */
package com.draletro.play.binding.input.driver;

public abstract class InputDevice2 {
    private final int deviceId;
    private InputDeviceListener listener;

    protected float leftStickX, leftStickY;
    protected float rightStickX, rightStickY;
    protected float leftTrigger, rightTrigger;
    protected short buttons;

    public InputDevice2(int deviceId, InputDeviceListener listener) {
        this.deviceId = deviceId;
        this.listener = listener;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Any nonzero val sets the bit and zero clears it, so callers can pass a masked byte directly.
     * For example, bit 0x10 with val 0x10 sets 0x10 in buttons.
     */
    protected void setButtonBit(int bit, int val) {
        if (val == 0) {
            this.buttons &= ~bit;
        }
        else {
            this.buttons |= bit;
        }
    }

    public abstract void rumble(short lowFreqMotor, short highFreqMotor);

    protected void notifyRemoved() {
        listener.onDeviceRemoved((UsbInputDevice) this);
    }

    protected void notifyAdded() {
        listener.onDeviceAdded((UsbInputDevice) this);
    }

    protected void notifyState() {
        listener.onState(deviceId, buttons, leftStickX, leftStickY, rightStickX, rightStickY,
                leftTrigger, rightTrigger);
    }

}
