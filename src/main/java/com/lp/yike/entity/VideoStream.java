/*
 * Holds six integer video settings, each with a plain getter and setter and 0 until set.
 */
package com.lp.yike.entity;

public class VideoStream {
    /**
     * Names AVC and FPS keep their capitals in the accessors, getAVC and getFPS.
     */
    private int AVC;

    private int FPS;

    private int resolution;

    private int decoder;

    private int stream;

    private int videoLevel;

    public int getAVC() {
        return this.AVC;
    }

    public int getDecoder() {
        return this.decoder;
    }

    public int getFPS() {
        return this.FPS;
    }

    public int getResolution() {
        return this.resolution;
    }

    public int getStream() {
        return this.stream;
    }

    public int getVideoLevel() {
        return this.videoLevel;
    }

    public void setAVC(int paramInt) {
        this.AVC = paramInt;
    }

    public void setDecoder(int paramInt) {
        this.decoder = paramInt;
    }

    public void setFPS(int paramInt) {
        this.FPS = paramInt;
    }

    public void setResolution(int paramInt) {
        this.resolution = paramInt;
    }

    public void setStream(int paramInt) {
        this.stream = paramInt;
    }

    public void setVideoLevel(int paramInt) {
        this.videoLevel = paramInt;
    }

    @Override
    public String toString() {
        // Prints resolution, FPS, videoLevel, decoder, AVC, stream, an order that differs from
        // declaration, so an unset object prints every value as 0.
        return "VideoStream{resolution=" + this.resolution + ", FPS=" + this.FPS + ", videoLevel=" + this.videoLevel + ", decoder=" + this.decoder + ", AVC=" + this.AVC + ", stream=" + this.stream + '}';
    }
}
