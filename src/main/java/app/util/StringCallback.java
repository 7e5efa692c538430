/*
 * Receives a request's outcome as text: onSuccess gets the response body, and onFailure gets an
 * error message or the body of a failed response.
 */
package app.util;

public interface StringCallback {
    void onSuccess(String json);

    void onFailure(String error);
}
