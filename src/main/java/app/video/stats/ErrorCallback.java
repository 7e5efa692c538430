/*
 * Callback interface that receives an exception through onError.
 */
package app.video.stats;

public interface ErrorCallback {

    void onError(Exception e);
}
