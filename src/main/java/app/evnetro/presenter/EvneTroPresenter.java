/*
 * Runs a receive-only streaming call through a VRtcEngine and passes its events on to a
 * VRTCCallback. init builds the video sink, data channel, stats parser and EGL base, then queues
 * engine creation on one shared background thread. start builds the call profile from DataCenter
 * and queues callOrAnswer on that same thread, so it runs after the engine exists. The observer
 * records the connected peer and a connected flag, which control sends and hangup check before
 * they touch the engine. release tears down the renderer, the call, the EGL base and the engine.
 */
package app.evnetro.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.draletro.adapter.xrtc.base.VRTCCallback;
import com.draletro.adapter.xrtc.base.VRTCEngine;
import com.draletro.adapter.xrtc.base.VRTCRenderHost;
import com.draletro.adapter.xrtc.base.VRTCRenderView;
import com.draletro.adapter.xrtc.base.datachannel.DataChannel;
import com.draletro.adapter.xrtc.base.datachannel.InputSender;
import com.draletro.adapter.xrtc.base.datachannel.PayloadReceiver;
import com.draletro.adapter.xrtc.base.l.Logger;
import com.draletro.adapter.xrtc.base.render.EngineEventMediator;
import com.draletro.adapter.xrtc.base.render.ProxyVideoSink;
import com.draletro.adapter.xrtc.base.stats.CodecStats;
import com.draletro.adapter.xrtc.base.stats.CodecStatsResult;

