/*
 * Callback a session reports to on start, codec statistics and release.
 */
package com.draletro.adapter.xrtc.base;

import com.draletro.adapter.xrtc.base.stats.CodecStatsResult;

public interface VRTCCallback {
    void onStart();

    void onEvent(CodecStatsResult result);

    void onRelease();
}
