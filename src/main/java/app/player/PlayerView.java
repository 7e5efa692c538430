/*
 * Drives a video decoder and an audio renderer for a stream and ties them to an Android surface.
 * start() builds a fresh decoder and renderer and attaches them to the shared stream connection
 * when one exists. It then has configurePlayer() probe codec support, pick a frame-rate limit and
 * store a media configuration in the shared stream data. bindSurface() must follow start(), since
 * it hands the holder to the decoder; surface callbacks then toggle a shared surface-destroyed
 * flag and start or stop rendering. release() tears everything down and nulls the fields, so the
 * null-guarded methods do nothing afterwards.
 */
package app.player;

import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.datacenter.DataCenter;
import app.datacenter.MediaConfig;
import app.datacenter.StreamStats;
import app.debug.log.AppLogger;
import app.event.EventBus;
import app.event.PlainEvent;
import app.gl.prefs.DeviceUtil;
import app.gl.prefs.GlRendererInfo;
import app.stream.api.StreamConnection;
import app.stream.api.StreamFactory;
import app.stream.api.StreamPlayer;
import app.core.platform.hardware.audio.AndroidAudioRenderer;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;
import app.video.stats.ErrorCallback;
import app.video.stats.FpsListener;
import app.video.stats.FrameEventListener;
import app.video.stats.FrameMarker;
import app.video.stats.TimeUtil;
import app.video.stats.VideoDecoder;

public class PlayerView implements SurfaceHolder.Callback, StreamPlayer {
    SurfaceHolder holder;

    AndroidAudioRenderer renderer;

    DeviceUtil request;

    /**
     * Set once the display has been started after a surface appears; start() clears it, so each
     * session starts the display on its first surface only.
     */
    boolean surfaceInitialized = false;

    /**
     * Decoder created by start(); null before start() and after release().
     */
    VideoDecoder player;

    /**
     * Skipped when no decoder exists, so it does nothing before start() or after release();
     * surfaceDestroyed() calls it either way.
     */
    public void stopRender() {
        if (this.player != null) {
            AppLogger.writeLog(9, "PlayerView", "API-> stopRender");
            this.player.stopRender();
        }
    }

    @Override
    public void bindSurface(SurfaceView surface) {
        // Needs start() to have run first, because player is dereferenced without a null check;
        // registering this object as callback makes surfaceCreated() and surfaceDestroyed() fire
        // for this surface.
        SurfaceHolder holder2 = surface.getHolder();
        this.holder = holder2;
        this.player.setSurfaceHolder(holder2);
        this.holder.addCallback(this);
    }

    /**
     * Returns false only when hardware H.264 is missing, after logging and reporting the setup
     * failure; otherwise it fills the shared stream data with the media configuration and decoder
     * info and returns true.
     */
    boolean configurePlayer(DeviceUtil request) {
        ConnectivityManager connMgr =
                (ConnectivityManager) DataCenter.getInstance().getAppData().context.getSystemService("connectivity");
        GlRendererInfo info =
                GlRendererInfo.load(DataCenter.getInstance().getAppData().context);
        // A missing renderer info is saved as an empty name rather than null.
        TimeUtil.saveRendererName(DataCenter.getInstance().getAppData().context, info == null ? "" : info.renderer);
        // HDR starts inactive here; the check below keeps it inactive and logs when HDR was
        // requested but the decoder lacks HEVC Main10 HDR10.
        DataCenter.getInstance().getStreamData().setHdrActive(false);
        this.player.setup((ErrorCallback) null, 0, connMgr.isActiveNetworkMetered());
        if (DataCenter.getInstance().getStreamData().hdrRequested && !this.player.supportsHevcMain10Hdr10()) {
            DataCenter.getInstance().getStreamData().setHdrActive(false);
            AppLogger.writeLog(5, "PlayerView", "解码器不支持 HEVC Main10HDR10");
        }
        if (!this.player.supportsHardwareH264()) {
            AppLogger.writeLog(6
                    , "PlayerView"
                    , " This device or ROM doesn't support hardware accelerated H.264 playback");
            ErrorReporter.getInstance().report(
                    StreamStatusCode.CODE_SETUP_PLAYER_FAILED
                    , " This device or ROM doesn't support hardware accelerated H.264 playback");

            return false;
        }
        // Falls back to 30 Hz when no display is known; the rate is rounded before the
        // comparisons, so 59.94 becomes 60 and 49.6 becomes 50.
        float refreshRate = 30.0f;
        if (DataCenter.getInstance().getInputState().display != null) {
            refreshRate = DataCenter.getInstance().getInputState().display.getRefreshRate();
        }
        int roundedRefreshRate = Math.round(refreshRate);
        // The frame rate is limited only when refresh-rate handling is on and the stream's max
        // frame rate reaches the rounded display rate: 30 or 48 always limits, 50 limits only if
        // the decoder supports it, and 60 never does.
        if (!request.ignoreRefreshRate && DataCenter.getInstance().getStreamData().maxFrameRate >= roundedRefreshRate) {
            if (roundedRefreshRate <= 49) {
                this.player.limitFrameRate();
                AppLogger.writeLog(8, "PlayerView", "Display refresh rate: " + refreshRate);
            } else if (roundedRefreshRate == 50 && this.player.supportsFrameRateLimit()) {
                this.player.limitFrameRate();
            }
        }
        // Ends up 1 when defaultCodec is off or forceCodecFlag is on, and 0 only when defaultCodec
        // is on and forceCodecFlag is off.
        int mediaCodecConfig = 0;
        if (!request.defaultCodec) {
            mediaCodecConfig = 0 | 1;
        }
        if (request.forceCodecFlag) {
            mediaCodecConfig |= 1;
        }
        StreamStats streamStats2 = DataCenter.getInstance().getStreamData();
        MediaConfig.Builder builder = new MediaConfig.Builder();
        builder.setAudioMode(request.audioMode);
        builder.setEnableFlag(request.enableFlag);
        builder.setBufferSize(768);
        builder.setPacketSize(1);
        builder.setBitrate(75);
        builder.setSampleRate(mediaCodecConfig);
        // The refresh rate is scaled by 100 and truncated to int, so a 60.0 Hz display gives 6000
        // and the 30 Hz fallback gives 3000.
        builder.setChannelCount((int) (refreshRate * 100.0f));
        builder.setAudioMode(request.audioEnabled ? 1 : 0);
        // The config and the decoder info are written only on the success path, so a failed
        // configuration leaves earlier values in place.
        streamStats2.mediaConfig = builder.build();
        DataCenter.getInstance().getStreamData().decoderInfo = this.player.getDecoderInfo();
        return true;
    }

