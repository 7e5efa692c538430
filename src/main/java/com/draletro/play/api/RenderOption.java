package com.draletro.play.api;

/**
 * Result of a report sent to the server (the questionnaire answers): success, or failure with the
 * reason.
 */
public interface RenderOption {
    /**
     * onFailure carries the reason text; onSuccess carries nothing.
     */
    void onSuccess();

    void onFailure(String msg);
}
