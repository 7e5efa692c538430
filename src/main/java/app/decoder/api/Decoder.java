/*
 * Declares a decoder's start, stop and reset, plus buffer input and dequeue.
 */
package app.decoder.api;

public interface Decoder {
    public int dequeueBuffer(int mode);
    public void queueInput(byte[] buffer);
    public void reset();
    public void start();
    public void stop();
}
