package net.renvatec;

import app.utils.DeviceUtils;

/**
 * Ids that tie an ACC request to its reply (the request's label).
 */
public class PayloadBuilder {
    public static String generateReqId() {
        return DeviceUtils.randomToken();
    }

    /**
     * Each of these calls randomToken again; none of them keeps or reuses a value.
     */
    public static String generateToken() {
        return generateReqId();
    }

    public static String newRequestId() {
        return generateReqId();
    }

    public static String buildId() {
        return generateReqId();
    }
}
