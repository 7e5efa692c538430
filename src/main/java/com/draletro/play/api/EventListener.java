package com.draletro.play.api;

/**
 * One callback carries both errors and reports; isError tells them apart.
 */
public interface EventListener {
    /**
     * Error code, report code, the error flag and message are reported together.
     */
    void onEvent(int errCode, int reportCode, boolean isError, String msg);
}
