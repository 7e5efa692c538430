/*
 * Decides whether an input device may drive gamepad control, rejecting only alphabetic keyboards
 * that have neither a gamepad source nor joystick X and Y axes.
 */
package app.input.controller;

import android.view.InputDevice;
import android.view.MotionEvent;

public class InputDeviceFilter {

    /**
     * 获取轴范围，先查操纵杆，再查手柄
     */
    public static InputDevice.MotionRange getAxisRange(InputDevice motionDevice, int axis) {
        InputDevice.MotionRange range = motionDevice.getMotionRange(axis, InputDevice.SOURCE_JOYSTICK);
        if (range == null) {
            range = motionDevice.getMotionRange(axis, InputDevice.SOURCE_GAMEPAD);
        }
        return range;
    }
    /**
     * 判断是否是手柄设备
     */
    private static boolean isGamepad(InputDevice device) {
        // Requires every bit of SOURCE_GAMEPAD, so a device reporting only part of that mask does
        // not count.
        return (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }
    /**
     * 判断设备是否是带X，Y轴的操纵杆
     */
    private static boolean hasStickAxes(InputDevice device) {
        // The joystick source bits alone are not enough; both axes must also report a range.
        return (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK &&
                getAxisRange(device, MotionEvent.AXIS_X) != null &&
                getAxisRange(device, MotionEvent.AXIS_Y) != null;
    }
    /**
     * 判断设备是否支持gamePad控制
     */
    public static boolean isSupportedDevice(InputDevice inputDevice) {
        if (inputDevice == null) return true;  // 无设备时默认true

        //不是操纵杆也不是手柄，且为字母键盘 --> 不支持
        if (!hasStickAxes(inputDevice) && !isGamepad(inputDevice)) {
            // A device that is neither stick nor gamepad but has a non-alphabetic keyboard type is
            // still accepted.
            if (inputDevice.getKeyboardType()== InputDevice.KEYBOARD_TYPE_ALPHABETIC) {
                return false;
            }
        }
        return true;
    }


}
