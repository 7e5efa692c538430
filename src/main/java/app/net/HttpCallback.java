/*
 * Callback for an HTTP request: result text and a time on success, a code and reason on failure,
 * and an HttpResult event listener it supplies.
 */
package app.net;

public interface HttpCallback {
    void onSuccess(String result, long millTime);
    void onFailure(int code, String reason);
    HttpResult getEventListener();
}
