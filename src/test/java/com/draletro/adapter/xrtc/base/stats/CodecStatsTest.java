/*
 * Feeds CodecStats synthetic RTCStats JSON, one report per second, and checks the figures worked
 * out between consecutive reports. It also checks the decode-stall flag, which is set after ten
 * intervals in a row of frames arriving with none decoded and starts over after reset.
 */
package com.draletro.adapter.xrtc.base.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's RTCStats reports as CodecStats reads them: figures from the difference of two reports, and the
 * decode stall.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecStatsTest {
    /**
     * One report at second s: frames received and decoded so far, 1000 video bytes and 10 packets a frame, 1/128 s
     * to decode one.
     */
    static String report(int s, int received, int decoded, int lost) {
        // timestamp is in microseconds (s × 1000000) and totalDecodeTime in seconds, so decoded 80
        // gives 0.625.
        return "[{\"type\":\"inbound-rtp\",\"mediaType\":\"video\",\"bytesReceived\":" + received * 1000L
                + ",\"packetsLost\":" + lost + ",\"packetsReceived\":" + received * 10 + ",\"framesDecoded\":" + decoded
                + ",\"totalDecodeTime\":" + decoded / 128.0 + ",\"timestamp\":" + s * 1000000L + "},"
                + "{\"type\":\"track\",\"kind\":\"video\",\"framesReceived\":" + received
                + ",\"frameWidth\":1280,\"frameHeight\":720}]";
    }

    @Test
    public void figuresComeFromTheDifferenceOfTwoReports() throws Exception {
        CodecStats stats = new CodecStats();
        CodecStatsResult first = stats.parseStats(report(1, 30, 30, 0));
        // The first report has nothing before it, so its rates are 0.
        assertEquals(0, first.decodeFps);
        CodecStatsResult next = stats.parseStats(report(2, 90, 80, 6));

        // Between seconds 1 and 2, 80 − 30 = 50 frames were decoded and 90 − 30 = 60 received;
        // decode time is 50/128 s ≈ 390.6 ms over 50 frames ≈ 7.8 ms, truncated to 7; loss is 6
        // lost against 900 − 300 = 600 received, 6 × 10000 / 606 = 99.
        assertEquals(50, next.decodeFps);
        assertEquals(60, next.renderFps);
        assertEquals(7, next.decodeLatency);
        assertEquals(6 * 10000 / 606, next.videoLossRate);
        assertEquals(1280, next.frameWidth);
        assertEquals(720, next.frameHeight);
    }

    @Test
    public void framesReceivedButNoneDecodedForTenIntervalsIsAStall() throws Exception {
        CodecStats stats = new CodecStats();
        stats.parseStats(report(0, 0, 0, 0));
        for (int s = 1; s < 10; s++) {
            assertFalse(stats.parseStats(report(s, s * 30, 0, 0)).decodeStalled);
        }
        // Report 0 is the base; seconds 1 to 9 are nine intervals of 30 new frames with no
        // decodes, and the tenth interval, at second 10, sets the flag.
        assertTrue(stats.parseStats(report(10, 300, 0, 0)).decodeStalled);

        stats.reset();
        // After reset, report 11 only becomes the new base, so report 12 is the first interval of
        // a new count and is not a stall.
        stats.parseStats(report(11, 300, 0, 0));
        assertFalse(stats.parseStats(report(12, 330, 0, 0)).decodeStalled);
    }
}
