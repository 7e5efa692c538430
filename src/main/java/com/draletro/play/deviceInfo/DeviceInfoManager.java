/*
 * The entity is built lazily on the first call and cached.
 */
package com.draletro.play.deviceInfo;

import android.os.Build;

/**
 * Holds this device's DeviceInfoEntity, read once from Build.
 */
public class DeviceInfoManager {
    private static final DeviceInfoManager instance = new DeviceInfoManager();
    private DeviceInfoEntity deviceInfo;

    public static DeviceInfoManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls create one entity. Every caller gets that same
     * object, so a change to its fields is seen by all of them.
     */
    public synchronized DeviceInfoEntity getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfoEntity();
            deviceInfo.brand = Build.BRAND;
            deviceInfo.model = Build.MODEL;
            deviceInfo.board = Build.BOARD;
            deviceInfo.hardware = Build.HARDWARE;
        }
        return deviceInfo;
    }
}
