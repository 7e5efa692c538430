/*
 * Creates the protocol-specific player view, render view and stream connection, choosing by the
 * protocol number in StreamConfig: 1 and 3 use the VRTC classes and 2 uses the plain player and
 * stream views. The connection is cached in a static field and is only built between init and
 * release. release drops the cached instance and stops new ones being built until init runs again.
 * Each creation step writes a log line and reports a status code.
 */
package app.stream.api;

import android.content.Context;

import app.debug.log.AppLogger;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;
import app.player.PlayerView;
import app.stream.moon.MoonConnection;
import app.stream.xrtc.full.FullXrtcConnection;
import app.evnetro.presenter.EvneTroSessionFactory;
import com.draletro.adapter.xrtc.base.VRTCPlayerView;
import com.draletro.adapter.xrtc.base.VRTCRenderView;
import com.draletro.play.ui.StreamView;

public class StreamFactory {

    /**
     * Cached instance shared by createConnection and getConnection; it is null before the first
     * creation after init and after release.
     */
    private static volatile StreamConnection connection = null;
    /**
     * Set by init and cleared by release; while it is false createConnection builds nothing.
     */
    private static volatile boolean initialized = false;

    /**
     * Builds a new player on every call, unlike the cached connection.
     */
    public static StreamPlayer createPlayerView() {
        int protocol = StreamConfig.getStreamProtocol();
        switch (protocol) {
            case 1 :
            case 3 :
                AppLogger.writeLog(9, "StreamFactory", "createVRTCPlayerView");
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_CONNECTION_CREATE_PLAYER_VIEW, "createVRTCPlayerView");
                return new VRTCPlayerView();
            case 2 :
                AppLogger.writeLog(9, "StreamFactory", "createPlayerView");
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_CONNECTION_CREATE_PLAYER_VIEW, "createPlayerView");
                return new PlayerView();
        }
        throw new IllegalArgumentException("createPlayerView Stream Protocol is wrong.");
    }

    public static RenderHost createStreamView(Context context) {
        switch (StreamConfig.getStreamProtocol()) {
            case 1 :
            case 3 :
                AppLogger.writeLog(9, "StreamFactory", "VRTCRenderView");
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_CONNECTION_CREATE_RENDER_VIEW, "VRTCRenderView");
                return new VRTCRenderView(context);
            case 2 :
                AppLogger.writeLog(9, "StreamFactory", "createStreamView");
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_CONNECTION_CREATE_RENDER_VIEW, "createStreamView");
                return new StreamView(context);
            default :
                throw new IllegalArgumentException("createStreamView Stream Protocol is wrong.");
        }
    }

    /**
     * Builds an instance only when init has run and none is cached, so later calls return the same
     * object even if the protocol has changed since. It returns null whenever init has not run,
     * because release clears the cache together with the flag. Example: after init, protocol 2
     * creates a MoonConnection and every later call returns it.
     */
    public static StreamConnection createConnection() {
        if (initialized && connection == null) {
            switch (StreamConfig.getStreamProtocol()) {
                case 1 :
                    AppLogger.writeLog(9, "StreamFactory", "createVRTCFullConnection");
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createVRTCFullConnection");
                    connection = new FullXrtcConnection();
                    break;
                case 2 :
                    AppLogger.writeLog(9, "StreamFactory", "createMoonConnection");
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createMoonConnection");
                    connection = new MoonConnection();
                    break;
                case 3 :
                    AppLogger.writeLog(9, "StreamFactory", "createEvneTroConnection");
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createEvneTroConnection");
                    connection = new EvneTroSessionFactory();
                    break;
                default :
                    throw new IllegalArgumentException("createStreamConnection Stream Protocol is wrong.");
            }
        }
        return connection;
    }

    /**
     * Returns the cached instance without creating one, so it stays null until createConnection
     * runs after init.
     */
    public static StreamConnection getConnection() {
        return connection;
    }

    public static void init() {
        AppLogger.writeLog(9, "StreamFactory", "StreamFactory init");
        ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_CONNECTION_INIT, "StreamFactory init");
        initialized = true;
    }

    /**
     * Only drops the cached reference and clears the flag; no stop or cleanup method is called on
     * the connection here.
     */
    public static void release() {
        AppLogger.writeLog(9, "StreamFactory", "Release StreamConnection");
        ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_CONNECTION_UNINIT, "Release StreamConnection");
        connection = null;
        initialized = false;
    }
}