    /**
     * Each call replaces the decoder and renderer with new instances and clears
     * surfaceInitialized; listeners are set before configurePlayer() so the decoder already has
     * them when it is set up. The result is that of configurePlayer().
     */
    @Override
    public boolean start(
            DeviceUtil request
            , FrameMarker frameMarker
            , FrameEventListener frameEventListener
            , FpsListener fpsListener) {

        this.surfaceInitialized = false;
        this.request = request;
        this.renderer = new AndroidAudioRenderer();
        this.player = new VideoDecoder();
        this.player.setFrameEventListener(frameEventListener);
        this.player.setFpsListener(fpsListener);
        StreamConnection conn =
                StreamFactory.getConnection();
        // Without a connection, the decoder and renderer are created but not attached to any
        // stream.
        if (conn != null) {
            conn.setRenders(this.player, this.renderer);
        }

        if (!configurePlayer(this.request)) {
            return false;
        }

        return true;
    }

    /**
     * Tears down in order: connection, decoder, renderer, then surface callback. Each field is
     * nulled, so a second call, or a later stopRender(), stop() or resume(), does nothing.
     */
    @Override
    public void release() {
        AppLogger.writeLog(9, "PlayerView", "API-> unInit");
        StreamConnection conn =
                StreamFactory.getConnection();
        if (conn != null) {
            conn.unInit();
        }
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        if (this.renderer != null) {
            this.renderer.reset();
            this.renderer = null;
        }
        if (this.holder != null) {
            this.holder.removeCallback(this);
            this.holder = null;
        }
        this.request = null;
    }

    /**
     * Starts rendering on the decoder, but only when a decoder exists and the shared host data
     * says the surface is alive; surfaceCreated() calls it after clearing that flag.
     */
    @Override
    public void stop() {
        if (this.player != null && !DataCenter.getInstance().getHostData().isSurfaceDestroyed()) {
            AppLogger.writeLog(9, "PlayerView", "API-> startRender");
            this.player.startRender();
        }
    }

    /**
     * Resets the decoder, halts its rendering and then asks it to switch decoders with the flag
     * set; does nothing without a decoder.
     */
    @Override
    public void resume() {
        if (this.player != null) {
            this.player.reset();
            this.player.stopRender();
            this.player.switchDecoder("check to softDecoder", true);
        }
    }

    /**
     * Only flushes the decoder; it requires start() to have run and release() not to have nulled
     * the decoder.
     */
    @Override
    public void destroy() {
        this.player.flush();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    /**
     * The destroyed flag is cleared before stop() is called, since stop() will not start rendering
     * while it is set. The display is started only on the first surface of a session, guarded by
     * surfaceInitialized, and a PlainEvent is posted after every creation.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        AppLogger.writeLog(9, "PlayerView", "CB-> surfaceCreated");
        DataCenter.getInstance().getHostData().setSurfaceDestroyed(false);
        if (DataCenter.getInstance().getInputState().display != null) {
            DataCenter.getInstance().getInputState().display.onSurfaceCreated();
        }
        stop();
        if (!this.surfaceInitialized) {
            DataCenter.getInstance().getInputState().display.start();
            this.surfaceInitialized = true;
        }
        EventBus.getInstance().post2(new PlainEvent());
    }

    /**
     * Setting the flag first keeps any later stop() call from restarting rendering until a new
     * surface is created.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLogger.writeLog(5, "PlayerView", "CB-> surfaceDestroyed()");
        DataCenter.getInstance().getHostData().setSurfaceDestroyed(true);
        stopRender();
    }
}