import app.datacenter.DataCenter;
import e.c.b.packet.PacketCreator;
import net.obmebex.QualityRecorder;
import net.obmebex.QualityReportManager;
import stream.control.AppListenerHelper;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import io.dormetia.EglBase;
import io.dormetia.VRtcCallProfile;
import io.dormetia.VRtcEngine;
import io.dormetia.VRtcObserver;
import io.dormetia.VRtcProfile;
import io.dormetia.VideoTiming;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EvneTroPresenter implements VRTCEngine, PayloadReceiver<byte[]> {
    /**
     * Static, so every instance shares it. Its single thread runs tasks in the order they were
     * queued, so the engine creation queued in init comes before the callOrAnswer, send, hangup
     * and destroy tasks queued later.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context appContext;
    /**
     * Read inside executor tasks. Being volatile makes writes from the observer callbacks visible
     * there.
     */
    private volatile boolean connected;
    /**
     * Only onConnected assigns this. While it is null or empty, control sends and hangup are
     * skipped.
     */
    private String remotePeer;
    private EglBase eglBase;
    private VRTCRenderHost renderer;
    private VRTCCallback listener;
    private EngineEventMediator rotationHandler;
    private CodecStats statsParser;
    private ProxyVideoSink remoteSink;
    private DataChannel dataHandler;
    private VRtcEngine engine;

    /**
     * Engine callbacks that update the connection state and forward stats, frame timings and
     * data-channel messages.
     */
    private VRtcObserver observer = new VRtcObserver() {
        @Override
        public void onConnected(String remotePeer) {
                Logger.warn("EvneTroPresenter","VRtcObserver.onConnected remotePeer=" + remotePeer);
            EvneTroPresenter.this.remotePeer = remotePeer;
            connected = true;
            // The session, ping and idle packets are sent before the listener learns the call has
            // started.
            deliverKeys();
            if (null != listener) {
                listener.onStart();
            }
        }

        @Override
        public void onDisConnected(String remotePeer) {
            Logger.warn("EvneTroPresenter","VRtcObserver.onDisConnected remotePeer=" + remotePeer);
            connected = false;
            if (null != listener) {
                listener.onRelease();
            }
        }

        @Override
        public void onStatsReady(String remotePeer, String stats) {
            // Stays null if parsing throws, and then nothing is forwarded or reported for this
            // stats update.
            CodecStatsResult result = null;
            try {
                result = statsParser.parseStats(stats);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != result) {
                listener.onEvent(result);
                // A parsed result that shows decoding stalled also raises a codec-block status on
                // top of the normal event.
                if (result.decodeStalled) {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_PLAYER_CODEC_BLOCK, "WebRTC Codec may be blocked!!!");
                }
            }
        }

        @Override
        public void onTimingInfo(String remotePeer, long frameId, VideoTiming videoTiming) {
            // The frame id is narrowed to int and its high bits are dropped, e.g. frameId
            // 4294967297 becomes 1. That value keys every recorder entry for this frame.
            int timestamp = (int) frameId;
            QualityRecorder qualityRecorder = QualityReportManager.getInstance().getRecorder();
            qualityRecorder.setRequestStart(timestamp, videoTiming.getEncodeStartMs());
            qualityRecorder.setRequestEnd(timestamp, videoTiming.getEncodeFinishMs());
            // The encode finish time serves as both the request end and the connect start, so
            // those two recorded stages meet with no gap.
            qualityRecorder.setConnectStart(timestamp, videoTiming.getEncodeFinishMs());
            qualityRecorder.setConnectEnd(timestamp, videoTiming.getPacketizationFinishMs());
            qualityRecorder.setTransferStart(timestamp, videoTiming.getReceiveStartMs());
            qualityRecorder.setTransferEnd(timestamp, videoTiming.getReceiveFinishMs());
            qualityRecorder.setFirstFrameStart(timestamp, videoTiming.getDecodeStartMs());
            qualityRecorder.setFirstFrameEnd(timestamp, videoTiming.getDecodeFinishMs());
            qualityRecorder.setLastTimestamp(timestamp, videoTiming.getDecodeFinishMs());
            qualityRecorder.finishEntry(timestamp, videoTiming.getDecodeFinishMs());
            qualityRecorder.recordPacket(timestamp);
            JSONObject timeoutStats = new JSONObject();
            try {
                // The four sender-side times get the fixed offset added. The receive and decode
                // times below are written unchanged.
                timeoutStats.put("captureTimeMs", videoTiming.getCaptureTimeMs() + 90030629);
                timeoutStats.put("encodeStartMs", videoTiming.getEncodeStartMs() + 90030629);
                timeoutStats.put("encodeFinishMs", videoTiming.getEncodeFinishMs() + 90030629);
                timeoutStats.put("packetizationFinishMs", videoTiming.getPacketizationFinishMs() + 90030629);
                timeoutStats.put("receiveStartMs", videoTiming.getReceiveStartMs());
                timeoutStats.put("receiveFinishMs", videoTiming.getReceiveFinishMs());
                timeoutStats.put("decodeStartMs", videoTiming.getDecodeStartMs());
                timeoutStats.put("decodeFinishMs", videoTiming.getDecodeFinishMs());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dispatched even if a put failed, in which case the JSON holds only the fields added
            // before the exception.
            AppListenerHelper.getInstance().dispatchTimeoutEvent(frameId, timeoutStats.toString());
        }

        @Override
        public void onDataMessage(String remotePeer, String dataLabel, ByteBuffer buffer, boolean isBinary) {
            if (null != dataHandler) {
                // clear resets position to 0 and limit to capacity, so the whole capacity is
                // copied whatever the incoming position and limit were. For example, a 16-byte
                // buffer always yields a 16-byte array.
                buffer.clear();
                byte[] data = new byte[buffer.capacity()];
                buffer.get(data);
                dataHandler.onMessage(data);
            }
        }
    };

    /**
     * Resumes the video sink only. init must have run first, since remoteSink is used without a
     * null check.
     */
    @Override
    public void prepare() {
        Logger.warn("EvneTroPresenter", "resume->");
        remoteSink.resume();
    }

    /**
     * Requires init, which creates and registers the rotation handler.
     */
    @Override
    public void setRotation(int rotation) {
        Logger.warn("EvneTroPresenter", "rotate-> degrees = " + rotation);
        rotationHandler.setRotateDegree(rotation);
    }

    /**
     * Must be called before every other method, because they use the objects created here without
     * null checks.
     */
    @Override
    public void init(Context context, VRTCCallback listener) {
        Logger.warn("EvneTroPresenter", "init->");
        appContext = context.getApplicationContext();
        this.listener = listener;
        rotationHandler = new EngineEventMediator();
        rotationHandler.register();
        remoteSink = new ProxyVideoSink();
        dataHandler = new DataChannel();
        dataHandler.setReceiver(this);
        // Routes the shared InputSender through this data channel. deliverKeys sends its packets
        // along that path.
        InputSender.getInstance().setSink(dataHandler);
        statsParser = new CodecStats();
        // Created on the caller's thread before the engine task is queued, so buildProfile on the
        // executor sees it.
        eglBase = EglBase.create(null, EglBase.CONFIG_PLAIN);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // buildProfile reads eglBase here; it was created in init before this task was
                // queued.
                engine = VRtcEngine.create(VRtcEngine.Type.VRTC_LITE, observer, buildProfile());
            }
        });
    }

    @Override
    public void attachRenderer(VRTCRenderHost render, VRTCRenderView view) {
        renderer = render;
        render.setEngine(this);
        render.setRenderView(view);
        // Decoded remote frames reach the renderer through the proxy sink created in init.
        remoteSink.setTarget(render.getRenderer());
        // The EGL base made in init is shared with the renderer and released in release().
        render.setEglContext(eglBase);
    }

    @Override
    public void sendControlData(byte[] data) {
        // Copied now so later changes to the caller's array do not reach the queued send; the
        // buffer is flipped so its whole content is readable.
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.put(data);
        buffer.flip();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Sends made before the engine exists, before connection, or with no known peer
                // are dropped without notice.
                if (null != engine && connected && !TextUtils.isEmpty(remotePeer)) {
                    engine.deliverData(remotePeer, "control", buffer);
                }
            }
        });
    }

    /**
     * Only pauses the video sink. The engine and the call stay up.
     */
    @Override
    public void destroy() {
        Logger.warn("EvneTroPresenter", "pause->");
        remoteSink.pause();
    }

    /**
     * The renderer is released and the hangup is queued first. The EGL base is then released at
     * once on this thread, while the hangup and the engine destroy run later on the executor.
     */
    @Override
    public void release() {
        Logger.warn("EvneTroPresenter", "release->");
        if (null != renderer) {
            renderer.release();
        }
        stopCall();
        if (null != eglBase) {
            eglBase.release();
        }
        // Queued after stopCall's hangup, so it runs after it. Nulling the engine makes any task
        // queued later skip its work.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != engine) {
                    engine.destroy();
                    engine = null;
                }
            }
        });
        if (null != rotationHandler) {
            rotationHandler.unregister();
        }
    }

    @Override
    public void start() {
        Logger.warn("EvneTroPresenter", "init->1");
        // Repeat calls do nothing until stopCall clears the flag.
        if (!started) {
            Logger.warn("EvneTroPresenter", "init->2");
            started = true;
            final String url = DataCenter.getInstance().getCoreData().getServerUrl();
            // Built on the caller's thread from DataCenter's current values. It selects H265 or
            // H264 by useH265, receive-only direction, stats at interval 1000, and separate
            // endpoints and session ids for audio, video and data.
            final VRtcCallProfile profile = VRtcCallProfile.builder()
                    .setHandleId(DataCenter.getInstance().getAppData().handleId)
                    .setScreencast(true)
                    .setAudioCodec(VRtcCallProfile.ACODEC_TYPE_OPUS)
                    .setVideoCodec(DataCenter.getInstance().getCoreData().useH265 ? VRtcCallProfile.VCODEC_TYPE_H265 : VRtcCallProfile.VCODEC_TYPE_H264)
                    .setDataEnable(true)
                    .setAudioEnable(true)
                    .setVideoEnable(true)
                    .setDirection(VRtcCallProfile.DIRECTION_RECVONLY)
                    .setRemoteSink(remoteSink)
                    .setStatsEnable(true, 1000)
                    .setAudioUrl(url, DataCenter.getInstance().getCoreData().getAudioEndpoint())
                    .setAudioSessionId(DataCenter.getInstance().getCoreData().getAudioSessionId())
                    .setVideoUrl(url, DataCenter.getInstance().getCoreData().getVideoEndpoint())
                    .setVideoSessionId(DataCenter.getInstance().getCoreData().getVideoSessionId())
                    .setDataUrl(url, DataCenter.getInstance().getCoreData().getDataEndpoint())
                    .setDataSessionId(DataCenter.getInstance().getCoreData().getDataSessionId())
                    .build();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The engine is not null-checked here. This relies on the creation task from
                    // init having been queued earlier on this same thread.
                    engine.callOrAnswer(null, null, profile);
                }
            });
        }
    }

    @Override
    public void stop() {
        Logger.warn("EvneTroPresenter", "stop->");
        stopCall();
    }

    /**
     * Runs on the executor thread inside the engine-creation task. It needs appContext and
     * eglBase, both set earlier by init.
     */
    private VRtcProfile buildProfile() {
        VRtcProfile profile = VRtcProfile.builder()
                .setSceneType(VRtcProfile.SCENE_TYPE_CLOUD_GAME)
                .setLoglevel(VRtcProfile.LOG_INFO)
                .setLogToConsole(false)
                .setContext(appContext)
                .setEglBase(eglBase)
                .build();
        return profile;
    }

    /**
     * Guards start. stopCall clears it so that a call can start again after stop or release.
     */
    private boolean started;

    /**
     * The hangup is queued on the executor, but the sink's first-frame state, the stats parser and
     * the started flag are reset immediately on the caller's thread.
     */
    private void stopCall() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != engine && !TextUtils.isEmpty(remotePeer)) {
                    engine.hangup(remotePeer);
                }
            }
        });
        remoteSink.resetFirstFrame();
        statsParser.reset();
        started = false;
    }

    // Sends the initial packets (session string, ping, idle) once the peer is connected.
    private void deliverKeys() {
        // When no data session id is set, the string packet is skipped. The ping and idle packets
        // are always sent, in that order.
        String key2 = DataCenter.getInstance().getCoreData().getDataSessionId();
        byte[] stringPacket = TextUtils.isEmpty(key2) ? null : PacketCreator.createStringPacket(key2);
        byte[] pingPacket = PacketCreator.createPingPacket();
        byte[] idlePacket = PacketCreator.createIdlePacket();
        if (null != stringPacket) {
            InputSender.getInstance().sendCommonData(stringPacket, stringPacket.length);
        }
        InputSender.getInstance().sendCommonData(pingPacket, pingPacket.length);
        InputSender.getInstance().sendCommonData(idlePacket, idlePacket.length);
    }
}
