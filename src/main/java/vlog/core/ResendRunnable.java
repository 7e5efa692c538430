/*
 * Resends a failed batch by calling upload again with the attempt number raised by one.
 */
package vlog.core;

class ResendRunnable implements Runnable {
    final ResendCallback callback;

    ResendRunnable(ResendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.upload(callback.content, callback.attempt + 1);
    }
}
