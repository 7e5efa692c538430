/*
 * Runs one receive-only streaming session by tying a signaling client to a peer-connection engine,
 * a video sink and a data channel. start() opens signaling; a remote offer builds a call profile
 * and answers through the engine, and the engine's observer sends the local answer and ICE
 * candidates back over signaling. Every engine call is queued on one static single-thread
 * executor, so calls run in submission order and engine creation in init() comes before any later
 * call. The shared connected and remotePeer fields gate outgoing control data. init() must run
 * before attachRenderer(), start() or release(), because those use objects that init() creates.
 */
package app.stream.xrtc.full;

import android.content.Context;
import android.text.TextUtils;

import com.draletro.adapter.xrtc.base.VRTCCallback;
import com.draletro.adapter.xrtc.base.VRTCEngine;
import com.draletro.adapter.xrtc.base.VRTCRenderHost;
import com.draletro.adapter.xrtc.base.VRTCRenderView;
import com.draletro.adapter.xrtc.base.datachannel.DataChannel;
import com.draletro.adapter.xrtc.base.datachannel.InputSender;
import com.draletro.adapter.xrtc.base.datachannel.PayloadReceiver;
import com.draletro.adapter.xrtc.base.l.DecoderInfoHelper;
import com.draletro.adapter.xrtc.base.l.Logger;
import com.draletro.adapter.xrtc.base.render.ProxyVideoSink;
import com.draletro.adapter.xrtc.base.signal.SignalClient;
import com.draletro.adapter.xrtc.base.signal.SignalListener;
import com.draletro.adapter.xrtc.base.stats.CodecStats;
import com.draletro.adapter.xrtc.base.stats.CodecStatsResult;
import com.draletro.play.api.Orientation;

import stream.control.AppListenerHelper;
import app.datacenter.DataCenter;
import app.event.DataEvent;
import app.event.EventBus;
import e.c.b.packet.PacketCreator;
import net.obmebex.QualityRecorder;
import net.obmebex.QualityReportManager;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;
import app.core.platform.hardware.audio.AudioStatusManager;
import app.video.stats.CatonMonitor;
import app.stream.api.StreamConfig;

import io.dormetia.EglBase;
import io.dormetia.VRtcCallProfile;
import io.dormetia.VRtcEngine;
import io.dormetia.VRtcObserver;
import io.dormetia.VRtcProfile;
import io.dormetia.VideoTiming;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives a full VRTC streaming session: signaling, peer connection, data channel and rendering.
 */
public class VRTCFullPresenter implements VRTCEngine, PayloadReceiver<byte[]>, SignalListener {
    private static final String TAG = "VRTCFullPresenter";

    private Context context;

    private EglBase eglBase;
    private SignalClient signaling;
    private VRTCCallback listener;
    private VRTCRenderHost renderer;
    private ProxyVideoSink videoSink;
    private CodecStats statsParser;
    /**
     * Set while decode stalls are being reported, so a run of stalled stats sends one error report
     * rather than one per stats callback.
     */
    private boolean codecBlocked;

    private DataChannel dataReceiver;
    /**
     * Volatile because executor tasks read it while observer callbacks, signaling errors and
     * DataEvent delivery write it.
     */
    private volatile boolean connected;
    /**
     * Keeps start() from reconnecting signaling until tearDown() clears it.
     */
    private boolean started;
    private com.draletro.adapter.xrtc.base.render.EngineEventMediator videoRotator;

    private VRtcEngine engine;
    /**
     * Set by onOffer() from the offer and by onConnected(); hangup and deliverData read it when
     * their queued task runs, not when it is queued.
     */
    private String remotePeer;

