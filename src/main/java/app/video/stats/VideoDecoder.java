/*
 * Holds at most one MediaCodec, built lazily by decodeFrame from the decoder picked for the
 * stream's current codec. reset, switchDecoder and release drop it, and the next frame builds a
 * new one. The codec-touching methods are synchronized, so these calls never run during a decode.
 * setup must run first, as it finds the decoders that startCodec needs.
 */
package app.video.stats;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.datacenter.DataCenter;
import app.datacenter.StreamStats;
import app.decoder.base.BaseDecoder;
import app.debug.log.AppLogger;

import java.nio.ByteBuffer;

/**
 * Decodes the protocol-2 stream (H.264, or H.265 when the stream says so) with MediaCodec onto the bound surface.
 * The first frame given and the first frame rendered go to the frame-event listener, the rendered frames per second
 * to the fps listener. Frames are decoded but not shown while rendering is stopped.
 */
public class VideoDecoder extends BaseDecoder {
    private static final String TAG = "VideoDecoder";
    private FrameEventListener frameEventListener;
    private FpsListener fpsListener;
    private ErrorCallback errorCallback;
    private SurfaceHolder surfaceHolder;
    private MediaCodecInfo avcDecoder;
    private MediaCodecInfo hevcDecoder;
    private boolean softwareOnly;
    private boolean frameRateLimited;
    private MediaCodec codec;
    /**
     * Volatile because startRender and stopRender are not synchronized, while decodeFrame reads
     * the flag for each output buffer.
     */
    private volatile boolean rendering;
    private boolean firstFrameReceived;
    private boolean firstFrameRendered;
    /**
     * Frames counted since secondStartMs. A secondStartMs of 0 means no one-second window has
     * begun yet.
     */
    private int framesThisSecond;
    private long secondStartMs;

    public void setFrameEventListener(FrameEventListener listener) {
        this.frameEventListener = listener;
    }

    public void setFpsListener(FpsListener listener) {
        this.fpsListener = listener;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    /**
     * Picks the decoders for both codecs; the flags and the metered state change nothing here.
     */
    public void setup(ErrorCallback callback, int flags, boolean metered) {
        this.errorCallback = callback;
        avcDecoder = findDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        hevcDecoder = findDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC);
    }

    private MediaCodecInfo findDecoder(String mimeType) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // The software-only filter applies only from API 29, where isSoftwareOnly exists;
            // below that, any decoder is accepted. The first matching decoder in list order wins.
            if (info.isEncoder() || (softwareOnly && Build.VERSION.SDK_INT >= 29 && !info.isSoftwareOnly())) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    public boolean supportsHardwareH264() {
        // Before API 29 there is no isHardwareAccelerated, so any AVC decoder found counts as
        // hardware.
        return avcDecoder != null && (Build.VERSION.SDK_INT < 29 || avcDecoder.isHardwareAccelerated());
    }

