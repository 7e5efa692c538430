/*
 * Opens a control-only native connection through MoonBridge static calls and ignores almost every
 * media callback. Only seekTo, which queues a disconnect, and pause, which arms an ACK timer that
 * reconnects, take any action. It uses the same single-worker request pattern as LsNetwork, with
 * its own static lock, thread and state but LsNetwork's enum types. The connect result comes from
 * the return value of startConnection, not from setSpeed, and is reported as a success or failure
 * code on the main thread; no started flag gates a connect.
 */
package app.stream.network;

import android.os.Handler;
import android.os.Looper;

import com.limelight.lightstream.jni.MoonBridge;

import app.callback.MediaSink;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutManager;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.nio.ByteBuffer;

public class ScanCodeControlNetwork implements MediaSink {

    @Override
    public void flush() {

    }

    @Override
    public void setMode(int i) {

    }

    @Override
    public void setColor(short s, short s1, short s2) { //直接忽略

    }

    @Override
    public void setRect(int i, int i1, int i2, int i3) {

    }

    @Override
    public void writeData(byte[] bytes, int i) { //忽略

    }

    @Override
    public void seekTo(long l) { //连接中断
        AppLogger.writeLog(9, "ScanCodeControlNetwork", "connectionTerminated:");
        requestDisconnect();
    }

    @Override
    public void pause() { //超时重连
        startAckTimeout();
    }

    @Override
    public void setVolume(int i) { //忽略

    }

    @Override
    public void setTitle(String s) {

    }

    @Override
    public void setMarker(String s, long l) { //忽略

    }

    @Override
    public void setDataSource(String s) { //忽略

    }

    @Override
    public void prepare() { //忽略

    }

    /**
     * Left empty because this class reads the connect result from the return value of
     * startConnection.
     */
    @Override
    public void setSpeed(int i) { //c连接结果回调

    }

    /**
     * These statics are separate from LsNetwork's, so this worker and the LsNetwork worker can run
     * at the same time.
     */
    private static Object lock = new Object();
    private static Thread moonlightThread = null;
    private static LsNetwork.MoonlightState moonlightState = LsNetwork.MoonlightState.IDLE;
    private static LsNetwork.PendingOp pendingOp = LsNetwork.PendingOp.NONE;

    /**
     * A newer request replaces an unread one, and a live worker picks it up; otherwise a new
     * thread starts.
     */
    void startMoonlightOp(LsNetwork.PendingOp pop) {
        synchronized (lock) {
            AppLogger.writeLog(9, "ScanCodeControlNetwork", "startMoonlightOp:" + pop + ",cur state:" + moonlightState);

            pendingOp = pop;
            if (moonlightThread != null && moonlightThread.isAlive()) {
                return;
            }

            moonlightThread = new Thread("moonlight op " + System.currentTimeMillis()) {
                @Override
                public void run() {
                    try {
                        while (true) {
                            LsNetwork.PendingOp op;
                            synchronized (lock) {
                                op = pendingOp;
                                pendingOp = LsNetwork.PendingOp.NONE;
                                if (op == LsNetwork.PendingOp.NONE) {
                                    moonlightThread = null;
                                    AppLogger.writeLog(5, "ScanCodeControlNetwork", "do connect over, cur state:" + moonlightState);
                                    return;
                                }
                            }

                            AppLogger.writeLog(9, "ScanCodeControlNetwork", "start do moonlight op:" + op + ",cur state:" + moonlightState);

                            // Every request tears down a CONNECTED link first, so requestConnect
                            // on a live link reconnects.
                            if (moonlightState == LsNetwork.MoonlightState.CONNECTED) {
                                AppLogger.writeLog(9, "ScanCodeControlNetwork", "do disconnect");
                                MoonBridge.interruptConnection();
                                MoonBridge.stopConnection();
                                MoonBridge.cleanupBridge();
                                //更新状态机
                                moonlightState = LsNetwork.MoonlightState.DISCONNECTED;
                            }
                            if (op == LsNetwork.PendingOp.CONNECT) {
                                AppLogger.writeLog(9, "ScanCodeControlNetwork", "do connect");
                                // Only the first 4 bytes are set from ssrc; the remaining 12 stay
                                // zero.
                                ByteBuffer ssrcBuffer = ByteBuffer.allocate(16);
                                ssrcBuffer.putInt(DataCenter.getInstance().getStreamData().ssrc);
                                MoonBridge.setupBridge(ScanCodeControlNetwork.this);
                                // Fixed literal values stand where LsNetwork reads the media
                                // config, the enhanced-mode flag selects 256 or 1 for one
                                // argument, and the last argument is 0 where LsNetwork passes 1.
                                int ret = MoonBridge.startConnection(DataCenter.getInstance().getCoreData().getHostAddress(), DataCenter.getInstance().getCoreData().getHostPort(),
                                        DataCenter.getInstance().getStreamData().streamWidth, DataCenter.getInstance().getStreamData().streamHeight,
                                        DataCenter.getInstance().getStreamData().frameRate, DataCenter.getInstance().getStreamData().bitrate, DataCenter
                                                .getInstance().getStreamData().packetSize, DataCenter.getInstance().getStreamData().videoCodec.ordinal(),
                                        1024, 1, 1, DataCenter.getInstance().getCoreData().enhancedMode, false, 75, 1, DataCenter
                                                .getInstance().getStreamData().aesKey.getEncoded(), ssrcBuffer.array(), DataCenter.getInstance().getStreamData().videoCapabilities, 1, DataCenter
                                                .getInstance().getStreamData().getDecoderFlags(), DataCenter.getInstance().getHostData().hostMode, DataCenter
                                                .getInstance().getCoreData().enhancedMode ? 256 : 1, 0, DataCenter.getInstance().getCoreData().getConnectOption(), DataCenter
                                                .getInstance().getCoreData().getConnectExtra(), DataCenter.getInstance().getCoreData().getConnectMode(), 0);
                                // The native state is set on the worker, so the next request can
                                // tear down this link; a non-zero result leaves the state as it
                                // was.
                                if (ret == 0) {
                                    moonlightState = LsNetwork.MoonlightState.CONNECTED;
                                }
                                // ret is assigned only once, which lets the posted Runnable read
                                // it when reporting the result on the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ret != 0) {
                                            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_FREE_DISABLE_CONTROL_REMOTE_FAILED);
                                        }else{
                                            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_FREE_DISABLE_CONTROL_REMOTE_SUCCESS);
                                        }
                                    }
                                });
                            }
                            AppLogger.writeLog(9, "ScanCodeControlNetwork", "end do moonlight op:" + op + ",cur state:" + moonlightState);
                        }
                    } catch (Exception e) {
                        AppLogger.writeLog(5, "ScanCodeControlNetwork", "connect thread exception:" + e.toString());
                        moonlightThread = null;
                    }
                }
            };
            moonlightThread.start();
        }
    }

    public void requestConnect() {
        startMoonlightOp(LsNetwork.PendingOp.CONNECT);
    }

    public void requestDisconnect() {
        startMoonlightOp(LsNetwork.PendingOp.DISCONNECT);
    }

    /**
     * After 20000 ms requestConnect runs, which tears down a CONNECTED link before connecting
     * again.
     */
    public void startAckTimeout() { //ACK超时后重连
        TimeoutManager.getInstance().addTimer("ACK", 20000L, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long time) {
                AppLogger.writeLog(9, "ScanCodeControlNetwork", "ack timeout");
                requestConnect();
            }
        });
    }
}
