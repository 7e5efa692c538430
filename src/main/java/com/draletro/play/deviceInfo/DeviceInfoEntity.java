package com.draletro.play.deviceInfo;

/**
 * The device's make, as reported to the host and matched against per-device keyboard remaps.
 */
public class DeviceInfoEntity {
    /**
     * Filled from android.os.Build by DeviceInfoManager.
     */
    public String brand;
    public String model;
    public String board;
    public String hardware;
}