    public boolean supportsHevcMain10Hdr10() {
        if (hevcDecoder == null) {
            return false;
        }
        for (MediaCodecInfo.CodecProfileLevel level :
                hevcDecoder.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC).profileLevels) {
            if (level.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10) {
                return true;
            }
        }
        return false;
    }

    /**
     * Surfaces take a frame rate from API 30 on.
     */
    public boolean supportsFrameRateLimit() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * Frames are then shown at the display's refresh rate.
     */
    public void limitFrameRate() {
        frameRateLimited = true;
    }

    public String getDecoderInfo() {
        MediaCodecInfo info = isH265() ? hevcDecoder : avcDecoder;
        return info == null ? "none" : info.getName();
    }

    public void startRender() {
        rendering = true;
    }

    public void stopRender() {
        rendering = false;
    }

    /**
     * Drops the codec; the next frame starts a new one and is reported as a first frame again.
     */
    public synchronized void reset() {
        releaseCodec();
        firstFrameReceived = false;
        firstFrameRendered = false;
    }

    public synchronized void switchDecoder(String reason, boolean software) {
        AppLogger.writeLog(5, TAG, "switch decoder: " + reason);
        // New decoders are picked under the new filter, and the codec is dropped so the next frame
        // starts one with them. Unlike reset, the first-frame flags stay set, so no new
        // first-frame events follow.
        softwareOnly = software;
        avcDecoder = findDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        hevcDecoder = findDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC);
        releaseCodec();
    }

    public synchronized void flush() {
        if (codec != null) {
            codec.flush();
        }
    }

    public synchronized void release() {
        releaseCodec();
    }

    private static boolean isH265() {
        return DataCenter.getInstance().getStreamData().videoCodec == StreamStats.VideoCodec.H265;
    }

    private boolean startCodec() {
        MediaCodecInfo info = isH265() ? hevcDecoder : avcDecoder;
        if (info == null) {
            return false;
        }
        StreamStats stream = DataCenter.getInstance().getStreamData();
        // Falls back to 1280x720 while the stream's size is not known (0 or less).
        MediaFormat format = MediaFormat.createVideoFormat(isH265() ? MediaFormat.MIMETYPE_VIDEO_HEVC
                : MediaFormat.MIMETYPE_VIDEO_AVC, stream.streamWidth > 0 ? stream.streamWidth : 1280,
                stream.streamHeight > 0 ? stream.streamHeight : 720);
        Surface surface = surfaceHolder == null ? null : surfaceHolder.getSurface();
        // A surface that is no longer valid is not passed on; the codec is then configured without
        // an output surface.
        if (surface != null && !surface.isValid()) {
            surface = null;
        }
        try {
            codec = MediaCodec.createByCodecName(info.getName());
            codec.configure(format, surface, null, 0);
            codec.start();
        } catch (Exception e) {
            AppLogger.writeLog(6, TAG, "decoder start failed: " + e);
            // Clears a half-built codec, so the next frame tries a full start again.
            releaseCodec();
            return false;
        }
        // A frame rate is set only after limitFrameRate, with a surface, on API 30 or later.
        if (frameRateLimited && surface != null && supportsFrameRateLimit()) {
            surface.setFrameRate(DataCenter.getInstance().getInputState().display.getRefreshRate(),
                    Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
        }
        return true;
    }

    private void releaseCodec() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
                // a codec that failed is released all the same
            }
            codec.release();
            codec = null;
        }
    }

    /**
     * Returns 0 when the frame went to the decoder, -1 when it was dropped.
     */
    @Override
    public synchronized int decodeFrame(byte[] buffer, int offset, int length, int flags, long serverPTS,
                                        long hostPTS, long convertedPTS, long renderAt) {
        // The received event fires even if this frame is then dropped.
        if (!firstFrameReceived) {
            firstFrameReceived = true;
            report(FrameEventListener.FrameEvent.FIRST_VIDEO_FRAME_RECEIVED);
        }
        // If the codec cannot start, the frame is dropped, and the next call tries again.
        if (codec == null && !startCodec()) {
            return -1;
        }
        try {
            // Waits up to 10 ms (the argument is in microseconds) for a free input buffer; if none
            // frees up, the frame is dropped.
            int index = codec.dequeueInputBuffer(10000);
            if (index < 0) {
                return -1;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(buffer, offset, length);
            // Presentation times are in microseconds, so hostPTS is taken as milliseconds. For
            // example, 1500 becomes 1,500,000.
            codec.queueInputBuffer(index, 0, length, hostPTS * 1000, 0);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int output;
            // A timeout of 0 drains only the outputs that are ready now. A negative result, such
            // as a format change or nothing ready, ends the loop, so this frame's output may come
            // out on a later call.
            while ((output = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                // The flag is read once, so the buffer that is shown and the frame that is counted
                // agree.
                boolean render = rendering;
                codec.releaseOutputBuffer(output, render);
                if (render) {
                    onRendered();
                }
            }
            return 0;
        } catch (IllegalStateException e) {
            // The codec is released after the error is reported, and the next frame builds a fresh
            // one.
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
            releaseCodec();
            return -1;
        }
    }

    private void onRendered() {
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            report(FrameEventListener.FrameEvent.FIRST_VIDEO_FRAME_RENDERED);
        }
        long now = System.currentTimeMillis();
        framesThisSecond++;
        // The first call only opens the window, since secondStartMs is 0. After that, the count
        // covers the whole elapsed span: 45 frames in 1500 ms gives 45 * 1000 / 1500 = 30 fps.
        if (now - secondStartMs >= 1000) {
            if (secondStartMs != 0 && fpsListener != null) {
                fpsListener.onFps(framesThisSecond * 1000f / (now - secondStartMs));
            }
            secondStartMs = now;
            framesThisSecond = 0;
        }
    }

    private void report(FrameEventListener.FrameEvent event) {
        if (frameEventListener != null) {
            frameEventListener.onFrameEvent(event);
        }
    }
}
