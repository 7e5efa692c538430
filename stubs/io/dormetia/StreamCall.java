/*
 * Stand-in for the media side of the RTC engines' native code (behind VRtcSdkImpl and EvneTroImpl), which can't be
 * had: one call's link to backend.StreamHost. It tells the VRtcObserver what an engine tells it, on the host's
 * thread: connected, a decoder made (MediaCodecList's first for the codec), the "control" data channel open, each
 * frame given to the call's remote sink with its timing (the first one as the first-frame event), RTCStats JSON
 * (inbound-rtp video and audio, track) every statsMilliSecond from what it has received, the host's control
 * packets as "control" messages, and a lost connection. What the client delivers on a data channel goes to the
 * host.
 */
package io.dormetia;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import backend.StreamHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class StreamCall implements StreamHost.Peer {
    private final VRtcObserver observer;
    private final VRtcCallProfile profile;
    private final String handle;
    private StreamHost.Session session;
    private ScheduledExecutorService statsClock;
    private long frames, framesAtStats, videoBytes, videoPackets, audioBytes, audioPackets;
    private double decodeSeconds;
    private int width, height;

    StreamCall(VRtcObserver observer, VRtcCallProfile profile) {
        this.observer = observer;
        this.profile = profile;
        this.handle = profile.getHandleId();
    }

    boolean isConnected() {
        return session != null;
    }

    void connect() {
        session = StreamHost.get().open(this, profile.getFrameRate());
        VRtcContext.logWrite("StreamCall", VRtcContext.INFO, "connected " + handle);
        observer.onConnected(handle);
        String mimeType = profile.videoCodecType() == VRtcCallProfile.VCODEC_TYPE_H265 ? "video/hevc" : "video/avc";
        String decoder = "none";
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() && Arrays.asList(info.getSupportedTypes()).contains(mimeType)) {
                decoder = info.getName();
                break;
            }
        }
        JSONObject codec = new JSONObject();
        try {
            codec.put("codecName", decoder);
            codec.put("mimeType", mimeType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_CODEC_CREATE, codec);
        if (profile.isDataEnable()) {
            observer.onDataOpened(handle, "control");
        }
        if (profile.isStatsEnable() && profile.getStatsMilliSecond() > 0) {
            int period = profile.getStatsMilliSecond();
            statsClock = Executors.newSingleThreadScheduledExecutor();
            statsClock.scheduleAtFixedRate(() -> stats(period), period, period, TimeUnit.MILLISECONDS);
        }
    }

    void deliver(byte[] data) {
        StreamHost.Session s = session;
        if (s != null) {
            s.send(data);
        }
    }

    void hangup() {
        VRtcContext.logWrite("StreamCall", VRtcContext.INFO, "hangup " + handle);
        if (statsClock != null) {
            statsClock.shutdownNow();
        }
        if (session != null) {
            session.close();
            session = null;
        }
    }

    @Override
    public void onFrame(byte[] frame, int w, int h, long sentMs) {
        long received = System.currentTimeMillis();
        long start = System.nanoTime();
        synchronized (this) {
            frames++;
            videoBytes += frame.length;
            // Packet counts here are estimated as one per 1200 bytes, rounded up, so a 2500-byte
            // frame counts 3. The audio counters do not come from received audio: each video frame
            // adds a fixed 960 bytes and one packet, and packetsLost is always reported as 0.
            videoPackets += (frame.length + 1199) / 1200;
            audioBytes += 960;
            audioPackets++;
            width = w;
            height = h;
        }
        if (frames == 1) {
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FIRST_FRAME, null);
        }
        VideoSink sink = profile.getRemoteSink();
        if (sink != null && profile.isVideoEnable()) {
            sink.onFrame(new VideoFrame(w, h, received * 1000000L));
        }
        long decoded = System.currentTimeMillis();
        synchronized (this) {
            decodeSeconds += (System.nanoTime() - start) / 1e9;
        }
        // Capture, encode and packetization times are all the host's send time, and receive and
        // decode start are all the arrival time, where a real engine measures each stage on its
        // own.
        observer.onTimingInfo(handle, frames,
                new VideoTiming(sentMs, sentMs, sentMs, sentMs, received, received, received, decoded));
    }

    private void stats(int period) {
        JSONArray report = new JSONArray();
        int fps;
        try {
            synchronized (this) {
                long now = System.currentTimeMillis() * 1000;
                report.put(new JSONObject().put("type", "inbound-rtp").put("mediaType", "video")
                        .put("bytesReceived", videoBytes).put("packetsLost", 0).put("packetsReceived", videoPackets)
                        .put("framesDecoded", frames).put("totalDecodeTime", decodeSeconds).put("timestamp", now));
                report.put(new JSONObject().put("type", "inbound-rtp").put("mediaType", "audio")
                        .put("bytesReceived", audioBytes).put("packetsLost", 0).put("packetsReceived", audioPackets)
                        .put("timestamp", now));
                report.put(new JSONObject().put("type", "track").put("kind", "video").put("framesReceived", frames)
                        .put("frameWidth", width).put("frameHeight", height));
                fps = (int) ((frames - framesAtStats) * 1000 / period);
                framesAtStats = frames;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FRAME, fps);
        observer.onStatsReady(handle, report.toString());
    }

    @Override
    public void onControl(byte[] packet) {
        observer.onDataMessage(handle, "control", ByteBuffer.wrap(packet), true);
    }

    @Override
    public void onDrop() {
        if (statsClock != null) {
            statsClock.shutdownNow();
        }
        session = null;
        VRtcContext.logWrite("StreamCall", VRtcContext.WARN, "lost " + handle);
        observer.onDisConnected(handle);
    }
}
