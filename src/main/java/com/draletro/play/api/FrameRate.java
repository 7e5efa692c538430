/*
 * Converts between the three enum values and frame rates given as an int or a string. Any rate
 * other than 30, 60 or 120 falls back to F60, so "45" and 45 both give F60. toFps turns a value
 * back into its number, for example F120 to 120.
 */
package com.draletro.play.api;

public enum FrameRate {
    F30,
    F60,
    F120;

    public static FrameRate fpsToEnum(String fps) {
        // Starting at 60 means a null or non-numeric string yields F60 without reaching the int
        // switch's cases.
        int fpsValue = 60;
        try {
            if (fps != null) {
                fpsValue = Integer.parseInt(fps);
            }
        } catch (Exception e) {
            // ignore
        }
        return fpsToEnum(fpsValue);
    }

    public static FrameRate fpsToEnum(int fps) {
        FrameRate frameRate = F60;;
        switch (fps) {
            case 30:
                frameRate = F30;
                break;
            case 60:
                frameRate = F60;
                break;
            case 120:
                frameRate = F120;
                break;
        }
        return frameRate;
    }

    public int toFps() {
        switch(this) {
            case F30: return 30;
            case F60: return 60;
            case F120: return 120;
            default: {
                return 0;
            }
        }
    }
}
