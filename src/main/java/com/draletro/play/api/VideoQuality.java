package com.draletro.play.api;

/**
 * 视频质量 LOW, MIDDLE, HIGH, UltraHigh, Original
 */
public enum VideoQuality {
    /**
     * Declaration order fixes ordinal() values, and reordering changes them.
     */
    LOW,
    MIDDLE,
    HIGH,
    UltraHigh,
    Original;
}
