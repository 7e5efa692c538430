package com.draletro.play.api;

/**
 * errCode is a long here, unlike EventListener's int codes.
 */
public interface PlayTimeoutListener {
    /**
     * The error code arrives paired with its message in one call.
     */
    void onTimeout(long errCode, String msg);
}
