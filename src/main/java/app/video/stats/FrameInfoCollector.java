/*
 * Records per-frame timings keyed by frame index: each setter fetches or creates the frame's
 * FrameInfo through getFrameInfo and sets one field, and setRenderTime then logs the stage
 * durations. All access is synchronized on the collector, so the lookup-then-insert cannot race.
 * When constructed disabled, or for index 0, nothing is stored.
 */
package app.video.stats;

import android.util.Log;
import android.util.LruCache;

public class FrameInfoCollector {

    /**
     * Holds at most 300 frames; an evicted index is recreated blank by the next setter.
     */
    LruCache<Integer, FrameInfo> frameInfos = new LruCache<>(300);

    boolean enabled = false;

    public FrameInfoCollector(boolean enabled) {
        this.enabled = enabled;

    }

    synchronized FrameInfo getFrameInfo(int frameIndex) {
        if(frameIndex==0 || !enabled) {
            return null;
        } else {
            FrameInfo frameInfo = frameInfos.get(frameIndex);
            if (frameInfo == null) {
                frameInfo = new FrameInfo();
                frameInfos.put(frameIndex, frameInfo);
            }
            return frameInfo;
        }
    }

    public synchronized void setFrameSize(int frameIndex, int size) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if(frameInfo!=null) {
            frameInfo.size = size;
        }
    }

    public synchronized void setLastRtp(int frameIndex, long lastRtp) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if(frameInfo!=null) {
            frameInfo.lastRtp = lastRtp;
        }
    }

    public synchronized void setDecodeTime(int frameIndex, long decodeTime) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if(frameInfo!=null) {
            frameInfo.decodeTime = decodeTime;
        }
    }

    public synchronized void setFirstRtp(int frameIndex, long firstRtp) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if(frameInfo!=null) {
            frameInfo.firstRtp = firstRtp;
        }
    }

    public synchronized void setReleaseTime(int frameIndex, long releaseTime) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if(frameInfo!=null) {
            frameInfo.releaseTime = releaseTime;
        }
    }

    public synchronized void setRenderTime(int frameIndex, long renderTime) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if(frameInfo!=null) {
            frameInfo.renderTime = renderTime;
            // Logs the first RTP time, then differences: last minus first RTP, decode minus last
            // RTP, release minus decode, render minus release. Fields never set stay 0. Example:
            // firstRtp 1000, lastRtp 1010 and decodeTime 1025 log 10 and 15.
            Log.d("FrameInfoCollector", String.format("[size:%4d,index:%4d] - [firstRTP:%d, lastRTP:%2d, queueDecoder:%2d, releaseOutput:%2d, rendered:%2d]",
                    frameInfos.size(),
                    frameIndex,
                    frameInfo.firstRtp,
                    frameInfo.lastRtp - frameInfo.firstRtp,
                    frameInfo.decodeTime - frameInfo.lastRtp,
                    frameInfo.releaseTime - frameInfo.decodeTime,
                    frameInfo.renderTime-frameInfo.releaseTime));
        }
    }

    /**
     * Fields default to 0 until the matching setter runs.
     */
    public class FrameInfo {
        int size;
        long firstRtp;
        long lastRtp;
        long decodeTime;
        long releaseTime;
        long renderTime;
    }

}
