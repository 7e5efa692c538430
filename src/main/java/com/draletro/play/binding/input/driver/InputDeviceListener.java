/*
 * Receives a controller's full state snapshot on each update, keyed by device id, plus events when
 * a USB device is added or removed.
 */
package com.draletro.play.binding.input.driver;

public interface InputDeviceListener {
    void onState(int deviceId, short buttonFlags,
                        float leftStickX, float leftStickY,
                        float rightStickX, float rightStickY,
                        float leftTrigger, float rightTrigger);

    void onDeviceAdded(UsbInputDevice device);

    void onDeviceRemoved(UsbInputDevice device);
}
