/*
 * Holds one session's requested stream settings and measured figures as public fields that other
 * parts read and write directly. Setters keep groups of alias fields in step: setQuality writes
 * one resolution into three width/height pairs, and setFps writes one rate into five fields. The
 * constructor applies the default quality and F60, initialize draws the per-session AES key and
 * ssrc, and reset zeroes only measured figures, leaving settings and keys in place.
 */
package app.datacenter;

import com.draletro.play.api.FrameRate;
import com.draletro.play.api.Orientation;
import com.draletro.play.api.PlayScale;
import com.draletro.play.api.VideoQuality;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the stream is asked to be (resolution, frame rate, codec, keys) and what it measures
 * (frame rates, loss, bitrate, delays), for the session.
 */
public class StreamStats {
    public enum VideoCodec {
        H264,
        H265
    }

    public PlayScale quality = PlayScale.P720;
    /**
     * The configured resolution, under the names each part reads it by.
     */
    public int width;
    public int height;
    public int streamWidth;
    public int streamHeight;
    public int screenWidth;
    public int screenHeight;
    /**
     * The target frame rate, under the names each part reads it by; displayCode is what the
     * display packet carries.
     */
    public int fps;
    public int maxFps;
    public int maxFrameRate;
    public int frameRate;
    public int displayCode;
    public boolean fullScreen;
    public boolean displayMode;
    public boolean adjustEnabled;
    public Orientation orientation = Orientation.LANDSCAPE;
    public Orientation screenOrientation = Orientation.LANDSCAPE;
    public MediaConfig mediaConfig;
    public MediaConfig packetConfig;
    public int hdrMode;
    public boolean hdrEnabled;
    public boolean hdrRequested;
    public VideoCodec videoCodec = VideoCodec.H264;
    /**
     * The 128-bit AES key drawn by initialize; it is null until initialize runs.
     */
    public SecretKey aesKey;
    /**
     * A random per-session id from initialize, also returned by getClientId.
     */
    public int ssrc;
    public int videoCapabilities;
    public int bitrate;
    public int packetSize = 1024;
    public int targetBitrate;
    public int bitrateKbps;
    public VideoQuality bitrateLevel = VideoQuality.HIGH;
    public int qualityLevel;
    public String decoderInfo;

    /**
     * Measured figures start here; reset zeroes realWidth through audioBitrate, but not the ping
     * fields, decoderInfo or the bitrate settings above.
     */
    public int realWidth;
    public int realHeight;
    public int rtFps;
    public int receiveFps;
    public int renderFps;
    public int decodeFps;
    public int displayFps;
    public int vsyncDisplayFps;
    public long droppedFrames;
    public long totalFrames;
    public int frameDelay;
    public int renderLatency;
    public int dequeueDelay;
    public int rtt;
    public int lossRate;
    public int lossRank;
    /**
     * In hundredths of a percent.
     */
    public int packetLossRate;
    public int audioLossRate;
    public int audioBitrate;
    public float pingMaxTime;
    public float pingMinTime;
    public long pingPacketsLost;

    /**
     * Goes through the setters so that every alias field agrees from the start.
     */
    public StreamStats() {
        setQuality(quality);
        setFrameRate(FrameRate.F60);
    }

    /**
     * Starts a session: fresh stream keys, and the screen orientation the app is in.
     */
    public void initialize() {
        // One SecureRandom supplies both the 16 key bytes and the ssrc.
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16];
        random.nextBytes(key);
        aesKey = new SecretKeySpec(key, "AES");
        ssrc = random.nextInt();
        // fullLandScape in the app data picks landscape; otherwise the screen is taken as
        // portrait.
        screenOrientation = DataCenter.getInstance().getAppData().fullLandScape ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    public void reset() {
        realWidth = 0;
        realHeight = 0;
        rtFps = 0;
        receiveFps = 0;
        renderFps = 0;
        decodeFps = 0;
        displayFps = 0;
        vsyncDisplayFps = 0;
        droppedFrames = 0;
        totalFrames = 0;
        frameDelay = 0;
        renderLatency = 0;
        dequeueDelay = 0;
        rtt = 0;
        lossRate = 0;
        lossRank = 0;
        packetLossRate = 0;
        audioLossRate = 0;
        audioBitrate = 0;
    }

    public void setQuality(PlayScale quality) {
        this.quality = quality;
        // Index 0 is read as the width and index 1 as the height.
        int[] size = quality.toResolution();
        width = streamWidth = screenWidth = size[0];
        height = streamHeight = screenHeight = size[1];
    }

    public void setFrameRate(FrameRate frameRate) {
        setFps(frameRate.toFps());
    }

    public void setFps(int fps) {
        // With this chained assignment all five frame-rate fields take the same value, so
        // displayCode equals the fps number.
        this.fps = maxFps = maxFrameRate = frameRate = displayCode = fps;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = displayMode = fullScreen;
    }

    public void setHdrActive(boolean active) {
        hdrEnabled = active;
        // hdrMode mirrors hdrEnabled as 1 or 0; hdrRequested is left unchanged.
        hdrMode = active ? 1 : 0;
    }

    public int getVideoLevel() {
        // The level is the enum's declaration position, so reordering PlayScale changes this
        // value.
        return quality.ordinal();
    }

    public int getClientId() {
        return ssrc;
    }

    public int getDecoderFlags() {
        // The media config's sample rate is used as the flags; with no config the result is 0.
        return mediaConfig == null ? 0 : mediaConfig.getSampleRate();
    }

    public void setRemoteWidth(int width) {
        realWidth = width;
    }

    public void setRemoteHeight(int height) {
        realHeight = height;
    }

    public void setRemoteFrameRate(int fps) {
        rtFps = fps;
    }

    public void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public void setRenderFps(int fps) {
        renderFps = fps;
    }

    public void setRenderLatency(int latency) {
        renderLatency = latency;
    }
}