    /**
     * Static, so all instances share it; one thread keeps engine creation, calls and destruction
     * strictly ordered.
     */
    private static final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    private VRtcObserver observer = new VRtcObserver() {
        @Override
        public void onConnected(String peerId) {
            Logger.warn(TAG, "VRtcObserver.onConnected remotePeer=" + peerId);
            // Marking the session connected here lets sendControlData() deliver data from now on.
            remotePeer = peerId;
            connected = true;
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onDisConnected(String peerId) {
            Logger.warn(TAG, "VRtcObserver.onDisConnected remotePeer=" + peerId);
            // Clearing the flag makes queued control data drop silently, and lets a later
            // signaling error release the session again.
            connected = false;
            if (listener != null) {
                listener.onRelease();
            }
        }

        @Override
        public void onStatsReady(String remotePeer, String statsJson) {
            CodecStatsResult stats = null;
            try {
                stats = statsParser != null ? statsParser.parseStats(statsJson) : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (stats != null) {
                // Every parsed result is forwarded, stalled or not; only a JSON failure or a
                // missing parser skips this.
                listener.onEvent(stats);
                if (stats.decodeStalled) {
                    Logger.debug(TAG, statsParser.describe());
                    // Example: stalled, stalled, healthy, stalled sends two reports, because the
                    // healthy result clears the flag.
                    if (!codecBlocked) {
                        ErrorReporter.getInstance().report(StreamStatusCode.CODE_PLAYER_CODEC_BLOCK,
                                "WebRTC Codec may be blocked!!!");
                        codecBlocked = true;
                    }
                } else {
                    codecBlocked = false;
                }
            }
        }

        @Override
        public void onDataOpened(String peerId, String label) {
            Logger.warn(TAG, "onDataOpened:" + peerId + " lable:" + label);
            // Only opening the "control" channel sends the start-up packets; other labels are just
            // logged.
            if (label.equals("control")) {
                sendEncryptionKeys();
            }
        }

        @Override
        public void onDataClosed(String peerId, String label) {
        }

        @Override
        public void onDataMessage(String peerId, String label, ByteBuffer buffer, boolean isBinary) {
            if (dataReceiver != null) {
                // clear() sets position to 0 and limit to capacity, so the copy below takes the
                // buffer's whole capacity from its start, whatever its position was before.
                buffer.clear();
                byte[] data = new byte[buffer.capacity()];
                buffer.get(data);
                dataReceiver.onMessage(data);
            }
        }

        @Override
        public void onIceCandidate(String peerId, String sdpMid, int sdpMLineIndex, String sdp) {
            Logger.warn(TAG, "VRtcObserver.onIceCandidate remotePeer=" + peerId
                    + ", sdpMid=" + sdpMid + ", sdpMLineIndex=" + sdpMLineIndex);
            if (signaling != null) {
                // Each local candidate is relayed to the remote side over signaling as the engine
                // finds it.
                signaling.sendIceCandidate(peerId, sdpMid, sdpMLineIndex, sdp);
            }
        }

        @Override
        public void onLocalDescription(String peerId, String type, String sdp) {
            logRtpMapLines(sdp);

            Logger.warn(TAG, "VRtcObserver.onLocalDescription remotePeer=" + peerId
                    + ", type=" + type);
            Logger.logLong(TAG, "sdpInfo:" + sdp);

            if (signaling != null) {
                // The local description is sent as the answer to the offer passed to
                // callOrAnswer() in onOffer().
                signaling.sendAnswer(peerId, sdp, type);
            }
        }

        @Override
        public void onTimingInfo(String remotePeer,
                                 long pictureId,
                                 VideoTiming timingInfo) {
            // The recorder is keyed by the id cast to int, so ids above the int range wrap around.
            int pictureID = (int) pictureId;
            QualityRecorder recorder = QualityReportManager.getInstance().getRecorder();
            // Stages map as: request spans encode start to finish, connect spans encode finish to
            // packetization finish, transfer spans receive start to finish, first frame spans
            // decode start to finish.
            recorder.setRequestStart(pictureID, timingInfo.getEncodeStartMs());
            recorder.setRequestEnd(pictureID, timingInfo.getEncodeFinishMs());
            recorder.setConnectStart(pictureID, timingInfo.getEncodeFinishMs());
            recorder.setConnectEnd(pictureID, timingInfo.getPacketizationFinishMs());
            recorder.setTransferStart(pictureID, timingInfo.getReceiveStartMs());
            recorder.setTransferEnd(pictureID, timingInfo.getReceiveFinishMs());
            recorder.setFirstFrameStart(pictureID, timingInfo.getDecodeStartMs());
            recorder.setFirstFrameEnd(pictureID, timingInfo.getDecodeFinishMs());
            recorder.setLastTimestamp(pictureID, timingInfo.getDecodeFinishMs());
            recorder.finishEntry(pictureID, timingInfo.getDecodeFinishMs());
            recorder.recordPacket(pictureID);

            JSONObject jsonObject = new JSONObject();
            // Out-of-order receive times are only logged; the entry above is still recorded and
            // the event below still sent.
            if (timingInfo.getReceiveStartMs() < timingInfo.getPacketizationFinishMs()
                    || timingInfo.getReceiveFinishMs() < timingInfo.getReceiveStartMs()
                    || timingInfo.getReceiveFinishMs() < timingInfo.getPacketizationFinishMs()
            ) {
                Logger.info(TAG, "  error timingInfo pictureId:" + pictureId
                        + " timing:" + timingInfo.toString());
            }

            try {
                jsonObject.put("captureTimeMs",
                        timingInfo.getCaptureTimeMs() + 0L);
                jsonObject.put("encodeStartMs",
                        timingInfo.getEncodeStartMs() + 0L);
                jsonObject.put("encodeFinishMs",
                        timingInfo.getEncodeFinishMs() + 0L);
                jsonObject.put("packetizationFinishMs",
                        timingInfo.getPacketizationFinishMs() + 0L);
                jsonObject.put("receiveStartMs",
                        timingInfo.getReceiveStartMs());
                jsonObject.put("receiveFinishMs",
                        timingInfo.getReceiveFinishMs());
                jsonObject.put("decodeStartMs",
                        timingInfo.getDecodeStartMs());
                jsonObject.put("decodeFinishMs",
                        timingInfo.getDecodeFinishMs());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sends the full timing set as JSON, keyed by the original long id, to registered app
            // listeners.
            AppListenerHelper.getInstance().dispatchTimeoutEvent(pictureId,
                    jsonObject.toString());

            CatonMonitor.getInstance().recordTimestamp(pictureId);
        }
    };

    /**
     * Logs the "a=rtpmap" lines of the given SDP.
     */
    private void logRtpMapLines(String sdpDesc) {
        StringBuilder builder = new StringBuilder();
        // Each pass copies one "a=rtpmap" line up to its newline, or to the end of the SDP when
        // no newline follows, then continues from that point.
        while (sdpDesc.contains("a=rtpmap")) {
            // Cuts the SDP so it starts at the next rtpmap attribute; the loop ends when none
            // remains.
            String result = sdpDesc.substring(sdpDesc.indexOf("a=rtpmap"));
            int end = result.indexOf("\n");
            if (end < 0) {
                end = result.length();
            }
            // Lines are joined with no separator, because the newline stays in the rest of the
            // SDP; a CRLF line keeps its "\r".
            builder.append(result.substring(0, end));
            sdpDesc = result.substring(end);
        }
        Logger.warn(TAG, builder.toString());
    }


    private void tearDown() {
        // Needs init() to have run, since signaling and statsParser are created there.
        signaling.disconnect();
        // Hangup is queued rather than run directly, so it runs after any engine call already
        // pending and before the destroy task that release() queues next.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (engine != null && !TextUtils.isEmpty(remotePeer)) {
                    engine.hangup(remotePeer);
                }
            }
        });
        if (videoSink != null) {
            videoSink.resetFirstFrame();
        }
        statsParser.reset();
        // Clearing the flag lets a later start() reconnect signaling.
        started = false;
    }

    /**
     * Sends up to three packets through InputSender: a string packet with the core tid, only when
     * the tid is non-empty, then a ping packet and an idle packet, in that order.
     */
    private void sendEncryptionKeys() {
        String tid = DataCenter.getInstance().getCoreData().getTid();
        byte[] packetTid = TextUtils.isEmpty(tid) ? null : PacketCreator.createStringPacket(tid);
        byte[] packetPing = PacketCreator.createPingPacket();
        byte[] packetHeart = PacketCreator.createIdlePacket();

        if (packetTid != null) {
            InputSender.getInstance().sendCommonData(packetTid, packetTid.length);
        }

        InputSender.getInstance().sendCommonData(packetPing, packetPing.length);
        InputSender.getInstance().sendCommonData(packetHeart, packetHeart.length);
    }

    private VRtcProfile buildProfile() {
        // Logging is verbose and goes to the console only in low-latency mode; otherwise only
        // errors are logged.
        return VRtcProfile.builder()
                .setSceneType(VRtcProfile.SCENE_TYPE_CLOUD_GAME)
                .setLoglevel(StreamConfig.isLowLatency() ? VRtcProfile.LOG_VERBOSE
                        : VRtcProfile.LOG_ERROR)
                .setLogToConsole(StreamConfig.isLowLatency())
                .setContext(context)
                .setEglBase(eglBase)
                .build();
    }

    /**
     * Builds a wss URI from the stored signal host and port, with no path, query or fragment; it
     * returns null when the parts do not form a valid URI.
     */
    private URI buildSignalingUri() {
        URI uri = null;
        try {
            uri = new URI("wss", null,
                    DataCenter.getInstance().getCoreData().getSignalHost(),
                    DataCenter.getInstance().getCoreData().getSignalPort(),
                    null,
                    null,
                    null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    private static boolean isLandscape() {
        return DataCenter.getInstance().getStreamData().orientation == Orientation.LANDSCAPE;
    }

    @Override
    public void prepare() {
        Logger.warn(TAG, "resume->");
        // Resumes video output on the proxy sink; requires init() to have created it.
        videoSink.resume();
    }

    @Override
    public void setRotation(int degree) {
        Logger.warn(TAG, "rotate-> degrees = " + degree);
        // Forwards the angle to the rotator; init() sets the starting value.
        videoRotator.setRotateDegree(degree);
    }

    @Override
    public void init(Context context, VRTCCallback listener) {
        Logger.warn(TAG, "init->");
        Logger.log(TAG, "Read all decoder: " + DecoderInfoHelper.describeDecoders());
        // The application context is kept so the session does not hold an activity alive.
        this.context = context.getApplicationContext();
        this.listener = listener;
        EventBus.getInstance().register(DataEvent.class, this);
        videoRotator = new com.draletro.adapter.xrtc.base.render.EngineEventMediator();
        videoRotator.register();
        // The EGL base is created before the profile that uses it, and it is later handed to the
        // renderer in attachRenderer().
        eglBase = EglBase.create(null, EglBase.CONFIG_PLAIN);
        // Starts at 0 degrees for landscape streams and 90 for any other orientation.
        videoRotator.setRotateDegree(isLandscape() ? 0 : 90);
        signaling = new SignalClient(this);
        videoSink = new ProxyVideoSink();

        dataReceiver = new DataChannel();
        dataReceiver.setReceiver(this);
        // Routes InputSender output into this data channel; incoming channel bytes reach this
        // object through setReceiver().
        InputSender.getInstance().setSink(dataReceiver);

        statsParser = new CodecStats();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Created off the caller's thread; any engine task queued afterwards runs after
                // this one, and every task checks for a null engine.
                engine = VRtcEngine.create(VRtcEngine.Type.VRTC_SDK, observer, buildProfile());
            }
        });

        // A disabled audio state mutes playout and an enabled one unmutes it; changes before the
        // engine exists are ignored.
        AudioStatusManager.getInstance().setListener(enable -> executor.execute(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setPlayoutMute(!enable);
                }
            }
        }));
    }

    @Override
    public void attachRenderer(VRTCRenderHost renderHost, VRTCRenderView renderView) {
        Logger.warn(TAG, "setRender->");
        renderer = renderHost;
        renderer.setEngine(this);
        renderer.setRenderView(renderView);
        // The sink draws into the host's renderer, so frames reach the view only after this call.
        videoSink.setTarget(renderer.getRenderer());
        renderer.setEglContext(eglBase);
    }

    @Override
    public void onError(String error) {
        Logger.warn(TAG, "SignalingEvents.onChannelError: " + error);
        // Once connected, disconnects come through onDisConnected(), so a signaling error only
        // releases the session while it is still connecting.
        if (!connected) {
            listener.onRelease();
        }
    }

    @Override
    public void onIceCandidate(String remotePeer, String sdpMid, int sdpMLineIndex, String sdp) {
        Logger.warn(TAG, "onRemoteIceCandidate remotePeer=" + remotePeer
                + ", sdpMid=" + sdpMid + ", candidateSdp=" + sdp);

        // A candidate with an empty peer, mid or SDP is logged and dropped.
        if (!TextUtils.isEmpty(remotePeer)
                && !TextUtils.isEmpty(sdpMid)
                && !TextUtils.isEmpty(sdp)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (engine != null) {
                        engine.addIceCandidate(remotePeer, sdpMid, sdpMLineIndex, sdp);
                    }
                }
            });
        }
    }

    @Override
    public void onOffer(final String remotePeer, final String sdpInfo, final String type) {
        Logger.warn(TAG, "onRemoteDescription remotePeer=" + remotePeer
                + ", type=" + type);
        // Stored before validation, so an offer later rejected for empty fields still replaces the
        // peer used for hangup and data.
        this.remotePeer = remotePeer;
        final VRtcCallProfile profile = VRtcCallProfile.builder()
                .setHandleId(remotePeer)
                .setScreencast(true)
                .setAudioCodec(VRtcCallProfile.ACODEC_TYPE_OPUS)
                .setVideoCodec(DataCenter.getInstance().getCoreData().useH265
                        ? VRtcCallProfile.VCODEC_TYPE_H265 : VRtcCallProfile.VCODEC_TYPE_H264)
                .setStatsEnable(true, 1000)
                .setAudioEnable(true)
                .setDataEnable(true)
                .setVideoEnable(true)
                .setRemoteSink(videoSink)
                .setDirection(VRtcCallProfile.DIRECTION_RECVONLY)
                .setSdpType(type)
                .setSdpDesc(sdpInfo)
                .setDisableEncryption(StreamConfig.isEnabled())
                .build();

        // An offer missing its type, SDP or peer is not answered, so no answer or candidates
        // follow.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(sdpInfo) && !TextUtils.isEmpty(remotePeer)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (engine != null) {
                        // The engine answers with the given profile; its local description comes
                        // back through onLocalDescription().
                        engine.callOrAnswer(null, null, profile);
                    }
                }
            });
        }
    }

    @Override
    public void sendControlData(byte[] data) {
        // The data is copied now, so the caller may reuse its array. The buffer is flipped after
        // put so the copied bytes are readable from position 0.
        final ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.put(data);
        buffer.flip();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Data sent before connection, after disconnect or with no known peer is dropped
                // without notice.
                if (engine != null && connected && !TextUtils.isEmpty(remotePeer)) {
                    engine.deliverData(remotePeer, "control", buffer);
                }
            }
        });
    }

    @Override
    public void destroy() {
        Logger.warn(TAG, "pause->");
        // Pauses video output on the proxy sink; prepare() resumes it.
        videoSink.pause();
    }

    @Override
    public void onClosed() {
        Logger.warn(TAG, "SignalingEvents.onChannelClose");
    }

    @Subscribe
    public void onEvent(DataEvent event) {
        // Any DataEvent while connected releases the session once; later events do nothing until a
        // new connection.
        if (this.connected) {
            if (listener != null) {
                listener.onRelease();
            }
            connected = false;
        }
    }

    @Override
    public void release() {
        Logger.warn(TAG, "release->");
        // Unregistering first stops DataEvent callbacks while the rest of the session is torn
        // down.
        EventBus.getInstance().unregister(DataEvent.class,
                this);
        if (renderer != null) {
            renderer.release();
        }
        // Disconnects signaling and queues the hangup before the engine's destroy task is queued
        // below.
        tearDown();
        if (eglBase != null) {
            eglBase.release();
        }
        // Destruction is queued after the hangup, and the field is nulled on the executor so later
        // queued tasks skip the engine.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.destroy();
                    engine = null;
                }
            }
        });

        if (videoRotator != null) {
            videoRotator.unregister();
        }
    }

    @Override
    public void start() {
        Logger.warn(TAG, "start->");
        // Repeated calls are ignored until stop() or release() clears the flag.
        if (!started) {
            signaling.connect(buildSignalingUri());
            started = true;
        }
    }

    @Override
    public void stop() {
        Logger.warn(TAG, "stop->");
        // Does the same work as release() minus renderer, EGL, event and engine cleanup, so
        // start() can be called again afterwards.
        tearDown();
    }
}
