package com.draletro.core.datacenter.entity;

/**
 * One stall of the video: when it was seen, its level (0 to 3), how long it lasted and the frame
 * that ended it. Gson writes it into the lag detail file and the QoS report.
 */
public class LaggedDetail {
    /**
     * Gson uses these field names, m prefix included, as JSON keys. Renaming them changes the file
     * and the report.
     */
    public long mTimeStamp;
    public int mLevel;
    public int mDurationMs;
    public int mLaggedFrame;

    public LaggedDetail(long timeStamp, int level, int durationMs, int laggedFrame) {
        mTimeStamp = timeStamp;
        mLevel = level;
        mDurationMs = durationMs;
        mLaggedFrame = laggedFrame;
    }
}
