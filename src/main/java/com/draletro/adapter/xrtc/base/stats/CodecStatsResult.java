package com.draletro.adapter.xrtc.base.stats;

/**
 * One interval's figures from the engine's stats (CodecStats), handed to the session callback. Rates in kbps,
 * loss in 1/10000, latency in ms; the fields that the engine's stats do not give stay 0.
 */
public class CodecStatsResult {
    public int frameWidth;
    public int frameHeight;
    public int videoBitrate;
    /**
     * Loss is in 1/10000, so a value of 150 means 1.5 percent.
     */
    public int videoLossRate;
    public int decodeFps;
    public int renderFps;
    public int decodeLatency;
    public int audioBitrate;
    public int audioLossRate;
    /**
     * Stays false when the engine's stats do not report a stall.
     */
    public boolean decodeStalled;
    public int vsyncRenderFps;
    public int vsyncDisplayFps;
    public int displayFps;
    public int renderLatency;
    public int droppedFrames;
    public int totalFrames;
}
