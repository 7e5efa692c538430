/*
 * Abstract base whose subclasses decode one frame from a byte range with timestamps.
 */
package app.decoder.base;

public abstract class BaseDecoder {
    public abstract int decodeFrame(byte[] buffer, int offset, int length, int flags, long serverPTS, long hostPTS, long convertedPTS, long renderAt);
}
