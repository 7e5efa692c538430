/*
 * Stand-in for libvrtc_lite, the native VRTC Lite engine behind EvneTroImpl (protocol 3), which can't be had; its
 * JNI part (vrtc_lite.c, built into target/native) hands each of EvneTroImpl's native calls on to the method of
 * the same name here. A call connects at once to backend.StreamHost through StreamCall when its profile names the
 * server with its audio, video and data ports and the video session, else the observer is told of an error.
 */
package io.dormetia;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class LiteEngine {
    private static final Map<Long, LiteEngine> engines = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();
    private final VRtcObserver observer;
    private final Map<String, StreamCall> calls = new HashMap<>();
    private int playoutVolume = 100;

    private LiteEngine(VRtcObserver observer) {
        this.observer = observer;
    }

    static long nativeCreate(VRtcObserver observer, VRtcProfile profile, long audioDeviceModule,
            VideoEncoderFactory encoderFactory, VideoDecoderFactory decoderFactory) {
        long handle = handles.incrementAndGet();
        engines.put(handle, new LiteEngine(observer));
        return handle;
    }

    static void nativeDelete(long engine) {
        LiteEngine e = engines.remove(engine);
        if (e != null) {
            for (StreamCall call : e.calls.values()) {
                call.hangup();
            }
        }
    }

    static void nativeCallOrAnswer(long engine, VRtcCallProfile profile) {
        LiteEngine e = engines.get(engine);
        if (TextUtils.isEmpty(profile.getVideoUrl()) || profile.getAudioPort() <= 0 || profile.getVideoPort() <= 0
                || profile.getDataPort() <= 0 || TextUtils.isEmpty(profile.getVideoSessionId())) {
            e.observer.onReportError(profile.getHandleId(), -1, "no server to call");
            return;
        }
        StreamCall call = new StreamCall(e.observer, profile);
        e.calls.put(profile.getHandleId(), call);
        call.connect();
    }

    static CapturerObserver nativeGetJavaVideoCapturerObserver(long engine) {
        return null;
    }

    static void nativeSetPlayoutVolume(long engine, int volume) {
        engines.get(engine).playoutVolume = volume;
    }

    static int nativeGetPlayoutVolume(long engine) {
        return engines.get(engine).playoutVolume;
    }

    static void nativeHangup(long engine, String handle) {
        StreamCall call = engines.get(engine).calls.remove(handle);
        if (call != null) {
            call.hangup();
        }
    }

    static void nativeDeliverData(long engine, String handle, byte[] data, boolean binary) {
        StreamCall call = engines.get(engine).calls.get(handle);
        if (call != null) {
            call.deliver(data);
        }
    }

    static void nativeSetRemoteStreamVolume(long engine, String handle, int volume) {
    }
}
