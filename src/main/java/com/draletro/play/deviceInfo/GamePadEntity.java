package com.draletro.play.deviceInfo;

/**
 * A connected gamepad as reported to the host (Gson writes it as JSON).
 */
public class GamePadEntity {
    /**
     * Only setters exist. Gson reads these private fields, so their names are the JSON keys.
     */
    private String name;
    private int source;
    private String keyboardType;
    private boolean vibrator;

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setKeyboardType(String keyboardType) {
        this.keyboardType = keyboardType;
    }

    public void setVibrator(boolean vibrator) {
        this.vibrator = vibrator;
    }
}
